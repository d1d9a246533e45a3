/*
 * Sets a light status bar through window flags and decor-view visibility bits. Turning it on
 * clears window flag 67108864, adds the Integer.MIN_VALUE flag and then ORs in 0x2000; turning it
 * off only clears bit 8192, which equals 0x2000, and leaves the window flags unchanged.
 */
package ui;

import android.view.View;
import android.view.Window;

import app.dialog.RuleDialogHost;

public class LegacyWindowInsetsController extends com.prinono.autolink.ui.DefaultWindowInsetsController {
    public LegacyWindowInsetsController(Window window, RuleDialogHost view) {
        super(window, view);
    }

    @Override
    public final void setLightStatusBar(boolean value) {
        if (value) {
            Window window = this.window;
            window.clearFlags(67108864);
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(0x2000 | decorView.getSystemUiVisibility());
        } else {
            unsetSystemUiFlag(8192);
        }
    }
}
