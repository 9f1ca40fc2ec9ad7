/*
 * Picks one login screen and shows it as a fragment inside a single container. onCreate reads the
 * requested screen code from the intent. When no code is given, it decides from the stored primary
 * account, a pending account switch and the logged-in flag, and maps stored mode numbers through
 * switchToMode. The chosen fragment gets the intent extras and becomes currentFragment, which then
 * decides whether the back key works and receives activity results. The activity registers with
 * ActivityHelper on create and unregisters on destroy.
 */
package com.obsalio.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obsalio.app.fragment.BaseFragment;
import com.obsalio.app.fragment.LoginAutoFragment;
import com.obsalio.app.fragment.LoginFragment;
import com.obsalio.app.fragment.LoginSetFragment;
import com.obsalio.app.fragment.RegisterFragment;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.util.ActivityHelper;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;

public class LoginActivity extends BaseActivity {
	
	/**
	 * Screen codes carried in KEY_POSITION: 1 auto login, 2 history choice, 3 user name, 4
	 * register, 5 tourist, 6 phone; DEVICE and GAMELIST start a separate range at 20.
	 */
	public static final int LOGINAUTO		= 1;
	public static final int LOGINCHOOSE		= LOGINAUTO + 1;
	public static final int LOGINUNAME		= LOGINCHOOSE + 1;
	public static final int REGISTER		= LOGINUNAME + 1;
	public static final int TOURIST			= REGISTER + 1;
	public static final int LOGINPHONE		= TOURIST + 1;
	public static final int DEVICE			= 20;
	public static final int GAMELIST		= DEVICE + 1;
	
	private LoginAutoFragment		autoLoginFragment;
	private LoginSetFragment		loginSetFragment;
	private LoginFragment			loginFragment;
	private RegisterFragment		registerFragment;
	
	private final String 			tag = "LoginActivity";
	private final Logger			logger = Logger.create(this.tag, "SDK7477");
	
