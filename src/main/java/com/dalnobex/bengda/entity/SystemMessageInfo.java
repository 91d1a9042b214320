/*
 * A system notification whose content is a nested object with its own title, text and the integer
 * fields ac and val.
 */
package com.dalnobex.bengda.entity;

public class SystemMessageInfo {
    public int id;
    public int type;
    public int time;
    public SystemMessageContent content;
   public static class SystemMessageContent{
        public int ac;
        public int val;
        public String title;
        public String content;
    }
}
