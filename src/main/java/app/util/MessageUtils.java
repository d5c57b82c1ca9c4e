/*
 * Null-safe text checks; a string of only spaces passes isNotEmpty but fails isNotBlank.
 */
package app.util;

/**
 * Text checks used by the screens.
 */
public class MessageUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }
}
