/*
 * Downloads a URL into a file in 4 KB chunks while reporting percentage progress through a
 * DownTask. It is expected to run inside that task's executeTask, because updateProgress publishes
 * from the background thread. The task's cancel state is polled after each chunk, and the
 * connection is disconnected in finally whether the download finishes, is cancelled or fails.
 */
package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownLoadHttpManager{

    public void downloadFile(String urlString, File file,DownTask<Object, Object, File> downtask) throws MDKException {


        downloadWithProgress(urlString,file,downtask);
    }


    //带进度的下载
    private void downloadWithProgress(String urlString, File file,DownTask<Object, Object, File> downtask) throws MDKException {
        HttpURLConnection postConnection = null;
        try {
            postConnection = HttpUtil.openConnection(urlString, null, null);
            postConnection.setReadTimeout(60 * 1000);
            long currCount = 0;
            InputStream is = postConnection.getInputStream();
            // Returns -1 when the server sends no length.
            long fileLen = postConnection.getContentLength();

            try {
                OutputStream os = new FileOutputStream(file);
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    currCount += len;
                    // Cancellation returns normally, without an exception, and leaves a partial
                    // file on disk.
                    if (downtask.isCancelled()) {
                        return;
                    }
                    // Progress is only known when the content length is at least 100 bytes
                    if (fileLen >= 100) {
                        // Integer percentage: a fileLen of 2000 gives a divisor of 20, so 1000
                        // bytes read is 50. Only multiples of 5 are published; chunk sizes vary,
                        // so a multiple can be skipped or published more than once.
                        int currentPro = (int) (currCount / (fileLen / 100));
                        if (currentPro % 5 == 0) {
                            downtask.updateProgress(currentPro);
                        }
                    }
                }
                os.close();
                is.close();
            } catch (Exception e) {
                throw e;
            }

        } catch (InterruptedIOException e) {
            throw new MDKException(MDKError.CLIENT_TIMEOUT, "网络请求超时", e);
        } catch (Throwable e) {
            throw new MDKException(e);
        } finally {
            if (postConnection != null) {
                postConnection.disconnect();
            }
        }
    }

}
