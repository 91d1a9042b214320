/*
 * One favorited post in which every field, counts and coordinates included, is a String. Callers
 * must parse values such as lon, lat or like_num themselves.
 */
package com.dalnobex.bengda.entity;

public class FavouriteInfo {
    public String uid;
    public String favorite_num;
    public String title;
    public String location;
    public String is_original;
    public String prefecture_name;
    public String lon;
    public String content;
    public String comm_num;
    public String time;
    public String nickname;
    public String pics;
    public String id;
    public String like_num;
    public String tags;
    public String avatar;
    public String lat;
    public String prefecture_id;
}
