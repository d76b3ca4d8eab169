package com.yunos.tvhelper.ui.trunk.utils;

import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

/**
 * Remembers that the connection-diagnosis guide (UiTrunkDef.H5_IDC_DIAG_GUIDE) was shown, for
 * good.
 */
public class IdcdiagGuideHelper {
    public static final String SP_KEY_GUIDE_SHOWN = "idcdiag_guide_already_show";

    public static void setGuideAlreadyShow() {
        SpMgr.getInst().foreverSp().edit().putBoolean(SP_KEY_GUIDE_SHOWN, true).apply();
    }
}
