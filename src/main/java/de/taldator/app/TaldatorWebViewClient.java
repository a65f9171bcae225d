package de.taldator.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;
import com.getcapacitor.Logger;

import java.util.Locale;
import java.util.Set;

/**
 * Hält die Navigation im App-eigenen Host und schickt erlaubte Links anderer
 * Ziele an den System-Handler.
 */
public class TaldatorWebViewClient extends BridgeWebViewClient {

    private static final String TAG = "TaldatorWebViewClient";

    private static final Set<String> EXTERNAL_SCHEMES = Set.of(
        "http",
        "https",
        "mailto",
        "tel",
        "sms",
        "geo"
    );
    private static final int MAX_AUTH_ATTEMPTS = 2;

    private int authAttempts = 0;

    public TaldatorWebViewClient(Bridge bridge) {
        super(bridge);
    }

    /** Einzige Origin, die in der WebView laden darf: exakt https://<APP_HOST>. */
    static boolean isOwnOrigin(Uri uri) {
        if (uri == null) return false;

        int port = uri.getPort();

        return (
            "https".equalsIgnoreCase(uri.getScheme()) &&
            BuildConfig.APP_HOST.equalsIgnoreCase(uri.getHost()) &&
            (port == -1 || port == 443)
        );
    }

    // Der eigene Origin läuft über Capacitors Routing; alles andere wird hier geprüft.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // The scheme is lowercased once so that comparisons and the EXTERNAL_SCHEMES lookup also
        // match "Http" or "MAILTO". A missing scheme becomes "" and is rejected in openExternal.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);

        if (isOwnOrigin(uri)) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        boolean main = request.isForMainFrame();

        if (scheme.equals("about")) {
            // about:blank may load in any frame. Other about: URLs are blocked only in the main
            // frame, and no about: URL reaches openExternal.
            return main && !"about:blank".equalsIgnoreCase(uri.toString());
        }
        if (scheme.equals("data") || scheme.equals("blob")) {
            if (main) {
                Logger.warn(TAG, "data:/blob: im Hauptrahmen verworfen");
                return true;
            }
            return false;
        }

        // Same-origin-Upgrade http://<APP_HOST> → https://<APP_HOST> im Hauptrahmen.
        if (main && scheme.equals("http") && BuildConfig.APP_HOST.equalsIgnoreCase(uri.getHost())) {
            view.loadUrl(
                uri.buildUpon().scheme("https").encodedAuthority(BuildConfig.APP_HOST).build().toString()
            );
            return true;
        }

        // http/https in Unterrahmen lädt die WebView selbst; alles andere geht an openExternal.
        if (!main && (scheme.equals("https") || scheme.equals("http"))) {
            return false;
        }

        openExternal(view, uri, scheme);

        return true;
    }

    private void openExternal(WebView view, Uri uri, String scheme) {
        // Schemes outside EXTERNAL_SCHEMES are dropped with only a log line; the user sees
        // nothing.
        if (!EXTERNAL_SCHEMES.contains(scheme)) {
            Logger.warn(TAG, "Link mit nicht erlaubtem Schema verworfen: " + scheme);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // BROWSABLE limits targets to activities that accept links from a browser. NEW_TASK lets
        // the start work from a non-Activity context.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(view.getContext(), R.string.no_app_for_link, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Credentials kommen nur aus BuildConfig. Fehlen sie (leer), wird Basic Auth abgebrochen.
        String user = BuildConfig.DEV_AUTH_USER;
        String password = BuildConfig.DEV_AUTH_PASSWORD;

        String currentUrl = view.getUrl();
        // Keine Credentials an eine über Klartext-HTTP geladene Seite.
        boolean cleartextPage = currentUrl != null
            && currentUrl.regionMatches(true, 0, "http:", 0, 5);

        // Every condition must hold. A third challenge before the next onPageFinished is
        // cancelled, since MAX_AUTH_ATTEMPTS is 2.
        boolean allowed = !user.isEmpty()
            && !password.isEmpty()
            && BuildConfig.APP_HOST.equalsIgnoreCase(host)
            && !cleartextPage
            && authAttempts < MAX_AUTH_ATTEMPTS;

        if (!allowed) {
            handler.cancel();
            return;
        }

        // Begrenzt die Versuche pro Seite, damit wiederholte 401 nicht endlos laufen.
        authAttempts++;
        handler.proceed(user, password);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Each finished page starts again with MAX_AUTH_ATTEMPTS tries.
        authAttempts = 0;
        super.onPageFinished(view, url);
    }

    // Unterdrückt die Behandlung von HTTP-Fehlern durch BridgeWebViewClient.
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {}
}
