/*
 * Puts a SurfaceView inside the layout and runs camera 0's preview on it between start and stop.
 * The flash setting is stored in a field and pushed to the camera whenever one is open. Picture
 * bytes go to every registered CameraCallback on the main thread. The preview can begin in start
 * or in surfaceCreated, whichever happens once both the camera and the surface exist.
 */
package solmenia.app.translatez.view.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** The back camera's preview, over android.hardware.Camera, with picture taking and flash. */
@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private final List<CameraCallback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private CameraFlash flash = CameraFlash.OFF;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    public void addCallback(CameraCallback callback) {
        callbacks.add(callback);
    }

    /** Opens camera 0 and starts its preview; does nothing without a camera or when started. */
    public void start() {
        // Calling start again while a camera is open does nothing.
        if (camera != null || Camera.getNumberOfCameras() == 0) {
            return;
        }
        try {
            // A camera that cannot be opened, for example because it is in use, leaves the view
            // without a camera and with no error.
            camera = Camera.open(0);
        } catch (RuntimeException e) {
            return;
        }
        if (camera == null) {
            return;
        }
        // The preview is always rotated 90 degrees, whatever the device's rotation.
        camera.setDisplayOrientation(90);
        // The stored flash setting is applied to each newly opened camera, so a setFlash made
        // before start still takes effect.
        applyFlash(flash);
        startPreview();
    }

    public void stop() {
        if (camera != null) {
            // Setting camera to null lets a later start open the camera again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void destroy() {
        stop();
        // Clears the callbacks, so after destroy no picture is delivered even if start is called
        // again.
        callbacks.clear();
    }

    public void setFlash(CameraFlash flash) {
        this.flash = flash;
        applyFlash(flash);
    }

    public void takePicture() {
        if (camera == null) {
            return;
        }
        // Reapplying the stored flash after each shot undoes the one-shot ON set by
        // takePictureWithFlash.
        camera.takePicture(null, null, (data, cam) -> {
            applyFlash(flash);
            // The callback may run on the main thread or another thread; either way, deliver
            // always runs on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver(data);
            } else {
                mainHandler.post(() -> deliver(data));
            }
        });
    }

    /** Takes a picture with the flash on for this shot only. */
    public void takePictureWithFlash() {
        // Only the camera's setting changes here, while the flash field keeps its value for the
        // reset after the shot; without a camera, neither step does anything.
        applyFlash(CameraFlash.ON);
        takePicture();
    }

    private void deliver(byte[] jpeg) {
        // Iterates over a copy, so a callback can add callbacks during delivery without breaking
        // the loop.
        for (CameraCallback callback : new ArrayList<>(callbacks)) {
            callback.onPictureTaken(jpeg);
        }
    }

    private void applyFlash(CameraFlash mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode == CameraFlash.ON
                    ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // A camera without flash refuses the setting.
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            // The surface is not ready yet; surfaceCreated starts the preview.
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Covers the case where start ran before the surface existed.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
