/*
 * Builds the two swipe actions for each row of the switch screen's swipe list: a titled switch
 * item added first, then a delete item with an icon. The add order gives them menu indexes 0 and
 * 1, which SwitchMenuItemClickListener maps to switch and delete.
 */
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
		SwipeMenuItem switchItem = new SwipeMenuItem(fragment.activity);
		switchItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
		// Both items share the width that Util.dip2px returns for 60.
		switchItem.setWidth(Util.dip2px(fragment.activity, 60));
		switchItem.setTitle("切换");
		switchItem.setTitleSize(18);
		switchItem.setTitleColor(Color.WHITE);
		menu.addMenuItem(switchItem);

		SwipeMenuItem deleteItem = new SwipeMenuItem(fragment.activity);
		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
		deleteItem.setWidth(Util.dip2px(fragment.activity, 60));
		deleteItem.setIcon(R.DrawableIds.icDelete);
		menu.addMenuItem(deleteItem);
	}
}
