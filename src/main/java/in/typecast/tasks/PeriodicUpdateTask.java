package in.typecast.tasks;

import android.content.Context;
import android.os.AsyncTask;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.AppInfo;
import in.typecast.e.MessageCallback;

import java.util.ArrayList;

/**
 * Does the same update as AppLaunchTask without progress. TaskUpdateJobService runs it
 * periodically.
 */
public class PeriodicUpdateTask extends AsyncTask<Void, Integer, Void> {
	private final String logTag = "PeriodicUpdateTDAT";
	private Context context;
	private MessageCallback callback;

	public PeriodicUpdateTask(Context context, MessageCallback messageCallback) {
		this.context = context;
		this.callback = messageCallback;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		return refreshUsageData();
	}

//	on task complete, notify caller
	@Override
	protected void onPostExecute(Void noResult) {
		//notify caller
		notifyFinished(noResult);
	}

//	remove obsolete entries and get current updates
	private Void refreshUsageData() {

		try {

//			update app list query to detect new/updated apps
			ArrayList<AppInfo> trackingApps = GlobalApp.getInstance().getStorage().loadApps(true);
			ArrayList<AppInfo> allApps = GlobalApp.getInstance().getInstalledLaunchableApps();
			// Only apps not already stored, by AppInfo.equals, remain to be inserted.
			allApps.removeAll(trackingApps);
			//insert package list in SQLite
			//all other apps are unique
			GlobalApp.getInstance().getStorage().saveApps(allApps);

			//sync db
			GlobalApp.getInstance().syncUsageStats();

		} catch (Exception exp) {
			//do nothing
		}
		// Any failure is swallowed, and callers get message 1 regardless.
		return null;
	}

	//	notify caller on db updated
	protected void notifyFinished(Void result) {
		if (callback != null) {
			//let it be known that list updated
			callback.onMessage(1);
		}
	}
}
