/*
 * Abstract callback for a request covering several permissions, reporting granted and denied
 * lists; interceptRequest returns false unless overridden.
 */
package permission.callback;

import android.content.Context;

import com.galdetix.epermission.callback.PermissionExecutor;

import java.util.List;

public abstract class MultiPermissionCallback {

    public boolean interceptRequest(Context context, List<String> permissions, PermissionExecutor executor) {
        return false;
    }

    public abstract void onResult(List<String> grantedList, List<String> deniedList);

    public abstract void onDenied(List<String> permission);
}
