package in.typecast.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.blackhole.R;
import in.typecast.e.MessageCallback;
import in.typecast.tasks.AppLaunchTask;

/**
 * Launcher. With usage access it refreshes the app list and usage, then opens the dashboard host;
 * without it the user is sent to the usage-access settings.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (GlobalApp.getInstance().hasUsageStatsPermission()) {
            ProgressBar progressBar = findViewById(R.id.progress_bar_splash);
            new AppLaunchTask(getApplicationContext(), progressBar, new MessageCallback() {
                @Override
                public void onMessage(Object... args) {
                    startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                    finish();
                }
            }).execute();
        } else {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            finish();
        }
    }
}
