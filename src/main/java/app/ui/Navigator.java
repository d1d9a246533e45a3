/*
 * Implemented by the about, help and privacy pages to leave for the main screen.
 */
package app.ui;

public interface Navigator {
	void returnToMain();
}
