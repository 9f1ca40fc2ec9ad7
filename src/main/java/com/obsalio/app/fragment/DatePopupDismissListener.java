/*
 * When the birthday popup closes, writes the wheels' selection to birthdayText as year-month-day
 * without zero padding and clears datePopup, so the next birthday click builds a new popup.
 */
package com.obsalio.app.fragment;

import android.widget.PopupWindow;

final class DatePopupDismissListener implements PopupWindow.OnDismissListener {
	
	final UserInfoFragment fragment;
	
	DatePopupDismissListener(UserInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss() {
		int year = fragment.yearWheel.getCurrentItem() + 1900;
		int month = fragment.monthWheel.getCurrentItem() + 1;
		int day = fragment.dayWheel.getCurrentItem() + 1;
		
		fragment.birthdayText.setText(year + "-" + month + "-" + day);
		
		fragment.datePopup = null;
	}
}
