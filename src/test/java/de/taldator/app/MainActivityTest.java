package de.taldator.app;

import static org.junit.Assert.assertEquals;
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
}
