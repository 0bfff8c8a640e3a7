/*
 * Runs shell commands as child processes, mainly pm enable or disable through su, and judges
 * success from the process's stderr. Before commands go to su, it exports an LD_LIBRARY_PATH that
 * is read once from a plain sh. That value is cached in a static field for later calls.
 */
package com.dalvalin.appdisablemanager;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ShellHelper {
	
	private static String ldLibraryPath = null;
	
	private static String LOG_TAG = "ShellHelper";
	
	/**
	 * Fills the cache lazily on first use, and initLdLibraryPath never leaves it null.
	 */
	static String getLD_LIBRARY_PATH(){
		if (ldLibraryPath != null)
			return ldLibraryPath;
		initLdLibraryPath();
		return ldLibraryPath;
	}
	
	public static void initLdLibraryPath()
	{
		try {
			Process p = Runtime.getRuntime().exec("sh");// 这句话就是shell与高级语言间的调用
			// 如果有参数的话可以用另外一个被重载的exec方法
			// 实际上这样执行时启动了一个子进程,它没有父进程的控制台
			// 也就看不到输出,所以我们需要用输出流来得到shell执行后的输出
			DataOutputStream du = new DataOutputStream(p.getOutputStream());
			du.writeBytes("echo $LD_LIBRARY_PATH\n");
			// 使用exec执行不会等执行成功以后才返回,它会立即返回
			// 所以在某些情况下是很要命的(比如复制文件的时候)
			// 使用wairFor()可以等待命令执行完成以后才返回
			du.writeBytes("exit\n");
			du.flush();
			// Waiting for exit first means the process has finished writing, so the loops below
			// read what it wrote.
			p.waitFor();
			DataInputStream inDs = new DataInputStream(p.getInputStream());
			DataInputStream errDs = new DataInputStream(p.getErrorStream());
			while(inDs.available() > 0){
				String line = inDs.readLine();
				// Only the first stdout line, the echoed value, is cached, and later lines are
				// just logged.
				if(ldLibraryPath == null){
					ldLibraryPath = line;
					DebugLog.debug(LOG_TAG, "getLD_LIBRARY_PATH(), stdout: " + line + "\n");
				}else{
					DebugLog.debug(LOG_TAG, "getLD_LIBRARY_PATH(), stdout: " + line + "\n");
				}
			}

			while(errDs.available() > 0){
				String line = errDs.readLine();
				DebugLog.debug(LOG_TAG, "getLD_LIBRARY_PATH(), stderr: " + line + "\n");
			}
			DebugLog.debug(LOG_TAG, "getLD_LIBRARY_PATH(), return: " + p.exitValue());
			p.destroy();
		} catch (Exception e) {
			DebugLog.error(LOG_TAG, "exception: " + e);
		}
		// Falls back to a fixed path list when the shell failed or printed nothing.
		if(ldLibraryPath == null){
			ldLibraryPath = "/vendor/lib:/system/lib";
			Log.d(LOG_TAG , "getLD_LIBRARY_PATH(), set default: " + ldLibraryPath);
		}
	}
	
	/**
	 * Starts shell and writes each entry of commands to its stdin as one line, then exit. An
	 * exception counts as failure.
	 */
	public static boolean runCommands(String shell, String[] commands, String succ){
		boolean success = true;
		Process process = null;
		DataOutputStream du = null;
		try{
			process = Runtime.getRuntime().exec(shell);
			// With no commands, nothing is written and the shell is just waited on.
			if(commands != null && commands.length > 0){
				du = new DataOutputStream(process.getOutputStream());
				// Only su shells get the export, and it is sent first so the later commands run
				// with it.
				if(shell.startsWith("su")){
					du.writeBytes("export LD_LIBRARY_PATH=" +getLD_LIBRARY_PATH()+"\n");
				}
				for(String command: commands){
					du.writeBytes(command + "\n");
				}
				du.writeBytes("exit\n");
				du.flush();
			}
			process.waitFor();
			
			DataInputStream inDs = new DataInputStream(process.getInputStream());
			DataInputStream errDs = new DataInputStream(process.getErrorStream());
			while(inDs.available() > 0){
				DebugLog.debug(LOG_TAG, "runCommands(), stdout: " + inDs.readLine() + "\n");
			}
			
			// pm reports the new state on stderr; any other non-empty output counts as failure
			while(errDs.available() > 0){
				String line = errDs.readLine();
				// Blank lines are skipped, and if stderr holds nothing else, success stays true.
				if(line.trim().length() > 0){
					// For example, for pkgName com.x the marker is "Package com.x new state". The
					// first non-blank stderr line containing it returns true, even if an earlier
					// line had set failure.
					if(line.contains(succ))
						return true;
					success = false;
				}
				DebugLog.debug(LOG_TAG, "runCommands(), stderr: " + line + "\n");
				DebugLog.debug(LOG_TAG, "runCommands(), succ: " + succ + "\n");
			}
			// The exit value is logged but plays no part in the result.
			DebugLog.debug(LOG_TAG, "runCommands(), return: " + process.exitValue());
		}catch(Exception e){
			DebugLog.error(LOG_TAG, "exception: " + e);
			success = false;
		}finally{
			// Closes the process's streams, also after the early return above.
			if(process != null)
				process.destroy();
		}
		return success;
	}
	
	public static boolean setPackageState(String pkgName, boolean enabled){
		if(pkgName == null)
			return false;
		// This is the marker that runCommands looks for in stderr.
		String succ = "Package " +pkgName+" new state";
		String[] cmds;
		if(enabled){
			cmds = new String[] {"pm enable " + pkgName};
		}else{
			cmds = new String[] {"pm disable " + pkgName};
		}
		return runCommands("su",cmds, succ);
	}
}
