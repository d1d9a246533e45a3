package pattern;

import java.util.List;
import java.util.regex.Pattern;

/** Makes the line of a log entry by filling each parameter of {@code pattern}. */
public final class PatternFormatter {
    /** A parameter in braces, such as {@code {d}}; group 1 is the text inside. */
    public static final Pattern PARAMETER_REGEX = Pattern.compile("\\{([^{}]+)\\}");

    public String pattern;
    public List<ParameterFiller> parameterFillers;

    /**
     * Fillers run in list order, each on the line the previous one left; with no fillers the
     * pattern comes back unchanged.
     */
    public String format(long timestamp, int level, String tag, String message) {
        String line = pattern;
        for (ParameterFiller filler : parameterFillers) {
            line = filler.fill(line, timestamp, level, tag, message);
        }
        return line;
    }
}
