// Stands in for androidx.databinding's ViewDataBinding (databinding-runtime, not served): holds the
// root view of an inflated layout.
package androidx.databinding;

import android.view.View;

public class ViewDataBinding {
    private final View root;

    ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
