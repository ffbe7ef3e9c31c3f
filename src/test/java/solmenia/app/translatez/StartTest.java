package solmenia.app.translatez;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import model.HistoryItem;
import app.ads.TranslateRepository;
import solmenia.app.translatez.activity.PhotoTranslateActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RealPictures.class)
public class StartTest {
    @Test
    public void photoIsTranslated() throws Exception {
        TestSupport.reset();
        TranslateRepository.getInstance().saveTypeLanguage(new model.RecentLanguage("3", "TO"));
        File file = TestSupport.picture("Hello world", "The red house");
        PhotoTranslateActivity a = Robolectric.buildActivity(PhotoTranslateActivity.class,
                new android.content.Intent().putExtra("uri_extra", android.net.Uri.fromFile(file).toString())).setup().get();
        a.findViewById(0x7f0800a9).performClick();
        TestSupport.await(() -> TranslateRepository.getInstance().getRecords(false).size() > 0);
        HistoryItem item = TranslateRepository.getInstance().getRecords(false).get(0);
        System.out.println("TEXT: " + item.getText());
        for (model.TranslatedBlock b : item.getLineItems()) System.out.println(b.getSourceText() + " -> " + b.getTargetText() + " " + b.getLeft() + "," + b.getTop() + "," + b.getRight() + "," + b.getBottom());
    }
}
