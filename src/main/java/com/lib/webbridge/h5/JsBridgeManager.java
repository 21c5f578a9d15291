package com.lib.webbridge.h5;

/**
 * The process-wide bridge manager; an H5 page releases it when it is destroyed.
 */
public class JsBridgeManager {
    /**
     * One shared instance per process; after release the next getInstance builds a new one.
     */
    private static JsBridgeManager instance;

    public static synchronized JsBridgeManager getInstance() {
        if (instance == null) {
            instance = new JsBridgeManager();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
