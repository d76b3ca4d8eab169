/*
 * openRcGroup and openJoystickGroup each open their group from a BaseActivity.
 */
package com.yunos.tvhelper.ui.api;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public interface IUiApi_rc {

    void openRcGroup(BaseActivity activity);

    void openJoystickGroup(BaseActivity activity);
}
