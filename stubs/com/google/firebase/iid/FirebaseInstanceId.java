/* Stand-in for Firebase Instance ID (a Google service, not rebuilt here): a token made on this device. */
package com.google.firebase.iid;

import android.util.Log;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The token, made once; each request is logged. */
    public synchronized String d() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        Log.i("FirebaseInstanceId", "token requested");
        return token;
    }
}
