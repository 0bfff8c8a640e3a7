/*
 * Looper thread that checks launched activities in the background for CheckService. The service
 * starts the thread, then calls createHandler so CheckerHandler binds to this Looper. Work arrives
 * through sendMessage and sendDelayedMessage. stopIfIdle calls back into the service once neither
 * message code is queued.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dalvalin.appdisablemanager.DisableManager;

import java.util.List;

public class CheckerThread extends HandlerThread {
    /**
     * Milliseconds between foreground checks; 300000 ms is five minutes.
     */
    public static int CHECK_DELAY = 300000;
    Handler handler;
    private Context context;
    private CheckService service;
    DisableManager disableManager;


    public CheckerThread(Context context) {
        super("CheckerThread");
        // The context must be a CheckService; any other context throws ClassCastException here.
        this.service = (CheckService) context;


        this.context = context.getApplicationContext();

        disableManager = DisableManager.getInstance(context);
    }

    final void stopIfIdle() {
        if (!hasPendingMessages()) {
            service.stopChecker();

        }
    }

    /**
     * Only codes 0 and 1 count as pending work.
     */
    private boolean hasPendingMessages() {
        return handler.hasMessages(0) ||
                handler.hasMessages(1);

    }

    /**
     * Package of the top activity in the first running task, or null when the list is null or
     * empty.
     */
    final String getForegroundPackage() {


        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The first in the list of RunningTasks is always the foreground task.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        // getRunningTasks(1) returns at most one task; its top activity's package is what
        // CheckerHandler compares with the checked activity.
        if (taskList != null && !taskList.isEmpty()) {

            ActivityManager.RunningTaskInfo task = taskList.get(0);
            return task.topActivity.getPackageName();

        }

        return null;

    }

    /**
     * Must run after start(); getLooper waits until the thread has prepared its Looper.
     */
    public void createHandler() {
        handler = new CheckerHandler(this, this.getLooper());
    }

    public void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }


    public void sendDelayedMessage(int what, Object obj, long delay) {
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessageDelayed(msg, delay);
    }


}
