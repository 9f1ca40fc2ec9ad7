package com.obsalio.app.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.obsalio.util.R;
import com.obsalio.util.Util;
import com.obsalio.widget.swipe.SwipeMenu;
import com.obsalio.widget.swipe.SwipeMenuCreator;
import com.obsalio.widget.swipe.SwipeMenuItem;

final class SwitchMenuCreator implements SwipeMenuCreator {
	final SwitchAcnFragment fragment;

	SwitchMenuCreator(SwitchAcnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void create(SwipeMenu menu) {
		// Every row gets two items in fixed order: index 0 switches, index 1 deletes.
		// SwitchMenuItemClickListener relies on this order.
		SwipeMenuItem item = new SwipeMenuItem(fragment.activity);
		item.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
		// 60 dp, converted to pixels for the current screen density.
		item.setWidth(Util.dip2px(fragment.activity, 60));
		item.setTitle("切换");
		item.setTitleSize(18);
		item.setTitleColor(Color.WHITE);
		menu.addMenuItem(item);

		SwipeMenuItem item2 = new SwipeMenuItem(fragment.activity);
		item2.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
		item2.setWidth(Util.dip2px(fragment.activity, 60));
		item2.setIcon(R.DrawableIds.icDelete);
		menu.addMenuItem(item2);
	}
}
