package com.umeng.analytics;

/**
 * Stands in for Umeng's analytics SDK (com.umeng.umsdk:asms, not served): keeps the page
 * collection mode the app sets; no page is reported anywhere.
 */
public class MobclickAgent {
    private static PageMode pageMode;

    public enum PageMode {
        /**
         * Umeng's PageMode also has AUTO, MANUAL and LEGACY_MANUAL.
         */
        LEGACY_AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
