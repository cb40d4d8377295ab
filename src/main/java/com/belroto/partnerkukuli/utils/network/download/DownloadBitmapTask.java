/*
 * Fetches one image over HTTP and decodes it into a Bitmap, reporting through Callback on whatever
 * thread runs it. Only a 200 response whose body decodes reaches onFinish. A bad URL, any other
 * status, undecodable bytes or any IOException or RuntimeException goes to onError instead.
 */
package com.belroto.partnerkukuli.utils.network.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image; run it on its own thread. The callback is called on that thread: onFinish
 * with the bitmap, or onError when the image can't be had.
 */
public class DownloadBitmapTask implements Runnable {

    public interface Callback {
        void onFinish(Bitmap bitmap);

        void onError(Throwable throwable);
    }

    private final String url;
    private final Callback callback;

    public DownloadBitmapTask(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                InputStream in = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null rather than throwing when the bytes are not an image,
                // so null is turned into an error here.
                if (bitmap == null) throw new IOException("not an image: " + url);
                callback.onFinish(bitmap);
            } finally {
                // Runs on success and on every throw, so the connection is released before the
                // outer catch reports a failure.
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            callback.onError(e);
        }
    }
}
