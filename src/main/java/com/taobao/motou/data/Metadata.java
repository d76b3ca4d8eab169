/*
 * Mutable holder pairing a URL and title with an initialized nested YoukuInfo of show id, vid and
 * projection mode.
 */
package com.taobao.motou.data;

import com.taobao.motou.dev.model.DevProject;

public class Metadata {
    public String url = "";
    public String title = "";


    public static class YoukuInfo {
        public String showId;
        public String vid;

        public DevProject.DevProjMode projMode;
    }

    public YoukuInfo youkuInfo = new YoukuInfo();

}
