/*
 * Wraps an area list reply under d.data; both getters hand back the fields as they are, with no
 * default, so d or data may be null.
 */
package com.dalnobex.bengda.entity;

import com.dalnobex.bengda.send.AreaInfo;

import java.util.List;

/**
 * Area list reply (hot, search, interest): d.data.
 */
public class AreaData extends BaseEntity {
    AreaData.D d;

    public AreaData.D getD() {
        return d;
    }

    @Override
    public String toString() {
        return "AreaData{" +
                "d=" + d +
                '}';
    }

    public static class D {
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
