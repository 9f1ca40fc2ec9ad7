/*
 * Base fragment activity whose protected fields are shared state for its subclasses; onCreate
 * stores the activity itself as context for them to use.
 */
package com.obsalio.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obsalio.app.fragment.BaseFragment;

/**
 * SDKActivity 与 LoginActivity 的父类: 保存当前页面位置、触摸外部是否关闭以及当前显示的 fragment.
 */
public class BaseActivity extends FragmentActivity {

	protected int			position;
	protected boolean		cancelable;
	protected BaseFragment	currentFragment;
	protected Context		context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned only after super.onCreate, so context is still null in anything that runs
		// before this point.
		context = this;
	}
}
