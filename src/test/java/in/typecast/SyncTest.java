/*
 * Checks how GlobalApp.syncUsageStats turns recorded usage events into stored sessions.
 * timeByPackage sums each package's stored session time over all time, so the tests compare
 * per-package totals. The row counts and entry times are read straight from the app's database
 * helper.
 */
package in.typecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.usage.UsageEvents;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.InstanceInfo;
import in.typecast.database.AppDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Usage events become sessions. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private GlobalApp app;
    private AppDatabaseHelper storage;

    @Before
    public void setUp() {
        app = GlobalApp.getInstance();
        storage = app.getStorage();
    }

    private Map<String, Long> timeByPackage() {
        Map<String, Long> times = new HashMap<>();
        for (InstanceInfo session : storage.loadInstancesBetween(0, Long.MAX_VALUE)) {
            // merge adds durations when a package has more than one stored session.
            times.merge(session.getPackageName(), session.getTimeSpent(), Long::sum);
        }
        return times;
    }

    @Test
    public void pairsForegroundWithBackgroundPassingOverInteractionsOnce() {
        Device.addEvent("a", 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        Device.addEvent("a", 2000, UsageEvents.Event.USER_INTERACTION);
        Device.addEvent("a", 5000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        Device.use("b", 6000, 9000);
        // The zero-length use of c must leave no session, which is why the expected map has no
        // entry for c.
        Device.use("c", 9500, 9500);

        app.syncUsageStats();
        // A second sync over the same events must not store them again, so there are still two
        // rows.
        app.syncUsageStats();

        Map<String, Long> expected = new HashMap<>();
        expected.put("a", 4000L);
        expected.put("b", 3000L);
        assertEquals(expected, timeByPackage());
        assertEquals(2, storage.loadInstancesBetween(0, Long.MAX_VALUE).size());
        InstanceInfo first = storage.loadInstancesForPackage("a", 0, Long.MAX_VALUE).get(0);
        // The entry time is the raw 1000 ms shifted by getTimeOffset.
        assertEquals(1000 + app.getTimeOffset(), first.getEntryTime());
    }

    @Test
    public void foregroundFollowedByAnotherPackageGivesNoSession() {
        Device.addEvent("a", 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // b coming to the foreground between a's foreground and background breaks a's pair, so a
        // gets no session.
        Device.use("b", 2000, 3000);
        Device.addEvent("a", 4000, UsageEvents.Event.MOVE_TO_BACKGROUND);

        app.syncUsageStats();

        assertTrue(storage.loadInstancesForPackage("a", 0, Long.MAX_VALUE).isEmpty());
    }

    @Test
    public void nextSyncStartsAfterTheLastExit() {
        Device.use("a", 1000, 5000);
        app.syncUsageStats();
        // After the first sync, getConfigTime(2) reads 5000, the end of a's session.
        assertEquals(5000, storage.getConfigTime(2));

        Device.use("b", 2000, 4000);
        Device.use("b", 6000, 7000);
        app.syncUsageStats();

        // b's 2000–4000 use ends before 5000 and is skipped; only 6000–7000 counts, so b's total
        // is 1000 and the mark moves to 7000.
        assertEquals(Long.valueOf(1000), timeByPackage().get("b"));
        assertEquals(7000, storage.getConfigTime(2));
    }
}
