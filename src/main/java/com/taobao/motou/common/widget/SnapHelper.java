package com.taobao.motou.common.widget;

import android.support.v7.widget.LinearSnapHelper;

/**
 * Stops a fling or drag with the nearest item in the middle of the list (see SnapLayoutManager).
 */
public class SnapHelper extends LinearSnapHelper {
}
