package ui;

import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * Window helpers; false lets the content draw behind the system bars.
 */
public final class WindowUtils {
    public static void setFitsSystemWindows(Window window, boolean fits) {
        // true restores the default layout, with content kept inside the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, fits);
    }
}
