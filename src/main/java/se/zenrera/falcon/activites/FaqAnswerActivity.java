/*
 * Shows one FAQ question and its answer, both taken from the starting intent. The answer is
 * rendered as Markdown into a text view, and each link tap in it is sent to an external viewer
 * through ACTION_VIEW. The toolbar's up arrow closes the screen.
 */
package se.zenrera.falcon.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import ru.noties.markwon.Markwon;

import se.zenrera.falcon.R;
import se.zenrera.falcon.utils.LoggerUtil;

public class FaqAnswerActivity extends AppCompatActivity {

    /**
     * Intent extra keys that FaqQuestionActivity fills. ANSWER already holds Markdown in which the
     * PDF placeholders have become links.
     */
    public static final String QUESTION = "question";
    public static final String ANSWER = "answer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_answer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView questionTextView = findViewById(R.id.faq_question);
        TextView answerTextView = findViewById(R.id.faq_answer);
        Intent intent = getIntent();
        questionTextView.setText(intent.getStringExtra(QUESTION));
        Markwon.setMarkdown(answerTextView, intent.getStringExtra(ANSWER));
        // Relative links are resolved against the website
        // Every link tap ends here and returns true, so only this listener handles it; the link
        // opens in whichever app accepts ACTION_VIEW.
        answerTextView.setMovementMethod(BetterLinkMovementMethod.linkifyHtml(answerTextView).setOnLinkClickListener((tv, url) -> {
            Uri uri = Uri.parse(url);
            if (uri.isAbsolute()) {
                openURI(uri);
            }
            else {
                openURI(Uri.parse("https://www.railapp.example/" + url));
            }
            // The log call comes after either branch has started the viewer, so it runs for both
            // kinds of link.
            LoggerUtil.log("URL",url);
            return true;
        }));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This is the up arrow enabled in onCreate. Finishing the activity goes back to the
        // question list.
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If no installed app accepts ACTION_VIEW for the URI, startActivity throws
     * ActivityNotFoundException inside the link listener.
     */
    private void openURI(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }
}
