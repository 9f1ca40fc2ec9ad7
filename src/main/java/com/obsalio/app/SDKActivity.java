/*
 * Hosts one SDK screen, such as initialization, payment, exit, user center or account security,
 * chosen by the KEY_POSITION code in the launching intent. onCreate applies an optional theme and
 * orientation, registers with ActivityHelper, builds the matching fragment with the intent extras
 * as its arguments and records it as currentFragment. That fragment then decides whether the back
 * key works and receives activity results. onDestroy unregisters the activity.
 */
package com.obsalio.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obsalio.app.fragment.ActiveFragment;
import com.obsalio.app.fragment.BaseFragment;
import com.obsalio.app.fragment.BindPhoneFragment;
import com.obsalio.app.fragment.ChangePwdFragment;
import com.obsalio.app.fragment.DownloadFragment;
import com.obsalio.app.fragment.ExitFragment;
import com.obsalio.app.fragment.FollowUsFragment;
import com.obsalio.app.fragment.ForgetPwdFragment;
import com.obsalio.app.fragment.GiftbagFragment;
import com.obsalio.app.fragment.HelpFragment;
import com.obsalio.app.fragment.HtmlFragment;
import com.obsalio.app.fragment.IdCardFragment;
import com.obsalio.app.fragment.InitFragment;
import com.obsalio.app.fragment.NewsFragment;
import com.obsalio.app.fragment.PayFragment;
import com.obsalio.app.fragment.PayH5Fragment;
import com.obsalio.app.fragment.SafetyFragment;
import com.obsalio.app.fragment.SwitchAcnFragment;
import com.obsalio.app.fragment.UserCenterFragment;
import com.obsalio.app.fragment.UserInfoFragment;
import com.obsalio.util.ActivityHelper;
import com.obsalio.util.Logger;
import com.obsalio.util.R;

public class SDKActivity extends BaseActivity {

	/**
	 * Screen codes expected in KEY_POSITION; each named code maps to exactly one fragment in
	 * onCreate, and any other value, including -1 when the extra is missing, shows nothing.
	 */
	public static final int	INIT = 0, PAYH5 = 2, PAY = 3, EXIT = 4, DOWNLOAD = 5,
			 USERCENTER = 6, GIFTBAG = 7, USERINFO = 8, CHANGEPWD = 9, HTMLWEB = 10, HELP = 11, SWITCHACN = 12, 
			 FOLLOWUS = 13, ACTIVE = 14, SAFETY = 15, BINDPHONE = 16, IDCARD = 17, FORGETPWD = 18, NEWS = 19; 
			
	
	private final String 	tag = "SDKActivity";
	private final Logger	logger = Logger.create(tag, "SDK7477");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the views built afterwards use it; a value of
		// 0 or less keeps the manifest theme.
		int theme = getIntent().getIntExtra("KEY_THEME", -1);
		if (theme>0) {
			setTheme(theme);
		}
		// -2 marks an absent extra because -1 is the platform's unspecified orientation, which is
		// a valid request. So -1 and up is applied, e.g. 0 for landscape or 1 for portrait.
		int orientation = getIntent().getIntExtra("KEY_ORIENTATION", -2);
		if (orientation>-2) {
			setRequestedOrientation(orientation);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.LayoutIds.activity);
		// Registered here and removed in onDestroy, so ActivityHelper tracks this activity for its
		// whole lifetime.
		ActivityHelper.addActivity(this);
		position = getIntent().getIntExtra("KEY_POSITION", -1);
		logger.logInfo("fragment flag=="+position);
		// 获取touch是否FINISH的
		cancelable = getIntent().getBooleanExtra("KEY_CANCELABLE", true);
		// With cancelable true, the default, a touch outside the window finishes the activity.
		setFinishOnTouchOutside(cancelable);
		BaseFragment fragment;
		Bundle args = getIntent().getExtras();
		// Each case builds a new fragment, gives it the full intent extras, makes it
		// currentFragment for key and result routing, and adds it under its own tag. If the intent
		// has no extras, the arguments are null.
		switch (position) {
			case INIT: // 初始化
				fragment = new InitFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"InitFragment");
				break;
			case PAYH5:   // H5支付
				fragment = new PayH5Fragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"PayH5Fragment");
				break;
			case PAY: // 支付
				fragment = new PayFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"PayFragment");
				break;
			case EXIT:  // 退出	
				fragment = new ExitFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"ExitFragment");
				break;
			case DOWNLOAD:   //下载 	
				fragment = new DownloadFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment, "DownloadFragment");
				break;
			case USERCENTER:
				fragment = new UserCenterFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"UserCenterFragment");
				break;
			case GIFTBAG: // 礼品中心
				fragment = new GiftbagFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"GiftbagFragment");
				break;
			case USERINFO: // 用户信息
				fragment = new UserInfoFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"UserInfoFragment");
				break;
			case CHANGEPWD: // 密码修改
				fragment = new ChangePwdFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"ChangePwdFragment");
				break;
			case HTMLWEB: // 网页
				fragment = new HtmlFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"HtmlFragment");
				break;
			case HELP: // 帮助
				fragment = new HelpFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"HelpFragment");
				break;
			case SWITCHACN: // 切换帐号
				fragment = new SwitchAcnFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"SwitchAcnFragment");
				break;
			case FOLLOWUS: // 关注我们
				fragment = new FollowUsFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"FollowusFragment");
				break;
			case ACTIVE: // 账号激活
				fragment = new ActiveFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"ActiveFragment");
				break;
			case SAFETY: // 账号安全中心
				fragment = new SafetyFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"SafetyFragment");
				break;
			case BINDPHONE: // 绑定手机
				fragment = new BindPhoneFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"BindPhoneFragment");
				break;
			case IDCARD: // 身份证实名认证
				fragment = new IdCardFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"IDCardFragment");
				break;
			case FORGETPWD: // 重置密码
				fragment = new ForgetPwdFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"ForgetPwdFragment");
				break;
			case NEWS: // 消息中心
				fragment = new NewsFragment();
				fragment.setArguments(args);
				currentFragment = fragment;
				addFragment(fragment,"NewsFragment");
				break;
			// Unknown codes add no fragment and leave currentFragment as it was.
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		ActivityHelper.removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * 打开新fragment
	 * 
	 * @param newFragment
	 *            新的fragment对象
	 * @param fragmentTag
	 *            新fragment标识
	 */
	private void addFragment(BaseFragment newFragment, String fragmentTag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		
		// Any fragment already under this tag is removed in the same transaction before the new
		// one is added to the container.
		if (fm.findFragmentByTag(fragmentTag) != null) {
			ft.remove(fm.findFragmentByTag(fragmentTag));
		}
		
		ft.add(R.ViewIds.act, newFragment, fragmentTag);
		// Unlike commit(), this does not throw if the activity state was already saved, but the
		// change may then be lost if the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Back is passed on only when the current fragment allows it; otherwise returning true
	 * consumes the key. This relies on onCreate having set currentFragment.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentFragment.isBackEnabled()) {
				return super.onKeyDown(keyCode, event);
			} else {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Only the current fragment is handed the result, ahead of the activity's own handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (currentFragment != null)
			currentFragment.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
