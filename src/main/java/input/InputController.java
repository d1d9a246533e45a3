package input;

/**
 * The type of AutolinkService's inputController; nothing builds one yet.
 */
public final class InputController {
}
