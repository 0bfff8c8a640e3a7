/*
 * Builds the app widgets from the launcher's filtered entries and pages through them four at a
 * time. Each start goes through handleCommand, which registers with the shared ActivityState,
 * refilters with the saved sort, applies any previous or next click to the stored page, and then
 * either draws at once or calls resume on the state, leaving the drawing to onStateChanged.
 * updateWidget keeps the page in range by wrapping past either end and writes the corrected page
 * back to Preferences. Icons are converted because setImageViewBitmap takes a Bitmap, not a
 * Drawable.
 */
package com.dalvalin.appdisablemanager.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.dalvalin.appdisablemanager.DebugLog;
import com.dalvalin.appdisablemanager.Preferences;
import com.dalvalin.appdisablemanager.R;
import com.dalvalin.appdisablemanager.launcher.ActivityState;
import com.dalvalin.appdisablemanager.launcher.AppEntry;
import com.dalvalin.appdisablemanager.launcher.InterActivity;
import com.dalvalin.appdisablemanager.launcher.StateListener;

import java.util.ArrayList;

/**
 * Draws every widget size from the filtered entries, four apps per page, and handles clicks on the
 * previous and next page buttons.
 */
public class WidgetService extends Service implements StateListener {
    
    public static String logTag = "WidgetService";
    public static String typeKey = "type";
    public static int typeSmall = 1;
    public static int typeTwoLine = 2;
    public static int typeThreeLine = 3;
    /**
     * pageKey is appended as the last character of every action, and handleCommand reads it back
     * as the preference index. With pageKey 0, next becomes "com.dalvalin.widget.NEXT0".
     */
    public static int pageKey = 0;
    /**
     * The page button actions get pageKey appended, and handleCommand matches them with
     * startsWith.
     */
    public static String actionPrev = "com.dalvalin.widget.PRE";
    public static String actionNext = "com.dalvalin.widget.NEXT";
    public static String actionClick = "com.dalvalin.widget.CLICK";
    
    /**
     * Both are set in handleCommand and reused by onStateChanged.
     */
    ActivityState state;
    int sort;
    
