package com.dalnobex.bengda.tools;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Brightens (positive) or darkens (negative) an ImageView by adding the value to each of R, G, B.
 */
public class ChangeViewLight {

    public static void changeLight(ImageView imageView, int brightness) {
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
