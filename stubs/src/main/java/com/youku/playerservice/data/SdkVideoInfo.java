// Stand-in for the player-service SDK (not served): the video info a request gives, built from
// the parsed UPS answer (upsplayer VideoInfo): its playable bit streams, current language and
// stream, show and trial data.
package com.youku.playerservice.data;

import com.youku.upsplayer.module.Show;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.Trial;
import com.youku.upsplayer.module.Video;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.module.VipPayInfo;

import java.util.ArrayList;
import java.util.List;

public class SdkVideoInfo {

    /** Larger than any difference of two quality weights. */
    public static final int QUALITY_WEIGHT_MAX_GAP = 100;

    private final VideoInfo mVideoInfo;
    private final List<BitStream> mBitStreams = new ArrayList<BitStream>();
    private BitStream mCurrentBitStream;
    private String mCurrentLanguageCode;

    public SdkVideoInfo(VideoInfo videoInfo, String currentLanguageCode) {
        mVideoInfo = videoInfo;
        mCurrentLanguageCode = currentLanguageCode;
        if (null != videoInfo.getStream()) {
            for (Stream s : videoInfo.getStream()) {
                MediaMap.MediaFormat format = MediaMap.getMediaH264(s.stream_type);
                if (null != format) {
                    mBitStreams.add(new BitStream(format.format, s.audio_lang, s.stream_type, s.m3u8_url, s.drm_type));
                }
            }
        }
        // Starts on the best stream of the current language.
        for (BitStream bs : mBitStreams) {
            if (bs.getAudioLang().equals(currentLanguageCode) && (null == mCurrentBitStream
                    || QualityWeight.getQualityWeight(bs.getQualityType()).weight
                    > QualityWeight.getQualityWeight(mCurrentBitStream.getQualityType()).weight)) {
                mCurrentBitStream = bs;
            }
        }
    }

    public VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    public List<BitStream> getBitStreamList() {
        return mBitStreams;
    }

    public BitStream getCurrentBitStream() {
        return mCurrentBitStream;
    }

    public void setCurrentBitStream(BitStream bitStream) {
        mCurrentBitStream = bitStream;
    }

    public String getCurrentLanguageCode() {
        return null != mCurrentBitStream ? mCurrentBitStream.getAudioLang() : mCurrentLanguageCode;
    }

    public String getVid() {
        Video v = mVideoInfo.getVideo();
        return null == v ? null : v.encodeid;
    }

    public String getTitle() {
        Video v = mVideoInfo.getVideo();
        return null == v ? null : v.title;
    }

    /** Length in milliseconds. */
    public int getDuration() {
        Video v = mVideoInfo.getVideo();
        return null == v ? 0 : (int) (v.seconds * 1000);
    }

    public int getCid() {
        Video v = mVideoInfo.getVideo();
        if (null == v || null == v.category_letter_id) {
            return 0;
        }
        try {
            return Integer.parseInt(v.category_letter_id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getShowId() {
        Show s = mVideoInfo.getShow();
        return null == s ? null : s.encodeid;
    }

    public String getShowName() {
        Show s = mVideoInfo.getShow();
        return null == s ? null : s.title;
    }

    public String getShowVideoType() {
        Show s = mVideoInfo.getShow();
        return null == s ? null : s.video_type;
    }

    public String getShowCategory() {
        Show s = mVideoInfo.getShow();
        return null == s ? null : s.showcategory;
    }

    public Trial getTrial() {
        return mVideoInfo.getTrial();
    }

    public VipPayInfo getVipPayInfo() {
        return mVideoInfo.getVipPayInfo();
    }

    public static class QualityWeight {
        public final int weight;

        private QualityWeight(int weight) {
            this.weight = weight;
        }

        /** Weights grow with visual quality: LC < SD < HD < HD2 < HD3; unknown qualities weigh 0. */
        public static QualityWeight getQualityWeight(int quality) {
            switch (quality) {
                case MediaMap.FORMAT_LC:
                    return new QualityWeight(1);
                case MediaMap.FORMAT_SD:
                    return new QualityWeight(2);
                case MediaMap.FORMAT_HD:
                    return new QualityWeight(3);
                case MediaMap.FORMAT_HD2:
                    return new QualityWeight(4);
                case MediaMap.FORMAT_HD3:
                    return new QualityWeight(5);
                default:
                    return new QualityWeight(0);
            }
        }
    }
}
