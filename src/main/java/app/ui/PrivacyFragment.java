/*
 * Shows the privacy policy in a WebView. onCreateView inflates the layout, requires the policy
 * WebView and stores it in binding. onViewCreated then uses binding to set up the WebView and
 * installs a PolicyWebViewClient, which loads every requested URL into this same WebView. After
 * that it loads the Chinese or English asset page according to the device language. returnToMain
 * hands navigation back to MainActivity.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prinono.autolink.R;
import com.prinono.autolink.activity.MainActivity;
import webview.WebFragmentBinding;

import compat.InsetsControllerBase;

// ════════════════════════════════════════════════════════════════════════
// Privacy / Policy Fragment
// ════════════════════════════════════════════════════════════════════════

/**
 * Fragment that shows the app's privacy policy / terms.
 */
public class PrivacyFragment extends BaseFragment implements Navigator {
	// ── State ────────────────────────────────────────────────────────────
	public WebFragmentBinding binding;

	// ── Lifecycle ────────────────────────────────────────────────────────

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		// binding is set in onCreateView, so this must follow view creation.
		final WebSettings settings = binding.webView.getSettings();
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Raises the floor above the logical minimum. If the logical minimum is 8, text is never
		// drawn below 16.
		settings.setMinimumFontSize(settings.getMinimumLogicalFontSize() +
				                            8);
		settings.setAllowFileAccess(false);
		// Set before loadUrl so that links clicked in the policy page go through the client and
		// stay in this WebView.
		binding.webView.setWebViewClient(new PolicyWebViewClient(this));
		// Choose Chinese or English privacy page based on device language
		if ("zh".equals(getContext().getResources()
		                   .getConfiguration().locale.getLanguage()))
			binding.webView.loadUrl("file:///android_asset/privacy_cn.html");
		else binding.webView.loadUrl("file:///android_asset/privacy.html");
	}

	// Returns to the main screen.
	@Override
	public final void returnToMain() {
		((MainActivity) requireActivity()).showPendingFragment();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
	                    final ViewGroup container, final Bundle savedInstanceState) {
		// Mark that this fragment has an options menu
		if (!hasOptionsMenu()) {
			// Without this flag the fragment takes no part in options menu callbacks.
			setHasOptionsMenu(true);
		}
		final View view = inflater.inflate(R.layout.fragment_policy, container, false);
		// The layout must contain a WebView with id policy. Otherwise the exception names it by
		// its full resource name.
		final WebView webView = (WebView) InsetsControllerBase.findChildViewById(view, R.id.policy);
		if (webView == null) {
			final String resourceName = view.getResources().getResourceName(R.id.policy);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		final ConstraintLayout layout;
		// The root must be a ConstraintLayout. The same binding class that HelpFragment uses holds
		// the root and the WebView.
		binding = new WebFragmentBinding(layout = (ConstraintLayout) view, webView);
		return layout;
	}
}
