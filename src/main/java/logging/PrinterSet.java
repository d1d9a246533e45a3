package logging;

import printer.Printer;

/** Hands every entry to each of the printers {@code b}. */
public final class PrinterSet implements Printer {
    public Printer[] b;

    @Override
    public void println(int level, String tag, String message) {
        for (Printer printer : b) {
            printer.println(level, tag, message);
        }
    }
}
