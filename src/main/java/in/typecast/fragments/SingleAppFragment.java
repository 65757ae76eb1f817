/*
 * Shows one app's usage as a bar chart for today by hour, the last 7 days or the last 30 days,
 * along with a total usage text, three range buttons, a banner ad and an optional interstitial ad.
 * The app, range and times arrive in onCreate, from saved state or from the arguments written by
 * newInstance. onViewCreated builds the chart, header views and banner. Each onResume and each
 * range change runs loadData, which recomputes the time window and hands off to the hourly, weekly
 * or monthly loader. Each loader reads the stored instances for the app's package, spreads their
 * time across hour or day slabs, sizes the axes and passes the slab totals to setChartData.
 * Tapping a bar opens a popup marker built from that entry and the labels the last loader kept in
 * dateLabels.
 */
package in.typecast.fragments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.AppInfo;
import in.typecast.Models.InstanceInfo;
import in.typecast.blackhole.R;
import in.typecast.g.XAxisFormatter;
import in.typecast.g.YAxisFormatter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for the three range buttons and as the chart's value-selection
 * listener, so all user interaction in this screen comes back to this class.
 */
public class SingleAppFragment extends BaseFragment implements View.OnClickListener, OnChartValueSelectedListener {
    private final String logTag = "SingleAppFragment";
    private View rootView = null;
    private BarChart barChart;
    private Button todayButton = null, lastWeekButton = null, lastMonthButton = null;
    private ImageView appIconImage = null;
    private TextView appNameText = null, appUsageText = null;

    /**
     * Required by initViews and every loader; onCreate pops the back stack when it cannot obtain
     * one.
     */
    private AppInfo appInfo = null;
    /**
     * These hold offset-adjusted epoch milliseconds. Values from the arguments or saved state only
     * have to pass the check in onCreate, because loadData overwrites both on every load.
     */
    private long startTime = 0, endTime = 0;
    // 1: today, 2: last week, 3: last month
    private int currentView = -1;
    private XAxisFormatter xAxisFormatter = null;
    private YAxisFormatter yAxisFormatter = null;
    private InterstitialAd interstitialAd;
    /**
     * The popup is inflated by the first showMarker after each onCreateView and reused after that.
     * It is dismissed on pause, on deselection and whenever the range changes.
     */
    private PopupWindow markerPopup = null;
    /**
     * Holds one label per slab from the most recent load. buildMarkerText indexes it by the
     * selected bar's index, so it has to be replaced whenever the range changes.
     */
    private String[] dateLabels = null;

    /**
     * Shown in place of the chart when a loader finds a total time of zero.
     */
    private View emptyChartView = null;

