/*
 * Pairs an int type with a View, set through a no-argument or two-argument constructor or through
 * setters, with no checks on either value.
 */
package com.xinlan.imageeditlibrary.editimage.model;

import android.view.View;

/**
 * Edit UI展示的View 实体
 */
public class ViewData {
    private int Type;
    private View view;

    @SuppressWarnings("unused")
    public ViewData() {

    }

    public ViewData(int Type, View view) {
        this.Type = Type;
        this.view = view;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
