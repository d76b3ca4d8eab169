/*
 * Reads one SdkVideoInfo once, in the constructor, and builds lookup tables between audio language
 * codes, their display descriptions, per-language vids, bit streams and definitions. parseLanguage
 * groups the SDK bit streams by audio language first, then parseLanguageDes pairs those languages
 * with the DVD audio language entries. After that, setCurLangCode picks the active language and
 * moves the SDK's current bit stream to a matching quality in that language. getDefinitions and
 * containPlayStream answer for that chosen language. The getters return "" or 0 when no
 * SdkVideoInfo was given.
 */
package com.taobao.motou.common.play;

import android.text.TextUtils;

import com.taobao.motou.share.util.ListUtil;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.upsplayer.module.AudioLang;
import com.youku.upsplayer.module.Dvd;
import com.youku.upsplayer.module.Trial;
import com.yunos.tvhelper.ups.api.UpsApiBu;
import com.yunos.tvhelper.ups.api.UpsPublic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkVideoInfoWrapper {
    private SdkVideoInfo mSdkVideoInfo;
    /**
     * Audio language codes in the order they first appear among the SDK bit streams. Empty codes
     * are skipped.
     */
    private List<String> mLanguages = new ArrayList<>();
    /**
     * Descriptions in the same order as mLanguages. Only languages that also have a DVD audio
     * language entry are included.
     */
    private List<String> mLanguageDes = new ArrayList<>();
    private Map<String, String> mVidToLangCode = new HashMap<>();
    private Map<String, String> mLangCodeToVid = new HashMap<>();
    private Map<String, String> mLangDesToCode = new HashMap<>();
    private Map<String, String> mLangDesToVid = new HashMap<>();
    /**
     * Each list holds one language's definitions without duplicates, in the order their streams
     * were first seen.
     */
    private Map<String, List<UpsPublic.Definition>> mLangToDefinition = new HashMap<>();
    private Map<String, List<BitStream>> mLangToBitStream = new HashMap<>();

    /**
     * Ranks from lowest (0) to highest (4) quality, used by convertQuality. An unknown quality
     * ranks -1.
     */
    private final int DEFINETION_LC = 0;
    private final int DEFINETION_SD = 1;
    private final int DEFINETION_HD = 2;
    private final int DEFINETION_HD2 = 3;
    private final int DEFINETION_HD3 = 4;

    /**
     * Null until setCurLangCode is called. While null, getDefinitions returns whatever the maps
     * hold for a null key, which is nothing here, and getDefaultLangDes falls back to the SDK's
     * language.
     */
    private String mCurLangCode;

    public SdkVideoInfoWrapper(SdkVideoInfo sdkVideoInfo) {
        this.mSdkVideoInfo = sdkVideoInfo;
        parseSdkVideoInfo(sdkVideoInfo);
    }

    public SdkVideoInfo getSdkVideoInfo() {
        return this.mSdkVideoInfo;
    }

    public List<String> getLanguageDes() {
        return this.mLanguageDes;
    }

    public String getVidByLangDes(String langDes) {
        return mLangDesToVid.get(langDes);
    }

    public String getLangCodeByDes(String langDes) {
        return mLangDesToCode.get(langDes);
    }

    public String getLangCodeByVid(String vid) {
        return mVidToLangCode.get(vid);
    }

    public String getVidByLangCode(String langCode) {
        return mLangCodeToVid.get(langCode);
    }

    public Trial getTrial() {
        Trial trial = null;
        if (mSdkVideoInfo != null) {
            trial = mSdkVideoInfo.getTrial();
        }
        return trial;
    }

    public String getTitle() {
        String title = "";
        if (mSdkVideoInfo != null) {
            title = mSdkVideoInfo.getTitle();
        }
        return title;
    }

    public String getVid() {
        String vid = "";
        if (mSdkVideoInfo != null) {
            vid = mSdkVideoInfo.getVid();
        }
        return vid;
    }

    public String getShowId() {
        String showId = "";
        if (null != mSdkVideoInfo) {
            showId = mSdkVideoInfo.getShowId();
        }
        return showId;
    }

    public String getShowName() {
        String showName = "";
        if (mSdkVideoInfo != null) {
            showName = mSdkVideoInfo.getShowName();
        }
        return showName;
    }

    public int getDuration() {
        int duration = 0;
        if (mSdkVideoInfo != null) {
            duration = mSdkVideoInfo.getDuration();
        }
        return duration;
    }

    public String getShowVideoType() {
        String type = "";
        if (mSdkVideoInfo != null) {
            type = mSdkVideoInfo.getShowVideoType();
        }
        return type;
    }

    public String getShowCategory() {
        String category = "";
        if (mSdkVideoInfo != null) {
            category = mSdkVideoInfo.getShowCategory();
        }
        return category;
    }

    public int getCid() {
        int cid = 0;
        if (mSdkVideoInfo != null) {
            cid = mSdkVideoInfo.getCid();
        }
        return cid;
    }

    /**
     * Start of the feature after the opening titles, in milliseconds, from the DVD data (given
     * there in seconds). 0 when unknown.
     */
    public int getHeaderTime() {
        return dvdPointMs(null != getDvd() ? getDvd().head : null);
    }

    /**
     * Start of the closing titles, in milliseconds, from the DVD data (given there in seconds).
     * 0 when unknown.
     */
    public int getTailTime() {
        return dvdPointMs(null != getDvd() ? getDvd().tail : null);
    }

    private Dvd getDvd() {
        if (mSdkVideoInfo != null && mSdkVideoInfo.getVideoInfo() != null) {
            return mSdkVideoInfo.getVideoInfo().getDvd();
        }
        return null;
    }

    /**
     * Example: "95.5" gives 95500 and "12.0004" rounds to 12000. Null, empty or unparsable text
     * gives 0.
     */
    private static int dvdPointMs(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return 0;
        }
        try {
            return (int) Math.round(Double.parseDouble(seconds) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public List<UpsPublic.Definition> getDefinitions() {
        return this.mLangToDefinition.get(mCurLangCode);
    }

    /**
     * The code is stored even when the language has no streams, and in that case the SDK's current
     * stream is left unchanged.
     */
    public void setCurLangCode(String langCode) {
        this.mCurLangCode = langCode;

        List<BitStream> bitStreamList = getBitStream(langCode);

        if (!ListUtil.isEmpty(bitStreamList) && this.mSdkVideoInfo != null) {
            BitStream bitStream = this.mSdkVideoInfo.getCurrentBitStream();
            if (bitStream != null) {
                boolean findInBitStreamList = false;

                // The first choice is a stream in the new language with exactly the same quality
                // type as the current stream.
                for (BitStream bs : bitStreamList) {
                    if (bitStream.getQualityType() == bs.getQualityType()) {
                        this.mSdkVideoInfo.setCurrentBitStream(bs);
                        findInBitStreamList = true;
                        break;
                    }
                }

                if (!findInBitStreamList) {
                    // When that quality is missing, selectStream picks a fallback from this
                    // language's streams, ranked by the current stream's quality.
                    BitStream bs = selectStream(bitStreamList, bitStream.getQualityType());

                    if (bs != null) {
                        this.mSdkVideoInfo.setCurrentBitStream(bs);
                    }
                }
            }
        }
    }

    public String getCurLangCode() {
        return this.mCurLangCode;
    }

    /**
     * The count comes only from the DVD audio language array, not from the parsed bit streams.
     * Exactly one entry, or no DVD data, gives false.
     */
    public boolean hasMultiLang() {
        boolean result = false;
        if (mSdkVideoInfo != null && mSdkVideoInfo.getVideoInfo() != null
                && mSdkVideoInfo.getVideoInfo().getDvd() != null
                && mSdkVideoInfo.getVideoInfo().getDvd().audiolang != null) {
            if (mSdkVideoInfo.getVideoInfo().getDvd().audiolang.length > 1) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Walks bitStreams in the order given and returns the first stream whose rank is below the
     * current rank. If none is lower, it returns the last stream in that walk. Example: current
     * HD2 (rank 3) with streams [HD3, HD, SD] returns HD. Current LC (rank 0) returns SD, the last
     * one. Returns null only for an empty list.
     */
    private BitStream selectStream(List<BitStream> bitStreams, int curQuality) {
        BitStream selectBitStream = null;
        BitStream tmpBitStream = null;

        if (!ListUtil.isEmpty(bitStreams)) {
            List<BitStream> tmpBitStreamList = new ArrayList<>();
            tmpBitStreamList.addAll(bitStreams);
            sortBitStream(tmpBitStreamList);

            int convertQuality = convertQuality(curQuality);

            for (BitStream bitStream : bitStreams) {
                if (convertQuality(bitStream.getQualityType()) < convertQuality) {
                    selectBitStream = bitStream;
                    break;
                } else {
                    tmpBitStream = bitStream;
                }
            }

            if (selectBitStream == null) {
                selectBitStream = tmpBitStream;
            }
        }

        return selectBitStream;
    }

    /**
     * Compares quality values against the UpsPublic definitions from the highest down, and returns
     * -1 for a value that matches none of them.
     */
    private int convertQuality(int quality) {
        int result = -1;
        if (UpsPublic.Definition.HD3.mQuality == quality) {
            result = DEFINETION_HD3;
        } else if (UpsPublic.Definition.HD2.mQuality == quality) {
            result = DEFINETION_HD2;
        } else if (UpsPublic.Definition.HD.mQuality == quality) {
            result = DEFINETION_HD;
        } else if (UpsPublic.Definition.SD.mQuality == quality) {
            result = DEFINETION_SD;
        } else if (UpsPublic.Definition.LC.mQuality == quality) {
            result = DEFINETION_LC;
        }
        return result;
    }

    private void sortBitStream(List<BitStream> bitStreams) {
        if (!ListUtil.isEmpty(bitStreams)) {
            // Sorts in ascending rank order. The subtraction stays small because ranks lie between
            // -1 and 4.
            Collections.sort(bitStreams, new Comparator<BitStream>() {
                @Override
                public int compare(BitStream lhs, BitStream rhs) {
                    return convertQuality(lhs.getQualityType()) - convertQuality(rhs.getQualityType());
                }
            });
        }
    }

    public List<BitStream> getBitStream(String langCode) {
        return this.mLangToBitStream.get(langCode);
    }

    /**
     * Checks the exact quality type among the current language's streams only. It returns false
     * before a language is set.
     */
    public boolean containPlayStream(int videoQuality) {
        boolean result = false;
        List<BitStream> bitStreams = getBitStream(this.mCurLangCode);

        if (!ListUtil.isEmpty(bitStreams)) {
            for (BitStream bs : bitStreams) {
                if (bs.getQualityType() == videoQuality) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Finds the description by a reverse scan of mLangDesToCode. It returns "" when there is no
     * code or no description maps to it.
     */
    public String getDefaultLangDes() {
        String result = "";
        String langCode = this.mCurLangCode;
        if (TextUtils.isEmpty(langCode)) {
            if (mSdkVideoInfo != null) {
                langCode = mSdkVideoInfo.getCurrentLanguageCode();
            } else {
                langCode = "";
            }
        }

        if (!TextUtils.isEmpty(langCode)) {
            for (String langDes : this.mLangDesToCode.keySet()) {
                if (langCode.equals(this.mLangDesToCode.get(langDes))) {
                    result = langDes;
                    break;
                }
            }
        }

        return result;
    }

    private void parseSdkVideoInfo(SdkVideoInfo sdkVideoInfo) {
        // The order matters: parseLanguageDes iterates mLanguages, which parseLanguage fills.
        parseLanguage(sdkVideoInfo);
        parseLanguageDes(sdkVideoInfo);
    }

    private void parseLanguage(SdkVideoInfo sdkVideoInfo) {
        if (sdkVideoInfo != null) {
            List<BitStream> bitStreams = sdkVideoInfo.getBitStreamList();
            if (!ListUtil.isEmpty(bitStreams)) {
                for (BitStream bs : bitStreams) {
                    // Streams without an audio language are skipped entirely, so they reach
                    // neither the language maps nor the definition lists.
                    if (!TextUtils.isEmpty(bs.getAudioLang())) {
                        if (!this.mLanguages.contains(bs.getAudioLang())) {
                            this.mLanguages.add(bs.getAudioLang());

                            List<BitStream> bitStreamList= new ArrayList<>();
                            bitStreamList.add(bs);

                            this.mLangToBitStream.put(bs.getAudioLang(), bitStreamList);
                        } else {
                            // This branch relies on the list created the first time this language
                            // was added.
                            this.mLangToBitStream.get(bs.getAudioLang()).add(bs);
                        }
                        addDefinition(bs);
                    }
                }
            }
        }
    }

    private void addDefinition(BitStream bs) {
        // A quality the UPS API cannot map to a definition is left out of the definition list, but
        // its stream is still kept in mLangToBitStream.
        UpsPublic.Definition definition = UpsApiBu.api().getDefinitionByQuality(bs.getQualityType());
        if (definition == null) {
            return;
        }
        List<UpsPublic.Definition> definitions = this.mLangToDefinition.get(bs.getAudioLang());
        if (definitions == null) {
            definitions = new ArrayList<>();
            this.mLangToDefinition.put(bs.getAudioLang(), definitions);
        }
        if (!definitions.contains(definition)) {
            definitions.add(definition);
        }
    }

    private void parseLanguageDes(SdkVideoInfo sdkVideoInfo) {
        if (sdkVideoInfo != null && sdkVideoInfo.getVideoInfo() != null
                && sdkVideoInfo.getVideoInfo().getDvd() != null
                && sdkVideoInfo.getVideoInfo().getDvd().audiolang != null) {
            AudioLang[] audioLangs = sdkVideoInfo.getVideoInfo().getDvd().audiolang;
            for (String langCode : mLanguages) {
                // The first DVD entry with a matching langcode wins. If two codes share one
                // description, the later code overwrites the earlier one in both description maps.
                for (AudioLang audioLang : audioLangs) {
                    if (langCode.equals(audioLang.langcode)) {
                        mLangDesToCode.put(audioLang.lang, langCode);
                        mLangDesToVid.put(audioLang.lang, audioLang.vid);
                        mVidToLangCode.put(audioLang.vid, langCode);
                        mLangCodeToVid.put(langCode, audioLang.vid);
                        this.mLanguageDes.add(audioLang.lang);
                        break;
                    }
                }
            }
        }
    }
}
