/*
 * Holds process-wide state and shared helpers for the app. onCreate registers the object as the
 * static instance, installs crash reporting and ads, records the first install time once, and
 * schedules two periodic background jobs if they are not already pending. The preferences manager,
 * database storage, HTTP client, main-thread handler and colour palette are each built on first
 * use and then reused. syncUsageStats reads system usage events, pairs each foreground event with
 * its matching background event into sessions, and saves them to storage.
 * getInstalledLaunchableApps reads launchable packages and writes their icons to PNG files; both
 * paths shift stored times by the device's zone and DST offset.
 */
package in.typecast.BlackHole;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import in.typecast.Models.AppInfo;
import in.typecast.Models.EventInfo;
import in.typecast.Models.InstanceInfo;
import in.typecast.Service.ShowTopUsageNotificationJobService;
import in.typecast.Service.TaskUpdateJobService;
import in.typecast.blackhole.R;
import in.typecast.database.AppDatabaseHelper;
import in.typecast.f.PrefsManager;
import in.typecast.g.ActivityLifecycleTracker;
import in.typecast.g.CrashHandler;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

@SuppressWarnings("deprecation")
public class GlobalApp extends Application {
    private final String tag = "GlobalApp";
    /**
     * Set to the system-created application object in onCreate; getInstance builds a new object
     * only if it is asked before then.
     */
    private static GlobalApp instance = null;
    private File cacheDir = null;
    private SharedPreferences prefs = null;
    private Handler mainHandler = null;

    private Toast toast;
    private PrefsManager repository;
    private OkHttpClient httpClient = null;
    /**
     * An empty string means not yet read; it is filled by onCreate on a first run, or on demand by
     * getVersionName.
     */
    private String versionName = "";
    private ArrayList<AppInfo> installedApps = null;
    private ArrayList<Integer> colors = null;
    /**
     * Cached zone plus DST offset in milliseconds; 0 means not yet computed.
     */
    private long timeOffset = 0L;
    private AppDatabaseHelper storage;
    private String deviceId;

    public GlobalApp() {
    }

    /**
     * Singleton
     */
    public synchronized static GlobalApp getInstance() {
        if (instance == null) {
            instance = new GlobalApp();
        }
        return instance;
    }

