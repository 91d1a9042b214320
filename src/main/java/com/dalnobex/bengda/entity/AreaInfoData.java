/*
 * Response model for one area: the status from BaseEntity plus a nested D that carries the join
 * flag, the area's post list and the area itself. The fields of D are package-private and are
 * reached only through its getters and setters. getPosts never returns null, but getPrefecture
 * returns null until a prefecture is set.
 */
package com.dalnobex.bengda.entity;

import com.dalnobex.bengda.send.AreaInfo;

import java.util.ArrayList;
import java.util.List;

public class AreaInfoData extends BaseEntity {
    AreaInfoData.D d;

    public AreaInfoData.D getD() {
        return d;
    }

    public void setD(AreaInfoData.D d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "AreaInfoData{" +
                "d=" + d +
                '}';
    }

    public static class D {
        int is_join;//1为加入，0为没加入
        List<BengDaInfo> posts;
        AreaInfo prefecture;

        public int getIs_join() {
            return is_join;
        }

        public void setIs_join(int is_join) {
            this.is_join = is_join;
        }

        /**
         * If no list was set, creates and stores an empty one, so callers can loop over it or add
         * to it without a null check. The stored list itself is returned, so additions stay in D.
         */
        public List<BengDaInfo> getPosts() {
            if (posts == null) {
                posts = new ArrayList<BengDaInfo>();
            }
            return posts;
        }

        public void setPosts(List<BengDaInfo> posts) {
            this.posts = posts;
        }

        public AreaInfo getPrefecture() {
            return prefecture;
        }

        public void setPrefecture(AreaInfo prefecture) {
            this.prefecture = prefecture;
        }

        /**
         * is_join is left out of this output, so a logged D does not show the join state.
         */
        @Override
        public String toString() {
            return "D{" +
                    "posts=" + posts +
                    ", prefecture=" + prefecture +
                    '}';
        }
    }

}
