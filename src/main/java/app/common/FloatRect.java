/*
 * Stores a float rectangle as left, top, right and bottom edges, with setters, getters, width and
 * height derived from the edges, and an inclusive point test. No ordering of the edges is
 * enforced, so width or height come out negative when right is left of left or bottom is above
 * top.
 */
package app.common;

import java.util.List;

/**
 * 浮点类型的矩形struct
 */
public class FloatRect {

    private float left;
    private float top;
    private float right;
    private float bottom;

    public void setTop(float top) {
        this.top = top;
    }


    /**
     * Bounds are inclusive on all four sides, so a point exactly on an edge counts as inside; for
     * [0,0,10,5], the point (10,5) returns true.
     */
    public boolean contains(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public float getHeight() {
        return getBottom() - getTop();
    }

    public float getLeft() {
        return left;
    }


    public float getTop() {
        return top;
    }


    public float getBottom() {
        return bottom;
    }


    public float getRight() {
        return right;
    }

    public float getWidth() {
        return getRight() - getLeft();
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return  "[" + getLeft() + "," + getTop() + "," + getRight() + "," + getBottom() + "]";
    }

    public FloatRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public FloatRect(){
    }



    /**
     * Reads the first four entries in left, top, right, bottom order, so [1, 2, 3.5, 4] prints as
     * [1.0,2.0,3.5,4.0]; any further entries are ignored.
     */
    public FloatRect(List<Number> bounds) {
        left = bounds.get(0).floatValue();
        top = bounds.get(1).floatValue();
        right = bounds.get(2).floatValue();
        bottom = bounds.get(3).floatValue();
    }
}
