/*
 * Inflates the photo detail layout and caches its star, image, overlay, control and footer views
 * in final fields. The caller attaches getRoot(), since inflate passes no parent; a missing id
 * leaves its field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import solmenia.app.translatez.R;

/** View binding for res/layout/detail_photo.xml, written by hand. */
public final class DetailPhotoBinding {
    public final LinearLayout headerLayout;
    /**
     * Typed ImageView, so the layout's view may be an ImageView or any subclass such as
     * ImageButton.
     */
    public final ImageView starButton;
    public final LinearLayout imageContainer;
    public final LinearLayout overlayLayout;
    public final LinearLayout controlLayout;
    public final RadioGroup typeRadioGroup;
    public final LinearLayout footerLayout;
    public final LinearLayout bottomLayout;
    private final LinearLayout root;

    private DetailPhotoBinding(LinearLayout root) {
        this.root = root;
        headerLayout = root.findViewById(R.id.header_layout);
        starButton = root.findViewById(R.id.star_button);
        imageContainer = root.findViewById(R.id.image_container);
        overlayLayout = root.findViewById(R.id.overlay_layout);
        controlLayout = root.findViewById(R.id.control_layout);
        typeRadioGroup = root.findViewById(R.id.type_radio_group);
        footerLayout = root.findViewById(R.id.footer_layout);
        bottomLayout = root.findViewById(R.id.bottom_layout);
    }

    public static DetailPhotoBinding inflate(LayoutInflater inflater) {
        // The cast throws if the layout's root is not a LinearLayout.
        return new DetailPhotoBinding((LinearLayout) inflater.inflate(R.layout.detail_photo, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
