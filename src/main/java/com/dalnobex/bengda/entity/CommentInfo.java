package com.dalnobex.bengda.entity;

import com.dalnobex.bengda.send.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment or a reply. content is the body {"content":..,"pics":[..]}; childs holds the replies
 * under a top-level comment, newest first; floor numbers the top-level comments of a post. time is
 * in seconds. post_title, post_content and prefecture_name describe the post it belongs to (message
 * lists). isChild is set on the client when a reply is shown under its parent.
 */
public class CommentInfo {
    int id;
    int uid;
    int postid;
    int parent_commid;
    int floor;
    String nickname;
    String avatar;
    Content content;
    int time;
    String post_title;
    String post_content;
    String prefecture_name;
    int isChild;
    List<CommentInfo> childs;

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

    public int getPostid() {
        return postid;
    }

    public void setPostid(int postid) {
        this.postid = postid;
    }

    public void setParent_commid(int parent_commid) {
        this.parent_commid = parent_commid;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getPost_title() {
        return post_title;
    }

    public String getPost_content() {
        return post_content;
    }

    public String getPrefecture_name() {
        return prefecture_name;
    }

    public int getIsChild() {
        return isChild;
    }

    public void setIsChild(int isChild) {
        this.isChild = isChild;
    }

    /**
     * Never null, so a new reply can always be added.
     */
    public List<CommentInfo> getChilds() {
        if (childs == null) {
            childs = new ArrayList<CommentInfo>();
        }
        return childs;
    }

    @Override
    public String toString() {
        return "CommentInfo{" +
                "id=" + id +
                ", uid=" + uid +
                ", postid=" + postid +
                ", parent_commid=" + parent_commid +
                ", floor=" + floor +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", content=" + content +
                ", time=" + time +
                ", post_title='" + post_title + '\'' +
                ", post_content='" + post_content + '\'' +
                ", prefecture_name='" + prefecture_name + '\'' +
                ", isChild=" + isChild +
                ", childs=" + childs +
                '}';
    }
}
