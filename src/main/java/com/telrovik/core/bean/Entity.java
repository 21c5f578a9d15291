/*
 * Contract for parsed beans: valid() tells whether an instance is usable.
 */
package com.telrovik.core.bean;

public interface Entity {
    boolean valid();
}
