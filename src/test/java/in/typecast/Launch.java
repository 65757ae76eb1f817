/*
 * Drives a full cold start under Robolectric with native graphics and checks nothing. It grants
 * usage access and installs two apps, each with one foreground/background pair a few minutes
 * before now. It then starts the splash from the package's own launch intent and builds whichever
 * activity the splash starts next. That activity's decor view is drawn into a bitmap written to
 * target/screen.png, and the activity class and the fragment in the dashboard root are printed.
 */
package in.typecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import in.typecast.Activities.SplashActivity;
import in.typecast.blackhole.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would: usage access granted, two launchable apps with some usage
 * today, then the launcher activity. Saves target/screen.png and prints what is shown.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Device.setUsageAccess(true);
        Device.installApp("com.example.maps", "Maps");
        Device.installApp("com.example.calculator", "Calculator");
        long now = System.currentTimeMillis();
        // Maps is in front from 10 to 5 minutes ago and Calculator from 200 to 100 seconds ago, so
        // both pairs end before now and both apps have usage to show.
        Device.addEvent("com.example.maps", now - 600_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        Device.addEvent("com.example.maps", now - 300_000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        Device.addEvent("com.example.calculator", now - 200_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        Device.addEvent("com.example.calculator", now - 100_000, UsageEvents.Event.MOVE_TO_BACKGROUND);

        Intent launcher = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        // setup() runs the splash through create, start and resume, but its onward start may come
        // later, so the next step polls until a started activity is queued.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Device.waitFor(() -> shadowOf(Device.app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(Device.app()).getNextStartedActivity();
        // The target class is read from the started intent's component, so the run follows
        // wherever the splash went; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> host = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast to AppCompatActivity is what makes getSupportFragmentManager available for the
        // fragment lookup below.
        AppCompatActivity shown = (AppCompatActivity) Robolectric.buildActivity(host, next).setup().get();
        Device.waitForIdle();

        View root = shown.getWindow().getDecorView();
        // Width and height come from the layout done during setup; a zero size would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect for lossless PNG output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // findFragmentById returns null when the dashboard container holds nothing, and that case
        // is printed as "none".
        Fragment fragment = shown.getSupportFragmentManager().findFragmentById(R.id.root_layout_activity_dashboard);
        System.out.println("Activity shown: " + shown.getClass().getName());
        System.out.println("Fragment shown: " + (fragment == null ? "none" : fragment.getClass().getName()));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
