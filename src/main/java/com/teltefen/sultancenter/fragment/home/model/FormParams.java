/*
 * Holds a title, position, code, weight and flags for one entry. Only setters are declared, so
 * from outside the class these fields can be written but not read.
 */
package com.teltefen.sultancenter.fragment.home.model;

public class FormParams {
    private String title;
    private int position;
    private String code;
    private int weight;
    private int flags;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
