/*
 * Builds the about screen and moves between it and the other pages. onCreateView inflates the
 * layout and checks each required child in a fixed order, then either builds the binding or throws
 * with the name of the first missing view. onViewCreated then fills the version text and attaches
 * an AboutLinkListener to the help and privacy views with modes 0 and 1. returnToMain swaps the
 * activity's mainFragment back into the shared container, but only while the activity is still
 * alive.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinono.autolink.databinding.FragmentAboutBinding;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.prinono.autolink.R;
import com.prinono.autolink.activity.MainActivity;

import compat.InsetsControllerBase;

// ════════════════════════════════════════════════════════════════════════
// About Fragment
// ════════════════════════════════════════════════════════════════════════

/**
 * About screen: app icon, version, and links to help & privacy pages.
 */
public class AboutFragment extends BaseFragment implements Navigator {
	// ── State ────────────────────────────────────────────────────────────
	public FragmentAboutBinding binding;

	// ── Lifecycle ────────────────────────────────────────────────────────

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		// binding is set in onCreateView, so this runs only after the view has been created.
		final TextView versionView = binding.versionView;
		// The version lookup needs both the Resources and a Context, so getContext() must be
		// non-null, which holds between view creation and detach.
		final Resources resources = getResources();
		final Context context = getContext();
		PackageInfo packageInfo;
		// Any failure while reading this app's own package info is logged and turned into null, so
		// the screen still shows.
		try {
			packageInfo = context.getPackageManager()
			                     .getPackageInfo(context.getPackageName(), 0);
		} catch (final Exception e) {
			e.printStackTrace();
			packageInfo = null;
		}
		// A null packageInfo formats app_version with an empty string, so the label still appears
		// without a number. With versionName "1.2", "1.2" is passed to the format string.
		versionView.setText(resources.getString(R.string.app_version,
		                                        packageInfo != null ? packageInfo.versionName : ""));
		// Mode 0 makes the listener open HelpFragment.
		binding.helpView.setOnClickListener(new AboutLinkListener(this,
		                                                                   0));
		// Widened to int 1 at the constructor, which is not 0, so that listener takes its default
		// branch and opens PrivacyFragment.
		final byte position = 0x1;
		binding.privacyView.setOnClickListener(new AboutLinkListener(this,
		                                                                   position));
	}

	// Returns to the main screen.
	@Override
	public final void returnToMain() {
		// Throws if the fragment is no longer attached. The cast assumes the host is always
		// MainActivity.
		final MainActivity activity = (MainActivity) requireActivity();
		// Committing on a finishing or destroyed activity is skipped, so a late call does nothing
		// instead of throwing.
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			final FragmentManager manager = activity.getSupportFragmentManager();
			// Has no effect other than dereferencing manager, so a null manager would fail here.
			manager.getClass();
			final FragmentTransaction transaction = manager.beginTransaction();
			// Replacing, rather than adding, means only one page occupies fragment_container at a
			// time.
			transaction.replace(R.id.fragment_container, activity.mainFragment);
			transaction.commit();
		}
	}

	// ── Public methods ───────────────────────────────────────────────────

	@Override
	public final View onCreateView(final LayoutInflater inflater,
	                    final ViewGroup container, final Bundle savedInstanceState) {
		// With attachToRoot false, the fragment manager attaches the returned root to container
		// itself.
		final View view = inflater.inflate(R.layout.fragment_about, container, false);
		// ID of the view being looked up, reported if it is missing
		int id = R.id.copyright_tv;
		if ((TextView) InsetsControllerBase.findChildViewById(view, R.id.copyright_tv) != null) {
			id = R.id.help_tv;
			final TextView helpView = (TextView) InsetsControllerBase.findChildViewById(view, R.id.help_tv);
			if (helpView != null) {
				id = R.id.icon_iv;
				if ((ImageView) InsetsControllerBase.findChildViewById(view, R.id.icon_iv) != null) {
					id = R.id.name_tv;
					if ((TextView) InsetsControllerBase.findChildViewById(view, R.id.name_tv) != null) {
						id = R.id.privacy_tv;
						final TextView privacyView = (TextView) InsetsControllerBase.findChildViewById(view, R.id.privacy_tv);
						if (privacyView != null) {
							id = R.id.version_tv;
							final TextView versionView = (TextView) InsetsControllerBase.findChildViewById(view, R.id.version_tv);
							if (versionView != null) {
								final LinearLayout layout;
								// The root must be a LinearLayout. Only help, privacy and version
								// views are stored for later use.
								binding = new FragmentAboutBinding(layout = (LinearLayout) view, helpView, privacyView, versionView);
								return layout;
							}
						}
					}
				}
			}
		}
		// getResourceName returns the full package:type/entry name, which makes the message
		// identify the exact view.
		final String resourceName = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}
}
