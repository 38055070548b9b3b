/*
 * Runnable that downloads one URL into a file in the sound source directory and then calls an
 * optional callback. A name not starting with "http" is only logged, and failures are printed
 * without calling the callback.
 */
package com.renlelin.android.app.service;

import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.utils.DownloadFileUtil;

import java.io.File;

public class DownloadTask implements Runnable {
    public String name;
    public OnFinishCallback onFinishCallback;
    public String filePath = MyApplication.getSoundSourcePath();

    public DownloadTask(String name) {
        this.name = name;
    }

    public DownloadTask(String name, OnFinishCallback onFinishCallback) {
        this.name = name;
        this.onFinishCallback = onFinishCallback;
    }

    @Override
    public void run() {
        try {
            if (name.startsWith("http")) {
                // The file is named by the URL's decimal hashCode, so the same URL always maps to
                // the same file; a hash of -42 gives a file named "-42".
                File file = new File(filePath, String.valueOf(name.hashCode()));
                DownloadFileUtil.downloadFile(name, file);
                if (onFinishCallback != null) {
                    onFinishCallback.onFinish();
                }
            }
            System.out.println(name + " executed OK!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFileId() {
        return name;
    }

    public static interface OnFinishCallback {
        void onFinish();
    }
}
