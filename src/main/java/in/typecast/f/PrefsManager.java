/*
 * Wraps the default SharedPreferences, using string resources as keys, to store the latest version
 * code and to pace interstitials with a persisted counter.
 */
package in.typecast.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import in.typecast.blackhole.R;

public class PrefsManager {
    private final String tag = "PrefsManager";
    private final SharedPreferences prefs;

    private Context context = null;

    public PrefsManager(Context applicationContext) {
        this.context = applicationContext;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public void setLatestVersionCode(int code) {
        prefs.edit().putInt(context.getString(R.string.latest_app_version_code), code).apply();
    }

    public int getLatestVersionCode() {
        // Returns 1 when no version code has been stored yet.
        return prefs.getInt(context.getString(R.string.latest_app_version_code), 1);
    }

    /**
     * Each call advances the stored counter, so call it once per chance to show. It answers for
     * the value before the increment: stored counts 0, 5 and 10 give true, 1 to 4 give false, and
     * at Integer.MAX_VALUE the stored value wraps to 0.
     */
    public boolean shouldShowInterstitial() {
        int counter = prefs.getInt(context.getString(R.string.SP_SINGLE_APP_FRAGMENT_INTERSTITIAL_COUNTER), 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(context.getResources().
                getString(R.string.SP_SINGLE_APP_FRAGMENT_INTERSTITIAL_COUNTER),
                counter == Integer.MAX_VALUE ? 0 : counter + 1);
        editor.apply();

        return counter % 5 == 0;
    }
}
