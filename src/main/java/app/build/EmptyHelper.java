/*
 * Final class with no members; the private constructor blocks any instantiation.
 */
package app.build;

public final class EmptyHelper {
    private EmptyHelper() {}
}
