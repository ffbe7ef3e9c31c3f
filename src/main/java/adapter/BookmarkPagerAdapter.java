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
    private final FragmentManager fragmentManager;
    private final boolean isTextTheme;

    public BookmarkPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, boolean isTextTheme) {
        super(fragmentManager, lifecycle);
        this.fragmentManager = fragmentManager;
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

    /** The fragment of this position, or null if there is none yet. */
    public Fragment getFragment(int position) {
        if (fragments[position] == null) {
            // After a recreate the fragment manager restores the pages under FragmentStateAdapter's tag.
            fragments[position] = fragmentManager.findFragmentByTag("f" + getItemId(position));
        }
        return fragments[position];
    }
}
