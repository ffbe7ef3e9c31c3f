package adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import fragment.BookmarkFragment;
import fragment.TextBookmarkFragment;
import fragment.VoiceBookmarkFragment;

/** The bookmark pages: text bookmarks at position 0, voice bookmarks at 1. */
public class BookmarkPagerAdapter extends FragmentStateAdapter {
    private final Fragment[] fragments = new Fragment[2];
    private final boolean isTextTheme;

    public BookmarkPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, boolean isTextTheme) {
        super(fragmentManager, lifecycle);
        this.isTextTheme = isTextTheme;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = position == 0 ? new TextBookmarkFragment() : new VoiceBookmarkFragment();
        Bundle args = new Bundle();
        args.putBoolean(BookmarkFragment.ARG_TEXT_THEME, isTextTheme);
        fragment.setArguments(args);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }

    /** The fragment created for this position, or null if it is not created yet. */
    public Fragment getFragment(int position) {
        return fragments[position];
    }
}
