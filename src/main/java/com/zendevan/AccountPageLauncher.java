/*
 * Opens the account-management screens and fetches a third-party nickname. Most public openers
 * first check UserCenterConfig.ticket with StringUtils.isEmpty and a "please log in first"
 * message, and return early if it is empty. They then start the target activity with
 * FLAG_ACTIVITY_NEW_TASK. The bind entries first ask UserCenterSDK for fresh user info, then
 * choose between the bind screen and the modify-bound screen. fetchThirdNickname reports its
 * result only through deliverThirdNickname: a null nickname on every failure path, or the nickname
 * when it is valid. clearLoginCache blanks the stored login keys and the cached avatar.
 */
package com.zendevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.zendevan.activity.AccountLogoffEntranceActivity;
import com.zendevan.activity.AllAccountActivity;
import com.zendevan.activity.BindEmailActivity;
import com.zendevan.activity.BindPhoneActivity;
import com.zendevan.activity.ChangeAvatorActivity;
import com.zendevan.activity.ModifyBindedEmailActivity;
import com.zendevan.activity.ModifyBindedPhoneActivity;
import com.zendevan.activity.ModifyPasswordActivity;
import com.zendevan.activity.SingleAccountActivity;
import com.zendevan.activity.UnionAccountLogoffActivity;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.ThirdInfoModel;
import com.zendevan.library1.model.ThirdNickName;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.NetworkUtils;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.module.administration.AdminPageActivity;
import com.zendevan.module.administration.NickNameCallback;
import com.zendevan.nickname.ModifyNicknameActivity;
import com.zendevan.common.ToastUtils2;

public class AccountPageLauncher {

    /**
     * 获取第三方昵称
     */
    static void fetchThirdNickname(final NickNameCallback callback) {
        // With no network no request is built, and the callback gets null straight away, as it
        // does for any other failure.
        if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
            deliverThirdNickname(null, callback);
            return;
        }
        // The manager may return no request object; that case is treated like a failed request.
        UserCenterRequest call = UserCenter2345Manager.getInstance().fetchThirdNicknameV4();
        if (call == null) {
            deliverThirdNickname(null, callback);
            return;
        }
        call.execute(new JsonCallback<CommonV4Response<ThirdInfoModel>>() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                deliverThirdNickname(null, callback);
            }

