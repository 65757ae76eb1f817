/*
 * Checks the single-app screen that a pie slice on the dashboard opens. Setup takes a midnight
 * value and records two Maps sessions relative to it, syncs them into storage and opens the host.
 * tapSlice passes the first pie entry to the chart's selection listener and returns the screen
 * that replaced the dashboard. The tests then read bar entries from the chart data in the day,
 * week and month views, along with axis labels, the bar marker popup and the handling of bad
 * arguments.
 */
package in.typecast;

import static in.typecast.DashboardTest.DAY;
import static in.typecast.DashboardTest.HOUR;
import static in.typecast.DashboardTest.MINUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateFormat;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import in.typecast.Activities.DashboardActivity;
import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.AppInfo;
import in.typecast.blackhole.R;
import in.typecast.fragments.DashboardFragment;
import in.typecast.fragments.SingleAppFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** One app's usage in hourly or daily bars, opened from a slice. */
@RunWith(RobolectricTestRunner.class)
public class SingleAppTest {
    @Rule
    public final ExternalResource zone = Device.keepTimeZone();
    private DashboardActivity host;

    @Before
    public void setUp() {
        long midnight = Device.localTimeNow(13, 30);
        Device.installApp("com.example.maps", "Maps");
        Device.storeInstalledApps("com.example.maps");
        // The first session runs 9:00 to 11:30 two days earlier, 2.5 hours that count in the week
        // and month views but not in the day view.
        Device.use("com.example.maps", midnight - 2 * DAY + 9 * HOUR, midnight - 2 * DAY + 11 * HOUR + 30 * MINUTE);
        // The second session runs 10:40 to 12:15 on the current day, 95 minutes: 20 in hour 10, 60
        // in hour 11 and 15 in hour 12, which the hourly test expects.
        Device.use("com.example.maps", midnight + 10 * HOUR + 40 * MINUTE, midnight + 12 * HOUR + 15 * MINUTE);
        // Syncing before the host opens puts the sessions in storage so the dashboard's pie has a
        // slice to tap.
        GlobalApp.getInstance().syncUsageStats();
        host = Device.openHost().get();
    }

    private SingleAppFragment tapSlice() {
        PieChart pie = host.findViewById(R.id.pie_chart_fragment_dashboard);
        PieEntry maps = pie.getData().getDataSets().get(0).getEntries().get(0);
        // The listener is called directly with the entry and a null highlight, as a tap would call
        // it; the first entry is taken to be Maps.
        pie.getOnChartValueSelectedListener().onValueSelected(maps, null);
        return (SingleAppFragment) Device.shown(host);
    }

    private List<BarEntry> bars() {
        BarChart chart = host.findViewById(R.id.bar_chart_fragment_single_app);
        // Only the first data set is read, and its entries are the bars in x order.
        return ((BarDataSet) chart.getData().getDataSets().get(0)).getEntries();
    }

    @Test
    public void sliceOpensTheAppsHoursSplitAtEachHoursEnd() {
        SingleAppFragment screen = tapSlice();

        assertEquals("com.example.maps", ((AppInfo) screen.getArguments().getParcelable("APP_INFO")).getPackageName());
        // A slice opens the screen with CURRENT_VIEW 1, the hourly day view checked below.
        assertEquals(1, screen.getArguments().getInt("CURRENT_VIEW"));
        assertEquals("Maps", ((TextView) host.findViewById(R.id.app_name_title)).getText().toString());
        // 1h 35m is the 95 minutes of the current day only; the session two days back is outside
        // this view.
        assertEquals("1h 35m", ((TextView) host.findViewById(R.id.app_usage)).getText().toString());
        List<BarEntry> bars = bars();
        // There are 25 entries for the 24 hours; only the first 24 are compared, so the last
        // entry's value is not checked.
        assertEquals(25, bars.size());
        float[] minutes = new float[24];
        for (int hour = 0; hour < 24; hour++) {
            minutes[hour] = bars.get(hour).getY();
        }
        float[] expected = new float[24];
        expected[10] = 20;
        expected[11] = 60;
        expected[12] = 15;
        // Comparing the Arrays.toString forms checks all 24 hours at once and shows the whole day
        // if it fails.
        assertEquals(Arrays.toString(expected), Arrays.toString(minutes));
    }

