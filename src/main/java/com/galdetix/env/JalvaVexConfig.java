/*
 * Carries the settings page theme style id and the dark status bar flag, built through Builder;
 * the builder's defaults match the config's, so an untouched builder yields the base theme with
 * darkMode false.
 */
package com.galdetix.env;

import java.io.Serializable;

public class JalvaVexConfig implements Serializable {
    public int envTheme = R.style.JalvaVexBaseTheme;
    public boolean darkMode;

    public int getTheme() {
        return envTheme;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    private JalvaVexConfig(Builder builder) {
        // A null builder leaves the field defaults in place.
        if (builder == null) {
            return;
        }
        envTheme = builder.envTheme;
        darkMode = builder.darkMode;
    }

    public static class Builder {
        public int envTheme = R.style.JalvaVexBaseTheme;
        public boolean darkMode;

        /**
         * 设置页面的主题
         *
         * @param envTheme 主题 style 资源 id
         * @param darkMode 页面的状态栏是否是深色
         */
        public Builder provideFeedbackTheme(int envTheme, boolean darkMode) {
            // Both values are always set together; calling again overwrites both.
            this.envTheme = envTheme;
            this.darkMode = darkMode;
            return this;
        }

        public JalvaVexConfig build() {
            return new JalvaVexConfig(this);
        }

    }
}
