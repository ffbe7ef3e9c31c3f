/*
 * Bookmark list for the Text tab; its constructor gives BookmarkFragment the tab's name and true.
 */
package fragment;

import type.TabType;

/** Bookmarked text translations. */
public class TextBookmarkFragment extends BookmarkFragment {
    public TextBookmarkFragment() {
        super(TabType.Text.name(), true);
    }
}
