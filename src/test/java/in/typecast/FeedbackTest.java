/*
 * Exercises the feedback screen, reached from the dashboard through the navigation. A local
 * MockWebServer receives the form posts at the URL set in the feedback.form.url property. Tests
 * type into the text field, press submit, and then wait on toasts, the recorded request or the
 * screen on top of the host. A successful post must be a url-encoded form of five fields and must
 * return to the dashboard. Empty text, a lost connection and back presses each keep or leave the
 * screen as their test names say, and a draft must survive recreation.
 */
package in.typecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;

import in.typecast.Activities.DashboardActivity;
import in.typecast.blackhole.R;
import in.typecast.fragments.DashboardFragment;
import in.typecast.fragments.FeedbackFragment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The feedback form, posted to a form server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private final MockWebServer formServer = new MockWebServer();
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity host;

    @Before
    public void setUp() throws Exception {
        formServer.start();
        // Set before the host opens, so the screen posts to the local server.
        System.setProperty("feedback.form.url", formServer.url("/formResponse").toString());
        // A fixed ANDROID_ID, so the device field of the post can be checked exactly as
        // "device-42".
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        Device.installApp("com.example.maps", "Maps");
        // Tracking an app makes the host start on the dashboard, from which the navigation opens
        // the feedback screen.
        Device.storeInstalledApps("com.example.maps");
        controller = Device.openHost();
        host = controller.get();
        NavigationTest.choose(host, "Feedback");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("feedback.form.url");
        formServer.shutdown();
    }

    private void type(String text) {
        ((TextInputEditText) host.findViewById(R.id.content_feedback_input_edit_text)).setText(text);
    }

    private void submit() {
        host.findViewById(R.id.submit_feedback_button).performClick();
    }

    @Test
    public void feedbackIsPostedAsAFormThenThanksAndCloses() throws Exception {
        formServer.enqueue(new MockResponse().setBody("ok"));
        // Leading and trailing spaces plus an ampersand: the post must carry the trimmed text,
        // with & encoded so it does not split the form.
        type("  Great app, thanks & more  ");

        submit();
        // Blocks up to 10 s and returns null if no request arrived.
        RecordedRequest request = formServer.takeRequest(10, TimeUnit.SECONDS);
        Device.waitFor(() -> "Thank you for the Feedback".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("POST", request.getMethod());
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        Map<String, String> fields = new LinkedHashMap<>();
        // Splits on & and then on the first = only, and decodes each value, so an encoded = or &
        // inside a value is kept.
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(parts[0], URLDecoder.decode(parts[1], "UTF-8"));
        }
        // A four-digit year, month and day, then T, the time to the second and a numeric offset
        // such as +0530.
        assertTrue(fields.get("entry.665524777").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4}"));
        assertEquals("device-42", fields.get("entry.1825809004"));
        assertEquals("123456789", fields.get("entry.1897933724"));
        assertEquals("1.11", fields.get("entry.1597391751"));
        assertEquals("Great app, thanks & more", fields.get("entry.1853104568"));
        // Exactly five fields; any extra field fails here.
        assertEquals(5, fields.size());
        assertTrue(Device.shown(host) instanceof DashboardFragment);
    }

    @Test
    public void emptyOrBlankFeedbackIsRefusedOnTheField() {
        // Blank text counts as empty after trimming, so both inputs must set the field error and
        // send nothing.
        for (String text : new String[]{"", "   "}) {
            type(text);
            submit();
            assertEquals("Empty Feedback!", ((TextInputLayout) host.findViewById(R.id.content_feedback_text_input_layout)).getError());
        }
        assertEquals(0, formServer.getRequestCount());
        assertTrue(Device.shown(host) instanceof FeedbackFragment);
    }

    @Test
    public void noConnectionKeepsTheScreenWithAToast() throws Exception {
        // Shutting the server down first makes the post fail to connect. That must show the
        // no-connection toast and keep the form open.
        formServer.shutdown();
        type("Great app");

        submit();
        String noConnection = host.getString(R.string.no_connection_error);
        Device.waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
        assertTrue(Device.shown(host) instanceof FeedbackFragment);
    }

    @Test
    public void backAsksOnlyWhenTextWasTyped() {
        // Back with typed text opens a dialog and stays on the form. After the text is cleared,
        // back goes straight to the dashboard without finishing the activity.
        type("Half a thought");
        host.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Device.shown(host) instanceof FeedbackFragment);

        ShadowDialog.getLatestDialog().dismiss();
        type("");
        host.onBackPressed();
        assertTrue(Device.shown(host) instanceof DashboardFragment);
        assertFalse(host.isFinishing());
    }

    @Test
    public void draftSurvivesRecreation() {
        type("Half a thought");

        // Text typed but not submitted must be restored into the field after recreate.
        host = controller.recreate().get();
        Device.waitForIdle();

        assertEquals("Half a thought",
                ((TextInputEditText) host.findViewById(R.id.content_feedback_input_edit_text)).getText().toString());
    }
}
