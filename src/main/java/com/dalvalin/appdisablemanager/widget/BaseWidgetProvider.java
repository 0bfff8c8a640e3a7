/*
 * Shared AppWidgetProvider for the four widget classes: its lifecycle callbacks only log, and each
 * update starts WidgetService, which redraws every provider itself. The appWidgetIds given to
 * onUpdate are not forwarded, because the service addresses widgets by provider class.
 */
package com.dalvalin.appdisablemanager.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.dalvalin.appdisablemanager.DebugLog;

public class BaseWidgetProvider extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        DebugLog.debug("WidgetBase", "onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        DebugLog.debug("WidgetBase", "onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        DebugLog.debug("WidgetBase", "onEnabled");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DebugLog.debug("WidgetBase", "onUpdate");
        Intent intent = new Intent();
        intent.setClass(context, WidgetService.class);
        context.startService(intent);
    }
}
