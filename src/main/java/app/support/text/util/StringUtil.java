package app.support.text.util;

/**
 * String helpers under the name the vip package imports.
 */
public class StringUtil {
    /** A StringBuilder that starts with s. */
    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }
}
