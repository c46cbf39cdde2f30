// Stand-in for the Alibaba Cloud live push SDK's com.alivc.live.pusher.AlivcPreviewOrientationEnum
// (preview orientation): the constants the app names.
package com.alivc.live.pusher;

public enum AlivcPreviewOrientationEnum {
    ORIENTATION_PORTRAIT,
    ORIENTATION_LANDSCAPE_HOME_RIGHT
}
