/*
 * Adds key, title, message, icon and image fields plus a dialog instance to the base dialog
 * settings.
 */
package permission.config;

import android.graphics.drawable.Drawable;

import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;

public class PermissionDialogConfig extends BaseDialogConfig{
    public String key;
    public Drawable icon;
    public String title;
    public String message;
    public Drawable image;

    public AbstractPmsDialog dialog;
}
