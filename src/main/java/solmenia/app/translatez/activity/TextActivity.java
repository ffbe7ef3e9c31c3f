/*
 * Shows a text result passed in the intent, with an optional title, under a toolbar that offers
 * copy and share for the trimmed text.
 */
package solmenia.app.translatez.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import databinding.TextBinding;

import solmenia.app.translatez.R;

import util.ClipboardUtils;

public class TextActivity extends UpgradeActivity {
    private TextBinding binding;

    private void showTextResult() {
        String resultText = getIntent().getStringExtra("text_result_extra");
        binding.resultTextView.setText(resultText);

        String title = getIntent().getStringExtra("text_title_extra");

        // Without a title extra, the activity keeps its default title.
        if (title != null)
            setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = TextBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Assigned for setupBottomLayout, which runs at the end of onCreate.
        bottomLayout = binding.bottomLayout;

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        showTextResult();

        setupBottomLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes and returns at once. Copy and share act on the trimmed text and then fall
        // through to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_copy) {
            ClipboardUtils.copyText(getApplicationContext(), binding.resultTextView.getText().toString().trim());
        } else if (id == R.id.action_share) {
            shareText(binding.resultTextView.getText().toString().trim());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
