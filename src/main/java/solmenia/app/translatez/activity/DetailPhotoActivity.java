/*
 * Shows one saved photo translation. It reads the record id from the intent, loads the image with
 * Glide and draws the translation over it as an overlay in line mode or block mode. onCreate fills
 * the base class's layout fields, loads the record and stops if there is none, then starts the
 * image load. The overlay is built only after the bitmap arrives, because both overlay views draw
 * on that bitmap. A radio group rebuilds the overlay in the other mode, and the star button
 * updates the record in memory while a background task saves the flag.
 */
package solmenia.app.translatez.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import callback.BlockViewListener;
import callback.LineViewListener;
import callback.StarSyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import views.ImageBlockOverlay;
import views.ImagePreview;
import views.TextBlockOverlay;

import databinding.DetailPhotoBinding;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;

import app.ads.TranslateRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.TranslatedBlock;

public class DetailPhotoActivity extends TranslateBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Copied from historyItem.isStarred by updateStarIcon; the bookmark button flips it before
     * saving.
     */
    private boolean starred = false;

    private DetailPhotoBinding binding;
    /**
     * Set in the Glide callback and null until then; showBitmapView and both overlay views use it.
     */
    private Bitmap bitmap;

    /**
     * These static wrappers let code outside this class, given the activity, reach its private
     * methods.
     */
    public static void showOverlayCallback(DetailPhotoActivity a) {
        a.showOverlay();
    }

    public static void saveStarredCallback(DetailPhotoActivity a, boolean starred) {
        a.saveStarred(starred);
    }

    public static void showPanelCallback(DetailPhotoActivity a) {
        a.showPanel();
    }

    private void updateStarIcon() {
        starred = historyItem.isStarred();

        if (starred) {
            binding.starButton.setImageResource(R.drawable.ic_star_filled);
        } else {
            binding.starButton.setImageResource(R.drawable.ic_star_empty_white);
        }
    }

    /**
     * If the record has no file path, nothing loads and showBitmapView never runs.
     */
    private void loadImage() {
        if (historyItem.getFilePath() != null) {
            RequestBuilder<Bitmap> thumbnailRequest = Glide
                    .with(getApplicationContext())
                    .asBitmap()
                    .load(historyItem.getFilePath())
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            thumbnailRequest.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false leaves the failure to Glide's normal handling, and no
                    // preview is shown.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // The bitmap is stored before the UI-thread post, so showBitmapView finds it
                    // when it runs.
                    bitmap = resource;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBitmapView();
                        }
                    });
                    // Returning true tells Glide that the resource has been consumed here.
                    return true;
                }
            }).submit();
        }
    }

    /**
     * A missing record finishes the activity, and onCreate then returns early. With no lines,
     * block mode is forced and the selector is hidden. With lines but no blocks, only the selector
     * is hidden and isLineMode keeps its value.
     */
    private void loadTranslation() {
        String id = getIntent().getStringExtra("detect_object_id_extra");

        historyItem = TranslateRepository.getInstance().findRecord(id);

        if (historyItem == null) {
            finish();
            return;
        } else {
            if (historyItem.getLineItems() == null || historyItem.getLineItems().size() == 0) {
                isLineMode = false;
                binding.typeRadioGroup.setVisibility(View.GONE);
            } else {
                if (historyItem.getBlockItems() == null || historyItem.getBlockItems().size() == 0) {
                    binding.typeRadioGroup.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adds the image preview first and then builds the overlay for the current mode, so the
     * overlay has the bitmap it needs; finally it passes the bitmap to the base class.
     */
    private void showBitmapView() {
        ImagePreview bitmapPreviewView = new ImagePreview(getApplicationContext(), bitmap);
        bitmapPreviewView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17.0f));
        binding.imageContainer.addView(bitmapPreviewView);

        buildTranslationView();
        setPreviewBitmap(bitmap);
    }

    private void showPanel() {
        overlayContainer.setVisibility(View.VISIBLE);
    }

    private void showOverlay() {
        overlayContainer.setVisibility(View.VISIBLE);
    }

    private void saveStarred(boolean value) {
        TranslateRepository.getInstance().updateStarred(historyItem, value);
    }

    /**
     * Clears the overlay first, so switching modes replaces the old view instead of stacking on
     * it. Each view gets new TranslatedBlock objects built from the record's blocks, not the record's
     * own list.
     */
    private void buildTranslationView() {
        List<TranslatedBlock> blockCopies = new ArrayList<>();

        overlayContainer.removeAllViewsInLayout();

        if (isLineMode) {
            List<TranslatedBlock> lineItems = historyItem.getLineItems();

            for (TranslatedBlock item : lineItems) {
                blockCopies.add(new TranslatedBlock(item));
            }

            ImageBlockOverlay lineTranslationView = new ImageBlockOverlay(getApplicationContext(), bitmap, blockCopies, new LineViewListener(this));
            lineTranslationView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f));
            // The touch listener keeps this overlay so that a changed choice can redraw it.
            lineTranslationView.setOnViewTouchedListener(new LineViewTouchListener(this, lineTranslationView));
            overlayContainer.addView(lineTranslationView);
        } else {
            List<TranslatedBlock> blockItems = historyItem.getBlockItems();

            for (TranslatedBlock item : blockItems) {
                blockCopies.add(new TranslatedBlock(item));
            }

            TextBlockOverlay blockTranslationView = new TextBlockOverlay(getApplicationContext(), bitmap, blockCopies, new BlockViewListener(this));
            blockTranslationView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f));
            blockTranslationView.setOnViewTouchedListener(new BlockViewTouchListener(this, blockTranslationView));
            overlayContainer.addView(blockTranslationView);
        }
    }

    /**
     * The save runs on a new thread, and the record in memory, its updated date and the icon
     * change at once without waiting for it. Only starring is logged, not unstarring.
     */
    private void setStarred(boolean value) {
        Thread starThread = new Thread(new StarSyncTask(this, value));
        starThread.start();

        historyItem.setStarred(value);
        historyItem.setUpdatedDate(new Date());
        updateStarIcon();

        if (value) {
            MainApplication.logEvent("starred_translation", 1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the back handling so that the slide-down animation is used for the exit.
        overridePendingTransition(R.anim.activity_translate_none, R.anim.activity_translate_go_down);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_line_button) {
            isLineMode = true;
            overlayContainer.setVisibility(View.VISIBLE);
            buildTranslationView();
            MainApplication.logEvent("show_line_type", 1);
        } else if (checkedId == R.id.radio_blocks_button) {
            isLineMode = false;
            overlayContainer.setVisibility(View.VISIBLE);
            buildTranslationView();
            MainApplication.logEvent("show_block_type", 1);
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_back_button) {
            finish();
            overridePendingTransition(R.anim.activity_translate_none, R.anim.activity_translate_go_down);
        } else if (id == R.id.mode_switch_button) {
            switchMode();
        } else if (id == R.id.bookmark_button) {
            // The local flag flips first, and setStarred then writes it to the record and
            // refreshes the icon from it.
            starred = !starred;
            setStarred(starred);
        } else if (id == R.id.info_button) {
            showInfo();
        } else if (id == R.id.close_button) {
            overlayContainer.setVisibility(View.INVISIBLE);
        } else if (id == R.id.reopen_button) {
            // Showing the container again also asks it to redraw.
            overlayContainer.setVisibility(View.VISIBLE);
            overlayContainer.invalidate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DetailPhotoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        overridePendingTransition(R.anim.activity_translate_go_up, R.anim.activity_translate_drag_out);

        // The binding's views are handed to the base class fields here; overlayContainer must be
        // set before any overlay is built.
        headerView = binding.headerLayout;
        controlLayout = binding.controlLayout;
        overlayContainer = binding.overlayLayout;
        footerLayout = binding.footerLayout;
        bottomLayout = binding.bottomLayout;

        // The listener is attached before loadTranslation, which may hide the radio group.
        binding.typeRadioGroup.setOnCheckedChangeListener(this);

        loadTranslation();
        // The activity is already finishing when the record was not found
        if (historyItem == null) {
            return;
        }
        // Reached only when a record exists, because loadImage and updateStarIcon both read
        // historyItem.
        loadImage();
        updateStarIcon();

        setupBottomLayout();
    }
}
