/*
 * Checks, under Robolectric, how MainActivity sets up its Capacitor WebView and handles back
 * navigation. Each test gets a freshly started activity from StartApp, because JUnit builds a new
 * instance for every test method and the fields start the app. The tests then read the WebView's
 * state through Robolectric's shadow.
 */
package de.taldator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity activity = StartApp.start();
    private final WebView webView = activity.getBridge().getWebView();

    @Test
    public void startLoadsOwnHostThroughHardenedClient() {
        assertEquals("https://app.example", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof TaldatorWebViewClient);
    }

    @Test
    public void backGoesBackInTheWebViewExceptOnTheStartPage() {
        // The two history entries give back somewhere to go. /rechner is not a start page, so the
        // dispatcher steps the WebView back instead of closing the activity.
        shadowOf(webView).pushEntryToHistory("https://app.example");
        shadowOf(webView).pushEntryToHistory("https://app.example/rechner");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("https://app.example", webView.getUrl());
        assertFalse(activity.isFinishing());

        // With index.php on top, the WebView could still go back. The activity finishes anyway,
        // because index.php counts as the start page.
        shadowOf(webView).pushEntryToHistory("https://app.example/index.php");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(webView.canGoBack());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startPageIsOnlyTheRootOfTheOwnHostOverHttps() {
        assertTrue(MainActivity.isStartPage("https://app.example"));
        assertTrue(MainActivity.isStartPage("https://app.example/"));
        assertTrue(MainActivity.isStartPage("https://app.example/index.php"));
        assertFalse(MainActivity.isStartPage("https://other.example/"));
        // Plain http on the own host does not count, and neither does any path other than the root
        // and index.php. Null gives false rather than throwing.
        assertFalse(MainActivity.isStartPage("http://app.example/"));
        assertFalse(MainActivity.isStartPage("https://app.example/rechner"));
        assertFalse(MainActivity.isStartPage(null));
    }

    @Test
    public void pluginRemovesCapacitorsNativeInterfacesAndFileAccess() {
        assertNull(shadowOf(webView).getJavascriptInterface("CapacitorCookiesAndroidInterface"));
        assertNull(shadowOf(webView).getJavascriptInterface("CapacitorHttpAndroidInterface"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("androidBridge"));
        // Besides the removed interfaces, the WebView must also have file access switched off.
        assertFalse(webView.getSettings().getAllowFileAccess());
    }
}
