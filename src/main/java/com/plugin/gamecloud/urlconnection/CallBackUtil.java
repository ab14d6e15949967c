/*
 * Callbacks for UrlHttpUtil requests. Each subclass turns a successful HttpURLConnection into a
 * typed result in onParseResponse, which runs on the worker thread; UrlHttpUtil then invokes
 * onResponse or onFailure on the main thread. CallBackString reads the whole body as UTF-8 text,
 * and CallBackFile streams it into a file. Because onParseResponse is package-private, only
 * classes in this package can call it.
 */
package com.plugin.gamecloud.urlconnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public abstract class CallBackUtil<T> {

    public abstract void onFailure(int code, String errorMessage);

    public abstract void onResponse(T response);

    abstract T onParseResponse(HttpURLConnection connection) throws IOException;

    /**
     * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, even when
     * reading or writing throws, so callers never close them themselves.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static abstract class CallBackString extends CallBackUtil<String> {

        @Override
        String onParseResponse(HttpURLConnection connection) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(connection.getInputStream(), out);
            return out.toString("UTF-8");
        }
    }

    public static abstract class CallBackFile extends CallBackUtil<File> {

        private final String destFileDir;
        private final String destFileName;

        public CallBackFile(String destFileDir, String destFileName) {
            this.destFileDir = destFileDir;
            this.destFileName = destFileName;
        }

        @Override
        File onParseResponse(HttpURLConnection connection) throws IOException {
            File dir = new File(destFileDir);
            // mkdirs creates any missing parent folders and simply returns false when the folder
            // already exists; an existing file of the same name is overwritten.
            dir.mkdirs();
            File file = new File(dir, destFileName);
            copy(connection.getInputStream(), new FileOutputStream(file));
            return file;
        }
    }
}
