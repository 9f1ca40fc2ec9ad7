/*
 * Lets the primary user change the password. The confirm click requires all three fields to be
 * non-empty, trims them and requires new and confirm to match. It then passes the encrypted values
 * to submitSecureRequest, which shows a loading dialog and sends a signed GET to the
 * update-password URL, with that URL as the callback tag. On ret OK the activity finishes, the SDK
 * logs out and Util.updatePwd runs; otherwise the server message is toasted, and a failure only
 * dismisses the dialog and logs.
 */
package com.obsalio.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.bean.DefaultBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

public final class ChangePwdFragment extends BaseFragment {
    private final String tag = "ChangePwdFragment";
    private final Logger logger = Logger.create(tag, "SDK7477");
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * No data is needed before createView; everything is read from the input fields on click.
     */
    @Override
    protected final void initData() {
        
    }
    
    @Override
    protected final View createView(LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            rootView = inflater.inflate(R.LayoutIds.fmtChangepwd, container, false);
            titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
            titleIcon.setVisibility(View.VISIBLE);
            closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
            closeButton.setOnClickListener(this);
            closeButton.setVisibility(View.VISIBLE);
            helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
            helpButton.setOnClickListener(this);
			helpButton.setVisibility(View.GONE);

            titleView = (TextView) findViewById(R.ViewIds.titleTv);
            titleView.setText(getString(R.StringIds.changePwd));
    
            findViewById(R.ViewIds.changepwdBtnConfirm).setOnClickListener(this);
            findViewById(R.ViewIds.changepwdResetpwd).setOnClickListener(this);
            findViewById(R.ViewIds.changepwdResetpwd).setVisibility(View.GONE);
            oldPwdEdit = (EditText) findViewById(R.ViewIds.changepwdCurpwd);
            newPwdEdit = (EditText) findViewById(R.ViewIds.changepwdNewpwd);
            confirmPwdEdit = (EditText) findViewById(R.ViewIds.changepwdConfirm);
        }
        return rootView;
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public final void onPause() {
        super.onPause();
    }
    
    @Override
    public final void onDetach() {
        super.onDetach();
    }
    
    @Override
    public final void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Matched by id because the confirm button is not kept in a field.
        if (viewId == R.ViewIds.changepwdBtnConfirm) {
            String currentPwd = oldPwdEdit.getText().toString();
            String newPwd = newPwdEdit.getText().toString();
            String confirmPwd = confirmPwdEdit.getText().toString();
            // Emptiness is tested before trimming, so input made only of spaces passes these
            // checks and is sent as an empty string.
            if (TextUtils.isEmpty(currentPwd)) {
                showToast(getString(R.StringIds.noNowPwdWarning));
                return;
            }
            if (TextUtils.isEmpty(newPwd)) {
                showToast(getString(R.StringIds.noNewPwdWarning));
                return;
            }
            if (TextUtils.isEmpty(confirmPwd)) {
                showToast(getString(R.StringIds.noAgainPwdWarning));
                return;
            }
            currentPwd = currentPwd.trim();
            newPwd = newPwd.trim();
            confirmPwd = confirmPwd.trim();
            // Only new and confirm are compared; the current password is not compared with either
            // here.
            if (!newPwd.equals(confirmPwd)) {
                showToast(getString(R.StringIds.pwdInconsistent));
                return;
            }
            // Each password is encrypted separately, and the order matters because
            // submitSecureRequest reads them by index: current, new, confirm.
            submitSecureRequest(SdkConfig.getInstance().updatePwdUrl, 
                    getString(R.StringIds.updatePwd), 
                    SdkConfig.getInstance().encryptParam(currentPwd), 
                    SdkConfig.getInstance().encryptParam(newPwd), 
                    SdkConfig.getInstance().encryptParam(confirmPwd));
        }
        if (viewId == R.ViewIds.changepwdResetpwd) {
        
        }
    }
    
    @Override
    public final void submitSecureRequest(String url, String progressTip, String... params) {
        super.submitSecureRequest(url, progressTip, params);
        // The loading dialog appears only when progressTip is non-empty, and its cancel listener
        // is a ChangePwdCancelListener for this fragment.
        if (Util.notEmpty(progressTip)) {
            showLoading(progressTip, new ChangePwdCancelListener(this));
        }
        Map<String, String> ps = new HashMap<String, String>();
        // Only the update-password URL is handled; params 0, 1 and 2 map to pr_info, pr_info_y and
        // pr_info_qr, so fewer than three params throws.
        if (SdkConfig.getInstance().updatePwdUrl.equals(url)) {
            ps.put("appid", SDK7477.getInstance().getAppId(activity));
            ps.put("username", AccountStore.getPrimaryUser().getUsername());
            ps.put("pr_info", params[0]);
            ps.put("pr_info_y", params[1]);
            ps.put("pr_info_qr", params[2]);
            // The timestamp goes in before signing, so the sign covers it; sign is put last and so
            // is not part of its own input.
            ps.put("ts", System.currentTimeMillis() + "");
            ps.put("sign", Util.getSign(ps, SDK7477.getInstance().getAppKey(activity)));
            // Sent as a GET, with the URL as callbackTag so the result handlers below can
            // recognise the reply.
            getRequest(SdkConfig.getInstance().updatePwdUrl, ps, this, SdkConfig.getInstance().updatePwdUrl);
        }
    }
    
    @Override
    public final void onRequestSuccess(String callbackTag, Object callbackData) {
        super.onRequestSuccess(callbackTag, callbackData);
        // Dismissed before the tag check, so any finished request closes the loading dialog.
        dismissLoading();
        if (SdkConfig.getInstance().updatePwdUrl.equals(callbackTag)) {
            // Unchecked cast that relies on RetrofitUtil delivering an ObjectBean<DefaultBean> for
            // this tag.
            ObjectBean<DefaultBean> result = (ObjectBean<DefaultBean>) callbackData;
            if (result.getRet() == HttpService.OK) {
                showCustomToast("", getString(R.StringIds.resetpwdSuccess));
                // finish() does not destroy the activity at once, so the activity reference is
                // still usable by the logout and password update that follow.
                finishActivity();
                SDK7477.getInstance().logout(activity);
                Util.updatePwd(activity);
            } else {
                Util.showToastShort(activity, result.getMsg());
            }
        }
    }
    
    @Override
    public final void onRequestFail(String callbackTag, Object callbackData) {
        super.onRequestFail(callbackTag, callbackData);
        dismissLoading();
        if (SdkConfig.getInstance().updatePwdUrl.equals(callbackTag)) {
            // callbackData must be non-null here; its toString is what gets logged.
            logger.logError(callbackData.toString());
        }
    }
}
