// Stand-in for the ACCS push SDK (not served; no push channel is opened): the configuration of one channel (tag).
package com.taobao.accs;

public class AccsClientConfig {
    final String mAppKey;
    final String mTag;
    final int mConfigEnv;

    private AccsClientConfig(Builder b) {
        mAppKey = b.mAppKey;
        mTag = b.mTag;
        mConfigEnv = b.mConfigEnv;
    }

    public static class Builder {
        private String mAppKey;
        private String mTag = "default";
        private int mConfigEnv;

        public Builder setAppKey(String appKey) {
            mAppKey = appKey;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setConfigEnv(int env) {
            mConfigEnv = env;
            return this;
        }

        public AccsClientConfig build() throws AccsException {
            if (null == mAppKey || mAppKey.isEmpty()) {
                throw new AccsException("appkey is empty");
            }
            return new AccsClientConfig(this);
        }
    }
}
