/*
 * Process-wide singleton that holds the server endpoints, login type codes and cache paths the SDK
 * uses. Each endpoint is built once, when the instance is created, by appending a path to baseUrl.
 * baseUrl comes from the sdk7477.server system property or a fixed default. Cache directories sit
 * under a root passed to initDirs, which has to run before the directory getters. Static helpers
 * encrypt request parameters and return a fixed game tag.
 */
package com.obsalio.config;

import com.obsalio.util.AesUtil;

import java.io.File;

public class SdkConfig {
	private static volatile SdkConfig instance;
	// 服务器地址 (HTTPS), 可用 JVM 参数 -Dsdk7477.server=http://host:port/ 指向别的服务器 (如 stubs/GameServer)
	public final String baseUrl = System.getProperty("sdk7477.server", "https://api.gamesdk.example/");
	public static boolean debugMode = false;
	public static int port = 9000;
	/**
	 * Endpoints are fixed when the singleton is constructed, so the server property must be set
	 * before the first getInstance(). The base must end in a slash, because paths such as
	 * index/login are appended directly.
	 */
	public String registerUrl = baseUrl + "index/register";
	public String loginUrl = baseUrl + "index/login";
	@Deprecated
	public String payUrl = baseUrl + "pay";
	public String payIndexUrl = baseUrl + "pay/indexv1";
	public String updateUrl = baseUrl + "index/update";
	public String updatePwdUrl = baseUrl + "members/update_pwd";
	public String membersUrl = baseUrl + "members/index";
	public String updateUserInfoUrl = baseUrl + "members/update_userinfo";
	public String libaoUrl = baseUrl + "members/get_libao";
	@Deprecated
	public String sdkPayUrl = baseUrl + "paysdk/sdkpay";
	@Deprecated
	public String forumUrl = "http://bbs.gamesdk.example/forum.php";
	public String agreementUrl = "http://m.gamesdk.example/xieyi/";
	@Deprecated
	public String umengKeyUrl = baseUrl + "index/getUmengAppKey";
	public String trialLoginUrl = baseUrl + "index/trialLogin";
	// 旧版支付接口
	@Deprecated
	public String beginPayAndroidUrl = baseUrl + "pay/begin_pay_android";
	// 充值接口
	public String payOneKeyUrl = baseUrl + "pay/sdkpay";
	// 一键付支付
	public String onekeyWapPayUrl = baseUrl + "pay/onekeywap_begin_pay";
	// 首页推荐游戏
	public String recommendUrl = baseUrl + "game/recommend";
	public String emptyUrl = "";
	// 广告页
	public String adsUrl = baseUrl + "game/ads";
	// 登陆类型  110 账号密码   49  手机  48 自动  50 试玩
	public String loginTypeUnameCode = "110";
	public String loginTypePhoneCode = "49";
	public String loginTypeAutoCode = "48";
	public String loginTypeTouristCode = "50";
	// 发送手机验证码
	public String sendMsmCodeUrl = baseUrl + "index/sendMsmCode";
	// 验证发送手机验证码和类型是否正确
	public String checkMsmCodeUrl = baseUrl + "index/checkMsmCode";
	// 通过手机注册
	public String registerByPhoneUrl = baseUrl + "index/register_byphone";
	// 一键注册接口
	public String oneKeyRegisterUrl = baseUrl + "index/oneKeyRegister";
	// 本地多账号登陆接口
	public String loginMultiUrl = baseUrl + "index/login_multi";
	// 校验账号登陆
	public String checkLoginTokenUrl = baseUrl + "members/checkLoginToken";
	// 密码重置接口
	public String resetPwdUrl = baseUrl + "members/reset_pwd";
	// 用户手机号绑定
	public String bindPhoneUrl = baseUrl + "members/bind_phone";
	// 用户领取代金券
	public String getCardUrl = baseUrl + "members/get_card";
	// 试玩账号登陆接口
	public String trialUrl = baseUrl + "members/trial";
	// 激活账号
	public String activeUrl = baseUrl + "members/active";
	// 登陆后向登陆用户发送验证码
	public String sendMsmCodeByUserUrl = baseUrl + "index/sendMsmCodeByUser";
	// 验证登陆后向用户发送的验证码
	public String checkMsmCodeByUserUrl = baseUrl + "index/checkMsmCodeByUser";
	// 跟手机登陆
	public String loginByPhoneUrl = baseUrl + "members/loginByPhone";
	// 获取SDK状态
	public String sdkStatusUrl = baseUrl + "game/getSdkstatus";
	// 用户实名认证
	public String bindIdcardUrl = baseUrl + "members/bindIdcard";
	public String fcmSwitchUrl = baseUrl + "pay/fcmSwitch";
	// 获取系统通知列表
	public String messageListUrl = baseUrl + "members/getMessageList";
	// 获取系统通知详情
	public String messageDetailUrl = baseUrl + "members/getMessageDetail";
	// 关联手机号码
	public String phoneActiveUrl = baseUrl + "members/phoneActive";
	// 实名注册
	public String registerByRealnameUrl = baseUrl + "members/registerByRealname";
	// 实名激活接口
	public String activeByRealnameUrl = baseUrl + "members/activeByRealname";

	/**
	 * Null until initDirs runs; every path getter starts from it, so before then paths begin with
	 * the text null.
	 */
	private String cacheRoot;
	
	
	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance, and the second check inside the lock stops two threads from both creating
	 * one.
	 */
	public static SdkConfig getInstance() {
		if (instance == null) {
			synchronized (SdkConfig.class) {
				if (instance == null) {
					instance = new SdkConfig();
				}
			}
		}
		return instance;
	}

	/**
	 * Stores the root, then creates the crash and download folders; e.g. root /data/x gives
	 * /data/x/7477SDK/crash and /data/x/7477SDK/download. Folders that already exist are left
	 * alone.
	 */
	public final void initDirs(String root) {
		this.cacheRoot = root;
		File file;
		String[] dirs = { getCrashDir(), getDownloadDir() };
		for (String dir : dirs) {
			file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	private String getSdkDir() {
		return cacheRoot + "/7477SDK";
	}

	public final String getCrashDir() {
		return getSdkDir() + "/crash";
	}

	public final String getDownloadDir() {
		return getSdkDir() + "/download";
	}

	// ===========================static methods=============================
	public static String encryptParam(String param) {
		String key = "YOUR_16_BYTE_KEY";
		// AES-encrypts the parameter through AesUtil, then swaps every '+' for '!' and every '/'
		// for '-', so 'a+b/c' in the encrypted text becomes 'a!b-c'.
		return AesUtil.encrypt(key, param).replace("+", "!").replace("/", "-");
	}

	/**
	 * @return always "youxi7477"
	 */
	public static String getGameTag() {
		return "youxi7477";
	}
}
