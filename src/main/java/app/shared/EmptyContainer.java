/*
 * Final class with no members; the private constructor blocks any instantiation.
 */
package app.shared;

public final class EmptyContainer {
    private EmptyContainer() {}
}
