/*
 * Adds light navigation bar handling to the legacy controller and keeps its status bar logic. On
 * true it clears window flag 134217728, adds the Integer.MIN_VALUE flag and ORs in 0x10; on false
 * it only clears bit 16, which equals 0x10.
 */
package ui;

import android.view.View;
import android.view.Window;

import app.dialog.RuleDialogHost;

public final class TranslucentNavigationController extends LegacyWindowInsetsController {
    public TranslucentNavigationController(Window window, RuleDialogHost view) {
        super(window, view);
    }

    @Override
    public final void setLightNavigationBar(boolean value) {
        if (value) {
            Window window = this.window;
            window.clearFlags(134217728);
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(0x10 | decorView.getSystemUiVisibility());
        } else {
            unsetSystemUiFlag(16);
        }
    }
}
