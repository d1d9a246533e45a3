package logging;

import printer.Printer;

/** Hands every entry to each of its printers. */
public final class PrinterSet implements Printer {
    public Printer[] printers;

    @Override
    public void println(int level, String tag, String message) {
        for (Printer printer : printers) {
            printer.println(level, tag, message);
        }
    }
}
