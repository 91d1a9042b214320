package com.dalnobex.bengda.entity.event;

/**
 * A push arrived: type 1 is a comment or reply, 2 a system message.
 */
public class PushMessage {
    final int type;

    public PushMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
