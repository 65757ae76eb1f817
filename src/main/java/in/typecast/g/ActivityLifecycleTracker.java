/*
 * Keeps process-wide counts of started and resumed activities, incrementing on start or resume and
 * decrementing on the matching stop or pause callback.
 */
package in.typecast.g;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every registered instance shares and adds to the same counts; zero started means
     * no activity is between onStart and onStop.
     */
    private static int startedCount = 0;
    private static int resumedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumedCount;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        --resumedCount;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityStarted(Activity activity) {
        ++startedCount;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --startedCount;
    }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
