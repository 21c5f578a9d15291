package com.alibaba.idst.nui;

/**
 * Stands in for the NUI SDK's engine callback (Alibaba Cloud speech recognition, not served).
 */
public interface INativeNuiCallback {

    void onNuiEventCallback(Constants.NuiEvent event, int resultCode, int arg2, KwsResult kwsResult,
                            AsrResult asrResult);

    /** Fills buffer with up to len bytes of audio; returns the count, or 0 or less when none is ready. */
    int onNuiNeedAudioData(byte[] buffer, int len);

    void onNuiAudioStateChanged(Constants.AudioState state);

    void onNuiAudioRMSChanged(float rms);

    void onNuiVprEventCallback(Constants.NuiVprEvent event);
}
