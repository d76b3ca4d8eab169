// Stand-in for the video-info (UPS) SDK (not served): statistics of the UPS connection of one request.
package com.youku.upsplayer.data;

public class ConnectStat {
    public int response_code;
    public long connect_time;
    public long read_time;
    public UpsTimeTraceBean mUpsTimeTraceBean;

    public static class UpsTimeTraceBean {
        public long requestTime;

        public String toVpmString() {
            return "requestTime=" + requestTime;
        }
    }
}
