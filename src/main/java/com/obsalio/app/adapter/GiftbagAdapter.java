/*
 * Binds gift packs to rows and routes every row's operate button to one shared listener. Each
 * operate view carries its GiftbagBean as its tag, so the listener reads the pack from the clicked
 * view instead of from a position. A listener given to setOperateListener reaches only rows bound
 * after that call, because getView attaches it during binding.
 */
package com.obsalio.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.bean.GiftbagBean;
import com.obsalio.util.R;

import java.util.List;

/**
 * 礼包列表：图标、名称、礼包内容（已领取时为卡号），领取按钮带着该行的礼包。
 */
public class GiftbagAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<GiftbagBean> giftbags;
	private View.OnClickListener operateListener;

	public GiftbagAdapter(Activity activity, List<GiftbagBean> giftbags) {
		this.activity = activity;
		this.giftbags = giftbags;
	}

	public void setOperateListener(View.OnClickListener listener) {
		operateListener = listener;
	}

	public GiftbagBean getGiftbag(int position) {
		return giftbags.get(position);
	}

	@Override
	public int getCount() {
		return giftbags.size();
	}

	@Override
	public Object getItem(int position) {
		return giftbags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.LayoutIds.itemLvGiftbag, parent, false);
		}
		GiftbagBean giftbag = giftbags.get(position);
		// The logo is requested through the shared ImageLoader on every bind, so a recycled row
		// asks for the new pack's image.
		ImageLoader.getInstance().displayImage(giftbag.getLogo(), (ImageView) view.findViewById(R.ViewIds.giftItemIvIcon));
		((TextView) view.findViewById(R.ViewIds.giftItemTvName)).setText(giftbag.getName());
		((TextView) view.findViewById(R.ViewIds.giftItemTvCardnum)).setText(
				giftbag.isReceived() ? giftbag.getCardNum() : giftbag.getCardContent());
		View operate = view.findViewById(R.ViewIds.giftItemBtnOperat);
		// The tag and the listener are set again on each bind because rows are reused; otherwise a
		// reused row would hand over the previous pack.
		operate.setTag(giftbag);
		operate.setOnClickListener(operateListener);
		return view;
	}
}
