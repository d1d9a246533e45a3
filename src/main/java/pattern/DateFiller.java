package pattern;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Fills the time of the entry in the given date format. */
public final class DateFiller extends ParameterFiller {
    public final SimpleDateFormat dateFormat;

    public DateFiller(String wrappedParameter, String dateFormat) {
        super(wrappedParameter);
        this.dateFormat = new SimpleDateFormat(dateFormat, Locale.US);
    }

    @Override
    protected String value(long timestamp, int level, String tag, String message) {
        synchronized (dateFormat) {
            return dateFormat.format(timestamp);
        }
    }
}
