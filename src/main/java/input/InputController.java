package input;

/**
 * The type of AutolinkService's inputController.
 */
public final class InputController {
}
