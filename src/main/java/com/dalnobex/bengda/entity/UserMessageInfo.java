/*
 * One reply or comment message ready for display. type is compared with TYPE_USER_MESSAGE_REPLY
 * (0) or TYPE_USER_MESSAGE_COMMENT (1). images holds the pictures as strings.
 */
package com.dalnobex.bengda.entity;

import java.util.ArrayList;

public class UserMessageInfo {
    public static final int TYPE_USER_MESSAGE_REPLY = 0;
    public static final int TYPE_USER_MESSAGE_COMMENT = 1;

    public ArrayList<String> images;
    public String nick_name;
    public String replyFor;
    public String pic;
    public String replyContent;
    public int time;
    public int like;
    public String floor;
    public String areaName;
    public int type;
    public int id;
}
