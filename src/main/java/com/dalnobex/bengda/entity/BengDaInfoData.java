/*
 * Wraps the reply for a single post under d. The nested D carries the post and the viewer's two
 * flags, all read through getters only. getD returns null while d is unset.
 */
package com.dalnobex.bengda.entity;

/**
 * One post: d.post, with the viewer's d.is_favorite and d.is_follow (1 yes, 0 no).
 */
public class BengDaInfoData extends BaseEntity {
    BengDaInfoData.D d;

    public BengDaInfoData.D getD() {
        return d;
    }

    @Override
    public String toString() {
        return "BengDaInfoData{" +
                "d=" + d +
                '}';
    }

    public static class D {
        BengDaInfo post;
        /**
         * getIs_favorite and getIs_follow return the raw int, so callers compare with 1 instead of
         * getting a boolean. A flag that is never set keeps Java's int default 0, which reads as
         * no.
         */
        int is_favorite;
        int is_follow;

        public BengDaInfo getPost() {
            return post;
        }

        public int getIs_favorite() {
            return is_favorite;
        }

        public int getIs_follow() {
            return is_follow;
        }

        @Override
        public String toString() {
            return "D{" +
                    "post=" + post +
                    ", is_favorite=" + is_favorite +
                    ", is_follow=" + is_follow +
                    '}';
        }
    }
}
