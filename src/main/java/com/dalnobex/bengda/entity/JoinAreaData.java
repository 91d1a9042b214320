/*
 * Wraps the list of areas the user joined as d.data, reusing AreaInfo from the send package.
 */
package com.dalnobex.bengda.entity;

import com.dalnobex.bengda.send.AreaInfo;

import java.util.List;

/**
 * Areas the user joined: d.data.
 */
public class JoinAreaData extends BaseEntity {
    JoinAreaData.D d;

    public JoinAreaData.D getD() {
        return d;
    }

    @Override
    public String toString() {
        return "JoinAreaData{" +
                "d=" + d +
                '}';
    }

    public static class D {
        /**
         * getData returns null while data is unset, and otherwise the stored list itself rather
         * than a copy.
         */
        List<AreaInfo> data;

        public List<AreaInfo> getData() {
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
