/*
 * Utility holder with a private constructor and no members yet.
 */
package app.monitor;

public final class MonitorUtils {
    private MonitorUtils() {
    }
}