    /**
     * Prefs
     *
     * @return PrefsManager
     */
    public synchronized PrefsManager getRepository() {
        // Built on first request; synchronized so that callers on two threads at once get the same
        // instance.
        if (repository == null) {
            repository = new PrefsManager(getApplicationContext());
        }
        return repository;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assign Instance
        instance = this;

        // Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));

        // Initialize Fabric
        Fabric.with(this, new Crashlytics());


        // Initialize AdMob
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));


        // The tracker receives callbacks for every activity the app starts from now on.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        try {
            // Config key 1 holds the first install time, and -1 means it has not been stored yet,
            // so the package lookup runs only on the first launch that finds it missing.
            long firstInstallTime = getStorage().getConfigTime(1);
            if (firstInstallTime == -1) {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
                // Stored as raw epoch milliseconds from PackageInfo, without the local offset that
                // other stored times get.
                getStorage().setConfigTime(1, packageInfo.firstInstallTime);
            }
        } catch (Exception eInstall) {
        }

        // These flags keep onCreate from scheduling the jobs again on every process start while
        // they are still pending.
        boolean flagJobSetPreviously = false;

        boolean flagUsageReport = false;

        JobScheduler jobScheduler = getJobScheduler();
        List<JobInfo> jobInfos = jobScheduler.getAllPendingJobs();

        // Job ids 105 and 112 must match the ids used in scheduleTaskUpdateJob and
        // scheduleUsageNotificationJob, or the jobs would be scheduled again on every launch.
        for (JobInfo jobInfo : jobInfos) {
            if (jobInfo.getId() == 105) {
                flagJobSetPreviously = true;
            }

            if (jobInfo.getId() == 112) {
                flagUsageReport = true;
            }
        }

        if (!flagJobSetPreviously) scheduleTaskUpdateJob();

        if (!flagUsageReport) scheduleUsageNotificationJob();
    }

    /**
     * Schedules job 105, which runs TaskUpdateJobService. The period is 900,000 ms × 32 =
     * 28,800,000 ms.
     */
    private void scheduleTaskUpdateJob() {
        JobScheduler jobScheduler = getJobScheduler();

        // The service named here must be declared in the manifest with the job-service permission,
        // or schedule rejects it.
        ComponentName jobService
                = new ComponentName(this, TaskUpdateJobService.class);

        // Runs every 8 hours
        JobInfo jobInfo = new JobInfo.Builder(105, jobService).setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES * 32)
                .setPersisted(true)
                .build();


        // setPersisted keeps the job across reboots, which on the platform requires the
        // RECEIVE_BOOT_COMPLETED permission.
        jobScheduler.schedule(jobInfo);
    }


    /**
     * Schedules job 112 for ShowTopUsageNotificationJobService with the same 28,800,000 ms period
     * and reboot persistence as job 105.
     */
    private void scheduleUsageNotificationJob() {


        JobScheduler jobScheduler = getJobScheduler();

        ComponentName jobService = new ComponentName(this, ShowTopUsageNotificationJobService.class);

        // Runs every 8 hours
        JobInfo jobInfo = new JobInfo.Builder(
                112
                , jobService)
                .setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES * 32)
                .setPersisted(true)
                .build();

        jobScheduler.schedule(jobInfo);
    }

    /**
     * Initialize OkHttp Client
     */
    public OkHttpClient getHttpClient() {
        // One client is reused so its connection pool and threads are shared; unlike the storage
        // getters, this check is not synchronized.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().build();
        }
        return httpClient;
    }

    /**
     * A new compat wrapper is returned on each call, built over the application context.
     */
    public NotificationManagerCompat getNotificationManager() {
        return NotificationManagerCompat.from(getApplicationContext());
    }


    /**
     * Job Scheduler
     */
    public JobScheduler getJobScheduler() {
        return (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }


    /**
     * Time Zone Offset
     */
    public long getTimeOffset() {
        // Only a positive cached value skips the work, so in zones at or west of UTC (offset zero
        // or negative) the offset is computed again on every call. Example: UTC+5:30 with no DST
        // gives 19,800,000 + 0 = 19,800,000 ms.
        if (timeOffset <= 0L) {
            Calendar calendar = Calendar.getInstance();
            timeOffset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        }
        return timeOffset;
    }

    public String getVersionName() {
        // Read from PackageManager on demand; a lookup failure leaves the value empty, so the next
        // call tries again.
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Exception eVersion) {
                versionName = "";
            }
        }

        return versionName;
    }


    /**
     * Synchronized lazy creation shares one database helper across the process; onCreate and
     * syncUsageStats both reach it through here.
     */
    public synchronized AppDatabaseHelper getStorage() {
        if (storage == null) {
            storage = new AppDatabaseHelper(getApplicationContext());
        }
        return storage;
    }

    public void logPair(String key, String value) {
    }


    public void logMessage(String message) {
    }

    public String getIsoTimestamp() {
        // The pattern has a Z field, so the zone appears as a numeric offset such as +0530; a new
        // formatter is made per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

        return simpleDateFormat.format(new Date());
    }

    public String getAndroidDeviceId() {

        GlobalApp.getInstance().logPair(tag, "generateAndroidDeviceID ++");
        // ANDROID_ID is read once and cached in deviceId for the rest of the process.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        GlobalApp.getInstance().logPair(tag, "generateAndroidDeviceID ++ " + deviceId);
        return deviceId;
    }


    /**
     * Scans back stack entries from the bottom and stops at the first entry whose name equals the
     * given one; entries added without a name never match.
     */
    public boolean hasBackStackEntry(FragmentManager fragmentManager, String name) {
        boolean hasBackStackEntry = false;

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            if (name.equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                hasBackStackEntry = true;
                break;
            }
        }
        return hasBackStackEntry;
    }

    /**
     * Material Colors
     */
    public ArrayList<Integer> getColors() {
        // The list of 18 colours is built once, in a fixed order, so a given index always maps to
        // the same colour for the whole process.
        if (colors == null) {
            colors = new ArrayList<Integer>();
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.red_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.deep_purple_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.light_blue_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.green_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.yellow_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.deep_orange_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.pink_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.indigo_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.cyan_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.light_green_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.amber_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.brown_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.purple_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.blue_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.teal_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.lime_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.orange_300));
            colors.add(ContextCompat.getColor(getApplicationContext(), R.color.grey_300));
        }

        return colors;
    }


    /**
     * Checks the app-ops grant for usage-stats access, which the user gives in system settings,
     * not through a runtime permission dialog.
     */
    public boolean hasUsageStatsPermission() {
        boolean permissionStatus = false;
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT and the other modes all give false.
        if (mode == AppOpsManager.MODE_ALLOWED) {
            permissionStatus = true;
        } else {
            permissionStatus = false;
        }

        return permissionStatus;
    }

    /**
     * Builds a fresh list on every call by walking all installed packages and keeping those with a
     * launcher intent. Each kept app gets its label, type, version, local-shifted dates and a
     * saved icon path.
     */
    public ArrayList<AppInfo> getInstalledLaunchableApps() {
        ArrayList<AppInfo> completeInstalledApps = new ArrayList<AppInfo>();
        // Flag 0 requests no extra package details; applicationInfo, version and install times are
        // still filled in.
        List<PackageInfo> allApps = getPackageManager().getInstalledPackages(0);
        for (PackageInfo pkgInfo : allApps) {
            try {
                // Packages with no launcher activity return null here and are skipped, which
                // leaves out most background-only system packages.
                Intent intent = getPackageManager().getLaunchIntentForPackage(pkgInfo.packageName);
                if (intent != null) {
                    AppInfo app = new AppInfo();
                    app.setAppName(pkgInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                    app.setPackageName(pkgInfo.packageName);
                    //System apps flagged
                    if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                        // Type 1 marks a system app and type 2 any other app, based on the
                        // FLAG_SYSTEM bit.
                        app.setAppType(1);
                    } else {
                        app.setAppType(2);
                    }

                    app.setVersionName(pkgInfo.versionName);
                    app.setVersionCode(pkgInfo.versionCode);

                    //Date Fields
                    app.setFirstInstallTime(pkgInfo.firstInstallTime + getTimeOffset());
                    // Both dates are shifted to local wall-clock milliseconds with the same offset
                    // that syncUsageStats applies to session times.
                    app.setLastUpdateTime(pkgInfo.lastUpdateTime + getTimeOffset());
                    app.setCurrentlyTracked(false);
                    app.setEnabled(true);
                    //Icon Fields

                    try {
                        // Icon failures are caught separately, so an app whose icon cannot be
                        // loaded or saved is still listed, only without an icon path.
                        Drawable drawableIcon = getPackageManager().getApplicationIcon(pkgInfo.applicationInfo);
                        if (drawableIcon != null) {
                            Bitmap bitmap = drawableToBitmap(drawableIcon);
                            if (bitmap != null) {
                                app.setIconPath(saveIconToFile(bitmap, app.getPackageName()));
                            }
                        }
                    } catch (Exception eIcon) {

                    }
                    // Apps with a blank label or package name are dropped even after their icon
                    // file has been written.
                    if (app.getPackageName() != null &&
                            !app.getPackageName().equals("") &&
                            app.getAppName() != null &&
                            !app.getAppName().equals("")) {
                        completeInstalledApps.add(app);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return completeInstalledApps;
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap sized from its bounds, or, if the bounds are empty, from its intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        // The returned bitmap is the drawable's own, not a copy, so callers must not recycle it.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = 1;
        int height = 1;

        // Drawables with no intrinsic size, such as colour drawables, report -1 here, and the
        // clamp below turns that into a 1×1 bitmap.
        if (!drawable.getBounds().isEmpty()) {
            width = drawable.getBounds().width();
        } else {
            width = drawable.getIntrinsicWidth();
        }

        if (!drawable.getBounds().isEmpty()) {
            height = drawable.getBounds().height();
        } else {
            height = drawable.getIntrinsicHeight();
        }

        // Bitmap needs at least 1x1 pixels
        bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width, height <= 0 ? 1 : height, Bitmap.Config.ARGB_8888);

        Log.v("Bitmap width - Height :", width + " : " + height);

        Canvas canvas = new Canvas(bitmap);
        // This overwrites the drawable's bounds, so the drawable passed in keeps the bitmap size
        // after this call returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        drawable.draw(canvas);

        return bitmap;

    }

    /**
     * Writes the bitmap as PNG to <package>.png in the private app directory named imageDir and
     * returns its absolute path. A later call for the same package overwrites the file.
     */
    private String saveIconToFile(Bitmap bitmap, String packageName) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // App-private directory "imageDir"
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // The file is named after the package, so each package keeps at most one icon file.
        File mypath = new File(directory, packageName + ".png");
        FileOutputStream fos = null;
        try {

            // The quality value of 100 is ignored for PNG, which is lossless.
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The path is returned whether or not the write succeeded.
        return mypath.getAbsolutePath();
    }

    /**
     * Sync Usage Stats
     */
    public void syncUsageStats() {
        // Reads events recorded since the last stored sync time, pairs each foreground event with
        // the next background event of the same package into a session, and saves the sessions. It
        // then reads the same range a second time to build per-event records.
        UsageStatsManager usageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);

        // Config key 2 holds the end of the previous sync; adding 1 ms below keeps an event at
        // exactly that instant from being read twice.
        long lastSyncUsageTimeStamp = getStorage().getConfigTime(2);


        long endTime = System.currentTimeMillis();
        long startTime = lastSyncUsageTimeStamp + 1L;

        GlobalApp.getInstance().logPair(tag, "Range start:" + formatDateTime(startTime) + ":" + startTime);
        GlobalApp.getInstance().logPair(tag, "Range end:" + formatDateTime(endTime) + ":" + endTime);


        // Returns events in time order for all apps, and needs usage-stats access (see
        // hasUsageStatsPermission).
        UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, endTime);

        ArrayList<InstanceInfo> instances = new ArrayList<InstanceInfo>();

        while (usageEvents.hasNextEvent()) {
            UsageEvents.Event eventTemp = new UsageEvents.Event();
            usageEvents.getNextEvent(eventTemp);

            if (eventTemp.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                String packageName = eventTemp.getPackageName();
                long startTimeStamp = eventTemp.getTimeStamp();

                //Search for matching exit event
                UsageEvents.Event exitEvent = new UsageEvents.Event();
                // This loop advances the same iterator as the outer loop, so the event it stops on
                // is used up here and the outer loop never sees it as a foreground event.
                while (usageEvents.hasNextEvent()) {
                    usageEvents.getNextEvent(exitEvent);
                    // These four event types may fall between an app's foreground and background
                    // events, so they are passed over while looking for the exit.
                    if (exitEvent.getEventType() == UsageEvents.Event.CONFIGURATION_CHANGE
                            || exitEvent.getEventType() == UsageEvents.Event.USER_INTERACTION
                            || exitEvent.getEventType() == UsageEvents.Event.NONE
                            || exitEvent.getEventType() == UsageEvents.Event.SHORTCUT_INVOCATION) {
                        continue;
                    } else {
                        //Stop at the first event that is not skipped
                        break;
                    }
                }

                // A session counts only when the first event after skipping is this app's own
                // MOVE_TO_BACKGROUND. If the stream ran out, exitEvent holds a skipped type or a
                // fresh event, and neither passes this check.
                if (exitEvent.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND
                        && exitEvent.getPackageName().equals(packageName)) {
                    long exitTimeStamp = exitEvent.getTimeStamp();

                    // Raw difference of system timestamps. Example: foreground at 1,000,000 and
                    // background at 1,060,000 gives 60,000 ms, whatever the offset.
                    long timeSpent = exitTimeStamp - startTimeStamp;

                    InstanceInfo instance = new InstanceInfo();
                    instance.setPackageName(packageName);

                    // Entry and exit are shifted by the local offset, as the installed-app dates
                    // are; timeSpent is left unshifted.
                    instance.setEntryTime(startTimeStamp + getTimeOffset());
                    instance.setExitTime(exitTimeStamp + getTimeOffset());

                    instance.setTimeSpent(timeSpent);

                    // Sessions with zero length or non-positive times are dropped.
                    if (instance.getPackageName() != null &&
                            instance.getEntryTime() > 0 &&
                            instance.getExitTime() > 0 &&
                            instance.getTimeSpent() > 0) {
                        instances.add(instance);
                    }
                }
            }


        }

        getStorage().saveInstances(instances);
        // UsageEvents cannot be rewound, so the range is queried again to walk all events from the
        // start.
        usageEvents = usageStatsManager.queryEvents(startTime, endTime);

        ArrayList<EventInfo> events = new ArrayList<EventInfo>();

        while (usageEvents.hasNextEvent()) {
            UsageEvents.Event eventTemp = new UsageEvents.Event();
            usageEvents.getNextEvent(eventTemp);
            EventInfo eventInfo = new EventInfo();
            eventInfo.setPackageName(eventTemp.getPackageName());
            eventInfo.setTimeStamp(eventTemp.getTimeStamp());
            eventInfo.setEventType(eventTemp.getEventType());
            GlobalApp.getInstance().logPair(tag, "Event " +
                    " PackageName:" + eventInfo.getPackageName() +
                    "::TimeStamp:" + eventInfo.getTimeStamp() +
                    "::Type:" + eventInfo.getEventType());
            // Event type 0 is NONE, so the type test keeps only real event kinds.
            if (eventInfo.getPackageName().length() > 0 &&
                    eventInfo.getTimeStamp() > 0 &&
                    eventInfo.getEventType() > 0) {
                events.add(eventInfo);
            }
        }
    }

    /**
     * Formats in the device's default zone, so the same instant prints differently on devices in
     * different zones.
     */
    public String formatDateTime(long timeStamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return simpleDateFormat.format(new Date(timeStamp));
    }

    /**
     * Get Handler
     */
    public Handler getMainHandler() {
        GlobalApp.getInstance().logPair(tag, "getmHandler ++");
        // Created on first use and bound to the main looper, so anything posted to it runs on the
        // UI thread.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        GlobalApp.getInstance().logPair(tag, "getmHandler --");
        return mainHandler;
    }

    /**
     * Show Toast
     *
     * @param message
     */
    public void showToast(String message, Context context) {
        // One Toast is reused for all messages, so a new message replaces the text of the one
        // showing rather than queuing behind it.
        try {
            if (message != null && !message.equals("")) {
                // The context is used only when the Toast is first created; later calls may pass
                // null and still show text.
                if (toast == null && context != null) {
                    toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
                }

                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            } else if (message != null && message.equals("")) {
                // An empty message cancels the current toast, while a null message does nothing.
                if (toast != null) {
                    toast.cancel();
                }
            }
        } catch (Exception eToast) {
            eToast.printStackTrace();
        }
    }
}
