/*
 * An OpenCV camera view that also works the device camera directly through the base class's
 * mCamera, so every method except the constructor needs the camera the base view has opened. Zoom
 * and torch changes read the full parameter set, edit one value and write it all back. takePicture
 * pauses frame delivery around the capture.
 */
package com.torlevio;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import org.opencv.android.JavaCameraView;

/**
 * The main screen's OpenCV camera view, with zoom, torch and a still shot.
 */
public class SNMCameraView extends JavaCameraView {

    public SNMCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The camera permission comes from the manifest; the screen is a plain Activity, not OpenCV's
        // CameraActivity that sets this flag, and without it the view never opens the camera.
        setCameraPermissionGranted();
    }

    public void setZoom(int zoom) {
        // Example: a request of 50 on a camera whose maximum is 30 sets zoom 30.
        Camera.Parameters params = mCamera.getParameters();
        params.setZoom(Math.min(zoom, params.getMaxZoom()));
        mCamera.setParameters(params);
    }

    /** The camera's maximum zoom. */
    public int getMaxZoom() {
        return mCamera.getParameters().getMaxZoom();
    }

    public void setFlash(boolean on) {
        Camera.Parameters params = mCamera.getParameters();
        params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(params);
    }

    /** Takes a still picture; the preview frames start again once the callback restarts the preview. */
    public void takePicture(final Camera.PictureCallback callback) {
        // No frames reach the view while the shot is being taken.
        mCamera.setPreviewCallback(null);
        mCamera.takePicture(null, null, (data, camera) -> {
            callback.onPictureTaken(data, camera);
            // Inside the lambda, this is the view itself, so the view becomes the frame receiver
            // again once the caller's callback has run.
            camera.setPreviewCallback(this);
        });
    }

    /**
     * These three getters expose the base view's scale and frame size as the base class last set
     * them.
     */
    public float getScale() {
        return mScale;
    }

    public int getInitWidth() {
        return mFrameWidth;
    }

    public int getInitHeight() {
        return mFrameHeight;
    }
}
