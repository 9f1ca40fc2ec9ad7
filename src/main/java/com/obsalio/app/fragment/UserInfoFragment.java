/*
 * Shows and edits the primary account's profile: nickname, gender, birthday and phone. createView
 * sends a signed members request without a loading dialog, and onRequestSuccess fills the fields
 * from the reply. The edit button toggles modes: the first press unlocks the fields, and the
 * second sends a signed update after which the nickname is saved and finishActivity is called. The
 * birthday comes from a popup of three wheels, kept consistent by DateWheelListener and written
 * back by DatePopupDismissListener.
 */
package com.obsalio.app.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UserInfoBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.database.UserDatabase;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;
import com.obsalio.widget.wheel.NumericWheelAdapter;
import com.obsalio.widget.wheel.WheelScrollListener;
import com.obsalio.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserInfoFragment extends BaseFragment {
	private final String logTag = "UserInfoFragment";
	final Logger log = Logger.create(logTag, "SDK7477");
	
	private EditText  nicknameEdit, phoneEdit;
	private RadioButton maleButton, femaleButton;
	private RadioGroup genderGroup;
	private Button    editButton;
	private TextView  usernameText;
	
	// 生日选择
	WheelView yearWheel, monthWheel, dayWheel;
	/**
	 * Package-private, like the wheels above it, so the date listeners can read the wheels and
	 * write the chosen date here.
	 */
	TextView birthdayText;
	
	/**
	 * Starts at 1 in initData and is sent as its decimal string in the update request.
	 */
	int gender; // 1, male; 2, female;
	
	private UserAccount userInfo;
	
	/**
	 * True while the fields are view only; the edit button's first press clears it and a
	 * successful update sets it again.
	 */
	private boolean readOnly;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initData() {
		gender = 1;
		readOnly = true;
		userInfo = AccountStore.getPrimaryUser();
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		// Views are bound only while rootView is null; the members request below is sent on every
		// call.
		if(null == rootView){
			rootView = inflater.inflate(R.LayoutIds.fmtUserinfo, container, false);
			
			titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
			titleIcon.setVisibility(View.VISIBLE);
			
			closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
			closeButton.setOnClickListener(this);
			closeButton.setVisibility(View.VISIBLE);
			
			helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
			helpButton.setOnClickListener(this);
			helpButton.setVisibility(View.GONE);
			
			editButton = (Button) findViewById(R.ViewIds.userinfoOperate);
			editButton.setOnClickListener(this);
			
			usernameText = (TextView) findViewById(R.ViewIds.userinfoAcn);
			usernameText.setText(userInfo.getUsername());
			
			nicknameEdit = (EditText) findViewById(R.ViewIds.userinfoNickname);
			genderGroup = (RadioGroup) findViewById(R.ViewIds.userinfoRg);
			genderGroup.setOnCheckedChangeListener(new GenderCheckedListener(this));
			maleButton = (RadioButton) findViewById(R.ViewIds.userinfoMale);
			femaleButton = (RadioButton) findViewById(R.ViewIds.userinfoFemale);
			
			birthdayText  = (TextView) findViewById(R.ViewIds.userinfoBirthday);
			birthdayText.setOnClickListener(this);
			phoneEdit= (EditText) findViewById(R.ViewIds.userinfoPhone);
		}
		
		// 获取用户信息
		submitSecureRequest(SdkConfig.getInstance().membersUrl, "");

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
    
	@Override
	public void onDetach() {
		// Dismissing also runs DatePopupDismissListener, which writes birthdayText and clears
		// datePopup.
		if (datePopup != null) {
			datePopup.dismiss();
		}
        super.onDetach();
    }
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		int viewId = v.getId();
		
		if (viewId == R.ViewIds.userinfoBirthday) {
			// The birthday text toggles the popup: a click builds and shows it when none exists,
			// and otherwise dismisses the open one.
			if (null == datePopup) {
				Calendar date = Calendar.getInstance();
    	    	int year = date.get(Calendar.YEAR);
    	    	int month = date.get(Calendar.MONTH) + 1; // month start from 0
    	    	int day = date.get(Calendar.DAY_OF_MONTH);
    	    	
    	    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    	View view = inflater.inflate(R.LayoutIds.popupDatepicker, new LinearLayout(activity), false);
    				
    			yearWheel = (WheelView) view.findViewById(R.ViewIds.datepickerYear);
    			// The year wheel runs from 1900 to the current year, so item index equals year
    			// minus 1900; the date listeners undo the same offset.
    			yearWheel.setAdapter(new NumericWheelAdapter(1900, year));
    			yearWheel.setLabel("年");
    			yearWheel.setCyclic(true);
    			// Only the year and month wheels get the shared listener, since they alone change
    			// the day count.
    			yearWheel.addScrollingListener(wheelListener);
    			
    			monthWheel = (WheelView) view.findViewById(R.ViewIds.datepickerMonth);
    			monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
    			monthWheel.setLabel("月");
    			monthWheel.setCyclic(true);
    			monthWheel.addScrollingListener(wheelListener);
    			
    			dayWheel = (WheelView) view.findViewById(R.ViewIds.datepickerDay);
    			// The day count is set for the current month before the day index is selected, so
    			// today's day exists on the wheel.
    			updateDayWheel(year, month);
    			dayWheel.setLabel("日");
    			dayWheel.setCyclic(true);
    			
    			yearWheel.setCurrentItem(year - 1900);
    			monthWheel.setCurrentItem(month - 1);
    			dayWheel.setCurrentItem(day - 1);
    			
    			datePopup = new PopupWindow(view);
    	    	datePopup.setWidth(birthdayText.getWidth());
    			datePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    			datePopup.setBackgroundDrawable(new BitmapDrawable());
    			datePopup.setAnimationStyle(R.StyleIds.popupwindowAnim);
    			datePopup.setOnDismissListener(new DatePopupDismissListener(this));
    			
    			LinearLayout birthdayParent = (LinearLayout) findViewById(R.ViewIds.userinfoBirthdayLl);
    			datePopup.setOutsideTouchable(false);
    			datePopup.showAsDropDown(birthdayParent, 161 , 0);
    			datePopup.setFocusable(true);
			} else {
				datePopup.dismiss();
			}
		}
		
		if(viewId == R.ViewIds.headerOperate || viewId == R.ViewIds.userinfoOperate){
			if(readOnly){
				readOnly = false;
				
				nicknameEdit.setEnabled(true);
				nicknameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				nicknameEdit.setSelection(nicknameEdit.getText().length());
				
				phoneEdit.setEnabled(true);
				phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				phoneEdit.setSelection(phoneEdit.getText().length());
				
				maleButton.setEnabled(true);
				femaleButton.setEnabled(true);
				birthdayText.setEnabled(true);
				
				editButton.setText(getString(R.StringIds.save));
			}else{
				// The nickname is trimmed but birthday and phone are sent as shown; the save hint
				// makes submitSecureRequest show a loading dialog.
				String nickName = nicknameEdit.getText().toString().trim();
				String birthday = birthdayText.getText().toString();
				String phone = phoneEdit.getText().toString();
				
				submitSecureRequest(SdkConfig.getInstance().updateUserInfoUrl,"正在保存", nickName, gender+"", birthday, phone);
			}
		}
	}
    
	/**
	 * Resizes the day wheel for a month. Month 2 gets 29 days in a leap year (Gregorian rule, so
	 * 1900 is not one) and 28 otherwise; month 4 gets 30, month 12 gets 31.
	 */
	void updateDayWheel(int year, int month) {
        // Gregorian leap test: 2000 is divisible by 400, so February gets 29; 2100 is divisible by
        // 100 but not by 400, so it gets 28.
        boolean leap = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);

        int maxDays;
        switch (month) {
            case 2: {
                maxDays = leap ? 29 : 28;
                break;
            }

            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12: {
                maxDays = 31;
                break;
            }

            default: {
                maxDays = 30;
                break;
            }
        }

        // Days start at 1, and only this wheel is given the format %02d.
        dayWheel.setAdapter(new NumericWheelAdapter(1, maxDays, "%02d"));
    }
	
	/**
	 * Sends one of two signed requests, chosen by comparing url with the configured members and
	 * update URLs; any other url sends nothing here. A loading dialog is shown only for a
	 * non-empty hint, so the profile fetch from createView runs without one.
	 */
	@Override
	public void submitSecureRequest(String url, String hintInfo, String... params) {
		super.submitSecureRequest(url, hintInfo, params);
		
		if(Util.notEmpty(hintInfo)){
			showLoading(hintInfo, new ProgressCancelListener(this));
		}
		
		Map<String, String> map;
		
		map = new HashMap<>();
		
		if(SdkConfig.getInstance().membersUrl.equals(url)){
			
    		map.put("appid", SDK7477.getInstance().getAppId(activity));
    		map.put("username", userInfo.getUsername());
    		map.put("ts", System.currentTimeMillis() + "");
    		map.put("sign", Util.getSign(map, SDK7477.getInstance().getAppKey(activity)));
    		
    		// UserInfoFragment.this is passed as the listener, so replies reach onRequestSuccess
    		// and onRequestFail, which branch on the url.
    		getRequest(SdkConfig.getInstance().membersUrl, map, UserInfoFragment.this, SdkConfig.getInstance().membersUrl);
    		
		} else if(SdkConfig.getInstance().updateUserInfoUrl.equals(url)){
			
			map.put("appid", SDK7477.getInstance().getAppId(activity));
			map.put("username", userInfo.getUsername());
    		map.put("ts", System.currentTimeMillis() + "");
			// params must hold nickname, gender, birthday and phone in that order; the nickname is
			// URL-encoded and is also named in the ignore list given to getSign.
			map.put("nickname", Util.urlEncode(params[0]));
			map.put("gender", params[1]);
			map.put("birthday", params[2]);
			map.put("phone", params[3]);
    		
    		List<String> ignore = new ArrayList<>();
    		ignore.add("nickname");
    		
    		map.put("sign", Util.getSign(map, SDK7477.getInstance().getAppKey(activity), ignore));
			
    		getRequest(SdkConfig.getInstance().updateUserInfoUrl, map, UserInfoFragment.this, SdkConfig.getInstance().updateUserInfoUrl);
		}
		
	}
	
	@Override
	public void onRequestSuccess(String url, Object result) {
		super.onRequestSuccess(url, result);
		
		// The loading dialog is closed before either branch, whatever the reply.
		dismissLoading();
		
		// 获取生日
		if(SdkConfig.getInstance().membersUrl.equals(url)){
			
			try {
				
				// A result that is not an ObjectBean fails the cast and lands in the catch, which
				// only prints the stack trace.
				@SuppressWarnings("unchecked")
				ObjectBean<UserInfoBean> bean = (ObjectBean<UserInfoBean>) result;
				
				if (bean.getRet() == HttpService.OK) {
					birthdayText.setText(bean.data.getBirthday());
					
					// An empty server nickname keeps the stored one; a non-empty one replaces it
					// and is saved to UserDatabase.
					if (TextUtils.isEmpty(bean.data.getNickname())) {
						nicknameEdit.setText(userInfo.getNickname());
					} else {
						nicknameEdit.setText(bean.data.getNickname());
						
						// 更新数据库
						userInfo.setNickname(bean.data.getNickname());
						UserDatabase.peekInstance().updateUser(userInfo);
					}

					// Checking a radio button fires GenderCheckedListener, which updates gender;
					// any other gender value leaves both the radios and gender as they were.
					if ("1".equals(bean.data.getGender())) {
						maleButton.setChecked(true);
					} else if("2".equals(bean.data.getGender())){
						femaleButton.setChecked(true);
					}
					
					phoneEdit.setText(bean.data.getPhone());
					
				} else {
					Util.showToastShort(activity, bean.getMsg());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		if(SdkConfig.getInstance().updateUserInfoUrl.equals(url)){
			try {
				@SuppressWarnings("unchecked")
				ObjectBean<UserInfoBean> bean = (ObjectBean<UserInfoBean>) result;
				if (bean.getRet() == HttpService.OK) {
					// Saves the nickname as shown in the edit box, then restores view-only mode
					// and calls finishActivity.
					userInfo.setNickname(nicknameEdit.getText().toString());
					UserDatabase.peekInstance().updateUser(userInfo);
					
					readOnly = true;
					nicknameEdit.setEnabled(false);
					phoneEdit.setEnabled(false);
					genderGroup.setEnabled(false);
					birthdayText.setEnabled(false);
					editButton.setText(getString(R.StringIds.edit));
					finishActivity();
				} else {
					Util.showToastShort(activity, bean.getMsg());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onRequestFail(String url, Object result) {
		super.onRequestFail(url, result);
		
		// A failed request only closes the loading dialog; the fields keep their values and edit
		// mode is unchanged.
		dismissLoading();
		SdkConfig.getInstance();
		SdkConfig.getInstance();
	}
	
	/**
	 * One listener instance shared by the year and month wheels, created along with the fragment
	 * during instance initialisation.
	 */
	WheelScrollListener wheelListener = new DateWheelListener(this);

	/**
	 * Non-null while the birthday popup exists; set in onClick and cleared by
	 * DatePopupDismissListener.
	 */
	PopupWindow datePopup;

}
