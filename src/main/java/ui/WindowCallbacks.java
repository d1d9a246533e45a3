/*
 * Attach, detach and release hooks; EmptyWindowCallbacks supplies empty detach and release.
 */
package ui;

public interface WindowCallbacks {
    void onAttach();

    void onDetach();

    void onRelease();
}
