/*
 * Base type for network errors, holding a numeric error code that each subclass supplies through
 * getCode() and a user-facing message that defaults to a fixed text. The static equalCode and the
 * instance eqlCode both compare that code against the constants declared here, and equalCode
 * treats a null exception as no match.
 */
package com.zendevan.library1.network.exception;

/**
 * 网络异常的基类
 */
public abstract class BaseNetException {
    /**
     * Starts with the default text so that the no-argument constructor still yields a message; the
     * other constructors overwrite it.
     */
    private String mMessage = DEFAULT_NETWORK_ERROR_MESSAGE;
    private static final String DEFAULT_NETWORK_ERROR_MESSAGE = "数据返回异常，请稍后再试";
    /**
     * 发送非网络数据异常，出现最最原始的错误
     */
    static final long NET_EXCEPTION = 10001;
    /**
     * 无网络
     */
    static final long NOT_NETWORK = 10002;
    /**
     * http请求响应失败
     */
    static final long RESPONSE_ERROR = 10003;
    /**
     * request请求失败
     */
    static final long REQUEST_ERROR = 10004;
    /**
     * 微博，QQ登录的时候，用户取消登录
     */
    public static final long AUTH_CANCEL = 10005;
    /**
     * 微博，QQ 登录失败
     */
    public static final long AUTH_ERROR = 10006;
    /**
     * 解绑失败
     */
    public static final long UNBIND_ERROR = 10007;
    /**
     * 绑定失败
     */
    public static final long BIND_ERROR = 10008;
    /**
     * 该手机号已经注册过了，请直接登录
     */
    public static final long BIND_PHONE_CODE = 400;
    /**
     * 该第三方账号已绑定其他手机
     */
    public static final long ACCOUNT_BOUND = 340009L;

    public static final long NEED_NOTICE_USER = 340010L;

    /**
     * 此异常的错误码
     */
    public abstract long getCode();

    /**
     * 判断异常的错误码
     */
    public static boolean equalCode(BaseNetException netException, long errorCode) {
        // A null exception never matches, so callers can pass a possibly absent error without
        // checking it first.
        if (netException == null) {
            return false;
        }
        return netException.getCode() == errorCode;
    }

    public boolean eqlCode(long errorCode) {
        return getCode() == errorCode;
    }

    BaseNetException() {}

    /**
     * Uses the throwable's own message, which may be null, replacing the default text.
     */
    BaseNetException(Throwable throwable) {
        mMessage = throwable.getMessage();
    }

    public BaseNetException(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
