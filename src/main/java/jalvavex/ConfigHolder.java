/*
 * Keeps the configuration passed at setup in a static field. A null argument is ignored on set,
 * and while nothing is stored getConfig builds a fresh default config on every call instead of
 * caching one.
 */
package jalvavex;

import com.galdetix.env.JalvaVexConfig;

public final class ConfigHolder {

    public static JalvaVexConfig config;

    public ConfigHolder() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static JalvaVexConfig getConfig() {
        if (config != null) {
            return config;
        }
        return new JalvaVexConfig.Builder().build();
    }

    public static void setConfig(JalvaVexConfig jalvaVexConfig) {
        if (jalvaVexConfig != null) {
            config = jalvaVexConfig;
        }
    }
}
