package com.taobao.motou.rcs.biz.packet;

import com.taobao.motou.rcs.api.RcsPublic;

/**
 * One resolution the box supports: its index in the box's list and the box's text for it.
 */
public class Resolution implements RcsPublic.IResolution {
    private int mResolution;
    private String mDes;

    public void setResolution(int resolution) {
        mResolution = resolution;
    }

    public void setDes(String des) {
        mDes = des;
    }

    @Override
    public int getResolution() {
        return mResolution;
    }

    @Override
    public String getDes() {
        return mDes;
    }
}
