/*
 * Builds and sends the update-configuration request and downloads update files. requestUpdate
 * posts the encoded map from buildParams to API_URL. It hands the caller a CommonResponse, or a
 * configuration error when the reply parses to nothing. downloadDexUpdate and downloadFullUpdate
 * check their URL and md5, then call downloadFile, which uses the md5 as the OkDownload task tag.
 * When the download finishes, downloadFile copies the file to download.apk in the target folder on
 * a pool thread before notifying the caller's listener.
 */
package com.jaltetor.upgradecore.update;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.galdetix.env.JalvaVex;
import com.pelvivia.WlbInfoUtils;
import com.jaltetor.commonlib.fastjson.Tson;
import com.jaltetor.commonlib.http.HttpManager;
import com.jaltetor.commonlib.http.NormalJsonCallback;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.EncodeUtil;
import com.jaltetor.commonlib.utils.FileUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.MD5;
import com.jaltetor.commonlib.utils.NetStateUtils;
import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.commonlib.utils.PlantStorageUtil;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.commonlib.utils.ThreadPool;
import com.jaltetor.upgradecore.bean.CommonResponse;
import com.jaltetor.upgradecore.config.UpgradeConfig;
import com.jaltetor.upgradecore.constant.UpdateConstant;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.statistics.StaticsEngine;
import app.channel.ChannelReader;
import com.jaltetor.upgradecore.utils.DeviceIdUtils;
import com.jaltetor.upgradecore.utils.SystemInfoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNetHelper {
    private static final String TAG = "UpdateNetHelper";
    private interface Paths {
        /**
         * 配置接口
         */
        static final String API = "/server/api3/NormalDiffApiV3";
        static final String FULL_CONFIG = "full_config";
    }

    /**
     * The environment comes from JalvaVex under "upgrade". "online" selects the production host;
     * any other value, including null, is placed into the templated host name as text.
     */
    private static String getHost() {
        String env = JalvaVex.getProjectEnv("upgrade");
        if (TextUtils.equals("online", env)) {
            return "update.app.example";
        }
        return "update-app." + env + ".example";
    }

    /**
     * Built once, when the class loads, so an environment change after that has no effect on
     * requests.
     */
    private static final String API_URL = "https://" + getHost() + Paths.API;

    /**
     * 获得下载目录
     */
    public static String getDownloadDir(String target) {
        // The result always ends with a separator, so callers can append a file name directly.
        return PlantStorageUtil.getFilesDir(CommonUtil.getApplication(), target)+ File.separator;
    }

    public interface UpdateCallBack<T> {
        void onSuccess(T data);

        void onError(int code, String message);
    }

    /**
     * A null context falls back to the common one. Without an UpgradeConfig, appkey and ext are
     * empty. An ext that does not parse as a JSON object is replaced by a new one before the OS
     * fields and isSDK=1 are added.
     */
    private static Map<String, String> buildParams(Context context, boolean isManual) {
        if (context == null) {
            context = CommonUtil.getContext();
        }
        UpgradeConfig upgradeConfig = UpgradeManager.getUpgradeConfig();
        String appkey = upgradeConfig != null ? upgradeConfig.getAppkey() : "";
        String externalExt = upgradeConfig != null ? upgradeConfig.getExt() : "";
        JSONObject jsonExt = null;
        try {
            jsonExt = new JSONObject(externalExt);
        } catch (JSONException e) {
            jsonExt = new JSONObject();
        }
        try {
            jsonExt.put("hOs", SystemInfoUtils.getOs());
            jsonExt.put("hOsv", SystemInfoUtils.getOsVersion());
            jsonExt.put("isSDK", 1);
        } catch (Exception ex) {
        }

        boolean needIgnore = false;
        if (upgradeConfig != null) {
            needIgnore = upgradeConfig.isNeedReportIgnoreTime();
        }

        String version = String.valueOf(PackageUtil.getVersionCode());
        String userVersion = PackageUtil.getVersionName();
        String deviceId = DeviceIdUtils.getUniqueId(context);
        String macAddress = DeviceIdUtils.getMacAddress(context);
        String imsi = DeviceIdUtils.getImsi(context);
        String androidId = DeviceIdUtils.getAndroidId(context);
        String os_version_code = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String networkType = NetStateUtils.getNetworkType();
        // The preference keys are built per version code: version 105 reads "105_first_start_time"
        // and "105_ignore_time", each 0 when unset.
        String app_first_start_time = version + "_first_start_time";
        String package_name = PackageUtil.getPackageName(CommonUtil.getContext());
        String ignore_time = version + "_ignore_time";
        long firstTime = SPUtil.getValue(app_first_start_time, 0L);
        long ignoreTime = SPUtil.getValue(ignore_time, 0L);
        String oldMd5 = SPUtil.getValue("key_remove_extra_string_installed_apk_md5", "");
        String channel = ChannelReader.getChannelOrDefault(CommonUtil.getContext(), "default_channel");
        // params holds only strings, so the nested dimension map is sent as a JSON string. request
        // carries just authkey and the encoded params under "data".
        Map<String, String> request = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        params.put("origin_channel", WlbInfoUtils.getFirstInstallChannel(context));
        params.put("target_sdk_version", PackageUtil.getTargetSdkVersion() + "");
        params.put("appkey", appkey);
        params.put("user_version", userVersion);
        params.put("version", version);
        params.put("old_md5", oldMd5);
        params.put("type", "update");
        params.put("channel", channel);
        params.put("updateAppVersion", "3.0");
        params.put("os_version", android.os.Build.VERSION.RELEASE);
        // The device id is sent only as its MD5 hash.
        params.put("uniDevice", MD5.getMd5(deviceId));//md5加密

        // Only automatic checks with ignore-time reporting enabled send these two times.
        if (needIgnore && !isManual) {
            params.put("first_start_time", firstTime + "");
            params.put("ignore_time", ignoreTime + "");
        }
        params.put("sdk_version", "2.13.1");
        params.put("sdk_version_code", String.valueOf(21301));
        params.put("phone_model", android.os.Build.MODEL);
        params.put("network_type", networkType);
        params.put("ext", jsonExt.toString());
        Map<String, String> dimension = new HashMap<>();
        dimension.put("mac", macAddress);
        dimension.put("imsi", imsi);
        dimension.put("android_id", androidId);
        dimension.put("uuid", WlbInfoUtils.getWlbUUid(context, ""));
        params.put("package_name", package_name);
        params.put("dimension", Tson.toJson(dimension));
        params.put("uid", WlbInfoUtils.getWlbUid(context, ""));
        params.put("os_version_code", os_version_code);
        params.put("phone_brand", android.os.Build.BRAND);

        LogUtils.d(TAG, "update params is : " + params.toString());
        request.put("authkey", EncodeUtil.AUTH_KEY);
        request.put("data", EncodeUtil.dateEncode(params));
        LogUtils.d(TAG, "encode update params is : " + request.toString());
        return request;
    }

    /**
     * A null context or callback returns without any callback. The parameters, including the
     * device lookups, are built on the calling thread before the post.
     */
    public static void requestUpdate(Context context, boolean isManual, final UpdateCallBack<CommonResponse> callback) {
        if (context == null || callback == null) {
            return;
        }
        HttpManager.startHttpForPost(API_URL, buildParams(context, isManual), new NormalJsonCallback() {

            public void handleResponse(CommonResponse response) {
                if (response != null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(UpdateConstant.ErrorCode.configErrorCode, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
                }
            }

            @Override
            public void onBaseSuccess(Object data) {
                // onBaseSuccess casts to CommonResponse; a null result becomes a configuration
                // error in handleResponse.
                handleResponse((CommonResponse) data);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        }, Paths.FULL_CONFIG);
    }

    /**
     * Every early exit calls onError with a null Progress, so listeners must handle null. Only the
     * bad-scheme case also reports onUrlError.
     */
    private static void downloadFile(final String url, final String tag, final String dirName, final DownloadListener downloadListener) {
        if (!NetStateUtils.isNetworkConnected(CommonUtil.getContext())) {
            if (downloadListener != null) {
                downloadListener.onError(null);
            }
            return;
        }
        if (TextUtils.isEmpty(url)) {//url为空
            if (downloadListener != null) {
                downloadListener.onError(null);
            }
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {//url格式错误
            LogUtils.e(TAG, "download url error, need http or https");
            if (downloadListener != null) {
                downloadListener.onError(null);
            }
            StaticsEngine.onUrlError();
            return;
        }
        //初始化一个任务并配置其属性
        final DownloadTask task = OkDownload.request(tag, OkGo.<File>get(url));
        Progress progress = DownloadManager.getInstance().get(tag);
        //已存在该tag的下载记录
        if (progress != null) {
            // An existing record for this tag is restored so that the task can resume from its
            // saved progress.
            OkDownload.restore(progress);
        }
        //配置下载目录并注册下载监听器
        task.save().folder(getDownloadDir(dirName)).register(new DownloadListener(tag) {
            @Override
            public void onStart(Progress progress) {
                LogUtils.d(TAG, "download:" + url + "-->start");
                if (downloadListener != null) {
                    downloadListener.onStart(progress);
                }
            }

            // Runs the copy on a pool thread, so the caller's onFinish arrives there rather than
            // on the library's callback thread. The fixed name download.apk means each folder
            // keeps only the latest copy. A failed permission grant or copy goes through onError,
            // which removes the task.
            public void onDownloadComplete(final File downloadedFile, final Progress progress) {
                LogUtils.d(TAG, "download:" + url + "-->finish");
                ThreadPool.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File targetFile = new File(getDownloadDir(dirName), "download.apk");
                            FileUtil.copyFileUsingFileChannels(downloadedFile, targetFile);
                            boolean grantResult = FileUtil.grantFilePermission(targetFile.getAbsolutePath());
                            if (!grantResult) {
                                onError(progress);
                                return;
                            }

                            LogUtils.d(TAG, "targetFile status is:" + (targetFile.exists() ? "ready" : "not ready"));
                            LogUtils.d(TAG, "downloadListener status is:" + (downloadListener == null ? "not ready" : "ready"));
                            // remove(true) drops the task record and deletes the downloaded file,
                            // which is done only after the copy to targetFile.
                            task.remove(true);
                            LogUtils.d(TAG, "file status is:" + (downloadedFile.exists() ? "exit " : "not exists"));
                            if (downloadListener != null) {
                                downloadListener.onFinish(targetFile, progress);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(progress);
                        }
                    }
                });
            }

            @Override
            public void onFinish(File file, Progress progress) {
                onDownloadComplete(file, progress);
            }

            @Override
            public void onProgress(Progress progress) {
                if (progress != null) {
                    LogUtils.d(TAG, "download:" + url + "-->progress:" + progress.fraction);
                }
                if (downloadListener != null) {
                    downloadListener.onProgress(progress);
                }
            }

            @Override
            public void onError(Progress progress) {
                if (progress != null && progress.exception != null) {
                    LogUtils.d(TAG, "download:" + url + "-->onTransError:" + progress.exception.getMessage());
                }
                // The task and its partial file are removed on every error, so a later attempt
                // with the same tag starts from the beginning.
                task.remove(true);
                if (downloadListener != null) {
                    downloadListener.onError(progress);
                }
            }

            @Override
            public void onRemove(Progress progress) {
                LogUtils.d(TAG, "download:" + url + "-->onRemove");
                if (downloadListener != null) {
                    downloadListener.onRemove(progress);
                }
            }
        });
        LogUtils.d(TAG, "download task start");
        // An exception from start is only printed, and the listener is not notified.
        try {
            task.start();//开始下载
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The md5 serves as the task tag, and dex patches are saved under "dex_update". An empty URL
     * or md5 fails at once with a null Progress.
     */
    public static void downloadDexUpdate(String dexPatchUrl, String md5, DownloadListener downloadListener) {
        if (TextUtils.isEmpty(dexPatchUrl) || TextUtils.isEmpty(md5)) {
            if (downloadListener != null) {
                downloadListener.onError(null);
            }
            return;
        }
        downloadFile(dexPatchUrl, md5, "dex_update", downloadListener);
    }

    /**
     * Same checks as the dex path, but full APKs are saved under "full_update", so the two kinds
     * never overwrite each other's download.apk.
     */
    public static void downloadFullUpdate(String apkUrl, String md5, DownloadListener downloadListener) {
        if (TextUtils.isEmpty(apkUrl) || TextUtils.isEmpty(md5)) {
            if (downloadListener != null) {
                downloadListener.onError(null);
            }
            return;
        }
        downloadFile(apkUrl, md5, "full_update", downloadListener);
    }
}
