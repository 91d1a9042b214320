// Stand-in for the Umeng social SDK image media: an image from the app's resources (the share
// stand-in sends nothing, so the image is not kept).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
