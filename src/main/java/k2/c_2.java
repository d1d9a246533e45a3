package k2;

/** The line separator put between a message and the text of its exception. */
public final class c_2 {
    public static final String a = System.getProperty("line.separator");
}
