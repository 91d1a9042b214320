/*
 * A singleton that installs itself as the process-wide default uncaught-exception handler and
 * remembers the handler it replaced. On a crash it builds a report with the time, app version,
 * Android release, device model, thread name and stack trace, then logs it and writes it to a
 * timestamped file. After that it hands the crash to the previous handler, or kills the process if
 * there was none. init must run before a crash for the file to be written, because writeTrace
 * needs the stored Context.
 */
package com.dalnobex.bengda.tools;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dalnobex.bengda.config.BdConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs an uncaught exception, writes its trace to files/crash/ and hands it on to the handler
 * that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Created lazily in getInstance; the method is synchronized so two threads cannot each create
     * an instance.
     */
    private static CrashHandler mCrashHandler;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static synchronized CrashHandler getInstance() {
        if (mCrashHandler == null) {
            mCrashHandler = new CrashHandler();
        }
        return mCrashHandler;
    }

    /**
     * Safe to call from every screen: the handler installs itself only once.
     */
    public void init(Context context) {
        // The application context is stored so that this static singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this handler is already installed keeps mDefaultHandler from being set to
        // this, which would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        printWriter.println("time: " + time);
        printWriter.println("version: " + BdConfig.version + ", android " + Build.VERSION.RELEASE + ", " + Build.MODEL);
        printWriter.println("thread: " + thread.getName());
        ex.printStackTrace(printWriter);
        printWriter.flush();
        String trace = writer.toString();
        Log.e(TAG, trace);
        writeTrace(trace);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler to delegate to, the process is ended here so the crashed app
            // does not keep running.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void writeTrace(String trace) {
        if (mContext == null) return;
        File dir = new File(mContext.getFilesDir(), "crash");
        // The result of mkdirs is ignored; if the folder is missing, opening the stream throws
        // IOException, which is logged below.
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".txt"));
            out.write(trace.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "write crash file failed", e);
        } finally {
            // close is always attempted, and a failure to close is swallowed so the crash still
            // reaches the delegate or the kill.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
