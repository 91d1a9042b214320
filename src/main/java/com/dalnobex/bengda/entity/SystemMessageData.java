/*
 * Wraps system notifications in d.data, which stays null unless it is set.
 */
package com.dalnobex.bengda.entity;

import java.util.ArrayList;

public class SystemMessageData extends BaseEntity{
    public RealSystemMessageData d;
    public static class RealSystemMessageData{
        public ArrayList<SystemMessageInfo> data;
    }

}
