package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prinono.autolink.R;
import com.prinono.autolink.activity.MainActivity;
import webview.WebFragmentBinding;

import compat.InsetsControllerBase;

// ════════════════════════════════════════════════════════════════════════
// Help Fragment
// ════════════════════════════════════════════════════════════════════════

/**
 * Fragment that shows the app's help/FAQ.
 */
public class HelpFragment extends BaseFragment implements Navigator {
	// ── State ────────────────────────────────────────────────────────────
	public WebFragmentBinding binding;

	// ── Lifecycle ────────────────────────────────────────────────────────

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		// binding is set in onCreateView, so this must follow view creation.
		final WebSettings settings = binding.webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		// Exposes this fragment's @JavascriptInterface methods to page script under the name
		// "help"; only annotated methods are reachable.
		binding.webView.addJavascriptInterface(this, "help");
		// Choose Chinese or English help page based on device language
		if ("zh".equals(getContext().getResources()
		                   .getConfiguration().locale.getLanguage()))
			binding.webView.loadUrl("file:///android_asset/help_cn.html");
		else binding.webView.loadUrl("file:///android_asset/help.html");
	}

	// Returns to the main screen.
	@Override
	public final void returnToMain() {
		((MainActivity) requireActivity()).showPendingFragment();
	}

	// ── Public methods ───────────────────────────────────────────────────
	// Asks for the battery-optimization exemption, or says it is already granted (JS bridge).
	@JavascriptInterface
	public void ignoreBatteryOptimization() {
		// JS bridge calls arrive off the main thread; any failure, including a detached fragment
		// leaving the context null, is logged instead of propagating.
		try {
			// If not yet exempt, launch Android's exemption request intent
			final PowerManager powerManager = (PowerManager) getContext().getSystemService(
					"power");
			if (!powerManager.isIgnoringBatteryOptimizations(getContext()
					.getPackageName())) {
				// The request names this package through a package: URI so the system dialog
				// targets this app.
				final Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + getContext().getPackageName()));
				startActivity(intent);
			} else { // Already exempt; show an informational toast
				Toast.makeText(getContext().getApplicationContext(),
				               getResources().getString(R.string.battery_life_msg),
				               Toast.LENGTH_SHORT)
				     .show();
			}
		} catch (final Exception e) {
			// getMessage may be null, so the log line can be empty.
			Log.e("ex",
			      e.getMessage());
		}
	}

	// Opens this app's system settings page (JS bridge).
	@JavascriptInterface
	public void toSelfSetting() {
		final Intent localIntent = new Intent();
		// NEW_TASK lets the settings screen start from the bridge thread regardless of the calling
		// context.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		localIntent.setAction(
				"android.settings.APPLICATION_DETAILS_SETTINGS");
		// requireContext() supplies the package name; it is the same package as the battery request
		// above.
		localIntent.setData(Uri.fromParts("package", requireContext().getPackageName(), null));
		startActivity(localIntent);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
	                    final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_help, container, false);
		final WebView webView = (WebView) InsetsControllerBase.findChildViewById(view, R.id.wb_help);
		if (webView == null) {
			final String resourceName = view.getResources().getResourceName(R.id.wb_help);
			// Raised only when the layout lacks wb_help.
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		final ConstraintLayout layout;
		binding = new WebFragmentBinding(layout = (ConstraintLayout) view, webView);
		return layout;
	}
}
