package app.permission;

/**
 * 权限请求码常量
 */
public class RequestCodes {
    /**
     * 权限请求码
     */
    public static final int PERMISSION_REQUEST_CODE = 20000;

    /**
     * 设置页面请求码
     */
    public static final int SETTING_REQUEST_CODE = 20002;

}
