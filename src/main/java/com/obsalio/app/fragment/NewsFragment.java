/*
 * Shows a news list fetched from the server and, when an item is tapped, that item's full text in
 * the same layout. createView inflates the views once, then on every call resets to list mode and
 * sends a signed list request. NewsListCallback fills the adapter, NewsItemClickListener requests
 * the detail for a tapped row, and NewsDetailCallback flips the views into detail mode. Those
 * helpers read this fragment's package-private fields directly.
 */
package com.obsalio.app.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.app.adapter.NewsAdapter;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 新闻 Fragment
 */
public final class NewsFragment extends BaseFragment {

    /**
     * The handler and listener are built here because createView attaches itemClickListener to the
     * list, so it must already exist.
     */
    public NewsFragment() {
        handler = new Handler(new NewsHandlerCallback(this));
        itemClickListener = new NewsItemClickListener(this);
    }

    // 监听
    private AdapterView.OnItemClickListener itemClickListener;

    // log
    private final String tag = "NewsFragment";
    /**
     * Package-private so the callback classes in this package log under the same tag.
     */
    final Logger logger = Logger.create(tag, "SDK7477");

    // 异步消息处理
    private final int MSG_REFRESH = 1000;
    private final int MSG_LOAD = 1001;
    private final int MSG_ERROR = 1002;

    private Handler handler;

    // 业务相关变量声明
    UserAccount userInfo; // 用户信息
    NewsAdapter adapter; // 新闻清单适配器

    // 视图控件声明
    View listLayout; // 新闻列表布局
    TextView contentText; // 新闻正文
    ListView newsList; // 新闻清单

    @Override
    protected void initData() {
        // createView and NewsItemClickListener both call userInfo.getUid(), so a primary user must
        // be available here.
        userInfo = AccountStore.getPrimaryUser();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Views are looked up only on first inflation; later calls reuse rootView but still reset
        // to list mode and fetch again.
        if (null == rootView) {
            // 渲染fragment布局
            rootView = inflater.inflate(R.LayoutIds.fmtNews, container, false);
            // 标题栏
            rightIcon = (ImageView) findViewById(R.ViewIds.headerLogoC);
            titleIcon = (ImageView) findViewById(R.ViewIds.headerLogoL);
            rightText = (TextView) findViewById(R.ViewIds.headerLabel);
            rightText.setVisibility(View.GONE);
            closeButton = (ImageView) findViewById(R.ViewIds.headerClose);
            closeButton.setOnClickListener(this);
            closeButton.setVisibility(View.VISIBLE);
            backButton = (ImageView) findViewById(R.ViewIds.headerBack);
            backButton.setOnClickListener(this);
            titleView = (TextView) findViewById(R.ViewIds.titleTv);
            titleView.setText(getString(R.StringIds.newscenter));
            // 新闻列表
            listLayout = findViewById(R.ViewIds.newsLlNews);
            newsList = (ListView) findViewById(R.ViewIds.newsLv);
            newsList.setOnItemClickListener(itemClickListener);
            // 新闻记录
            contentText = (TextView) findViewById(R.ViewIds.newsTvDetail);
        }
        // 显示新闻列表
        showList();
        // 从服务器读取新闻列表
        Map<String, String> args = new HashMap<String, String>();
        // type 12 and getall 1 are fixed values and ts is the current time in milliseconds. sign
        // is computed by Util.getSign over the map built so far plus the app key, so it must be
        // the last entry added.
        args.put("appid", SDK7477.getInstance().getAppId(activity));
        args.put("uid", userInfo.getUid());
        args.put("type", "12");
        args.put("getall", "1");
        args.put("ts", System.currentTimeMillis() + "");
        args.put("sign", Util.getSign(args, SDK7477.getInstance().getAppKey(activity)));
        // Asynchronous; NewsListCallback replaces the adapter when the reply arrives.
        httpService.getNews(args).enqueue(new NewsListCallback(this));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The header back button returns from detail to list without fetching again; every other
        // click goes to BaseFragment.
        if (v == backButton) {
            showList();
        } else {
            super.onClick(v);
        }
    }

    /**
     * 显示新闻清单，隐藏正文
     */
    private void showList() {
        titleIcon.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.GONE);
    }

}
