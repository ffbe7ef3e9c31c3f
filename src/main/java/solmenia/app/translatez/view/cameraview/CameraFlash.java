package solmenia.app.translatez.view.cameraview;

/** Flash setting of {@link CameraView}. */
public enum CameraFlash {
    OFF, ON
}
