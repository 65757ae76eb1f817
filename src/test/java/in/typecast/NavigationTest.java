/*
 * Checks the dashboard host's options popup, the screens it opens and the back key. Setup installs
 * and stores one app so the host can open. openMenu clicks the options image and takes the latest
 * popup's ListView. items reads its titles in adapter order, and choose opens the menu and clicks
 * the row whose title matches. The latest version code in the app's repository decides whether an
 * Update entry and the badge appear.
 */
package in.typecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.typecast.Activities.DashboardActivity;
import in.typecast.BlackHole.GlobalApp;
import in.typecast.blackhole.R;
import in.typecast.fragments.AboutFragment;
import in.typecast.fragments.DashboardFragment;
import in.typecast.fragments.FeedbackFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The options menu, about, and the back key in the host. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() {
        Device.installApp("com.example.maps", "Maps");
        Device.storeInstalledApps("com.example.maps");
    }

    /**
     * Waiting for idle after the click lets the popup be shown before the latest popup window is
     * read; the cast assumes its content is a ListView.
     */
    static ListView openMenu(DashboardActivity host) {
        host.findViewById(R.id.option_image_view_fragment_dashboard).performClick();
        Device.waitForIdle();
        return (ListView) shadowOf(Device.app()).getLatestPopupWindow().getContentView();
    }

    static List<String> items(ListView menu) {
        List<String> titles = new ArrayList<>();
        // Titles are each adapter item's toString in adapter order, so a title's index here is the
        // position choose clicks.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(menu.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    static void choose(DashboardActivity host, String title) {
        ListView menu = openMenu(host);
        // Callers must pass a title the menu lists, since indexOf returns -1 otherwise and there
        // is no row to click.
        int position = items(menu).indexOf(title);
        // The row view, position and id are passed as a real tap would pass them, so the host's
        // item listener sees the same arguments.
        menu.performItemClick(menu.getChildAt(position), position, menu.getAdapter().getItemId(position));
        Device.waitForIdle();
    }

    @Test
    public void menuOpensFeedbackAndAboutWhichShowsTheVersionAndCloses() {
        DashboardActivity host = Device.openHost().get();

        choose(host, "Feedback");
        assertTrue(Device.shown(host) instanceof FeedbackFragment);
        // Back from Feedback must return to the dashboard so the next choose can find the options
        // image again.
        host.onBackPressed();

        choose(host, "About");
        assertTrue(Device.shown(host) instanceof AboutFragment);
        assertEquals("v1.11", ((TextView) host.findViewById(R.id.app_version_text_view)).getText().toString());
        assertTrue(((TextView) host.findViewById(R.id.copy_right_text_view)).getText().toString().startsWith("Copyright"));
        // Close on the about screen must bring the dashboard back directly, with no extra back
        // press.
        host.findViewById(R.id.close_image_view).performClick();
        assertTrue(Device.shown(host) instanceof DashboardFragment);
    }

    @Test
    public void updateItemAndBadgeShowOnlyOverVersionCodeEleven() {
        // With the latest version code at 11 neither the badge nor an Update entry shows, and the
        // menu keeps three entries.
        GlobalApp.getInstance().getRepository().setLatestVersionCode(11);
        DashboardActivity host = Device.openHost().get();
        assertEquals(View.GONE, host.findViewById(R.id.badge_text_view).getVisibility());
        assertEquals(List.of("Rate us", "Feedback", "About"), items(openMenu(host)));

        // The code changes after the host is open, so reopening the menu must show Update first
        // and the badge must turn visible from the repository as it is now.
        GlobalApp.getInstance().getRepository().setLatestVersionCode(12);
        assertEquals(List.of("Update", "Rate us", "Feedback", "About"), items(openMenu(host)));
        assertEquals(View.VISIBLE, host.findViewById(R.id.badge_text_view).getVisibility());
    }

    @Test
    public void rateUsAndUpdateOpenTheStoreListing() {
        GlobalApp.getInstance().getRepository().setLatestVersionCode(12);
        DashboardActivity host = Device.openHost().get();

        // Both entries must send the same market ACTION_VIEW intent for the app's own package;
        // getNextStartedActivity consumes each intent, so the second pass reads the Update one.
        for (String item : new String[]{"Rate us", "Update"}) {
            choose(host, item);
            Intent store = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=in.typecast.blackhole", store.getDataString());
        }
    }

    @Test
    public void backGoesToTheScreenThatRegisteredLastThenLeaves() {
        DashboardActivity host = Device.openHost().get();
        choose(host, "Feedback");

        // The first back pops Feedback and keeps the host; the second, with only the dashboard
        // left, finishes the activity.
        host.onBackPressed();
        assertTrue(Device.shown(host) instanceof DashboardFragment);
        assertFalse(host.isFinishing());

        host.onBackPressed();
        assertTrue(host.isFinishing());
    }
}
