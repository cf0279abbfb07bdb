/*
 * Checks the server for a full app update and then for a hot-update package, and drives the update
 * dialog. getNewVersion queries update type 1; when there is no valid newer full version it falls
 * through to getHotVersion (type 5), whose result is kept in hotVersion. alert builds the dialog:
 * a full update opens a download link, while a hot update downloads a zip, unpacks it through
 * archiverFile and copies the content into the app's file path. The static isUploading flag is set
 * when a dialog is built and cleared on check errors or after extraction, and it blocks new checks
 * meanwhile.
 */
package com.torbelor.donghang.park.http.request;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbelor.donghang.park.R;
import com.torbelor.donghang.park.callback.CheckPermissionCallback;
import com.torbelor.donghang.park.http.entity.Version;
import com.torbelor.donghang.park.http.manager.RetrofitManager;
import com.torbelor.donghang.park.http.service.Service;
import com.torbelor.donghang.park.listener.ArchiverListener;
import com.torbelor.donghang.park.listener.DownloadListener;
import com.torbelor.donghang.park.utils.CommonUtil;
import com.torbelor.donghang.park.utils.DownloadUtil;
import com.torbelor.donghang.park.utils.FileUtil;
import com.torbelor.donghang.park.utils.GlobalSettings;
import com.torbelor.donghang.park.utils.Rxbus;
import com.torbelor.donghang.park.utils.SpUtil;
import com.torbelor.donghang.park.utils.ToastUtil;
import com.torbelor.donghang.park.utils.VersionUtils;
import com.torbelor.donghang.park.utils.archiver.ArchiverManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VersionRequest {
    private Context context;
    private Dialog dialog;
    private ProgressBar progressBar;
    /**
     * Set when a hot-update download starts and cleared after extraction ends; while it is set,
     * alert does not show the dialog again.
     */
    private boolean downloading = false;
    private TextView title;
    private TextView textView;
    /**
     * Static, so the guard applies across instances: getNewVersion returns at once while it is
     * true.
     */
    public static boolean isUploading = false;
    /**
     * Download and extraction callbacks post here so the views are updated on the Looper of the
     * thread that created this object; what 1 carries the progress text and what 2 switches the
     * title to the extraction state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                textView.setText(msg.obj.toString());
            } else if (msg.what == 2) {
                title.setText("文件解压中");
            }
        }
    };
    /**
     * Last valid hot-update description. alert reads it to skip an already installed version, and
     * the download and extraction callbacks store its Version in SpUtil.
     */
    private Version hotVersion;
    private Subscription progressSubscription;

    public VersionRequest(Context context) {
        this.context = context;
        dialog = new Dialog(context);
    }

    /**
     * True only when VersionUtils.compareVersion gives a negative result, which both checks treat
     * as the local version being behind the server one.
     */
    private boolean compareVersion(String version1, String version2) {
        return VersionUtils.compareVersion(version1, version2) < 0;
    }

    public void getNewVersion() {
        if (isUploading) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("UpdateTypeID", "1");
        map.put("EditionTypeID", "1");
        RetrofitManager.createService(Service.class).getNewVersion(map).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Version>() {
                    @Override
                    public void call(Version version) {

                        // A missing, empty or invalid full version is not treated as an error; the
                        // hot-update check runs instead.
                        if (version == null || TextUtils.isEmpty(version.Version) || !version.IsValid) {
                            getHotVersion();
                            return;
                        }

                        // The full-update alert gets a null file path, so its button opens the
                        // link from R.string.appdown rather than downloading in-app.
                        if (compareVersion(CommonUtil.getVersionName(context), version.Version)) {
                            alert(version.Remark, version.FileSize, null, version.IsMustUpdate);
                        } else {
                            getHotVersion();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A failed full check still tries the hot update, then releases the guard.
                        getHotVersion();
                        isUploading = false;
                    }
                });
    }

    private void getHotVersion() {
        Map<String, String> map = new HashMap<>();
        map.put("UpdateTypeID", "5");
        map.put("EditionTypeID", "1");
        RetrofitManager.createService(Service.class).getNewVersion(map).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Version>() {
                    @Override
                    public void call(Version version) {
                        if (version == null || TextUtils.isEmpty(version.Version) || !version.IsValid) {
                            return;
                        }
                        // Stored in the field so that alert and the extraction step can read this
                        // version after the callback returns.
                        hotVersion = version;
                        if (hotVersion == null || TextUtils.isEmpty(hotVersion.Version) || !hotVersion.IsValid) {
                            return;
                        }
                        // The hot version is compared with CommonUtil.getHotVersion rather than
                        // with the app version name, and the alert receives FilePath so that its
                        // button downloads the package.
                        if (compareVersion(CommonUtil.getHotVersion(), hotVersion.Version)) {
                            alert(hotVersion.Remark, hotVersion.FileSize, hotVersion.FilePath, hotVersion.IsMustUpdate);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        isUploading = false;

                    }
                });
    }

    private void alert(String remark, String fileSize, final String filePath, final boolean isMustUpdate) {
        // Set before anything is shown. It is cleared only by the check error handlers, the
        // extraction error handler, or when extraction finishes.
        isUploading = true;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_update, null);
        title = view.findViewById(R.id.update_progress_title);
        TextView content = view.findViewById(R.id.update_content);
        progressBar = view.findViewById(R.id.update_progressbar);
        textView = view.findViewById(R.id.update_progress_text);
        Button btn = view.findViewById(R.id.update_btn);
        final LinearLayout layout = view.findViewById(R.id.update_tip_layout);
        final LinearLayout progress = view.findViewById(R.id.update_progress_layout);
        Button cancel = view.findViewById(R.id.cancel_btn);
        // Mandatory updates hide the cancel button and cannot be dismissed by the back key or by
        // an outside touch.
        cancel.setVisibility(View.GONE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        window.setAttributes(lp);

        // For optional updates, the outside touch and the cancel button dismiss the dialog.
        // setCancelable stays false, so the back key still does not.
        if (!isMustUpdate) {
            dialog.setCancelable(false);
            cancel.setVisibility(View.VISIBLE);
            dialog.setCanceledOnTouchOutside(true);
        }

        // The dialog can be built more than once per instance, so the previous Rxbus 4742
        // subscription is dropped before a new one is made; otherwise each earlier listener would
        // keep writing to the progress text.
        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
        }
        progressSubscription = Rxbus.getInstance().register(4742).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer percent) {
                textView.setText(percent + "%");
            }
        });

        content.setText(remark);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty path marks a full-app update: the link is opened in another activity,
                // and the dialog is closed after being made cancelable. Otherwise the tip layout
                // is swapped for the progress layout and the package download starts with its
                // progress shown.
                if (TextUtils.isEmpty(filePath)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(context.getString(R.string.appdown)));
                    context.startActivity(intent);
                    dialog.setCancelable(true);
                    dialog.cancel();
                } else {
                    layout.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    download(filePath, true);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is shown only when it is not already visible, no download is running, and the
        // hot version, if any, differs from the one saved under hot_version_code after the last
        // successful install.
        if (dialog != null && !dialog.isShowing() && !downloading) {
            if (hotVersion == null || !SpUtil.getString("hot_version_code").equals(hotVersion.Version)) {
                if (isMustUpdate || !TextUtils.isEmpty(SpUtil.getString("hot_version_temp_code"))) {
                    dialog.show();
                } else {
                    dialog.show();
                }
            }

        }

    }

    private void download(final String url, final boolean isMustUpdate) {
        // All file work happens inside granted, so nothing is downloaded unless the storage
        // permissions are granted.
        CommonUtil.checkPermission(context, new String[]{Manifest.permission_group.STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                new CheckPermissionCallback() {
                    @Override
                    public void granted() {
                        super.granted();
                        String zipName = FileUtil.getFileFullName(url);
                        // The zip is saved under ZIP_SAVE with a randomised name derived from the
                        // URL's file name, and the extraction folder below is named after that
                        // saved zip.
                        final String zipFileName = GlobalSettings.ZIP_SAVE + CommonUtil.getRandomFileName(zipName);

                        FileUtil.makeDir(GlobalSettings.ZIP_SAVE);
                        if (isMustUpdate) {
                            downloading = true;
                            DownloadUtil.download(url, zipFileName, new DownloadListener() {
                                @Override
                                public void onFinishDownload(String filePath) {

                                    String unArchiverDir = GlobalSettings.FILE_SAVE + FileUtil.getFileName(zipFileName);
                                    // Extraction starts only if the zip is actually on disk when
                                    // the download reports completion.
                                    if (FileUtil.isFileExist(zipFileName)) {
                                        // 下载好了
                                        FileUtil.makeDir(unArchiverDir);
                                        archiverFile(zipFileName, unArchiverDir);
                                    }
                                }

                                @Override
                                public void onProgress(int progress) {
                                    System.out.println(progress);
                                    if (!isMustUpdate) {
                                        return;
                                    }
                                    // The progress text goes through the handler, while the
                                    // progress bar is set directly from this callback.
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = progress + "%";
                                    handler.sendMessage(message);
                                    if (progressBar != null) {
                                        progressBar.setProgress(progress);
                                    }

                                }
                            });
                        } else {
                            // This path updates no views; a finished download only records the hot
                            // version under hot_version_temp_code.
                            DownloadUtil.download(url, zipFileName, new DownloadListener() {
                                @Override
                                public void onFinishDownload(String filePath) {
                                    if (hotVersion != null && !TextUtils.isEmpty(hotVersion.Version)) {
                                        SpUtil.setString("hot_version_temp_code", hotVersion.Version);
                                    }
                                }

                                @Override
                                public void onProgress(int progress) {
                                    if (!isMustUpdate) {
                                        return;
                                    }
                                    System.out.println(progress);
                                    if (progressBar != null) {
                                        progressBar.setProgress(progress);
                                    }

                                }
                            });
                        }
                    }
                });
    }

    private void archiverFile(final String srcFileName, final String unArchiverDir) {
        ArchiverManager.getInstance().doUnArchiver(srcFileName, unArchiverDir, "", new ArchiverListener() {
            @Override
            public void onStartArchiver() {
                super.onStartArchiver();
                handler.sendEmptyMessage(2);
                Message message = new Message();
                message.what = 1;
                message.obj = 0 + "%";
                handler.sendMessage(message);
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }

            }

            @Override
            public void onProgressArchiver(int doneSize, int allSize) {
                super.onProgressArchiver(doneSize, allSize);
                // The integer division truncates the percentage: 37 of 200 gives 3700 / 200 = 18.
                int progress = (doneSize * 100) / allSize;
                Message message = new Message();
                message.what = 1;
                message.obj = progress + "%";
                handler.sendMessage(message);
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }

            }

            @Override
            public void onEndArchiver() {
                // The copy runs in an Observable subscribed on the io scheduler, and only its
                // result is observed on the main thread, where a failure toast can be shown.
                Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(final Subscriber<? super Boolean> subscriber) {
                        dialog.dismiss();
                        // Event 4736 is posted before copying starts, whatever the outcome of the
                        // copy.
                        Rxbus.getInstance().post(4736, true);
                        String target = CommonUtil.getFilePath(context);
                        FileUtil.createDirector(target);
                        boolean hasZipDir = false;
                        File[] files = new File(unArchiverDir).listFiles();
                        // Without a top-level "dist" entry, the extracted files go into target/dist/
                        for (File file : files) {
                            if (file.getName().endsWith("dist")) {
                                hasZipDir = true;
                            }
                        }
                        // For example, an archive holding index.html and static/ lands in
                        // target/dist/, while one holding a dist folder is copied as dist into
                        // target itself.
                        if (!hasZipDir) {
                            target = target + "dist/";
                        }

                        // Once a copy fails, the flag stays false and the remaining entries are
                        // not copied, so the zip and the extracted folder are kept.
                        boolean isAllCopySuccessful = true;
                        for (File file : files) {
                            if (file.isDirectory()) {
                                if (isAllCopySuccessful) {
                                    isAllCopySuccessful = FileUtil.copyOrReplaceDir(unArchiverDir, file.getName(),
                                            target);
                                } else {
                                    isAllCopySuccessful = false;
                                }

                            }
                            if (file.isFile()) {
                                if (isAllCopySuccessful) {

                                    isAllCopySuccessful = FileUtil.copyFile(unArchiverDir + File.separator + file.getName(),
                                            target + file.getName());
                                } else {
                                    isAllCopySuccessful = false;
                                }
                            }
                        }
                        // Only a complete copy deletes the downloaded zip and the extracted
                        // folder, posts event 4633 and stores the version under hot_version_code,
                        // which makes alert skip that version next time.
                        if (isAllCopySuccessful) {
                            FileUtil.deleteFile(srcFileName);
                            FileUtil.deleteDir(unArchiverDir);

                            Rxbus.getInstance().post(4633, true);

                            if (hotVersion != null && !TextUtils.isEmpty(hotVersion.Version)) {
                                SpUtil.setString("hot_version_code", hotVersion.Version);
                            }
                            dialog.dismiss();
                        }

                        // Both guards are released whatever the copy result, so a later check can
                        // run again.
                        downloading = false;
                        isUploading = false;
                        subscriber.onNext(isAllCopySuccessful);
                        subscriber.onCompleted();

                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                // A false result, meaning some copy failed, produces a toast;
                                // success produces none here.
                                if (!aBoolean) {
                                    ToastUtil.showToast(context, "更新失败");
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // An exception during the copy also releases the guards and
                                // reports the failure.
                                downloading = false;
                                isUploading = false;
                                ToastUtil.showToast(context, "更新失败");
                            }
                        });

            }

        });
    }

}
