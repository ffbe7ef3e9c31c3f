package solmenia.app.translatez.view.cameraview;

/** Told by {@link CameraView} when a picture is taken. */
public abstract class CameraCallback {
    /** The JPEG bytes of the picture, on the main thread. */
    public void onPictureTaken(byte[] jpeg) {
    }
}
