package com.alibaba.idst.nui;

/**
 * Stands in for the NUI SDK's constants (Alibaba Cloud speech recognition, not served): the
 * values the app and the NativeNui stand-in use.
 */
public class Constants {

    public enum NuiEvent { EVENT_SENTENCE_END, EVENT_ASR_ERROR }

    public enum NuiVprEvent { }

    public enum AudioState { STATE_OPEN, STATE_PAUSE, STATE_CLOSE }

    public enum LogLevel { LOG_LEVEL_VERBOSE, LOG_LEVEL_NONE }

    public enum VadMode { TYPE_P2T }
}
