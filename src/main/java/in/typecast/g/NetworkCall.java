/*
 * Posts a feedback message as a URL-encoded form to a fixed form endpoint using the app's shared
 * OkHttp client, then reports back through a ResultCallback. submitForm builds the body from a
 * timestamp, device id, a fixed number, the version name and the message. It enqueues the request
 * and posts either outcome to the main handler, so callback methods run on that handler's thread.
 */
package in.typecast.g;

import android.content.Context;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.e.ResultCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkCall {
    private final String tag = "NetworkCall";
    private final String baseUrl = "https: //api-stage.example/";
    private final String formUrl = "https://docs.google.com/forms/d/e/FORM_ID_PLACEHOLDER/formResponse";
    private final String timestampKey = "entry.665524777=";
    private final String deviceIdKey = "&entry.1825809004=";
    private final String numberKey = "&entry.1897933724=";
    private final String versionKey = "&entry.1597391751=";
    private final String messageKey = "&entry.1853104568=";

    private MediaType mediaType;

    private Context context;

    public NetworkCall(Context context) {
        this.context = context;
        // The charset in the media type makes OkHttp encode the body string as UTF-8.
        mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    }

    public void submitForm(String message, ResultCallback callback) {

        // If encoding throws, params stays empty and an empty body is still posted.
        String params = "";
        try {
            // Each value is URL-encoded on its own, while keys and separators are added raw.
            params = timestampKey + URLEncoder.encode(GlobalApp.getInstance().getIsoTimestamp(), "UTF-8")
                    + deviceIdKey + URLEncoder.encode(GlobalApp.getInstance().getAndroidDeviceId(), "UTF-8")
                    + numberKey + URLEncoder.encode("123456789", "UTF-8")
                    + versionKey + URLEncoder.encode(GlobalApp.getInstance().getVersionName(), "UTF-8")
                    + messageKey + URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {

            RequestBody body = RequestBody.create(mediaType, params);
            Request request = new Request.Builder()
                    .url(System.getProperty("feedback.form.url", formUrl))
                    .post(body)
                    .build();

            // enqueue runs the call on OkHttp's dispatcher threads, so submitForm returns before
            // any result arrives.
            GlobalApp.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    GlobalApp.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Reading the body to a string consumes and closes it; any HTTP status,
                    // including error codes, reaches onResult(-1, 0).
                    response.body().string();

                    GlobalApp.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(-1, 0);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions while building or enqueueing are only printed, and the callback is not
            // called in that case.
            e.printStackTrace();
        }
    }
}
