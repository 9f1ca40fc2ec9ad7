/*
 * Item-click handler for the gift list: it looks up the clicked position's bean in the fragment's
 * adapter and logs its name, ignoring clicks from other lists.
 */
package com.obsalio.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.obsalio.bean.GiftbagBean;

final class GiftbagItemClickListener
implements AdapterView.OnItemClickListener {

	final GiftbagFragment owner;

	GiftbagItemClickListener(GiftbagFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == owner.giftList) {
			GiftbagBean bean = owner.adapter.getGiftbag(position);
			owner.logger.logInfo(bean.getName());
		}
	}
}
