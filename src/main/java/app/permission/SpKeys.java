package app.permission;

/**
 * SharedPreferences 键名常量
 */
public class SpKeys {

    // ==================== SDK 版本管理 ====================

    /**
     * SDK 版本号键名
     */
    public static final String SP_SDK_VERSION_KEY = "sp_sdk_version_key";

    // ==================== 首次显示标记 ====================

    /**
     * 首次显示标记
     */
    public static final String IS_FIRST_SHOW = "is_first_show";

    // ==================== 隐私协议相关 ====================

    /**
     * 显示隐私协议标记
     */
    public static final String SHOW_PRIVACY_AGREEMENT = "show_privacy_agreement_key";

    // ==================== 权限引导相关 ====================

    /**
     * 显示权限引导标记
     */
    public static final String SHOW_PERMISSION_GUIDE = "show_permission_guide_key";

    /**
     * 请求权限后显示结果标记
     */
    public static final String SHOW_RESULT_AFTER_REQUEST = "show_result_after_request_key";

    // ==================== 权限对话框计数 ====================

    /**
     * 权限对话框首次显示标记
     */
    public static final String PERMISSION_DIALOG_FIRST_SHOW = "permission_dialog_first_show_key";

    /**
     * 权限请求次数统计
     */
    public static final String REQUEST_PERMISSION_COUNT = "request_permission_count_key";

    /**
     * 从设置页面跳转后的权限对话框首次显示标记
     */
    public static final String PERMISSION_DIALOG_FROM_SETTING_FIRST_SHOW = "permission_dialog_from_setting_first_show_key";

    // ==================== 数据重载控制 ====================

    /**
     * 老数据重载标记
     * 用于控制是否需要从老版本 SP 文件中迁移数据
     * 默认为 true，首次启动时执行数据迁移
     */
    public static final String NEED_RELOAD_DATA = "sp_need_reload_data";

    /**
     * 生成功能特定的 key
     *
     * @param functionId 功能标识符
     * @return 功能特定的 key，格式为 "function_{functionId}"
     */
    public static String functionKey(String functionId) {
        // A null functionId gives "function_null".
        return "function_" + functionId;
    }
}
