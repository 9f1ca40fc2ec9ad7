/*
 * Runs when the year or month wheel stops scrolling and resizes the day wheel to the length of the
 * selected month, reading wheel index 0 as year 1900 and month 1.
 */
package com.obsalio.app.fragment;

import com.obsalio.widget.wheel.WheelScrollListener;

final class DateWheelListener implements WheelScrollListener {
	
	final UserInfoFragment fragment;
	
	DateWheelListener(UserInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFinished() {
		int year = fragment.yearWheel.getCurrentItem() + 1900;
		int month = fragment.monthWheel.getCurrentItem() + 1;
		
		fragment.log.logInfo(year + ",  " + month);
		
		fragment.updateDayWheel(year, month);
	}
}
