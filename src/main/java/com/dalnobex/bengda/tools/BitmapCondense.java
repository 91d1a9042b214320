package com.dalnobex.bengda.tools;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * Size helpers for images and layout.
 */
public class BitmapCondense {

    public static int DIPtoPX(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * Reads only the header of the image file: {width, height}, or {-1, -1} when it is no image.
     */
    public static int[] computOriginalSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
