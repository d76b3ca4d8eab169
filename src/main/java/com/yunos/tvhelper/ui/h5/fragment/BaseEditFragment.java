/*
 * Base for page fragments that have their own edit mode and can pass an enter or leave request up
 * to a parent EditMode; with no parent set, that request does nothing.
 */
package com.yunos.tvhelper.ui.h5.fragment;

import com.yunos.tvhelper.ui.app.activity.PageFragment;

public abstract class BaseEditFragment extends PageFragment implements EditMode {
    private EditMode parentEditMode;

    /**
     * Forwards the request to the EditMode given through setParentEditMode, if one is set.
     */
    public void parentEnterEditMode(boolean enter) {
        if (parentEditMode != null) {
            parentEditMode.enterEditMode(enter);
        }
    }

    public void setParentEditMode(EditMode parentEditMode) {
        this.parentEditMode = parentEditMode;
    }
}
