/*
 * Has no members; the private constructor only prevents instances.
 */
package app.config;

public final class Utils {



    private Utils() {

    }

}
