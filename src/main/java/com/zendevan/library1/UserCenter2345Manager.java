/*
 * Builds the request objects for the user account HTTP API: login by username, phone code or
 * third-party code, logout, phone and email binding, password recovery and change, account logoff,
 * third-party binding, nickname and avatar submission. The class is a lazily created singleton.
 * init stores the application context and sets the connect timeout on the OKHttpClientManager
 * builder, and the certificate setters forward to that same manager. Request methods may first
 * check their inputs, either when UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS is on or
 * unconditionally. They then fill a HashMap with endpoint-specific keys and pass it through
 * UserCenterRequest.Builder with a RequestURL constant, addCommonParamV3New and buildPostJson. A
 * null result means an input check failed or an exception was caught. Several methods read the
 * static UserCenterConfig.syncCode, fp or MID instead of taking those values as arguments.
 */
package com.zendevan.library1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.pelvivia.IWlbClient;
import com.zendevan.library1.network.OKHttpClientManager;
import com.zendevan.library1.network.RequestURL;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.UcEventListener;
import com.zendevan.library1.util.FileUtils;
import com.zendevan.library1.util.ImageUtils;
import com.zendevan.library1.util.MD5Utils;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.library1.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;

/**
 * 用户中心接口管理类，封装请求数据，对外提供接口
 */
public class UserCenter2345Manager {
	public static final String TAG = "UserCenter2345Manager";
	/**
	 * Guards the creation in getInstance, so two threads calling it at the same moment cannot each
	 * create their own instance.
	 */
	private static final ReentrantLock LOCK = new ReentrantLock();
	/**
	 * Created on the first getInstance call and then returned by every later call.
	 */
	private static UserCenter2345Manager sInstance = null;
	/**
	 * Set only by init, to the application context; until init runs it stays null.
	 */
	private Context mContext;
	/**
	 * Stored by setUcEventListener and returned by getUcEventListener; no code in this class calls
	 * it.
	 */
	private UcEventListener ucEventListener;
	// 统计客户端
	private IWlbClient client = null;
	/**
	 * Message passed to StringUtils.isEmpty by the checks for a missing syncCode or ticket.
	 */
	private String msgLogin = "请先登录";
	

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private UserCenter2345Manager() {
	}
	

	/**
	 * 将文件转成base64 字符串
	 * 
	 * @param path
	 * @return 读取失败时返回 null
	 */
	private String fileBase64String(String path) {
		// The stream is read to its end and closed before encoding, and the whole file is held in
		// memory as one byte array.
		FileInputStream is;
		String result = null;
		try {
			is = new FileInputStream(path);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			// Copies 1 KB at a time until read returns -1; a read that returns 0 bytes simply
			// loops again.
			while ((len = is.read(buffer)) >= 0) {
				outStream.write(buffer, 0, len);
			}
			is.close();
			byte[] data = outStream.toByteArray();
			// Base64.DEFAULT inserts line breaks in long output, unlike the NO_WRAP flag used in
			// submitNicknameV4. Every 3 input bytes become 4 characters, so a 300 KB image becomes
			// about 400 KB of text.
			result = new String(Base64.encodeToString(data, Base64.DEFAULT));
		} catch (Exception e) {
			// Any failure, such as a missing or unreadable file, ends in a null result instead of
			// an exception.
			result = null;
		}
		return result;
	}

	/**
	 * Takes the lock on every call, not only the first. The instance is created once and the same
	 * one is returned afterwards.
	 */
	public static UserCenter2345Manager getInstance() {
		try {
			LOCK.lock();
			if (sInstance == null) {
				sInstance = new UserCenter2345Manager();
			}
		} finally {
			LOCK.unlock();
		}
		return sInstance;
	}

