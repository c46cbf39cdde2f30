// Stand-in for the Alibaba Cloud live push SDK's com.alivc.live.pusher.AlivcFpsEnum
// (push frame rate): the constants the app names.
package com.alivc.live.pusher;

public enum AlivcFpsEnum {
    FPS_8,
    FPS_25
}
