/*
 * Contract for a video-info service: fetching info for a video id through a listener, and mapping
 * quality values and definition types to definitions, definition lists and playback URLs.
 */
package com.yunos.tvhelper.ups.api;

import android.content.Context;

import com.youku.playerservice.data.SdkVideoInfo;

import java.util.List;

public interface IUpsApi {
    public String getName();

    public void getVideoInfo(Context ctx, String videoId, UpsPublic.UpsRequestListener listener);

    public String getDefinitionByType(String lang);

    public UpsPublic.Definition getDefinitionByQuality(int quality);

    public String qualityToDefinition(int quality);

    public List<UpsPublic.Definition> getSupportDefinitionList(SdkVideoInfo info);

    public List<UpsPublic.Definition> getAllDefinitionList(SdkVideoInfo info);

    public String getUrlByQuality(SdkVideoInfo info, int quality);
}