	/**
	 * 绑定手机接口
	 * 
	 * @param phone
	 *            String 手机号码
	 * @param smsCode
	 *            String 短信验证码
	 * @param syncCode
	 *            String access_token，
	 * @param subType
	 * @param fp
	 * @return
	 */
	public UserCenterRequest bindPhoneV4(String phone,
			String smsCode, String syncCode, String subType, String fp) {
		// These checks run only while the global flag is on; with it off, empty values go into the
		// map as they are.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(syncCode, msgLogin)) {
				return null;
			}
			if (StringUtils.isEmpty(phone, "手机号码不能为空!")) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("phone", phone);
			// Integer.parseInt turns the code into a number, so "012345" is sent as 12345 without
			// its leading zero. A null, non-digit or over-long code throws, and the catch below
			// turns that into a null return.
			map.put("smsCode", Integer.parseInt(smsCode));
			map.put("syncCode", syncCode);
			map.put("subType", subType);
			map.put("fp", fp);
			return new UserCenterRequest.Builder()
					.url(RequestURL.BIND_PHONE_V4).addCommonParamV3New(map)
					.buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null here means the map or the request could not be built. The stack trace is printed
		// and the exception is not rethrown.
		return null;
	}

	/**
	 * 绑定第三方接口
	 * 
	 * @param thirdType
	 *            String 第三方的类型，比如微信为wx
	 * @param code
	 *            String 第三方登录后获取的code
	 * @return
	 */
	public UserCenterRequest bindThirdAccountV4(String thirdType,
			String code) {
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			// Checks and sends the session values held in the static UserCenterConfig fields, not
			// arguments, so those fields must be filled before this is called.
			if (StringUtils.isEmpty(UserCenterConfig.syncCode, msgLogin)) {
				return null;
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("syncCode", UserCenterConfig.syncCode);
		map.put("fp", UserCenterConfig.fp);
		map.put("thirdType", thirdType);
		map.put("code", code);
		// There is no try block here, so an exception from the builder reaches the caller instead
		// of becoming a null return.
		return new UserCenterRequest.Builder().url(RequestURL.BIND_THIRD_ACCOUNT_V4)
				.addCommonParamV3New(map).buildPostJson();
	}

	/**
	 * 注销短信验证 请求类型：http - post
	 * 
	 * @param ticket
	 *            账号ticket
	 * @param logoffType
	 * @param logoffWay
	 * @param code
	 *            验证码
	 * @param captchaId
	 *            易盾验证码id
	 * @param neCaptchaValidate
	 *            易盾返回的值
	 * @return
	 */
	public UserCenterRequest cancelAccountPhoneV4(String ticket,
			String logoffType, String logoffWay, String code, String captchaId, String neCaptchaValidate) {
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(ticket, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ticket", ticket);
			// MID comes from UserCenterConfig and is the same for every logoff request.
			map.put("mid", UserCenterConfig.MID);
			map.put("logoffType", logoffType);
			map.put("logoffWay", logoffWay);
			map.put("code", code);
			// The logoff methods use the key CaptchaId with a capital C, while the send-code and
			// login methods use captchaId. Each key is sent exactly as written.
			map.put("CaptchaId", captchaId);
			map.put("NECaptchaValidate", neCaptchaValidate);
			return new UserCenterRequest.Builder().url(RequestURL.CANEL_ACCOUNT_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 注销密码验证
	 * 
	 * 请求类型：http - post
	 * 
	 * @param ticket
	 *            账号ticket
	 * @param logoffType
	 * @param logoffWay
	 * @param password
	 *            密码，提交前做md5
	 * @param captchaId
	 *            易盾验证码id
	 * @param neCaptchaValidate
	 *            易盾返回的值
	 * @return
	 */
	public UserCenterRequest cancelAccountPwdV4(String ticket,
			String logoffType, String logoffWay, String password,
			String captchaId, String neCaptchaValidate) {
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(ticket, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ticket", ticket);
			map.put("mid", UserCenterConfig.MID);
			map.put("logoffType", logoffType);
			map.put("logoffWay", logoffWay);
			// The password goes out as its MD5 digest under the key code, the same key that
			// cancelAccountPhoneV4 uses for the SMS code.
			map.put("code", MD5Utils.strMD5(password));
			map.put("CaptchaId", captchaId);
			map.put("NECaptchaValidate", neCaptchaValidate);
			return new UserCenterRequest.Builder().url(RequestURL.CANEL_ACCOUNT_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 取消当前的网络请求
	 * @param tag
	 */
	public final void cancelRequest(String tag) {
		// Cancels the one call currently held by the shared OKHttpClientManager; if it holds none,
		// nothing happens.
		Call call = OKHttpClientManager.getInstance().getCall();
		if (call != null) {
			call.cancel();
		}
	}

	/**
	 * 忘记密码时校验短信验证码
	 * 
	 * @param username
	 *            用户名（可能是用户名，或电话）
	 * @param act
	 *            String 发送验证码的动作 可能的值：retrievePass【找回密码】
	 * @param code
	 *            短信验证码
	 * @return
	 */
	public UserCenterRequest checkCodeForFindPasswordV4(String username,
			String act, String code) {
		// This check does not depend on the global flag, so an empty code always returns null. The
		// username and act values are not checked.
		if (TextUtils.isEmpty(code)) {
			//请输入短信验证码
			return null;
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("username", username);
			map.put("act", act);
			// A non-numeric code throws here and the method returns null.
			map.put("code", Integer.parseInt(code));
			return new UserCenterRequest.Builder()
					.url(RequestURL.CHECK_CODE_FOR_FIND_PASSWORD_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 验证旧手机接口
	 * 
	 * @param syncCode
	 * @param fp
	 * @param smsCode
	 * @return
	 */
	public UserCenterRequest checkOldPhoneV4(String syncCode,
			String fp, String smsCode) {
		// Unlike bindThirdAccountV4, the caller supplies syncCode and fp directly.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(syncCode, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("syncCode", syncCode);
			map.put("fp", fp);
			// The SMS code is parsed to an int, so a code such as "abc" makes the method return
			// null.
			map.put("smsCode", Integer.parseInt(smsCode));
			return new UserCenterRequest.Builder()
					.url(RequestURL.CHECK_OLD_PHONE_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 修改绑定手机接口
	 * 
	 * @param phone
	 * @param smsCode
	 * @param syncCode
	 * @param fp
	 * @param token
	 * @return
	 */
	public UserCenterRequest editPhoneV4(String phone,
			String smsCode, String syncCode, String fp, String token) {
		// Both syncCode and phone are required while the flag is on; token and fp are sent as
		// given.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(syncCode, msgLogin)) {
				return null;
			}
			if (StringUtils.isEmpty(phone, "手机号码不能为空!")) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("phone", phone);
			// The code is parsed to an int, with the same leading-zero and null behaviour as in
			// bindPhoneV4.
			map.put("smsCode", Integer.parseInt(smsCode));
			map.put("syncCode", syncCode);
			map.put("fp", fp);
			map.put("token", token);
			return new UserCenterRequest.Builder()
					.url(RequestURL.MODIFY_PHONE_V4).addCommonParamV3New(map)
					.buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 校验邮箱验证码
	 *
	 * @param syncCode
	 * @param fp
	 * @param code
	 * @return
	 */
	public final UserCenterRequest emailCheckVerifyCodeV4(String syncCode, String fp, String code) {
		// Only syncCode is checked; fp and code are sent without a check.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(syncCode, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("syncCode", syncCode);
			map.put("fp", fp);
			// A non-numeric email code throws inside the try and ends as a null return.
			map.put("code", Integer.parseInt(code));
			return new UserCenterRequest.Builder().url(RequestURL.EMAIL_CHECK_VERIFY_CODE_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Submits the new email together with its verification code and token. The code is parsed to
	 * an int, so a non-numeric code returns null.
	 */
	public final UserCenterRequest emailEditV4(String syncCode, String fp, String code, String email, String token) {
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(syncCode, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("syncCode", syncCode);
			map.put("fp", fp);
			map.put("email", email);
			map.put("token", token);
			map.put("code", Integer.parseInt(code));
			return new UserCenterRequest.Builder().url(RequestURL.EMAIL_EDIT_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param syncCode
	 * @param fp
	 * @param token
	 * @param act
	 * @param email
	 * @param captchaId
	 * @param neCaptchaValidate
	 * @return
	 */
	public final UserCenterRequest emailSendVerifyCodeV4(String syncCode, String fp, String token, String act, String
			email, String captchaId, String neCaptchaValidate){
		// Only syncCode is checked; the email address itself is sent without a check.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(syncCode, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("syncCode", syncCode);
			map.put("fp", fp);
			map.put("act", act);
			map.put("email", email);
			map.put("token", token);
			// This endpoint uses the lower-case captchaId key.
			map.put("captchaId", captchaId);
			map.put("NECaptchaValidate", neCaptchaValidate);
			return new UserCenterRequest.Builder().url(RequestURL.EMAIL_SEND_VERIFT_CODE_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Both arguments must be non-empty, and this is checked whether or not the global flag is on.
	 */
	public UserCenterRequest fetchLoginConfig(String version, String mid) {
		if (TextUtils.isEmpty(version)) {
			return null;
		}
		if (TextUtils.isEmpty(mid)) {
			return null;
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("version", "");
			return new UserCenterRequest.Builder()
					.url(RequestURL.FETCH_LOGIN_CONFIG)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 用户名登陆
	 */
	public UserCenterRequest fetchLoginUserName(String username,
			String password, String captchaId, String neCaptchaValidate) {

		// These checks do not depend on the global flag. Password, captchaId and neCaptchaValidate
		// must all be non-empty, while username is not checked.
		if (TextUtils.isEmpty(password)) {
			return null;
		}

		if (TextUtils.isEmpty(neCaptchaValidate)) {
			return null;
		}
		if (TextUtils.isEmpty(captchaId)) {
			return null;
		}

		if (TextUtils.isEmpty(neCaptchaValidate)) {
			return null;
		}

		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("username", username);
			// Only the MD5 digest of the password is placed in the map, never the plain text.
			map.put("password", MD5Utils.strMD5(password));
			map.put("captchaId", captchaId);
			map.put("NECaptchaValidate", neCaptchaValidate);
			return new UserCenterRequest.Builder()
					.url(RequestURL.FETCH_LOGIN_USERNAE)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取第三方用户信息接口
	 * 
	 * @return
	 */
	public UserCenterRequest fetchThirdNicknameV4() {
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(UserCenterConfig.syncCode, msgLogin)) {
				return null;
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("syncCode", UserCenterConfig.syncCode);
		map.put("fp", UserCenterConfig.fp);
		return new UserCenterRequest.Builder()
				.url(RequestURL.GET_THIRD_NICKNAME_V4)
				.addCommonParamV3New(map).buildPostJson();
	}
	/**
	 * 手机号找回密码
	 * @param username
	 * @param captchaId
	 * @param neCaptchaValidate
	 * @return
	 */
	public UserCenterRequest findPasswordV4(String username, String captchaId, String neCaptchaValidate) {
		// There are no input checks: every value, including null, goes into the map as passed.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("username", username);
			map.put("captchaId", captchaId);
			map.put("NECaptchaValidate", neCaptchaValidate);
			return new UserCenterRequest.Builder()
					.url(RequestURL.FIND_PASSWORD_URL_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null if init has not been called yet.
	 */
	public Context getApplicationContext() {
		return mContext;
	}

	/**
	 * Returns a fixed address that does not depend on init or on any configuration.
	 */
	public final String getFindPwdUrl() {
		return "http://login.example/find";
	}
	
	/**
	 * 获取授权之后http接口的token
	 * 
	 * @param syncCode
	 * @param fp
	 * @param ticket
	 * @return
	 */
	public final UserCenterRequest getTicket(String syncCode, String fp, String ticket) {
		// Only syncCode is required; fp and ticket are sent as given.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(syncCode, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("syncCode", syncCode);
			map.put("fp", fp);
			map.put("ticket", ticket);
			return new UserCenterRequest.Builder()
					.url(RequestURL.AUTHORIZE_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Requests the same authorize endpoint as getTicket, adding the value i.
	 */
	public final UserCenterRequest getTicketAutoLogin(String i, String syncCode, String fp,  String ticket) {

		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			// Returns null only when both i and syncCode are empty. If either one is set, the
			// request is built and the empty one is still sent.
			if (StringUtils.isEmpty(i)&&StringUtils.isEmpty(syncCode)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("i", i);
			map.put("syncCode", syncCode);
			map.put("fp", fp);
			map.put("ticket", ticket);
			return new UserCenterRequest.Builder()
					.url(RequestURL.AUTHORIZE_V4).addCommonParamV3New(map)
					.buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public UcEventListener getUcEventListener() {
		return ucEventListener;
	}

	public IWlbClient getWlbClient() {
		return client;
	}

	/**
	 * Keeps context.getApplicationContext() rather than the context passed in. A connTimeout of 0
	 * or less falls back to 30000 ms, so init(ctx, -1) gives a 30 second connect timeout and
	 * init(ctx, 5000) gives 5 seconds.
	 */
	public final void init(Context context, long connTimeout) {
		mContext = context.getApplicationContext();
		long timeout = connTimeout > 0 ? connTimeout : 30000;
		OKHttpClientManager manager = OKHttpClientManager.getInstance();
		// The timeout is in milliseconds and is set on the builder obtained from the shared
		// OKHttpClientManager.
		manager.getBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS);
	}

	/**
	 * 用户手机号验证码登陆
	 */
	public UserCenterRequest loginByPhoneCode(String phone, String smsCode) {
		// Both phone and smsCode are required whether or not the flag is on.
		if (TextUtils.isEmpty(phone)) {
			return null;
		}
		if (TextUtils.isEmpty(smsCode)) {
			return null;
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("phone", phone);
			// The code is parsed to an int, so leading zeros are dropped and non-digits produce a
			// null return.
			map.put("smsCode", Integer.parseInt(smsCode));
			return new UserCenterRequest.Builder()
					.url(RequestURL.LOGIN_BY_PHONE_CODE)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 登陆之后token校验
	 * 
	 * @return
	 */
	public UserCenterRequest loginFastVerifyV4(String accessToken) {
		// There is no check: a null or empty access token is sent as passed.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("accessToken", accessToken);
			return new UserCenterRequest.Builder()
					.url(RequestURL.THIRD_PART_LOGIN_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 退出之后，在服务器端注销
	 * 
	 *  http - post
	 * 
	 * @param syncCode
	 * @param fp
	 * @param ticket
	 * @return
	 */
	public final UserCenterRequest loginOut(String syncCode, String fp, String ticket) {
		// Only ticket is required; syncCode and fp may be empty.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(ticket, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("syncCode", syncCode);
			map.put("fp", fp);
			map.put("ticket", ticket);
			return new UserCenterRequest.Builder()
					.url(RequestURL.USER_LOGIN_OUT)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 账户注销引导 http - post
	 * 
	 * @return
	 */
	public final UserCenterRequest logoffGuide(String logoffType, String ticket){
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(ticket, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("logoffType", logoffType);
			// MID is taken from UserCenterConfig, not from the caller.
			map.put("mid", UserCenterConfig.MID);
			map.put("ticket", ticket);
			return new UserCenterRequest.Builder()
					.url(RequestURL.LOGOOFF_GUIDE)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 忘记密码时根据手机号进行密码修改
	 * 
	 */
	public UserCenterRequest modifyPasswordV4(String username,
			String password, String token) {
		// There are no input checks; a null password throws inside the try if MD5Utils.strMD5
		// rejects it, and the method then returns null.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("username", username);
			map.put("password", MD5Utils.strMD5(password));// 密码要放在md5中进行加密
			map.put("token", token);
			return new UserCenterRequest.Builder()
					.url(RequestURL.MODIFY_PASSWORD_V4)
					.addCommonParamV3New(map)
					.buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 汇总提示按钮显示数累计 请求类型：http - post
	 * 
	 * @param syncCode
	 * @param subType
	 * @param step
	 * @param fp
	 * @return
	 */
	public final UserCenterRequest popupCount(String syncCode, String subType,
			String step, String fp) {
		// With the flag on, all four values must be non-empty; with it off, none of them is
		// checked.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(syncCode, msgLogin)) {
				return null;
			}
			if (TextUtils.isEmpty(subType)) {
				return null;
			}
			if (TextUtils.isEmpty(step)) {
				return null;
			}
			if (TextUtils.isEmpty(fp)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("subType", subType);
			map.put("syncCode", syncCode);
			map.put("step", step);
			map.put("fp", fp);
			return new UserCenterRequest.Builder()
					.url(RequestURL.POPUPCOUNT)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * qq第三方登陆
	 * 
	 * @return
	 */
	public UserCenterRequest qqThirdLogin(String code) {
		// There are no checks and no try block, so a builder exception reaches the caller.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		return new UserCenterRequest.Builder()
				.url(RequestURL.THIRD_QQ_LOGIN)
				.addCommonParamV3New(map).buildPostJson();
	}

	/**
	 * 绑定手机发送验证接口
	 * 
	 * @param syncCode
	 * @param fp
	 * @param act
	 *            发送验证码的动作 可能的值：register【注册】
	 * @param phone
	 *            手机号
	 * @param token
	 * @param captchaId
	 * @param neCaptchaValidate
	 * @return
	 */
	public UserCenterRequest sendBindCodeForSdkV4(String syncCode, String fp,
			String act, String phone, String token, String captchaId, String neCaptchaValidate) {
		// Only syncCode is checked; phone, token and the captcha values are sent as passed.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(syncCode, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("syncCode", syncCode);
			map.put("fp", fp);
			map.put("act", act);
			map.put("phone", phone);
			map.put("token", token);
			map.put("captchaId", captchaId);
			map.put("NECaptchaValidate", neCaptchaValidate);
			return new UserCenterRequest.Builder()
					.url(RequestURL.SEND_CODE_BIND_PHONE_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 忘记密码时根据用户名进行验证码发送
	 * 
	 * @param username
	 *            String 用户名（可能是用户名，或电话）
	 * @param act
	 *            String 发送验证码的动作 可能的值：retrievePass【找回密码】
	 * @param captchaId
	 * @param neCaptchaValidate
	 * @return
	 */
	public UserCenterRequest sendCodeForFindPasswordV4(String username,
			String act, String captchaId, String neCaptchaValidate) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("username", username);
			map.put("act", act);
			map.put("captchaId", captchaId);
			map.put("NECaptchaValidate", neCaptchaValidate);
			return new UserCenterRequest.Builder()
					.url(RequestURL.SEND_CODE_FOR_FIND_PASSWORD_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 手机号登陆，发送验证码接口 http - post
	 * 
	 * @param phone
	 * @param act
	 * @param captchaId
	 * @param neCaptchaValidate
	 * @return
	 */
	public UserCenterRequest sendCodeForPhoneLogin(String phone, String act, String captchaId, String neCaptchaValidate) {

		// Phone is required whether or not the flag is on. There is no try block, so a builder
		// exception reaches the caller.
		if (TextUtils.isEmpty(phone)) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("act", act);
		map.put("captchaId", captchaId);
		map.put("NECaptchaValidate", neCaptchaValidate);
		return new UserCenterRequest.Builder()
				.url(RequestURL.PHONE_LOGIN_SEND_CODE)
				.addCommonParamV3New(map).buildPostJson();
	}

	/**
	 * 注销时发送手机验证码
	 * 
	 * @param ticket
	 * @param captchaId
	 * @param neCaptchaValidate
	 * @return
	 */
	public UserCenterRequest sendLogoOffCodeForSdkV4(String ticket, String captchaId, String neCaptchaValidate ) {
		// Only ticket is required, and MID comes from UserCenterConfig.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(ticket, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mid", UserCenterConfig.MID);
			map.put("ticket", ticket);
			// Uses the capital CaptchaId key, like the other logoff requests.
			map.put("CaptchaId", captchaId);
			map.put("NECaptchaValidate", neCaptchaValidate);
			return new UserCenterRequest.Builder()
					.url(RequestURL.SEND_CODE_LOGOOFF_PHONE_V4)
					.addCommonParamV3New(map)
					.buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Passes only certificate streams; the key store stream and its password are forwarded as
	 * null.
	 */
	public void setCertificate(InputStream... inputStreams) {
		setCertificates(inputStreams, null, null);
	}

	public void setCertificates(InputStream[] certificates,
			InputStream bksFile, String password) {
		// All certificate setup goes through the shared OKHttpClientManager instance.
		OKHttpClientManager.getInstance().setCertificates(certificates,
				bksFile, password);

	}

	/**
	 * 修改密码
	 * 
	 * @param password
	 * @param syncCode
	 * @param subType
	 * @param fp
	 * @return
	 */
	public UserCenterRequest setPasswordV4(String password, String syncCode,
			String subType,String fp) {

		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
				if (StringUtils.isEmpty(syncCode, msgLogin)) {
					return null;
				}
			}
			// Password is checked after syncCode, so a missing session is reported before a
			// missing password.
			if (StringUtils.isEmpty(password, "密码不能为空!")) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// The MD5 digest of the new password is sent, so an empty password would still produce
			// a digest when the flag is off.
			map.put("password", MD5Utils.strMD5(password));// 密码要放在md5中进行加密
			map.put("syncCode", syncCode);
			map.put("subType", subType);
			map.put("fp", fp);
			return new UserCenterRequest.Builder()
					.url(RequestURL.MODIFY_PASSWORD_URL_V4)
					.addCommonParamV3New(map)
					.buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns this so setters can be chained, as in
	 * getInstance().setUcEventListener(l).setWlbClient(c).
	 */
	public UserCenter2345Manager setUcEventListener(
			UcEventListener ucEventListener) {
		this.ucEventListener = ucEventListener;
		return this;

	}
	
	/**
	 * Replaces any client set before; getWlbClient returns null until this is called.
	 */
	public UserCenter2345Manager setWlbClient(
			IWlbClient client) {
		this.client = client;
		return this;
	}

	/**
	 * 提交设置用户昵称和头像
	 * 
	 * @return
	 */
	public UserCenterRequest submitNicknameV4(String nickname,
			String syncCode, String fp, String nimg_path, String nimg_name) {
		// Only syncCode is checked; nickname and both image values are sent without a check.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(syncCode, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("nickname", nickname);
			map.put("syncCode", syncCode);
			map.put("fp", fp);
			// NO_WRAP keeps the Base64 text on one line. A null nimg_path throws inside the try
			// and the method returns null.
			map.put("avatarBase64", Base64.encodeToString(nimg_path.getBytes("UTF-8"),android.util.Base64.NO_WRAP));
			map.put("avatarName", nimg_name);
			return new UserCenterRequest.Builder()
					.url(RequestURL.SUBMIT_NICKNAME_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 移除用户第三方绑定
	 * 
	 * @param thirdType
	 *            String 第三方的类型，比如微信为wx
	 * @return
	 */
	public UserCenterRequest unbindThirdAccountV4(String thirdType) {
		// Reads syncCode and fp from UserCenterConfig, like bindThirdAccountV4.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(UserCenterConfig.syncCode, msgLogin)) {
				return null;
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("syncCode", UserCenterConfig.syncCode);
		map.put("fp", UserCenterConfig.fp);
		map.put("thirdType", thirdType);
		// There is no try block, so a builder exception reaches the caller.
		return new UserCenterRequest.Builder().url(RequestURL.UNBIND_THIRD_ACCOUNT_V4)
				.addCommonParamV3New(map).buildPostJson();
	}

	/**
	 * 上传头像，上传前检查 1.图片的存在，2.图片的大小，
	 * 
	 * @return
	 */
	public final UserCenterRequest uploadAvatorV4(String path, String syncCode,
			String fp) {
		// All file checks below run only while the flag is on. Each failure shows a toast and
		// returns null.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(syncCode, msgLogin)) {
				return null;
			}
			if (StringUtils.isEmpty(path, "头像路径不能为空")) {
				return null;
			}
			File src = new File(path);
			if (!src.exists()) {
				ToastUtils.showLongToast("头像文件不存在，请检查文件");
				return null;
			}
			// Decoding confirms the file is an image BitmapFactory can read; null means it is not.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				ToastUtils.showLongToast("头像文件不存在，请检查文件");
				return null;
			}
			// Falls back to the decoded bitmap's size when the file length reads as 0. Integer
			// division by 1024 allows up to 513023 bytes: 512000 / 1024 = 500 passes, while 614400
			// / 1024 = 600 is rejected.
			long size = FileUtils.getFileSize(src);
			if (0 == size) {
				size = ImageUtils.getBitmapsize(bitmap);
			}
			// 图片大于 500KB 不允许上传
			if ((size/1024) > 500) {
				ToastUtils.showLongToast("图片太大，请重新上传");
				return null;
			}
			// Frees the decoded pixels, which were needed only for the checks, before the file is
			// read again below.
			bitmap.recycle();
		}
		// With the flag off, none of the checks above run. A missing file then makes
		// fileBase64String return null, and that null goes into the map.
		File src = new File(path);
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// Posts to the same endpoint as submitNicknameV4, with the nickname set to an empty
			// string.
			map.put("nickname", "");
			map.put("syncCode", syncCode);
			map.put("fp", fp);
			map.put("avatarBase64",fileBase64String(path));
			// Sends the file's own name, the last part of the path, as avatarName.
			map.put("avatarName", src.getName());
			return new UserCenterRequest.Builder()
					.url(RequestURL.SUBMIT_NICKNAME_V4)
					.addCommonParamV3New(map).buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 基本信息查询接口
	 * 
	 * 请求类型：http - post
	 * 
	 * @param ticket
	 * @return
	 */
	public final UserCenterRequest userInfoV4(String ticket) {
		// Only the ticket is sent, and it must be non-empty while the flag is on.
		if (UserCenterConfig.GLOBAL_ENABLE_CHECK_INPUT_PARAMS) {
			if (StringUtils.isEmpty(ticket, msgLogin)) {
				return null;
			}
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ticket", ticket);
			return new UserCenterRequest.Builder()
					.url(RequestURL.USER_INFO_V4).addCommonParamV3New(map)
					.buildPostJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 微信第三方登录
	 * @return
	 */
	public UserCenterRequest wxThirdLogin(String code){
		// There are no checks and no try block, the same as qqThirdLogin, so a builder exception
		// reaches the caller.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		return new UserCenterRequest.Builder()
				.url(RequestURL.THIRD_WX_LOGIN)
				.addCommonParamV3New(map).buildPostJson();
	}
}