	/**
	 * setTheme runs before super.onCreate and setContentView, because a theme applied after the
	 * views are built does not restyle them; a theme id of 0 or less keeps the manifest theme.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int theme = getIntent().getIntExtra("KEY_THEME", -1);
		if (theme>0) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		
		setContentView(R.LayoutIds.activity);
		ActivityHelper.addActivity(this);
		position = getIntent().getIntExtra("KEY_POSITION", -1);
		logger.logInfo("fragment flag=="+position);
		// 获取touch是否FINISH的
		cancelable = getIntent().getBooleanExtra("KEY_CANCELABLE", true);
		setFinishOnTouchOutside(cancelable);
		
		// A missing KEY_POSITION gives -1, so the screen is chosen from stored state. Example: a
		// stored non-empty user name, no switch pending and not yet logged in goes to LOGINAUTO;
		// with 7477_restartAppToSwitchAccount set to 3, the same user gets LOGINPHONE instead.
		if (position==-1) {
			UserAccount primaryUser = AccountStore.getPrimaryUser();
			if (null!=primaryUser) {
				String uname = primaryUser.getUsername();
				String token = primaryUser.getAccessToken();
				int toSwitchAcn = Util.getFromSharedPreferences(context, "7477_restartAppToSwitchAccount", -1);
				logger.logInfo("Local Account:");
				logger.logInfo("uname=="+uname);
				logger.logInfo("token=="+token);
				logger.logInfo("toSwitchAcn=="+toSwitchAcn);
				logger.logInfo("SdkData.isLoginSuccess=="+AccountStore.loggedIn);
				if (TextUtils.isEmpty(uname) || toSwitchAcn != -1 || AccountStore.loggedIn) {
					// With no switch pending, the mode the server set is shown, as with no account.
					switchToMode(toSwitchAcn != -1 ? toSwitchAcn
							: Util.getFromSharedPreferences(context, "7477_enterMode", 1));
				}else {
					position = LOGINAUTO;
				}
			}else {
				// With no stored account, the saved enter mode decides; it defaults to 1, the
				// history choice screen.
				switchToMode(Util.getFromSharedPreferences(context, "7477_enterMode", 1));
			}
		}
		Bundle args = getIntent().getExtras();
		// A position that matches no case, such as -1 left by an unknown mode, adds no fragment.
		switch (position) {
		case LOGINAUTO:
			autoLoginFragment = new LoginAutoFragment();
			autoLoginFragment.setArguments(args);
			currentFragment = autoLoginFragment;
			addFragment(autoLoginFragment, "LoginAutoFragment");
			break;

		case LOGINCHOOSE:
			loginSetFragment = new LoginSetFragment();
			loginSetFragment.setArguments(args);
			currentFragment = loginSetFragment;
			addFragment(loginSetFragment, "LoginSetFragment");
			break;
		// KEY_FMT_EXTRAS holds a boolean for LoginFragment (true here for user-name login, false
		// for phone) but an int for LoginAutoFragment (2 for tourist, 10 for device). A Bundle
		// getter of the other type returns its default, so writer and reader must agree on the
		// type.
		case LOGINUNAME:
			args.putBoolean("KEY_FMT_EXTRAS", true);
			loginFragment = new LoginFragment();
			loginFragment.setArguments(args);
			currentFragment = loginFragment;
			addFragment(loginFragment, "LoginFragment");
			break;
		case LOGINPHONE:
			args.putBoolean("KEY_FMT_EXTRAS", false);
			loginFragment = new LoginFragment();
			loginFragment.setArguments(args);
			currentFragment = loginFragment;
			addFragment(loginFragment, "LoginFragment");
			break;
		case TOURIST:
			args.putInt("KEY_FMT_EXTRAS", 2);
			autoLoginFragment = new LoginAutoFragment();
			autoLoginFragment.setArguments(args);
			currentFragment = autoLoginFragment;
			addFragment(autoLoginFragment, "LoginAutoFragment");
			break;
		case REGISTER:
			registerFragment = new RegisterFragment();
			registerFragment.setArguments(args);
			currentFragment = registerFragment;
			addFragment(registerFragment, "RegisterFragment");
			break;
		case DEVICE:
			args.putInt("KEY_FMT_EXTRAS", 10);
			autoLoginFragment = new LoginAutoFragment();
			autoLoginFragment.setArguments(args);
			currentFragment = autoLoginFragment;
			addFragment(autoLoginFragment, "LoginAutoFragment");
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
		// Pairs with addActivity in onCreate, so ActivityHelper no longer holds this activity.
		ActivityHelper.removeActivity(this);
		
		super.onDestroy();
	}
	
	/**
	 * Maps stored mode 0 to tourist, 1 to history choice, 2 to user name and 3 to phone; any other
	 * value leaves position unchanged.
	 */
	private void switchToMode(int mode){
		if (mode==0) {// 直接进入游客模式
			position = TOURIST;
		}else {
			if (mode==1) {// 历史记录选择
				position = LOGINCHOOSE;
			}else {
				if(mode==2){
					position = LOGINUNAME;
				}else {
					if (mode==3) {
						position = LOGINPHONE;
					}
				}
			}
		}
	}
	/**
	 * Removes any fragment already under the same tag in the same transaction, so the container
	 * never holds two with that tag. commit() throws if the activity state was already saved,
	 * which cannot happen during onCreate.
	 */
	private void addFragment(BaseFragment newFragment, String fragmentTag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// 设置转场动画
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		if (fm.findFragmentByTag(fragmentTag) != null) {
			ft.remove(fm.findFragmentByTag(fragmentTag));
		}
		ft.add(R.ViewIds.act, newFragment, fragmentTag).commit();
	}
	
	
	/**
	 * Back goes to default handling, normally finishing the activity, when no fragment is current
	 * or the current one allows it; otherwise returning true swallows the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentFragment == null || currentFragment.isBackEnabled()) {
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
	 * Only the current fragment is handed the result, before the activity's own handling.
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
