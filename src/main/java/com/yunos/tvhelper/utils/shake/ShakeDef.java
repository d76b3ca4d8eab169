package com.yunos.tvhelper.utils.shake;

public class ShakeDef {

    public interface IOnShakeListener {
        /**
         * Called on the main thread for each shake (at most once a second).
         */
        void onShaking();
    }
}
