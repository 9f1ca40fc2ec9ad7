/*
 * Lists the current user's gift packs and shows one pack's details. createView wires the views,
 * configures and initializes the shared ImageLoader, and requests the list from libaoUrl;
 * onRequestSuccess puts a non-empty result into a GiftbagAdapter with this fragment as its operate
 * listener. Clicking a row's operate button (id giftItemBtnOperat) switches to the detail layout
 * and, for a pack not yet received, fetches its card number through GetCardCallback. The copy
 * button puts the shown card number on the clipboard, and leftText goes back to the list and
 * reloads it.
 */
package com.obsalio.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obsalio.api.SDK7477;
import com.obsalio.app.adapter.GiftbagAdapter;
import com.obsalio.bean.ArrayBean;
import com.obsalio.bean.GiftbagBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class GiftbagFragment
extends BaseFragment {

	final Logger logger = Logger.create("GiftbagFragment", "SDK7477");
	private final String tag = "GiftbagFragment";

	/**
	 * Package-private for GiftbagItemClickListener; it stays null until a non-empty list arrives.
	 */
	GiftbagAdapter adapter;
	private View detailLayout;

	private ImageView logoView;
	private TextView nameView;
	private TextView contentView;
	/**
	 * Package-private because GetCardCallback writes the fetched card number here when its
	 * response arrives.
	 */
	TextView cardNumView;
	private Button copyButton;
	ListView giftList;
	private View listLayout;
	private DisplayImageOptions displayOptions;
	private UserAccount user;

	public GiftbagFragment() {
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		user = AccountStore.getPrimaryUser();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		if (rootView == null) {
			rootView = inflater.inflate(R.LayoutIds.fmtGiftbag, container, false);
			
			titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
			titleIcon.setVisibility(View.VISIBLE);
			closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
			closeButton.setOnClickListener(this);
			closeButton.setVisibility(View.VISIBLE);
			helpButton = (ImageView) findViewById(R.ViewIds.headerHelp);
			helpButton.setOnClickListener(this);
			helpButton.setVisibility(View.GONE);
			
			listLayout = findViewById(R.ViewIds.giftbagLl);
			findViewById(R.ViewIds.headerClose).setOnClickListener(this);
			
			giftList = (ListView) findViewById(R.ViewIds.giftbagLv);
			// itemClickListener comes from a field initializer, so it is already set when this
			// line runs.
			giftList.setOnItemClickListener(itemClickListener);
			
			detailLayout = findViewById(R.ViewIds.giftbagLlDetail);
			logoView = (ImageView) findViewById(R.ViewIds.giftbagDetailIcon);
			nameView = (TextView) findViewById(R.ViewIds.giftbagDetailName);
			contentView = (TextView) findViewById(R.ViewIds.giftbagDetailContent);
			cardNumView = (TextView) findViewById(R.ViewIds.giftbagDetailCardid);
			copyButton = (Button) findViewById(R.ViewIds.giftbagDetailOperat);
			copyButton.setOnClickListener(this);
		}

		// This block sits outside the rootView check, so the loader is configured again and the
		// list is requested again each time createView runs.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(activity);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		// LIFO processing loads the most recently requested images first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
		// The non-empty message makes submitSecureRequest show a loading dialog with
		// GiftbagCancelListener.
		submitSecureRequest(SdkConfig.getInstance().libaoUrl, "加载礼包...");
		
		return rootView;
	}


	private AdapterView.OnItemClickListener itemClickListener = new GiftbagItemClickListener(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		// leftText is checked for null first because this fragment never assigns it.
		if (null != leftText && view == leftText) {
			detailLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			submitSecureRequest(SdkConfig.getInstance().libaoUrl, "");
		}
		// Matches the operate button of any row by id; the clicked button carries its GiftbagBean
		// as its tag.
		if (id == R.ViewIds.giftItemBtnOperat) {
			detailLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			GiftbagBean giftbag = (GiftbagBean) view.getTag();
			logger.logInfo(giftbag.getCardNum());
			ImageLoader.getInstance().displayImage(giftbag.getLogo(), logoView, displayOptions, asyncListener);

			nameView.setText(giftbag.getName());
			contentView.setText(giftbag.getCardContent());
			cardNumView.setText(giftbag.getCardNum());
			// A received pack already has its card number; otherwise the number is requested and
			// GetCardCallback later overwrites cardNumView.
			if (giftbag.isReceived()) {
				cardNumView.setText(giftbag.getCardNum());
			} else {
				String cardTypeId = giftbag.getCardTypeId();
				Map<String, String> data = new HashMap<String, String>();
				data.put("appid", SDK7477.getInstance().getAppId(activity));
				data.put("uid", AccountStore.getPrimaryUser().getUid());
				data.put("sid", SDK7477.getInstance().getServerId());
				data.put("card_type_id", cardTypeId);
				data.put("ts", String.valueOf(System.currentTimeMillis()));
				// sign is computed after every other field is in the map, so all of them are
				// covered.
				data.put("sign", Util.getSign(data, SDK7477.getInstance().getAppKey(activity)));
				httpService.getCardNum(data).enqueue(new GetCardCallback(this));
			}
		}
		if (view == copyButton) {
			Util.putToClip(activity, cardNumView.getText().toString());
			Util.showToastShort(activity, R.StringIds.copyToClipboard);
			logger.logInfo(Util.getByClip(activity));
		}
	}

	private ImageLoadingListener asyncListener = new AnimateFirstDisplayListener();

	// Fades an image in only the first time its uri is shown
	private static final class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so each uri that faded in once is remembered for the life of the process and
		 * later displays skip the fade.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void submitSecureRequest(String url, String loadMessage, String... params) {
		// The base call runs first, then this class shows its own loading dialog when the message
		// is non-empty.
		super.submitSecureRequest(url, loadMessage, params);
		if (Util.notEmpty(loadMessage)) {
			showLoading(loadMessage, new GiftbagCancelListener(this));
		}
		Map<String, String> data = new HashMap<String, String>();
		if (SdkConfig.getInstance().libaoUrl.equals(url)) {
            data.put("appid", SDK7477.getInstance().getAppId(activity));
			data.put("uid", AccountStore.getPrimaryUser().getUid());
			data.put("sid", SDK7477.getInstance().getServerId());
			data.put("ts", String.valueOf(System.currentTimeMillis()));
			data.put("sign", Util.getSign(data, SDK7477.getInstance().getAppKey(activity)));
			getRequest(SdkConfig.getInstance().libaoUrl, data, this, SdkConfig.getInstance().libaoUrl);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(String url, Object response) {
		super.onRequestSuccess(url, response);
		dismissLoading();
		if (SdkConfig.getInstance().libaoUrl.equals(url)) {
			try {
				// An unexpected response type fails this cast and ends in the catch; an empty list
				// keeps the current adapter.
				ArrayBean<GiftbagBean> models = (ArrayBean<GiftbagBean>) response;
				if (models.getRet() == HttpService.OK) {
					if (models.data.size() > 0) {
						adapter = new GiftbagAdapter(activity, models.data);
						adapter.setOperateListener(this);
						giftList.setAdapter(adapter);
					}
				} else {
					Util.showToastShort(activity, models.getMsg());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestFail(String url, Object response) {
		super.onRequestFail(url, response);
		dismissLoading();
		SdkConfig.getInstance();
	}
}
