/*
 * Robolectric tests that drive the app widgets end to end. HomeScreen stands in for the launcher,
 * so provider-wide updates reach every widget's view. addWidget creates a widget, starts the
 * WidgetService its provider requested and stores widgetId and service; widget, slots and tap
 * depend on both, so addWidget must run first. Tests read the drawn labels through slots, or tap
 * controls and hand the resulting intent back to the service themselves.
 */
package com.dalvalin.appdisablemanager.widget;

import static com.dalvalin.appdisablemanager.TestSupport.context;
import static com.dalvalin.appdisablemanager.TestSupport.idleUntil;
import static com.dalvalin.appdisablemanager.TestSupport.installDisabled;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dalvalin.appdisablemanager.DisableManager;
import com.dalvalin.appdisablemanager.R;
import com.dalvalin.appdisablemanager.TestSupport;
import com.dalvalin.appdisablemanager.launcher.InterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetServiceTest.HomeScreen.class)
public class WidgetServiceTest {

    /** The home screen's part: an update for a provider redraws each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends a provider-wide update to each of the provider's widget ids, so getViewFor
            // shows what the service last drew.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    int widgetId;
    WidgetService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Adds the widget; the host then starts the service its update asked for. */
    void addWidget(Class<? extends BaseWidgetProvider> provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        // Creating the widget runs the provider's update, which queues a start of WidgetService;
        // the next line checks that.
        widgetId = shadowOf(manager).createWidget(provider, R.layout.widget_pager);
        Intent start = shadowOf(context()).getNextStartedService();
        assertEquals(WidgetService.class.getName(), start.getComponent().getClassName());
        // The queued intent is only recorded, not run, so the service is built and given it here
        // with start id 1.
        service = Robolectric.buildService(WidgetService.class, start).create().startCommand(0, 1).get();
    }

    View widget() {
        return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
    }

    /**
     * Reads the element row left to right, one entry per child.
     */
    List<String> slots() {
        ViewGroup element = (ViewGroup) widget().findViewById(R.id.widget_element);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < element.getChildCount(); i++) {
            TextView label = (TextView) element.getChildAt(i).findViewById(R.id.widget_label);
            // Children without a label are separators and read as "|", so a page of four slots
            // reads as seven entries, e.g. Alpha, |, Bravo, |, Charlie, |, Delta.
            labels.add(label == null ? "|" : label.getText().toString());
        }
        return labels;
    }

    /** Taps a control of the widget; the host delivers the intent it sent to the service. */
    void tap(int id) {
        widget().findViewById(id).performClick();
        // The click only queues a start of the service, so its intent is passed to the same
        // service instance to mimic the host.
        service.onStartCommand(shadowOf(context()).getNextStartedService(), 0, 2);
    }

    @Test
    public void widgetShowsTheDisabledAppsFourAPageAndPagesRound() throws Exception {
        installDisabled("Alpha", "Bravo", "Charlie", "Delta", "Echo");
        addWidget(WidgetSmall.class);
        // Drawing is waited for with idleUntil, not asserted at once.
        idleUntil(() -> slots().equals(Arrays.asList("Alpha", "|", "Bravo", "|", "Charlie", "|", "Delta")));
        tap(R.id.widget_next_page);
        // Five apps at four a page leave Echo alone on page two, with empty labels after it; the
        // next taps show paging wraps round in both directions.
        assertEquals(Arrays.asList("Echo", "|", "", "|", "", "|", ""), slots());
        tap(R.id.widget_next_page);
        assertEquals("Alpha", slots().get(0));
        tap(R.id.widget_pre_page);
        assertEquals("Echo", slots().get(0));
    }

    @Test
    public void everyWidgetSizeShowsTheApps() throws Exception {
        installDisabled("Alpha");
        // Each pass calls addWidget again, replacing widgetId and service with the new widget's.
        for (Class<? extends BaseWidgetProvider> provider : Arrays.asList(WidgetSingleLine.class, WidgetTwoLine.class, WidgetThreeLine.class)) {
            addWidget(provider);
            idleUntil(() -> slots().equals(Arrays.asList("Alpha", "|", "", "|", "", "|", "")));
        }
    }

    @Test
    public void widgetWithoutDisabledAppsSaysSo() throws Exception {
        addWidget(WidgetSmall.class);
        // With no disabled apps the description text fills in instead of slots.
        idleUntil(() -> ((TextView) widget().findViewById(R.id.widget_description)).length() > 0);
        assertEquals(context().getString(R.string.widget_no_app_description),
                ((TextView) widget().findViewById(R.id.widget_description)).getText().toString());
    }

    @Test
    public void tappingAnAppLaunchesItThroughInterActivity() throws Exception {
        installDisabled("Alpha");
        addWidget(WidgetSmall.class);
        idleUntil(() -> widget().findViewById(R.id.widget_icon_area) != null);
        widget().findViewById(R.id.widget_icon_area).performClick();
        Intent inter = shadowOf(context()).getNextStartedActivity();
        assertEquals(InterActivity.class.getName(), inter.getComponent().getClassName());
        // The launch intent carries the target activity class and label as the "class" and "label"
        // extras.
        assertEquals("com.example.alpha.Main", inter.getStringExtra("class"));
        assertEquals("Alpha", inter.getStringExtra("label"));

        Robolectric.buildActivity(InterActivity.class, inter).setup();
        // InterActivity, once set up, starts the target activity itself and records one launched
        // activity.
        idleUntil(() -> shadowOf(context()).peekNextStartedActivity() != null);
        assertEquals("com.example.alpha.Main", shadowOf(context()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, DisableManager.getInstance(context()).getLaunchedActivities().size());
    }
}
