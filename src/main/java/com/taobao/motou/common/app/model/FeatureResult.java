package com.taobao.motou.common.app.model;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Reply of the feature list request; a null model is accepted and treated as empty by callers.
 */
public class FeatureResult implements MtopPublic.IMtopDo {
    public FeatureModel model;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
