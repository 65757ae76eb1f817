/*
 * Posts a daily usage summary as a scheduled job. onStartJob starts TopUsageTask, and its callback
 * receives the most-used app, that app's time today and the total time today. When both times are
 * positive, a minimum-priority notification shows the total in the title and the top app's time in
 * the body. jobFinished is reached from the callback's finally block, so the job is released
 * whether or not a notification is posted.
 */
package in.typecast.Service;

import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import in.typecast.Activities.SplashActivity;
import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.AppInfo;
import in.typecast.tasks.TopUsageTask;
import in.typecast.blackhole.R;
import in.typecast.e.MessageCallback;

public class ShowTopUsageNotificationJobService extends JobService {

    private final String TAG="TopUsageJobService";

    @Override
    public boolean onStartJob(final JobParameters params) {
        //update top usage data
        TopUsageTask taskGetData= new TopUsageTask(getApplicationContext(), new MessageCallback() {
            @Override
            public void onMessage(Object... messageItems) {
                try {
                    AppInfo topAppInfo = (AppInfo) messageItems[0];
                    // When the task found no usage, these slots are null and unboxing throws
                    // NullPointerException; the empty catch turns that into "no notification"
                    // rather than a crash.
                    long topUsedOfToday = (long) messageItems[1];
                    long usedTimeToday = (long) messageItems[2];

                    //if not null, show notification
                    if (usedTimeToday > 0 && topUsedOfToday > 0) {
                        showTopUsageNotification(topAppInfo, topUsedOfToday, usedTimeToday);
                    }
                } catch (Exception  e) {
                } finally {
                    // The false argument asks the scheduler not to reschedule this run.
                    jobFinished(params, false);
                }
            }
        });
        taskGetData.execute();

        // Returning true tells the scheduler the work continues on the task's thread until
        // jobFinished is called from the callback.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a run stopped early by the system is not retried.
        return false;
    }

    //  create time given in ms to min-date in string
    private void showTopUsageNotification(AppInfo app, long appUsageTimeToday, long appUsageTimeOverall) {

        //create total time string
        int minutes = (int) ((appUsageTimeOverall / DateUtils.MINUTE_IN_MILLIS) % 60);
        // Each unit is taken from whole milliseconds and seconds are dropped. For example,
        // 5,400,000 ms gives minutes 90 % 60 = 30, hours 1 and days 0, so the string is "1h 30m".
        // Anything under one minute leaves the string empty.
        int hours = (int) ((appUsageTimeOverall / DateUtils.HOUR_IN_MILLIS) % 24);
        int days = (int) ((appUsageTimeOverall / DateUtils.DAY_IN_MILLIS) % 30);
        String totalTimeString = "";
        if (days > 0) {
            totalTimeString = days + "d ";
        }
        if (hours > 0) {
            totalTimeString += hours + "h ";
        }
        if (minutes > 0) {
            totalTimeString += minutes + "m";
        }


        //create top app time string
        int minutes_app = (int) ((appUsageTimeToday / DateUtils.MINUTE_IN_MILLIS) % 60);
        int hours_app = (int) ((appUsageTimeToday / DateUtils.HOUR_IN_MILLIS) % 24);
        int days_app = (int) ((appUsageTimeToday / DateUtils.DAY_IN_MILLIS) % 30);
        String appUsageTimeTodayString = "";
        if (days_app > 0) {
            appUsageTimeTodayString = days_app + "d ";
        }
        if (hours_app > 0) {
            appUsageTimeTodayString += hours_app + "h ";
        }
        if (minutes_app > 0) {
            appUsageTimeTodayString += minutes_app + "m";
        }
        // The resource text is followed directly by the formatted total, so any separating space
        // has to come from the resource.
        String notificationTitle = getResources().getString(R.string.usage_notification_title) + totalTimeString;
        String notificationContent = getResources().getString(R.string.usage_notification_content) + app.getAppName() + ": " +appUsageTimeTodayString;

        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // The notification is posted to the "TOP_USAGE_CHANNEL" channel id, so it is shown only if
        // a channel with that id exists on platforms with notification channels.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "TOP_USAGE_CHANNEL")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(notificationTitle)
                .setContentText(notificationContent)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_MIN);



        // A fixed id makes each day's summary replace the previous one instead of adding a new
        // notification.
        int mNotificationId = 1641;

        // Builds the notification and issues it.
        GlobalApp.getInstance().getNotificationManager().notify(mNotificationId, mBuilder.build());
    }
}
