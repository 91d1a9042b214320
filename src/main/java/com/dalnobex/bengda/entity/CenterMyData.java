/*
 * Response model for the user's own area lists: D holds the areas the user joined and the areas of
 * interest.
 */
package com.dalnobex.bengda.entity;

import com.dalnobex.bengda.send.AreaInfo;

import java.util.ArrayList;
import java.util.List;

public class CenterMyData extends BaseEntity {
    CenterMyData.D d;

    public CenterMyData.D getD() {
        return d;
    }

    public void setD(CenterMyData.D d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "CenterMyData{" +
                "d=" + d +
                '}';
    }

    public static class D {
        List<AreaInfo> join;
        List<AreaInfo> interest;

        /**
         * Only the join list is replaced with a stored empty list when it is null. getInterest can
         * still return null, so callers must check that list separately.
         */
        public List<AreaInfo> getJoin() {
            if (join == null) {
                join = new ArrayList<AreaInfo>();
            }
            return join;
        }

        public void setJoin(List<AreaInfo> join) {
            this.join = join;
        }

        public List<AreaInfo> getInterest() {
            return interest;
        }

        public void setInterest(List<AreaInfo> interest) {
            this.interest = interest;
        }

        @Override
        public String toString() {
            return "D{" +
                    "join=" + join +
                    ", interest=" + interest +
                    '}';
        }
    }

}
