// Stands in for androidx.databinding's DataBindingUtil (databinding-runtime, not served): inflates
// a layout and wraps its root view, as the generated binding of a <layout> file would.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                         ViewGroup parent, boolean attachToParent) {
        // Plain ViewDataBinding; library gives generated subclass.
        return (T) new ViewDataBinding(inflater.inflate(layoutId, parent, attachToParent));
    }
}
