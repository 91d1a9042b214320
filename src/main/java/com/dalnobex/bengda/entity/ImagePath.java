/*
 * Describes one media item, either an image or a video, with its url, size and flags. It converts
 * to and from JSON through Gson. Because it is Serializable, the whole object can be passed along.
 * tojson and toImagePath let it be stored as a string and read back, and a round trip keeps every
 * field because none is transient.
 */
package com.dalnobex.bengda.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class ImagePath implements Serializable {
    public static final int IMAGE = 1;
    public static final int VEDIO = 2;
    /**
     * Defaults to IMAGE (1), so an item built with new and never given setType counts as an image
     * rather than a VEDIO (2).
     */
    int type = IMAGE;
    String url;
    int isHttp;
    int id;
    int width;
    int height;
    int isGif;

    public int getIsGif() {
        return isGif;
    }

    public void setIsGif(int isGif) {
        this.isGif = isGif;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsHttp() {
        return isHttp;
    }

    public void setIsHttp(int isHttp) {
        this.isHttp = isHttp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns an empty string rather than null for a null input, so callers always get a String. A
     * new Gson instance is built on every call.
     */
    public static String tojson(ImagePath imagePath) {
        if (imagePath == null) {
            return "";
        }
        Gson gson = new Gson();
        String str = gson.toJson(imagePath);
        return str;

    }

    /**
     * Any parsing exception is caught, its stack trace is printed and null is returned. A null or
     * empty str also yields null from Gson, so callers must null-check the result in every failure
     * case.
     */
    public static ImagePath toImagePath(String str) {
        ImagePath imagePath = null;
        Gson gson = new Gson();
        try {
            imagePath = gson.fromJson(str, ImagePath.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imagePath;

    }

    @Override
    public String toString() {
        return "ImagePath{" +
                "type=" + type +
                ", url='" + url + '\'' +
                ", isHttp=" + isHttp +
                ", id=" + id +
                ", width=" + width +
                ", height=" + height +
                ", isGif=" + isGif +
                '}';
    }
}
