/*
 * Shows a camera preview over a background image and returns one captured photo to the caller. The
 * camera view is created only after PermissionsManager reports camera and storage granted. A shot
 * is scaled by ImageUtil, saved, and its path is sent back with RESULT_OK under "imgPath". Callers
 * read that path with getImgPath.
 */
package com.torbelor.donghang.park.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.donghang.park.R;
import com.torbelor.donghang.park.utils.ImageUtil;
import com.torbelor.donghang.park.utils.ToastUtil;
import com.strivebug.camera.CameraView;

public class AuthenticationCameraActivity extends AppCompatActivity {
    private TextView takePhoto;
    private CameraView mCameraView;

    /**
     * Reads the "imgPath" extra that onTakePhoto puts in the result intent.
     */
    public static String getImgPath(Intent intent) {
        return intent.getStringExtra("imgPath");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_camera);
        takePhoto = findViewById(R.id.takePhoto);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCameraView stays null until the permissions are granted, so before that or
                // after a denial the button does nothing.
                if (null != mCameraView) {
                    mCameraView.takePhoto();
                }
            }
        });
        findViewById(R.id.browser_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthenticationCameraActivity.this.finish();
            }
        });
        initBg();
        // On a denial only a toast is shown; the activity stays open without a camera preview.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
            @Override public void onGranted() {
                initCamera();
            }

            @Override public void onDenied(String permission) {
                ToastUtil.showToast(AuthenticationCameraActivity.this,"请开启相应权限");
            }
        });
    }

    private void initBg() {
        ImageView imageView = findViewById(R.id.camera_iv);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The decode fills outWidth and outHeight with the drawable's size.
        BitmapFactory.decodeResource(getResources(), R.drawable.camera_bg, options);
        int bgHeight = options.outHeight;
        int bgWidth = options.outWidth;
        int scrW = getResources().getDisplayMetrics().widthPixels;
        // The height keeps the background's aspect ratio at full screen width: a 1080-pixel-wide
        // screen and a 750 x 1334 image give 1080 * 1334 / 750 = 1920 after integer division.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrW * bgHeight / bgWidth);
        imageView.setLayoutParams(params);
    }

    private void initCamera() {
        ViewGroup container = findViewById(R.id.camera_group);
        mCameraView = new CameraView(this);
        container.addView(mCameraView);
        mCameraView.setOnCameraListener(new CameraView.OnCameraListener() {
            @Override
            public void onTakePhoto(Bitmap bitmap) {
                // The photo is scaled before saving, and the saved path goes back as given by
                // ImageUtil.
                String imgPath = ImageUtil.saveImage(ImageUtil.imageZoom(bitmap));
                Intent data = new Intent();
                data.putExtra("imgPath", imgPath);
                setResult(Activity.RESULT_OK, data);
                // Finishes right after the first shot, so each launch returns at most one image.
                finish();
            }
        });
    }

}
