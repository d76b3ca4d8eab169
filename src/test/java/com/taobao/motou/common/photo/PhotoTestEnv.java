/*
 * Supplies the photo tests with files, media rows and urls, and resets the shared photo manager
 * between tests. setUp must run first: it registers MediaProvider and grants storage access, and
 * addImage and addVideo then fill the provider's in-memory SQLite tables directly. file writes
 * real bytes under the app's files dir, so media rows point at something the phone-side server can
 * serve. imageUrl builds the url the box is expected to fetch, and fetch reads such a url back
 * over HTTP so that tests can compare bytes.
 */
package com.taobao.motou.common.photo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.youku.dlnadmc.api.MTDlnaApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Test set-up for the photo and video pages: a media store (images, thumbnails, videos in SQLite)
 * under the "media" authority, real files it points at, storage granted, and LocalPhotoManager
 * (a process-wide singleton) made fresh for this test's application and DLNA stack.
 */
public class PhotoTestEnv {
    /**
     * Set by setUp and read by addImage and addVideo, which write into its database; calling those
     * before setUp fails on a null provider.
     */
    private static MediaProvider sMedia;

    public static void setUp() throws Exception {
        // Each setUp creates a new provider, and with it new empty tables.
        sMedia = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The manager is built once per process; a later test gives it what its constructor set up for
     * the first one: an empty cache, the observer on this test's resolver, the server callbacks on
     * this test's DLNA stack.
     */
    public static LocalPhotoManager freshPhotoManager() throws Exception {
        LocalPhotoManager m = LocalPhotoManager.getInstance();
        set(m, "mPhotoDirs", null);
        set(m, "mPhotoDBChanged", false);
        set(m, "mIsFetching", false);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentObserver observer = (ContentObserver) get(m, "mPhotoContentObserver");
        // If this test's resolver already holds the observer, the manager was built during this
        // test and its constructor made both registrations; skipping them then keeps them from
        // being added twice.
        if (!shadowOf(resolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains(observer)) {
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);
            ((PhotoReaderManager) get(m, "mPhotoReaderMgr")).registerServerCallback();
        }
        return m;
    }

    /** A file of size bytes under the app's files dir, e.g. "DCIM/Camera/a.jpg". */
    public static File file(String relPath, int size, int seed) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), relPath);
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // A seeded pattern so that files differ: with seed 1, byte 0 is 1, byte 1 is 32 and
            // byte 9 is (byte) 280, which is 24.
            data[i] = (byte) (i * 31 + seed);
        }
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    public static void addImage(File f, long dateModified) {
        addImage(f, f.length(), dateModified);
    }

    /** An image row; size is what the media store says, which may differ from the file. */
    public static void addImage(File f, long size, long dateModified) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
        v.put(MediaStore.Images.Media.SIZE, size);
        v.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified);
        v.put(MediaStore.Images.Media.MINI_THUMB_MAGIC, 1);
        // Writes straight into the table instead of going through the provider, whose insert
        // throws; no change notification is sent, so observers are not told about the row.
        sMedia.db.insert("images", null, v);
    }

    public static void addVideo(File f, long dateModified) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
        // Unlike addImage there is no size override here: the row always carries the file's
        // length.
        v.put(MediaStore.Video.Media.SIZE, f.length());
        v.put(MediaStore.Video.Media.DATE_MODIFIED, dateModified);
        sMedia.db.insert("video", null, v);
    }

    /** The phone-side server's url for a file, as the photo page builds it. */
    public static String imageUrl(String dirName, File f, int position) throws Exception {
        // Host and port come from the running DLNA HTTP server. Before it is up the value is null,
        // and string concatenation then yields a url beginning with "null", which fetch cannot
        // load.
        return MTDlnaApi.getInstance().getHttpServerHostAndPort() + "/motouphotocast/downloadimage?&urlfrom=motou_android&dirname="
                + java.net.URLEncoder.encode(dirName, "utf-8") + "&filename=" + java.net.URLEncoder.encode(f.getAbsolutePath(), "utf-8")
                + "&position=" + position;
    }

    /** GET of a loopback url; null unless 200. */
    public static byte[] fetch(String url) {
        try {
            // Any IOException, including a refused connection or a malformed url, ends in null, so
            // callers can poll this inside a wait until the server answers.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (200 != conn.getResponseCode()) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                return out.toByteArray();
            } finally {
                // Disconnect runs on every path, including the early return for a status other
                // than 200.
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void set(Object o, String name, Object value) throws Exception {
        // Looks only at fields declared by the object's own runtime class; an inherited field
        // throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** external/images/media, external/images/thumbnails and external/video/media as SQLite tables. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Package-visible so the outer helpers can insert rows without going through the
         * ContentProvider API.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives as long as this provider.
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore constants the helpers use, so the app's
            // projections and selections resolve against these tables.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
                    + " date_modified INTEGER, mini_thumb_magic INTEGER)");
            // Nothing in this file fills this table, so thumbnail queries return empty cursors.
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, kind INTEGER, _data TEXT)");
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER, date_modified INTEGER)");
            return true;
        }

        /**
         * Maps the three content paths to table names; any other path gives null.
         */
        private static String table(Uri uri) {
            String path = uri.getPath();
            if ("/external/images/media".equals(path)) {
                return "images";
            } else if ("/external/images/thumbnails".equals(path)) {
                return "thumbnails";
            } else if ("/external/video/media".equals(path)) {
                return "video";
            }
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String table = table(uri);
            // Selection and sort order go straight to SQLite; an unknown uri yields a null cursor
            // rather than an exception.
            return null != table ? db.query(table, projection, selection, selectionArgs, null, null, sortOrder) : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes from the app fail loudly here; tests add rows through addImage and addVideo
            // instead.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }
}
