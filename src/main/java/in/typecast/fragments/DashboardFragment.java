/*
 * Shows how long apps were used in a chosen window (today, the last 7 days or the last 30 days) as
 * a pie chart plus a total-time label. Each onResume recomputes the window in loadUsage, which
 * hands off to refreshUsage to sum the stored usage instances per package, drop small or unnamed
 * apps and feed setChartData. The range buttons change selectedRange and repeat that path, and
 * selectedRange survives recreation through the saved state. Tapping a slice opens
 * SingleAppFragment for that app with the same window, and the options menu leads to the store
 * page, FeedbackFragment or AboutFragment.
 */
package in.typecast.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.AppInfo;
import in.typecast.Models.InstanceInfo;
import in.typecast.blackhole.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DashboardFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener, View.OnClickListener,
        OnChartValueSelectedListener {
    private final String fragmentTag = "DashboardFragment";

    private View rootView = null;
    private Button todayButton = null;
    private Button lastWeekButton = null;
    private Button lastMonthButton = null;
    private TextView totalUsageText = null;
    private PieChart pieChart = null;
    private View emptyStateView = null;
    private ImageView optionsImageView = null;
    private TextView badgeTextView = null;

    private PopupMenu popupMenu = null;

    /**
     * Window bounds in milliseconds, filled by loadUsage and passed unchanged to SingleAppFragment
     * when a slice is tapped.
     */
    private long rangeStart = 0;
    private long rangeEnd = 0;

    /**
     * Per-app totals that survive filtering in refreshUsage; setChartData builds one slice per
     * key.
     */
    private HashMap<AppInfo, Long> usageByApp = null;
    /**
     * 1 means today, 2 the last week and 3 the last month, matching the three range buttons;
     * loadUsage and updateRangeButtons treat any other value as today.
     */
    private int selectedRange = -1;


    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Falls back to today when the saved bundle lacks the key.
            selectedRange = savedInstanceState.getInt(getString(R.string.CURRENT_VIEW_STATE), 1);
        } else {
            selectedRange = 1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(getString(R.string.CURRENT_VIEW_STATE), selectedRange);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        setupChart(view);
        setupAds(view);
    }

    private void bindViews(View view) {
        todayButton = view.findViewById(R.id.btn_today_fragment_dashboard);
        lastWeekButton = view.findViewById(R.id.btn_last_week_fragment_dashboard);
        lastMonthButton = view.findViewById(R.id.btn_last_month_fragment_dashboard);
        optionsImageView = view.findViewById(R.id.option_image_view_fragment_dashboard);
        badgeTextView = view.findViewById(R.id.badge_text_view);
        totalUsageText = view.findViewById(R.id.total_usage);

        todayButton.setOnClickListener(this);
        lastWeekButton.setOnClickListener(this);
        lastMonthButton.setOnClickListener(this);
        optionsImageView.setOnClickListener(this);

        // The total label starts blank and the badge hidden until onResume fills them in.
        totalUsageText.setText("");
        badgeTextView.setVisibility(View.GONE);
    }

    private void setupChart(View view) {
        pieChart = view.findViewById(R.id.pie_chart_fragment_dashboard);
        emptyStateView = view.findViewById(R.id.empty_pie_chart_fragment_dashboard);

        // Slice values are shown as percentages rather than raw milliseconds.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().c(false);
        pieChart.getLegend().c(false);

        // enable hole and configure
        Description description = new Description();
        description.e(ContextCompat.getColor(getContext(), R.color.white));
        description.a("* Click for details");
        description.e(12f);
        pieChart.setDescription(description);
        pieChart.setDragDecelerationFrictionCoef(0.5f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(ContextCompat.getColor(activity, R.color.PrimaryColor));
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(50f);
        pieChart.setTransparentCircleRadius(53f);
        pieChart.setDrawCenterText(false);
        pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setEntryLabelColor(ContextCompat.getColor(activity, R.color.Snow));
        pieChart.a((Highlight[]) null);
        pieChart.setOnChartValueSelectedListener(this);
    }

    private void setupAds(View view) {
        LinearLayout bannerContainer = view.findViewById
                (R.id.adView_bottom_banner_container_fragment_dashboard);

        // The banner view is created in code and appended to the layout's container, using the ad
        // unit id from a string resource.
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.a);
        adView.setAdUnitId(getResources().getString(R.string.dashboard_fragment_bottom_banner_ad_id));
        bannerContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().a();
        adView.a(adRequest);
    }

    private void updateBadge() {
        int versionCode = GlobalApp.getInstance().getRepository().getLatestVersionCode();
        // The badge is shown only when the repository reports a latest version code above 11, the
        // same test showOptionsMenu uses to reveal the update item.
        if (versionCode > 11) {
            badgeTextView.setVisibility(View.VISIBLE);
        } else {
            badgeTextView.setVisibility(View.GONE);
        }
    }

    private void rateApp() {
        final String myPackageName = getContext().getPackageName();

        // Tries the store app's market scheme first; if no activity can handle it, the
        // ActivityNotFoundException branch opens the store's web page instead.
        try {
            startActivity(new Intent
                    (Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myPackageName)));

        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent
                    (Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + myPackageName)));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The buttons are synced first and then the window and chart are rebuilt, so a range
        // restored from saved state shows on every return to this screen.
        updateRangeButtons();
        loadUsage();
        updateBadge();
    }

    private void loadUsage() {
        this.rangeStart = 0;
        // The end is the current time shifted by the app's time offset, so the day boundaries
        // below follow that shifted clock.
        this.rangeEnd = System.currentTimeMillis() + GlobalApp.getInstance().getTimeOffset();

        // range start is aligned to the start of the day: 30 days back, 7 days back or today
        if (selectedRange == 3) {
            // Subtracting rangeEnd modulo one day snaps to midnight of the shifted clock; with
            // rangeEnd at 40 days plus 5 hours, today starts at 40 days, the week at 33 days and
            // the month at 10 days.
            this.rangeStart = this.rangeEnd - 30 * DateUtils.DAY_IN_MILLIS - (this.rangeEnd % DateUtils.DAY_IN_MILLIS);
        } else if (selectedRange == 2) {
            this.rangeStart = this.rangeEnd - DateUtils.WEEK_IN_MILLIS - (this.rangeEnd % DateUtils.DAY_IN_MILLIS);
        } else {
            this.rangeStart = this.rangeEnd - (this.rangeEnd % DateUtils.DAY_IN_MILLIS);
        }

        refreshUsage();
    }

    private void refreshUsage() {
        // Totals keyed by package name, merged across every instance in the window.
        HashMap<String, Long> appMap = new HashMap<>();

        if (usageByApp == null) {
            usageByApp = new HashMap<>();
        }

        // The same map is reused across reloads, so it is emptied before each pass.
        usageByApp.clear();
        Long totalDuration = 0L;

        for (InstanceInfo instanceInfo : GlobalApp.getInstance().getStorage().loadInstancesBetween(rangeStart, rangeEnd)) {
            if (appMap.containsKey(instanceInfo.getPackageName())) {
                // Repeated package names add up; two instances of 3 and 4 minutes for one package
                // give 7 minutes.
                appMap.put(instanceInfo.getPackageName(), (appMap.get(instanceInfo.getPackageName())) + instanceInfo.getTimeSpent());
            } else {
                appMap.put(instanceInfo.getPackageName(), instanceInfo.getTimeSpent());
            }

            // The total counts every instance, including apps that are filtered out below.
            totalDuration += instanceInfo.getTimeSpent();
        }

        // A zero total, meaning no instances in the window, shows the empty-state view and message
        // instead of the chart.
        if (totalDuration > 0) {
            pieChart.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);

            // filter data
            Iterator<Map.Entry<String, Long>> iter = appMap.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, Long> entry = iter.next();

                // Each app's share of the total; with a 200-minute total, an app with 1 minute is
                // at 0.5% and is removed, while one with 2 minutes is at exactly 1% and stays.
                float percentage = (((float) entry.getValue() / (float) totalDuration) * 100);
                if (percentage < 1.0f) {
                    iter.remove();
                } else {
                    // Package details come from storage; apps whose stored name is empty are kept
                    // out of the chart even when they are above 1%.
                    AppInfo appInfo = GlobalApp.getInstance().getStorage().getPackageDetails(entry.getKey());
                    if (!TextUtils.isEmpty(appInfo.getAppName())) {
                        usageByApp.put(appInfo, entry.getValue());
                    }
                }
            }

            setChartData(totalDuration);

            // Each unit is taken modulo the next larger one; a total of 26 hours 5 minutes gives
            // days 1, hours 2 and minutes 5, and the label "1d 2h 5m".
            int hours = (int) ((totalDuration / DateUtils.HOUR_IN_MILLIS) % 24);
            int minutes = (int) ((totalDuration / DateUtils.MINUTE_IN_MILLIS) % 60);
            int days = (int) ((totalDuration / DateUtils.DAY_IN_MILLIS) % 30);

            String totalText = "";
            if (days > 0) {
                totalText += days + "d ";
            }

            if (hours > 0) {
                totalText += hours + "h ";
            }

            // Zero-valued units are left out, so a total under one minute leaves the label empty.
            if (minutes > 0) {
                totalText += minutes + "m";
            }

            totalUsageText.setText(totalText);

        } else {
            pieChart.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);

            totalUsageText.setText(getResources().getString(R.string.empty_app_usage));
        }
    }

    private void setChartData(Long totalDuration) {
        ArrayList<PieEntry> yEntrys = new ArrayList<>();

        // One slice per app, with the AppInfo passed as the entry's data object.
        for (AppInfo appInfo : usageByApp.keySet()) {
            String appName = appInfo.getAppName();
            // Long names are shortened only when their first word alone is longer than 13
            // characters, and then the label becomes that word's first 13 characters; a name like
            // "Photo Editor Studio Pro" keeps its full text because its first word is short.
            if (appName.length() > 13) {
                String [] tempNameArray = appName.split(" ");

                if (tempNameArray[0].length() > 13) {
                    appName = tempNameArray[0].substring(0, 13);
                }
            }

            yEntrys.add(new PieEntry(usageByApp.get(appInfo), appName,
                    appInfo));
        }

        PieDataSet ds = new PieDataSet(yEntrys, "");
        ds.b(false);
        ds.c(2f);
        ds.a(new com.github.mikephil.charting.i.e(0, 40));
        ds.d(10f);
        // Slice colors come from the shared palette in GlobalApp.
        ds.a(GlobalApp.getInstance().getColors());

        PieData d = new PieData(ds);
        d.a(new com.github.mikephil.charting.d.e());
        d.a(11f);
        d.b(ContextCompat.getColor(activity, R.color.Snow));

        // New data replaces the previous window's slices before invalidate asks for a redraw.
        pieChart.setData(d);

        pieChart.a((Highlight[]) null);
        pieChart.invalidate();
        pieChart.a(1500, Easing
                .EasingOption.EaseInOutQuad);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean isHandled = true;

        switch (item.getItemId()) {
            case R.id.menu_rate_us:
                rateApp();
                break;

            // The update item opens the same store page as the rate item.
            case R.id.menu_update_app:
                rateApp();
                break;

            case R.id.menu_feedback:
                // Feedback and About are layered over the dashboard root and added to the back
                // stack, so their own popBackStack returns here.
                showFragment(R.id.root_layout_activity_dashboard, FeedbackFragment.newInstance(),
                        FeedbackFragment.class.getSimpleName(), false);
                break;

            case R.id.menu_about:
                showFragment(R.id.root_layout_activity_dashboard, AboutFragment.newInstance(),
                        AboutFragment.class.getSimpleName(), false);
                break;


            default:
                isHandled = false;
                break;
        }

        return isHandled;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_last_month_fragment_dashboard:
                // Tapping the range that is already selected does nothing; otherwise the buttons
                // and the chart are refreshed for the new window.
                if (selectedRange != 3) {
                    selectedRange = 3;
                    updateRangeButtons();
                    loadUsage();
                }

                break;

            case R.id.btn_last_week_fragment_dashboard:
                if (selectedRange != 2) {
                    selectedRange = 2;
                    updateRangeButtons();
                    loadUsage();
                }
                break;

            case R.id.btn_today_fragment_dashboard:
                if (selectedRange != 1) {
                    selectedRange = 1;
                    updateRangeButtons();
                    loadUsage();
                }

                break;

            case R.id.option_image_view_fragment_dashboard:
                // Any previously opened menu is dismissed, so only one popup is on screen at a
                // time.
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }

                showOptionsMenu(v);
                break;
            default:
                break;
        }
    }

    private void showOptionsMenu(View v) {
        popupMenu = new PopupMenu(activity, v);

        popupMenu.getMenuInflater().inflate(R.menu.menu_dashboard_fragment, popupMenu.getMenu());

        int versionCode = GlobalApp.getInstance().getRepository().getLatestVersionCode();
        // Same version test as updateBadge; when it passes, the update item is shown with its
        // whole label in red along with the badge, otherwise both stay hidden.
        if (versionCode > 11) {
            MenuItem menuUpdateApp = popupMenu.getMenu().findItem(R.id.menu_update_app);
            SpannableString spannableString = new SpannableString(getString(R.string.menu_update_label));
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
            menuUpdateApp.setTitle(spannableString);
            menuUpdateApp.setVisible(true);

            badgeTextView.setVisibility(View.VISIBLE);
        } else {
            popupMenu.getMenu().findItem(R.id.menu_update_app).setVisible(false);
            badgeTextView.setVisibility(View.GONE);

        }

        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    private void updateRangeButtons() {
        // The chosen button is marked selected with Snow text, and the other two are unselected
        // with GreySuite text.
        if (this.selectedRange == 3) {
            lastMonthButton.setSelected(true);
            lastWeekButton.setSelected(false);
            todayButton.setSelected(false);

            lastMonthButton.setTextColor(ContextCompat.getColor(activity,R.color.Snow));
            lastWeekButton.setTextColor(ContextCompat.getColor(activity,R.color.GreySuite));
            todayButton.setTextColor(ContextCompat.getColor(activity,R.color.GreySuite));
        } else if (this.selectedRange == 2) {
            lastMonthButton.setSelected(false);
            lastWeekButton.setSelected(true);
            todayButton.setSelected(false);

            lastMonthButton.setTextColor(ContextCompat.getColor(activity,R.color.GreySuite));
            lastWeekButton.setTextColor(ContextCompat.getColor(activity,R.color.Snow));
            todayButton.setTextColor(ContextCompat.getColor(activity,R.color.GreySuite));
        } else {
            lastMonthButton.setSelected(false);
            lastWeekButton.setSelected(false);
            todayButton.setSelected(true);

            lastMonthButton.setTextColor(ContextCompat.getColor(activity,R.color.GreySuite));
            lastWeekButton.setTextColor(ContextCompat.getColor(activity,R.color.GreySuite));
            todayButton.setTextColor(ContextCompat.getColor(activity,R.color.Snow));
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Only entries with a non-null value here open details; the value is cast to AppInfo, so
        // it must be one, and the detail screen gets the current window and range choice.
        if (e.h() != null) {
            showFragment(R.id.root_layout_activity_dashboard, SingleAppFragment.newInstance((AppInfo) e
                                    .h(),
                            rangeStart, rangeEnd, selectedRange),
                    SingleAppFragment.class.getSimpleName(), false);

            pieChart.a((Highlight) null);
        }
    }

    @Override
    public void onNothingSelected() {

    }
}
