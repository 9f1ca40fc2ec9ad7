/*
 * Drives an in-app update from an UpdateBean. checkUpdate compares the bean's version with the
 * installed version code and shows either an update dialog or an up-to-date message. Confirming
 * leads to showDownloadDialog, which opens a progress dialog and runs FileDownloadTask on a new
 * thread. UpdateMessageHandler, wired into handler, carries out messages 1 to 3 on the thread that
 * created this object. Fields are package-private so these helper classes share the download
 * state.
 */
package com.obsalio.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.obsalio.app.dialog.MessageDialog;
import com.obsalio.app.dialog.ProgressDialog;
import com.obsalio.app.dialog.UpdateDialog;
import com.obsalio.bean.UpdateBean;

import java.io.File;

public final class UpdateManager {

	private final String TAG = "UpdateMgr";
	final Logger logger = Logger.create("UpdateMgr", "SDK7477");

	Context context; // 上下文
	private int localVersion;
	String downloadUrl; // 下载链接地址
	private final int MSG_PROGRESS = 1; // 进度条更新
	private final int MSG_INSTALL = 2;// 安装
	private final int MSG_TOAST = 3;
	int progress; // 当前下载的进度数量
	boolean canceled = false; // 是否已取消下载
	private int remoteVersion;
	String apkDir; // 下载目录
	String apkPath; // APK文件名及路径
	ProgressDialog downloadDialog; // 下载进度条对话框
	UpdateBean updateBean;
	Handler handler = new Handler(new UpdateMessageHandler(this));

	/**
	 * When context or directory is missing, or the directory doesn't exist, the constructor
	 * returns early and leaves downloadUrl and apkPath null.
	 */
	public UpdateManager(Context context, String path, UpdateBean updateBean) {
		this.context = context;
		apkDir = path;
		this.updateBean = updateBean;
		if (context == null || TextUtils.isEmpty(apkDir)) {
			return;
		}
		if (!new File(apkDir).exists()) {
			Util.showToastShort(context, "");
			return;
		}
		downloadUrl = this.updateBean.getDownloadUrl();
		logger.logDebug("apkDwonUrl==" + downloadUrl);
		String fileName = this.updateBean.getFileName();
		// Keeps only the last path segment of the bean's file name: directory "/sdcard/up" with
		// "x/app.apk" gives "/sdcard/up/app.apk". A null name gives a path ending in "/null".
		apkPath = apkDir + "/" + (fileName == null ? null : new File(fileName).getName());
		logger.logDebug("apkPath==" + apkPath);
	}

	static void markCanceled(UpdateManager manager) {
		manager.canceled = true;
	}

	public final void checkUpdate() {
		remoteVersion = updateBean.getVersion();
		localVersion = Util.getVersionCode(context);
		// The update is offered only when the remote version is strictly greater; an equal or
		// lower version shows the up-to-date message.
		if (remoteVersion > localVersion) {
			UpdateDialog updateDialog = new UpdateDialog(context);
			updateDialog.setVersionName(updateBean.getVersionName());
			updateDialog.setFileSize(updateBean.getFileSize());
			// updateTime is parsed as a seconds timestamp; a non-numeric value throws
			// NumberFormatException here.
			updateDialog.setUpdateTime(DateUtil.formatDate(Long.parseLong(updateBean.getUpdateTime())));
			updateDialog.setUpdateContent(updateBean.getUpdateContent());
			updateDialog.setForceUpdate(updateBean.isForceUpdate());
			updateDialog.setUpdateListener(new StartDownloadListener(this));
			updateDialog.setCancelListener(new CancelUpdateListener(this));
			updateDialog.show();
		} else {
			MessageDialog messageDialog = new MessageDialog(context);
			messageDialog.setTitleText(context.getString(R.StringIds.initUpgradeTitle));
			messageDialog.setMessage(context.getString(R.StringIds.updateNewestMsg));
			messageDialog.setPositiveListener(new SkipUpdateListener(this));
			messageDialog.show();
		}
	}

	/**
	 * Shows the progress dialog first, then starts the download on a new thread, away from the
	 * calling thread.
	 */
	static void showDownloadDialog(UpdateManager manager) {
		manager.downloadDialog = new ProgressDialog(manager.context);
		manager.downloadDialog.setForceUpdate(manager.updateBean.isForceUpdate());
		manager.downloadDialog.setCancelListener(new DialogDismissListener(manager));
		manager.downloadDialog.show();
		new Thread(new FileDownloadTask(manager)).start();
	}

	static void installApk(UpdateManager manager) {
		manager.logger.logWarn("install new APK");
		File file = new File(manager.apkPath);
		if (file.exists()) {
			Intent installIntent = new Intent("android.intent.action.VIEW");
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Does nothing if the file is missing. FLAG_ACTIVITY_NEW_TASK lets startActivity work
			// from a context that is not an Activity.
			installIntent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			manager.context.startActivity(installIntent);
		}
	}

}
