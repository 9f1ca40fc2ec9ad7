/*
 * Runs on the handler's thread and turns DownloadTask's codes into UI actions. Code 1 redraws the
 * bar and text from fragment.progress, and code 2 launches the package installer for the
 * downloaded file. Code 3 shows a toast, logs msg.obj, sets result 1010 and closes the dialog.
 */
package com.obsalio.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.obsalio.util.Util;

import java.io.File;

final class DownloadHandlerCallback implements Handler.Callback {

    final DownloadFragment fragment;

    DownloadHandlerCallback(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                fragment.progressBar.setProgress(fragment.progress);
                fragment.progressText.setText(fragment.progress + "%");
                break;
            case 2:
                fragment.finishActivity();
                // 下载完成后，进行安装
                File apkfile = new File(fragment.apkPath);
                // A missing file is re-posted as code 3 with a message string, so it ends in the
                // same error path.
                if (!apkfile.exists()) {
                    Message errorMessage = fragment.handler.obtainMessage();
                    errorMessage.obj = "apkPath not exists";
                    errorMessage.what = 3;
                    fragment.handler.sendMessage(errorMessage);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
                    fragment.activity.startActivity(intent);
                    fragment.finishActivity();
                }
                break;
            case 3:
                Util.showToastShort(fragment.activity, "error!");
                fragment.logger.logError(msg.obj.toString());
                fragment.getActivity().setResult(1010);
                fragment.finishActivity();
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

}