            @Override
            public void onResponse(CommonV4Response<ThirdInfoModel> response) {
                super.onResponse(response);
                // A nickname is passed on only when the response, its data and thirdInfo are all
                // non-null, isSuccess() holds, and isValid() holds below; any other combination
                // delivers null.
                if (response != null && response.data != null && response.data.thirdInfo != null && response.isSuccess()) {
                    ThirdNickName info = response.data.thirdInfo;
                    if (info != null && info.isValid()) {
                        deliverThirdNickname(info, callback);
                    } else {
                        deliverThirdNickname(null, callback);
                    }
                } else {
                    deliverThirdNickname(null, callback);
                }
            }
        });
    }

    /**
     * A null callback is dropped silently. A null info means no usable third-party nickname, so
     * receivers must handle null.
     */
    private static void deliverThirdNickname(ThirdNickName info, NickNameCallback callback) {
        if (callback != null)
            callback.onNickNameLoaded(info);
    }

    static void openModifyNickname(@NonNull Context context) {
        if (context != null)
            context.startActivity(new Intent(context, ModifyNicknameActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context, so
     * the flag is added only in that case.
     */
    static void openAdminPage(Context context) {
        Intent intent = new Intent(context, AdminPageActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开绑定邮箱的入口页面
     * <p>
     * 如果用户已经绑定邮箱，打开修改绑定邮箱页面
     * <p>
     * 如果用户未绑定邮箱，打开绑定邮箱页面
     *
     * @param activity 必须传
     */
    public static void openBindEmail(Activity activity) {
        if (StringUtils.isEmpty(UserCenterConfig.ticket, "请先登录")) return;
        // Type 1 selects the email branch in openBindFlow.
        openBindFlow(activity, 1);
    }

    /***
     * 打开绑定手机号的入口页面
     *
     * 如果用户已经绑定手机号，打开修改绑定手机号页面
     *
     * 如果用户未绑定手机号，打开绑定手机号页面
     *
     * @param activity 必须传
     */
    public static void openBindPhone(final Activity activity) {
        if (StringUtils.isEmpty(UserCenterConfig.ticket, "请先登录")) return;
        // Type 2 selects the phone branch; openBindFlow treats any value other than 1 as phone.
        openBindFlow(activity, 2);
    }


    /**
     * Loads current user info before choosing a screen, so the bind-or-modify choice reflects the
     * server state. Example: type 1 with isBindEmail() true opens ModifyBindedEmailActivity with
     * the current email; a null user falls through to the plain bind screen.
     */
    public static void openBindFlow(final Activity activity, final int type) {
        final UserCenterSDK sdk = UserCenterSDK.getInstance();
        sdk.requestUserInfoV4(new UserInfoRequestCallBack() {
            @Override
            public void onSuccess(User data) {
                if (type == 1) {
                    if (data != null && data.isBindEmail()) {                    //邮箱已经绑定
                        Intent intent = new Intent(activity, ModifyBindedEmailActivity.class);
                        // The email screen reads "extra_email" while the phone screen below reads
                        // "phone"; these keys must match what the targets expect.
                        intent.putExtra("extra_email", data.getEmail());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, BindEmailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                } else {
                    if (data != null && data.isBindPhone()) {                                        //手机号已经绑定
                        Intent intent = new Intent(activity, ModifyBindedPhoneActivity.class);
                        intent.putExtra("phone", data.getPhone());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else {
                        Intent in = new Intent(activity, BindPhoneActivity.class);
                        // BindPhoneActivity receives bindType 1 on this path.
                        in.putExtra("bindType", 1);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(in);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                // The failure message is shown only when ContextUtils.checkContext accepts the
                // activity; on failure no screen is opened.
                if (ContextUtils.checkContext(activity)) {
                    ToastUtils2.showToast(activity, errMsg);
                }
            }
        });
    }

    /**
     * Like the openers below, this returns before starting anything when the ticket is empty.
     */
    public static void openModifyPassword(Context context) {
        if (StringUtils.isEmpty(UserCenterConfig.ticket, "请先登录")) return;
        context.startActivity(new Intent(context, ModifyPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }


    public static void openAllAccount(Context context) {
        if (StringUtils.isEmpty(UserCenterConfig.ticket, "请先登录")) return;
        Intent intent = new Intent(context, AllAccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSingleAccount(Context context) {
        if (StringUtils.isEmpty(UserCenterConfig.ticket, "请先登录")) return;
        context.startActivity(new Intent(context, SingleAccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openUnionAccountLogoff(Context context) {
        if (StringUtils.isEmpty(UserCenterConfig.ticket, "请先登录")) return;
        context.startActivity(new Intent(context, UnionAccountLogoffActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openAccountLogoffEntrance(Context context) {
        if (StringUtils.isEmpty(UserCenterConfig.ticket, "请先登录")) return;
        context.startActivity(new Intent(context, AccountLogoffEntranceActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Storing an empty URL is how the cached avatar is cleared.
     */
    public static void clearAvatar() {
        ChangeAvatorActivity.cacheAvatarUrl("");
    }

    /**
     * 清除登录信息
     */
    public static void clearLoginCache(Context context) {
        // The four login keys are overwritten with empty strings rather than removed, so readers
        // must treat an empty string as logged out.
        DataUtil.setStringToSharedPre(context, "Cookie", "");
        DataUtil.setStringToSharedPre(context, "syncCodeV4", "");
        DataUtil.setStringToSharedPre(context, "fpV4", "");
        DataUtil.setStringToSharedPre(context, "ticketV4", "");
        AccountPageLauncher.clearAvatar();
    }
}
