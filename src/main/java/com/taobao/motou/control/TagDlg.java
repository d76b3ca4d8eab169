/*
 * Dialog that carries two arbitrary tag objects, set and read through plain accessors, so callers
 * can attach context to it.
 */
package com.taobao.motou.control;

import com.yunos.tvhelper.ui.app.dialog.AppDlg;

public class TagDlg extends AppDlg {
    public Object mTagObj;
    public Object mTagObj2;

    public void setTagObj(Object o) {
        mTagObj = o;
    }

    public Object getTagObj() {
        return mTagObj;
    }

    public void setTagObj2(Object o) {
        mTagObj2 = o;
    }

    public Object getTagObj2() {
        return mTagObj2;
    }

}
