/*
 * Lets the user choose which apps are tracked and persist that choice. onCreate loads the app list
 * from storage, or from the saved bundle after recreation, sorts it and keeps trackedStates as a
 * snapshot of each app's flag at the same index; the RecyclerView adapter and search filter work
 * over appList. Save appears only while some flag differs from that snapshot, and it writes the
 * whole list to storage before opening the dashboard. Back and the arrow both go through
 * exitOrConfirm, which asks before dropping unsaved toggles and never leaves while storage holds
 * no tracked app.
 */
package in.typecast.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.AppInfo;
import in.typecast.adapters.AppPackageAdapter;
import in.typecast.blackhole.R;

import java.util.ArrayList;
import java.util.Collections;

public class TrackingAppListFragment extends BaseFragment implements SearchView.OnQueryTextListener, View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private View saveTextView;
    private View backArrowView;
    private SearchView searchView;

    private AppPackageAdapter adapter;

    private ArrayList<AppInfo> appList;
    /**
     * Index-aligned with appList: trackedStates[i] is the flag appList.get(i) had when loaded, and
     * both hasChanges and the dialog's revert rely on that pairing.
     */
    private Boolean[] trackedStates;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // After recreation the list, with any unsaved toggles, comes from the bundle, and the
            // snapshot taken before it is restored after the loop below.
            appList = savedInstanceState.getParcelableArrayList("APP_LIST");
        } else {
            appList = GlobalApp.getInstance().getStorage().loadApps(true);

        }
        trackedStates = new Boolean[appList.size()];

        // Sorting must come before the snapshot loop so each trackedStates index matches the order
        // the list is shown and compared in.
        Collections.sort(appList, new AppInfo());

        // Remember the initial tracking state to detect changes later
        for (int i = 0; i < appList.size(); i++) {
            AppInfo info = appList.get(i);
            trackedStates[i] = info.isCurrentlyTracked();
        }
        if (savedInstanceState != null) {
            trackedStates = (Boolean[]) savedInstanceState.getSerializable("TRACKED_STATES");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("APP_LIST", appList);
        // Saving the snapshot alongside the list lets a recreated screen still tell which toggles
        // are unsaved.
        outState.putSerializable("TRACKED_STATES", trackedStates);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tracking_app_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // bindViews runs first and already calls updateSaveVisibility, which reads appList and
        // trackedStates as filled by onCreate.
        bindViews(view);
        setupRecycler(view);
    }

    private void bindViews(View v) {
        saveTextView = v.findViewById(R.id.save_text_fragment_tracking);
        backArrowView = v.findViewById(R.id.back_arrow_fragment_tracking);
        searchView = v.findViewById(R.id.search_fragment_tracking);

        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        // Search starts hidden, and Save while nothing differs from the snapshot.
        searchView.setVisibility(View.INVISIBLE);

        saveTextView.setOnClickListener(this);
        backArrowView.setOnClickListener(this);

        updateSaveVisibility();
    }

    private void setupRecycler(View v) {
        recyclerView = v.findViewById(R.id.recycler_view_fragment_tracking);
        adapter = new AppPackageAdapter(activity, this, appList);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow_fragment_tracking:
                exitOrConfirm();
                break;
            case R.id.save_text_fragment_tracking:
                // Saving needs at least one app tracked in memory; with none, a toast explains and
                // nothing is written.
                if (countTracked() > 0) {
                    saveTracking();
                } else {
                    GlobalApp.getInstance().showToast(getResources().getString(R.string.track_app_min_one_error), activity);
                }
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit is not handled here, and the submit button is disabled, so returning false leaves
        // it to SearchView's default.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter exists only once setupRecycler has run, so query changes before then are
        // ignored instead of dereferencing null.
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    private void saveTracking() {
        // Writes the whole list, tracked and untracked alike, then shows a new DashboardFragment
        // in the dashboard root layout.
        GlobalApp.getInstance().getStorage().updateTrackedApps(appList);
        showFragment(R.id.root_layout_activity_dashboard, DashboardFragment.newInstance(), DashboardFragment.class.getSimpleName(), true);
    }

    /**
     * Needs bindViews to have run, since saveTextView is set there; INVISIBLE keeps the hidden
     * Save's layout space.
     */
    public void updateSaveVisibility() {
        if (hasChanges()) {
            saveTextView.setVisibility(View.VISIBLE);
        } else {
            saveTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Compares each current flag with the snapshot at the same index and stops at the first
     * difference; for snapshot [true, false] and current [true, true] it returns true at i = 1. An
     * empty list yields false.
     */
    private boolean hasChanges() {
        boolean result = false;

        for (int i = 0; i < appList.size(); i++) {
            AppInfo info = appList.get(i);

            if (trackedStates[i] != info.isCurrentlyTracked()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Counts tracked flags in the in-memory list, which can differ from storage until saveTracking
     * runs.
     */
    private int countTracked() {
        int count = 0;

        for (AppInfo info : appList) {
            if (info.isCurrentlyTracked()) {
                count++;
            }
        }

        return count;
    }

    @Override
    public boolean onBackPressed() {
        exitOrConfirm();
        return true;
    }

    /**
     * message is a string resource id, resolved through getResources().getString.
     */
    public void showConfirmDialog(int message) {
        // Not cancelable, so the user must pick Yes or No to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(message))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();


                                // This checks the stored tracked count, not the in-memory list.
                                // Leaving drops the unsaved toggles, so exitOrConfirm does not ask again.
                                if (GlobalApp.getInstance().getStorage().countTrackedApps() > 0) {
                                    for (int i = 0; i < appList.size(); i++) {
                                        appList.get(i).setCurrentlyTracked(trackedStates[i]);
                                    }
                                    exitOrConfirm();
                                } else {
                                    GlobalApp.getInstance().showToast(getResources().getString(R.string.track_app_min_one_error), activity);
                                }
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes closes the dialog and keeps the unsaved toggles, leaving the user on
                        // this screen.
                        dialog.cancel();
                        GlobalApp.getInstance().showToast("", activity);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Three outcomes: unsaved changes open the confirm dialog; otherwise, with at least one app
     * tracked in storage, the back stack is popped; with none stored, a toast refuses to leave.
     */
    private void exitOrConfirm() {

        if (hasChanges()) {
            showConfirmDialog(R.string.track_app_list_change);
        } else {
            if (GlobalApp.getInstance().getStorage().countTrackedApps() > 0) {
                // With an empty back stack nothing happens and the screen stays.
                if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0)
                    activity.getSupportFragmentManager().popBackStack();
            } else {
                GlobalApp.getInstance().showToast(getResources().getString(R.string.track_app_min_one_error), activity);
            }
        }
    }
}
