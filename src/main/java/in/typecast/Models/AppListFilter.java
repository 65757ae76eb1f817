package in.typecast.Models;

import android.widget.Filter;

import in.typecast.adapters.AppPackageAdapter;

import java.util.ArrayList;

public class AppListFilter extends Filter {

    private String TAG = "RiderActivityFilter";
    private AppPackageAdapter mAdapterRecyclerTracker;
    private ArrayList<AppInfo> originalArrayList = null;
    private ArrayList<AppInfo> backupArrayList = null;

    /**
     * The list passed in is the adapter's own list and gets filtered in place. A copy of its
     * starting contents is the source for every search.
     */
    public AppListFilter(AppPackageAdapter adapterRecyclerTracker, ArrayList<AppInfo> objectArrayList) {
        mAdapterRecyclerTracker = adapterRecyclerTracker;
        originalArrayList = objectArrayList;
        backupArrayList = new ArrayList<>();
        backupArrayList.addAll(originalArrayList);
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        // Matching ignores case and surrounding spaces, so " map " matches "Maps".
        String filterPattern = constraint.toString().toLowerCase().trim();
        FilterResults results = new FilterResults();
        if (backupArrayList == null) {
            backupArrayList = new ArrayList<AppInfo>();
        }
        if (originalArrayList == null) {
            originalArrayList = new ArrayList<AppInfo>();
        }
        // This runs on a background thread, so the matches go to a new list and the adapter's list
        // is left to publishResults. An empty query gives the full copy.
        ArrayList<AppInfo> filteredList = new ArrayList<AppInfo>();
        if (filterPattern.length() == 0) {
            filteredList.addAll(backupArrayList);
        } else {
            for (AppInfo appObject : backupArrayList) {
                if (appObject.getAppName().toLowerCase().contains(filterPattern)) {
                    filteredList.add(appObject);
                }
            }
        }
        results.values = filteredList;
        results.count = filteredList.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
        // Runs on the UI thread, which also reads the adapter's list.
        originalArrayList.clear();
        originalArrayList.addAll((ArrayList<AppInfo>) results.values);
        mAdapterRecyclerTracker.notifyDataSetChanged();
    }
}
