/*
 * Holds one pager page's list of login items and gives index access that returns null instead of
 * failing.
 */
package com.youku.usercenter.passport.view;

import java.util.List;

public class SNSLoginGroup {
    private List<SNSLoginItem> mLoginItems;

    public int size(){
        return mLoginItems == null ? 0 : mLoginItems.size();
    }

    /**
     * Returns null for any out-of-range index, and for every index when no list is set, since
     * size() is then 0.
     */
    public SNSLoginItem getItem(int index){
        if (index < 0 || index >= size()){
            return null;
        }else{
            return mLoginItems.get(index);
        }
    }

    public List<SNSLoginItem> getLoginItems() {
        return mLoginItems;
    }

    public void setLoginItems(List<SNSLoginItem> elements) {
        if (mLoginItems != elements){
            mLoginItems = elements;
        }
    }
}
