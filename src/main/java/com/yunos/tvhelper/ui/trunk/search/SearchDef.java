/*
 * Declares the callback through which a hotword click reports its index and text.
 */
package com.yunos.tvhelper.ui.trunk.search;

class SearchDef {
    public static interface IHotwordClickListener {
        void onHotwordClick(int idx, String hotword);
    }
}
