package com.yunos.tvhelper.ui.app.popup;

/**
 * Options, states and listeners of popups (PopupBase).
 */
public class PopupDef {

    /**
     * Defaults: closes on a touch outside the content, dims what lies behind, no window animation.
     */
    public static class PopupOpt {
        public boolean mCloseOnTouchOutside = true;

        public boolean mNeedMask = true;

        /**
         * Window animation style resource, 0 for none.
         */
        public int mAnimStyle;

        public PopupOpt setCloseOnTouchOutside(boolean closeOnTouchOutside) {
            mCloseOnTouchOutside = closeOnTouchOutside;
            return this;
        }

        public PopupOpt setNeedMask(boolean needMask) {
            mNeedMask = needMask;
            return this;
        }

        @Override
        public String toString() {
            return "[close on touch outside: " + mCloseOnTouchOutside + ", mask: " + mNeedMask
                    + ", anim: " + mAnimStyle + "]";
        }
    }

    /**
     * IDLE: not prepared; READY: prepared and hidden; SHOW: on screen.
     */
    public enum PopupStat {
        IDLE,
        READY,
        SHOW
    }

    /**
     * Why a popup was dismissed: mCancelled is set when the user cancelled it (back key or a touch
     * outside).
     */
    public static class PopupDismissParam {
        public boolean mCancelled;

        public PopupDismissParam setCancelled(boolean cancelled) {
            mCancelled = cancelled;
            return this;
        }
    }

    /**
     * A cancel gesture: back key, or a touch outside the content where that is allowed.
     */
    public interface IPopupCancelEvtListener {
        void onPopupCancelEvt();
    }
}
