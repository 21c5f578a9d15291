/*
 * Keeps the application context in a static field for code with no context of its own. setContext
 * must run before getContext, which throws a NullPointerException while the field is unset.
 */
package jalvavex;

import android.content.Context;

import androidx.annotation.NonNull;

public final class AppContextHolder {

    public static Context context;

    public AppContextHolder() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("u should init first");
        }
        return context;
    }

    public static void setContext(@NonNull Context applicationContext) {
        context = applicationContext;
    }
}
