/*
 * Creates single files together with any missing parent directories, and empties and removes the
 * publish screen's picture folder on external storage.
 */
package com.cydaro.smgtnlib.util;

import com.cydaro.smgtnlib.common.SmGtnConfiguration;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /**
     * Where the publish screen keeps the pictures it prepares for upload.
     */
    public static final String SDPATH = SmGtnConfiguration.EXTERNAL_STORAGE_DIR + "/smgtnClient/formats/";

    /**
     * Creates the file and its parent directories; true if the file exists afterwards.
     */
    public static boolean createFile(String absolutePath) {
        File file = new File(absolutePath);
        // A file that already exists counts as success and is left untouched.
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        // Only missing parents are created; if mkdirs fails, the method returns false at once.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes the files of the publish screen's picture directory and the directory.
     */
    public static void deleteDir() {
        File dir = new File(SDPATH);
        File[] files = dir.listFiles();
        // listFiles returns null when the directory is absent or cannot be read, and then no file
        // is deleted.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // Results of the deletions are ignored; File.delete removes a directory only when it is
        // empty.
        dir.delete();
    }
}
