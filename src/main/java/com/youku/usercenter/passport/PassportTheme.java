/*
 * Holds the look of each login theme: a color resource id, a logo drawable id and a
 * bottom-background flag, all answered through a ThemeBundle. Every getter passes its local
 * default to the bundle, and the bundle returns the value to use. Colors resolve mMainColor
 * through the Resources of PassportManager's context, so that context must exist before
 * getMainColor or any button-color getter runs. Enum constants are single shared instances, so
 * setters and setThemeBundle change state seen by every caller.
 */
package com.youku.usercenter.passport;

import android.content.res.Resources;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.remote.ThemeBundle;

public enum PassportTheme {

    /**
     * 默认优酷颜色主题
     */
    THEME_YOUKU(R.drawable.aliuser_youku_logo),

    /**
     * 土豆主题
     */
    THEME_TUDOU(R.drawable.passport_applogo_tudou),

    /**
     * 自定义
     */
    THEME_CUSTOM(R.drawable.aliuser_youku_logo);

    /**
     * Holds a resource id, not a color value; the constructor never sets it, so it stays 0 until
     * setMainColor, and only getMainColor turns it into a color.
     */
    @ColorRes
    private int mMainColor;

    /**
     * 自定义主题 Logo
     */
    private @DrawableRes int mLogoResId = R.drawable.aliuser_youku_logo;

    /**
     * 默认为具有底部背景图，小点那种
     */
    private boolean mWithBottomBg = true;

    /**
     * Starts as a fresh bundle so getters never meet null; setThemeBundle ignores null to keep
     * that true.
     */
    private ThemeBundle mThemeBundle = new ThemeBundle();

    PassportTheme(@DrawableRes int logoResId) {
        this.mLogoResId = logoResId;
    }

    public void setMainColor(@ColorRes int mainColor) {
        mMainColor = mainColor;
    }

    public int getMainColor() {
        Resources resources = PassportManager.getInstance().getContext().getResources();
        // The resolved color is only the fallback handed to the bundle, which decides the final
        // value.
        return mThemeBundle.getMainColor(resources.getColor(mMainColor));
    }

    /**
     * Returns this so a logo change can be chained onto the constant.
     */
    public PassportTheme setLogo(@DrawableRes int drawableId) {
        mLogoResId = drawableId;
        return this;
    }

    public int getLogo() {
        return mThemeBundle.getLogo(mLogoResId);
    }


    public boolean withBottomBg() {
        // The bottom background shows only when the local flag is true and the bundle does not
        // report isNoBottomBg.
        return mWithBottomBg && !mThemeBundle.isNoBottomBg();
    }

    public int getPrimaryBtnBgColor() {
        // Each call resolves the main color from resources again before passing it to the bundle
        // as the fallback.
        return mThemeBundle.getPrimaryBtnBgColor(getMainColor());
    }

    public int getPrimaryBtnTextColor() {
        // -1 as an ARGB int is opaque white (0xFFFFFFFF), the fallback primary button text color.
        return mThemeBundle.getPrimaryBtnTextColor(-1);
    }

    public int getSecondaryBtnBgColor() {
        return mThemeBundle.getSecondaryBtnBgColor(getMainColor());
    }

    public int getSecondaryBtnTextColor() {
        return mThemeBundle.getSecondaryBtnTextColor(getMainColor());
    }

    public void setThemeBundle(ThemeBundle themeBundle) {
        if (themeBundle != null) {
            this.mThemeBundle = themeBundle;
        }
    }

    public int getIconClose() {
        return mThemeBundle.getIconClose(R.drawable.passport_dialog_close);
    }

    public int getIconBack() {
        return mThemeBundle.getIconBack(R.drawable.passport_back_black);
    }

    public int getIconClear() {
        return mThemeBundle.getIconClear(R.drawable.passport_edittext_clear_u);
    }
}
