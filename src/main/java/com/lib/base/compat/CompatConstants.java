/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.lib.base.compat;

public final class CompatConstants {

}
