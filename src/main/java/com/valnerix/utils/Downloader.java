/*
 * Copies the bytes at a URL into a file in 8192-byte chunks. Any exception is logged through
 * Logger with its message and then swallowed, so the caller gets no error.
 */
package com.valnerix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Downloader {
    public static void DownloadFile(String url, File file) {
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (Exception e) {
            Logger.errorLog(Downloader.class, e.getMessage());
        }
    }
}
