package app.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A formatter of LogSettings, by kind: 7 throwable, 8 thread, 5 stack. Only the throwable kind is
 * asked to format; it turns an exception into its stack text.
 */
public final class ValueFormatter {
    public final int kind;

    public ValueFormatter(int kind) {
        this.kind = kind;
    }

    public String format(Object value) {
        switch (kind) {
            case 7:
                StringWriter text = new StringWriter();
                // The cast requires kind 7 to be given a Throwable; any other value throws
                // ClassCastException.
                PrintWriter writer = new PrintWriter(text);
                ((Throwable) value).printStackTrace(writer);
                // Flushed before reading so the whole stack text is in the StringWriter.
                writer.flush();
                return text.toString();
            default:
                // The thread and stack kinds end here and throw, as does any unknown kind.
                throw new IllegalStateException("formatter kind " + kind + " formats no " + value);
        }
    }
}
