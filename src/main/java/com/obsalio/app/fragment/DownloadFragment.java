/*
 * Shows the update download dialog. initData reads the UpdateBean from the arguments and builds
 * the target path. createView shows or hides the cancel button depending on whether the update is
 * forced, and onActivityCreated starts a DownloadTask thread. That thread writes progress and
 * posts codes 1, 2 and 3 to handler, whose DownloadHandlerCallback updates the bar, launches the
 * installer or reports the error. The cancel button sets cancelled, which the download loop polls,
 * then closes the dialog and reports init complete to the shared listener.
 */
package com.obsalio.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsalio.api.InitListener;
import com.obsalio.bean.UpdateBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.util.ListenerHolder;
import com.obsalio.util.Logger;
import com.obsalio.util.R;

import java.io.File;

/**
 * SDK 下载框界面
 */
public final class DownloadFragment extends BaseFragment implements View.OnClickListener {

    private final String tag = "DownloadFragment";

    final Logger logger = Logger.create(tag, "SDK7477");

    private final int progressMsg = 1;

    private final int doneMsg = 2;

    private final int errorMsg = 3;

    private InitListener initListener;

    ProgressBar progressBar;

    TextView progressText;

    private TextView cancelButton;

    private String apkDir, apkUrl;

    String apkPath;

    private UpdateBean updateInfo;

    /**
     * Percentage written by the download thread and read by the code 1 handler; initData does not
     * reset it.
     */
    int progress;

    /**
     * Set by the cancel button and checked by DownloadTask after each chunk it writes.
     */
    boolean cancelled;

    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the fragment; DownloadTask posts to it from its worker thread.
     */
    Handler handler = new Handler(new DownloadHandlerCallback(this));

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        initListener = ListenerHolder.initListener;
        cancelled = false;
        // 取得下载目录
        apkDir = SdkConfig.getInstance().getDownloadDir();
        if (null == getArguments()) {
            logger.logError("getArguments() is null");
            finishActivity();
        } else {
            updateInfo = (UpdateBean) getArguments().get("KEY_FMT_EXTRAS");
            if (null == updateInfo) {
                logger.logError("mUpinfo is null");
                finishActivity();
            } else {
                apkUrl = updateInfo.getDownloadUrl();
                logger.logInfo("apkDwonUrl==" + apkUrl);
                // getName drops any directory part of the file name, so dir "/d" with name
                // "x/game.apk" gives "/d/game.apk"; a null name becomes "null".
                apkPath = apkDir + "/" + new File(String.valueOf(updateInfo.getFileName())).getName();
                logger.logInfo("apkPath==" + apkPath);
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        if (null == rootView) {
            rootView = inflater.inflate(R.LayoutIds.dialogDownload, container, false);

            progressBar = (ProgressBar) findViewById(R.ViewIds.downloadPbProgress);
            progressText = (TextView) findViewById(R.ViewIds.downloadPbProgressText);
            cancelButton = (TextView) findViewById(R.ViewIds.downloadBtnCancel);

            // Forced updates hide the cancel button; this reads the updateInfo that initData set.
            if (updateInfo.isForceUpdate()) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(this);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new download thread starts each time this callback runs.
        new Thread(new DownloadTask(this, apkUrl, apkDir, apkPath)).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
    public void onClick(View view) {
        if (view == cancelButton) {
            cancelled = true;
            finishActivity();
            // The skipped update is reported as a completed init through the shared listener.
            if (null != initListener) {
                initListener.onInitComplete();
            }
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }
}
