// Stand-in for the Alibaba Cloud live push SDK's com.alivc.live.pusher.AlivcLivePushError: an
// error reported to AlivcLivePushErrorListener.
package com.alivc.live.pusher;

public class AlivcLivePushError {

    /**
     * The code is stored but cannot be read back. The SDK's AlivcLivePushError also has getCode().
     */
    private final int code;
    private final String msg;

    public AlivcLivePushError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
