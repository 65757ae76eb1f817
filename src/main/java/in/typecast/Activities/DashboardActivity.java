package in.typecast.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.blackhole.R;
import in.typecast.e.EmptyCallback;
import in.typecast.e.FragmentCallback;
import in.typecast.fragments.BaseFragment;
import in.typecast.fragments.DashboardFragment;
import in.typecast.fragments.TrackingAppListFragment;

/**
 * Hosts the screens. Shows the tracking list until an app is tracked, else the dashboard, and
 * hands back presses to the screen that registered last.
 */
public class DashboardActivity extends AppCompatActivity implements EmptyCallback, FragmentCallback {
    private BaseFragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        if (savedInstanceState == null) {
            BaseFragment first = GlobalApp.getInstance().getStorage().countTrackedApps() == 0
                    ? new TrackingAppListFragment() : DashboardFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_layout_activity_dashboard, first, first.getClass().getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onFragmentReady(BaseFragment f) {
        currentFragment = f;
    }

    @Override
    public void onBackPressed() {
        // A screen popped since it registered no longer takes back presses.
        if (currentFragment == null || !currentFragment.isAdded() || !currentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
