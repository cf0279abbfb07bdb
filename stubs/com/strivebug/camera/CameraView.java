package com.strivebug.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Device stand-in for the camera view library (not served on Maven Central): no camera is driven;
 * takePhoto() hands a picture of this view, at its size, to the listener.
 */
public class CameraView extends View {
    private OnCameraListener listener;

    public CameraView(Context context) {
        super(context);
    }

    public void setOnCameraListener(OnCameraListener listener) {
        this.listener = listener;
    }

    public void takePhoto() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        if (listener != null) {
            listener.onTakePhoto(bitmap);
        }
    }

    public interface OnCameraListener {
        void onTakePhoto(Bitmap bitmap);
    }
}
