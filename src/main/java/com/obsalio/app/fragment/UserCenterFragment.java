/*
 * Shows the user center for the primary stored account and refreshes its labels from the server.
 * Each createView call shows a loading dialog and sends a signed getUserInfo request, and
 * UserInfoCallback then fills nameText, accountRemarkText and safetyRemarkText. Row clicks replace
 * this fragment with the user info, safety, password or login settings screens, and type two
 * accounts are sent to login settings or a bind hint instead. Logout goes through a confirmation
 * dialog whose buttons are LoginSetConfirmListener and LogoutConfirmListener.
 */
package com.obsalio.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.app.dialog.MessageDialog;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

public final class UserCenterFragment extends BaseFragment {
	private final String logTag = "UserCenterFragment";
	final Logger log = Logger.create(logTag, "SDK7477");
	
	/** 登陆账号 - 名字 */
	TextView nameText;
	/**
	 * Package-private, like nameText, so UserInfoCallback can set the remark texts once the server
	 * replies.
	 */
	TextView safetyRemarkText;
	TextView accountRemarkText;
	private TextView usernameText;
    private View userInfoLayout, loginSetLayout, safetyLayout, changePwdLayout, logoutLayout;
    
    /**
     * Primary account from AccountStore, loaded in initData; UserInfoCallback writes phone and id
     * card into it, and the click handlers read its account type.
     */
    UserAccount userInfo;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	protected void initData() {
		userInfo = AccountStore.getPrimaryUser();
		if (userInfo == null) {
			log.logError("UserInfoDO uiDo is null");
			finishActivity();
		}
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		// Views are looked up and wired only on the first call; later calls reuse rootView but
		// still send a fresh request below.
		if(null == rootView){
			rootView = inflater.inflate(R.LayoutIds.fmtUsercenter, container, false);
			
			titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
			titleIcon.setVisibility(View.VISIBLE);
			
			closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
			closeButton.setOnClickListener(this);
			closeButton.setVisibility(View.VISIBLE);
			
			helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
			helpButton.setOnClickListener(this);
			helpButton.setVisibility(View.GONE);
			
			usernameText = (TextView) findViewById(R.ViewIds.userctTvAcn);
			usernameText.setText(userInfo.getUsername());
			usernameText.setVisibility(View.GONE);

			userInfoLayout = findViewById(R.ViewIds.userctUserinfo);
			userInfoLayout.setOnClickListener(this);
			userInfoLayout.setVisibility(View.GONE);
			
			loginSetLayout = findViewById(R.ViewIds.userctAccount);
			loginSetLayout.setOnClickListener(this);
			
			nameText = (TextView) findViewById(R.ViewIds.userctAccountRemark);
			accountRemarkText = (TextView) findViewById(R.ViewIds.userctAccountRemark2);
			safetyLayout = findViewById(R.ViewIds.userctSafety);
			safetyLayout.setOnClickListener(this);
			safetyRemarkText = (TextView) findViewById(R.ViewIds.userctSafetyRemark2);
			changePwdLayout = findViewById(R.ViewIds.userctChangepwd);
			changePwdLayout.setOnClickListener(this);
			logoutLayout = findViewById(R.ViewIds.userctLogout);
			logoutLayout.setOnClickListener(this);
		}
		
		String username = userInfo.getUsername();
		
		// 获取用户信息
		showLoading("", new UserCenterCancelListener(this));
    	
    	// The sign is computed over appid, username and ts with the app key before it is put into
    	// the map, so it never covers itself; ts is the current time in milliseconds as a decimal
    	// string.
    	Map<String, String> map = new HashMap<>();
		map.put("appid", SDK7477.getInstance().getAppId(activity));
		map.put("username", username);
		map.put("ts", System.currentTimeMillis() + "");
		map.put("sign", Util.getSign(map, SDK7477.getInstance().getAppKey(activity)));
		
		httpService.getUserInfo(map).enqueue(new UserInfoCallback(this));

		return rootView;
	}
	
    @Override
	public void onPause() {
		super.onPause();
	}
    
	@Override
	public void onDetach() {
        super.onDetach();
    }
	
	@Override
	public void onClick(View v) {
		// The checks below are independent, and a view matches at most one of them.
		super.onClick(v);
		
		if(v == userInfoLayout){
			replaceFragment(new UserInfoFragment(), "UserInfoFragment");
		}
		
		if(v == loginSetLayout) {
			// Only type two accounts act on this row; for other accounts the click does nothing
			// here.
			if(userInfo.isAccountTypeTwo()) {
				openLoginSet();
			}
		}
		
		if(v == safetyLayout){
			// Type two accounts get the bind hint instead of the safety screen, and the password
			// row below does the same.
			if(userInfo.isAccountTypeTwo()){
				showBindHintDialog();
			}else{				
				replaceFragment(new SafetyFragment(), "SafetyFragment");
			}
		}
    	
    	if(v == changePwdLayout){
    		if(userInfo.isAccountTypeTwo()){
    			showBindHintDialog();
			}else{
    			replaceFragment(new ChangePwdFragment(), "ChangePwdFragment");
			}
		}
    	
    	if(v == logoutLayout){
    		String hintInfo;
    		String positiveText;
    		
    		// Message and positive text depend on the account type; the negative button always
    		// logs out, while the positive one opens login settings only for type two.
    		if(userInfo.isAccountTypeTwo()){
    			hintInfo = getString(R.StringIds.switchAccountWarning);
    			positiveText = getString(R.StringIds.activeNow);
			}else{
				hintInfo = getString(R.StringIds.switchAccountWarning2);
				positiveText = getString(R.StringIds.backGame);
			}
    		
    		MessageDialog dialog = new MessageDialog(activity);
    		dialog.setTitleText(getString(R.StringIds.warn));
    		dialog.setMessage(hintInfo);
    		dialog.setPositiveText(positiveText);
    		dialog.setNegativeText(getString(R.StringIds.continueSwitch));
    		dialog.setPositiveListener(new LoginSetConfirmListener(this));
    		dialog.setNegativeListener(new LogoutConfirmListener(this));
    		dialog.show();
    		dialog.setCancelable(true);
    	}
		
	}
	
	/**
	 * Hint dialog for type two accounts: its positive button calls openLoginSet and its negative
	 * button just closes it.
	 */
	private void showBindHintDialog() {
		MessageDialog dialog = new MessageDialog(activity);
		dialog.setTitleText(getString(R.StringIds.tips));
		dialog.setMessage(getString(R.StringIds.tipsActiveAccount));
		dialog.setPositiveListener(new LoginSetClickListener(this));
		dialog.setNegativeListener(new DismissClickListener(this));
		dialog.show();
	}

	/**
	 * Replaces this fragment with a LoginSetFragment whose arguments hold KEY_FMT_EXTRAS set to
	 * true; called from the login row and from two dialog listeners.
	 */
	void openLoginSet() {
		Bundle args = new Bundle();
		args.putBoolean("KEY_FMT_EXTRAS", true);
		LoginSetFragment loginSetFragment = new LoginSetFragment();
		loginSetFragment.setArguments(args);

		replaceFragment(loginSetFragment, "LoginSetFragment");
	}

}
