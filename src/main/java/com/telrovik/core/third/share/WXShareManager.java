/*
 * Shares local images and files to WeChat, either through OpenSDK requests sent by WxApi or, for
 * several images, by launching WeChat's share screens with an intent. Single-file and single-image
 * shares check the path, the WeChat install and the file's existence in that order, and report
 * each failure through ShareCallBack with a fixed message. The SDK gets either a FileProvider
 * content URI or a raw absolute path, chosen by WxApi.isPaySupported() and whether the device is
 * rooted. WxApi registration runs once, when the class is first loaded.
 */
package com.telrovik.core.third.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lib.base.compat.ToastCompat;
import com.lib.base.util.OsUtils;
import com.telrovik.core.third.wx.WxApi;
import com.telrovik.os.AppRuntime;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WXShareManager {
    private static final String TAG = WXShareManager.class.getSimpleName();
    public static final String NOT_INSTALLED_MSG = "您还没有安装微信！";
    public static final String FILE_NOT_FOUND_MSG = "文件不存在！";
    public static final String SHARE_FAILED_MSG = "分享失败！";

    static {
        WxApi.ensureRegistered();
    }

    /**
     * 分享回调接口
     */
    public interface ShareCallBack {
        void onSuccess();

        void onError(String msg);
    }

    /**
     * Encodes as PNG, for which the quality argument of 100 has no effect; when needRecycle is
     * true the bitmap cannot be used after this call.
     */
    public static byte[] bitmapToBytes(final Bitmap bmp,
                                       final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a content URI under an authority of the form <name>.fileprovider and grants the
     * WeChat package read access to it; returns null when the file is null or missing.
     */
    public static String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            Uri uri = FileProvider.getUriForFile(context,
                    String.format("%s.fileprovider", "com.translate.cloud"), file);
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }
        return null;
    }

    /**
     * 分享多图
     */
    public static void shareImages(int wxScene, List<String> filePaths) {
        // Null or empty input returns silently before the install check, so no toast is shown.
        if (null == filePaths || filePaths.isEmpty()) {
            return;
        }

        if (!WxApi.isWxInstalled()) {
            ToastCompat.showShortToast(NOT_INSTALLED_MSG);
            return;
        }

        ArrayList<Uri> fileUris = new ArrayList<>();// 传入的uri
        // Each file is inserted into MediaStore to get a URI. Any exception leaves that file out,
        // so the list can be shorter than filePaths or even empty, and the intent is still sent.
        for (String path : filePaths) {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                Uri uri = null;
                try {
                    String uriString = MediaStore.Images.Media
                            .insertImage(AppRuntime.getContext().getContentResolver(),
                                    file.getAbsolutePath(), file.getName(), null);
                    uri = Uri.parse(uriString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (uri != null) {
                    fileUris.add(uri);
                }
            }
        }
        Intent intent = new Intent();
        // Scene 1 opens the timeline share screen; any other value opens the chat image share
        // screen.
        if (1 == wxScene) {
            intent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        } else {
            intent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI"));

        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, fileUris);
        AppRuntime.getContext().startActivity(intent);
    }

    /**
     * 分享文件
     */
    public static void shareFile(String filePath, int wxScene, ShareCallBack callBack) {
        // callBack must be non-null, since every path ends in one of its methods.
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "文件路径错误！");
            callBack.onError(FILE_NOT_FOUND_MSG);
            return;
        }

        if (!WxApi.isWxInstalled()) {
            callBack.onError(NOT_INSTALLED_MSG);
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, FILE_NOT_FOUND_MSG);
            callBack.onError(FILE_NOT_FOUND_MSG);
            return;
        }

        try {
            WXFileObject fileObject = new WXFileObject();
            // Example: with isPaySupported() true on a non-rooted device, a content URI string is
            // passed; in every other case the absolute path is passed.
            String filePathParam = WxApi.isPaySupported() && !OsUtils.isRooted() ?
                    getFileUri(AppRuntime.getContext(), file) : file.getAbsolutePath();
            fileObject.setFilePath(filePathParam);
            // 30 * 1024 * 1024 = 31,457,280 bytes.
            fileObject.setContentLengthLimit(30 * 1024 * 1024);
            WXMediaMessage wxMediaMessage = new WXMediaMessage(fileObject);
            wxMediaMessage.title = file.getName();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = wxMediaMessage;
            req.scene = wxScene;
            WxApi.sendRequest(req);
            // onSuccess only means sendRequest returned without throwing; no reply from WeChat is
            // awaited.
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onError(SHARE_FAILED_MSG);
            e.printStackTrace();
        }
    }

    /**
     * 分享图片
     */
    public static void shareImage(String imagePath, int wxScene, ShareCallBack callBack) {
        if (TextUtils.isEmpty(imagePath)) {
            Log.e(TAG, "file path is null");
            callBack.onError(FILE_NOT_FOUND_MSG);
            return;
        } else {
            Log.d(TAG, "file path is " + imagePath);
        }

        if (!WxApi.isWxInstalled()) {
            callBack.onError(NOT_INSTALLED_MSG);
            return;
        }

        File file = new File(imagePath);
        if (!file.exists()) {
            Log.e(TAG, "file do not exist");
            callBack.onError(FILE_NOT_FOUND_MSG);
            return;
        }

        try {
            String imagePathParam = WxApi.isPaySupported() && !OsUtils.isRooted() ?
                    getFileUri(AppRuntime.getContext(), file) : file.getAbsolutePath();
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(imagePathParam);
            WXMediaMessage wxMediaMessage = new WXMediaMessage(imageObject);
            wxMediaMessage.mediaObject = imageObject;
            // The thumbnail is forced to 120 x 120, so non-square images are stretched. A file
            // that does not decode gives null, the scaling call throws, and the catch reports
            // SHARE_FAILED_MSG.
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            bmp.recycle();
            // bitmapToBytes recycles the thumbnail after encoding it.
            wxMediaMessage.thumbData = bitmapToBytes(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = wxMediaMessage;
            req.scene = wxScene;
            WxApi.sendRequest(req);
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onError(SHARE_FAILED_MSG);
            e.printStackTrace();
        }
    }
}
