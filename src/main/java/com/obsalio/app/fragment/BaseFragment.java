/*
 * Base for the SDK's fragments. onCreate fetches the shared RetrofitUtil and its HttpService, and
 * onCreateView calls the subclass's initData before createView, so view setup can rely on data
 * prepared there. It handles clicks on the shared header buttons (close, back, help), shows one
 * cancellable loading dialog at a time through a child DialogHolderFragment guarded by a lock, and
 * builds centered custom toasts. It forwards GET and POST requests to RetrofitUtil, and subclasses
 * set rootView in createView; findViewById returns null until then.
 */
package com.obsalio.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalio.app.SDKActivity;
import com.obsalio.app.dialog.LoadingDialog;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.net.retrofit.RetrofitUtil;
import com.obsalio.util.NetworkUtil;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.Map;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, RetrofitUtil.RequestResultCallback {
	private RetrofitUtil retrofitUtil;
	protected HttpService httpService;
	protected View rootView;
	protected Activity activity;
	protected ImageView titleIcon;
	protected ImageView closeButton;
	protected ImageView backButton;
	private DialogHolderFragment loadingFragment;
	protected ImageView helpButton;
	protected TextView titleView;
	protected TextView leftText;
	protected TextView rightText;
	protected ImageView rightIcon;
	private final Object lock = new Object();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host Context to be an Activity; any other context throws
		// ClassCastException here.
		activity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before onCreateView, so subclasses and their callbacks can use httpService once the
		// fragment is created.
		retrofitUtil = RetrofitUtil.getInstance();
		httpService = retrofitUtil.getHttpService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs before createView on every view creation, so createView may use whatever
        // initData builds.
        initData();
		return createView(inflater, container);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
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
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	protected abstract View createView(LayoutInflater inflater, ViewGroup container);

	protected abstract void initData();
	
	/**
	 * Default is true; BindPhoneFragment overrides it to return false.
	 */
	public boolean isBackEnabled() {
		return true;
	}
	
	@Override
	public void onClick(View view) {
		// These are independent ifs, and the null checks cover header buttons a subclass never
		// assigned.
		if (closeButton != null && view == closeButton) {
			finishActivity();
		}
		if (backButton != null && view == backButton) {
			finishActivity();
		}
		if(helpButton !=null && view == helpButton){
			// Help opens a new SDKActivity on its HELP page with KEY_CANCELABLE false, leaving
			// this activity running underneath.
			Intent intent = new Intent(activity, SDKActivity.class);
			intent.putExtra("KEY_CANCELABLE", false);
			intent.putExtra("KEY_POSITION", SDKActivity.HELP);
			activity.startActivity(intent);
		}
	}
	
	public final View findViewById(int id) {
		// Returns null before createView assigns rootView instead of searching the activity's
		// views.
		return rootView != null ? rootView.findViewById(id) : null;
	}
	
	protected final void showLoading(String msg, DialogInterface.OnCancelListener cancelListener) {
		if (getActivity() != null) {
			// The lock serializes show and dismiss, so loadingFragment names the single holder
			// currently added.
			synchronized (lock) {
				// Dismissing first keeps at most one loading dialog: a second showLoading replaces
				// the first rather than stacking on it.
				dismissLoading();
				FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
				String name = LoadingDialog.class.getName();
				LoadingDialog progressDialog = new LoadingDialog(getActivity());
				progressDialog.setMessage(msg);
				progressDialog.setOnCancelListener(cancelListener);
				progressDialog.setCancelable(true);
				loadingFragment = new DialogHolderFragment();
				loadingFragment.setDialog(progressDialog);
				loadingFragment.setCancelable(true);
				// Added with no container and the LoadingDialog class name as tag, so it appears
				// only as a dialog.
				fragmentTransaction.add(loadingFragment, name);
				// commitAllowingStateLoss lets this run after onSaveInstanceState without
				// throwing; a holder recreated later has no dialog and removes itself.
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
	}
	
	public final void dismissLoading() {
		if (getActivity() != null) {
			synchronized (lock) {
				 // Any Throwable from the transaction is swallowed, so a failed removal does not
				 // propagate out of dismissLoading.
				 try {
					if (loadingFragment != null) {
					     FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
					     fragmentTransaction.remove(loadingFragment);
					     fragmentTransaction.commitAllowingStateLoss();
					     // Cleared so that a repeated dismissLoading does nothing.
					     loadingFragment = null;
					}
				} catch (Throwable ignore) { }
			}
		}
	}
	
	protected final void showCustomToast(String title, String msg) {
	    // Inflates through getActivity() but builds the Toast with the activity field, so this
	    // must only be called while attached.
	    View view = getActivity().getLayoutInflater().inflate(R.LayoutIds.toastSuccess, null);
	    ((TextView)view.findViewById(R.ViewIds.toastSuccessTitle)).setText(title);
	    ((TextView)view.findViewById(R.ViewIds.toastSuccessMsg)).setText(msg);
	    Toast toast = new Toast(activity);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.setDuration(Toast.LENGTH_SHORT);
	    toast.setView(view);
		toast.show();
	}
	
	protected final void showToast(String msg) {
	    View view = getActivity().getLayoutInflater().inflate(R.LayoutIds.toastTip, null);
	    ((TextView)view.findViewById(R.ViewIds.toastTipTitle)).setText("");
        ((TextView)view.findViewById(R.ViewIds.toastTipMsg)).setText(msg);
	    Toast toast = new Toast(activity);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.setDuration(Toast.LENGTH_LONG);
	    toast.setView(view);
		// Shown through Util.showToastFast with 1000 instead of toast.show().
		Util.showToastFast(activity, toast, 1000);
	}

	protected final void finishActivity() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}
	
	/**
	 * The base part only warns with a toast when no network is available and returns nothing, so
	 * an override that calls it goes on with its own request either way.
	 */
	public void submitSecureRequest(String url, String progressTip, String... params) {
		if (!NetworkUtil.isNetworkAvailable(activity.getApplicationContext())) {
			Util.showToastShort(activity, getString(R.StringIds.networkException));
		}
	}
	
	public final void getRequest(String url, Map<String, String> params, RetrofitUtil.RequestResultCallback callback, String callbackTag) {
		// callbackTag comes back in onRequestSuccess or onRequestFail, so one callback can tell
		// its requests apart; ChangePwdFragment uses the URL as its tag.
		retrofitUtil.executeGet(url, params, callback, callbackTag);
	}
	
	public final void postRequest(String url, Map<String, String> params, RetrofitUtil.RequestResultCallback callback, String callbackTag) {
		retrofitUtil.executePost(url, params, callback, callbackTag);
	}
	
	@Override
	public void onRequestSuccess(String callbackTag, Object callbackData) {
	}

	@Override
	public void onRequestFail(String callbackTag, Object callbackData) {
	}

	public final void applyWindowFlag() {
		// The hardware-acceleration flag is set on the host window only from API 14 on, and
		// getActivity must be non-null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}
	
	protected final void replaceFragment(BaseFragment fragment, String name) {
	    FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
	    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
	    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	    // A fragment already tagged with name is removed in the same transaction, then the new one
	    // replaces the contents of R.ViewIds.act under that tag; nothing goes on the back stack.
	    if (supportFragmentManager.findFragmentByTag(name) != null) {
			transaction.remove(supportFragmentManager.findFragmentByTag(name));
		}
	    transaction.replace(R.ViewIds.act, fragment, name).commit();
	}
}
