package com.dalnobex.bengda.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Decodes a local image off the UI thread, sampled down by powers of two while it stays at least
 * width x height, and hands the bitmap to the listener on the UI thread. Nothing is called back
 * when the file cannot be decoded.
 */
public class LocalImageThread extends Thread {

    public interface ILocalImageAsyncTask {
        void UIUpdate(String path, Bitmap bitmap, ImageView imageView);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String path;
    private int width;
    private int height;
    private ImageView imageView;
    private ILocalImageAsyncTask ilocalImageAsyncTask;

    public LocalImageThread(String path, int width, int height, ImageView imageView) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.imageView = imageView;
    }

    public void setIlocalImageAsyncTask(ILocalImageAsyncTask ilocalImageAsyncTask) {
        this.ilocalImageAsyncTask = ilocalImageAsyncTask;
    }

    @Override
    public void run() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || ilocalImageAsyncTask == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ilocalImageAsyncTask.UIUpdate(path, bitmap, imageView);
            }
        });
    }
}
