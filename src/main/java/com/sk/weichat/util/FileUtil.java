/*
 * True only for an existing regular file; null, empty paths and directories all give false.
 */
package com.sk.weichat.util;

import java.io.File;

public class FileUtil {

    public static boolean isFileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }
}
