/*
 * Runs on CheckerThread's Looper and handles the two check messages. What 0 disables the given
 * activity once its package is no longer in the foreground, and otherwise reposts itself after
 * CHECK_DELAY. What 1 disables every activity DisableManager lists as launched. After either,
 * stopIfIdle ends the service when no check messages are queued.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvalin.appdisablemanager.DebugLog;

import java.util.Iterator;
import java.util.List;

class CheckerHandler extends Handler {
    final CheckerThread owner;

    CheckerHandler(CheckerThread thread, Looper looper) {
        super(looper);
        this.owner = thread;
    }

    @Override
    public void handleMessage(Message msg) {

        int what = msg.what;


        DebugLog.debug("CheckerThread", "handleMessage: " + msg.what);

        switch (what) {
            case 0:
                // disable the activity once its package left the foreground, else check again later
                ActivityState.ActivityInfo info = (ActivityState.ActivityInfo) msg.obj;

                String foregroundPackageName = owner.getForegroundPackage();

                if (!info.packageName.equals(foregroundPackageName)) {
                    owner.disableManager.setLauncherActivity(info.packageName, info.className, false);
                } else {
                    // The repost happens before stopIfIdle, so the queued message keeps the thread
                    // alive. With CHECK_DELAY at 300000 ms, a package that stays in front is
                    // checked again every five minutes.
                    owner.handler.sendMessageDelayed(owner.handler.obtainMessage(what, info), CheckerThread.CHECK_DELAY);
                }


                owner.stopIfIdle();
                break;
            case 1:

                List<ActivityState.ActivityInfo> infos = owner.disableManager.getLaunchedActivities();
                if (infos != null) {

                    Iterator iter = infos.iterator();
                    while (iter.hasNext()) {
                        ActivityState.ActivityInfo launched = (ActivityState.ActivityInfo) iter.next();
                        owner.disableManager.setLauncherActivity(launched.packageName, launched.className, false);
                    }
                }
                owner.stopIfIdle();
                break;

        }
    }
}
