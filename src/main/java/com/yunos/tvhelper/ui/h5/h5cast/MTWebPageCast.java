/*
 * Holds one video found on a web page for casting: the page origin and text, the play URL, its
 * position and size on the page, its source, a request sequence, and the HTTP headers to send with
 * playback. getHeaderString joins the headers as "key:value" lines.
 */
package com.yunos.tvhelper.ui.h5.h5cast;

import java.util.HashMap;
import java.util.Map;

public class MTWebPageCast {

    public String pageHost;
    public String pageUrl;

    public String title;
    public String desc;

    public String playUrl;
    public int w;
    public int h;
    public int x;
    public int y;

    public String from;
    Map<String, String> httpHeaders = new HashMap<>();
    /**
     * Recreates the map if it was set to null; the same key overwrites the earlier value.
     */
    public void addHeader(String key, String value){
        if(httpHeaders == null){
            httpHeaders = new HashMap<>();
        }
        httpHeaders.put(key, value);
    }

    /**
     * Two headers give "A:1\nB:2" with no trailing newline. An empty map gives "", and order
     * follows HashMap iteration.
     */
    public String getHeaderString(){
        if(httpHeaders == null){
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        int count = httpHeaders.size();
        int index = 0;
        for(String key: httpHeaders.keySet()){
            stringBuilder.append(key).append(":").append(httpHeaders.get(key));
            if(++index < count){
                stringBuilder.append("\n");
            }
        }
        return stringBuilder.toString();
    }

    public long requestSeq;
}
