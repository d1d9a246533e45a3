/*
 * Sets light status and navigation bars through a WindowInsetsController and, when a window has
 * been assigned, also through the older decor-view visibility bits. The constructor stores only
 * the controller, so the decor-view step is skipped until the window field is set. Each setter
 * sets or clears exactly one visibility bit, keeping the others, and the controller is updated
 * either way.
 */
package ui;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import app.dialog.RuleDialogHost;

public final class ModernWindowInsetsController extends compat.InsetsControllerBase {
    public final WindowInsetsController controller;
    public Window window;

    public ModernWindowInsetsController(WindowInsetsController controller, RuleDialogHost view) {
        this.controller = controller;
    }

    @Override
    public final void setLightNavigationBar(boolean value) {
        if (value) {
            Window window = this.window;
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(0x10 | decorView.getSystemUiVisibility());
            }
            insets.InsetsAppearance.setLightNavigationBars(this.controller);
        } else {
            Window window2 = this.window;
            if (window2 != null) {
                View decorView2 = window2.getDecorView();
                // -17 is ~0x10, so only the bit the true branch sets is cleared.
                decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & -17);
            }
            insets.InsetsAppearance.clearLightNavigationBars(this.controller);
        }
    }

    @Override
    public final void setLightStatusBar(boolean value) {
        if (value) {
            Window window = this.window;
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x2000);
            }
            insets.InsetsAppearance.setLightStatusBars(this.controller);
        } else {
            Window window2 = this.window;
            if (window2 != null) {
                View decorView2 = window2.getDecorView();
                // -8193 is ~0x2000, so only the bit the true branch sets is cleared.
                decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & -8193);
            }
            insets.InsetsAppearance.clearLightStatusBars(this.controller);
        }
    }
}
