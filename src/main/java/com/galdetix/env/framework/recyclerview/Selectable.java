/*
 * Generic selection contract: whether given data is selected, plus a setter.
 */
package com.galdetix.env.framework.recyclerview;

public interface Selectable<T> {
    boolean isSelected(T data);

    void setSelected(boolean selected);
}
