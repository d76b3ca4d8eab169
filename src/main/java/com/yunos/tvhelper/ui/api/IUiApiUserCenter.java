/*
 * One call that opens the user center from the given activity.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

public interface IUiApiUserCenter {

    void open(Activity activity);
}
