/*
 * Holds no members and is final, so it cannot be subclassed.
 */
package com.lib.base.ui;

public final class UiConstants {

}
