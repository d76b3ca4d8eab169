/*
 * Holds optional colour and icon overrides and sends them between processes as a Parcel. Each int
 * field starts at UNSET (0), and each getter passes it through pick, which returns the caller's
 * default while the field is still 0. The Parcel constructor and writeToParcel move the nine ints
 * and the flag in one fixed order that both must keep.
 */
package com.youku.usercenter.passport.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Colours and icons that override a passport theme. A value that was never set makes each getter
 * return the default it is given. Another app hands it in its PassportConfig.
 */
public class ThemeBundle implements Parcelable {
    /**
     * 0 marks a value as not set, so it cannot also be stored as a real value: after
     * setMainColor(0), getMainColor(def) still returns def.
     */
    private static final int UNSET = 0;

    private int mMainColor = UNSET;
    private int mLogo = UNSET;
    private int mPrimaryBtnBgColor = UNSET;
    private int mPrimaryBtnTextColor = UNSET;
    private int mSecondaryBtnBgColor = UNSET;
    private int mSecondaryBtnTextColor = UNSET;
    private int mIconClose = UNSET;
    private int mIconBack = UNSET;
    private int mIconClear = UNSET;
    /**
     * Unlike the ints this has no default to fall back to; it is false unless a Parcel sets it.
     */
    private boolean mNoBottomBg = false;

    public void setMainColor(int color) {
        mMainColor = color;
    }

    public void setPrimaryBtnBgColor(int color) {
        mPrimaryBtnBgColor = color;
    }

    public void setPrimaryBtnTextColor(int color) {
        mPrimaryBtnTextColor = color;
    }

    public void setSecondaryBtnBgColor(int color) {
        mSecondaryBtnBgColor = color;
    }

    public void setSecondaryBtnTextColor(int color) {
        mSecondaryBtnTextColor = color;
    }

    /**
     * With nothing set, getMainColor(0xFF333333) returns 0xFF333333; after
     * setMainColor(0xFFFF0000) it returns 0xFFFF0000.
     */
    public int getMainColor(int def) {
        return pick(mMainColor, def);
    }

    public int getLogo(int def) {
        return pick(mLogo, def);
    }

    public int getPrimaryBtnBgColor(int def) {
        return pick(mPrimaryBtnBgColor, def);
    }

    public int getPrimaryBtnTextColor(int def) {
        return pick(mPrimaryBtnTextColor, def);
    }

    public int getSecondaryBtnBgColor(int def) {
        return pick(mSecondaryBtnBgColor, def);
    }

    public int getSecondaryBtnTextColor(int def) {
        return pick(mSecondaryBtnTextColor, def);
    }

    public int getIconClose(int def) {
        return pick(mIconClose, def);
    }

    public int getIconBack(int def) {
        return pick(mIconBack, def);
    }

    public int getIconClear(int def) {
        return pick(mIconClear, def);
    }

    public boolean isNoBottomBg() {
        return mNoBottomBg;
    }

    public ThemeBundle() {
    }

    /**
     * Reads the nine ints and the flag in writeToParcel's order. The flag is 1 or 0 on the wire,
     * and any non-zero value reads as true.
     */
    protected ThemeBundle(Parcel in) {
        mMainColor = in.readInt();
        mLogo = in.readInt();
        mPrimaryBtnBgColor = in.readInt();
        mPrimaryBtnTextColor = in.readInt();
        mSecondaryBtnBgColor = in.readInt();
        mSecondaryBtnTextColor = in.readInt();
        mIconClose = in.readInt();
        mIconBack = in.readInt();
        mIconClear = in.readInt();
        mNoBottomBg = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMainColor);
        dest.writeInt(mLogo);
        dest.writeInt(mPrimaryBtnBgColor);
        dest.writeInt(mPrimaryBtnTextColor);
        dest.writeInt(mSecondaryBtnBgColor);
        dest.writeInt(mSecondaryBtnTextColor);
        dest.writeInt(mIconClose);
        dest.writeInt(mIconBack);
        dest.writeInt(mIconClear);
        dest.writeInt(mNoBottomBg ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThemeBundle> CREATOR = new Creator<ThemeBundle>() {
        @Override
        public ThemeBundle createFromParcel(Parcel in) {
            return new ThemeBundle(in);
        }

        @Override
        public ThemeBundle[] newArray(int size) {
            return new ThemeBundle[size];
        }
    };

    /**
     * Returns def only when value equals UNSET; any other value, negative colours included, is
     * returned as it is.
     */
    private static int pick(int value, int def) {
        return UNSET == value ? def : value;
    }
}
