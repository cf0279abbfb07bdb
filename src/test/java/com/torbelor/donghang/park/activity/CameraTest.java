/*
 * Tests the photo flows around HomeActivity and AuthenticationCameraActivity, and CommonUtil's
 * EXIF rotation reading. Face collection starts from a page message: the activity started for
 * result is built from its intent, its shutter is clicked, and its result is fed back to
 * HomeActivity, which must answer the page under the original callbackId. The web file chooser
 * opens a popup whose first child starts the system camera, the second a picker and the third
 * cancels, and each choice must reach the chooser's ValueCallback.
 */
package com.torbelor.donghang.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.PopupWindow;

import com.torbelor.donghang.park.AppTest;
import com.torbelor.donghang.park.R;
import com.torbelor.donghang.park.utils.CommonUtil;
import com.torbelor.donghang.park.utils.GlobalSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CameraTest extends AppTest {
    /**
     * Camera and storage write permissions, granted together in the first test and denied together
     * in the second.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Writes a black 40 by 20 JPEG with ImageIO and then stamps its EXIF orientation tag; the
     * tests expect code 6 to read as 90 degrees and code 3 as 180.
     */
    private static void writeJpeg(String path, String orientation) throws Exception {
        new File(path).getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
    }

    @Test
    public void faceCollectionAnswersThePageWithThePhoto() throws Exception {
        // Granted up front, so the page's request leads straight to the camera activity without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        HomeActivity home = startHome();
        fromPage(home, "{\"handlerName\":\"faceCollection\",\"callbackId\":\"js_1\"}");
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        AuthenticationCameraActivity camera = Robolectric.buildActivity(AuthenticationCameraActivity.class, open).setup().get();
        View overlay = camera.findViewById(R.id.camera_iv);
        // The overlay height must be 240/360 of the screen width in integer math, e.g. 480 for a
        // display 720 pixels wide.
        assertEquals(camera.getResources().getDisplayMetrics().widthPixels * 240 / 360, overlay.getLayoutParams().height);
        assertEquals(1, ((ViewGroup) camera.findViewById(R.id.camera_group)).getChildCount());
        camera.findViewById(R.id.takePhoto).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // The path taken from the result intent must name a file that exists.
        assertTrue(new File(AuthenticationCameraActivity.getImgPath(result)).isFile());
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, result);
        // The reply to the page carries responseId js_1 and may come after background work, hence
        // the wait.
        waitFor(() -> lastUrl(home).contains("\"responseId\":\"js_1\""));
        // responseData must be a quoted string of at least eight characters without inner quotes,
        // a real payload rather than an empty reply.
        assertTrue(lastUrl(home).matches(".*\"responseData\":\"[^\"]{8,}\".*"));
    }

    @Test
    public void faceCollectionRefusedToasts() throws Exception {
        HomeActivity home = startHome();
        fromPage(home, "{\"handlerName\":\"faceCollection\"}");
        // No permissions were granted and the message has no callbackId; a denial fed back for
        // request code 1 must toast the request to enable permissions.
        home.onRequestPermissionsResult(1, CAMERA, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请开启相应权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void takenPhotoReachesTheFileChooser() throws Exception {
        HomeActivity home = startHome();
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // The chrome client's onShowFileChooser is called directly with null params, as the web
        // view would when a page file input is tapped.
        shadowOf(webView(home)).getWebChromeClient().onShowFileChooser(webView(home), callback, null);
        PopupWindow popup = (PopupWindow) field(home, "photoPopupWindow");
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture must write to the URI CommonUtil builds for IMAGE_SAVE_FILE_NAME, which the
        // next line treats as a plain file path.
        assertEquals(CommonUtil.getFileUri(home, GlobalSettings.IMAGE_SAVE_FILE_NAME), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // No camera app runs under Robolectric, so the test writes the photo at the save path
        // itself, with EXIF orientation 6, and returns a null result intent.
        writeJpeg(GlobalSettings.IMAGE_SAVE_FILE_NAME, "6");
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        // The callback receives a file: URI that points at an existing file.
        assertEquals("file", chosen[0][0].getScheme());
        assertTrue(new File(chosen[0][0].getPath()).isFile());
    }

    @Test
    public void albumHandsPickedUriAndCancelHandsNull() throws Exception {
        HomeActivity home = startHome();
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        shadowOf(webView(home)).getWebChromeClient().onShowFileChooser(webView(home), callback, null);
        ViewGroup items = (ViewGroup) ((PopupWindow) field(home, "photoPopupWindow")).getContentView();
        // The second child opens a picker; the picked content URI must reach the callback
        // unchanged.
        items.getChildAt(1).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen[0][0]);
        // items still refers to the popup content from the first opening; after the chooser is
        // opened again, the third child must hand null to the callback.
        shadowOf(webView(home)).getWebChromeClient().onShowFileChooser(webView(home), callback, null);
        items.getChildAt(2).performClick();
        assertNull(chosen[0]);
    }

    @Test
    public void bitmapDegreeReadsExifOrientation() throws Exception {
        String path = folder.newFile("rotated.jpg").getPath();
        writeJpeg(path, "6");
        assertEquals(90, CommonUtil.getBitmapDegree(path));
        writeJpeg(path, "3");
        assertEquals(180, CommonUtil.getBitmapDegree(path));
    }
}
