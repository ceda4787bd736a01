// Stand-in for pdfviewpager's DownloadFileUrlConnectionImpl. Here it really downloads: each
// download() runs on its own background thread with (Http)URLConnection, writes to a temporary
// file next to the destination, renames it into place, and posts onProgressUpdate / onSuccess /
// onFailure to the Listener through the given Handler (the main looper when the Handler is null).
package es.voghdev.pdfviewpager.library.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileUrlConnectionImpl implements DownloadFile {

    private static final int TIMEOUT_MS = 15000;
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final int PROGRESS_STEP = 64 * 1024;

    private final Context context;
    private final Handler handler;
    private final Listener listener;

    public DownloadFileUrlConnectionImpl(Context context, Handler handler, Listener listener) {
        this.context = context;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void download(final String url, final String destinationPath) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, destinationPath);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(url, destinationPath);
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(e);
                            }
                        }
                    });
                }
            }
        }, "DownloadFile");
        worker.setDaemon(true);
        worker.start();
    }

    private void fetch(String url, String destinationPath) throws IOException {
        if (url == null || url.trim().isEmpty()) {
            throw new IOException("no URL to download");
        }
        if (destinationPath == null || destinationPath.isEmpty()) {
            throw new IOException("no destination path");
        }
        File destination = new File(destinationPath);
        File dir = destination.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
        File partial = new File(destination.getAbsolutePath() + ".part");

        URLConnection connection = new URL(url.trim()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        HttpURLConnection http = connection instanceof HttpURLConnection
                ? (HttpURLConnection) connection : null;
        try {
            if (http != null) {
                http.setInstanceFollowRedirects(true);
                int code = http.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            }
            long length = connection.getContentLengthLong();
            final int total = length < 0 || length > Integer.MAX_VALUE ? -1 : (int) length;

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            long written = 0;
            long lastReported = 0;
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    if (written - lastReported >= PROGRESS_STEP) {
                        lastReported = written;
                        reportProgress(written, total);
                    }
                }
            } finally {
                try {
                    out.close();
                } finally {
                    in.close();
                }
            }
            if (written != lastReported || written == 0) {
                reportProgress(written, total);
            }
            if (destination.exists() && !destination.delete()) {
                throw new IOException("cannot replace " + destination);
            }
            if (!partial.renameTo(destination)) {
                throw new IOException("cannot move download to " + destination);
            }
        } catch (IOException | RuntimeException e) {
            partial.delete();
            throw e;
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    private void reportProgress(long written, final int total) {
        final int progress = written > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) written;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgressUpdate(progress, total);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
