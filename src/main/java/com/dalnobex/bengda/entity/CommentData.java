/*
 * Holds one page of comments for a post, nested as d.data. D exposes the list only through
 * getData.
 */
package com.dalnobex.bengda.entity;

import java.util.List;

/**
 * One page of a post's comments: d.data.
 */
public class CommentData extends BaseEntity {
    CommentData.D d;

    public CommentData.D getD() {
        return d;
    }

    @Override
    public String toString() {
        return "CommentData{" +
                "d=" + d +
                '}';
    }

    public static class D {
        /**
         * getData gives null while data is unset. Unlike CommentInfo.getChilds, it does not create
         * an empty list, so callers check before iterating.
         */
        List<CommentInfo> data;

        public List<CommentInfo> getData() {
            return data;
        }

        @Override
        public String toString() {
            return "D{" +
                    "data=" + data +
                    '}';
        }
    }
}
