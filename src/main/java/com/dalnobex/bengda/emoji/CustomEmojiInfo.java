/*
 * Holds a custom emoji's thumbnail URL, original-image URL, a flag and the thumbnail's width and
 * height. One constructor takes the size directly; the other reads it from a JSON string.
 */
package com.dalnobex.bengda.emoji;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEmojiInfo {
    public static final String KEY_HEIGHT = "th_height";
    public static final String KEY_WIDTH = "th_width";


    public CustomEmojiInfo(String thUrl, String oriUrl, String flag,int thw, int thh) {
        this.mThUrl = thUrl;
        this.mOriUrl = oriUrl;
        this.mThWidth = thw;
        this.mThHeight = thh;
        this.mFlag = flag;

    }

    /**
     * Reads th_width and th_height from extra as ints; invalid JSON or a missing key becomes an
     * IllegalArgumentException.
     */
    public CustomEmojiInfo(String extra, String thUrl, String oriUrl, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(extra);
            this.mThWidth = jsonObject.getInt(KEY_WIDTH);
            this.mThHeight = jsonObject.getInt(KEY_HEIGHT);
            this.mThUrl = thUrl;
            this.mOriUrl = oriUrl;
            this.mFlag = flag;
        } catch (JSONException e) {
            throw new IllegalArgumentException("数据格式不正确");
        }
    }


    public int mThWidth;
    public int mThHeight;
    public String mThUrl;
    //原图路径
    public String mOriUrl;

    public String mFlag;
}
