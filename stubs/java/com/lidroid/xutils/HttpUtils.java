// Stand-in for the xUtils HTTP helper, reduced to file downloads: HttpURLConnection on a worker
// thread, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

    public static final HttpCache sHttpCache = new HttpCache();

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Least time between two onLoading calls. */
    private static final long LOADING_INTERVAL_MS = 200;

    private final int timeoutMs;

    public HttpUtils(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Downloads url into target. With autoResume an existing target is continued with a Range
     * request; a server that does not answer 206 sends the whole file, which replaces it. With
     * autoRename the file takes the name from the reply's Content-Disposition, if any.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        // In this stub download returns nothing. In xUtils it returns an HttpHandler through which
        // the caller can cancel the transfer, so here a started download cannot be stopped.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = fetch(url, new File(target), autoResume, autoRename, callBack);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final HttpException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private File fetch(String url, File file, boolean autoResume, boolean autoRename,
                       final RequestCallBack<File> callBack) throws HttpException {
        HttpURLConnection connection = null;
        try {
            long from = autoResume && file.isFile() ? file.length() : 0;
            connection = open(url, from);
            int code = connection.getResponseCode();
            if (from > 0 && code == 416) {
                // The server refuses the range: start over.
                connection.disconnect();
                from = 0;
                connection = open(url, 0);
                code = connection.getResponseCode();
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new HttpException("HTTP " + code + " " + connection.getResponseMessage());
            }
            boolean append = from > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            final long start = append ? from : 0;
            long length = connection.getContentLength();
            final long total = length < 0 ? -1 : start + length;
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            long current = start;
            long lastReport = 0;
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= LOADING_INTERVAL_MS) {
                        lastReport = now;
                        postLoading(callBack, total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            postLoading(callBack, total, current);
            if (autoRename) {
                file = renamed(file, connection.getHeaderField("Content-Disposition"));
            }
            return file;
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url, long from) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        if (from > 0) {
            connection.setRequestProperty("Range", "bytes=" + from + "-");
        }
        return connection;
    }

    private static void postLoading(final RequestCallBack<File> callBack, final long total, final long current) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static File renamed(File file, String disposition) {
        if (disposition == null) {
            return file;
        }
        Matcher matcher = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition);
        if (!matcher.find()) {
            return file;
        }
        File named = new File(file.getParentFile(), new File(matcher.group(1)).getName());
        return file.renameTo(named) ? named : file;
    }
}
