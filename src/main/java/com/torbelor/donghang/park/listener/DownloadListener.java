/*
 * Callbacks from DownloadUtil; both run on its background thread.
 */
package com.torbelor.donghang.park.listener;

public interface DownloadListener {
    void onFinishDownload(String filePath);

    void onProgress(int progress);
}
