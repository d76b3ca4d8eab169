/*
 * Reads and writes whole files as strings, and turns a bundled region asset into a flat list of
 * region entries. readAssetsFile and readFile size their buffer from available(), fill it with one
 * read call and decode it with the platform default charset; writeFile replaces a file's contents.
 * getRegionData builds on readAssetsFile, so a missing or unreadable asset reaches it as an empty
 * string and yields an empty list. Failures are logged and reported through return values, never
 * thrown.
 */
package com.youku.usercenter.passport.util;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.youku.usercenter.passport.fragment.RegionListFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FileUtil {

    /**
     * Returns the asset text, or an empty string when the asset cannot be opened or read, so
     * callers cannot tell an empty asset from a failure.
     */
    public static String readAssetsFile(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            // assets文件夹下的文件
            inputStream = context.getAssets().open(fileName);
            if (inputStream != null) {
                // The text holds whatever this single read call returned into the buffer.
                byte buffer[] = new byte[inputStream.available()];
                inputStream.read(buffer);
                return new String(buffer);
            } else
                return "";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Overwrites the file with the string in the default charset, creating the file first if it is
     * absent. Returns false for a null argument, when creation fails, or when any write step
     * throws, and true only after the flush succeeds.
     */
    @WorkerThread
    public static boolean writeFile(File file, String event) {
        boolean writeSuccess = false;
        if (null != file && null != event) {
            FileOutputStream fos = null;
            OutputStreamWriter os = null;
            try {
                if (!file.exists() && !file.createNewFile())
                    return false;
                fos = new FileOutputStream(file);
                os = new OutputStreamWriter(fos);
                os.write(event);
                os.flush();
                writeSuccess = true;
            } catch (Throwable e) {
                Logger.printStackTrace(e);
            } finally {
                if (null != os) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return writeSuccess;
    }

    /**
     * Returns null for a null or missing file and on any read error. It also returns null for an
     * empty file: available() is 0, reading into a zero-length buffer returns 0, and the > 0 check
     * leaves result null.
     */
    @WorkerThread
    public static String readFile(File file) {
        String result = null;
        if (null != file && file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] buffer = new byte[fis.available()];
                if (fis.read(buffer) > 0) {
                    result = new String(buffer);
                }
            } catch (Throwable e) {
                Logger.printStackTrace(e);
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 将region.dat文件处理，获取地区名、电话code、地区code
     * @param context 上下文
     * @return 处理过后的地区列表
     */
    public static List<RegionListFragment.RegionModel> getRegionData(Context context) {
        // Countries from every region object are appended in file order into one list, and the
        // grouping by region is dropped.
        List<RegionListFragment.RegionModel> regionList = new ArrayList<>();
        String fileText = FileUtil.readAssetsFile(context, "region.dat");
        try {
            JSONArray jsonArray = new JSONArray(fileText);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject region = jsonArray.getJSONObject(i);
                JSONArray countryArray = region.getJSONArray("countries");
                for (int j = 0; j < countryArray.length(); j++) {
                    JSONObject country = countryArray.getJSONObject(j);
                    RegionListFragment.RegionModel regionModel = new RegionListFragment.RegionModel();
                    regionModel.mRegionName = country.getString("name");
                    regionModel.mDialCode = country.getString("code");
                    regionModel.mRegionCode = country.getString("region");
                    regionList.add(regionModel);
                }
            }
        } catch (Exception e) {
            // A parse error, such as a country lacking "name", "code" or "region", stops parsing
            // and returns the entries collected so far; an empty asset string fails at once and
            // gives an empty list.
            Logger.printStackTrace(e);
        }
        return regionList;
    }

}
