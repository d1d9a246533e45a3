/*
 * Exposes one public static array of attribute ids; final fixes only the reference, so callers can
 * still change its elements.
 */
package app.theme;

public abstract class ThemeAttrs {
    public static final int[] themeAttrs = {
            16842948,
            16842987,
            16842993,
            2130903507,
            2130903508,
            2130903509,
            2130903510,
            2130903511,
            2130903673,
            2130903976,
            2130904033,
            2130904044
    };
}
