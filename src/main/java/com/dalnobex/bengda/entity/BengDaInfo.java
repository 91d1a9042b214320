/*
 * Carries one post between screens and, being Serializable, can travel whole in a Bundle or
 * Intent. Most fields have a plain getter and setter; favorite_num, comm_num and fid have getters
 * only, so outside this package they can only be read. getTags and getPics never return null.
 */
package com.dalnobex.bengda.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post. time is in seconds. tags travel as one space-separated text, e.g. "动漫 游戏", the same
 * form the publish request sends. is_follow tells whether the viewer follows the poster; isFav
 * (whether the viewer keeps it) and showAreaOwId (area owner to badge) are set on the client; fid
 * is the favourite record id that pages the favourites list.
 */
public class BengDaInfo implements Serializable {
    int id;
    int uid;
    int type;
    String title;
    String content;
    String avatar;
    String nickname;
    int prefecture_id;
    String prefecture_name;
    int like_num;
    int favorite_num;
    int comm_num;
    int time;
    String tags;
    /**
     * For Java serialization of a post, each ImagePath in this list has to be serializable as
     * well.
     */
    List<ImagePath> pics;
    int is_follow;
    int isFav;
    int fid;
    int showAreaOwId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getPrefecture_id() {
        return prefecture_id;
    }

    public void setPrefecture_id(int prefecture_id) {
        this.prefecture_id = prefecture_id;
    }

    public String getPrefecture_name() {
        return prefecture_name;
    }

    public void setPrefecture_name(String prefecture_name) {
        this.prefecture_name = prefecture_name;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getFavorite_num() {
        return favorite_num;
    }

    public int getComm_num() {
        return comm_num;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public int getFid() {
        return fid;
    }

    public int getShowAreaOwId() {
        return showAreaOwId;
    }

    public void setShowAreaOwId(int showAreaOwId) {
        this.showAreaOwId = showAreaOwId;
    }

    /**
     * Never null: no tags give an empty array.
     */
    public String[] getTags() {
        // Trimming first stops a leading space from giving an empty first tag, and \s+ treats any
        // run of spaces as one separator: " 动漫  游戏 " gives ["动漫", "游戏"]; text of only spaces takes
        // the early return.
        if (tags == null || tags.trim().length() == 0) {
            return new String[0];
        }
        return tags.trim().split("\\s+");
    }

    /**
     * Stored as raw text; getTags splits it on each call and builds a new array every time.
     */
    public void setTags(String tags) {
        this.tags = tags;
    }

    public List<ImagePath> getPics() {
        // A null list, never set or set by setPics(null), is replaced by an empty ArrayList kept
        // in the field, so items added to the returned list stay with the post.
        if (pics == null) {
            pics = new ArrayList<ImagePath>();
        }
        return pics;
    }

    public void setPics(List<ImagePath> pics) {
        this.pics = pics;
    }

    @Override
    public String toString() {
        return "BengDaInfo{" +
                "id=" + id +
                ", uid=" + uid +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", prefecture_id=" + prefecture_id +
                ", prefecture_name='" + prefecture_name + '\'' +
                ", like_num=" + like_num +
                ", favorite_num=" + favorite_num +
                ", comm_num=" + comm_num +
                ", time=" + time +
                ", tags='" + tags + '\'' +
                ", pics=" + pics +
                ", is_follow=" + is_follow +
                ", isFav=" + isFav +
                ", fid=" + fid +
                '}';
    }
}
