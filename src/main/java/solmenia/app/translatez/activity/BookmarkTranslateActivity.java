/*
 * Shows saved translations in two pager tabs, text at position 0 and voice at position 1, with an
 * edit mode for selecting and deleting entries. onCreate reads the starting tab from the intent,
 * colors the tabs, builds the pager and tab mediator, and resets edit state. The options menu is
 * created afterwards and then syncs the edit item with the current tab. Play, delete and the edit
 * toggle are each sent to the fragment on the visible page, which is fetched from the adapter by
 * index. Fragments call back through updateMenuVisibility, enterEditMode and returnTranslationId;
 * the last of these finishes with the chosen id as the result.
 */
package solmenia.app.translatez.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import adapter.BookmarkPagerAdapter;

import callback.TabTitleStrategy;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import databinding.BookmarkTranslateBinding;

import solmenia.app.translatez.R;

import fragment.TextBookmarkFragment;
import fragment.VoiceBookmarkFragment;

import app.ads.DialogHelper;

import listener.MenuStateListener;

import type.TabType;

public class BookmarkTranslateActivity extends UpgradeActivity implements MenuStateListener {
    private BookmarkTranslateBinding binding;
    /**
     * The tab the screen was opened from. It is compared with TabType.Text to choose colors and is
     * passed to the pager adapter, and it stays 0 when the extra is absent.
     */
    private int fromTabIndex = 0;
    /**
     * Stays null until onCreateOptionsMenu runs, which is after onCreate, so most callers check it
     * before calling setEditMode.
     */
    private MenuItem editMenuItem;
    /**
     * True while the current page is in selection mode; the menu title and the edit bar follow it.
     */
    private boolean editMode = false;

    private BookmarkPagerAdapter pagerAdapter;

    @Override
    public void updateMenuVisibility(boolean visible, boolean fragmentForText) {
        if (editMenuItem != null) {
            boolean isTextTab = binding.viewPager.getCurrentItem() == 0;

            if ((isTextTab && fragmentForText) || (!isTextTab && !fragmentForText)) {
                editMenuItem.setVisible(visible);
            }
        }
    }

    @Override
    public void enterEditMode() {
        if (editMenuItem != null) {
            setEditMode(true);
        }
    }

    /**
     * A page whose fragment the adapter does not return yet is skipped, and nothing plays.
     */
    private void playCurrent() {
        boolean isTextTab = binding.viewPager.getCurrentItem() == 0;
        if (isTextTab) {
            TextBookmarkFragment f = (TextBookmarkFragment) pagerAdapter.getFragment(0);
            if (f != null) f.playCurrent();
        } else {
            VoiceBookmarkFragment f = (VoiceBookmarkFragment) pagerAdapter.getFragment(1);
            if (f != null) f.playCurrent();
        }
    }

    /**
     * On a tab change, shows the edit item only if the new tab's fragment has entries and takes
     * the other tab's fragment out of edit mode. The pager index already points at the new tab, so
     * the closing setEditMode(false) reaches the new fragment as well, and both end up out of edit
     * mode.
     */
    private void onTabSelected(int index) {
        if (editMenuItem != null) {
            boolean hasItems;
            if (index == 0) {
                TextBookmarkFragment f = (TextBookmarkFragment) pagerAdapter.getFragment(0);
                hasItems = f != null && f.hasItems();
                if (editMode) {
                    VoiceBookmarkFragment voiceFragment = (VoiceBookmarkFragment) pagerAdapter.getFragment(1);
                    if (voiceFragment != null) voiceFragment.setEditMode(false);
                }
            } else {
                VoiceBookmarkFragment f = (VoiceBookmarkFragment) pagerAdapter.getFragment(1);
                hasItems = f != null && f.hasItems();
                if (editMode) {
                    TextBookmarkFragment textFragment = (TextBookmarkFragment) pagerAdapter.getFragment(0);
                    if (textFragment != null) textFragment.setEditMode(false);
                }
            }
            this.editMenuItem.setVisible(hasItems);
            setEditMode(false);
        }
    }

