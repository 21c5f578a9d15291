package com.alibaba.idst.nui;

/**
 * Stands in for the NUI SDK's recognition result (Alibaba Cloud speech recognition, not served):
 * asrResult is the service's JSON, with the sentence in "payload".
 */
public class AsrResult {
    public boolean finish;
    public int resultCode;
    public String asrResult;
}
