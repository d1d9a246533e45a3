/*
 * Gives WindowCallbacks empty onDetach and onRelease, so subclasses only write onAttach.
 */
package ui;

public abstract class EmptyWindowCallbacks implements WindowCallbacks {
    @Override
	public void onDetach() {
    }

    @Override
	public void onRelease() {
    }
}
