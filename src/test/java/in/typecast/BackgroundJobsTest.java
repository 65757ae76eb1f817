/*
 * Drives the background services directly: the periodic refresh job, the job that posts today's
 * top usage, the push message handler and the token refresh hook. Each test builds device state
 * through Device (usage access, installed apps, usage events) and then calls onStartJob or the
 * message method. It reads the outcome back from storage, the shadow NotificationManager or the
 * job's finished flag. setUp makes AsyncTask work run inline, and the main looper is drained
 * before the asserts. The rule restores the default time zone that localTimeNow changes.
 */
package in.typecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.RemoteMessage;

import in.typecast.Activities.SplashActivity;
import in.typecast.BlackHole.GlobalApp;
import in.typecast.Service.CustomFirebaseInstanceIDService;
import in.typecast.Service.CustomFirebaseMessagingService;
import in.typecast.Service.ShowTopUsageNotificationJobService;
import in.typecast.Service.TaskUpdateJobService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** The periodic refresh, the top-usage notification, push messages, token refresh. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    @Rule
    public final ExternalResource zone = Device.keepTimeZone();
    private static final long MINUTE = 60_000;

    @Before
    public void setUp() {
        // Without this, AsyncTask work handed to an executor would not have run by the time the
        // asserts execute.
        Device.runTasksInline();
    }

    /**
     * Returns null when nothing was posted under that id.
     */
    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /**
     * The Intent saved inside the notification's PendingIntent, that is, what tapping the
     * notification would start.
     */
    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void refreshAddsNewAppsKeepsStoredOnesAndSyncsUsageThenFinishes() {
        Device.setUsageAccess(true);
        Device.installApp("com.example.calculator", "Calculator");
        // Calculator is stored first and tracked, while Maps is only installed, so the refresh
        // must add Maps without dropping or untracking Calculator.
        Device.storeInstalledApps("com.example.calculator");
        Device.installApp("com.example.maps", "Maps");
        // One session of 4,000 ms (1000 to 5000), which the refresh must turn into exactly one
        // stored instance.
        Device.use("com.example.maps", 1000, 5000);
        TaskUpdateJobService service = Robolectric.setupService(TaskUpdateJobService.class);

        // A null JobParameters is enough here, since the asserts only need the service to call
        // jobFinished.
        service.onStartJob(null);
        Device.waitForIdle();

        assertEquals("Maps", GlobalApp.getInstance().getStorage().getPackageDetails("com.example.maps").getAppName());
        assertTrue(GlobalApp.getInstance().getStorage().getPackageDetails("com.example.calculator").isCurrentlyTracked());
        assertEquals(1, GlobalApp.getInstance().getStorage().loadInstancesForPackage("com.example.maps", 0, Long.MAX_VALUE).size());
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void refreshWithoutUsageAccessFinishesAtOnce() {
        // Without usage access, the job must finish synchronously, with no looper drain, and leave
        // loadApps(true) empty.
        Device.setUsageAccess(false);
        Device.installApp("com.example.maps", "Maps");
        TaskUpdateJobService service = Robolectric.setupService(TaskUpdateJobService.class);

        service.onStartJob(null);

        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(GlobalApp.getInstance().getStorage().loadApps(true).isEmpty());
    }

    @Test
    public void topUsageNotificationGivesTodaysTotalAndTopApp() {
        // Pins local time to about 13:30, so the sessions below at 09:00 and 11:00 both lie
        // earlier today.
        long midnight = Device.localTimeNow(13, 30);
        Device.installApp("com.example.maps", "Maps");
        Device.installApp("com.example.calculator", "Calculator");
        Device.storeInstalledApps();
        Device.use("com.example.maps", midnight + 9 * 60 * MINUTE, midnight + 10 * 60 * MINUTE);
        Device.use("com.example.calculator", midnight + 11 * 60 * MINUTE, midnight + 11 * 60 * MINUTE + 30 * MINUTE);
        // This session runs from 22:00 to 23:50 on the previous day, wholly before midnight, so it
        // must not count. Today then totals 60 min of Maps plus 30 min of Calculator, "1h 30m",
        // and Maps is the top app.
        Device.use("com.example.calculator", midnight - 120 * MINUTE, midnight - 10 * MINUTE);
        GlobalApp.getInstance().syncUsageStats();
        ShowTopUsageNotificationJobService service = Robolectric.setupService(ShowTopUsageNotificationJobService.class);

        service.onStartJob(null);
        Device.waitForIdle();

        Notification shown = notification(1641);
        assertEquals("Used today: 1h 30m", shown.extras.getString(Notification.EXTRA_TITLE));
        // Exact text: a whole hour with zero minutes formats as "1h " with a trailing space.
        assertEquals("Most used: Maps: 1h ", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(), opened(shown).getComponent().getClassName());
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void noUsageTodayGivesNoNotification() {
        // No events are added, so today's total is zero and no notification may appear.
        Device.localTimeNow(13, 30);
        ShowTopUsageNotificationJobService service = Robolectric.setupService(ShowTopUsageNotificationJobService.class);

        service.onStartJob(null);
        Device.waitForIdle();

        assertNull(notification(1641));
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    /**
     * Builds a RemoteMessage whose data holds type, title and content, and hands it straight to a
     * fresh messaging service.
     */
    private static void push(String type, String title, String content) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", title);
        data.put("content", content);
        Robolectric.setupService(CustomFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushOfAPositiveTypeOpensTheSplash() {
        // Type "2" must post the given title and text under id 1648, opening the splash.
        push("2", "News", "Something new");

        Notification shown = notification(1648);
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Something new", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(), opened(shown).getComponent().getClassName());
    }

    @Test
    public void pushOfTypeOneOpensTheStoreListing() {
        // Registers an activity that handles market VIEW intents so the store link resolves. The
        // link must carry this app's own package.
        ComponentName listing = new ComponentName("com.example.store", "com.example.store.Listing");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(listing);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(listing, market);
        push("1", "Update", "A new version is out");

        Intent store = opened(notification(1648));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=in.typecast.blackhole", store.getDataString());
    }

    @Test
    public void pushWithoutTypeTitleOrContentShowsNothing() {
        // Four messages, each failing one requirement: type 0, an empty title, empty content, and
        // a type that is not a number. None may post under id 1648.
        push("0", "News", "Something new");
        push("2", "", "Something new");
        push("2", "News", "");
        push("two", "News", "Something new");

        assertNull(notification(1648));
    }

    @Test
    public void tokenRefreshAsksForTheToken() {
        // The only effect checked is a log line under the FirebaseInstanceId tag.
        Robolectric.setupService(CustomFirebaseInstanceIDService.class).onTokenRefresh();

        assertFalse(ShadowLog.getLogsForTag("FirebaseInstanceId").isEmpty());
    }
}
