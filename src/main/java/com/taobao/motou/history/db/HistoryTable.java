/*
 * Holds the history table's name, its column names and the SQL templates that HistoryDBDao fills
 * with String.format. The grouped templates collapse rows to one per video_key and sort newest
 * first. The over-count pair selects, then deletes, the rows that fall outside an account's 50
 * newest video keys.
 */
package com.taobao.motou.history.db;

public class HistoryTable {

    public static final String TABLE_NAME = "history";
    private static final String SQL_QUERY_VID_NEWEST = "select video_key from (select * from history where %s order by time_stamp desc ) newest_history group by video_key order by time_stamp desc  limit 50";
    /**
     * The first %s takes a where clause whose ? placeholders rawQuery binds; the second takes
     * limit text such as "0,10" or "50".
     */
    public static final String SQL_QUERY_NEWEST_WITH_WHERE = "select * from (select * from history where %s order by time_stamp asc ) newest_history group by video_key order by time_stamp desc  limit %s";
    public static final String SQL_QUERY_NEWEST_NO_WHERE = "select * from (select * from history order by time_stamp asc ) newest_history group by video_key order by time_stamp desc  limit %s";
    /**
     * Both %s slots take the same account clause, so its arguments are bound twice. The 50 here is
     * fixed and independent of any query limit.
     */
    public static final String SQL_QUERY_OVER_COUNT = "SELECT * FROM history WHERE %s and video_key NOT IN (select video_key from (select * from history where %s order by time_stamp desc ) newest_history group by video_key order by time_stamp desc  limit 50)";
    /**
     * Same selection as SQL_QUERY_OVER_COUNT. The DAO runs that query first to delete image files
     * and then this statement, so the two must keep identical conditions for the removed files to
     * match the removed rows.
     */
    public static final String SQL_DELETE_OVER_COUNT = "DELETE FROM history WHERE %s and video_key NOT IN (select video_key from (select * from history where %s order by time_stamp desc ) newest_history group by video_key order by time_stamp desc  limit 50)";
    public static final String VID = "vid";
    public static final String TITLE = "title";
    public static final String IMAGE_URL = "image_url";
    public static final String ACCOUNT = "account";
    public static final String PLAY_URL = "play_url";
    public static final String POINT = "point";
    public static final String SCHEME = "scheme";
    public static final String SITE = "site";
    public static final String SITE_NAME = "site_name";
    public static final String SITE_LOGO = "site_logo";
    /**
     * Stored as an integer from DateUtil.stringTimeToLong; every ordering in the templates and the
     * DAO queries uses it.
     */
    public static final String TIME_STAMP = "time_stamp";
    public static final String SHOW_ID = "show_id";
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String VIDEO_UNIQUEKEY = "video_uniquekey";
    public static final String SHOW_VIDEO_TYPE = "show_video_type";
    public static final String CATEGORY = "category";
    /**
     * Together with account it forms the primary key, and it is the grouping key in every grouped
     * template.
     */
    public static final String VIDEO_KEY = "video_key";
    /**
     * The DAO's raw where clauses compare it with 0 and 1.
     */
    public static final String STATUS = "status";
    public static final String DELETE_ID = "delete_id";
    public static final String SECONDS = "seconds";
    /**
     * Holds JSON text that convertToHistoryItem parses and reads with the ReserveKey keys.
     */
    public static final String RESERVE = "reserve";
    public static final String PAGE_TYPE = "page_type";
    public static final String PAGE_URL = "page_url";

    public static class ReserveKey {
        public static final String LANG_INT = "lang_int";
        public static final String REAL_VID = "real_vid";
    }
}
