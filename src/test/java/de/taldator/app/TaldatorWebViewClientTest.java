/*
 * Drives the activity's installed WebViewClient directly with handmade requests. It checks which
 * URLs the client lets the WebView load, which it sends out as intents, and how it upgrades plain
 * http on the own host. It also covers how the client treats basic-auth and HTTP-error callbacks.
 * Fields are rebuilt for every test, so intents and toasts recorded in one test do not carry over.
 */
package de.taldator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.getcapacitor.WebViewListener;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaldatorWebViewClientTest {

    private final MainActivity activity = StartApp.start();
    private final WebView webView = activity.getBridge().getWebView();
    /**
     * The client is taken from the WebView's shadow, so it is the instance the activity installed,
     * not a new one.
     */
    private final WebViewClient client = shadowOf(webView).getWebViewClient();

    /**
     * Only the URL and the frame vary. Every request is a GET with a gesture, no redirect and no
     * headers, so results depend on those two inputs alone.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** True where the client stops the WebView from loading the URL. */
    private boolean blocks(String url, boolean mainFrame) {
        return client.shouldOverrideUrlLoading(webView, request(url, mainFrame));
    }

    @Test
    public void ownOriginAboutDataBlobAndSubFramesFollowTheFrameRules() {
        // In the main frame, the own https host and about:blank load, while about:srcdoc, data:
        // and blob: are refused. In a sub frame all of them load, even foreign http or https
        // hosts.
        assertFalse(blocks("https://app.example/rechner", true));
        assertFalse(blocks("about:blank", true));
        assertFalse(blocks("about:blank", false));
        assertTrue(blocks("about:srcdoc", true));
        assertFalse(blocks("about:srcdoc", false));
        assertTrue(blocks("data:text/html,x", true));
        assertFalse(blocks("data:text/html,x", false));
        assertTrue(blocks("blob:https://app.example/1", true));
        assertFalse(blocks("blob:https://app.example/1", false));
        assertFalse(blocks("https://other.example/", false));
        assertFalse(blocks("http://other.example/", false));
        // None of these URLs, refused or allowed, started an outside activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ownHostOverHttpIsUpgradedInTheMainFrame() {
        // The client refuses the http load and itself loads the same path and query over https,
        // keeping ?x=1.
        assertTrue(blocks("http://app.example/rechner?x=1", true));
        assertEquals("https://app.example/rechner?x=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksToOtherHostsOpenABrowsableViewIntent() {
        // A foreign host in the main frame is refused and handed to another app as a browsable
        // view intent in a new task.
        assertTrue(blocks("https://other.example/seite", true));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://other.example/seite"), intent.getData());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Upper-case MAILTO still goes out, and its data string passes through unchanged.
        blocks("MAILTO:info@other.example", true);
        assertEquals("MAILTO:info@other.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAnAppForTheLinkAToastSaysSo() {
        // With activity checking on, Robolectric throws ActivityNotFoundException when nothing
        // resolves the intent, and the toast has to appear in that case.
        shadowOf(activity.getApplication()).checkActivities(true);
        blocks("https://other.example/", true);
        assertEquals(activity.getString(R.string.no_app_for_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherOrMissingSchemesStartNothing() {
        // An intent: URL and a bare relative string are both refused without launching anything.
        assertTrue(blocks("intent://scan#Intent;end", true));
        assertTrue(blocks("seite", true));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void basicAuthIsCancelledWithoutBuildConfigCredentials() {
        // The one-element array lets the anonymous handler record that it was called.
        boolean[] cancelled = {false};
        // Calling proceed fails the test, so the client must cancel rather than answer with any
        // credentials.
        client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override public void cancel() { cancelled[0] = true; }
            @Override public void proceed(String user, String password) { fail("proceeded"); }
        }, "app.example", "Taldator");
        assertTrue(cancelled[0]);
    }

    @Test
    public void httpErrorsDoNotReachCapacitor() {
        boolean[] told = {false};
        // A listener on the bridge would be told if the error reached Capacitor's own handling.
        activity.getBridge().addWebViewListener(new WebViewListener() {
            @Override public void onReceivedHttpError(WebView view) { told[0] = true; }
        });
        // Even a 500 for a main-frame request on the own host must leave that listener untouched.
        client.onReceivedHttpError(webView, request("https://app.example/x", true),
            new WebResourceResponse("text/html", "UTF-8", 500, "Fehler", null, null));
        assertFalse(told[0]);
    }
}
