/*
 * Runs on a worker thread and streams the URL into path in 1 KB chunks. After each read it stores
 * the percentage in fragment.progress and posts code 1. It posts code 2 at end of stream and code
 * 3 with the exception on any failure. Cancelling ends the loop without code 2, so no install is
 * started.
 */
package com.obsalio.app.fragment;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask implements Runnable {

    final DownloadFragment fragment;

    private final String url, dir, path;

    DownloadTask(DownloadFragment fragment, String url, String dir, String path) {
        this.fragment = fragment;
        this.url = url;
        this.dir = dir;
        this.path = path;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            conn = (HttpURLConnection) new URL(this.url).openConnection();
            conn.connect();

            int length = conn.getContentLength();
            is = conn.getInputStream();

            File apkDirFile = new File(dir);
            if (!apkDirFile.exists()) {
                // mkdir creates only the last directory level, so the parent of dir must already
                // exist.
                apkDirFile.mkdir();
            }
            File apkFile = new File(path);
            fos = new FileOutputStream(apkFile);
            int count = 0;
            byte buf[] = new byte[1024];

            do {
                int numRead = is.read(buf);
                count += Math.max(numRead, 0);
                // For example 512 of 2048 bytes gives 25; with an unknown length of -1, progress
                // keeps its last value.
                if (length > 0) { // 没有文件长度时不计进度
                    fragment.progress = (int) (((float) count / length) * 100);
                }
                // 更新进度条
                fragment.handler.sendEmptyMessage(1);
                // End of stream; the final progress message has already been posted before this.
                if (numRead <= 0) {
                    // 下载完成
                    fragment.handler.sendEmptyMessage(2);
                    break;
                }
                fos.write(buf, 0, numRead);
            } while (!fragment.cancelled); // 点击取消就停止下载.

            fos.close();
            is.close();
        } catch (Exception e) {
            Message message = fragment.handler.obtainMessage();
            message.obj = e;
            message.what = 3;
            fragment.handler.sendMessage(message);
            e.printStackTrace();
        } finally {
            // 出错时也关闭流和连接
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException ignored) {
            }
            if (conn != null) conn.disconnect();
        }
    }
}
