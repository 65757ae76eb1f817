/*
 * Opens the dashboard host over installed apps where Maps is tracked, so the host starts on the
 * dashboard rather than the tracking list. It checks the pie chart and the total text against
 * usage placed around a pinned local midnight. Each test adds sessions through Device, syncs them
 * into storage, opens the host, and reads the chart entries into a map from label to milliseconds.
 * The range buttons switch between today, 7 days and 30 days, and the chosen range must survive
 * recreation of the activity.
 */
package in.typecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import in.typecast.Activities.DashboardActivity;
import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.AppInfo;
import in.typecast.blackhole.R;
import in.typecast.fragments.DashboardFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The dashboard's pie of per-app usage over today, 7 days or 30 days. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Rule
    public final ExternalResource zone = Device.keepTimeZone();
    static final long MINUTE = 60_000;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;
    private long midnight;

    @Before
    public void setUp() {
        // Local time is pinned to 13:30, so midnight plus 9 to 12 hours all lie earlier today.
        midnight = Device.localTimeNow(13, 30);
        Device.installApp("com.example.maps", "Maps");
        Device.installApp("com.example.calculator", "Calculator");
        Device.installApp("com.example.clock", "Clock");
        Device.storeInstalledApps("com.example.maps");
    }

    /**
     * Maps each label to its slice value in ms; a repeated label would overwrite, so the map's
     * size counts distinct labels.
     */
    static Map<String, Float> slices(DashboardActivity host) {
        Map<String, Float> slices = new HashMap<>();
        PieChart chart = host.findViewById(R.id.pie_chart_fragment_dashboard);
        for (PieEntry entry : chart.getData().getDataSets().get(0).getEntries()) {
            slices.put(entry.getLabel(), entry.getY());
            assertEquals(entry.getLabel(), ((AppInfo) entry.h()).getAppName());
        }
        return slices;
    }

    static String total(DashboardActivity host) {
        return ((TextView) host.findViewById(R.id.total_usage)).getText().toString();
    }

    @Test
    public void todayShowsOneSlicePerAppAndTheTotal() {
        Device.use("com.example.maps", midnight + 9 * HOUR, midnight + 10 * HOUR);
        Device.use("com.example.calculator", midnight + 11 * HOUR, midnight + 11 * HOUR + 30 * MINUTE);
        // Clock's session lasts only 30,000 ms and must get no slice; Maps (3,600,000) and
        // Calculator (1,800,000) remain.
        Device.use("com.example.clock", midnight + 12 * HOUR, midnight + 12 * HOUR + 30_000);
        GlobalApp.getInstance().syncUsageStats();

        DashboardActivity host = Device.openHost().get();

        assertTrue(Device.shown(host) instanceof DashboardFragment);
        Map<String, Float> expected = new HashMap<>();
        expected.put("Maps", (float) HOUR);
        expected.put("Calculator", 30f * MINUTE);
        assertEquals(expected, slices(host));
        // 60 plus 30 minutes; Clock's half minute does not change the text.
        assertEquals("1h 30m", total(host));
        assertEquals(View.VISIBLE, host.findViewById(R.id.pie_chart_fragment_dashboard).getVisibility());
    }

    @Test
    public void noUsageShowsTheEmptyState() {
        DashboardActivity host = Device.openHost().get();

        // With no sessions the chart is hidden and the empty view shown, and the total view
        // carries the empty-usage string instead of a duration.
        assertEquals(View.GONE, host.findViewById(R.id.pie_chart_fragment_dashboard).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.empty_pie_chart_fragment_dashboard).getVisibility());
        assertEquals(host.getString(R.string.empty_app_usage), total(host));
    }

    @Test
    public void rangesSelectTheirButtonAndWindowAndSurviveRecreation() {
        // Maps 3 days back (2 h) and Calculator 20 days back (1 h). Today holds neither, 7 days
        // holds only Maps ("2h"), and 30 days holds both ("3h").
        Device.use("com.example.maps", midnight - 3 * DAY, midnight - 3 * DAY + 2 * HOUR);
        Device.use("com.example.calculator", midnight - 20 * DAY, midnight - 20 * DAY + HOUR);
        GlobalApp.getInstance().syncUsageStats();
        ActivityController<DashboardActivity> controller = Device.openHost();
        DashboardActivity host = controller.get();
        assertTrue(host.findViewById(R.id.btn_today_fragment_dashboard).isSelected());
        assertEquals(host.getString(R.string.empty_app_usage), total(host));

        host.findViewById(R.id.btn_last_week_fragment_dashboard).performClick();
        assertTrue(host.findViewById(R.id.btn_last_week_fragment_dashboard).isSelected());
        assertEquals(List.of("Maps"), List.copyOf(slices(host).keySet()));
        // trim() because whole-hour totals may carry a trailing space.
        assertEquals("2h", total(host).trim());

        host.findViewById(R.id.btn_last_month_fragment_dashboard).performClick();
        assertEquals(2, slices(host).size());
        assertEquals("3h", total(host).trim());

        // recreate() destroys and rebuilds the activity; the idle wait lets the restored screen
        // reload before the month button and total are read.
        host = controller.recreate().get();
        Device.waitForIdle();
        Button month = host.findViewById(R.id.btn_last_month_fragment_dashboard);
        assertTrue(month.isSelected());
        assertEquals("3h", total(host).trim());
    }
}
