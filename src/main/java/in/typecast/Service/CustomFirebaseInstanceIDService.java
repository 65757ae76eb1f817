/*
 * Responds to each Firebase token refresh by calling d() on the FirebaseInstanceId singleton and
 * doing nothing else.
 */
package in.typecast.Service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService {
	private final String logTag = "CustFirebaseInstanceID";
	public CustomFirebaseInstanceIDService() {
	}

	@Override
	public void onTokenRefresh() {
		FirebaseInstanceId.getInstance().d();
	}

}