    /**
     * Draws the drawable at its intrinsic size onto a new bitmap; non-opaque drawables get
     * ARGB_8888 so alpha is kept, and opaque ones get RGB_565 at two bytes per pixel, e.g. a
     * translucent 48x48 icon takes 48*48*4 = 9216 bytes.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), 
                                            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set because a drawable paints only inside them.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        
        return bitmap;
    }

    @Override
    public void onStateChanged() {
        DebugLog.debug(logTag, "updateData");
        if (state != null) {
            // Refiltering with the saved sort keeps the list current before it is drawn.
            state.filterEntries(sort, null);
        }
        
        ArrayList<AppEntry> entries = state.getFilteredEntries();
        DebugLog.debug(logTag, "updateData " + entries.size()); 

        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // All sizes show the same pager, so each provider's widgets get the same views.
        for (Class provider : new Class[] {WidgetSmall.class, WidgetSingleLine.class, WidgetTwoLine.class, WidgetThreeLine.class}) {
            ComponentName widget = new ComponentName(this, provider);
            // The stored page for pageKey is passed in as is; updateWidget wraps it into range.
            updateWidget(this.getApplicationContext(), manager, widget, entries, Preferences.getPage(this, pageKey));
        }
    }

    /**
     * Fills one provider's widgets with four slots for a 1-based page, using pages = ceil(size /
     * 4); with 9 entries there are 3 pages, page 4 wraps to 1 and page 0 wraps to 3, and the
     * wrapped value is saved under pageKey so the next click counts from it. With no entries only
     * the description text is set, and the page buttons get no intents.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, ComponentName widgetComp, ArrayList<AppEntry> entries, int page) {
        DebugLog.debug(logTag, "updateWidget widgetComp= " + widgetComp + " page= " + page);
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_pager);
        
        if (entries.size() >= 1) {
            updateViews.removeAllViews(R.id.widget_element);
            
            int size = entries.size();
            // Dividing by 4.0 keeps the remainder, so ceil rounds 9 / 4.0 = 2.25 up to 3.
            int pages = (int)Math.ceil(size / 4.0);
            
            if (page > pages) {
                page = 1;
                Preferences.setPage(this, pageKey, page);
            } else if (page < 1) {
                page = pages;
                Preferences.setPage(this, pageKey, page);
            }
            
            // Every page gets exactly four slots: on page 3 of 9 entries index 8 is filled and
            // indexes 9 to 11 become empty slot views, so the layout keeps its shape.
            for (int index = (page - 1) * 4; index < (page - 1) * 4 + 4; index++) {
                RemoteViews rowView = new RemoteViews(context.getPackageName(), R.layout.widget_app_icon);
                
                if (index < size) {
                    AppEntry entry = entries.get(index);
                    rowView.setImageViewBitmap(R.id.widget_icon, drawableToBitmap(entry.icon));
                    rowView.setTextViewText(R.id.widget_label, entry.label);
                    
                    Intent intent = new Intent(this, InterActivity.class);
                    // Each slot gets its own action (slot 2 with pageKey 0 gives
                    // "com.dalvalin.widget.CLICK20"); PendingIntents with the same request code
                    // and an equal intent would be shared, and FLAG_UPDATE_CURRENT would overwrite
                    // the earlier slots' extras.
                    intent.setAction(actionClick + (index % 4+ 1) + pageKey);
                    intent.putExtra("pkg", entry.info.packageName);
                    intent.putExtra("class", entry.info.className);
                    intent.putExtra("label", entry.label);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    rowView.setOnClickPendingIntent(R.id.widget_icon_area, pendingIntent);
                }
                updateViews.addView(R.id.widget_element, rowView);
                
                // Dividers go only after the first three slots of a page, never after the fourth.
                if ((index + 1) % 4 != 0)
                    updateViews.addView(R.id.widget_element, new RemoteViews(context.getPackageName(), R.layout.element_divide));
            }
            
            // Both page buttons target this service, so a click arrives through onStartCommand and
            // handleCommand with the prev or next action.
            Intent intentPrev = new Intent();
            intentPrev.setClass(context, getClass());
            intentPrev.setAction(actionPrev + pageKey);
            updateViews.setOnClickPendingIntent(R.id.widget_pre_page, PendingIntent.getService(context, 0, intentPrev, PendingIntent.FLAG_UPDATE_CURRENT));
            
            Intent intentNext = new Intent();
            intentNext.setClass(context, getClass());
            intentNext.setAction(actionNext + pageKey);
            updateViews.setOnClickPendingIntent(R.id.widget_next_page, PendingIntent.getService(context, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT));
            
            appWidgetManager.updateAppWidget(widgetComp, updateViews);
        } else {
            updateViews.setTextViewText(R.id.widget_description, context.getString(R.string.widget_no_app_description));
            appWidgetManager.updateAppWidget(widgetComp, updateViews);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
       return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DebugLog.debug(logTag, "onCreate");
    }
    
    @Override
      public void onStart(Intent intent, int startId) {
        handleCommand(intent);
      }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug(logTag, "onStartCommand " + flags + " " + startId);
        handleCommand(intent);
        
        // With START_NOT_STICKY the system does not recreate the service with a null intent after
        // killing it, so handleCommand is not handed one from a restart.
        return Service.START_NOT_STICKY;
    }

    public void handleCommand(Intent intent) {
        DebugLog.debug(logTag, "onStartCommand " + intent.getAction());
        state = ActivityState.getInstance(this.getApplicationContext());
        // Registering as a StateListener is what lets the state later trigger onStateChanged and
        // redraw the widgets.
        state.addCallback(this);
        sort = Preferences.getSort(this.getApplicationContext());
        
        state.filterEntries(sort, null);
        
        String action = intent.getAction();
        if (action != null && action.length() > 0) {
            // The last character of the action holds the widget index.
            int key = -1;
            try {
                // Only one digit is read, so keys above 9 cannot be encoded. An action ending in a
                // non-digit leaves key at -1 and nothing changes.
                key = Integer.parseInt(action.substring(action.length() - 1));
            } catch (NumberFormatException e) {
                // ignore
            }
            if (key != -1) {
                // The key taken from the action picks which stored page changes; with key 0 a next
                // click on page 2 stores 3.
                int currentPage = Preferences.getPage(this, key);
                
                if (action.startsWith(actionPrev)) {
                    currentPage--;
                } else if (action.startsWith(actionNext)) {
                    currentPage++;
                }
                // The unbounded value is stored here, and it is wrapped into range only when
                // updateWidget draws a non-empty list.
                Preferences.setPage(this, key, currentPage);
            }
        } 
        
        if (state.isReady()) {
            onStateChanged();
        } else {
            state.resume();
        }
    }
}
