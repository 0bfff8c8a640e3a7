/*
 * Drives the launcher side of the app in Robolectric: the grid of disabled apps, a tap that
 * enables an app and starts it through InterActivity, and the CheckService that disables it again
 * once it leaves the front. It also covers the first-start dialog, search, sort order and menu
 * items. Each test starts from reset singletons with the first start marked done and waits with
 * idleUntil for background loads. The helpers redo what a device does and Robolectric does not:
 * parcelled service intents, the running-task list and the InterActivity hop after a tap.
 */
package com.dalvalin.appdisablemanager.launcher;

import static com.dalvalin.appdisablemanager.TestSupport.context;
import static com.dalvalin.appdisablemanager.TestSupport.gridLabels;
import static com.dalvalin.appdisablemanager.TestSupport.idleUntil;
import static com.dalvalin.appdisablemanager.TestSupport.install;
import static com.dalvalin.appdisablemanager.TestSupport.installDisabled;
import static com.dalvalin.appdisablemanager.TestSupport.openLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvalin.appdisablemanager.DisableManager;
import com.dalvalin.appdisablemanager.Preferences;
import com.dalvalin.appdisablemanager.R;
import com.dalvalin.appdisablemanager.TestSupport;
import com.dalvalin.appdisablemanager.main.AppStateManager;
import com.dalvalin.appdisablemanager.main.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() throws Exception {
        // Both run before each test, so no earlier singleton is reused and no first-start dialog
        // covers the grid.
        TestSupport.reset();
        TestSupport.skipFirstStart();
    }

    @Test
    public void gridListsTheDisabledAppsInLabelOrderOrTheEmptyText() throws Exception {
        LauncherActivity empty = openLauncher();
        // No app is recorded as disabled, so the adapter is empty and the empty view shows the
        // plain empty text.
        assertEquals(0, empty.gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        assertEquals(context().getString(R.string.applist_emptytext), ((TextView) empty.emptyView).getText().toString());

        // Reset again so the next launcher gets new singletons instead of those loaded while no
        // app was recorded.
        TestSupport.reset();
        installDisabled("Zebra", "Apple");
        // Sort 1 orders by label: Zebra was installed first, yet Apple comes first.
        Preferences.setSort(context(), 1);
        assertEquals(Arrays.asList("Apple", "Zebra"), gridLabels(openLauncher()));
    }

    /** The host's part: CheckService gets its start intent as a device delivers it, parceled. */
    static CheckService startCheckService(Intent intent) {
        // Writing the intent to a Parcel and reading it back makes its extras parcelled, so
        // CheckService must read them as on a device; setDataPosition(0) rewinds to where writing
        // began.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Extras are unparcelled with this loader, so app classes inside them resolve.
        delivered.setExtrasClassLoader(CheckService.class.getClassLoader());
        // Runs create and then startCommand with flags 0 and start id 1, the first start a device
        // would deliver.
        return Robolectric.buildService(CheckService.class, delivered).create().startCommand(0, 1).get();
    }

    static void setForeground(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        // Replaces the running-task list with one task whose top activity is pkg.Main, making pkg
        // the app in front.
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    static List<String> launchedPackages() {
        List<String> packages = new ArrayList<String>();
        List launched = DisableManager.getInstance(context()).getLaunchedActivities();
        // getLaunchedActivities returns null when nothing is recorded; treating that as empty lets
        // tests compare against an empty list.
        for (Object info : launched == null ? Collections.emptyList() : launched) {
            packages.add(((ActivityState.ActivityInfo) info).packageName);
        }
        return packages;
    }

    /** Taps the grid's cell for pos, then runs InterActivity and its LaunchAppTask to the end. */
    static void tapAndLaunch(LauncherActivity launcher, int pos) throws Exception {
        // Without populateItems the grid has no child views in Robolectric, and getChildAt would
        // return null.
        shadowOf(launcher.gridView).populateItems();
        launcher.gridView.performItemClick(launcher.gridView.getChildAt(pos), pos, 0);
        Intent inter = shadowOf(launcher).getNextStartedActivity();
        assertEquals(InterActivity.class.getName(), inter.getComponent().getClassName());
        // The tap only queues InterActivity's intent; building it here runs its LaunchAppTask.
        Robolectric.buildActivity(InterActivity.class, inter).setup();
        // peek leaves the app's start intent queued for the caller; the wait ends once
        // LaunchAppTask has started it.
        idleUntil(() -> shadowOf(context()).peekNextStartedActivity() != null);
    }

    @Test
    public void aRecordedAppThatIsGoneIsDroppedAndOneWithoutItsApkShowsItsPackageName() throws Exception {
        installDisabled("Mail", "Maps");
        // Maps is removed while still recorded as disabled; Mail stays installed, but its APK file
        // is deleted.
        shadowOf(context().getPackageManager()).removePackage("com.example.maps");
        new File(context().getPackageManager().getApplicationInfo("com.example.mail", 0).sourceDir).delete();
        // Only Mail is shown, under its package name, because its label can't be read without the
        // APK.
        assertEquals(Arrays.asList("com.example.mail"), gridLabels(openLauncher()));
        // Loading the grid also dropped Maps' record, so Maps reads as enabled again.
        assertTrue(DisableManager.getInstance(context()).getStatus("com.example.maps"));
    }

    @Test
    public void tappedAppIsEnabledStartedAndDisabledAgainOnceItLeavesTheFront() throws Exception {
        installDisabled("Mail", "Maps");
        LauncherActivity launcher = openLauncher();
        // Clears service starts from opening the launcher, so the next one read is the tap's.
        shadowOf(context()).clearStartedServices();

        // Position 0 is Mail: the default sort keeps install order, Mail then Maps.
        tapAndLaunch(launcher, 0);
        assertEquals("com.example.mail.Main", shadowOf(context()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("com.example.mail"), launchedPackages());
        Intent check = shadowOf(context()).getNextStartedService();
        // A tap's check request carries id 0; the check the launcher starts when it opens uses 1.
        assertEquals(0, check.getIntExtra("id", -1));
        CheckService service = startCheckService(check);
        tapAndLaunch(launcher, 1);
        // The second request goes to the running service as start id 2, as a device delivers a
        // start to a service that is already running.
        service.onStartCommand(shadowOf(context()).getNextStartedService(), 0, 2);

        // Maps is still in front after the delay: Mail is disabled again, Maps checked again.
        setForeground("com.example.maps");
        // Advancing the checker thread's looper by exactly CHECK_DELAY runs one check.
        shadowOf(service.checkerThread.getLooper()).idleFor(Duration.ofMillis(CheckerThread.CHECK_DELAY));
        assertEquals(Arrays.asList("com.example.maps"), launchedPackages());
        // Message 0 is the next check, still queued because Maps remains launched, so the service
        // keeps running.
        assertTrue(service.checkerThread.handler.hasMessages(0));
        assertFalse(shadowOf(service).isStoppedBySelf());

        setForeground("com.example.mail");
        // Maps has left the front, so this check disables it too, and with nothing left to watch
        // the service stops itself.
        shadowOf(service.checkerThread.getLooper()).idleFor(Duration.ofMillis(CheckerThread.CHECK_DELAY));
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(Collections.emptyList(), launchedPackages());

        // Newer platforms list no other app's task: nothing is in front, so Mail is disabled again.
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        // Maps' start intent from the second tap is still queued; clearing it makes the wait in
        // tapAndLaunch wait for Mail's new start.
        shadowOf(context()).clearNextStartedActivities();
        tapAndLaunch(launcher, 0);
        // A new service instance, since the previous one stopped itself.
        CheckService again = startCheckService(shadowOf(context()).getNextStartedService());
        shadowOf(again.checkerThread.getLooper()).idleFor(Duration.ofMillis(CheckerThread.CHECK_DELAY));
        idleUntil(() -> shadowOf(again).isStoppedBySelf());
        assertEquals(Collections.emptyList(), launchedPackages());
    }

    @Test
    public void openingTheLauncherDisablesLeftoverLaunchedAppsAgain() throws Exception {
        installDisabled("Mail");
        // Mail is recorded as launched but no check is running for it.
        DisableManager.getInstance(context()).setLauncherActivity("com.example.mail", "com.example.mail.Main", true);
        openLauncher();
        Intent check = shadowOf(context()).getNextStartedService();
        // Opening the launcher starts a check with id 1 for that leftover.
        assertEquals(1, check.getIntExtra("id", -1));
        CheckService service = startCheckService(check);
        // The service disables the leftover, clears the launched list and stops itself.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(Collections.emptyList(), launchedPackages());
    }

    @Test
    public void interActivityWithoutPackageOrClassLaunchesNothing() throws Exception {
        // Only pkg is given and no activity class, so InterActivity must finish at once and start
        // no check service.
        InterActivity inter = Robolectric.buildActivity(InterActivity.class,
                new Intent(context(), InterActivity.class).putExtra("pkg", "com.example.mail")).setup().get();
        assertTrue(inter.isFinishing());
        assertNull(shadowOf(context()).getNextStartedService());
    }

    @Test
    public void firstStartWaitsForTheInstalledAppsThenLoadsTheGrid() throws Exception {
        // Clearing the launcher preferences undoes skipFirstStart from setUp, so this open is a
        // first start.
        context().getSharedPreferences("launcher", 0).edit().clear().commit();
        install("com.example.mail", "Mail", 0);
        install("com.example.maps", "Maps", 0);
        // Holding the lock AppStateManager announces a finished load under keeps the load pending.
        Field listeners = AppStateManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        LauncherActivity first;
        // The monitor is the listeners object itself, reached by reflection, so renaming that
        // field breaks this test.
        synchronized (listeners.get(AppStateManager.getInstance(context()))) {
            first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // The sleep lets the load reach the lock before the dialog is checked.
            Thread.sleep(200);
            assertTrue(first.dialog.getDialog().isShowing());
            // While the load waits, the dialog must not be cancelable and the content must stay
            // hidden.
            assertFalse(first.dialog.isCancelable());
            assertEquals(View.GONE, first.contentView.getVisibility());
        }
        // Leaving the synchronized block lets the load finish; the launcher then clears its dialog
        // field and shows the content.
        idleUntil(() -> first.dialog == null && first.contentView.getVisibility() == View.VISIBLE);
        // The finished first start is saved, so the next launcher opens without a dialog.
        assertFalse(context().getSharedPreferences("launcher", 0).getBoolean("first", true));
        assertNull(openLauncher().dialog);

        // The manage screen, in the same process, still answers a search.
        ActivityController<MainTabActivity> manage = Robolectric.buildActivity(MainTabActivity.class).setup();
        // Both apps must be listed before the search is sent.
        idleUntil(() -> appList(manage.get()) != null && appList(manage.get()).getCount() == 2);
        manage.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "mai"));
        // "mai" is a prefix of Mail but not of Maps, which leaves one row.
        idleUntil(() -> appList(manage.get()).getCount() == 1);
    }

    static ListAdapter appList(MainTabActivity manage) {
        Fragment page = manage.getFragmentForPosition(0);
        // Null while the first page or its view is not created yet, so idleUntil can poll before
        // the page exists.
        return page == null || page.getView() == null ? null : ((ListView) page.getView().findViewById(R.id.app_list)).getAdapter();
    }

    static ActivityController<LauncherActivity> openWithThreeApps() throws Exception {
        installDisabled("Notes", "Mail", "Maps");
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Waits for all three apps, so callers get the full grid in install order.
        idleUntil(() -> gridLabels(controller.get()).size() == 3);
        return controller;
    }

    @Test
    public void searchNarrowsTheGridByLabelPrefixAndCollapsingShowsAllAgain() throws Exception {
        ActivityController<LauncherActivity> controller = openWithThreeApps();
        LauncherActivity launcher = controller.get();
        // newIntent delivers the search to the open activity; "MA" matches Mail and Maps by prefix
        // regardless of case, but not Notes.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "MA"));
        idleUntil(() -> gridLabels(launcher).equals(Arrays.asList("Mail", "Maps")));
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "x"));
        idleUntil(() -> gridLabels(launcher).isEmpty());
        // A search with no match shows emptyTextWithQuery instead of the plain empty text.
        assertEquals(context().getString(R.string.emptyTextWithQuery), launcher.emptyView.getText().toString());

        // Expanding and then collapsing the search item clears the query and brings back all three
        // apps.
        MenuItemCompat.expandActionView(launcher.searchItem);
        MenuItemCompat.collapseActionView(launcher.searchItem);
        idleUntil(() -> gridLabels(launcher).size() == 3);
    }

    @Test
    public void viewModeTogglesLabelOrderAndKeepsIt() throws Exception {
        LauncherActivity launcher = openWithThreeApps().get();
        assertEquals(Arrays.asList("Notes", "Mail", "Maps"), gridLabels(launcher));
        Menu menu = new MenuBuilder(launcher);
        launcher.onCreateOptionsMenu(menu);
        launcher.onPrepareOptionsMenu(menu);
        // In install order the item shows applist_sort_order_label; after switching to label order
        // it shows applist_sort_order_default.
        assertEquals(context().getString(R.string.applist_sort_order_label), menu.findItem(R.id.menuViewMode).getTitle());

        shadowOf(launcher).clickMenuItem(R.id.menuViewMode);
        idleUntil(() -> gridLabels(launcher).equals(Arrays.asList("Mail", "Maps", "Notes")));
        launcher.onPrepareOptionsMenu(menu);
        assertEquals(context().getString(R.string.applist_sort_order_default), menu.findItem(R.id.menuViewMode).getTitle());
        // A newly opened launcher also sorts by label, so the choice is saved, not only held by
        // this activity.
        assertEquals(Arrays.asList("Mail", "Maps", "Notes"), gridLabels(openLauncher()));

        shadowOf(launcher).clickMenuItem(R.id.menuViewMode);
        idleUntil(() -> gridLabels(launcher).equals(Arrays.asList("Notes", "Mail", "Maps")));
        assertEquals(0, Preferences.getSort(context()));
    }

    @Test
    public void menuItemsAndLongPressOpenHelpMarketSettingsAndTheRatePrompt() throws Exception {
        LauncherActivity launcher = openWithThreeApps().get();
        shadowOf(launcher).clickMenuItem(R.id.menuShowHelp);
        // The help dialog's view is a WebView that loads the help page from the app's raw
        // resources, and that resource must not be empty.
        WebView help = (WebView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals("file:///android_res/raw/help.htm", shadowOf(help).getLastLoadedUrl());
        assertTrue(context().getResources().openRawResource(R.raw.help).available() > 0);
        shadowOf(launcher).clickMenuItem(R.id.menuAppMarket);
        assertEquals("market://search?q=pub:exampledev", shadowOf(launcher).getNextStartedActivity().getDataString());
        shadowOf(launcher).clickMenuItem(R.id.menuRateApp);
        assertEquals("market", shadowOf(launcher).getNextStartedActivity().getData().getScheme());
        shadowOf(launcher).clickMenuItem(R.id.menuMainSetting);
        assertEquals(MainTabActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // The long-press prompt is answered negative first, then positive, and each round opens a
        // new prompt.
        for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
            shadowOf(launcher.gridView).populateItems();
            launcher.gridView.getOnItemLongClickListener().onItemLongClick(launcher.gridView, launcher.gridView.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment prompt = (DialogFragment) launcher.getSupportFragmentManager().findFragmentByTag("dialog");
            ((AlertDialog) prompt.getDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the positive answer starts an activity, the app's market page; the empty queue
        // after it shows the negative answer started nothing.
        Intent rate = shadowOf(launcher).getNextStartedActivity();
        assertEquals("market://details?id=com.example.appdisablemanager2", rate.getDataString());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
