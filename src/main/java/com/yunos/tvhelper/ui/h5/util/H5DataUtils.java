/*
 * Converts feature items into collection items that cannot be deleted, copying each item's logo,
 * name and url.
 */
package com.yunos.tvhelper.ui.h5.util;

import com.taobao.motou.common.app.model.FeatureItem;
import com.yunos.tvhelper.ui.h5.collection.CollectionItem;

import java.util.ArrayList;
import java.util.List;

public class H5DataUtils {
    /**
     * Skips null entries and items keyed "favorite" or "more", and keeps the rest in input order.
     * A null list throws NullPointerException.
     */
    public static List<CollectionItem> convertToCollectionItem(List<FeatureItem> items) {
        List<CollectionItem> collectionItems = new ArrayList<>();
        for(FeatureItem item : items) {
            if(item == null) continue;
            if("favorite".equals(item.key) || "more".equals(item.key)) continue;
            CollectionItem collectionItem = new CollectionItem();
            collectionItem.setFaviconUrl(item.logo);
            collectionItem.setTitle(item.name);
            collectionItem.setUrl(item.url);
            collectionItem.setDeletable(false);
            collectionItems.add(collectionItem);
        }
        return collectionItems;
    }
}
