package util;

public final class Strings {
    /**
     * Parses a decimal int; a value that is not one throws NumberFormatException.
     */
    public static int toInt(String value) {
        // Surrounding whitespace is trimmed first, so " 42 " gives 42; a null value throws
        // NullPointerException.
        return Integer.parseInt(value.trim());
    }
}
