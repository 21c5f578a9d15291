package cache;

/**
 * Settings the host app hands to the cache at start.
 */
public class CacheConfig {
    /**
     * Static fields, one value for the whole process: null and false until the host sets them.
     */
    public static String appName;
    public static boolean debug;
}
