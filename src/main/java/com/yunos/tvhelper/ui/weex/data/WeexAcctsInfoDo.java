/*
 * Carries account profile fields as strings, including the vip flag and nicknames; checkValid
 * accepts any content.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexAcctsInfoDo implements IWeexDo {

    public String taobaoHeadPicLink;


    public String isVip;
    public String priorityType;
    public String taobaoNick;
    public String youkuNick;
    public String youkuHeadPicLink;

    @Override
    public boolean checkValid() {
        return true;
    }

}
