package com.sytaro.dragons.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

    /**
     * Deletes the file or folder with everything in it; null or a missing file does nothing.
     */
    public static void deleteDirectory(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        Files.delete(file.toPath());
    }
}