    /**
     * onCreate reads these keys back when there is no saved state. currentView should be 1, 2 or
     * 3, because 0 or less makes onCreate pop the back stack.
     */
    public static SingleAppFragment newInstance(AppInfo appInfo, long startTime, long endTime, int currentView) {
        SingleAppFragment singleAppFragment = new SingleAppFragment();

        Bundle args = new Bundle();
        args.putParcelable("APP_INFO", appInfo);
        args.putLong("START_TIME", startTime);
        args.putLong("END_TIME", endTime);
        args.putInt("CURRENT_VIEW", currentView);
        singleAppFragment.setArguments(args);
        return singleAppFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments and uses string-resource keys, the same
        // ones onSaveInstanceState writes. A missing mode falls back to today, but missing times
        // default to equal zeros and fail the check below.
        if (savedInstanceState != null) {
            currentView = savedInstanceState.getInt(getString(R.string.CURRENT_VIEW_STATE), 1);
            startTime = savedInstanceState.getLong(getString(R.string.CURRENT_START_TIME), 0);
            endTime = savedInstanceState.getLong(getString(R.string.CURRENT_END_TIME), 0);
            appInfo = savedInstanceState.getParcelable(getString(R.string.CURRENT_SELECTED_APP));
            // A missing app, equal start and end (including both missing and defaulting to 0) or a
            // mode of 0 or less is unusable state, and such state is passed to
            // fragmentManager.popBackStack().
            if (appInfo == null || startTime == endTime || currentView <= 0) {
                fragmentManager.popBackStack();
            }
        } else {
            // A null arguments bundle leaves appInfo null and currentView at -1, so the check
            // below rejects it.
            Bundle args = getArguments();
            if (args != null) {
                appInfo = args.getParcelable("APP_INFO");
                startTime = args.getLong("START_TIME", 0);
                endTime = args.getLong("END_TIME", 0);
                currentView = args.getInt("CURRENT_VIEW", -1);
            }
            // Applies the same rejection as the saved-state branch. An app packed with equal start
            // and end times is also refused, even though loadData would later recompute both.
            if (appInfo == null || startTime == endTime || currentView <= 0) {
                fragmentManager.popBackStack();
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes under the keys onCreate reads, so a recreated fragment comes back with the same
        // app and range.
        outState.putInt(getString(R.string.CURRENT_VIEW_STATE), currentView);
        outState.putLong(getString(R.string.CURRENT_START_TIME), startTime);
        outState.putLong(getString(R.string.CURRENT_END_TIME), endTime);
        outState.putParcelable(getString(R.string.CURRENT_SELECTED_APP), appInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_single_app, container, false);
        // Clearing the reference makes the next showMarker inflate a new popup for this view
        // hierarchy rather than reuse one made for an earlier view.
        markerPopup = null;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initChart must run before any loader. The loaders cast objects taken from the chart axes
        // to XAxisFormatter and YAxisFormatter, and they need barChart and emptyChartView to be
        // set. Data itself is loaded only later, in onResume.
        initChart(view);
        initViews(view);
        initAdView(view);
    }

    /**
     * Looks up the chart and its empty placeholder and sets the display options. The formatters
     * are built with the currentView read in onCreate and a single empty label; the loaders later
     * supply the real mode and labels.
     */
    private void initChart(View view) {
        barChart = view.findViewById(R.id.bar_chart_fragment_single_app);
        emptyChartView = view.findViewById(R.id.empty_pie_chart_fragment_single_app);

        barChart.setDrawBarShadow(false);
        barChart.getDescription().c(false);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setScaleEnabled(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setFitBars(true);

        //X-axis
        XAxis xAxis = barChart.getXAxis();
        xAxis.a(XAxis.XAxisPosition.BOTTOM);
        xAxis.a(false);
        xAxis.a(new XAxisFormatter(barChart, currentView, new String[]{""}));
        xAxis.a(ContextCompat.getColor(activity, R.color.white));
        xAxis.e(ContextCompat.getColor(activity, R.color.white));
        xAxis.b(ContextCompat.getColor(activity, R.color.white));
        xAxis.f(-90f);

        //Y-axis
        YAxisFormatter leftAxisFormatter = new YAxisFormatter(barChart, currentView);
        YAxis yAxis = barChart.getAxisLeft();
        yAxis.a(ContextCompat.getColor(activity, R.color.white));
        yAxis.e(ContextCompat.getColor(activity, R.color.white));
        yAxis.f(ContextCompat.getColor(activity, R.color.white));
        yAxis.b(ContextCompat.getColor(activity, R.color.white));
        yAxis.a(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.a(leftAxisFormatter);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.a(false);
        rightAxis.b(ContextCompat.getColor(activity, R.color.white));
        rightAxis.a(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.b(false);

        barChart.getAxisRight().c(true);
        barChart.getLegend().c(false);
        barChart.setOnChartValueSelectedListener(this);

    }

    /**
     * Fills the header from appInfo, which onCreate must have set. The icon is decoded from its
     * file path each time the view is created. The usage text starts empty until a loader writes
     * the total.
     */
    private void initViews(View view) {
        appIconImage = view.findViewById(R.id.app_name_image);
        appNameText = view.findViewById(R.id.app_name_title);
        appUsageText = view.findViewById(R.id.app_usage);

        todayButton = view.findViewById(R.id.btn_today_fragment_single_app);
        lastWeekButton = view.findViewById(R.id.btn_last_week_fragment_single_app);
        lastMonthButton = view.findViewById(R.id.btn_last_month_fragment_single_app);

        todayButton.setOnClickListener(this);
        lastWeekButton.setOnClickListener(this);
        lastMonthButton.setOnClickListener(this);

        appNameText.setText(appInfo.getAppName());
        appIconImage.setImageBitmap(BitmapFactory.decodeFile(appInfo.getIconPath()));
        appUsageText.setText("");
    }

    /**
     * Builds the bottom banner in code and appends it to the container, which must be a
     * LinearLayout for the cast to succeed. The ad unit id comes from a string resource.
     */
    private void initAdView(View view) {
        View adParentView = view.findViewById(R.id.adView_bottom_banner_container_fragment_single_app);
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.a);
        adView.setAdUnitId(getResources()
                .getString(R.string.single_app_fragment_bottom_banner_ad_id));
        ((LinearLayout) adParentView).addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .a();
        adView.a(adRequest);
    }

    /**
     * Called on every resume. When the repository allows it, a new interstitial object replaces
     * the previous one and a request is sent, and the listener calls back into that same object.
     */
    private void loadInterstitialAd() {
        boolean showAds = GlobalApp.getInstance().getRepository().shouldShowInterstitial();
        if (showAds) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.a(getResources().getString(R.string.single_app_fragment_interstitial_ad_id));
            interstitialAd.a(new AdListener() {
                @Override
                public void a() {
                    interstitialAd.a();
                }

            });

            AdRequest interstitialRequest = new AdRequest.Builder()
                    .a();

            interstitialAd.a(interstitialRequest);
        }
    }

    @Override
    public void onResume() {
        // The buttons are updated before loading so the highlighted button matches the range
        // loadData uses. The window is recomputed against the current clock on each resume, so
        // returning to the fragment refreshes the data.
        super.onResume();
        updateRangeButtons();
        loadData();
        loadInterstitialAd();
    }

    @Override
    public void onPause() {
        // Any open marker is closed when the fragment pauses; the popup object itself is kept for
        // reuse.
        super.onPause();
        if(markerPopup != null){
            markerPopup.dismiss();
        }
    }

    /**
     * Derives the window from the offset-adjusted clock and picks a loader by currentView,
     * treating any value other than 2 or 3 as today. Boundaries are aligned by subtracting endTime
     * modulo one day, so every slab edge falls on a whole multiple of DAY_IN_MILLIS of the
     * adjusted time.
     */
    private void loadData() {
        startTime = 0;
        endTime = System.currentTimeMillis() + GlobalApp.getInstance().getTimeOffset();

        if (currentView == 3) {
            // With endTime at 100.25 days, the remainder is 0.25 days and startTime becomes 100.25
            // − 30 − 0.25 + 1 = 71 days. The 30 day slabs then run from day 71 to day 101, and the
            // last one contains the current moment.
            startTime = endTime - 30 * DateUtils.DAY_IN_MILLIS - (endTime % DateUtils.DAY_IN_MILLIS) + DateUtils.DAY_IN_MILLIS;
            loadMonthlyData();
        } else if (currentView == 2) {
            // The same alignment over a week: an endTime of 100.25 days gives a start of 94 days
            // and seven day slabs up to day 101, ending with the current day.
            startTime = endTime - DateUtils.WEEK_IN_MILLIS - (endTime % DateUtils.DAY_IN_MILLIS) + DateUtils.DAY_IN_MILLIS;
            loadWeeklyData();
        } else {
            // This is the start of the current aligned day. The 24 hourly slabs from here cover
            // the whole day, including hours that have not yet passed.
            startTime = endTime - (endTime % DateUtils.DAY_IN_MILLIS);
            loadHourlyData();
        }
    }

    /**
     * Buckets today's instances into hourly slabs. slabs holds 25 boundaries one hour apart, so
     * slab j runs from slabs[j] up to but excluding slabs[j+1]. dataValues collects milliseconds
     * per slab, and totalTimeSpent sums each instance's own recorded time.
     */
    private void loadHourlyData() {
        ArrayList<InstanceInfo> instanceInfoList = GlobalApp.getInstance().getStorage()
                .loadInstancesForPackage(appInfo.getPackageName(), startTime, endTime);
        String[] dateLabels = new String[24];
        long[] slabs = new long[25];
        long[] dataValues = new long[25];
        int i = 0, j = 0, k = 0;
        long totalTimeSpent = 0;

        slabs[0] = startTime;
        for (i = 1; i < slabs.length; i++) {
            slabs[i] = slabs[i - 1] + DateUtils.HOUR_IN_MILLIS;
            try {
                // The offset is taken back out before formatting, as for the day labels in the
                // weekly and monthly loaders.
                dateLabels[i - 1] = (String) android.text.format.DateFormat.format("h a", slabs[i - 1] - GlobalApp.getInstance().getTimeOffset());
            } catch (Exception e) {
                e.printStackTrace();
            }
            dataValues[i - 1] = 0;
        }

        // Each instance adds its full recorded time to the total first, whatever its entry and
        // exit times are. Only instances whose entry and exit both fall inside the slab range add
        // to any bar.
        for (i = 0; i < instanceInfoList.size(); i++) {
            long excessTime = 0;
            boolean flag = false;

            InstanceInfo instanceInfo = instanceInfoList.get(i);
            totalTimeSpent += instanceInfo.getTimeSpent();
            // First finds the slab j that holds the entry time, then searches from j onward for
            // the slab k that holds the exit time.
            for (j = 0; j < slabs.length - 1; j++) {
                if (instanceInfo.getEntryTime() >= slabs[j] && instanceInfo.getEntryTime() < slabs[j + 1]) {
                    for (k = j; k < slabs.length - 1; k++) {
                        if (instanceInfo.getExitTime() >= slabs[k] && instanceInfo.getExitTime() < slabs[k + 1]) {
                            long remTime = instanceInfo.getEntryTime();
                            long overTime = 0;
                            // Walks from the entry slab to the exit slab. Each slab before the
                            // last gets the time from remTime to that slab's end, and remTime
                            // advances to that end; the exit slab gets the remainder. An entry at
                            // 10:40 and exit at 12:15 give 20 minutes to the 10 o'clock slab, 60
                            // to 11 and 15 to 12.
                            for (int xx = j; xx <= k; xx++) {
                                if (xx == k) {
                                    overTime = instanceInfo.getExitTime() - remTime;
                                    excessTime += overTime;
                                    dataValues[xx] += overTime;
                                    flag = true;
                                    Log.d(logTag, "Analysis:instance:" + i + ":" + instanceInfo.getId() + ":" + instanceInfo.getEntryTime()
                                            + ":" + instanceInfo.getExitTime() + ":" + instanceInfo.getTimeSpent() + ":" + excessTime);
                                } else {
                                    overTime = slabs[xx + 1] - remTime;
                                    excessTime += overTime;
                                    dataValues[xx] += overTime;
                                    remTime += overTime;
                                }
                            }
                        }
                        // Once an instance has been placed, flag ends both searches, so each
                        // instance is spread over one run of slabs only.
                        if (flag) {
                            break;
                        }
                    }
                }
                if (flag) {
                    break;
                }
            }

        }

        // Finds the largest slab total; it is converted to whole minutes below to size the left
        // axis.
        long maxTime = 0;
        for(long time : dataValues) {
            maxTime = (maxTime < time)? time: maxTime;
        }

        maxTime /= DateUtils.MINUTE_IN_MILLIS;

        XAxis xAxis = barChart.getXAxis();
        xAxisFormatter = (XAxisFormatter) xAxis.p();
        xAxisFormatter.setData(currentView, dateLabels);
        xAxis.a(8, false);
        xAxis.a(-0.5f);
        xAxis.b(23.5f);


        // Kept for buildMarkerText, which looks up these labels by bar index.
        this.dateLabels = dateLabels;

        YAxis leftAxis = barChart.getAxisLeft();
        yAxisFormatter = (YAxisFormatter) leftAxis.p();
        // 1: minutes
        yAxisFormatter.setMode(1);
        leftAxis.a(0f);
        // A peak of ten minutes or more gives j as the count of tens plus one; for example, 37
        // minutes gives j = 4 and 40. Smaller peaks use the fixed pair 1 and 10.
        if((int)(maxTime/10) > 0) {
            j = (int)(maxTime/10) + 1;
            leftAxis.c(j);
            leftAxis.b((float) (j*10));
        } else {
            leftAxis.c(1);
            leftAxis.b(10f);
        }

        Log.d(logTag, "Analysis : TotalTime:" + totalTimeSpent + " : " + instanceInfoList.size());
        // A zero total shows the placeholder instead of the chart and a fixed message instead of
        // the usage text.
        if (totalTimeSpent > 0) {
            barChart.setVisibility(View.VISIBLE);
            emptyChartView.setVisibility(View.GONE);
            setChartData(dataValues, 1);
            // Splits the total into minutes within the hour, hours within the day, and days modulo
            // 30. For example, 90,060,000 ms gives "1d 1h 1m". Zero parts are left out, so a total
            // under one minute leaves the text empty.
            int min = (int) (totalTimeSpent / DateUtils.MINUTE_IN_MILLIS) % 60;
            i = (int) (totalTimeSpent / DateUtils.HOUR_IN_MILLIS) % 24;
            k = (int) (totalTimeSpent / DateUtils.DAY_IN_MILLIS) % 30;

            String usage = "";
            if(k > 0) {
                usage += (k + "d ");
            }
            if(i > 0) {
                usage += (i + "h ");
            }
            if(min > 0) {
                usage += (min + "m");
            }
            appUsageText.setText(usage);
        } else {
            barChart.setVisibility(View.GONE);
            emptyChartView.setVisibility(View.VISIBLE);
            appUsageText.setText(getResources().getString(R.string.empty_app_usage));
        }
    }

    /**
     * Uses the same slab splitting as the hourly loader, but over seven day-long slabs labelled
     * with dates. The axis unit switches to hours for long peaks.
     */
    private void loadWeeklyData() {
        ArrayList<InstanceInfo> instanceInfoList = GlobalApp.getInstance().getStorage()
                .loadInstancesForPackage(appInfo.getPackageName(), startTime, endTime);
        String[] dateLabels = new String[7];
        long[] slabs = new long[8];
        long[] dataValues = new long[8];
        int i = 0, j = 0, k = 0;
        long totalTimeSpent = 0;

        slabs[0] = startTime;
        dataValues[0] = 0;
        for (i = 1; i < slabs.length; i++) {
            slabs[i] = slabs[i - 1] + DateUtils.DAY_IN_MILLIS;
            try {
                // As in the hourly loader, the offset is subtracted before formatting so each
                // label shows the slab's day.
                dateLabels[i - 1] = (String) android.text.format.DateFormat.format("d MMM", slabs[i - 1] - GlobalApp.getInstance().getTimeOffset());
            } catch (Exception e) {
                e.printStackTrace();
            }
            dataValues[i] = 0;
        }

        // The splitting works with days as the slab: an instance from 23:00 to 01:00 the next day
        // puts one hour in each of the two day slabs.
        for (i = 0; i < instanceInfoList.size(); i++) {
            long excessTime = 0;
            boolean flag = false;

            InstanceInfo instanceInfo = instanceInfoList.get(i);
            totalTimeSpent += instanceInfo.getTimeSpent();
            for (j = 0; j < slabs.length - 1; j++) {
                if (instanceInfo.getEntryTime() >= slabs[j] && instanceInfo.getEntryTime() < slabs[j + 1]) {
                    for (k = j; k < slabs.length - 1; k++) {
                        if (instanceInfo.getExitTime() >= slabs[k] && instanceInfo.getExitTime() < slabs[k + 1]) {
                            long remTime = instanceInfo.getEntryTime();
                            long overTime = 0;
                            for (int xx = j; xx <= k; xx++) {
                                if (xx == k) {
                                    overTime = instanceInfo.getExitTime() - remTime;
                                    excessTime += overTime;
                                    dataValues[xx] += overTime;
                                    flag = true;
                                    Log.d(logTag, "Analysis:instance:" + i + ":" + instanceInfo.getId() + ":" + instanceInfo.getEntryTime()
                                            + ":" + instanceInfo.getExitTime() + ":" + instanceInfo.getTimeSpent() + ":" + excessTime);
                                } else {
                                    overTime = slabs[xx + 1] - remTime;
                                    excessTime += overTime;
                                    dataValues[xx] += overTime;
                                    remTime += overTime;
                                }
                            }
                        }
                        if (flag) {
                            break;
                        }
                    }
                }
                if (flag) {
                    break;
                }
            }

        }

        long maxTime = 0;
        for(long time : dataValues) {
            maxTime = (maxTime < time)? time: maxTime;
        }

        maxTime /= DateUtils.MINUTE_IN_MILLIS;

        XAxis xAxis = barChart.getXAxis();
        xAxisFormatter = (XAxisFormatter) xAxis.p();
        xAxisFormatter.setData(currentView, dateLabels);
        xAxis.a(7, true);
        xAxis.a(-0.5f);
        xAxis.b(6.5f);

        this.dateLabels = dateLabels;

        // 1: minutes, 2: hours
        int mode = 0;
        YAxis leftAxis = barChart.getAxisLeft();
        yAxisFormatter = (YAxisFormatter) leftAxis.p();
        // A peak of an hour or more switches to hour mode, with j one above the whole hours; for
        // example, 150 minutes gives j = 3. Shorter peaks use the same ten-minute rounding as
        // today's view.
        if(maxTime >= 60) {
            j = (int)(maxTime/60) + 1;
            yAxisFormatter.setMode(2);
            mode = 2;
            leftAxis.a(0f);
            leftAxis.c(j);
            leftAxis.b((float) j);
        } else {
            yAxisFormatter.setMode(1);
            mode = 1;
            if((int)(maxTime/10) > 0) {
                j = (int)(maxTime/10) + 1;
                leftAxis.c(j);
                leftAxis.b((float) (j*10));
            } else {
                leftAxis.c(1);
                leftAxis.b(10f);
            }
            leftAxis.a(0f);
        }

        Log.d(logTag, "Analysis : TotalTime:" + totalTimeSpent + " : " + instanceInfoList.size());
        if (totalTimeSpent > 0) {
            barChart.setVisibility(View.VISIBLE);
            emptyChartView.setVisibility(View.GONE);

            // The mode given to the formatter also decides whether setChartData turns each total
            // into minutes or fractional hours, so the bars and axis labels use the same unit.
            setChartData(dataValues, mode);
            int min = (int) (totalTimeSpent / DateUtils.MINUTE_IN_MILLIS) % 60;
            i = (int) (totalTimeSpent / DateUtils.HOUR_IN_MILLIS) % 24;
            k = (int) (totalTimeSpent / DateUtils.DAY_IN_MILLIS) % 30;

            String usage = "";
            if(k > 0) {
                usage += (k + "d ");
            }
            if(i > 0) {
                usage += (i + "h ");
            }
            if(min > 0) {
                usage += (min + "m");
            }
            appUsageText.setText(usage);
        } else {
            barChart.setVisibility(View.GONE);
            emptyChartView.setVisibility(View.VISIBLE);
            appUsageText.setText(getResources().getString(R.string.empty_app_usage));
        }
    }

    /**
     * Thirty day-long slabs from the aligned start. Otherwise it follows the weekly loader,
     * including the choice between hours and minutes for the axis.
     */
    private void loadMonthlyData() {
        ArrayList<InstanceInfo> instanceInfoList = GlobalApp.getInstance().getStorage()
                .loadInstancesForPackage(appInfo.getPackageName(), startTime, endTime);
        String[] dateLabels = new String[30];
        long[] slabs = new long[31];
        long[] dataValues = new long[31];
        int i = 0, j = 0, k = 0;
        long totalTimeSpent = 0;

        slabs[0] = startTime;
        for (i = 1; i < slabs.length; i++) {
            slabs[i] = slabs[i - 1] + DateUtils.DAY_IN_MILLIS;
            try {
                dateLabels[i - 1] = (String) android.text.format.DateFormat.format("d MMM", slabs[i - 1] - GlobalApp.getInstance().getTimeOffset());
            } catch (Exception e) {
                e.printStackTrace();
            }
            dataValues[i - 1] = 0;
        }

        for (i = 0; i < instanceInfoList.size(); i++) {
            long excessTime = 0;
            boolean flag = false;

            InstanceInfo instanceInfo = instanceInfoList.get(i);
            totalTimeSpent += instanceInfo.getTimeSpent();
            for (j = 0; j < slabs.length - 1; j++) {
                if (instanceInfo.getEntryTime() >= slabs[j] && instanceInfo.getEntryTime() < slabs[j + 1]) {
                    for (k = j; k < slabs.length - 1; k++) {
                        if (instanceInfo.getExitTime() >= slabs[k] && instanceInfo.getExitTime() < slabs[k + 1]) {
                            long remTime = instanceInfo.getEntryTime();
                            long overTime = 0;
                            for (int xx = j; xx <= k; xx++) {
                                if (xx == k) {
                                    overTime = instanceInfo.getExitTime() - remTime;
                                    excessTime += overTime;
                                    dataValues[xx] += overTime;
                                    flag = true;
                                    Log.d(logTag, "Analysis:instance:" + i + ":" + instanceInfo.getId() + ":" + instanceInfo.getEntryTime()
                                            + ":" + instanceInfo.getExitTime() + ":" + instanceInfo.getTimeSpent() + ":" + excessTime);
                                } else {
                                    overTime = slabs[xx + 1] - remTime;
                                    excessTime += overTime;
                                    dataValues[xx] += overTime;
                                    remTime += overTime;
                                }
                            }
                        }
                        if (flag) {
                            break;
                        }
                    }
                }
                if (flag) {
                    break;
                }
            }

        }

        long maxTime = 0;
        for(long time : dataValues) {
            maxTime = (maxTime < time)? time: maxTime;
        }

        maxTime /= DateUtils.MINUTE_IN_MILLIS;

        XAxis xAxis = barChart.getXAxis();
        xAxisFormatter = (XAxisFormatter) xAxis.p();
        xAxisFormatter.setData(currentView, dateLabels);
        xAxis.a(10, false);
        xAxis.a(-0.5f);
        xAxis.b(29.5f);

        this.dateLabels = dateLabels;

        // 1: minutes, 2: hours
        int mode = 0;
        YAxis leftAxis = barChart.getAxisLeft();
        yAxisFormatter = (YAxisFormatter) leftAxis.p();
        // Uses the same one-hour threshold and rounding as the weekly loader.
        if(maxTime >= 60) {
            j = (int)(maxTime/60) + 1;
            yAxisFormatter.setMode(2);
            mode = 2;
            leftAxis.c(j);
            leftAxis.b((float) j);
        } else {
            yAxisFormatter.setMode(1);
            mode = 1;
            if((int)(maxTime/10) > 0) {
                j = (int)(maxTime/10) + 1;
                leftAxis.c(j);
                leftAxis.b((float) (j*10));
            } else {
                leftAxis.c(1);
                leftAxis.b(10f);
            }
        }
        leftAxis.a(0f);

        Log.d(logTag, "Analysis : TotalTime:" + totalTimeSpent + " : " + instanceInfoList.size());
        if (totalTimeSpent > 0) {
            barChart.setVisibility(View.VISIBLE);
            emptyChartView.setVisibility(View.GONE);
            setChartData(dataValues, mode);
            // Days wrap at 30 here as in the other loaders, so the text never shows more than 29
            // days.
            int min = (int) (totalTimeSpent / DateUtils.MINUTE_IN_MILLIS) % 60;
            i = (int) (totalTimeSpent / DateUtils.HOUR_IN_MILLIS) % 24;
            k = (int) (totalTimeSpent / DateUtils.DAY_IN_MILLIS) % 30;

            String usage = "";
            if(k > 0) {
                usage += (k + "d ");
            }
            if(i > 0) {
                usage += (i + "h ");
            }
            if(min > 0) {
                usage += (min + "m");
            }
            appUsageText.setText(usage);
        } else {
            barChart.setVisibility(View.GONE);
            emptyChartView.setVisibility(View.VISIBLE);
            appUsageText.setText(getResources().getString(R.string.empty_app_usage));
        }
    }

    /**
     * Turns each entry of dataValues into one bar at its index and passes the raw milliseconds as
     * the third BarEntry argument alongside the scaled value. The bars get the app-wide colour
     * list from GlobalApp.
     */
    private void setChartData(final long[] dataValues, final int mode) {
        barChart.invalidate();

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        for(int i=0; i<dataValues.length; i++) {
            float val;
            // Today's view always uses minutes; the week and month views follow mode.
            if(currentView == 3 || currentView == 2) {
                if(mode == 1) {
                    // toMinutes truncates, so 119 seconds becomes 1 minute.
                    val = TimeUnit.MILLISECONDS.toMinutes(dataValues[i]);
                } else {
                    // hours plus the remaining minutes as a fraction
                    long hours = TimeUnit.MILLISECONDS.toHours(dataValues[i] );
                    long mins = TimeUnit.MILLISECONDS.toMinutes(dataValues[i] - hours*DateUtils.HOUR_IN_MILLIS);
                    // For example, 2 h 30 m gives 2 + 3000/6000 = 2.5. Leftover seconds are
                    // dropped.
                    val = hours + ((float)(mins*100)/6000);
                }
            } else {
                val = TimeUnit.MILLISECONDS.toMinutes(dataValues[i]);
            }
            yVals1.add(new BarEntry(i, val, dataValues[i]));
        }
        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "");
        set1.b(false);
        set1.a(GlobalApp.getInstance().getColors());
        set1.a(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.a(10f);

        barChart.setData(data);
        barChart.invalidate();
        barChart.a(1500, Easing.EasingOption.EaseInOutQuad);
    }


    /**
     * Each button acts only when it picks a different range. It closes any marker, switches
     * currentView, refreshes the buttons and reloads, which replaces dateLabels before another
     * marker can be opened. Pressing the active button does nothing.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_last_month_fragment_single_app:
                if(currentView != 3) {
                    if(markerPopup != null) {
                        markerPopup.dismiss();
                    }
                    barChart.a((Highlight[]) null);

                    currentView = 3;
                    updateRangeButtons();
                    loadData();
                }
                break;
            case R.id.btn_last_week_fragment_single_app:
                if(currentView != 2) {
                    if(markerPopup != null) {
                        markerPopup.dismiss();
                    }
                    barChart.a((Highlight[]) null);

                    currentView = 2;
                    updateRangeButtons();
                    loadData();
                    barChart.a((Highlight[]) null);
                }
                break;
            case R.id.btn_today_fragment_single_app:
                if(currentView != 1) {
                    if(markerPopup != null) {
                        markerPopup.dismiss();
                    }
                    barChart.a((Highlight[]) null);

                    currentView = 1;
                    updateRangeButtons();
                    loadData();
                }
                break;
        }
    }

    /**
     * Marks one button as selected in white and the other two in grey. Any currentView other than
     * 2 or 3 selects today, matching the fallback in loadData.
     */
    private void updateRangeButtons() {
        if (currentView == 3) {
            lastMonthButton.setSelected(true);
            lastWeekButton.setSelected(false);
            todayButton.setSelected(false);

            lastMonthButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
            lastWeekButton.setTextColor(ContextCompat.getColor(activity, R.color.GreySuite));
            todayButton.setTextColor(ContextCompat.getColor(activity, R.color.GreySuite));
        } else if (currentView == 2) {
            lastMonthButton.setSelected(false);
            lastWeekButton.setSelected(true);
            todayButton.setSelected(false);

            lastMonthButton.setTextColor(ContextCompat.getColor(activity, R.color.GreySuite));
            lastWeekButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
            todayButton.setTextColor(ContextCompat.getColor(activity, R.color.GreySuite));
        } else {
            lastMonthButton.setSelected(false);
            lastWeekButton.setSelected(false);
            todayButton.setSelected(true);

            lastMonthButton.setTextColor(ContextCompat.getColor(activity, R.color.GreySuite));
            lastWeekButton.setTextColor(ContextCompat.getColor(activity, R.color.GreySuite));
            todayButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // The marker opens only when e.h() is not null. buildMarkerText needs this because it
        // casts that value to Long and unboxes it to a long.
        if(e.h() != null) {
            showMarker(e, h);
        }

    }

    @Override
    public void onNothingSelected() {
        if(markerPopup != null) {
            markerPopup.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Builds the text first and shows nothing if it is empty, as when the first label lookup
     * throws inside buildMarkerText. The popup and its view are inflated once and reused, so later
     * taps only replace the text. The popup is shown centred in the window that holds the chart
     * rather than next to the bar.
     */
    private void showMarker(Entry e, Highlight h) {
        SpannableStringBuilder builder = buildMarkerText(e);
        if(!TextUtils.isEmpty(builder)) {
            TextView markerTextView;
            if(markerPopup == null) {
                LayoutInflater layoutInflater
                        = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = layoutInflater.inflate(R.layout.custom_marker_view,null);
                markerPopup = new PopupWindow(customView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // setElevation exists only from API 21, so older devices get the popup without
                // elevation.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    markerPopup.setElevation(5.0f);
                }
                markerTextView = customView.findViewById(R.id.tv_marker);
            } else {
                markerTextView = markerPopup.getContentView().findViewById(R.id.tv_marker);
            }

            markerTextView.setText(builder);
            markerPopup.showAtLocation(barChart, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Returns a label line and a duration for the selected bar. Any exception is printed, and
     * whatever was appended up to that point is returned, possibly nothing.
     */
    private SpannableStringBuilder buildMarkerText(Entry e) {
        long val = (Long) e.h();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        try {
            // Shows the day label, then hours within the day and minutes within the hour;
            // 5,400,000 ms gives "1h 30m".
            if (currentView == 3) {
                builder.append(dateLabels[(int) e.i()]);
                builder.append("\n");
                int min = (int) (val / DateUtils.MINUTE_IN_MILLIS) % 60;
                int hours = (int) (val / DateUtils.HOUR_IN_MILLIS) % 24;
                builder.append(String.valueOf(hours)).append("h ").append(String.valueOf(min)).append("m");
            } else if (currentView == 2) {
                builder.append(dateLabels[(int) e.i()]);
                builder.append("\n");
                int min = (int) (val / DateUtils.MINUTE_IN_MILLIS) % 60;
                int hours = (int) (val / DateUtils.HOUR_IN_MILLIS) % 24;
                builder.append(String.valueOf(hours)).append("h ").append(String.valueOf(min)).append("m");
            } else {
                // The label range pairs the bar's hour with the next one, and the modulo wraps bar
                // 23 to label 0. The duration is whole minutes plus leftover seconds; 125,000 ms
                // gives "2m 5s".
                builder.append(dateLabels[(int)e.i() % dateLabels.length]);
                builder.append(" - ");
                builder.append(dateLabels[((int)e.i()+1) % dateLabels.length]);
                builder.append("\n");
                int mins = (int)((val/1000)/60);
                int secs = (int)((val/1000)%60);
                builder.append(String.valueOf(mins)).append("m ").append(String.valueOf(secs)).append("s");
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return builder;
    }

}
