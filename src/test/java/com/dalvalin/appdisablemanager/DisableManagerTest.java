/*
 * Checks DisableManager's record of disabled packages and launched activities against what the
 * shell reports. setUp gets the singleton after TestSupport.reset, so no earlier test's records
 * remain. Mail is installed with one launcher activity, so disabling it records exactly one
 * disabled activity.
 */
package com.dalvalin.appdisablemanager;

import static com.dalvalin.appdisablemanager.TestSupport.context;
import static com.dalvalin.appdisablemanager.TestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisableManagerTest {

    DisableManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        manager = DisableManager.getInstance(context());
        install("com.example.mail", "Mail", 0);
    }

    @Test
    public void packagesAreRecordedOnceAndOnlyWhenTheShellReportsTheNewState() {
        // An installed package with no record reads as enabled, and having no disabled activities
        // is reported as null, not as an empty list.
        assertTrue(manager.getStatus("com.example.mail"));
        assertNull(manager.getDisabledActivities());

        // Enabling a package that was never recorded still succeeds and leaves no disabled
        // activity behind.
        assertTrue(manager.enablePackage("com.example.notes"));
        assertTrue(manager.getStatus("com.example.notes"));
        assertNull(manager.getDisabledActivities());

        assertTrue(manager.disablePackage("com.example.mail"));
        assertFalse(manager.getStatus("com.example.mail"));
        assertTrue(manager.enablePackage("com.example.mail"));
        assertTrue(manager.getStatus("com.example.mail"));
        assertNull(manager.getDisabledActivities());
        assertTrue(manager.disablePackage("com.example.mail"));
        // Each disable records Mail's one launcher activity, and the enable in between removed the
        // earlier record, so the count is 1, not 2.
        assertEquals(1, manager.getDisabledActivities().size());

        // The shell fails for "broken", so the call returns false and the package still reads as
        // enabled; a null package is refused the same way.
        assertFalse(manager.disablePackage("broken"));
        assertTrue(manager.getStatus("broken"));
        assertFalse(manager.setPackageState(null, true));
    }

    @Test
    public void launchedActivitiesAreKeptOnceAndGoWithTheirPackage() {
        manager.disablePackage("com.example.mail");
        assertTrue(manager.setLauncherActivity("com.example.mail", "com.example.mail.Main", true));
        // Recording the same activity twice still succeeds but keeps a single entry.
        assertTrue(manager.setLauncherActivity("com.example.mail", "com.example.mail.Main", true));
        assertEquals(1, manager.getLaunchedActivities().size());
        assertFalse(manager.setLauncherActivity("broken", "broken.Main", true));
        assertEquals(1, manager.getLaunchedActivities().size());

        // Removing the package drops both its launched and its disabled records, so its status
        // falls back to enabled.
        manager.removePackage("com.example.mail");
        assertNull(manager.getLaunchedActivities());
        assertNull(manager.getDisabledActivities());
        assertTrue(manager.getStatus("com.example.mail"));
    }
}
