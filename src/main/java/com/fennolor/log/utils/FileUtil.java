package com.fennolor.log.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers for ZLLog: one folder of log files, named by the caller.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    public static boolean isFileExist(String dir, String name) {
        return new File(dir, name).isFile();
    }

    /**
     * Creates the folder and the file when missing, then appends the text.
     */
    public static void appendMessage(String dir, String fileName, String text) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "appendMessage cannot create " + dir);
            return;
        }
        try (FileWriter writer = new FileWriter(new File(folder, fileName), true)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e(TAG, "appendMessage", e);
        }
    }

    /**
     * The names of the files in dir, or null when dir is not a folder.
     */
    public static String[] getFiles(String dir) {
        return new File(dir).list();
    }

    public static boolean deleteFile(String dir, String name) {
        return new File(dir, name).delete();
    }
}
