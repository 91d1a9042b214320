/*
 * Carries the home attention reply, nesting two lists under d: users as UserInfo and areas as
 * AreaInfo from the send package.
 */
package com.dalnobex.bengda.entity;

import com.dalnobex.bengda.send.AreaInfo;

import java.util.List;

/**
 * Home attention page: d.members (users to follow) and d.prefectures (areas to join).
 */
public class HomeAttenData extends BaseEntity {
    HomeAttenData.D d;

    public HomeAttenData.D getD() {
        return d;
    }

    @Override
    public String toString() {
        return "HomeAttenData{" +
                "d=" + d +
                '}';
    }

    public static class D {
        /**
         * Neither getter substitutes an empty list. A reply without members or prefectures leaves
         * null here, so callers must check before iterating.
         */
        List<UserInfo> members;
        List<AreaInfo> prefectures;

        public List<UserInfo> getMembers() {
            return members;
        }

        public List<AreaInfo> getPrefectures() {
            return prefectures;
        }

        @Override
        public String toString() {
            return "D{" +
                    "members=" + members +
                    ", prefectures=" + prefectures +
                    '}';
        }
    }
}
