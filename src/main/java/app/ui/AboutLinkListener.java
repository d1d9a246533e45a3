package app.ui;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prinono.autolink.R;

// ── About page link targets ──────────────────────────────────────────

public final class AboutLinkListener implements View.OnClickListener {
	// ── State ────────────────────────────────────────────────────────────
	// 0 opens the help page, anything else the privacy page
	public final int mode;
	/**
	 * The fragment whose activity's fragment manager performs the swap; the new page replaces the
	 * container content.
	 */
	public final AboutFragment owner;

	// ── Constructor ──────────────────────────────────────────────────────
	public AboutLinkListener(final AboutFragment owner, final int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	// ── Public methods ───────────────────────────────────────────────────
	@Override
	public final void onClick(final View v) {
		// Only mode 0 selects help; every other value, including negatives, falls to the privacy
		// page.
		switch (mode) {
			case 0 -> {
				final Fragment fragment = owner;
				HelpFragment helpFragment = new HelpFragment();
				FragmentManager manager = fragment.requireActivity()
				                                  .getSupportFragmentManager();
				manager.getClass();
				FragmentTransaction transaction = manager.beginTransaction();
				// Replaces the content of fragment_container, so the new page takes the
				// container's place.
				transaction.replace(R.id.fragment_container, helpFragment);
				// A plain commit, so calling this after state is saved makes the commit
				// throw rather than be dropped.
				transaction.commit();
			}
			default -> {
				final Fragment fragment = owner;
				PrivacyFragment privacyFragment = new PrivacyFragment();
				FragmentManager manager = fragment.requireActivity()
				                                  .getSupportFragmentManager();
				manager.getClass();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(R.id.fragment_container, privacyFragment);
				transaction.commit();
			}
		}
	}
}
