/*
 * Wraps the publish reply; only the new post's id under d is exposed.
 */
package com.dalnobex.bengda.entity;

/**
 * Publish reply: d.postid is the new post's id.
 */
public class SendBdData extends BaseEntity {
    SendBdData.D d;

    public SendBdData.D getD() {
        return d;
    }

    @Override
    public String toString() {
        return "SendBdData{" +
                "d=" + d +
                '}';
    }

    public static class D {
        /**
         * An unset postid keeps the int default 0, so 0 means no id came back rather than a real
         * post.
         */
        int postid;

        public int getPostid() {
            return postid;
        }

        @Override
        public String toString() {
            return "D{" +
                    "postid=" + postid +
                    '}';
        }
    }
}
