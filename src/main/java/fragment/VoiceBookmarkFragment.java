/*
 * Bookmark list for the Voice tab; its constructor gives BookmarkFragment the tab's name and
 * false.
 */
package fragment;

import type.TabType;

/** Bookmarked voice translations. */
public class VoiceBookmarkFragment extends BookmarkFragment {
    public VoiceBookmarkFragment() {
        super(TabType.Voice.name(), false);
    }
}
