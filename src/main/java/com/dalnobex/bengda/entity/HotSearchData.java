/*
 * Wraps the hot search reply as d.data, a plain list of search term strings.
 */
package com.dalnobex.bengda.entity;

import java.util.List;

/**
 * Hot search terms: d.data, most searched first.
 */
public class HotSearchData extends BaseEntity {
    HotSearchData.D d;

    public HotSearchData.D getD() {
        return d;
    }

    @Override
    public String toString() {
        return "HotSearchData{" +
                "d=" + d +
                '}';
    }

    public static class D {
        /**
         * getData returns the stored list itself, not a copy. Any change a caller makes is seen by
         * every other reader of this D.
         */
        List<String> data;

        public List<String> getData() {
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
