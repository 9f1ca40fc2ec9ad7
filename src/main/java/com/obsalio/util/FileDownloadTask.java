/*
 * Downloads the file at the owner's downloadUrl into apkPath on whatever thread runs it, creating
 * apkDir first if it is missing. It reports to the owner's handler: message 1 after every read, 2
 * at the end of the stream, and 3 on any failure other than a malformed URL. Progress is written
 * to owner.progress as a percentage, and the loop stops early once owner.canceled is true.
 */
package com.obsalio.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class FileDownloadTask implements Runnable
{
    final UpdateManager owner;

    FileDownloadTask(UpdateManager owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try
        {
            URL url = new URL(this.owner.downloadUrl);
            conn = (HttpURLConnection)url.openConnection();
            conn.connect();
            // getContentLength gives -1 when the size is unknown; every byte is still written in
            // that case.
            int length = conn.getContentLength();
            is = conn.getInputStream();
            File apkFile = new File(this.owner.apkDir);
            if(!apkFile.exists()) {
                apkFile.mkdir();
            }

            apkFile = new File(this.owner.apkPath);
            fos = new FileOutputStream(apkFile);
            byte[] buf = new byte[1024];
            int count = 0;

            do
            {
                int numRead = is.read(buf);
                // The last read returns -1, and clamping it to 0 keeps count from dropping.
                count += Math.max(numRead, 0);
                if(length > 0) { // 没有文件长度时不计进度
                    // Float math keeps the fraction: after 512 of 2048 bytes, 512 / 2048 * 100
                    // gives progress 25.
                    this.owner.progress = (int)((float)count / length * 100.0F);
                }
                this.owner.handler.sendEmptyMessage(1);
                // A canceled download leaves through the while test instead, so message 2 is not
                // sent for it.
                if(numRead <= 0) {
                    this.owner.handler.sendEmptyMessage(2);
                    break;
                }

                fos.write(buf, 0, numRead);
            }
            while(!this.owner.canceled);

            fos.close();
            is.close();
        }
        catch (MalformedURLException ex)
        {
            Util.showToastShort(this.owner.context, R.StringIds.downloadUrlError);
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            this.owner.handler.sendEmptyMessage(3);
            ex.printStackTrace();
        }
        finally
        {
            // 出错时也关闭流和连接
            try
            {
                if(fos != null) fos.close();
                if(is != null) is.close();
            }
            catch (IOException ignored)
            {
            }
            if(conn != null) conn.disconnect();
        }
    }
}
