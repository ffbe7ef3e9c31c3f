/*
 * Inflates the photo translation layout and caches its views, including the CameraView and
 * PhotoContainer, in final fields. The root LinearLayout serves as contentLayout and is what
 * getRoot() returns. inflate passes no parent, so the caller must attach the root. A missing id
 * leaves its field null, and a root that is not a LinearLayout makes the cast in inflate throw.
 * The fields never change, so each new inflation needs a new binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import solmenia.app.translatez.R;
import solmenia.app.translatez.view.cameraview.CameraView;
import views.PhotoContainer;

/** View binding for res/layout/activity_photo_translate.xml, written by hand. */
public final class ActivityPhotoTranslateBinding {
    public final LinearLayout contentLayout;
    public final LinearLayout headerLayout;
    public final LinearLayout actionBar;
    public final LinearLayout languageLayout;
    public final TextView sourceLanguageText;
    public final TextView targetLanguageText;
    public final RadioGroup displayModeGroup;
    public final RadioButton lineRadioButton;
    public final CameraView cameraView;
    public final PhotoContainer photoContainer;
    public final LinearLayout photoPreviewContainer;
    public final LinearLayout overlayContainer;
    public final LinearLayout loadingLayout;
    public final LinearProgressIndicator progressIndicator;
    public final LinearLayout noTextLayout;
    public final LinearLayout cameraControls;
    public final ImageButton flashButton;
    public final LinearLayout photoActions;
    public final LinearLayout resultLayout;
    public final ImageButton starButton;
    public final LinearLayout bottomLayout;

    private ActivityPhotoTranslateBinding(LinearLayout root) {
        contentLayout = root;
        headerLayout = root.findViewById(R.id.header_layout);
        // The field name differs from its id, photo_action_bar; renaming either side must keep
        // this lookup in step.
        actionBar = root.findViewById(R.id.photo_action_bar);
        languageLayout = root.findViewById(R.id.language_layout);
        sourceLanguageText = root.findViewById(R.id.source_language_text);
        targetLanguageText = root.findViewById(R.id.target_language_text);
        displayModeGroup = root.findViewById(R.id.display_mode_group);
        lineRadioButton = root.findViewById(R.id.line_radio_button);
        // findViewById casts to the field's type, so the views under these ids must be CameraView
        // and PhotoContainer or construction throws ClassCastException.
        cameraView = root.findViewById(R.id.camera_view);
        photoContainer = root.findViewById(R.id.photo_container);
        photoPreviewContainer = root.findViewById(R.id.photo_preview_container);
        overlayContainer = root.findViewById(R.id.overlay_container);
        loadingLayout = root.findViewById(R.id.loading_layout);
        progressIndicator = root.findViewById(R.id.progress_indicator);
        noTextLayout = root.findViewById(R.id.no_text_layout);
        cameraControls = root.findViewById(R.id.camera_controls);
        // Typed ImageButton, unlike the ImageView star in the detail binding; the layout's view
        // must be an ImageButton or a subclass of it.
        flashButton = root.findViewById(R.id.flash_button);
        photoActions = root.findViewById(R.id.photo_actions);
        resultLayout = root.findViewById(R.id.result_layout);
        starButton = root.findViewById(R.id.star_button);
        bottomLayout = root.findViewById(R.id.bottom_layout);
    }

    public static ActivityPhotoTranslateBinding inflate(LayoutInflater inflater) {
        return new ActivityPhotoTranslateBinding((LinearLayout) inflater.inflate(R.layout.activity_photo_translate, null, false));
    }

    public LinearLayout getRoot() {
        return contentLayout;
    }
}
