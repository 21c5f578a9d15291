/*
 * Constant values shared by the upgrade module: event type tags, download status and check-type
 * codes, update, dialog and download modes, keys for cached tip and ignore state, and numeric
 * error codes, each paired with a message string. The status codes are not numbered in declaration
 * order: paused is 2 and finished is 3. Compare against the named constants rather than relying on
 * their order.
 */
package com.jaltetor.upgradecore.constant;

public class UpdateConstant {

  /**
   * Type tags are Strings, so they must be compared with equals rather than ==.
   */
  public static final String TYPE_UPDATE = "update";

  public static final String TYPE_ERROR = "error";
  /** 未更新 */
  public static final int STATUS_IDLE = 0;
  /** 更新中 */
  public static final int STATUS_DOWNLOADING = 1;
  /** 更新结束 */
  public static final int STATUS_FINISHED = 3;
  /** 更新暂停 */
  public static final int STATUS_PAUSED = 2;
  /** 更新失败 */
  public static final int STATUS_FAILED = 4;

  /** 不进行检测*/
  public static final int CHECK_TYPE_NONE = 0;
  /** 自动检测 */
  public static final int CHECK_TYPE_AUTO = 1;
  /** 手动检测 */
  public static final int CHECK_TYPE_MANUAL = 2;

  /** 强制覆盖升级 */
  public static final int UPDATE_MODE_FORCE = 2;
  /** 提示升级 */
  public static final int UPDATE_MODE_TIP = 3;

  public static final int SHOW_NONE = 0;
  public static final int SHOW_DIALOG = 1;

  public static final int DIALOG_STYLE_DEFAULT = 1;
  public static final int DIALOG_STYLE_CUSTOM = 2;

  public static final int DOWNLOAD_MODE_BACKGROUND = 1;
  public static final int DOWNLOAD_MODE_FOREGROUND = 1;
  public static final int DOWNLOAD_MODE_NONE =  0;
  public static final int MODE_SILENT = 3;

  /** 请求次数 */
  public static final String CACHE_KEY_REQUEST_TIMES = "UPDATE_TIPS_CACHE_KEY_REQUEST_TIMES";
  /** 间隔天数 */
  public static final String CACHE_KEY_INTERVAL_DAYS = "UPDATE_TIPS_CACHE_KEY_INTERVAL_DAYS";
  /** 版本名 */
  public static final String CACHE_KEY_VERSION_NAME = "UPDATE_TIPS_CACHE_KEY_VERSION_NAME";
  /** 忽略次数 */
  public static final String CACHE_KEY_IGNORE_TIMES = "UPDATE_TIPS_CACHE_KEY_IGNORE_TIMES";
  /** 打开次数 */
  public static final String CACHE_KEY_OPEN_TIMES = "UPDATE_TADAY_OPEN_TIMES";
  /** 更新弹窗日期 */
  public static final String CACHE_KEY_POPUP_DATE = "UPDATE_POPUP_DATE";
  /** 忽略非wifi升级 */
  public static final String CACHE_KEY_IGNORE_G_DOWNLOAD = "IGNORE_G_DOWNLOAD";
  /** 忽略版本 */
  public static final String CACHE_KEY_IGNORE_VERSION = "IGNORE_TIHS_VERSION";
  /** 第一次安装 */
  public static final String CACHE_KEY_FIRST_INSTALL = "is_first_install_apk";

  /**
   * Fields of a nested interface are implicitly public static final, so these keys act as plain
   * constants.
   */
  public interface SP_KEY {
    String FIRST_START_TIME = "first_start_time";
    String IGNORE_TIME = "ignore_time";
  }

  //错误码定义
  public interface ErrorCode {
    //网络错误
    int netErrorCode = 601;
    /**
     * Each error code from 601 to 608 is followed by its message. The pair is passed together, as
     * in onErrorUpgrade(configErrorCode, configErrorString).
     */
    String netErrorString = "网络错误";

    //context为null
    int contextErrorCode = 602;
    String contextErrorString = "context为空错误";

    //升级配置错误
    int configErrorCode = 603;
    String configErrorString = "升级配置错误";

    //升级参数错误
    int downloadParamErrorCode = 604;
    /**
     * The message for 604 names the url or md5 as the bad download parameter.
     */
    String downloadParamErrorString = "url或者md5错误";

    //下载新包失败
    int downloadErrorCode = 605;
    String downloadErrorString = "下载新包失败";

    //md5校验不通过
    int md5IllegalErrorCode = 606;
    String md5IllegalErrorString = "md5校验失败";

    //写入渠道信息失败
    int writeChannelInfoErrorCode = 607;
    String writeChannelInfoErrorString = "写入渠道信息失败";

    //数据已失效
    int invalidErrorCode = 608;
    String invalidErrorString = "数据已失效";
  }
}
