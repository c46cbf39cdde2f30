// Stand-in for the Alibaba Cloud live push SDK's com.alivc.live.pusher.AlivcLivePushCameraTypeEnum
// (which camera pushes): the constants the app names.
package com.alivc.live.pusher;

public enum AlivcLivePushCameraTypeEnum {
    CAMERA_TYPE_FRONT
}
