/*
 * Switches light status and navigation bar icons by setting or clearing one bit in the decor
 * view's system UI visibility. Each call reads the current value first, so bits set elsewhere are
 * kept.
 */
package com.prinono.autolink.ui;

import android.view.View;
import android.view.Window;

import app.dialog.RuleDialogHost;

import compat.InsetsControllerBase;

/**
 * Sets the light system bar appearance through the decor view's system UI visibility flags; the
 * subclasses add what later platform levels need.
 */
public class DefaultWindowInsetsController extends InsetsControllerBase {
    public final Window window;

    /**
     * The RuleDialogHost argument is not stored; only the window is kept, and its decor view is
     * fetched again on each call.
     */
    public DefaultWindowInsetsController(Window window, RuleDialogHost view) {
        this.window = window;
    }

    @Override
    public void setLightStatusBar(boolean value) {
        if (value) {
            setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            unsetSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void setLightNavigationBar(boolean value) {
        if (value) {
            setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            unsetSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    public final void setSystemUiFlag(int flag) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flag);
    }

    public final void unsetSystemUiFlag(int flag) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flag);
    }
}
