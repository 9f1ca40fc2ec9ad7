/*
 * Reports analytics events to a remote service through Retrofit: device, registration, several
 * kinds of login, logout, exit, payment, role info, tourist and version reports. AnalyAgent is a
 * lazily created singleton that getInstance hands out on the main thread only. init must run
 * before any report, because it stores the app id, signing key, channel and device id and builds
 * the CpsService; a report made earlier throws NullPointerException on the null service. Each
 * report copies the stored fields and its own arguments into a string map, adds a millisecond
 * timestamp and a signature from SdkUtils.buildSign, and enqueues the call asynchronously. Replies
 * are only logged, so callers never learn whether a report arrived. SdkConfig.debugEnabled is
 * shared state that both init and setDebug read to choose the log level.
 */
package com.lanrenia.sdk.analy.api;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.lanrenia.sdk.analy.bean.BaseBean;
import com.lanrenia.sdk.analy.bean.DefaultBean;
import com.lanrenia.sdk.analy.cfg.SdkConfig;
import com.lanrenia.sdk.analy.net.CpsService;
import com.lanrenia.sdk.analy.util.SdkUtils;
import com.obsalio.util.Logger;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AnalyAgent {
	/**
	 * These constants are sent by versionCount as the cpssdk_vercode and cpssdk_vername fields,
	 * next to the host SDK version that the caller passes in.
	 */
	public static final int VERSION_CODE = 119;
	public static final String	VERSION_NAME = "1.1.9";

	/**
	 * Created on the first getInstance call and then handed to every caller for the life of the
	 * process.
	 */
	private static AnalyAgent mInstance;

	/**
	 * These five values are set only by init and are read by every report method; before init they
	 * are null, and a null value goes into the parameter map unchanged.
	 */
	private Context mContext;
	private String mAppId;
	private String mTGKey;
	private String mChannel;
	private String mUUID;

	/**
	 * Null until init runs; every report method dereferences it without a check.
	 */
	private CpsService mCPSService;


	private final String TAG_LOG = "AnalyAgent";
	private final Logger mLog = Logger.create(TAG_LOG, TAG_LOG);


	private AnalyAgent() {
	}

	/**
	 * @Description 获取Agent单例，必须在主线程中
	 */
	public static AnalyAgent getInstance() {
		// The thread check runs before the instance check, so a background caller throws even
		// after the singleton exists.
		AnalyAgent.throwIfNotOnMainThread("AnalyAgent getInstance()");
		// The outer check skips the lock once the instance exists. The inner check stops two
		// threads that both saw null from creating two instances.
		if (mInstance == null) {
			synchronized (AnalyAgent.class) {
				if (mInstance == null)
					mInstance = new AnalyAgent();
			}
		}
		return mInstance;
	}

	/**
	 * @Description 设置一些基础常量并创建网络服务
	 */
	public void init(Context context, String gid, String key, String channel,
			String deviceID) {
		// The log level follows the current SdkConfig flag; setDebug can change it later.
		if (SdkConfig.debugEnabled) {
			Logger.setLevel(1);
		} else {
			Logger.setLevel(4);
		}
		mLog.logWarn("AnalyAgent begin-->log level==" + Logger.getLevelName());
		mLog.logWarn("versionName==" + VERSION_NAME);
		// Calling init again overwrites these values and replaces the service; reports made after
		// that use the new values.
		mContext = context;
		mAppId = gid;
		mTGKey = key;
		mChannel = channel;
		mUUID = deviceID;

		// The Gson converter is what lets each response body parse into BaseBean<DefaultBean>, so
		// the callbacks below can read its code and message.
		Retrofit retrofit = new Retrofit.Builder().baseUrl(SdkConfig.BASE_URL)
				.addConverterFactory(GsonConverterFactory.create()).build();
		mCPSService = retrofit.create(CpsService.class);
	}

	/**
	 * @Description 调试开关
	 * 
	 * @param isDebug
	 *            控制是否开启调试开关
	 */
	public void setDebug(boolean isDebug) {
		// The static flag is written as well as the level, so a later init call keeps this choice
		// instead of falling back to the previous setting.
		SdkConfig.debugEnabled = isDebug;
		if (isDebug) {
			Logger.setLevel(1);
		} else {
			Logger.setLevel(4);
		}
		mLog.logWarn("log level change==" + Logger.getLevelName());
	}

	/**
	 * @Description 判断调用接口的方法是否是主线程，若不是则抛异常
	 */
	private static void throwIfNotOnMainThread(String methodName) {
		// A thread without a Looper gets null from myLooper, which also differs from the main
		// Looper, so it throws too.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException(methodName
					+ " must be invoked from the main thread.");
		}
	}

	/**
	 * @Description 独立设备统计
	 */
	public void deviceCount(String IMEI, String MAC, String androidID) {
		// The key sent to the server for the device id is "device" here, while versionCount sends
		// it as "device_uuid".
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", mAppId);
		params.put("device", mUUID);
		params.put("channel", mChannel);
		params.put("os", SdkConfig.getInstance().platform);
		params.put("imei", IMEI);
		params.put("mac", MAC);
		params.put("androidid", androidID);
		// The timestamp is milliseconds since the epoch, written as a decimal string.
		params.put("time", System.currentTimeMillis() + "");
		// buildSign is given the map as filled so far, so sign is put last. A field added after
		// this line is not seen by buildSign when it computes the signature.
		params.put("sign", SdkUtils.buildSign(params, mTGKey));
		// enqueue returns at once and the callback runs later, so this method returns before the
		// server answers and any result is only logged.
		mCPSService.deviceCount(params).enqueue(
				new Callback<BaseBean<DefaultBean>>() {
					@Override
					public void onResponse(
							Call<BaseBean<DefaultBean>> call,
							Response<BaseBean<DefaultBean>> response) {
						mLog.logDebug(response.toString());
						BaseBean<DefaultBean> body = response.body();
						// An HTTP error status has no body and only logs the status. Otherwise success
						// is the body's code 200; any other code only logs the server message.
						if (body == null) {
							mLog.logWarn(response.code() + " " + response.message());
						} else if (body.getCode() == CpsService.REQUEST_OK) {
							mLog.logDebug("device collection success");
						} else {
							mLog.logWarn(body.getMsg());
						}
					}

					@Override
					public void onFailure(
							Call<BaseBean<DefaultBean>> call, Throwable t) {
						// Reached on network or conversion errors rather than on HTTP error
						// statuses. Only the message is logged and the request is not retried.
						mLog.logWarn(t.getMessage());
					}
				});
	}

	/**
	 * @Description 用户注册
	 */
	public void registerCount(String uid, String username) {
		// Sends the same fields as the login reports; only the endpoint and the success log text
		// differ.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", mAppId);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", mUUID);
		params.put("channel", mChannel);
		params.put("os", SdkConfig.getInstance().platform);
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", SdkUtils.buildSign(params, mTGKey));
		mCPSService.rgtCount(params).enqueue(
				new Callback<BaseBean<DefaultBean>>() {
					@Override
					public void onResponse(
							Call<BaseBean<DefaultBean>> call,
							Response<BaseBean<DefaultBean>> response) {
						mLog.logDebug(response.toString());
						BaseBean<DefaultBean> body = response.body();
						if (body == null) {
							mLog.logWarn(response.code() + " " + response.message());
						} else if (body.getCode() == CpsService.REQUEST_OK) {
							mLog.logDebug("register collection success");
						} else {
							mLog.logWarn(body.getMsg());
						}
					}

					@Override
					public void onFailure(
							Call<BaseBean<DefaultBean>> call, Throwable t) {
						mLog.logWarn(t.getMessage());
					}
				});
	}

	/**
	 * @Description 普通用户登录
	 */
	public void loginCount(String uid, String username) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", mAppId);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", mUUID);
		params.put("channel", mChannel);
		params.put("os", SdkConfig.getInstance().platform);
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", SdkUtils.buildSign(params, mTGKey));
		mCPSService.loginCount(params).enqueue(
				new Callback<BaseBean<DefaultBean>>() {
					@Override
					public void onResponse(
							Call<BaseBean<DefaultBean>> call,
							Response<BaseBean<DefaultBean>> response) {
						mLog.logDebug(response.toString());
						BaseBean<DefaultBean> body = response.body();
						if (body == null) {
							mLog.logWarn(response.code() + " " + response.message());
						} else if (body.getCode() == CpsService.REQUEST_OK) {
							mLog.logDebug("login collection success");
						} else {
							mLog.logWarn(body.getMsg());
						}
					}

					@Override
					public void onFailure(
							Call<BaseBean<DefaultBean>> call, Throwable t) {
						mLog.logWarn(t.getMessage());
					}
				});
	}

	/**
	 * @Description 游客用户登录
	 * @Deprecated Use {@link #deviceLoginCount(String,String)} in stead.
	 */
	@Deprecated
	public void tryplayCount(String uid, String username) {
		// Delegates straight to deviceLoginCount, so both names hit the same endpoint with the
		// same fields.
		deviceLoginCount(uid, username);
	}

	/**
	 * @Description 设备用户登录，即游客登录
	 */
	public void deviceLoginCount(String uid, String username) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", mAppId);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", mUUID);
		params.put("channel", mChannel);
		params.put("os", SdkConfig.getInstance().platform);
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", SdkUtils.buildSign(params, mTGKey));
		mCPSService.deviceLoginCount(params).enqueue(
				new Callback<BaseBean<DefaultBean>>() {
					@Override
					public void onResponse(
							Call<BaseBean<DefaultBean>> call,
							Response<BaseBean<DefaultBean>> response) {
						mLog.logDebug(response.toString());
						BaseBean<DefaultBean> body = response.body();
						if (body == null) {
							mLog.logWarn(response.code() + " " + response.message());
						} else if (body.getCode() == CpsService.REQUEST_OK) {
							mLog.logDebug("deviceLoginCount collection success");
						} else {
							mLog.logWarn(body.getMsg());
						}
					}

					@Override
					public void onFailure(
							Call<BaseBean<DefaultBean>> call, Throwable t) {
						mLog.logWarn(t.getMessage());
					}
				});
	}

	/**
	 * @Description 登出统计
	 */
	public void logoutCount(String uid, String username) {
		// Unlike the login reports, no "os" field is sent here.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", mAppId);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", mUUID);
		params.put("channel", mChannel);
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", SdkUtils.buildSign(params, mTGKey));
		mCPSService.logoutCount(params).enqueue(
				new Callback<BaseBean<DefaultBean>>() {
					@Override
					public void onResponse(
							Call<BaseBean<DefaultBean>> call,
							Response<BaseBean<DefaultBean>> response) {
						mLog.logDebug(response.toString());
						BaseBean<DefaultBean> body = response.body();
						if (body == null) {
							mLog.logWarn(response.code() + " " + response.message());
						} else if (body.getCode() == CpsService.REQUEST_OK) {
							mLog.logDebug("logout collection success");
						} else {
							mLog.logWarn(body.getMsg());
						}
					}

					@Override
					public void onFailure(
							Call<BaseBean<DefaultBean>> call, Throwable t) {
						mLog.logWarn(t.getMessage());
					}
				});
	}
	/**
	 * @Description 退出游戏统计
	 */
	public void exitCollection(String uid, String username) {
		// Sends the same fields through the same logoutCount service call as logoutCount; only the
		// success log text differs.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", mAppId);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", mUUID);
		params.put("channel", mChannel);
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", SdkUtils.buildSign(params, mTGKey));
		mCPSService.logoutCount(params).enqueue(
				new Callback<BaseBean<DefaultBean>>() {
					@Override
					public void onResponse(
							Call<BaseBean<DefaultBean>> call,
							Response<BaseBean<DefaultBean>> response) {
						mLog.logDebug(response.toString());
						BaseBean<DefaultBean> body = response.body();
						if (body == null) {
							mLog.logWarn(response.code() + " " + response.message());
						} else if (body.getCode() == CpsService.REQUEST_OK) {
							mLog.logDebug("exit collection success");
						} else {
							mLog.logWarn(body.getMsg());
						}
					}

					@Override
					public void onFailure(
							Call<BaseBean<DefaultBean>> call, Throwable t) {
						mLog.logWarn(t.getMessage());
					}
				});
	}
	/**
	 * @Description 支付统计
	 */
	public void payAnalysis(String uid, String username, String orderid,
			String paymoney) {
		// orderid and paymoney are passed as strings exactly as given. No "os" field is sent, and
		// the signature covers both values.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", mAppId);
		params.put("uid", uid);
		params.put("username", username);
		params.put("orderid", orderid);
		params.put("paymoney", paymoney);
		params.put("channel", mChannel);
		params.put("device", mUUID);
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", SdkUtils.buildSign(params, mTGKey));
		mCPSService.payCount(params).enqueue(
				new Callback<BaseBean<DefaultBean>>() {
					@Override
					public void onResponse(
							Call<BaseBean<DefaultBean>> call,
							Response<BaseBean<DefaultBean>> response) {
						mLog.logDebug(response.toString());
						BaseBean<DefaultBean> body = response.body();
						if (body == null) {
							mLog.logWarn(response.code() + " " + response.message());
						} else if (body.getCode() == CpsService.REQUEST_OK) {
							mLog.logDebug("pay collection success");
						} else {
							mLog.logWarn(body.getMsg());
						}
					}

					@Override
					public void onFailure(
							Call<BaseBean<DefaultBean>> call, Throwable t) {
						mLog.logWarn(t.getMessage());
					}
				});
	}

	/**
	 * @Description 角色信息上传
	 */
	public void roleinfoCollection(final String uid, final String username,
			final String serverid, final String level, final String rolename) {

		// Role info sends no device, channel or os fields, only the game, user, server and level
		// values plus the timestamp and signature.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", mAppId);
		params.put("uid", uid);
		params.put("username", username);
		params.put("sid", serverid);
		params.put("level", level);
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", SdkUtils.buildSign(params, mTGKey));
		params.put("role", SdkUtils.urlEncode(rolename));// role 不参与签名，在签名后 urlencode
		mCPSService.roleInfoUpload(params).enqueue(
				new Callback<BaseBean<DefaultBean>>() {
					@Override
					public void onResponse(
							Call<BaseBean<DefaultBean>> call,
							Response<BaseBean<DefaultBean>> response) {
						mLog.logDebug(response.toString());
						BaseBean<DefaultBean> body = response.body();
						if (body == null) {
							mLog.logWarn(response.code() + " " + response.message());
						} else if (body.getCode() == CpsService.REQUEST_OK) {
							mLog.logDebug("roleinfo collection success");
						} else {
							mLog.logWarn(body.getMsg());
						}
					}

					@Override
					public void onFailure(
							Call<BaseBean<DefaultBean>> call, Throwable t) {
						mLog.logWarn(t.getMessage());
					}
				});
	}
	/**
	 * @Description 游客统计
	 */
	public void touristCount(String uid, String username) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", mAppId);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", mUUID);
		params.put("channel", mChannel);
		params.put("os", SdkConfig.getInstance().platform);
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", SdkUtils.buildSign(params, mTGKey));
		mCPSService.touristCount(params).enqueue(
				new Callback<BaseBean<DefaultBean>>() {
					@Override
					public void onResponse(
							Call<BaseBean<DefaultBean>> call,
							Response<BaseBean<DefaultBean>> response) {
						mLog.logDebug(response.toString());
						BaseBean<DefaultBean> body = response.body();
						if (body == null) {
							mLog.logWarn(response.code() + " " + response.message());
						} else if (body.getCode() == CpsService.REQUEST_OK) {
							mLog.logDebug("touristCount collection success");
						} else {
							mLog.logWarn(body.getMsg());
						}
					}

					@Override
					public void onFailure(
							Call<BaseBean<DefaultBean>> call, Throwable t) {
						mLog.logWarn(t.getMessage());
					}
				});
	}

	/**
	 * @Description 上传游戏SDK版本号
	 */
	public void versionCount(String sdkvercode, String sdkvername) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", mAppId);
		params.put("device_uuid", mUUID);
		params.put("channel", mChannel);
		params.put("sdk_vercode", sdkvercode);
		params.put("sdk_vername", sdkvername);
		// VERSION_CODE is concatenated into its decimal text, "119".
		params.put("cpssdk_vercode", VERSION_CODE + "");
		params.put("cpssdk_vername", VERSION_NAME);
		params.put("os", SdkConfig.getInstance().platform);
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", SdkUtils.buildSign(params, mTGKey));
		mCPSService.versionCount(params).enqueue(
				new Callback<BaseBean<DefaultBean>>() {
					@Override
					public void onResponse(
							Call<BaseBean<DefaultBean>> call,
							Response<BaseBean<DefaultBean>> response) {
						mLog.logDebug(response.toString());
						BaseBean<DefaultBean> body = response.body();
						if (body == null) {
							mLog.logWarn(response.code() + " " + response.message());
						} else if (body.getCode() == CpsService.REQUEST_OK) {
							mLog.logDebug("versionCount collection success");
						} else {
							// A non-success code is logged at info level here, where the other
							// reports log it as a warning.
							mLog.logInfo(body.getMsg());
						}
					}

					@Override
					public void onFailure(
							Call<BaseBean<DefaultBean>> call, Throwable t) {
						mLog.logWarn(t.getMessage());
					}
				});
	}

	/**
	 * @Description 手机号用户登录统计
	 */
	public void loginByPhoneCount(String uid, String username) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", mAppId);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", mUUID);
		params.put("channel", mChannel);
		params.put("os", SdkConfig.getInstance().platform);
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", SdkUtils.buildSign(params, mTGKey));
		mCPSService.loginByPhone(params).enqueue(
				new Callback<BaseBean<DefaultBean>>() {
					@Override
					public void onResponse(
							Call<BaseBean<DefaultBean>> call,
							Response<BaseBean<DefaultBean>> response) {
						mLog.logDebug(response.toString());
						BaseBean<DefaultBean> body = response.body();
						if (body == null) {
							mLog.logWarn(response.code() + " " + response.message());
						} else if (body.getCode() == CpsService.REQUEST_OK) {
							mLog.logDebug("loginByPhone collection success");
						} else {
							mLog.logWarn(body.getMsg());
						}
					}

					@Override
					public void onFailure(
							Call<BaseBean<DefaultBean>> call, Throwable t) {
						mLog.logWarn(t.getMessage());
					}
				});
	}


	/**
	 * @Description 仅校验 context 非空及调用线程
	 */
	public void resume(Context context) {
		// The null check runs before the thread check, so a null context reports the bad argument
		// even when the caller is on a background thread.
		if (context == null)
			throw new IllegalArgumentException(
					"context should not be null in resume Method");
		AnalyAgent.throwIfNotOnMainThread("AnalyAgent resume");
	}

	/**
	 * @Description 仅校验调用线程
	 */
	public void pause(Context context) {
		// The context argument is not read; only the calling thread is checked.
		AnalyAgent.throwIfNotOnMainThread("AnalyAgent pause");
	}

	/**
	 * @Description 游戏退出的方法，仅校验调用线程
	 */
	public void destroy(Activity context) {
		AnalyAgent.throwIfNotOnMainThread("AnalyAgent destroy");
		// context is dereferenced after the thread check, so a null Activity throws
		// NullPointerException.
		context.isTaskRoot();
	}

}
