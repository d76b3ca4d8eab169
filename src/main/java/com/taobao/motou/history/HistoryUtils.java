/*
 * Static helpers for play-history records. They derive a stable key and a cached picture file name
 * from a HistoryItem, hash strings to MD5 hex, map language codes to ints and category ids to
 * names, and build the JSON extra string stored with an item. The static initializer runs on first
 * use of the class: it resolves the picture directory under the app's files dir, creates it if
 * missing, and fills the lookup maps, so LegoApp.ctx() must already be usable before any member is
 * touched. getVideoKey and getPictureName share one field precedence, so an item's key and its
 * picture name line up, except that for H5 items the key is the raw page URL while the picture
 * name is its hash. The remaining members are thin wrappers over the application context for
 * package checks, image loading, starting activities and toasts.
 */
package com.taobao.motou.history;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.ImageUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HistoryUtils {
    /**
     * Upload status of a record; LocalHistoryManager marks every item received from the cloud as
     * STATUS_UPLOADED before storing it.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_UPLOADED = 1;
    /**
     * Compared against History.entityType during merge: ENTITY_TYPE_YK entries are handled as
     * account history, and any other value is handled as device history.
     */
    public static final String ENTITY_TYPE_DEVICE = "DEVICE_ID";
    public static final String ENTITY_TYPE_YK = "YK_USER";
    public static final String SITE_YK = "14";
    public static final String TYPE_DEVICE = "0";
    public static final String TYPE_YK = "1";
    /**
     * Written into publishTime by LocalHistoryManager.merge when a cloud copy replaces a local row
     * that lacks an id.
     */
    public static final String INVALIDATE_PUSH_TIME = "-1";
    public static final int DEFAULT_LIMIT = 50;
    private static final String TAG = "HistoryUtils";
    /**
     * Together with the two category constants below, this decides whether an item is keyed by
     * showId (one key per show) or by the per-video fields.
     */
    private static final String VIDEO_TYPE_ZHENGPIAN = "正片";
    // 这几个和其余类型分开处理
    private static final String CATEGORY_TYPE_FILM = "电影";
    private static final String CATEGORY_TYPE_VARIETYSHOW = "综艺";
    private static final String MARKET_SCHEMA = "market://details?id=";
    private static final String PATH_SPLIT = "/";
    private static String PICTURE_PATH_BASE;
    private static Map<String, String> mVidRegexMap = new HashMap<>();
    private static Map<Integer, String> mCategories;
    private static Map<String, Integer> mLangCodeToIntMap;

    static {
        mVidRegexMap.put("qq.com", ".*/(.*?)\\.");
        mVidRegexMap.put("iqiyi.com", ".*tvid=(.*?)&");
        // The base path ends with a slash so that picture names can be appended directly; mkdir
        // creates only the last level, which works because the files dir itself already exists.
        PICTURE_PATH_BASE = LegoApp.ctx().getFilesDir().getAbsolutePath() + "/history/";
        File picDir = new File(PICTURE_PATH_BASE);
        if(!picDir.exists()) {
            picDir.mkdir();
        }
        // Numeric category id to display name, read only by getCategoryById; ids that are not keys
        // here fall back to the caller's default.
        mCategories = new HashMap<>();
        mCategories.put(84, "纪录片");
        mCategories.put(85, "综艺");
        mCategories.put(86, "娱乐");
        mCategories.put(87, "教育");
        mCategories.put(88, "旅游");
        mCategories.put(89, "时尚");
        mCategories.put(90, "亲子");
        mCategories.put(91, "资讯");
        mCategories.put(92, "原创");
        mCategories.put(94, "搞笑");
        mCategories.put(95, "音乐");
        mCategories.put(96, "电影");
        mCategories.put(97, "电视剧");
        mCategories.put(98, "体育");
        mCategories.put(99, "游戏");
        mCategories.put(100, "动漫");
        mCategories.put(102, "广告");
        mCategories.put(103, "生活");
        mCategories.put(104, "汽车");
        mCategories.put(105, "科技");
        mCategories.put(171, "微电影");
        mCategories.put(172, "网剧");
        mCategories.put(173, "自制栏目");
        mCategories.put(174, "拍客");
        mCategories.put(175, "创意视频");
        mCategories.put(176, "自拍");
        mCategories.put(177, "少儿");
        mCategories.put(178, "文化");
        // Language code to int, 0 through 16; "default" maps to 0, which is also the fallback for
        // unknown codes, and getLanCodeByInt returns an empty string rather than "default" for 0.
        mLangCodeToIntMap = new HashMap<>();
        mLangCodeToIntMap.put("default", 0);
        mLangCodeToIntMap.put("guoyu", 1);
        mLangCodeToIntMap.put("yue", 2);
        mLangCodeToIntMap.put("chuan", 3);
        mLangCodeToIntMap.put("tai", 4);
        mLangCodeToIntMap.put("min", 5);
        mLangCodeToIntMap.put("en", 6);
        mLangCodeToIntMap.put("ja", 7);
        mLangCodeToIntMap.put("kr", 8);
        mLangCodeToIntMap.put("in", 9);
        mLangCodeToIntMap.put("ru", 10);
        mLangCodeToIntMap.put("fr", 11);
        mLangCodeToIntMap.put("de", 12);
        mLangCodeToIntMap.put("it", 13);
        mLangCodeToIntMap.put("es", 14);
        mLangCodeToIntMap.put("th", 15);
        mLangCodeToIntMap.put("po", 16);
    }

    /**
     * The key is computed before the null check, which is harmless because getVideoKey returns ""
     * for null; when no key can be derived, the item's existing videoKey is left unchanged.
     */
    public static void assignHistoryVideoKey(HistoryItem historyItem) {
        String key = getVideoKey(historyItem);
        if (historyItem == null || TextUtils.isEmpty(key)) {
            return;
        }
        historyItem.videoKey = key;
    }

    /**
     * Precedence: showId for show-level items, then videoId, then pageUrl for H5 items, then the
     * MD5 of playUrl; returns "" when none applies or the item is null.
     */
    public static String getVideoKey(HistoryItem historyItem) {
        String key = "";
        if (historyItem == null) {
            return key;
        }
        // Show-level only when the type is VIDEO_TYPE_ZHENGPIAN, the category is neither
        // CATEGORY_TYPE_FILM nor CATEGORY_TYPE_VARIETYSHOW, and showId is set; for example, a film
        // with a showId still falls through to videoId.
        if (VIDEO_TYPE_ZHENGPIAN.equals(historyItem.showVideoType)
                && !CATEGORY_TYPE_FILM.equals(historyItem.category)
                && !CATEGORY_TYPE_VARIETYSHOW.equals(historyItem.category)
                && !TextUtils.isEmpty(historyItem.showId)) {
            key = historyItem.showId;
        } else if (!TextUtils.isEmpty(historyItem.videoId)) {
            key = historyItem.videoId;
        } else if (historyItem.isH5()) {
            // H5应用用pageUrl作为key
            key = historyItem.pageUrl;
        } else if (!TextUtils.isEmpty(historyItem.playUrl)) {
            // Hashing gives a fixed 32-character key however long the URL is.
            key = HistoryUtils.md5(historyItem.playUrl);
        }
        return key;
    }

    /**
     * @param showId   节目ID
     * @param playUrl  播放地址
     */
    public static String generatePicturePath(String showId, String playUrl) {
        // Unlike generatePicturePath(HistoryItem), this takes showId whenever it is non-empty,
        // with no type or category check, and otherwise hashes playUrl; it returns "" if both are
        // empty.
        String picturePath = "";
        if(!TextUtils.isEmpty(showId)) {
            picturePath = PICTURE_PATH_BASE + showId + ".jpg";
        } else if(!TextUtils.isEmpty(playUrl)) {
            String md5Str = md5(playUrl);
            if(!TextUtils.isEmpty(md5Str)) {
                picturePath = PICTURE_PATH_BASE + md5Str + ".jpg";
            }
        }
        return picturePath;
    }

    public static String generatePicturePath(HistoryItem historyItem) {
        String picturePath = "";
        // Delegates naming to getPictureName so the file path follows the same precedence as the
        // video key.
        String pictureName = getPictureName(historyItem);
        if(!TextUtils.isEmpty(pictureName)) {
            picturePath = PICTURE_PATH_BASE + pictureName;
        }
        return picturePath;
    }

    public static String getPictureBasePath() {
        return PICTURE_PATH_BASE;
    }

    /**
     * 获取图片名称
     */
    public static String getPictureName(HistoryItem historyItem) {
        String pictureName = "";
        // Same precedence as getVideoKey, except that the H5 page URL is hashed, because the name
        // must be usable as a file name.
        if (VIDEO_TYPE_ZHENGPIAN.equals(historyItem.showVideoType)
                && !CATEGORY_TYPE_FILM.equals(historyItem.category)
                && !CATEGORY_TYPE_VARIETYSHOW.equals(historyItem.category)
                && !TextUtils.isEmpty(historyItem.showId)) {
            pictureName = historyItem.showId;
        } else if (!TextUtils.isEmpty(historyItem.videoId)) {
            pictureName = historyItem.videoId;
        } else if(historyItem.isH5()) {
            pictureName = md5(historyItem.pageUrl);
        } else if(!TextUtils.isEmpty(historyItem.playUrl)) {
            pictureName = md5(historyItem.playUrl);
        }
        // The ".jpg" suffix is added only to a non-empty name, so callers can test for "" to mean
        // that no picture can be stored.
        return TextUtils.isEmpty(pictureName) ? pictureName : pictureName + ".jpg";
    }

    public static String getShowId(HistoryItem temp) {
        if (temp == null) {
            return "";
        }
        // Account history without a showId gets a synthetic id, so videoId "abc" yields
        // "VIRTUAL_abc"; for other sites showId is returned as it is, possibly empty or null.
        if (isYKHistory(temp)) {
            return TextUtils.isEmpty(temp.showId) ? "VIRTUAL_" + temp.videoId : temp.showId;
        } else {
            return temp.showId;
        }
    }

    public static String md5(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash depends on that encoding for
            // non-ASCII input.
            digest = md5.digest(key.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        String result = "";
        String temp;
        // Each byte is masked to 0..255 and written as two lowercase hex digits: byte -1 gives
        // "ff", and byte 10 gives "a", which is padded to "0a". A 16-byte digest therefore always
        // yields 32 characters.
        for (int i = 0; i < digest.length; i++) {
            temp = Integer.toHexString(0xff & digest[i]);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            result = result + temp;
        }
        return result;
    }

    public static boolean isYKHistory(HistoryItem temp) {
        if (null != temp && SITE_YK.equals(temp.site)) {
            return true;
        }
        return false;
    }

    /**
     * A package that is not found makes getPackageInfo throw, which leaves packageInfo null and
     * returns false.
     */
    public static boolean isInstalled(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = LegoApp.ctx().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }

    public static void showHistoryPic(String imgPath, ImageView imgView, Drawable defaultDrawable, Context context) {
        if(TextUtils.isEmpty(imgPath)) {
            return;
        }
        // A leading slash marks a local file, as produced by generatePicturePath, which is loaded
        // with DiskCacheStrategy.NONE; any other string is passed to the loader as a remote URL.
        if(imgPath.startsWith("/")) {
            File file = new File(imgPath);
            ImageUtils.loadImage(ImageUtils.with(context), imgView, file, -1, defaultDrawable, false, true, DiskCacheStrategy.NONE);
        } else {
            ImageUtils.loadImage(ImageUtils.with(context), imgView, imgPath, defaultDrawable);
        }
    }

    /**
     * 跳转到应用商店
     * @param pkgName
     */
    public static void goToMarket(String pkgName) {
        AppUtil.goToMarket(pkgName);
    }

    public static void startActivity(Intent intent) {
        if(intent != null) {
            // The flag is required when starting an activity from a non-Activity context such as
            // the application context used here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LegoApp.ctx().startActivity(intent);
        }
    }

    public static void showToast(int resId, int duration) {
        try {
            // Any failure to show the toast is swallowed, so callers never see an exception from
            // it.
            Toast.makeText(LegoApp.ctx(), resId, duration).show();
        } catch (Exception e) {
        }
    }

    public static int getIntByLangCode(String langCode) {
        // A null or unknown code maps to 0, the same value as "default".
        return mLangCodeToIntMap.get(langCode) != null ? mLangCodeToIntMap.get(langCode) : 0;

    }

    /**
     * Reverse lookup is a linear scan over the 17 entries; since all values are distinct, at most
     * one key matches.
     */
    public static String getLanCodeByInt(int langCodeInt) {
        String result = "";
        if (langCodeInt == 0) {
            return result;
        }
        for (String key : mLangCodeToIntMap.keySet()) {
            if (langCodeInt == mLangCodeToIntMap.get(key)) {
                result = key;
                break;
            }
        }
        return result;
    }

    public static String getCategoryById(int id, String defaultStr) {
        // getCategoryById(96, d) returns the name mapped to 96, while 93 is not a key, so it
        // returns d; an empty mapped name would also fall back.
        String categoryName = mCategories.get(id);
        if (!TextUtils.isEmpty(categoryName)) {
            return categoryName;
        }
        return defaultStr;
    }

    /**
     * Parses the stored extra JSON, or starts from an empty object when extra is empty or
     * unparsable (the unparsable text is logged and dropped). It then adds real_vid only when set
     * and always writes lang_int, so existing keys in the extra are kept unless overwritten.
     */
    public static String getExtra(HistoryItem historyItem) {
        JSONObject object = null;
        if (TextUtils.isEmpty(historyItem.extra)) {
            object = new JSONObject();
        } else {
            try {
                object = new JSONObject(historyItem.extra);
            } catch (Exception e) {
                LogEx.w(TAG, "getExtra: errMsg=" + e.getMessage());
                LogEx.w(TAG, "getExtra: extra=" + historyItem.extra);
                object = new JSONObject();
            }
        }
        try {
            if (!TextUtils.isEmpty(historyItem.realVid)) {
                object.putOpt("real_vid", historyItem.realVid);
            }
            object.put("lang_int", historyItem.lang);
        } catch (Exception e) {
        }
        return object.toString();
    }

    public static String getExtraByKey(String key, JSONObject object) {
        String result = "";
        if(object == null) {
            return result;
        }
        // optString yields "" when the key is absent, so both a null object and a missing key give
        // "".
        return object.optString(key);
    }

    /**
     * Returns defaultLang when the object is null or when the key is missing or not convertible to
     * an int, since getInt throws and the exception is swallowed.
     */
    public static int getExtraByKey(String key, JSONObject object, int defaultLang) {
        try {
            if (object != null) {
                defaultLang = object.getInt(key);
            }
        } catch (Exception e) {
        }
        return defaultLang;
    }
}
