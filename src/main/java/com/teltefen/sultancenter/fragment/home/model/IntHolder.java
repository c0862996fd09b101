/*
 * A mutable wrapper around a single int, read and written through its getter and setter.
 */
package com.teltefen.sultancenter.fragment.home.model;

public class IntHolder {
    private int value;

    public int getValue() {
        return this.value;
    }

    public void setValue(int i) {
        this.value = i;
    }
}
