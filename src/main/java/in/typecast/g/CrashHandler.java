/*
 * Turns a crash into a restart: on an uncaught exception it launches SplashActivity in a new task,
 * shows a long toast and ends the process.
 */
package in.typecast.g;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import in.typecast.Activities.SplashActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private String tag = "ROMAExceptionHandler";
    private Context context = null;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context;
        // Captures whichever default handler is installed at the moment this object is built.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK is required when starting an activity from a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        // A toast needs a looper, which a background thread may lack.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        Toast.makeText(context, "Data handled by ROMA is too large... Restarting the app...", Toast.LENGTH_LONG).show();

        System.exit(0);
        defaultHandler.uncaughtException(thread, ex);
    }
}
