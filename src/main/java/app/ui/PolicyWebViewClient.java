package app.ui;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for the privacy policy page; keeps navigation
 * inside the WebView.
 */
public final class PolicyWebViewClient extends WebViewClient {
	/**
	 * The fragment whose binding holds the WebView that loads every link.
	 */
	public final PrivacyFragment owner;

	public PolicyWebViewClient(PrivacyFragment owner) {
		this.owner = owner;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// Reloads the requested URL in this WebView instead of an external browser; true stops the
		// original load.
		owner.binding.webView.loadUrl(request.getUrl().toString());
		return true;
	}
}
