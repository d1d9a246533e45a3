package app.dialog;

import android.view.View;

/**
 * One class for three unrelated things, told apart by kind:
 * kind 0 is the shared instance from getInstance() that the policy dialog's accept listener keeps;
 * kind 1 is the soft-keyboard controller of a window's decor view that the window insets
 * controllers take; kind 19 is the listener the input sink reports to.
 */
public final class RuleDialogHost {
    public static RuleDialogHost instance;
    public final int kind;
    public final View view;

    public RuleDialogHost(int kind) {
        this.kind = kind;
        this.view = null;
    }

    /**
     * An instance that holds a view is always kind 1; the kind-only constructor leaves view null.
     */
    public RuleDialogHost(View view) {
        this.kind = 1;
        this.view = view;
    }

    /**
     * Synchronized so that callers racing from two threads still end up sharing one kind-0
     * instance.
     */
    public static synchronized RuleDialogHost getInstance() {
        if (instance == null) {
            instance = new RuleDialogHost(0);
        }
        return instance;
    }
}
