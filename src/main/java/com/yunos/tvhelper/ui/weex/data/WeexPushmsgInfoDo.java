/*
 * Unread and total message counts; checkValid does not check their ranges.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexPushmsgInfoDo implements IWeexDo {

    public int unreadCount;
    public int totalCount;

    @Override
    public boolean checkValid() {
        return true;
    }

}
