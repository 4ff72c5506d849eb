// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: downloads over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /** Least time between two onLoading reports; the last one is always reported. */
    private static final long LOADING_RATE = 1000;

    private int timeout = 15 * 1000;

    /**
     * Sets the connect and read timeouts in milliseconds.
     */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Fetches url into the file at target on a worker thread. The callback hears onStart,
     * onLoading(total, current, false) while bytes arrive, then onSuccess with the file or
     * onFailure, all on the main thread.
     */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        // This stub returns nothing and starts a new thread for each call, so a download cannot be
        // cancelled, whereas xUtils 2's download returns an HttpHandler that can cancel it.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    final int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        final String message = connection.getResponseMessage();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(new HttpException(message), message);
                            }
                        });
                        return;
                    }
                    final long total = connection.getContentLength();
                    final File file = new File(target);
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    in = connection.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    long lastReport = 0;
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        current += count;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= LOADING_RATE) {
                            lastReport = now;
                            postLoading(handler, callBack, total, current);
                        }
                    }
                    out.flush();
                    postLoading(handler, callBack, total, current);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.toString());
                        }
                    });
                } finally {
                    close(in);
                    close(out);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void postLoading(Handler handler, final RequestCallBack<File> callBack,
                                    final long total, final long current) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
