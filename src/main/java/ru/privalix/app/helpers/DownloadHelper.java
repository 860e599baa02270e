/*
 * Downloads a URL into a named file under a given directory on a background thread and reports the
 * outcome to a delegate as a text message. execute starts one worker thread that calls run. run
 * creates the directory if needed, opens the connection through Firebase Performance
 * instrumentation and copies the bytes to the file. Each failure, and the success message, is
 * posted to the main looper through a Handler, so processFinish runs on the UI thread.
 */
package ru.privalix.app.helpers;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadHelper {
    private final DownloadFileResponse delegate;
    private final String fileName;
    private final String filePath;

    /**
     * Receives a human-readable result string; the texts are fixed in the report methods below.
     */
    public interface DownloadFileResponse {
        void processFinish(String str);
    }

    public DownloadHelper(String filePath, String fileName, DownloadFileResponse delegate) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.delegate = delegate;
    }

    private final void run(String urlString) {
        final File file = new File(this.filePath);
        // mkdirs is tried only when the directory is missing, and if it fails, nothing is opened
        // or written.
        if (!file.exists() && !file.mkdirs()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    DownloadHelper.reportDirectoryError(DownloadHelper.this);
                }
            });
            return;
        }
        URL url = null;
        try {
            // A malformed URL is reported with the same text as a failed connection.
            url = new URL(urlString);
        } catch (Exception unused) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    DownloadHelper.reportOpenError(DownloadHelper.this);
                }
            });
            return;
        }
        if (url != null) {
            // The target file is fileName inside filePath. An existing file with that name is
            // overwritten, because the stream is not opened in append mode.
            final File file2 = new File(file, this.fileName);
            BufferedInputStream bufferedInputStream;
            try {
                bufferedInputStream = new BufferedInputStream(((URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection())).getInputStream());
            } catch (Exception unused) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        DownloadHelper.reportOpenError(DownloadHelper.this);
                    }
                });
                return;
            }
            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(file2);
            } catch (Exception unused) {
                // The network stream is closed here before returning because the finally block
                // below does not cover this step.
                try {
                    bufferedInputStream.close();
                } catch (IOException ignored) {
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        DownloadHelper.reportCreateFileError(DownloadHelper.this);
                    }
                });
                return;
            }
            // Copies in 4096-byte chunks and writes only count bytes each time, because a read can
            // return fewer bytes than the buffer holds.
            byte[] bArr = new byte[4096];
            try {
                int count;
                while ((count = bufferedInputStream.read(bArr)) != -1) {
                    fileOutputStream.write(bArr, 0, count);
                }
                fileOutputStream.flush();
            } catch (IOException unused) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        DownloadHelper.reportReadError(DownloadHelper.this);
                    }
                });
                return;
            } finally {
                try {
                    bufferedInputStream.close();
                } catch (IOException ignored) {
                }
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only after the copy loop ends normally, since every failure above returns first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                DownloadHelper.reportSaveSuccess(DownloadHelper.this);
            }
        });
    }

    private static void reportDirectoryError(DownloadHelper helper) {
        helper.delegate.processFinish("Cannot create directory");
    }

    private static void reportOpenError(DownloadHelper helper) {
        helper.delegate.processFinish("Cannot open file");
    }

    private static void reportCreateFileError(DownloadHelper helper) {
        helper.delegate.processFinish("Cannot create file");
    }

    private static void reportReadError(DownloadHelper helper) {
        helper.delegate.processFinish("Cannot read file");
    }

    private static void reportSaveSuccess(DownloadHelper helper) {
        // The message names the directory, not the full file path.
        helper.delegate.processFinish("File has been successfully saved to " + helper.filePath);
    }

    public final void execute(String urlString) {
        // Each call makes its own single-thread executor. shutdown lets the queued download finish
        // and then lets the thread end, so parallel calls run independently.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> run(urlString));
        executor.shutdown();
    }
}
