package de.taldator.app;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.splashscreen.SplashScreen;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Splash vor super.onCreate() installieren.
    SplashScreen.installSplashScreen(this);

    // Plugin vor super.onCreate() registrieren, das die Bridge aufbaut.
    registerPlugin(TaldatorHardeningPlugin.class);
    super.onCreate(savedInstanceState);

    // Without a bridge or WebView no callback is registered, so Back keeps the activity's default
    // behaviour.
    if (bridge == null || bridge.getWebView() == null) return;

    // Statt finish() zuerst in der WebView zurückgehen, außer die WebView zeigt die
    // App-Startseite — dann schließt Zurück die App.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        WebView webView = bridge.getWebView();

        // On the start page (empty path, "/" or "/index.php") Back closes the app even if WebView
        // history exists.
        if (webView != null && webView.canGoBack() && !isStartPage(webView.getUrl())) {
          webView.goBack();
          return;
        }

        finish();
      }
    });
  }

  static boolean isStartPage(String rawUrl) {
    if (rawUrl == null) return false;

    Uri uri = Uri.parse(rawUrl);

    if (!"https".equalsIgnoreCase(uri.getScheme()) || !BuildConfig.APP_HOST.equalsIgnoreCase(uri.getHost())) {
      return false;
    }

    String path = uri.getPath();

    return path == null || path.isEmpty() || "/".equals(path) || "/index.php".equals(path);
  }
}
