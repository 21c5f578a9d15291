package com.zendevan.theme;

import com.zendevan.R;

/**
 * Light or dark look of the user centre's pages.
 */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();
    /**
     * Starts false, so pages are light until setDarkMode(true) is called.
     */
    private boolean darkMode;

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    /**
     * The light or the dark one of a pair, by the current mode.
     */
    public <T> T getColor(T light, T dark) {
        // Works for any value type. For example, getColor(Color.WHITE, Color.BLACK) gives BLACK in
        // dark mode and WHITE otherwise.
        return darkMode ? dark : light;
    }

    public int getDialogTheme() {
        return darkMode ? R.style.uc_dialog_theme_dark : R.style.uc_dialog_theme;
    }
}
