package de.taldator.app;

import android.webkit.WebView;

import androidx.webkit.WebViewFeature;

import com.getcapacitor.Logger;
import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Härtet die Capacitor-WebView:
 *
 * <ul>
 *   <li>Entfernt die Capacitor-Bridge-Interfaces, die die App nicht braucht.</li>
 *   <li>Deaktiviert Datei-Zugriff über file://.</li>
 *   <li>Setzt den eigenen {@link TaldatorWebViewClient}.</li>
 * </ul>
 */
@CapacitorPlugin(name = "TaldatorHardening")
public class TaldatorHardeningPlugin extends Plugin {

    private static final String TAG = "TaldatorHardening";

    /** Bridge-Interfaces, die aus der WebView entfernt werden. */
    static final String[] REMOVED_INTERFACES = {
        "CapacitorCookiesAndroidInterface",
        "CapacitorHttpAndroidInterface",
    };

    @Override
    public void load() {
        WebView webView = bridge.getWebView();

        // Page script then cannot reach Capacitor's native cookie and HTTP handlers. Any name
        // added to REMOVED_INTERFACES is stripped the same way at load.
        for (String name : REMOVED_INTERFACES) {
            webView.removeJavascriptInterface(name);
        }

        // Kein Zugriff auf file://.
        webView.getSettings().setAllowFileAccess(false);

        // Eigener WebViewClient mit Origin-/Schema-Prüfung.
        bridge.setWebViewClient(new TaldatorWebViewClient(bridge));

        // This only logs. Loading continues either way, so on older WebViews the bridge stays
        // reachable through the fallback the message describes.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            Logger.warn(
                TAG,
                "WebView ohne WEB_MESSAGE_LISTENER: Capacitor-Bridge fällt auf addJavascriptInterface"
                    + " zurück (nicht auf den eigenen Origin beschränkt). Android System WebView"
                    + " aktualisieren."
            );
        }
    }
}
