package pattern;

/** Fills one parameter of a pattern, such as {@code {d}}, with the value of an entry. */
public abstract class ParameterFiller {
    public final String wrappedParameter;

    public ParameterFiller(String wrappedParameter) {
        this.wrappedParameter = wrappedParameter;
    }

    public String fill(String text, long timestamp, int level, String tag, String message) {
        return text.replace(wrappedParameter, value(timestamp, level, tag, message));
    }

    protected abstract String value(long timestamp, int level, String tag, String message);
}
