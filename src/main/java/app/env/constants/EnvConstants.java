/*
 * String keys naming each environment, plus a custom-entry marker and a one-key value.
 */
package app.env.constants;

public class EnvConstants {
    public static final String ENV_ONLINE = "online";
    public static final String ENV_ST1 = "st1";
    public static final String ENV_ST2 = "st2";
    public static final String ENV_ST3 = "st3";
    public static final String ENV_CUSTOM = "#custom#";
    /**
     * Has the same value as ENV_ONLINE.
     */
    public static final String ENV_ONLINE_ALIAS = "online";
    public static final String ENV_ONE_KEY = "one_key";
}
