/*
 * Serializable holder pairing a text body with a list of ImagePath pictures, with plain getters
 * and setters and a toString that prints both fields.
 */
package com.dalnobex.bengda.send;

import com.dalnobex.bengda.entity.ImagePath;

import java.io.Serializable;
import java.util.List;

public class Content implements Serializable {
    String content;
    List<ImagePath>pics;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ImagePath> getPics() {
        return pics;
    }

    public void setPics(List<ImagePath> pics) {
        this.pics = pics;
    }

    @Override
    public String toString() {
        return "Content{" +
                "content='" + content + '\'' +
                ", pics=" + pics +
                '}';
    }
}
