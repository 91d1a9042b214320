// Stand-in for the emojicon library's text view. Emoji text is drawn by the system's colour emoji
// font, so this is a TextView that layouts can name.
package com.shendou.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
