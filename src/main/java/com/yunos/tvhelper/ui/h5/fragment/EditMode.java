/*
 * Lets a page switch edit mode on or off and report its current state.
 */
package com.yunos.tvhelper.ui.h5.fragment;

public interface EditMode {
    void enterEditMode(boolean isEdit);

    boolean isEditMode();
}
