package com.dalvalin.appdisablemanager.launcher;

import static com.dalvalin.appdisablemanager.TestSupport.context;
import static com.dalvalin.appdisablemanager.TestSupport.idleUntil;
import static com.dalvalin.appdisablemanager.TestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvalin.appdisablemanager.DisableManager;
import com.dalvalin.appdisablemanager.Preferences;
import com.dalvalin.appdisablemanager.R;
import com.dalvalin.appdisablemanager.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.skipFirstStart();
    }

    static LauncherActivity open() throws Exception {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        idleUntil(() -> activity.contentView.getVisibility() == View.VISIBLE);
        return activity;
    }

    static List<String> labels(LauncherActivity activity) {
        GridView grid = activity.gridView;
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((AppEntry) grid.getAdapter().getItem(i)).label);
        }
        return labels;
    }

    @Test
    public void gridListsTheDisabledAppsInLabelOrderOrTheEmptyText() throws Exception {
        LauncherActivity empty = open();
        assertEquals(0, empty.gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        assertEquals(context().getString(R.string.applist_emptytext), ((TextView) empty.emptyView).getText().toString());

        TestSupport.reset();
        install("com.example.zebra", "Zebra", 0);
        install("com.example.apple", "Apple", 0);
        DisableManager.getInstance(context()).disablePackage("com.example.zebra");
        DisableManager.getInstance(context()).disablePackage("com.example.apple");
        Preferences.setSort(context(), 1);
        assertEquals(Arrays.asList("Apple", "Zebra"), labels(open()));
    }

    /** The host's part: CheckService gets its start intent as a device delivers it, parceled. */
    static CheckService startCheckService(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        delivered.setExtrasClassLoader(CheckService.class.getClassLoader());
        return Robolectric.buildService(CheckService.class, delivered).create().startCommand(0, 1).get();
    }

    static void setForeground(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    static List<String> launchedPackages() {
        List<String> packages = new ArrayList<String>();
        List launched = DisableManager.getInstance(context()).getLaunchedActivities();
        for (Object info : launched == null ? Collections.emptyList() : launched) {
            packages.add(((ActivityState.ActivityInfo) info).packageName);
        }
        return packages;
    }

    /** Taps the grid's cell for pos, then runs InterActivity and its LaunchAppTask to the end. */
    static void tapAndLaunch(LauncherActivity launcher, int pos) throws Exception {
        shadowOf(launcher.gridView).populateItems();
        launcher.gridView.performItemClick(launcher.gridView.getChildAt(pos), pos, 0);
        Intent inter = shadowOf(launcher).getNextStartedActivity();
        assertEquals(InterActivity.class.getName(), inter.getComponent().getClassName());
        Robolectric.buildActivity(InterActivity.class, inter).setup();
        idleUntil(() -> shadowOf(context()).peekNextStartedActivity() != null);
    }

    @Test
    public void tappedAppIsEnabledStartedAndDisabledAgainOnceItLeavesTheFront() throws Exception {
        install("com.example.mail", "Mail", 0);
        install("com.example.maps", "Maps", 0);
        DisableManager.getInstance(context()).disablePackage("com.example.mail");
        DisableManager.getInstance(context()).disablePackage("com.example.maps");
        LauncherActivity launcher = open();
        shadowOf(context()).clearStartedServices();

        tapAndLaunch(launcher, 0);
        assertEquals("com.example.mail.Main", shadowOf(context()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("com.example.mail"), launchedPackages());
        Intent check = shadowOf(context()).getNextStartedService();
        assertEquals(0, check.getIntExtra("id", -1));
        CheckService service = startCheckService(check);
        tapAndLaunch(launcher, 1);
        service.onStartCommand(shadowOf(context()).getNextStartedService(), 0, 2);

        // Maps is still in front after the delay: Mail is disabled again, Maps checked again.
        setForeground("com.example.maps");
        shadowOf(service.checkerThread.getLooper()).idleFor(Duration.ofMillis(CheckerThread.CHECK_DELAY));
        assertEquals(Arrays.asList("com.example.maps"), launchedPackages());
        assertTrue(service.checkerThread.handler.hasMessages(0));
        assertFalse(shadowOf(service).isStoppedBySelf());

        setForeground("com.example.mail");
        shadowOf(service.checkerThread.getLooper()).idleFor(Duration.ofMillis(CheckerThread.CHECK_DELAY));
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(Collections.emptyList(), launchedPackages());
    }

    @Test
    public void openingTheLauncherDisablesLeftoverLaunchedAppsAgain() throws Exception {
        install("com.example.mail", "Mail", 0);
        DisableManager.getInstance(context()).disablePackage("com.example.mail");
        DisableManager.getInstance(context()).setLauncherActivity("com.example.mail", "com.example.mail.Main", true);
        open();
        Intent check = shadowOf(context()).getNextStartedService();
        assertEquals(1, check.getIntExtra("id", -1));
        CheckService service = startCheckService(check);
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(Collections.emptyList(), launchedPackages());
    }

    @Test
    public void interActivityWithoutPackageOrClassLaunchesNothing() throws Exception {
        InterActivity inter = Robolectric.buildActivity(InterActivity.class,
                new Intent(context(), InterActivity.class).putExtra("pkg", "com.example.mail")).setup().get();
        assertTrue(inter.isFinishing());
        assertNull(shadowOf(context()).getNextStartedService());
    }
}
