/*
 * Holds a tag's name and its checked flag as a Serializable value with accessors and a debug
 * toString.
 */
package com.dalnobex.bengda.send;

import java.io.Serializable;

/**
 * A post tag in the tag picker; isCheck is 1 when selected.
 */
public class TagInfo implements Serializable {
    String name;
    /**
     * Defaults to 0, so a new tag starts unchecked until setIsCheck(1) is called.
     */
    int isCheck;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    @Override
    public String toString() {
        return "TagInfo{" +
                "name='" + name + '\'' +
                ", isCheck=" + isCheck +
                '}';
    }
}
