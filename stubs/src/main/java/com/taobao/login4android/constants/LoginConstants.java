// Stand-in for the login SDK (login4android, not served): login type names.
package com.taobao.login4android.constants;

public class LoginConstants {
    public enum LoginSuccessType {
        LoginTypeSimLogin("simLogin"),
        LoginTypeWeixin("weixin"),
        LoginTypeWeibo("weibo");

        private final String mType;

        LoginSuccessType(String type) {
            mType = type;
        }

        public String getType() {
            return mType;
        }
    }
}
