/*
 * Holds five border drawables and five matching text colours in parallel arrays, so index i of
 * BORDERS pairs with index i of COLORS.
 */
package com.dalnobex.bengda.send;

import android.content.Context;
import android.widget.TextView;

import com.dalnobex.bengda.R;

public class TagTextBorder{

    public static final int BLUE_BORDER = R.drawable.blue_border;
    public static final int RED_BORDER = R.drawable.red_border;
    public static final int PURPLE_BORDER = R.drawable.purple_border;
    public static final int GREEN_BORDER = R.drawable.green_border;
    public static final int YELLOW_BORDER = R.drawable.yellow_border;

    public static final int COLOR_BLUE = R.color.blue_border;
    public static final int COLOR_RED = R.color.red_border;
    public static final int COLOR_PURPLE = R.color.purple_border;
    public static final int COLOR_GREEN = R.color.green_border;
    public static final int COLOR_YELLOW = R.color.yellow_border;

    public static final int[] BORDERS = {
            BLUE_BORDER, RED_BORDER, PURPLE_BORDER, GREEN_BORDER, YELLOW_BORDER
    };

    public static final int[] COLORS = {
            COLOR_BLUE, COLOR_RED, COLOR_PURPLE, COLOR_GREEN, COLOR_YELLOW
    };

    public static void initTagColor(Context context, TextView textView, int position){
        // Only positions 0 to 4 are styled; higher positions leave the view's background and
        // colour unchanged, and position is expected to be non-negative.
        if(position < BORDERS.length){
            textView.setBackgroundResource(BORDERS[position]);
            // getColor turns the colour resource ID into a colour value before it is applied.
            textView.setTextColor(context.getResources().getColor(COLORS[position]));
        }
    }
}
