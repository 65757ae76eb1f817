/*
 * Shows a list of AppInfo rows with name and icon, where tracked apps get the accent background
 * and the others get the primary colour. Tapping a row flips its tracked flag, asks the owning
 * fragment to update its save button, and redraws all rows. The list is shared by reference with
 * AppListFilter, which rewrites its contents in place and refreshes this adapter. So the adapter
 * always displays the current filter result, while the filter keeps its own full copy for later
 * queries.
 */
package in.typecast.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import in.typecast.Models.AppInfo;
import in.typecast.Models.AppListFilter;
import in.typecast.blackhole.R;
import in.typecast.fragments.TrackingAppListFragment;

import java.util.ArrayList;

public class AppPackageAdapter extends RecyclerView.Adapter<AppPackageAdapter.PackageViewHolder> implements Filterable {
    private final String logTag = "AdapterRecyclerPackageList";
    @Override
    public Filter getFilter() {
        return filter;
    }
    private AppListFilter filter;
    private Context mContext = null;
    private TrackingAppListFragment mTrackingFragment=null;
    private ArrayList<AppInfo> mAppsList = null;

    public AppPackageAdapter(Context context, TrackingAppListFragment appTrackerListFragment, ArrayList<AppInfo> appsList) {
        mContext = context;
        mTrackingFragment =appTrackerListFragment;
        // The filter copies this list into its backup once, in its constructor. The list must
        // therefore already hold every app when the adapter is built, or later additions will
        // vanish after the first filter pass.
        mAppsList = appsList;
        //		set filter
        filter=new AppListFilter(this,mAppsList
        );
    }

    public  class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView appNameText;
        public final ImageView iconImage;

//      set view references
        public PackageViewHolder(View view) {
            super(view);
            appNameText = view.findViewById(R.id.package_app_name);
            iconImage = view.findViewById(R.id.package_app_image);
            view.setOnClickListener(this);
        }

//      handle app click
        @Override
        public void onClick(View view) {

//          toggle tracking of the clicked app
            AppInfo packageObject = mAppsList.get(getAdapterPosition());
            // The filter's backup holds the same AppInfo references, so a toggled flag stays in
            // place when the query changes.
            packageObject.setCurrentlyTracked(!packageObject.isCurrentlyTracked());
//			possibly display save button
            mTrackingFragment.updateSaveVisibility();
            // A full redraw makes onBindViewHolder pick the new background colour for the tapped
            // row.
            notifyDataSetChanged();
        }
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewTypeValue) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.tracker_row_layout, viewGroup, false);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PackageViewHolder viewHolder, int position) {
        viewHolder.appNameText.setText(String.valueOf(mAppsList.get(position).getAppName()));
        viewHolder.iconImage.setImageURI(Uri.parse(mAppsList.get(position).getIconPath()));

//		get color
        if (mAppsList.get(position).isCurrentlyTracked()) {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.AccentColor));
        }
        else {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.PrimaryColor));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return mAppsList != null ? mAppsList.size() : 0;
    }
}
