/*
 * Response model for one page of posts: D wraps the list that FavActivity appends to its adapter.
 */
package com.dalnobex.bengda.entity;

import java.util.List;

public class ListBdData extends BaseEntity {
    ListBdData.D d;

    public ListBdData.D getD() {
        return d;
    }

    public void setD(ListBdData.D d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "ListBdData{" +
                "d=" + d +
                '}';
    }

    public static class D {
        List<BengDaInfo> data;

        /**
         * Unlike getPosts in AreaInfoData, this getter can return null. That is why FavActivity
         * checks both getD() and getData() before using the list.
         */
        public List<BengDaInfo> getData() {
            return data;
        }

        public void setData(List<BengDaInfo> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "D{" +
                    "data=" + data +
                    '}';
        }
    }

}
