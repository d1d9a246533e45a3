package printer;

/** Writes one log entry somewhere (the console, a file). */
public interface Printer {
    /**
     * level takes android.util.Log priorities; ConsolePrinter hands it straight to Log.println.
     */
    void println(int level, String tag, String message);
}
