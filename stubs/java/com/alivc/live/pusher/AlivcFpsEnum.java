// Stand-in for the Alibaba Cloud live push SDK's com.alivc.live.pusher.AlivcFpsEnum
// (push frame rate): the rates the app names, in rising order, each with its frames per second.
package com.alivc.live.pusher;

public enum AlivcFpsEnum {
    FPS_8(8),
    FPS_15(15),
    FPS_20(20),
    FPS_25(25),
    FPS_30(30);

    private final int fps;

    AlivcFpsEnum(int fps) {
        this.fps = fps;
    }

    public int getFps() {
        return fps;
    }
}
