/*
 * One method only: opens its page from the given BaseActivity.
 */
package com.yunos.tvhelper.ui.api;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public interface IUiApi_lproj {

    void open(BaseActivity activity);
}
