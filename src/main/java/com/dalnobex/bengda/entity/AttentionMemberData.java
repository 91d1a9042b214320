/*
 * Response wrapper for a member list. The inner data list starts empty rather than null, unless it
 * is replaced.
 */
package com.dalnobex.bengda.entity;

import java.util.ArrayList;

public class AttentionMemberData extends BaseEntity{
    public RealAttentionMemberData d;

    public static class RealAttentionMemberData{
        public ArrayList<AttentionMemberInfo> data = new ArrayList<>();
    }
}
