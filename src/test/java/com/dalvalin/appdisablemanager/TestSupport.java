/*
 * Gives every test the same start and the same helpers. reset drops the app's cached singletons by
 * reflection. install and installDisabled register apps in Robolectric's package manager with a
 * real APK file and a launcher entry. idleUntil pumps the main looper while the app's background
 * threads run, and openLauncher and gridLabels use it to read the launcher's grid. Tests call
 * reset before installing apps or opening screens.
 */
package com.dalvalin.appdisablemanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.dalvalin.appdisablemanager.launcher.AppEntry;
import com.dalvalin.appdisablemanager.launcher.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh start of the app's singletons, apps installed as a device has
 * them, and waiting for the app's background threads.
 */
public final class TestSupport {

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's singletons outlive a test in Robolectric's sandbox: forget them. */
    public static void reset() throws Exception {
        for (String name : new String[] { "DisableManager", "launcher.ActivityState", "main.AppStateManager" }) {
            // Each class must keep a static field named instance; a renamed class or field makes
            // reset throw and fails the test in its setup.
            Field field = Class.forName("com.dalvalin.appdisablemanager." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The launcher's first start is over (job L6 has its own test). */
    public static void skipFirstStart() {
        // commit writes synchronously, so a launcher built right after already reads first as
        // false and shows no first-start dialog.
        context().getSharedPreferences("launcher", 0).edit().putBoolean("first", false).commit();
    }

    /** Installs an app as a device has it: an APK file, label, icon and launcher activity {@code pkg}.Main. */
    public static void install(String pkg, String label, int flags) throws Exception {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.icon = android.R.drawable.sym_def_app_icon;
        app.flags = flags;
        app.enabled = true;
        // Any readable APK does: the app's own resources, as built.
        File apk = new File(context().getCacheDir(), pkg + ".apk");
        // The path is relative to the working directory, so tests must run where
        // target/resources.ap_ exists; REPLACE_EXISTING lets a later test install the same package
        // again.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Both paths point at the copy, so code reading the APK finds a file; deleting that file
        // is how a test makes an app's APK unreadable.
        app.sourceDir = app.publicSourceDir = apk.getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(context().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // pkg.Main with a MAIN/LAUNCHER filter makes the app resolve as launchable; disabling it
        // then records that activity, as DisableManagerTest counts.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Installs an app com.example.{label in lower case} for each label and disables it. */
    public static void installDisabled(String... labels) throws Exception {
        for (String label : labels) {
            // For example, "Zebra" becomes com.example.zebra.
            String pkg = "com.example." + label.toLowerCase();
            install(pkg, label, 0);
            // getInstance runs once per label, so after a reset it returns the new singleton.
            DisableManager.getInstance(context()).disablePackage(pkg);
        }
    }

    /** Runs the main looper until the condition holds, while the app's own threads work. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; the condition is checked right after each
        // idle, so one that already holds returns without sleeping.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Opens the launcher and waits until its grid has loaded. */
    public static LauncherActivity openLauncher() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The content view becomes visible only once the launcher's load has finished, so the
        // returned activity's grid is filled.
        idleUntil(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The labels the launcher's grid shows, in its order. */
    public static List<String> gridLabels(LauncherActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.gridViewApps);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((AppEntry) grid.getAdapter().getItem(i)).label);
        }
        return labels;
    }
}
