/*
 * Drives MainTabActivity, the manage screen, whose two pages list apps as AppListFragment rows
 * with a check box per app. The first page holds user apps and updated system apps, the second
 * system apps. setUp installs one user app and four system ones. open builds the activity and
 * waits until both pages show their lists, and page, rows and checkBox read those pages through
 * the fragments' adapters. The tests cover the box's effect on DisableManager and on the launcher
 * grid, shell failure, search, view mode, menu items, and apps added or disabled outside the app.
 */
package com.dalvalin.appdisablemanager.main;

import static com.dalvalin.appdisablemanager.TestSupport.context;
import static com.dalvalin.appdisablemanager.TestSupport.gridLabels;
import static com.dalvalin.appdisablemanager.TestSupport.openLauncher;
import static com.dalvalin.appdisablemanager.TestSupport.idleUntil;
import static com.dalvalin.appdisablemanager.TestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import com.dalvalin.appdisablemanager.DisableManager;
import com.dalvalin.appdisablemanager.R;
import com.dalvalin.appdisablemanager.TestSupport;
import com.dalvalin.appdisablemanager.launcher.ActivityState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    ActivityController<MainTabActivity> controller;
    MainTabActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.skipFirstStart();
        install("com.example.mail", "Mail", 0);
        // Maps is a system app that was updated, which puts it on the first page beside Mail.
        install("com.example.maps", "Maps", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install("com.android.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        install("com.android.camera", "Camera", ApplicationInfo.FLAG_SYSTEM);
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
    }

    void open() throws Exception {
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        activity = controller.get();
        // Either fragment can still be null at first, so the wait ends only when both exist and
        // both list containers are visible.
        idleUntil(() -> page(0) != null && page(1) != null
                && page(0).listContainer.getVisibility() == View.VISIBLE && page(1).listContainer.getVisibility() == View.VISIBLE);
    }

    AppListFragment page(int position) {
        return (AppListFragment) activity.getFragmentForPosition(position);
    }

    List<String> rows(int position) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < page(position).adapter.getCount(); i++) {
            labels.add(page(position).adapter.getEntry(i).label);
        }
        return labels;
    }

    CheckBox checkBox(int position, int row) {
        AppListFragment page = page(position);
        // getView with no recycled view builds a fresh row; its tag is the AppViewHolder whose
        // check box is checked for a disabled app.
        return ((AppViewHolder) page.adapter.getView(row, null, page.listView).getTag()).mCheckBox;
    }

    @Test
    public void tabsListUserAndSystemAppsWithTheirCheckBoxesAndRowsOpenAppDetails() throws Exception {
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails");
        // Registers the system's app-details screen for the package scheme so that a row click
        // resolves to it.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(details, filter);
        DisableManager.getInstance(context()).disablePackage("com.example.mail");
        open();
        assertEquals(Arrays.asList("Mail", "Maps"), rows(0));
        // System apps are listed by label, Camera before Clock; Settings is not on this page.
        assertEquals(Arrays.asList("Camera", "Clock"), rows(1));
        // Mail was disabled before opening, so its box is checked, while Maps' box is not.
        assertTrue(checkBox(0, 0).isChecked());
        assertFalse(checkBox(0, 1).isChecked());

        // Clicking row 1, Maps, opens its details page with a package: URI.
        page(0).listView.performItemClick(null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(details, started.getComponent());
        assertEquals("package:com.example.maps", started.getDataString());
    }

    @Test
    public void checkBoxDisablesAndEnablesTheApp() throws Exception {
        open();
        DisableManager manager = DisableManager.getInstance(context());
        checkBox(0, 0).performClick();
        // The package row is written before its activity rows, so the wait covers both.
        idleUntil(() -> !manager.getStatus("com.example.mail") && manager.getDisabledActivities() != null);
        assertEquals("com.example.mail.Main", ((ActivityState.ActivityInfo) manager.getDisabledActivities().get(0)).className);
        // The launcher grid, which lists disabled apps, now shows Mail.
        assertEquals(Arrays.asList("Mail"), gridLabels(openLauncher()));

        // After a reset the page reads Mail's state anew, so the box starts checked from the
        // recorded state.
        TestSupport.reset();
        open();
        CheckBox box = checkBox(0, 0);
        assertTrue(box.isChecked());
        box.performClick();
        idleUntil(() -> DisableManager.getInstance(context()).getStatus("com.example.mail"));
        // Once enabled, Mail is gone from the launcher.
        assertEquals(Arrays.asList(), gridLabels(openLauncher()));
    }

    @Test
    public void checkBoxFlipsBackWithAToastWhenTheShellFails() throws Exception {
        install("broken", "Broken", 0);
        open();
        // Broken sorts before Mail and Maps, so it is row 0.
        assertEquals("Broken", rows(0).get(0));
        CheckBox box = checkBox(0, 0);
        box.performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The shell's failure shows a toast, unchecks the box again and leaves the package
        // enabled.
        assertEquals(context().getString(R.string.app_disable_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        assertTrue(DisableManager.getInstance(context()).getStatus("broken"));
    }

    @Test
    public void searchNarrowsThePageByLabelPrefixAndCollapsingShowsAllAgain() throws Exception {
        open();
        // "MAI" matches Mail only, by prefix and regardless of case.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "MAI"));
        idleUntil(() -> rows(0).equals(Arrays.asList("Mail")));
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "x"));
        idleUntil(() -> rows(0).isEmpty());
        // With no match the page shows the not-found text; collapsing the search restores both
        // rows and the plain empty text.
        assertEquals(context().getString(R.string.the_app_you_find_not_exists), page(0).emptyText.getText().toString());

        MenuItemCompat.expandActionView(activity.searchItem);
        MenuItemCompat.collapseActionView(activity.searchItem);
        idleUntil(() -> rows(0).size() == 2);
        assertEquals(context().getString(R.string.empty_apps_data), page(0).emptyText.getText().toString());
    }

    @Test
    public void viewModeShowsOnlyTheDisabledAppsThenAllAgain() throws Exception {
        DisableManager.getInstance(context()).disablePackage("com.example.maps");
        open();
        // View mode lists only disabled apps: Maps on the first page and nothing on the system
        // page.
        shadowOf(activity).clickMenuItem(R.id.action_view_mode);
        idleUntil(() -> rows(0).equals(Arrays.asList("Maps")));
        assertEquals(Arrays.asList(), rows(1));
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // While filtered the item is titled view_download_apps; after switching back it is titled
        // view_system_apps.
        assertEquals(context().getString(R.string.view_download_apps), menu.findItem(R.id.action_view_mode).getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_view_mode);
        idleUntil(() -> rows(0).size() == 2);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(context().getString(R.string.view_system_apps), menu.findItem(R.id.action_view_mode).getTitle());
    }

    @Test
    public void helpRateAndMoreAppsMenuItems() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=com.dalvalin.appdisablemanager", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_more);
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void anAddedPackageShowsOnTheNextResume() throws Exception {
        open();
        install("com.example.notes", "Notes", 0);
        // The broadcast is delivered on the main looper, but the rows only change once the
        // activity pauses and resumes.
        context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        idleUntil(() -> rows(0).equals(Arrays.asList("Mail", "Maps", "Notes")));
    }

    @Test
    public void anAppDisabledOutsideTheAppIsRecorded() throws Exception {
        install("com.example.radio", "Radio", 0);
        // The system reports Radio disabled. The stand-in pm can't reach Robolectric's package
        // manager, so Radio's launcher activity keeps resolving, as on a device after pm enable.
        PackageInfo radio = shadowOf(context().getPackageManager()).getInternalMutablePackageInfo("com.example.radio");
        // The stored ApplicationInfo is replaced by a copy with enabled set to false, so the
        // package manager reports Radio as disabled.
        radio.applicationInfo = new ApplicationInfo(radio.applicationInfo);
        radio.applicationInfo.enabled = false;
        open();
        // Radio was never recorded, yet it is listed with its box checked, recorded as disabled,
        // and shown in the launcher.
        assertEquals(Arrays.asList("Mail", "Maps", "Radio"), rows(0));
        assertTrue(checkBox(0, 2).isChecked());
        assertFalse(DisableManager.getInstance(context()).getStatus("com.example.radio"));
        assertEquals(Arrays.asList("Radio"), gridLabels(openLauncher()));
    }
}
