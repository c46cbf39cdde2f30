// Stand-in for the Alibaba Cloud live push SDK's com.alivc.live.pusher.SurfaceStatus
// (the state of the preview surface, kept by the app): the constants the app names.
package com.alivc.live.pusher;

public enum SurfaceStatus {
    UNINITED,
    CREATED,
    CHANGED,
    DESTROYED,
    RECREATED
}