    @Test
    public void weekAndMonthGiveDailyBarsInHoursPastAnHour() {
        tapSlice();
        BarChart chart = host.findViewById(R.id.bar_chart_fragment_single_app);

        host.findViewById(R.id.btn_last_week_fragment_single_app).performClick();
        assertTrue(host.findViewById(R.id.btn_last_week_fragment_single_app).isSelected());
        // The week has eight bars. Bar 6 is the current day with 95 minutes, about 1.583 hours,
        // and bar 4, two days earlier, has 2.5 hours. The total shown is 150 + 95 = 245 minutes,
        // "4h 5m".
        assertEquals(8, bars().size());
        assertEquals(2.5f, bars().get(4).getY(), 0.001f);
        assertEquals(1 + 35 / 60f, bars().get(6).getY(), 0.001f);
        // The left axis label for 2.5 is expected as "2 Hr", so whole hours are shown.
        assertEquals("2 Hr", chart.getAxisLeft().p().a(2.5f, null));
        assertEquals("4h 5m", ((TextView) host.findViewById(R.id.app_usage)).getText().toString());

        host.findViewById(R.id.btn_last_month_fragment_single_app).performClick();
        // The month has 31 bars, with the current day at 29 and the older session at 27, the same
        // two-day gap as in the week.
        assertEquals(31, bars().size());
        assertEquals(2.5f, bars().get(27).getY(), 0.001f);
        assertEquals(1 + 35 / 60f, bars().get(29).getY(), 0.001f);
    }

    @Test
    public void dayLabelsNameTheLocalDatesWestOfUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        // As at a start in that zone: no offset cached yet.
        ReflectionHelpers.setField(GlobalApp.getInstance(), "timeOffset", 0L);
        tapSlice();
        BarChart chart = host.findViewById(R.id.bar_chart_fragment_single_app);
        // today is formatted in the new zone, five hours behind UTC, so the last label in the week
        // (x 6) and in the month (x 29) must name that local date even with the cached offset
        // cleared.
        String today = DateFormat.format("d MMM", System.currentTimeMillis()).toString();

        host.findViewById(R.id.btn_last_week_fragment_single_app).performClick();
        assertEquals(today, chart.getXAxis().p().a(6f, null));
        host.findViewById(R.id.btn_last_month_fragment_single_app).performClick();
        assertEquals(today, chart.getXAxis().p().a(29f, null));
    }

    @Test
    public void barTapShowsItsHoursAndTime() {
        tapSlice();
        BarChart chart = host.findViewById(R.id.bar_chart_fragment_single_app);
        Entry elevenOClock = bars().get(11);

        // Bar 11 holds the 60 minutes from 11:00 to 12:00, so the marker should read that hour
        // range and "60m 0s".
        chart.getOnChartValueSelectedListener().onValueSelected(elevenOClock, null);

        PopupWindow marker = shadowOf(Device.app()).getLatestPopupWindow();
        assertTrue(marker.isShowing());
        String text = ((TextView) marker.getContentView().findViewById(R.id.tv_marker)).getText().toString();
        // Narrow no-break spaces (U+202F), which some time formats put before AM/PM, are turned
        // into plain spaces before comparing.
        assertEquals("11 AM - 12 PM\n60m 0s", text.replace('\u202f', ' '));
    }

    @Test
    public void badArgumentsPopTheScreen() {
        DashboardFragment dashboard = (DashboardFragment) Device.shown(host);
        AppInfo maps = GlobalApp.getInstance().getStorage().getPackageDetails("com.example.maps");

        // The screen is built with arguments it rejects; once shown, it must leave the dashboard
        // showing with an empty back stack.
        dashboard.showFragment(R.id.root_layout_activity_dashboard, SingleAppFragment.newInstance(maps, 5, 5, 1),
                "SingleAppFragment", false);

        assertTrue(Device.shown(host) instanceof DashboardFragment);
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
    }
}
