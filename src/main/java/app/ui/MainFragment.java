/*
 * Runs the main screen: a toolbar with a help action and a status line that tracks mirroring.
 * onCreate registers with EventBus and onDestroy unregisters, so onVideoFocusEvent only fires
 * between those calls. onCreateView turns on the options menu, checks the required views and sets
 * binding, which the later steps use. onViewCreated installs the toolbar as the action bar, and
 * onCreateOptionsMenu adds item 1, which onOptionsItemSelected sends to the activity. onResume
 * sets the status text from the activity's videoFocus and then sets the status bar style itself,
 * after the base class has already set one.
 */
package app.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.prinono.autolink.R;
import com.prinono.autolink.activity.MainActivity;
import app.dialog.RuleDialogHost;
import com.prinono.autolink.databinding.FragmentMainBinding;

import com.prinono.autolink.ui.DefaultWindowInsetsController;
import ui.LegacyWindowInsetsController;
import ui.ModernWindowInsetsController;
import ui.TranslucentNavigationController;

import compat.InsetsControllerBase;

import events.VideoFocusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

// ════════════════════════════════════════════════════════════════════════
// Main Fragment
// ════════════════════════════════════════════════════════════════════════

/**
 * Main screen: connection status and navigation toolbar.
 */
public class MainFragment extends BaseFragment {
	// ── State ────────────────────────────────────────────────────────────
	public FragmentMainBinding binding;

	// ── Menu ─────────────────────────────────────────────────────────────

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// Help menu item
		if (item.getItemId() == 1)
			((MainActivity) requireActivity()).dismissPolicyDialog();
		// Only item 1 is consumed. Any other id returns false, so normal menu handling continues
		// elsewhere.
		return item.getItemId() == 1;
	}

	// ── Lifecycle ────────────────────────────────────────────────────────

	@Override
	public final void onResume() {
		// The base resume applies a theme-based status bar style first. The block below then
		// replaces it for this screen.
		super.onResume();
		// Refresh status text if mirroring is already active
		if (((MainActivity) requireActivity()).videoFocus == 1)
			binding.stateView.setText(requireActivity().getString(
					R.string.mirroring));
		// Main screen runs dark — always set light status-bar icons
		if (isAdded()) {
			// isAdded() guarantees requireActivity() will not throw here.
			final Window window = requireActivity().getWindow();
			final View decorView = window.getDecorView();
			// The host wraps the decor view and is passed to whichever controller is chosen below.
			final RuleDialogHost host = new RuleDialogHost(decorView);
			final int i = Build.VERSION.SDK_INT;
			final InsetsControllerBase controller;
			// SDK 30 and up use the platform insets controller, whose window field is set after
			// construction. 26–29 use TranslucentNavigationController, 23–25 the legacy
			// controller, and anything older the default one. For example, SDK 28 gets
			// TranslucentNavigationController.
			if (i >= 30) {
				final ModernWindowInsetsController modernController =
						new ModernWindowInsetsController(window.getInsetsController(),
						                                 host);
				controller = modernController;
				modernController.window = window;
			} else {
				controller = i >= 26 ?
				             new TranslucentNavigationController(window,
				                                                 host) :
				             i >= 23 ?
				             new LegacyWindowInsetsController(window,
				                                              host) :
				             new DefaultWindowInsetsController(window,
				                                               host);
			}
			// False is passed on every version and theme, overriding whatever
			// BaseFragment.onResume applied.
			controller.setLightStatusBar(false);
		}
	}

	// Connects the toolbar as this activity's action bar.
	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		// Makes the toolbar the support action bar.
		final AppCompatActivity activity = (AppCompatActivity) requireActivity();
		final MaterialToolbar toolbar = binding.toolbar;
		// Runs after onCreateView, so binding.toolbar is already set. Making it the support action
		// bar is what lets the menu added in onCreateOptionsMenu show on it.
		activity.setSupportActionBar(toolbar);
	}

	// ── Bus event handlers ───────────────────────────────────────────────

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVideoFocusEvent(final VideoFocusEvent event) {
		// Delivered on the main thread because of ThreadMode.MAIN, so the view can be touched
		// directly. A focus of 1 shows mirroring, and any other value, such as 0, shows the USB
		// connection warning.
		if (event.focus == 1) binding.stateView.setText(getResources().getString(
				R.string.mirroring));
		else binding.stateView.setText(getResources().getString(
				R.string.usb_connect_warning_msg));
	}

	// ── Public methods ───────────────────────────────────────────────────

	@Override
	public final View onCreateView(final LayoutInflater inflater,
	                    final ViewGroup container, final Bundle savedInstanceState) {
		// Mark that this fragment has an options menu
		if (!hasOptionsMenu()) {
			// Without this flag onCreateOptionsMenu is never called and the help item does not
			// appear.
			setHasOptionsMenu(true);
		}
		final View view = inflater.inflate(R.layout.fragment_main, container, false);
		// ID of the view being looked up, reported if it is missing
		int id = R.id.imageView;
		// id tracks the view being checked, so the exception names the first missing one.
		// imageView is only checked, not stored.
		if ((ImageView) InsetsControllerBase.findChildViewById(view, R.id.imageView) != null) {
			id = R.id.state_tv;
			final TextView stateView = (TextView) InsetsControllerBase.findChildViewById(view, R.id.state_tv);
			if (stateView != null) {
				id = R.id.toolbar;
				final MaterialToolbar toolbar = (MaterialToolbar) InsetsControllerBase.findChildViewById(view, R.id.toolbar);
				if (toolbar != null) {
					final LinearLayout layout;
					// The root must be a LinearLayout. stateView and toolbar are kept for
					// onResume, onViewCreated and the event handler.
					binding = new FragmentMainBinding(layout = (LinearLayout) view, stateView, toolbar);
					return layout;
				}
			}
		}
		final String resourceName = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		// Registering here and unregistering in onDestroy keeps registration tied to the fragment
		// instance, not to its view.
		super.onCreate(savedInstanceState);
		// Register for bus events only while this fragment is alive
		EventBus.getDefault()
		        .register(this);
	}

	/**
	 * Id 1 is the same id onOptionsItemSelected tests. SHOW_AS_ACTION_ALWAYS keeps the icon on the
	 * toolbar instead of in the overflow.
	 */
	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Help button in the toolbar
		menu.add(0,
		         1,
		         0,
		         "Help")
		    .setIcon(R.drawable.ic_help)
		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public final void onDestroy() {
		// After this no more VideoFocusEvents are delivered to this instance.
		super.onDestroy();
		// Unregister from bus so no calls go to a destroyed view
		EventBus.getDefault()
		        .unregister(this);
	}
}