    private void setupTabListener() {
        // Only selection is handled; reselecting a tab or leaving one does nothing.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                BookmarkTranslateActivity.this.onTabSelected(index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * Any fromTabIndex other than the text value gets the voice colors for the tab strip and edit
     * text, and the icon gets the matching accent tint.
     */
    private void applyTabColors() {
        int color;

        if (this.fromTabIndex == TabType.Text.getValue()) {
            color = getResources().getColor(R.color.colorTextPrimary);
        } else {
            color = getResources().getColor(R.color.colorVoiceSecondary);
        }
        binding.tabLayout.setBackground(new ColorDrawable(color));
        binding.editActionText.setTextColor(color);

        binding.editActionIcon.setColorFilter(ResourcesCompat.getColor(getResources(),
                fromTabIndex == TabType.Text.getValue() ? R.color.colorTextAccent : R.color.colorVoiceAccent, getTheme()));
    }


    /**
     * Unlike setEditMode, this touches no fragment and accepts a null menu item, so it can run in
     * onCreate before the menu exists.
     */
    private void resetEditState() {
        editMode = false;
        if (editMenuItem != null) {
            editMenuItem.setTitle(getString(R.string.action_edit));
        }
        binding.editActionText.setVisibility(View.GONE);
        binding.editActionIcon.setVisibility(View.GONE);
    }


    private void setupPager() {
        // The last argument tells the adapter whether the screen was opened from the text tab.
        pagerAdapter = new BookmarkPagerAdapter(getSupportFragmentManager(), getLifecycle(), fromTabIndex == TabType.Text.getValue());
        binding.viewPager.setAdapter(pagerAdapter);
        // With swiping off, pages change only through the tab strip, and its listener handles each
        // switch.
        binding.viewPager.setUserInputEnabled(false);

        // Set up the TabMediator
        String[] titles = new String[]{
                getString(R.string.tab_text_title),
                getString(R.string.tab_voice_title)
        };

        TabLayoutMediator mediator = new TabLayoutMediator(
                binding.tabLayout,
                binding.viewPager,
                new TabTitleStrategy(titles)
        );
        mediator.attach();
    }

    /**
     * The position indexes titles directly, so it must be 0 or 1 for the two-title array built in
     * setupPager.
     */
    public static void setTabTitle(String[] titles, TabLayout.Tab tab, int position) {
        setTabText(titles, tab, position);
    }

    private static void setTabText(String[] mTabTitles,
                                   TabLayout.Tab tab, int position) {
        tab.setText(mTabTitles[position]);
    }

    /**
     * Requires a non-null editMenuItem. It switches the menu title between Done and Edit, shows or
     * hides the edit bar, and forwards the flag only to the fragment of the current page.
     */
    private void setEditMode(boolean value) {
        editMode = value;
        editMenuItem.setTitle(getString(editMode ? R.string.action_done : R.string.action_edit));
        binding.editActionText.setVisibility(editMode ? View.VISIBLE : View.GONE);
        binding.editActionIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);

        boolean isTextTab = binding.viewPager.getCurrentItem() == 0;
        if (isTextTab) {
            TextBookmarkFragment f = (TextBookmarkFragment) pagerAdapter.getFragment(0);
            if (f != null) f.setEditMode(editMode);
        } else {
            VoiceBookmarkFragment f = (VoiceBookmarkFragment) pagerAdapter.getFragment(1);
            if (f != null) f.setEditMode(editMode);
        }
    }

    /**
     * The current page's fragment must exist here, because the adapter's result is used without a
     * check; the same holds for hasSelection.
     */
    private void deleteSelected() {
        boolean isTextTab = binding.viewPager.getCurrentItem() == 0;
        if (isTextTab) {
            ((TextBookmarkFragment) pagerAdapter.getFragment(0)).deleteSelected();
        } else {
            ((VoiceBookmarkFragment) pagerAdapter.getFragment(1)).deleteSelected();
        }
    }

    private boolean hasSelection() {
        boolean isTextTab = binding.viewPager.getCurrentItem() == 0;
        if (isTextTab) {
            return ((TextBookmarkFragment) pagerAdapter.getFragment(0)).hasSelection();
        } else {
            return ((VoiceBookmarkFragment) pagerAdapter.getFragment(1)).hasSelection();
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.play_button) {
            playCurrent();
        } else if (id == R.id.delete_button) {
            // The confirmation appears only when the current fragment has something selected. On
            // confirm, the selection is deleted and edit mode is toggled.
            if (hasSelection()) {
                DialogHelper.getInstance().showConfirmDialog(this, null, getString(R.string.alert_delete_message),
                        getString(R.string.action_delete), getString(R.string.action_close), new DialogHelper.ActionCallback() {
                            @Override
                            public void onPositive() {
                                deleteSelected();
                                setEditMode(!editMode);
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = BookmarkTranslateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Assigned for setupBottomLayout, which runs at the end of onCreate.
        bottomLayout = binding.bottomLayout;

        // If the extra cannot be read, the exception is only printed and fromTabIndex stays 0.
        try {
            this.fromTabIndex = getIntent().getIntExtra("from_tab_index_extra", 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_bookmark_translate));

        applyTabTheme(fromTabIndex);

        applyTabColors();
        setupPager();
        setupTabListener();
        resetEditState();

        setupBottomLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        this.editMenuItem = menu.findItem(R.id.action_edit);

        // The pager already exists at this point, so the edit item's visibility is matched to the
        // current page; onTabSelected also clears edit mode.
        if (pagerAdapter != null) {
            onTabSelected(binding.viewPager.getCurrentItem());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_edit) {
            setEditMode(!editMode);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void returnTranslationId(String translationId, boolean isText) {
        Intent result = new Intent();
        result.putExtra("text_translate_id_extra", translationId);
        result.putExtra("from_history_extra", isText);
        setResult(RESULT_OK, result);
        finish();
    }
}
