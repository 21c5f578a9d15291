/*
 * Runs one permission request in its own activity. launch parks a PermissionExecutor in a static
 * slot and starts the activity, and onCreate takes it and calls its requestPermission with the
 * activity as host. The result callbacks finish the activity and pass the answer to
 * dispatchResult: a runtime request comes back through onRequestPermissionsResult with the arrays,
 * a settings screen through onActivityResult with both null. The all-files overload wraps the
 * settings screen in such an executor and reports the request and its outcome to
 * PermissionReporter.
 */
package com.galdetix.epermission;

import app.model.LinkInfo;

import app.permission.PermissionReporter;
import app.permission.RequestCodes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.callback.PermissionExecutor;
import com.galdetix.permissionsdk.callback.IPermissionSimpleCallback;

/**
 * Transparent activity that hosts one request: it asks the system, or opens a settings screen,
 * for the waiting executor, hands the answer back to it and closes.
 */
public class PermissionExternalActivity extends Activity {

    /**
     * Handoff between launch and onCreate; it holds one executor, so a second launch before
     * onCreate replaces the first.
     */
    private static PermissionExecutor pending;
    private PermissionExecutor executor;

    public static void launch(Context context, PermissionExecutor executor) {
        pending = executor;
        Intent intent = new Intent(context, PermissionExternalActivity.class);
        // Starting an activity from a Context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * All-files access: opens its settings screen and calls back once it is granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    static void launch(final FragmentActivity activity, final IPermissionSimpleCallback callback, final LinkInfo linkInfo) {
        final String permission = Permissions.manageExternalStorage;
        final String label = linkInfo != null ? linkInfo.label : null;
        // The request is reported before the screen opens; granted or denied is reported once it
        // closes, with the same permission, 1 and label.
        PermissionReporter.reportRequest(activity, "", permission, 1, label);
        launch(activity, new PermissionExecutor() {
            @Override
            public void execute() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void requestPermission(Activity host) {
                host.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + host.getPackageName())), RequestCodes.SETTING_REQUEST_CODE);
            }

            @Override
            public void dispatchResult(String[] permissions, int[] grantResults) {
                // The settings screen returns no grant arrays, so the state is read again here;
                // the callback hears only of a grant.
                if (EPermission.hasExternalStorageManager()) {
                    PermissionReporter.reportGranted(activity, "", permission, 1, label);
                    if (callback != null) {
                        callback.onPermissionsGranted();
                    }
                } else {
                    PermissionReporter.reportDenied(activity, "", permission, 1, label);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the slot keeps a later activity from running the same executor again; an
        // activity created with nothing waiting closes at once.
        executor = pending;
        pending = null;
        if (executor == null) {
            finish();
            return;
        }
        executor.requestPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
        executor.dispatchResult(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
        executor.dispatchResult(null, null);
    }
}
