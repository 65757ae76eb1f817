/*
 * Covers the splash's first run and the tracked-app picker in the dashboard host. Setup runs tasks
 * inline and installs Maps and Calculator. The splash tests check what is stored and where the
 * user is sent, with and without usage access. The picker tests find rows in the RecyclerView by
 * their app-name text, tap them and read their background colour, then read the app's database
 * helper to confirm what was saved.
 */
package in.typecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.typecast.Activities.DashboardActivity;
import in.typecast.Activities.SplashActivity;
import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.AppInfo;
import in.typecast.blackhole.R;
import in.typecast.database.AppDatabaseHelper;
import in.typecast.fragments.DashboardFragment;
import in.typecast.fragments.TrackingAppListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The splash, choosing tracked apps, searching them, back on the list. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndTrackingTest {
    private AppDatabaseHelper storage;

    @Before
    public void setUp() {
        Device.runTasksInline();
        Device.installApp("com.example.maps", "Maps");
        Device.installApp("com.example.calculator", "Calculator");
        storage = GlobalApp.getInstance().getStorage();
    }

    @Test
    public void splashWithUsageAccessStoresAppsSyncsUsageAndOpensTheHost() {
        Device.setUsageAccess(true);
        // A Maps session from 1000 to 5000 ms gives the single stored instance checked below.
        Device.use("com.example.maps", 1000, 5000);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Device.waitForIdle();

        AppInfo maps = storage.getPackageDetails("com.example.maps");
        assertEquals("Maps", maps.getAppName());
        assertEquals(2, maps.getAppType());
        // firstInstallTime is read with raw SQL and must equal the 1000 ms event time shifted by
        // the app's time offset, the same shift SyncTest expects on session entry times.
        assertEquals(1000 + GlobalApp.getInstance().getTimeOffset(), DatabaseUtils.longForQuery(storage.getReadableDatabase(),
                "SELECT firstInstallTime FROM AppList WHERE packageName=?", new String[]{"com.example.maps"}));
        // The calculator's icon must be written out as a real file at the stored path.
        assertTrue(new File(storage.getPackageDetails("com.example.calculator").getIconPath()).isFile());
        assertEquals(1, storage.loadInstancesForPackage("com.example.maps", 0, Long.MAX_VALUE).size());
        // Progress must reach 100, the dashboard host must be the next activity, and the splash
        // must finish itself.
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progress_bar_splash)).getProgress());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutUsageAccessSendsTheUserToItsSettings() {
        Device.setUsageAccess(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Without access, the next start is the usage-access settings screen and nothing is
        // stored, so loadApps(true) comes back empty.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(storage.loadApps(true).isEmpty());
    }

    /**
     * Reads only the rows currently attached as children, in display order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.package_app_name)).getText().toString());
        }
        return names;
    }

    /**
     * Fails with the names that are listed when no row shows the given name, so a wrong name
     * reports what was there.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.package_app_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed in " + names(list));
    }

    private static int colour(RecyclerView list, String name) {
        // The cast assumes each row's background is a plain ColorDrawable; its colour is how a
        // row's selection is read.
        return ((ColorDrawable) row(list, name).getBackground()).getColor();
    }

    private static void tap(RecyclerView list, String name) {
        // Waiting for idle after the click lets the adapter redraw the toggled row before it is
        // read.
        row(list, name).performClick();
        Device.waitForIdle();
    }

    @Test
    public void choosingAnAppStoresItAndReplacesTheListWithTheDashboard() {
        Device.storeInstalledApps();
        DashboardActivity host = Device.openHost().get();
        assertTrue(Device.shown(host) instanceof TrackingAppListFragment);
        RecyclerView list = host.findViewById(R.id.recycler_view_fragment_tracking);
        // The three names appear sorted by name, Usage Tracker among them beside the two apps
        // installed here.
        assertEquals(List.of("Calculator", "Maps", "Usage Tracker"), names(list));
        assertTrue(((ImageView) row(list, "Maps").findViewById(R.id.package_app_image)).getDrawable() != null);

        tap(list, "Maps");
        // A selected row takes the accent colour.
        assertEquals(ContextCompat.getColor(host, R.color.AccentColor), colour(list, "Maps"));
        host.findViewById(R.id.save_text_fragment_tracking).performClick();

        assertTrue(storage.getPackageDetails("com.example.maps").isCurrentlyTracked());
        assertEquals(1, storage.countTrackedApps());
        assertTrue(Device.shown(host) instanceof DashboardFragment);
    }

    @Test
    public void saveShowsOnlyWhileTheChoiceDiffersAndNeedsOneTrackedApp() {
        Device.storeInstalledApps();
        DashboardActivity host = Device.openHost().get();
        RecyclerView list = host.findViewById(R.id.recycler_view_fragment_tracking);
        View save = host.findViewById(R.id.save_text_fragment_tracking);
        // Save starts INVISIBLE and shows only while the choice differs from what is stored;
        // tapping Maps twice restores the stored choice and hides it again.
        assertEquals(View.INVISIBLE, save.getVisibility());

        tap(list, "Maps");
        assertEquals(View.VISIBLE, save.getVisibility());
        tap(list, "Maps");
        assertEquals(View.INVISIBLE, save.getVisibility());

        // performClick still runs the handler of an invisible view; with nothing chosen it shows
        // the one-app error toast, stores nothing and keeps the list.
        save.performClick();
        assertEquals(host.getString(R.string.track_app_min_one_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, storage.countTrackedApps());
        assertTrue(Device.shown(host) instanceof TrackingAppListFragment);
    }

    @Test
    public void unsavedTogglesStillCountAfterRecreation() {
        Device.storeInstalledApps();
        ActivityController<DashboardActivity> controller = Device.openHost();
        tap(controller.get().findViewById(R.id.recycler_view_fragment_tracking), "Maps");

        // recreate() destroys and rebuilds the host, and the toggle made before it must survive:
        // save stays visible and back asks about the unsaved change.
        DashboardActivity host = controller.recreate().get();
        Device.waitForIdle();

        assertEquals(View.VISIBLE, host.findViewById(R.id.save_text_fragment_tracking).getVisibility());
        host.onBackPressed();
        assertEquals(host.getString(R.string.track_app_list_change), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void searchIgnoresCaseAndSpacesAndKeepsToggles() throws InterruptedException {
        Device.storeInstalledApps();
        DashboardActivity host = Device.openHost().get();
        RecyclerView list = host.findViewById(R.id.recycler_view_fragment_tracking);
        SearchView search = host.findViewById(R.id.search_fragment_tracking);

        // The query has upper case plus leading and trailing spaces, yet must match Maps; the list
        // is polled for one item before names are read.
        search.setQuery(" MAP ", false);
        Device.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Device.waitForIdle();
        assertEquals(List.of("Maps"), names(list));
        tap(list, "Maps");

        // Clearing the query brings all three rows back, and Maps keeps the accent colour from the
        // toggle made while the list was filtered.
        search.setQuery("", false);
        Device.waitFor(() -> list.getAdapter().getItemCount() == 3);
        Device.waitForIdle();
        assertEquals(List.of("Calculator", "Maps", "Usage Tracker"), names(list));
        assertEquals(ContextCompat.getColor(host, R.color.AccentColor), colour(list, "Maps"));
    }

    @Test
    public void backOnTheListAsksWithUnsavedChangesAndNeedsOneTrackedApp() {
        Device.storeInstalledApps();
        DashboardActivity host = Device.openHost().get();

        // With no tracked app and no change, back shows the one-app toast; after a toggle it asks
        // about the unsaved change instead; in neither case does the host finish.
        host.onBackPressed();
        assertEquals(host.getString(R.string.track_app_min_one_error), ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());

        tap(host.findViewById(R.id.recycler_view_fragment_tracking), "Maps");
        host.onBackPressed();
        assertEquals(host.getString(R.string.track_app_list_change), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(host.isFinishing());
    }

    @Test
    public void answeringNoDropsTheUnsavedTogglesInsteadOfAskingAgain() {
        Device.storeInstalledApps();
        DashboardActivity host = Device.openHost().get();
        tap(host.findViewById(R.id.recycler_view_fragment_tracking), "Maps");
        // Marks the first stored app as tracked directly in the database, so a tracked app exists
        // when the dialog is answered.
        ArrayList<AppInfo> stored = storage.loadApps(true);
        stored.get(0).setCurrentlyTracked(true);
        storage.updateTrackedApps(stored);

        host.onBackPressed();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.waitForIdle();

        // The same dialog object as before shows that answering no raised no second dialog.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
    }
}
