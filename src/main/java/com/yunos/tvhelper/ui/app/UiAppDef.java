/*
 * Gathers the shared UI definitions: constants, parameter holders, listener and plugin callbacks,
 * and enums for business types, fonts, fragment lifecycle, avatars, online-config keys and
 * titlebar, background and permission styling. Several enums attach data to each constant, such as
 * a default image resource, a font file path or a default config value.
 */
package com.yunos.tvhelper.ui.app;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.op.OpDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

import java.io.Serializable;

public class UiAppDef {

    /**
     * Matches the top of Android's drawable level range, 0 to 10000, so a full level means fully
     * drawn.
     */
    public static final int DRAWABLE_LEVEL = 10000;

    public static class NowbarParam implements Serializable {
        public NowbarMode mMode = NowbarMode.NORMAL;

        /**
         * Returns this so calls can chain; a null mode fails the logic assertion instead of being
         * stored.
         */
        public NowbarParam setMode(NowbarMode mode) {
            AssertEx.logic(mode != null);
            mMode = mode;
            return this;
        }

        @Override
        public String toString() {
            return "[mode: " + mMode + "]";
        }
    }

    /**
     * Plain data for one operation cell; bizType picks the fallback image through
     * mDefaultImgResId.
     */
    public static class OpCellParam {
        public OpDef.OpUtParam ut;
        public OpBizType bizType;

        public String img;
        public String title;
        public String description;
        public String extra;
        public String mark;

        public int ratio;
    }

    public enum NowbarMode {
        NORMAL
    }

    public interface IOnlineCfgsListener {
        void onOnlineCfgsReady();
    }

    public interface IDrawRipplePlugin {
        void onStart();

        /**
         * Draws ripple number idx at radius r with the given alpha; innerR, maxR, step and
         * animDuration give the geometry and timing.
         */
        void drawRipple(Canvas canvas, int idx, float alpha, int r);

        void onStop();

        int innerR();

        int maxR();

        int step();

        int animDuration();
    }

    public interface IFragmentEvtListener {
        void onFragmentViewCreated(BaseFragment fragment);

        void onFragmentDestroyView(BaseFragment fragment);

        void onFragmentResume(BaseFragment fragment);

        void onFragmentPause(BaseFragment fragment);
    }

    public interface IFragmentEvtListenerEx extends IFragmentEvtListener {
        void onFragmentSaveStateToActivity(BaseFragment fragment, @NonNull Bundle fragmentBundle);

        void onFragmentConfigurationChanged(BaseFragment fragment, Configuration newConfig);
    }

    public interface IPermissionReq {
        String getExpectedPermission();

        String getPermissionDescription();

        void onFinished(BasePermissionActivity activity, boolean granted, Object... param);
    }

    public interface IDevAbilityListener {
        void onDevAbilityUpdated();
    }

    public interface IOnQrcodeProcessed {
        void onQrcodeProcessed(BaseQrcodeProcessor processor, boolean handled, Object resultObj);
    }

    public enum OpBizType {

        URL(R.mipmap.ic_default_image),

        WEEX_URL(R.mipmap.ic_default_image),

        VIDEO_DETAIL(R.drawable.ic_default_movie),
        VIDEO_LIST(R.drawable.ic_default_movie),

        GAME_DETAIL(R.mipmap.ic_default_game),
        GAME_LIST(R.mipmap.ic_default_game),

        APP_DETAIL(R.mipmap.ic_default_app),
        APP_LIST(R.mipmap.ic_default_app),

        LOGIN_CENTER(R.mipmap.ic_default_app),
        MSG_CENTER(R.mipmap.ic_default_app),
        HISTORY_CENTER(R.mipmap.ic_default_app),
        COLLECT_CENTER(R.mipmap.ic_default_app),
        SEARCH(R.mipmap.ic_default_app),
        SETTING(R.mipmap.ic_default_app),

        DEV_PICKER(R.mipmap.ic_default_app),

        PHONE_APP(R.mipmap.ic_default_app);

        /**
         * Returns null instead of throwing, both for input that StrUtil does not count as a valid
         * string and for unknown names. valueOf is case sensitive, so "URL" gives URL while "url"
         * is caught and gives null.
         */
        @Nullable
        public static OpBizType safeValueOf(String nameStr) {
            OpBizType res = null;
            try {
                if (StrUtil.isValidStr(nameStr)) {
                    res = OpBizType.valueOf(nameStr);
                }
            } catch (IllegalArgumentException e) {
            }
            return res;
        }

        OpBizType(int defaultImgResId) {
            mDefaultImgResId = defaultImgResId;
        }

        /**
         * Image resource shown when a cell has no image of its own; several types share the same
         * default.
         */
        public int mDefaultImgResId;
    }

    public static final int SCROLLER_CONST = 1000;

    public static final String DEV_ABILITY_ONLINE_PROJ = "online_proj";

    /**
     * Each font carries the file name that FontMgr presumably loads; DEFAULT carries no file name.
     */
    public enum AppFont {
        DEFAULT(""),
        DIN_OFFC_PRO("DINOffcPro.ttf"),
        FZ_FENG_YA_SONG("FZFengYaSong.ttf");

        AppFont(String path) {
            mPath = path;
        }

        public final String mPath;
    }

    /**
     * Constants must stay in lifecycle order, because every query below compares ordinals;
     * inserting or reordering a state changes what each query returns.
     */
    public enum FragmentStat {

        IDLE,

        ATTACHED,

        CREATED,

        VIEW_CREATED,

        RESUMED;

        /**
         * Steps back one state, for example RESUMED gives VIEW_CREATED; IDLE has no predecessor
         * and fails the assertion.
         */
        public FragmentStat prevStat() {
            AssertEx.logic("have no prev stat", this.ordinal() > 0);
            return values()[this.ordinal() - 1];
        }

        /**
         * True for ATTACHED and every later state, so a resumed fragment also counts as attached,
         * created and having a view.
         */
        public boolean isActivityAttached() {
            return this.ordinal() >= ATTACHED.ordinal();
        }

        public boolean isCreated() {
            return this.ordinal() >= CREATED.ordinal();
        }

        public boolean haveView() {
            return this.ordinal() >= VIEW_CREATED.ordinal();
        }

        public boolean isResumed() {
            return this.ordinal() >= RESUMED.ordinal();
        }
    }

    public enum AvatarStyle {

        DEFAULT(R.mipmap.ic_avatar),

        DARK(R.mipmap.ic_avatar_dark);

        AvatarStyle(int defaultId) {
            mDefaultAvatar = defaultId;
        }

        public int mDefaultAvatar;
    }

    public enum AvatarAcctType {
        TAOBAO, YOUKU, HYBRID
    }

    /**
     * Defaults are stored as strings even for flags, so ENABLE_LOCAL_APP_INSTALL defaults to the
     * text "false".
     */
    public enum OnlineCfgKey {
        ENABLE_LOCAL_APP_INSTALL("false"),
        LOCAL_APP_INSTALL_SEARCH_URL("");

        OnlineCfgKey(String defValue) {
            mDefValue = defValue;
        }

        public final String mDefValue;
    }

    public enum TitlebarStyle {
        DEFAULT,
        DARK
    }

    public enum TitlebarDividerStyle {
        DEFAULT,
        NO_DIVIDER,
        DIVIDER_STD,
    }

    public enum PageBgType {
        TRANSPARENT,
        FROST_GLASS
    }

    public enum TitlebarSize {
        DEFAULT,
        LARGE,
    }

    public enum PermissionUiOp {
        CANCEL,
        REQUEST,
        NEXT,
    }

}
