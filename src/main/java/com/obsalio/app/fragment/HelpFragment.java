/*
 * Customer-service help screen: the phone row opens a MessageDialog whose confirm button goes
 * through CallDialogClickListener, and the WeChat, QQ and service-time rows copy text to the
 * clipboard. Dialling goes either straight to callPhone or through checkCallPermission, which
 * requests CALL_PHONE when it is missing; onRequestPermissionsResult then dials only if the first
 * result is granted.
 */
package com.obsalio.app.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalio.app.dialog.MessageDialog;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;

/**
 * 帮助fragment
 */
public final class HelpFragment extends BaseFragment {
	private final Logger logger = Logger.create("HelpFragment", "SDK7477");
	private final String tag = "HelpFragment";

	private TextView phoneText;
	private LinearLayout callLayout;
	private LinearLayout copyWechatLayout;
	private LinearLayout copyQqLayout;
	private LinearLayout copyTimeLayout;
	private TextView copyWechatText;
	private TextView copyQqText;
	private TextView copyTimeText;
	
	public HelpFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		if (rootView == null) {
			rootView = inflater.inflate(R.LayoutIds.fmtHelp, container, false);
			
			titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
			titleIcon.setVisibility(View.VISIBLE);
			closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
			closeButton.setOnClickListener(this);
			closeButton.setVisibility(View.VISIBLE);
			helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
			helpButton.setOnClickListener(this);
			helpButton.setVisibility(View.GONE);
			titleView = (TextView) findViewById(R.ViewIds.titleTv);
			titleView.setText(getString(R.StringIds.floatmenuHelp));

			phoneText = (TextView) findViewById(R.ViewIds.cusmserTvCallphone);
			callLayout = (LinearLayout) findViewById(R.ViewIds.cusmserLlCallphone);
			callLayout.setOnClickListener(this);
			copyWechatText = (TextView) findViewById(R.ViewIds.cusmserTvWechat);
			copyWechatLayout = (LinearLayout) findViewById(R.ViewIds.cusmserLlWechat);
			copyWechatLayout.setOnClickListener(this);
			copyQqText = (TextView) findViewById(R.ViewIds.cusmserTvQq);
			copyQqLayout = (LinearLayout) findViewById(R.ViewIds.cusmserLlQq);
			copyQqLayout.setOnClickListener(this);
			copyTimeText = (TextView) findViewById(R.ViewIds.cusmserTvTime);
			copyTimeLayout = (LinearLayout) findViewById(R.ViewIds.cusmserLlTime);
			copyTimeLayout.setOnClickListener(this);
		}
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
	public void onClick(View view) {
		super.onClick(view);
		if (view == callLayout) {
			// The dialog only asks for confirmation; the number that gets dialled is read from
			// phoneText in callPhone.
			MessageDialog msgDialog = new MessageDialog(activity);
			msgDialog.setTitleText(activity.getString(R.StringIds.callPhone));
			msgDialog.setMessage(activity.getString(R.StringIds.cusmserServicePhone));
			msgDialog.setPositiveListener(new CallDialogClickListener(this));
			msgDialog.setNegativeListener(new CallCancelListener(this));
			msgDialog.show();
		}
		if (view == copyWechatLayout) {
			Util.putToClip(activity, copyWechatText.getText().toString());
			Util.showToastShort(activity, R.StringIds.copyToClipboard);
			logger.logInfo(Util.getByClip(activity));
		}
		if (view == copyQqLayout) {
			// Copies the cusmserServiceQq string resource rather than what copyQqText displays.
			Util.putToClip(activity, getString(R.StringIds.cusmserServiceQq));
			Util.showToastShort(activity, R.StringIds.copyToClipboard);
			logger.logInfo(Util.getByClip(activity));
		}
		if (view == copyTimeLayout) {
			String serviceTime = copyTimeText.getText().toString();
			Util.putToClip(activity, serviceTime);
			Util.showToastShort(activity, R.StringIds.copyToClipboard);
			// Logs the copied text directly instead of reading it back from the clipboard as the
			// other rows do.
			logger.logInfo(serviceTime);
		}
	}

	/**
	 * Ties the permission request to its result in onRequestPermissionsResult.
	 */
	private static final int requestCode = 1;

	/**
	 * ACTION_CALL dials without a further confirmation from the user and needs CALL_PHONE; the
	 * number is read from phoneText at call time.
	 */
	final void callPhone() {
			String phoneNumber = phoneText.getText().toString();
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
	}

	// Calls directly when CALL_PHONE is granted, otherwise asks for it
	final void checkCallPermission() {
		if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			// The rationale toast appears only when the system reports an earlier denial, and the
			// request is made either way.
			if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
				Util.showToastLong(activity, "Please grant the permission this time");
			}
			requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, requestCode);
		} else {
			callPhone();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case HelpFragment.requestCode:
			// An empty grantResults array, as when the request is interrupted, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callPhone();
			} else {
				logger.logWarn("not permission call_phone");
			}
			break;
		default:
			break;
		}
	}
}
