/*
 * Checks two image helpers under Robolectric. The blur runs on an 8 x 4 bitmap with a single
 * black-to-white edge, and its output is compared with the source column by column. The light
 * helper sets a colour filter on an ImageView, and the test reads back that filter's matrix.
 */
package com.dalnobex.bengda;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import com.dalnobex.bengda.tools.ChangeViewLight;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BlurNativeTest extends AppTestBase {

    /**
     * Reads the pixels row by row with stride equal to the width, so the pixel at (col, row) sits
     * at row * width + col.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void blurSpreadsAnEdgeKeepsFlatAreasAndLeavesTheSource() {
        // 8 x 4: the left half black, the right half white, all opaque.
        Bitmap source = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        int[] original = new int[32];
        for (int i = 0; i < 32; i++) {
            // Columns 0-3 are black and 4-7 are white; for example i = 12 is row 1, column 4, so
            // it is white.
            original[i] = i % 8 < 4 ? 0xFF000000 : 0xFFFFFFFF;
        }
        source.setPixels(original, 0, 8, 0, 0, 8, 4);

        int[] blurred = pixels(BlurNative.doBlurBitmap(source, 1));
        // Reading the source again after the blur shows that the blur did not change the source's
        // pixels.
        assertArrayEquals(original, pixels(source));
        for (int row = 0; row < 4; row++) {
            // Borders repeat the edge pixel, so the outer columns keep their colour and alpha.
            assertEquals(0xFF000000, blurred[row * 8]);
            assertEquals(0xFFFFFFFF, blurred[row * 8 + 7]);
            // Masking with 0xFF keeps the lowest (blue) byte. Column 3 is the last black column
            // and column 4 the first white one: left > 0 means some white spread left, right <
            // 0xFF means some black spread right, and left < right keeps the edge's direction.
            int left = blurred[row * 8 + 3] & 0xFF, right = blurred[row * 8 + 4] & 0xFF;
            assertTrue(left > 0 && left < right && right < 0xFF);
            // The unsigned shift isolates alpha without sign extension; with >> the value would be
            // -1, not 0xFF.
            assertEquals(0xFF, blurred[row * 8 + 3] >>> 24);
        }
        // Radius 0 must give back the original pixels unchanged.
        assertArrayEquals(original, pixels(BlurNative.doBlurBitmap(source, 0)));
    }

    @Test
    public void changeLightAddsTheValueToEachColour() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ChangeViewLight.changeLight(view, -60);
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) view.getColorFilter()).getColorMatrix(matrix);
        float[] m = matrix.getArray();
        // ColorMatrix is 4 x 5 and row-major, so entry (row, col) is row * 5 + col. m[0], m[6],
        // m[12] and m[18] are the channel scales, m[4], m[9] and m[14] are the red, green and blue
        // offsets, and m[19] is the alpha offset, which stays 0.
        assertArrayEquals(new float[]{1, -60, 1, -60, 1, -60, 1, 0},
                new float[]{m[0], m[4], m[6], m[9], m[12], m[14], m[18], m[19]}, 0f);
    }
}
