// Stand-in for the player-service SDK (not served): a failed video-info request.
package com.youku.playerservice.error;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.upsplayer.data.ConnectStat;

public class VideoRequestError {
    private final int mErrorCode;
    private final String mErrorInfo;
    private final int mHttpStatus;
    private final ConnectStat mConnectStat;
    private final SdkVideoInfo mVideoInfo;

    public VideoRequestError(int errorCode, String errorInfo, int httpStatus, ConnectStat connectStat, SdkVideoInfo videoInfo) {
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
        mHttpStatus = httpStatus;
        mConnectStat = connectStat;
        mVideoInfo = videoInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public int getHttpStatus() {
        return mHttpStatus;
    }

    public ConnectStat getConnectStat() {
        return mConnectStat;
    }

    /** The video info that came with the error (e.g. its trial part), or null. */
    public SdkVideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    @Override
    public String toString() {
        return "VideoRequestError{" + mErrorCode + ", " + mErrorInfo + ", http " + mHttpStatus + "}";
    }
}
