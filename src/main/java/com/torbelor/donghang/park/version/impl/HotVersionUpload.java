/*
 * Work runs on a new thread: a missing dist/index.html starts a recursive copy out of assets, and
 * then an Rxbus post and the listener callback follow.
 */
package com.torbelor.donghang.park.version.impl;

import android.content.Context;
import android.content.res.AssetManager;

import com.torbelor.donghang.park.utils.CommonUtil;
import com.torbelor.donghang.park.utils.FileUtil;
import com.torbelor.donghang.park.utils.Rxbus;
import com.torbelor.donghang.park.version.OnHotVersionListener;

import java.io.IOException;

/**
 * 把内置的 assets/dist 放到运行目录，已放过的不再覆盖
 */
public class HotVersionUpload {
    private final Context context;

    public HotVersionUpload(Context context) {
        this.context = context;
    }

    public void attachDist(final OnHotVersionListener listener) {
        final String dist = CommonUtil.getFilePath(context) + "dist";
        new Thread(() -> {
            try {
                // Only index.html is checked, so a folder that has it but lacks other files is not
                // refilled.
                if (!FileUtil.isFileExist(dist + "/index.html")) {
                    copyAssets(context.getAssets(), "dist", dist);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached even after an IOException, so the listener hears of success either way; both
            // signals come from the worker thread.
            Rxbus.getInstance().post(4633, true);
            listener.onLoadSuccess();
        }).start();
    }

    /**
     * A path that lists no children is treated as a file and streamed to the same relative place
     * under the target; otherwise the method recurses into each child, so dist/js/a.js ends up at
     * target/js/a.js.
     */
    private void copyAssets(AssetManager assets, String from, String to) throws IOException {
        String[] names = assets.list(from);
        if (names == null || names.length == 0) {
            FileUtil.writeFile(assets.open(from), to, null);
            return;
        }
        for (String name : names) {
            copyAssets(assets, from + "/" + name, to + "/" + name);
        }
    }
}
