/*
 * Extends the base dialog settings with the texts, item lists, link, theme and request code that
 * describe a permission page, plus an optional dialog instance.
 */
package permission.config;

import app.model.AppInfo;
import app.model.AppItem;

import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;

import java.util.List;

public class PermissionPageConfig extends BaseDialogConfig{
    //标题
    public String pageTitle;
    //取消按钮
    public String cancelText;
    //描述
    public String description;
    //提示
    public String tip;
    //底部文字
    public String footer;
    //权限列表
    public List<AppItem> details;
    //弹框提示语配置
    public String hint;
    public String negativeText;
    public String positiveText;

    public String key;
    public String linkUrl;
    public int theme;
    public List<AppInfo> items;
    /**
     * Plain public fields with no validation; requestCode stays zero and showRationale false until
     * assigned.
     */
    public int requestCode;
    public boolean showRationale;

    public AbstractPmsDialog dialog;
}
