/*
 * Renders message items as rows with a title and a date. A nonzero read flag selects the read
 * colour and zero selects the normal one. The send time goes through DateUtil.formatDate. Items
 * are read by position from the caller's list, and getMessageItem returns the typed item.
 */
package com.obsalio.app.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalio.data.MessageItem;
import com.obsalio.util.DateUtil;
import com.obsalio.util.R;

import java.util.ArrayList;

/**
 * 消息列表：标题与发送日期，已读的消息标题变灰。
 */
public class NewsAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<MessageItem> items;

	public NewsAdapter(Activity activity, ArrayList<MessageItem> items) {
		this.activity = activity;
		this.items = items;
	}

	public MessageItem getMessageItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.LayoutIds.itemLvNews, parent, false);
		}
		MessageItem item = items.get(position);
		TextView name = (TextView) view.findViewById(R.ViewIds.newsItemTvName);
		name.setText(item.getTitle());
		// The colour is set on every bind in both cases, so a recycled row that showed a read
		// message does not keep the grey for an unread one.
		name.setTextColor(ContextCompat.getColor(activity,
				item.getHasRead() != 0 ? R.ColorIds.messageRead : R.ColorIds.lightBlack));
		((TextView) view.findViewById(R.ViewIds.newsItemTvDate)).setText(DateUtil.formatDate(item.getSendTime()));
		return view;
	}
}
