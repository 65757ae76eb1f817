/*
 * Declares a broadcast receiver with a no-argument constructor and an empty onReceive, so
 * delivering any intent to it changes nothing.
 */
package in.typecast.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverAppInstallRemove extends BroadcastReceiver {
	private final String logTag = "ReceiverAppIRU";

	public ReceiverAppInstallRemove() {
	}


//	install/remove broadcasts are currently ignored
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
