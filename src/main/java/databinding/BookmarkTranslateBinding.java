/*
 * Inflates the bookmark screen's layout and caches its toolbar, tabs, edit action views, pager and
 * bottom area in final fields. inflate passes no parent, so the caller attaches getRoot(); a
 * missing id leaves its field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import solmenia.app.translatez.R;

/** View binding for res/layout/bookmark_translate.xml, written by hand. */
public final class BookmarkTranslateBinding {
    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final ImageView editActionIcon;
    public final TextView editActionText;
    public final ViewPager2 viewPager;
    public final LinearLayout bottomLayout;
    /**
     * The inflated root, kept apart because the public fields hold only its children.
     */
    private final LinearLayout root;

    private BookmarkTranslateBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        tabLayout = root.findViewById(R.id.tab_layout);
        editActionIcon = root.findViewById(R.id.edit_action_icon);
        editActionText = root.findViewById(R.id.edit_action_text);
        viewPager = root.findViewById(R.id.view_pager);
        bottomLayout = root.findViewById(R.id.bottom_layout);
    }

    public static BookmarkTranslateBinding inflate(LayoutInflater inflater) {
        // The cast throws if the layout's root is not a LinearLayout.
        return new BookmarkTranslateBinding((LinearLayout) inflater.inflate(R.layout.bookmark_translate, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
