/*
 * Returns the lower-cased text after the last dot. With no dot, lastIndexOf gives -1, so the whole
 * path comes back.
 */
package com.valnerix.utils;

public class FileUtils {
    public static String getFileExtension(String path) {
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase();
    }
}
