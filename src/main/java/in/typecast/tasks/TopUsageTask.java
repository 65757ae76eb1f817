/*
 * Finds today's most-used app on a background thread. It sums each package's recorded time between
 * the start of the adjusted day and now, and picks the largest sum. It returns an array of the
 * package details, that sum and the total for all packages. When nothing was recorded or every
 * total is zero, all three slots stay null, and the callback receives the array either way.
 */
package in.typecast.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.InstanceInfo;
import in.typecast.e.MessageCallback;

import java.util.HashMap;
import java.util.Map;

public class TopUsageTask extends AsyncTask<Void, Integer, Object[]> {
    private final String logTag = "TopUsageAsyncTask";
    private Context context;
    private MessageCallback callback;

    public TopUsageTask(Context context, MessageCallback messageCallback) {
        this.context = context;
        this.callback = messageCallback;
    }

//compute usage data
    @Override
    protected Object[] doInBackground(Void... voids) {
        return computeTopUsage();
    }

    private Object[] computeTopUsage() {
        //create container
       Object[] outParams=new Object[3];

        //      determine today start
        long currentTimestamp = System.currentTimeMillis();
        //adjust offset
        currentTimestamp += GlobalApp.getInstance().getTimeOffset();
        // Both bounds use offset-adjusted time, and the start is floored to a whole day. For
        // example, an adjusted time of 129,600,000 ms minus its remainder of 43,200,000 gives a
        // start of 86,400,000.
        long startTimestamp = currentTimestamp - (currentTimestamp % DateUtils.DAY_IN_MILLIS);

        //find top app info
        Map<String, Long> packageUsageMap = new HashMap<>();
        Long totalTimeForUsageApps = 0L;

        //create package usage map from today's usage stats
        for (InstanceInfo usageInfo : GlobalApp.getInstance().getStorage().loadInstancesBetween(startTimestamp, currentTimestamp)) {
            if (packageUsageMap.containsKey(usageInfo.getPackageName())) {
                // Repeated instances of one package add up. For example, records of 60,000 and
                // 30,000 ms for one package leave 90,000 in the map.
                packageUsageMap.put(usageInfo.getPackageName(), packageUsageMap.get(usageInfo.getPackageName()) + usageInfo.getTimeSpent());
            } else {
                packageUsageMap.put(usageInfo.getPackageName(), usageInfo.getTimeSpent());
            }
            //increment total usage
            totalTimeForUsageApps += usageInfo.getTimeSpent();
        }

        //factor in total usage time
        if (totalTimeForUsageApps > 0) {
            //determine top app used package
            Long usageValue = 0L;
            // The empty string means no package has been found yet; the check below relies on real
            // package names never being empty.
            String topAppPackage = "";
            for (Map.Entry<String, Long> usageEntry : packageUsageMap.entrySet()) {
                // Strict comparison keeps the first package seen on a tie, and HashMap iteration
                // order decides which package that is.
                if (usageEntry.getValue() > usageValue) {
                    topAppPackage = usageEntry.getKey();
                    usageValue = usageEntry.getValue();
                }
            }

            //if top app found
            if (!TextUtils.isEmpty(topAppPackage) && usageValue > 0) {
                //get app info object
					outParams[0]=GlobalApp.getInstance().getStorage().getPackageDetails(topAppPackage);
					// Both values are stored boxed as Long; readers cast them back with (long),
					// which unboxes.
					outParams[1]=usageValue;
					outParams[2]=totalTimeForUsageApps;
            }
        }

//		return usage data
        return outParams;
    }

    //	notify caller on complete
    @Override
    protected void onPostExecute(Object[] outParams) {

        //notify caller
        notifyResult(outParams);
    }

    /**
     * Passing the array to the varargs method hands over the same array, so receivers read slots 0
     * to 2 directly as messageItems.
     */
    protected void notifyResult(Object[] outParams) {

        if (callback != null) {
            //notify update result
            callback.onMessage(outParams);
        }
    }
}
