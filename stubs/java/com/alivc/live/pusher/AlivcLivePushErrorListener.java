// Stand-in for the Alibaba Cloud live push SDK's com.alivc.live.pusher.AlivcLivePushErrorListener:
// system and SDK errors of an AlivcLivePusher.
package com.alivc.live.pusher;

public interface AlivcLivePushErrorListener {
    void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error);

    void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error);
}
