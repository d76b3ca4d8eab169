package com.yunos.lego;

/**
 * A unit of the app that LegoApp creates, starts, stops and destroys.
 * Bundles are listed by class name in assets/lego_bundles.json.
 */
public abstract class LegoBundle {
    /**
     * Called once after the bundle is registered; other bundles listed earlier are already created.
     */
    protected abstract void onBundleCreate();

    /**
     * Called once after all bundles are created.
     */
    protected void onBundleStart() {
    }

    /**
     * Called on LegoApp.freeIf before any bundle is destroyed.
     */
    protected void onBundleStop() {
    }

    protected abstract void onBundleDestroy();
}
