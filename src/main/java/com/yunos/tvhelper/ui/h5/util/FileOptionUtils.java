/*
 * Writes a string to the file dirPath/fileName, creating missing directories and the file first.
 * Any earlier contents are replaced.
 */
package com.yunos.tvhelper.ui.h5.util;

import java.io.File;
import java.io.FileOutputStream;

public class FileOptionUtils {
    public static void write(String dirPath, String fileName, String content) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The result of mkdirs() is not checked. If the directory is still missing,
            // createNewFile() throws, and that is caught and printed below.
            dir.mkdirs();
        }
        File file = new File(dirPath + File.separator + fileName);
        FileOutputStream fileOutputStream = null;

        try {
            if (!file.exists()) {
                // If the file cannot be created, nothing is written.
                if (!file.createNewFile()) {
                    return;
                }
            }

            fileOutputStream = new FileOutputStream(file);
            // getBytes() encodes with the platform's default charset.
            fileOutputStream.write(content.getBytes());
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
