// Stand-in for the Alibaba Cloud live push SDK's com.alivc.live.pusher.AlivcLivePushConfig: keeps
// the push settings the app gives (resolution, camera, fps, quality mode, bitrates, orientation,
// audio only, reconnect count and interval) for the AlivcLivePusher it is handed to.
package com.alivc.live.pusher;

public class AlivcLivePushConfig {

    private int connectRetryCount;
    private int connectRetryInterval;
    private AlivcResolutionEnum resolution = AlivcResolutionEnum.RESOLUTION_540P;
    private AlivcLivePushCameraTypeEnum cameraType = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;
    private AlivcFpsEnum fps = AlivcFpsEnum.FPS_25;
    private AlivcQualityModeEnum qualityMode;
    private int minVideoBitrate;
    private int targetVideoBitrate;
    private int initialVideoBitrate;
    private AlivcPreviewOrientationEnum previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT;
    private boolean audioOnly;

    /**
     * Of all these settings, only audioOnly can be read back here. The SDK's AlivcLivePushConfig
     * also has getters for the other settings.
     */
    public void setConnectRetryCount(int connectRetryCount) {
        this.connectRetryCount = connectRetryCount;
    }

    public void setConnectRetryInterval(int connectRetryInterval) {
        this.connectRetryInterval = connectRetryInterval;
    }

    public void setResolution(AlivcResolutionEnum resolution) {
        this.resolution = resolution;
    }

    public void setCameraType(AlivcLivePushCameraTypeEnum cameraType) {
        this.cameraType = cameraType;
    }

    public void setFps(AlivcFpsEnum fps) {
        this.fps = fps;
    }

    public void setQualityMode(AlivcQualityModeEnum qualityMode) {
        this.qualityMode = qualityMode;
    }

    public void setMinVideoBitrate(int minVideoBitrate) {
        this.minVideoBitrate = minVideoBitrate;
    }

    public void setTargetVideoBitrate(int targetVideoBitrate) {
        this.targetVideoBitrate = targetVideoBitrate;
    }

    public void setInitialVideoBitrate(int initialVideoBitrate) {
        this.initialVideoBitrate = initialVideoBitrate;
    }

    public void setPreviewOrientation(AlivcPreviewOrientationEnum previewOrientation) {
        this.previewOrientation = previewOrientation;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }
}
