// Stand-in for the Weex SDK (not served): engine configuration, only the image adapter is kept.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class InitConfig {
    private IWXImgLoaderAdapter mImgAdapter;

    private InitConfig() {
    }

    public IWXImgLoaderAdapter getImgAdapter() {
        return mImgAdapter;
    }

    public static class Builder {
        private IWXImgLoaderAdapter mImgAdapter;

        public Builder() {
        }

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            mImgAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            InitConfig cfg = new InitConfig();
            cfg.mImgAdapter = mImgAdapter;
            return cfg;
        }
    }
}
