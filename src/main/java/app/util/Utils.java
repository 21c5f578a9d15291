/*
 * Utility holder with a private constructor and no members yet.
 */
package app.util;

public final class Utils {
    private Utils() {
    }
}
