/*
 * Holds one area as a plain Serializable value object with accessors, and toString prints every
 * field for logging.
 */
package com.dalnobex.bengda.send;

import java.io.Serializable;

/**
 * An area (prefecture). uid is its owner; is_join is 1 when the viewer has joined it. The centre
 * lists use id -1 for the "add" tile and -2 for section titles.
 */
public class AreaInfo implements Serializable {
    int id;
    String name;
    String desc;
    String cover;
    int uid;
    /**
     * This is an int flag rather than a boolean, and the getter returns it raw, so callers compare
     * it with 1.
     */
    int is_join;
    /**
     * desc, member_num, post_num and hot_index have getters but no setters in this class, so
     * nothing here can change them after they are filled.
     */
    int member_num;
    int post_num;
    int hot_index;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getIs_join() {
        return is_join;
    }

    public void setIs_join(int is_join) {
        this.is_join = is_join;
    }

    public int getMember_num() {
        return member_num;
    }

    public int getPost_num() {
        return post_num;
    }

    public int getHot_index() {
        return hot_index;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so a null name, desc or cover prints as the text null
        // instead of throwing.
        return "AreaInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", cover='" + cover + '\'' +
                ", uid=" + uid +
                ", is_join=" + is_join +
                ", member_num=" + member_num +
                ", post_num=" + post_num +
                ", hot_index=" + hot_index +
                '}';
    }
}
