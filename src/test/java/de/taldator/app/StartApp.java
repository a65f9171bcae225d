/*
 * Builds a started MainActivity for the other tests. Run on its own, it prints the URL the WebView
 * loaded and the class of its WebViewClient.
 */
package de.taldator.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app the way Android does, with Robolectric as the host, and prints what it shows:
 * {@code mvn -q test -Dtest=StartApp}. Surefire's default includes leave it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Gives the host a WebView package (the device's part), then creates, starts, resumes and shows MainActivity. */
    static MainActivity start() {
        // The package is registered before buildActivity, because the activity creates its WebView
        // during setup.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void run() {
        // The shadow records the last URL handed to the WebView's load calls, so the printout
        // shows what the activity asked for.
        WebView webView = start().getBridge().getWebView();
        System.out.println("Loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("WebViewClient: " + shadowOf(webView).getWebViewClient().getClass().getName());
    }
}
