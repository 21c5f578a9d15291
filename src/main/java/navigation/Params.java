/*
 * Wraps a Bundle in a fluent builder: each put writes into the wrapped bundle and returns the same
 * Params so calls chain, and getBundle hands back that same bundle, so later puts still change it.
 */
package navigation;

import android.os.Bundle;

import java.io.Serializable;

@SuppressWarnings({"UnusedReturnValue", "unused"})
public class Params {

    public Bundle bundle;

    // The bundle is kept as given; passing null makes every put method throw a
    // NullPointerException.
    public Params(Bundle bundle) {
        this.bundle = bundle;
    }

    // Begins with an empty bundle, the usual start of a chain.
    public static Params create() {
        Bundle bundle = new Bundle();
        return new Params(bundle);
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    public Params putInt(String name, int value) {
        bundle.putInt(name, value);
        return this;
    }

    public Params putBundle(String name, Bundle value) {
        bundle.putBundle(name, value);
        return this;
    }

    public Params putSerializable(String name, Serializable value) {
        bundle.putSerializable(name, value);
        return this;
    }

    public Params putString(String name, String value) {
        bundle.putString(name, value);
        return this;
    }

    public Params putByteArray(String name, byte[] value) {
        bundle.putByteArray(name, value);
        return this;
    }

    public Params putBoolean(String name, boolean value) {
        bundle.putBoolean(name, value);
        return this;
    }

    public Params putIntArray(String name, int[] value) {
        bundle.putIntArray(name, value);
        return this;
    }

    public Params putStringArray(String name, String[] value) {
        bundle.putStringArray(name, value);
        return this;
    }

}
