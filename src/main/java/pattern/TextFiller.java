package pattern;

/** Fills a text of the entry, by kind: 0 the message, 1 the tag. */
public final class TextFiller extends ParameterFiller {
    public final int kind;

    public TextFiller(String wrappedParameter, int kind) {
        super(wrappedParameter);
        this.kind = kind;
    }

    @Override
    protected String value(long timestamp, int level, String tag, String message) {
        // A kind other than 0 or 1 fails only when a line is filled, not at construction.
        switch (kind) {
            case 0:
                return message;
            case 1:
                return tag;
            default:
                throw new IllegalStateException("no text of kind " + kind);
        }
    }
}
