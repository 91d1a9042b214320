/*
 * Mutable event holding one BengDaInfo. The post stays null until setBengDaInfo is called, so
 * subscribers should check it.
 */
package com.dalnobex.bengda.entity.event;

import com.dalnobex.bengda.entity.BengDaInfo;

public class PostBdEventMessage {
    BengDaInfo bengDaInfo;

    public BengDaInfo getBengDaInfo() {
        return bengDaInfo;
    }

    public void setBengDaInfo(BengDaInfo bengDaInfo) {
        this.bengDaInfo = bengDaInfo;
    }
}
