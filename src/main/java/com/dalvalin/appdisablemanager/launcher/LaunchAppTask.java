/*
 * Enables a launcher activity through DisableManager off the main thread, then on the main thread
 * starts it and hands a CheckService request for it. doInBackground passes the execute arguments
 * to setAppEnabled, which reads only the first one as an ActivityInfo and keeps it in
 * activityInfo. onPostExecute passes the Boolean result to applyResult, which needs that stored
 * info to act.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;
import com.dalvalin.appdisablemanager.DisableManager;
import com.dalvalin.appdisablemanager.R;

public class LaunchAppTask extends AsyncTask {
	
	ActivityState.ActivityInfo activityInfo;
	Activity activity;
	
	public LaunchAppTask(Activity activity) {
		this.activity = activity;
	}
	
	protected Boolean setAppEnabled(ActivityState.ActivityInfo... args) {
		activityInfo = args[0];
		return DisableManager.getInstance(activity).setLauncherActivity(activityInfo.packageName, activityInfo.className, true);
	}
	
	protected void applyResult(Boolean result) {
		if (activityInfo != null) {
			// When run from an InterActivity, that activity is finished before the result is
			// checked, whether or not enabling worked.
			if (activity instanceof InterActivity) {
				activity.finish();
			}
			if (!result) {
				Toast.makeText(activity, R.string.enable_app_failed, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.setClassName(activityInfo.packageName, activityInfo.className);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					// A missing target activity is ignored here, and the check service is still
					// started.
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {}

				// The service gets a new ActivityInfo built from the launched one, under request
				// id 0.
				ActivityState.ActivityInfo launcherAppInfo = new ActivityState.ActivityInfo(activityInfo);
				int requestId = 0;
				Intent checkIntent = new Intent(activity, CheckService.class);
				checkIntent.putExtra("id", requestId);
				checkIntent.putExtra("object", launcherAppInfo);
				activity.startService(checkIntent);
				
				// Clearing the stored info after a successful launch makes a repeated applyResult
				// do nothing.
				activityInfo = null;
				super.onPostExecute(result);
			}
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return setAppEnabled((ActivityState.ActivityInfo[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		applyResult((Boolean) result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
