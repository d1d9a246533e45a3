/*
 * Holds the fragment's WebView for later access; the root layout passed to the constructor is not
 * stored.
 */
package webview;

import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class WebFragmentBinding {
  public final WebView webView;

  public WebFragmentBinding(ConstraintLayout rootView, WebView webView) {
    this.webView = webView;
  }
}
