package in.typecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;

import in.typecast.Activities.DashboardActivity;
import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.AppInfo;
import in.typecast.blackhole.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** The device's part in the tests and the start: access, installed apps, usage events, waiting. */
public final class Device {
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setUsageAccess(boolean granted) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Installs an app with a launcher activity. */
    public static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.firstInstallTime = 1000;
        info.lastUpdateTime = 2000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    public static void addEvent(String packageName, long timeStamp, int eventType) {
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(packageName, timeStamp, eventType);
    }

    /** Runs AsyncTask work on the calling thread, as soon as it is executed. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void waitForIdle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, waiting for background threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            waitForIdle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Puts the default time zone back after each test, for tests that call localTimeNow. */
    public static ExternalResource keepTimeZone() {
        return new ExternalResource() {
            private TimeZone zone;

            @Override
            protected void before() {
                zone = TimeZone.getDefault();
            }

            @Override
            protected void after() {
                TimeZone.setDefault(zone);
            }
        };
    }

    /** Sets the default zone so that it is about hour:minute here now; returns today's local midnight. */
    public static long localTimeNow(int hour, int minute) {
        long now = System.currentTimeMillis();
        long minuteOfDay = (now / 60_000) % 1440;
        long offset = ((hour * 60 + minute - minuteOfDay) % 1440 + 1440) % 1440;
        if (offset >= 720) {
            offset -= 1440;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60_000, "Test"));
        return now - (now + offset * 60_000) % 86_400_000L;
    }

    /** One session of an app, as foreground and background events. */
    public static void use(String packageName, long from, long to) {
        addEvent(packageName, from, UsageEvents.Event.MOVE_TO_FOREGROUND);
        addEvent(packageName, to, UsageEvents.Event.MOVE_TO_BACKGROUND);
    }

    /** Stores the installed launchable apps, as the splash does, with the given ones tracked. */
    public static void storeInstalledApps(String... tracked) {
        ArrayList<AppInfo> apps = GlobalApp.getInstance().getInstalledLaunchableApps();
        for (AppInfo app : apps) {
            app.setCurrentlyTracked(Arrays.asList(tracked).contains(app.getPackageName()));
        }
        GlobalApp.getInstance().getStorage().saveApps(apps);
    }

    public static ActivityController<DashboardActivity> openHost() {
        ActivityController<DashboardActivity> host = Robolectric.buildActivity(DashboardActivity.class).setup();
        waitForIdle();
        return host;
    }

    /** The screen on top in the host. */
    public static Fragment shown(DashboardActivity host) {
        waitForIdle();
        return host.getSupportFragmentManager().findFragmentById(R.id.root_layout_activity_dashboard);
    }
}
