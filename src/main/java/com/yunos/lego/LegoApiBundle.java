package com.yunos.lego;

/**
 * A bundle that hands out the API of another bundle, which it finds by class name.
 */
public abstract class LegoApiBundle extends LegoBundle {
    /**
     * @param bundleName full class name of a bundle listed in lego_bundles.json
     * @return the registered bundle, or null if it is not loaded
     */
    protected static LegoBundle getLegoBundle(String bundleName) {
        return LegoApp.getBundle(bundleName);
    }
}
