// Stand-in for the Alibaba Cloud live push SDK's com.alivc.live.pusher.AlivcQualityModeEnum
// (how the bitrate is chosen): the constants the app names.
package com.alivc.live.pusher;

public enum AlivcQualityModeEnum {
    QM_CUSTOM
}
