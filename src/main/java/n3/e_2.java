package n3;

/**
 * A message formatter of LogSettings, by kind: 6 header, 8 body, 10 footer. The app's loggers set
 * no option that formats through them, so they only mark the slot as filled.
 */
public final class e_2 {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }
}
