package com.dalvalin.appdisablemanager.launcher;

import static com.dalvalin.appdisablemanager.TestSupport.context;
import static com.dalvalin.appdisablemanager.TestSupport.idleUntil;
import static com.dalvalin.appdisablemanager.TestSupport.install;
import static org.junit.Assert.assertEquals;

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

import java.util.ArrayList;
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
        assertEquals(java.util.Arrays.asList("Apple", "Zebra"), labels(open()));
    }
}
