package com.dalnobex.bengda.entity.event;

/**
 * Posted after a post was deleted; id is the post's id.
 */
public class DeleteBengDaMessage {
    final int id;

    public DeleteBengDaMessage(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
