/*
 * Handles the camera's captured JPEG: stops the camera, switches PhotoTranslateActivity to photo
 * mode with the decoded image as both original and cropped bitmap, and adds the preview.
 */
package solmenia.app.translatez.activity;

import android.graphics.BitmapFactory;
import android.os.Handler;

import solmenia.app.translatez.view.cameraview.CameraCallback;

class CameraCaptureListener extends CameraCallback {
    final PhotoTranslateActivity owner;

    CameraCaptureListener(PhotoTranslateActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onPictureTaken(byte[] jpeg) {
        super.onPictureTaken(jpeg);

        this.owner.binding.cameraView.stop();
        this.owner.showCamera = false;
        this.owner.originalBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        this.owner.croppedBitmap = this.owner.originalBitmap;

        this.owner.setPreviewBitmap(this.owner.croppedBitmap);

        this.owner.addPhotoPreview();

        // The layout refresh and a fresh detection, with an ad, follow 300 ms later through a
        // Handler on this thread.
        new Handler().postDelayed(() -> refreshAfterCapture(), 300);
    }

    private void refreshAfterCapture() {
        this.owner.updateCameraLayout();
        this.owner.restartDetection(true);
    }
}
