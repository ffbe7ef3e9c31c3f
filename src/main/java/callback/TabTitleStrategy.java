/*
 * TabLayoutMediator calls onConfigureTab once per page; each call passes the held titles, the tab
 * and its position to BookmarkTranslateActivity.setTabTitle.
 */
package callback;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import solmenia.app.translatez.activity.BookmarkTranslateActivity;

/** Names the bookmark tabs from the given titles. */
public final class TabTitleStrategy implements TabLayoutMediator.TabConfigurationStrategy {
    public final String[] titles;

    public TabTitleStrategy(String[] titles) {
        this.titles = titles;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        BookmarkTranslateActivity.setTabTitle(titles, tab, position);
    }
}
