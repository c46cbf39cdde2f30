// Stand-in for the Alibaba Cloud live push SDK's com.alivc.live.pusher.AlivcPreviewDisplayMode
// (how the preview fills its view): the constants the app names.
package com.alivc.live.pusher;

public enum AlivcPreviewDisplayMode {
    ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL
}
