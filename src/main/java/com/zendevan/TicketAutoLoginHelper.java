/*
 * Performs auto-login from a ticket. autoLogin sends the ticket request and passes a successful
 * response's token, ticket and sync data to UserCenterSDK.handleTicketAutoLogin. It then requests
 * user info and reports success with the stored cookie, sync code, fp and ticket. Failures reach
 * the SDK's auto-login callback with a step code: 1 when handleTicketAutoLogin rejects the data, 2
 * for a non-200 code or a request error, and 3 when the user-info request fails. A null request or
 * a null response ends with no callback at all.
 */
package com.zendevan;

import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.common.CookieUtils;
import com.zendevan.common.LoginStateHolder;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.TicketModelV4;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;

/**
 * 使用ticket自动登录的辅助类
     */
    public class TicketAutoLoginHelper {

        /**
         * Does nothing when no auto-login callback is registered.
         */
        private static void notifyAutoLoginFail(String uid, int step) {
            if (UserCenterSDK.getInstance().getAutoLoginCallback() != null) {
                UserCenterSDK.getInstance().getAutoLoginCallback().autoLoginFailResult(step, uid);
            }
        }

        public static void autoLogin(String userId, String appToken, String ts, String ticket) {
            UserCenterRequest request = UserCenter2345Manager.getInstance().
                    getTicketAutoLogin(userId, appToken, ts, ticket);
            if (request == null) {
                return;
            }
            request.execute(new JsonCallback<CommonV4Response<TicketModelV4>>() {
                @Override
                public void onResponse(CommonV4Response<TicketModelV4> response) {
                    if (response == null) {
                        return;
                    }
                    if (response.code == 200) {
                        TicketModelV4 ticketModelV4 = response.data;
                        String token = ticketModelV4.tokenStatus;
                        String outTicket = ticketModelV4.ticketStatus;
                        // The caller's ticket, not the response's, is stored globally here; the
                        // success callback later reads UserCenterConfig.ticket.
                        UserCenterConfig.ticket = ticket;
                        if(!UserCenterSDK.getInstance().handleTicketAutoLogin(userId, appToken, ts, token, outTicket, response.data.ticket, response.data.syncCode,response.data.fp,response.data.i)) {
                            // When the check fails and a callback exists, step 1 is reported and
                            // the flow stops. With no callback registered, execution goes on to
                            // the user-info request.
                            if (UserCenterSDK.getInstance().getAutoLoginCallback() != null) {
                                UserCenterSDK.getInstance().getAutoLoginCallback().autoLoginFailResult(1, userId);
                                return;
                            }
                        }

                        UserCenterSDK.getInstance().requestUserInfoV4(new UserInfoRequestCallBack() {
                            @Override
                            public void onFail(int code, String message) {
                                notifyAutoLoginFail(userId, 3);
                            }

                            @Override
                            public void onSuccess(User user) {
                                AutoLoginCallback autoLoginCallback = UserCenterSDK.getInstance().getAutoLoginCallback();
                                if (autoLoginCallback != null) {
                                    // Logged-in state is set only on user-info success, and only
                                    // when a callback is registered.
                                    LoginStateHolder.setLoggedIn(true);
                                    autoLoginCallback.autoLoginResultSuccess(0, CookieUtils.formatCookie(UserCenterConfig.cookie),
                                            UserCenterConfig.syncCode,  UserCenterConfig.fp, UserCenterConfig.ticket ,user);
                                }
                            }
                        });
                    } else {
                        notifyAutoLoginFail(userId, 2);
                    }
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    notifyAutoLoginFail(userId, 2);
                }
            });
        }
    }
