// Stand-in for the Alibaba Cloud live push SDK's com.alivc.live.pusher.AlivcResolutionEnum
// (push video resolution): the constants the app names.
package com.alivc.live.pusher;

public enum AlivcResolutionEnum {
    RESOLUTION_180P,
    RESOLUTION_480P,
    RESOLUTION_540P,
    RESOLUTION_720P,
    RESOLUTION_1080P
}
