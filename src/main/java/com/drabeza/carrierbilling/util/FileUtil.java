/*
 * Small file and path helpers used by the configuration loader: write a string to a file, read a
 * file back into a string, split a path, and build the app's storage path. Most helpers catch
 * exceptions, print them and return null. getStringFromFile and convertStreamToString throw
 * instead, and ConfigHelper relies on that to fall back to a bundled asset.
 */
package com.drabeza.carrierbilling.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {

    /**
     * Overwrites any existing file, since the stream is opened without append. Bytes use the
     * platform default charset. Failures are only printed, so the caller gets no sign that the
     * write failed.
     */
    public static void createFileFromString(String filePath, String fileData) {

        try {
            File file = new File(filePath);
            FileOutputStream fos = new FileOutputStream(file, false);
            try {
                fos.write(fileData.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static File getFileFromPath(String filePath) {

        File file;

        try {

            // The File constructor throws NullPointerException for a null path; that is caught
            // here and turned into a null result.
            file = new File(filePath);

        } catch (Exception e) {

            e.printStackTrace();

            file = null;
        }

        return file;
    }

    /**
     * A missing or unreadable file, or a null File from a null path, makes FileInputStream throw,
     * so this method throws rather than returning null.
     */
    public static String getStringFromFile(String filePath) throws Exception {

        File file = getFileFromPath(filePath);

        String result = null;

        FileInputStream fileInputStream = new FileInputStream(file);

        result = convertStreamToString(fileInputStream);

        fileInputStream.close();

        return result;
    }

    public static boolean checkIfFileExists(File file) {

        if (file.exists()) {

            return true;
        } else {

            return false;
        }

    }

    public static String convertStreamToString(InputStream is) throws Exception {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;

        // Every line, the last one included, gets "\n" appended, so "a\r\nb" becomes "a\nb\n".
        while ((line = reader.readLine()) != null) {
            sb.append(line).append(
                    "\n");
        }

        reader.close();

        return sb.toString();
    }

    public static String getFileNameFromPath(String filePath) {

        String fileName = "";

        try {

            // "/data/app/config.json" gives "config.json". With no slash, lastIndexOf returns -1
            // and the whole string is returned. A null path gives null.
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        } catch (Exception e) {

            e.printStackTrace();

            fileName = null;
        }

        return fileName;
    }

    public static String getPath(String filePath) {

        String path = "";

        try {
            // "/data/app/config.json" gives "/data/app/", and a path with no slash gives "".
            path = filePath.substring(0, filePath.lastIndexOf(
                    "/") + 1);
        } catch (Exception e) {

            e.printStackTrace();

            path = null;
        }

        return path;
    }

    public static String getStoragePath(Context context) {

        // The trailing slash lets callers append a bare file name directly.
        return context.getFilesDir().getAbsolutePath() + "/";
    }

}
