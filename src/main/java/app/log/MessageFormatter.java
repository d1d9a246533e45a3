package app.log;

/**
 * A message formatter of LogSettings, by kind: 6 header, 8 body, 10 footer. The app's loggers set
 * no option that formats through them, so they only mark the slot as filled.
 */
public final class MessageFormatter {
    public final int kind;

    /**
     * Only the kind is kept; nothing in this class formats a message.
     */
    public MessageFormatter(int kind) {
        this.kind = kind;
    }
}
