/*
 * Item-click listener that ignores every tap. SwitchAcnFragment sets it on the swipe list, so a
 * tap on a row does nothing while the row's menu items handle the actions.
 */
package com.obsalio.app.fragment;

import android.view.View;
import android.widget.AdapterView;

final class NoopItemClickListener implements AdapterView.OnItemClickListener {
	final SwitchAcnFragment fragment;

	NoopItemClickListener(SwitchAcnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
	}
}
