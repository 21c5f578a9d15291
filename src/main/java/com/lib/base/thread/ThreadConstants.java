/*
 * Holds no members and is final, so it cannot be subclassed.
 */
package com.lib.base.thread;

public final class ThreadConstants {

}
