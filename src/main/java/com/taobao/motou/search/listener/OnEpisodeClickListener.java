/*
 * Callback for a tapped episode, handing over the SRVideo that was chosen.
 */
package com.taobao.motou.search.listener;

import com.taobao.motou.common.mtop.model.SRVideo;

/**
 * 剧集点击回调
 * 
 */
public interface OnEpisodeClickListener {
    void onEpisodeClick(SRVideo pojo);
}
