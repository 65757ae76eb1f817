/*
 * Refreshes the stored app list on a background thread and reports progress to an optional
 * progress bar. It loads the apps already stored, removes them from the installed launchable apps,
 * saves the remainder and then syncs usage stats. It publishes 0, 20, 40, 60, 90 and 100 along the
 * way. Any exception ends the sequence early and is swallowed, and the callback still receives 1.
 */
package in.typecast.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.Models.AppInfo;
import in.typecast.e.MessageCallback;

import java.util.ArrayList;

public class AppLaunchTask extends AsyncTask<Void, Integer, Void> {
	private final String logTag = "AppLaunchTDUAT";
	private Context context;
	private MessageCallback callback;
	private ProgressBar progressBar = null;

	public AppLaunchTask(Context context, ProgressBar progressBar, MessageCallback messageCallback) {
		this.context = context;
		this.progressBar = progressBar;
		this.callback = messageCallback;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		return updateAppList();
	}

//	on task complete, notify caller
	@Override
	protected void onPostExecute(Void noResult) {
		//notify caller
		notifyFinished(noResult);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
//		update progress bar
		updateProgress(values);
	}

	private Void updateAppList() {

		try {
			publishProgress(0);
//			fetch db list
			ArrayList<AppInfo> packageInfoList = GlobalApp.getInstance().getStorage().loadApps(true);
			publishProgress(20);
//			update list

			ArrayList<AppInfo> packageInfoListOther = GlobalApp.getInstance().getInstalledLaunchableApps();
			publishProgress(40);
//			find unique apps array
			packageInfoListOther.removeAll(packageInfoList);
			publishProgress(60);
//			insert unique packages list in SQLite
			GlobalApp.getInstance().getStorage().saveApps(packageInfoListOther);
			publishProgress(90);

			//sync db
			GlobalApp.getInstance().syncUsageStats();
			publishProgress(100);

		} catch (Exception exp) {

		}
		return null;
	}

	protected void updateProgress(Integer... values) {
		if(progressBar!=null) {
			// values[0] is the single value passed to publishProgress, applied on the UI thread.
			progressBar.setProgress(values[0]);
		}
	}

	//	notify caller on db updated
	protected void notifyFinished(Void result) {
		if (callback != null) {
			//notify list updated
			callback.onMessage(1);
		}
	}
}
