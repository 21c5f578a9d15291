/*
 * An empty interface: it declares no methods for implementers.
 */
package com.zendevan;

public interface GetAvatorCallback {
}
