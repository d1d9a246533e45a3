package app.ui;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import app.dialog.RuleDialogHost;
import com.prinono.autolink.ui.DefaultWindowInsetsController;
import ui.LegacyWindowInsetsController;
import ui.ModernWindowInsetsController;
import ui.TranslucentNavigationController;

import compat.InsetsControllerBase;

// ════════════════════════════════════════════════════════════════════════
// Base Fragment
// Shared status bar icon color management for all fragments.
// ════════════════════════════════════════════════════════════════════════

/**
 * Base fragment; adjusts the status bar icon color based on the current
 * theme. Subclasses override layout-specific behavior.
 */
public class BaseFragment extends Fragment {
	@Override
	public void onResume() {
		// The base resume runs first.
		super.onResume();
		// Apply the correct status bar style for the current day/night mode
		final boolean lightIcons = !(isAdded() && (getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
		// The window is reached through the activity, so nothing is applied while the fragment is
		// detached.
		if (isAdded()) {
			final Window window = requireActivity().getWindow();
			final View decor = window.getDecorView();
			final RuleDialogHost controller = new RuleDialogHost(decor);
			final int sdk = Build.VERSION.SDK_INT;
			final InsetsControllerBase windowController;
			// API 30 and up uses the platform insets controller, 26 to 29 and 23 to 25 use their
			// own variants, and below 23 the default one.
			if (sdk >= 30) {
				final ModernWindowInsetsController modernController =
						new ModernWindowInsetsController(window.getInsetsController(),
						                                 controller);
				windowController = modernController;
				modernController.window = window;
			} else {
				windowController = sdk >= 26 ? new TranslucentNavigationController(window,
				                                                                   controller) :
				                   sdk >= 23 ?
				                   new LegacyWindowInsetsController(window,
				                                                    controller) :
				                   new DefaultWindowInsetsController(window, controller);
			}
			windowController.setLightStatusBar(lightIcons);
		}
	}
}
