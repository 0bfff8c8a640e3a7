/*
 * Background service that owns one CheckerThread and passes it work from start intents. Extra "id"
 * 0 schedules a delayed check of the Parcelable activity in "object". 1, also the default,
 * re-disables all launched activities at once. Other values do nothing. The thread calls
 * stopChecker once no check messages remain, which stops the service.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvalin.appdisablemanager.DebugLog;

public class CheckService extends Service {

    CheckerThread checkerThread = null;
    public final String TAG = "CheckService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called by CheckerThread when it is idle; quits the thread and stops the service, so the next
     * start builds a fresh thread.
     */
    public void stopChecker() {
        if (checkerThread != null) {
            checkerThread.quit();
            checkerThread = null;
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (checkerThread != null) {
            checkerThread.quit();
            checkerThread = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (checkerThread == null) {
            DebugLog.debug(TAG, "init CheckerThread ");
            checkerThread = new CheckerThread(this);
            checkerThread.start();
            // createHandler follows start so the thread's Looper exists; sending before this line
            // would hit a null handler.
            checkerThread.createHandler();
        }

        // 0: check a launched activity later, 1: disable all launched activities again
        int id = intent.getIntExtra("id", 1);
        DebugLog.debug(TAG, "onStartCommand " + id);
        switch (id) {
            case 0:
                checkerThread.sendDelayedMessage(0,
                        intent.getParcelableExtra("object"), CheckerThread.CHECK_DELAY);
                break;
            case 1:
                checkerThread.sendMessage(1);
                break;

        }
        // START_REDELIVER_INTENT has the system restart a killed service with its last intent, so
        // the requested check is queued again.
        return START_REDELIVER_INTENT;
    }

}
