/*
 * Downloads a URL into a file on a new thread. Progress is reported in whole percent to the
 * listener and over Rxbus code 4742. Both listener callbacks run on that background thread.
 */
package com.torbelor.donghang.park.utils;

import com.torbelor.donghang.park.listener.DownloadListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {

    /**
     * 后台下载到 path，进度按百分比回调并经 Rxbus 4742 发出
     */
    public static void download(final String url, final String path, final DownloadListener listener) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                final long total = connection.getContentLength();
                final int[] last = {-1};
                FileUtil.writeFile(connection.getInputStream(), path, done -> {
                    // A total of 200000 bytes with 8192 written gives 4. An unknown length (-1)
                    // keeps progress at 0.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Chunks that leave the percent unchanged are not reported, so a known length
                    // gives at most 101 reports.
                    if (progress != last[0]) {
                        last[0] = progress;
                        listener.onProgress(progress);
                        Rxbus.getInstance().post(4742, progress);
                    }
                });
                listener.onFinishDownload(path);
            } catch (IOException e) {
                // After a failure, onFinishDownload is not called and the listener hears nothing
                // more.
                e.printStackTrace();
            }
        }).start();
    }
}
