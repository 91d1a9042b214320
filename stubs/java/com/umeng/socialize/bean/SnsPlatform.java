// Stand-in for the Umeng social SDK platform descriptor returned by SHARE_MEDIA.toSnsPlatform().
package com.umeng.socialize.bean;

public class SnsPlatform {

    public final SHARE_MEDIA mPlatform;
    /** Display name of the platform, e.g. 微信. */
    public final String mShowWord;

    SnsPlatform(SHARE_MEDIA platform, String showWord) {
        this.mPlatform = platform;
        this.mShowWord = showWord;
    }
}
