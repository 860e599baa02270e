/*
 * Fetches an image from a URL on a background thread, decodes it to a Bitmap and hands the result
 * to a delegate on the main thread. The delegate receives null when the URL is null, empty,
 * malformed or unreachable, or when its data cannot be decoded.
 */
package ru.privalix.app.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadImageHelper {
    private final DownloadImageResponse delegate;

    public interface DownloadImageResponse {
        void processFinish(Bitmap bitmap);
    }

    public DownloadImageHelper(DownloadImageResponse delegate) {
        this.delegate = delegate;
    }

    private final void run(String urlString) {
        Bitmap bitmap = null;
        if (urlString != null && urlString.length() > 0) {
            // Protocol-relative URLs get an explicit scheme
            if (urlString.startsWith("//")) {
                urlString = "http:".concat(urlString);
            }
            InputStream inputStream = null;
            URL url = null;
            try {
                url = new URL(urlString);
            } catch (Exception unused) {
            }
            if (url != null) {
                try {
                    inputStream = FirebasePerfUrlConnection.openStream(url);
                    // BitmapFactory.decodeStream returns null for data it cannot decode.
                    // Connection or read errors are printed and also leave bitmap null.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The stream is closed whether decoding succeeded or threw, since the catch above
                // does not return.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        // Copied to a final local so the main-thread Runnable can capture it.
        final Bitmap result = bitmap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                DownloadImageHelper.deliverResult(DownloadImageHelper.this, result);
            }
        });
    }

    private static void deliverResult(DownloadImageHelper helper, Bitmap bitmap) {
        helper.delegate.processFinish(bitmap);
    }

    public final void execute(String urlString) {
        // One single-thread executor per call, shut down right after queueing so its thread ends
        // once the download is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> run(urlString));
        executor.shutdown();
    }
}
