/*
 * An empty Serializable type with no fields, so serializing it stores nothing.
 */
package com.zendevan.library1.model;

import java.io.Serializable;

public class DefaultIconModel implements Serializable {
}
