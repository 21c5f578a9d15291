/*
 * Final class with no members; the private constructor blocks any instantiation.
 */
package app.empty;

public final class EmptyUtils {
    private EmptyUtils() {}
}
