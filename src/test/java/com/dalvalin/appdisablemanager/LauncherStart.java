/*
 * Starts the app the way its launcher entry would and prints what the screen then shows. The
 * launch intent names the main activity, which is built and set up; then the main looper is idled
 * for about two seconds so background loads can post their results. After that the title, a
 * showing "dialog" fragment, the empty text and each grid row's title go to standard output. No
 * reset or first-start skip runs here, so the first-start dialog can be what shows.
 */
package com.dalvalin.appdisablemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the app from its launcher entry in Robolectric, the host here, lets its loads
 * finish and prints what the screen shows. Run by name (see README); it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        Intent launch = TestSupport.context().getPackageManager()
                .getLaunchIntentForPackage(TestSupport.context().getPackageName());
        // The class is looked up by the name the launch intent carries, so this follows whatever
        // activity the package manager reports as the launcher entry.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // 100 rounds of idling plus a 20 ms sleep give the app's own threads time to finish;
        // nothing is asserted, so a load still running afterwards is simply not printed.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("== " + activity.getTitle());
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            System.out.println("[dialog] " + TestSupport.context().getString(R.string.info_dialog_message));
        }
        GridView grid = (GridView) activity.findViewById(R.id.gridViewApps);
        // An empty grid prints the empty view's text instead of rows.
        if (grid.getAdapter().getCount() == 0) {
            System.out.println(((TextView) activity.findViewById(R.id.empty)).getText());
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("[app] " + ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.row_title)).getText());
        }
    }
}
