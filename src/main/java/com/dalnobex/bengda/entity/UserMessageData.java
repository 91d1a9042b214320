/*
 * Response model for a user's comment messages: d wraps a list of CommentInfo objects. The fields
 * are public and also have getters and setters, so both forms reach the same data. getData can
 * return null.
 */
package com.dalnobex.bengda.entity;

import java.util.List;

public class UserMessageData extends BaseEntity {
    public RealUserMessageData d;

    public UserMessageData.RealUserMessageData getD() {
        return d;
    }

    public void setD(UserMessageData.RealUserMessageData d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "UserMessageData{" +
                "d=" + d +
                '}';
    }

    public static class RealUserMessageData {
        public List<CommentInfo> data;

        public List<CommentInfo> getData() {
            return data;
        }

        public void setData(List<CommentInfo> data) {
            this.data = data;
        }

        /**
         * Prints each CommentInfo through the list's own toString, which calls the toString of
         * every element.
         */
        @Override
        public String toString() {
            return "RealUserMessageData{" +
                    "data=" + data +
                    '}';
        }
    }

}
