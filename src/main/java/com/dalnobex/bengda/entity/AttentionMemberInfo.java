/*
 * One member entry in a follow list. is_follow is compared with the FOLLOW_STATE constants, 0 or
 * 1.
 */
package com.dalnobex.bengda.entity;

public class AttentionMemberInfo{
    public int id;
    public String nickname;
    public String avatar;
    public int is_follow;
    public int uid;

    public final static int FOLLOW_STATE_FALSE = 0;
    public final static int FOLLOW_STATE_TRUE = 1;
}
