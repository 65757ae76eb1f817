/*
 * Checks what the application does when it starts, and what happens when an uncaught exception
 * reaches its crash handler. Robolectric runs the application's onCreate before each test. The
 * start tests read the job scheduler and storage through GlobalApp's singleton, then call onCreate
 * a second time to show that a repeat start keeps existing state. The crash tests run the handler
 * while a temporary security manager traps System.exit, so the test process survives and the exit
 * status can be asserted.
 */
package in.typecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.content.Intent;

import in.typecast.Activities.SplashActivity;
import in.typecast.BlackHole.GlobalApp;
import in.typecast.Service.ShowTopUsageNotificationJobService;
import in.typecast.Service.TaskUpdateJobService;
import in.typecast.g.ActivityLifecycleTracker;
import in.typecast.g.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.List;

/** The application's start, and the restart after a crash. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Returns null when no job with that id is pending, so a missing schedule surfaces as a
     * NullPointerException in the callers.
     */
    private static JobInfo pending(int id) {
        return GlobalApp.getInstance().getJobScheduler().getPendingJob(id);
    }

    @Test
    public void startSchedulesBothJobsStoresInstallTimeAndSetsHandlers() {
        GlobalApp app = GlobalApp.getInstance();

        // Both ids must be pending, each repeating every 8 hours (28,800,000 ms) and persisted
        // across reboots.
        for (int id : new int[]{105, 112}) {
            JobInfo job = pending(id);
            assertEquals(8 * 60 * 60 * 1000L, job.getIntervalMillis());
            assertTrue(job.isPersisted());
        }
        assertEquals(TaskUpdateJobService.class.getName(), pending(105).getService().getClassName());
        assertEquals(ShowTopUsageNotificationJobService.class.getName(), pending(112).getService().getClassName());
        // Any value other than -1 counts as a stored time.
        assertNotEquals(-1, app.getStorage().getConfigTime(1));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Reads the Application's private list of registered lifecycle callbacks by reflection,
        // since there is no public getter for it.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        assertTrue(callbacks.stream().anyMatch(c -> c instanceof ActivityLifecycleTracker));
        assertFalse(ShadowLog.getLogsForTag("Fabric").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("MobileAds").isEmpty());
    }

    @Test
    public void laterStartKeepsPendingJobsAndTheFirstInstallTime() {
        GlobalApp app = GlobalApp.getInstance();
        JobInfo update = pending(105);
        // Cancelling 112 and overwriting the time set up the check. A second start must re-add the
        // missing job, leave 105's JobInfo object untouched and keep 12345.
        app.getJobScheduler().cancel(112);
        app.getStorage().setConfigTime(1, 12345L);

        app.onCreate();

        assertSame(update, pending(105));
        assertEquals(2, app.getJobScheduler().getAllPendingJobs().size());
        assertEquals(12345L, app.getStorage().getConfigTime(1));
    }

    /** Runs the crash handler on the given thread kind with System.exit blocked; returns how it ended. */
    private static String crash(boolean onPlainThread) throws InterruptedException {
        CrashHandler handler = new CrashHandler(GlobalApp.getInstance());
        // Kept in an array so the lambda can write the outcome; it keeps its default text if the
        // handler returns without trying to exit.
        String[] ending = {"the process was not ended"};
        Runnable run = () -> {
            try {
                handler.uncaughtException(Thread.currentThread(), new RuntimeException("too much data"));
            } catch (SecurityException exit) {
                ending[0] = exit.getMessage();
            }
        };
        // checkPermission is empty, so every other check passes, including removing this manager
        // later; only exit becomes an exception that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A new thread has no Looper, unlike the test thread, so the handler is run both ways.
            // join makes sure ending is written before it is read.
            if (onPlainThread) {
                Thread thread = new Thread(run);
                thread.start();
                thread.join();
            } else {
                run.run();
            }
        } finally {
            // Removed in finally so the manager never outlives the call, even when the handler
            // throws something else.
            System.setSecurityManager(null);
        }
        return ending[0];
    }

    @Test
    public void crashRestartsTheSplashInANewTaskAndEndsTheProcess() throws InterruptedException {
        assertEquals("exit 0", crash(false));

        Intent restart = shadowOf(GlobalApp.getInstance()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Restarting"));
    }

    @Test
    public void crashOnAThreadWithoutALooperAlsoRestartsAndEndsTheProcess() throws InterruptedException {
        assertEquals("exit 0", crash(true));

        assertEquals(SplashActivity.class.getName(), shadowOf(GlobalApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Restarting"));
    }
}
