package com.pelvivia.internal.bean;

/**
 * When the app's privacy dialog has to be shown: to users who came by an update, and always.
 */
public class BeanPrivacy {

    /**
     * Both default to false when the builder never sets them.
     */
    private boolean userFromUpdateShow;
    private boolean forceShow;

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isUserFromUpdateShow() {
        return userFromUpdateShow;
    }

    public boolean isForceShow() {
        return forceShow;
    }

    public static class Builder {
        /**
         * build hands out this same object, so setters called after build still change it.
         */
        private final BeanPrivacy privacy = new BeanPrivacy();

        public Builder setUserFromUpdateShow(boolean show) {
            privacy.userFromUpdateShow = show;
            return this;
        }

        public Builder setForceShow(boolean show) {
            privacy.forceShow = show;
            return this;
        }

        public BeanPrivacy build() {
            return privacy;
        }
    }
}
