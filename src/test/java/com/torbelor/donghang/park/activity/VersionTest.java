package com.torbelor.donghang.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torbelor.donghang.park.AppTest;
import com.torbelor.donghang.park.R;
import com.torbelor.donghang.park.http.request.VersionRequest;
import com.torbelor.donghang.park.utils.CommonUtil;
import com.torbelor.donghang.park.utils.GlobalSettings;
import com.torbelor.donghang.park.utils.SpUtil;
import com.torbelor.donghang.park.utils.VersionUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VersionTest extends AppTest {

    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void newerRequiredAppVersionShowsDialogThatOpensDownloadPage() throws Exception {
        write("versions.txt", "1\t1\t1.0.0.14\ttrue\ttrue\tpark.apk\tnew app\n");
        startBackend();
        HomeActivity home = startHome();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("new app", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        dialog.findViewById(R.id.update_btn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(home.getString(R.string.appdown), intent.getDataString());
    }

    @Test
    public void newerH5PackageIsDownloadedUnzippedAndLoaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(data, "files").mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "files/h5.zip")))) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("new page".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("static/app.js"));
            zip.write("var app;".getBytes("UTF-8"));
        }
        write("versions.txt", "5\t1\t1.0.10\ttrue\tfalse\th5.zip\tnew h5\n");
        SpUtil.setString("hot_version_code", "1.0.9");
        startBackend();
        HomeActivity home = startHome();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        dialog.findViewById(R.id.update_btn).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_progress_layout).getVisibility());
        waitFor(() -> "1.0.10".equals(CommonUtil.getHotVersion()));
        String dist = CommonUtil.getFilePath(home) + "dist/";
        assertEquals("new page", new String(Files.readAllBytes(new File(dist + "index.html").toPath()), "UTF-8"));
        assertTrue(new File(dist + "static/app.js").isFile());
        assertEquals(0, new File(GlobalSettings.ZIP_SAVE).list().length);
        assertEquals(0, new File(GlobalSettings.FILE_SAVE).list().length);
        assertFalse(dialog.isShowing());
        assertFalse(VersionRequest.isUploading);
    }

    @Test
    public void sameVersionsShowNoDialog() throws Exception {
        write("versions.txt", "1\t1\t1.0.0.13\ttrue\ttrue\tpark.apk\tsame app\n5\t1\t2.0\ttrue\ttrue\th5.zip\tsame h5\n");
        SpUtil.setString("hot_version_code", "2.0");
        startBackend();
        startHome();
        waitFor(() -> false, 50);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverDownShowsNoDialogAndLaterCheckRuns() throws Exception {
        HomeActivity home = startHome();
        waitFor(() -> false, 50);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(VersionRequest.isUploading);
        write("versions.txt", "1\t1\t1.0.1\ttrue\tfalse\tpark.apk\tlater\n");
        startBackend();
        fromPage(home, "{\"handlerName\":\"checkVersion\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("later", ((TextView) updateDialog().findViewById(R.id.update_content)).getText().toString());
    }

    @Test
    public void versionsCompareByNumbers() {
        assertTrue(VersionUtils.compareVersion("1.0.9", "1.0.10") < 0);
        assertTrue(VersionUtils.compareVersion("2.0", "1.9.9") > 0);
        assertEquals(0, VersionUtils.compareVersion("1.0", "1.0.0"));
        assertTrue(VersionUtils.compareVersion("", "0.1") < 0);
    }
}
