/*
 * Lets the primary account bind a phone number by SMS code. initData loads the account and creates
 * an SmsCodeTimer. createView inflates and wires the layout once, binds the timer to the phone,
 * code and send views, then shows either the masked bound number or the entry form. The send click
 * starts the countdown and requests a code handled by SendCodeCallback, and submit sends the code
 * check to VerifyCodeCallback; on success that issues the bind request whose BindPhoneCallback
 * updates this fragment. Several fields are package-visible because these callbacks and listeners
 * read them directly.
 */
package com.obsalio.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.c.SmsCodeTimer;
import com.obsalio.util.Logger;
import com.obsalio.util.R;

import java.util.HashMap;
import java.util.Map;

public final class BindPhoneFragment extends BaseFragment {
	private final String tag = "BindPhoneFragment";
	final Logger logger = Logger.create(tag, "SDK7477");
	EditText phoneEdit;
	EditText codeEdit;
	private Button sendCodeButton;
	Button submitButton;
	LinearLayout clearPhoneLayout;
	LinearLayout clearCodeLayout;
	/**
	 * Created in initData and cancelled in onDestroy; SendCodeCallback resets it when a send fails
	 * or is refused.
	 */
	SmsCodeTimer smsTimer;
	UserAccount accountData;
	View unboundView;
	View boundView;
	TextView boundPhoneText;
	CheckBox agreeCheckBox;
    /**
     * Both listeners are built at construction, so they already exist when createView attaches
     * them.
     */
    private View.OnFocusChangeListener focusListener = new PhoneFocusListener(this);
    private CompoundButton.OnCheckedChangeListener checkListener = new AgreeCheckListener(this);
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected final void initData() {
        // Read on each view creation, so the bound or unbound panel below reflects the current
        // primary user.
        accountData = AccountStore.getPrimaryUser();
        smsTimer = new SmsCodeTimer();
	}

	@Override
	protected final View createView(LayoutInflater inflater, ViewGroup container) {
        // Views are found and wired only on the first inflation; later calls reuse rootView and
        // only refresh which panel is visible.
        if (rootView == null) {
            rootView = inflater.inflate(R.LayoutIds.fmtBindphone, container, false);
            titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
            titleIcon.setVisibility(View.VISIBLE);
            closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
            closeButton.setOnClickListener(this);
            closeButton.setVisibility(View.VISIBLE);
            helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
            helpButton.setOnClickListener(this);
			helpButton.setVisibility(View.GONE);
            
            titleView = (TextView) findViewById(R.ViewIds.titleTv);
            titleView.setText(getString(R.StringIds.bindPhone));
    
            findViewById(R.ViewIds.pactLl).setOnClickListener(this);
            agreeCheckBox = (CheckBox) findViewById(R.ViewIds.pactCbox);
            agreeCheckBox.setOnCheckedChangeListener(checkListener);
            findViewById(R.ViewIds.loginbyphonePact).setVisibility(View.GONE);
            
            unboundView = findViewById(R.ViewIds.bindphoneLlEdit);
            phoneEdit = (EditText) findViewById(R.ViewIds.loginbyphoneAcn);
            codeEdit = (EditText) findViewById(R.ViewIds.loginbyphonePwd);
            phoneEdit.setOnFocusChangeListener(focusListener);
            codeEdit.setOnFocusChangeListener(focusListener);
            sendCodeButton = (Button) findViewById(R.ViewIds.loginbyphoneSms);
            sendCodeButton.setOnClickListener(this);
            clearPhoneLayout = (LinearLayout) findViewById(R.ViewIds.loginbyphoneDeleteacn);
            clearPhoneLayout.setOnClickListener(this);
            clearCodeLayout = (LinearLayout) findViewById(R.ViewIds.loginbyphoneDeletepwd);
            clearCodeLayout.setOnClickListener(this);
            submitButton = (Button) findViewById(R.ViewIds.loginbyphoneBtnEnter);
            submitButton.setOnClickListener(this);
            submitButton.setText(getString(R.StringIds.submit));
            // Must come after all three views are found. smsTimer is non-null because initData
            // ran first.
            smsTimer.bind(activity, phoneEdit, codeEdit, sendCodeButton);
            
            boundView = findViewById(R.ViewIds.bindphoneLlFulfill);
            boundPhoneText = (TextView) findViewById(R.ViewIds.bindphoneTvPhone);
        }
        // Runs on every createView, so returning to this fragment after binding shows the bound
        // panel.
        if (accountData.isPhoneBound()) {
            boundView.setVisibility(View.VISIBLE);
            unboundView.setVisibility(View.GONE);
            // show the bound number partly masked
            String phone = accountData.getPhone();
            // Keeps the first two characters and everything from index 7 on: for 12345678901 the
            // prefix is 12 and the suffix is 8901, giving 12****8901. The stored phone must be at
            // least 7 characters long or substring throws.
            String prefix = phone.substring(0, 2);
            String suffix = phone.substring(7, phone.length());
            boundPhoneText.setText(prefix + "****" + suffix);
        } else {
            unboundView.setVisibility(View.VISIBLE);
            boundView.setVisibility(View.GONE);
        }
        return rootView;
	}
	
	@Override
	public final void onPause() {
	    super.onPause();
	}
	
	@Override
	public final void onDestroy() {
        // Stops the SMS countdown together with the fragment.
        smsTimer.cancel();
	    super.onDestroy();
	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}
	
	@Override
	public final boolean isBackEnabled() {
		return false;
	}

	@Override
	public final void onClick(View view) {
		// BaseFragment handles the header buttons first; the checks below match only this
		// fragment's own views.
		super.onClick(view);
		if (view == sendCodeButton) {
            String phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast(getString(R.StringIds.noPhoneNumWarning));
                return;
            }
            // Only the length is checked: any 11-character input passes, digits or not.
            if (phone.length() != 11) {
                showToast(getString(R.StringIds.phoneError));
                return;
            }
            // The countdown starts before the request is sent; SendCodeCallback resets it if the
            // send fails or the server refuses it.
            smsTimer.startCountdown();
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            httpService.sendSMSCode(params).enqueue(new SendCodeCallback(this));
        }
        // Submit checks the phone again because the field may have changed after the code was
        // sent.
        if (view == submitButton) {
            String phone = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast(getString(R.StringIds.noPhoneNumWarning));
                return;
            }
            if (phone.length() != 11) {
                showToast(getString(R.StringIds.phoneError));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                showToast(getString(R.StringIds.noCodeWarning));
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            params.put("code", code);
            // The typed phone travels with the callback, so the bind request uses the number
            // checked here and does not read the field again.
            httpService.checkSMSCode(params).enqueue(new VerifyCodeCallback(this, phone));
        }
	}
}
