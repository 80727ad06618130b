/*
 * Chooses the question list for the category id passed in the intent and shows one row per
 * question. A tap on a row opens FaqAnswerActivity with the question and an answer text. Before it
 * is passed on, that answer's PDF placeholders are replaced by Markdown links to the attached
 * files. The inner adapter builds each answer only when its row is tapped, from the fields of the
 * item bound to that row. The answer screen just renders the text it receives.
 */
package se.zenrera.falcon.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import se.zenrera.falcon.BuildConfig;
import se.zenrera.falcon.R;
import se.zenrera.falcon.network.mtrGatewayModels.FAQAttachedPdf;
import se.zenrera.falcon.network.mtrGatewayModels.FAQMenu;
import se.zenrera.falcon.network.mtrGatewayModels.FAQQuestionAndAnswer;
import se.zenrera.falcon.network.mtrGatewayModels.FAQQuestionAndAnswerFields;

/**
 * Lists the questions of one category, taken from the menu that FaqCategoriesActivity stored
 * statically. Without that menu, e.g. after the process was restarted, the screen closes and the
 * categories screen loads it again.
 */
public class FaqQuestionActivity extends AppCompatActivity {

    /**
     * Intent extra for the category. The value 0, which is also the default when the extra is
     * missing, selects the top questions; n of 1 or more selects the n-th top category.
     */
    public static final String CATEGORY_ID = "category_id";

    private RecyclerView faqQuestionsRecyclerView;
    private FaqQuestionsAdapter faqQuestionsAdapter;
    /**
     * The adapter receives this same list reference, so both read the same entries.
     */
    public List<FAQQuestionAndAnswer> mQuestionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_question);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent = getIntent();
        int categoryId = intent.getIntExtra(CATEGORY_ID, 0);
        FAQMenu faqMenu = FaqCategoriesActivity.faqMenu;
        if (faqMenu == null) {
            finish();
            return;
        }

        // Category 0 shows the top questions, others are 1-based category positions
        if (categoryId == 0) {
            mQuestionsList = faqMenu.getTopQuestions();
        } else {
            // Example: categoryId 3 reads getTopCategories().get(2), the third category, and shows
            // its questions.
            mQuestionsList = faqMenu.getTopCategories().get(categoryId - 1).getFields().getQuestionAndAnswer();
        }


        faqQuestionsRecyclerView = findViewById(R.id.faq_questions_recycler_view);
        faqQuestionsAdapter = new FaqQuestionsAdapter(mQuestionsList);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        faqQuestionsRecyclerView.setLayoutManager(layoutManager);
        faqQuestionsRecyclerView.setAdapter(faqQuestionsAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                faqQuestionsRecyclerView.getContext(),
                layoutManager.getOrientation()
        );
        faqQuestionsRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return from an answer screen. The question list itself is not
        // reloaded here.
        faqQuestionsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public class FaqQuestionsAdapter extends RecyclerView.Adapter<FaqQuestionsAdapter.QuestionViewHolder> {

        private final List<FAQQuestionAndAnswer> mValues;

        public FaqQuestionsAdapter(List<FAQQuestionAndAnswer> mValues) {
            this.mValues = mValues;
        }

        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.faq_question_item, parent, false);
            return new QuestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final QuestionViewHolder holder, int position) {
            // The item is kept on the holder so the click listener reads whatever item was bound
            // to this row most recently. A captured position could go stale after the holder is
            // recycled.
            holder.mItem = mValues.get(position);
            holder.mQuestionTextView.setText(mValues.get(position).getFields().getQuestion());
            holder.mView.setOnClickListener(view -> {
                Intent intent = new Intent(view.getContext(),FaqAnswerActivity.class);
                intent.putExtra(FaqAnswerActivity.QUESTION,holder.mItem.getFields().getQuestion());
                // The answer text with PDF links is built only at tap time, not at every bind.
                intent.putExtra(FaqAnswerActivity.ANSWER, prepareAnswer(holder.mItem.getFields()));
                view.getContext().startActivity(intent);
            });
        }

        /**
         * Placeholders [PDF1] to [PDF4] are handled in turn. Each is paired with its own
         * attachment and link text, and each call receives the text returned by the one before it.
         */
        private String prepareAnswer(FAQQuestionAndAnswerFields data) {
            String answer = data.getAnswer();

            answer = preparePdfLink(data.getAttachedPdf(),data.getAttachedPdfLinkText(),answer,"[PDF1]");
            answer = preparePdfLink(data.getAttachedPdf2(),data.getAttachedPdf2LinkText(),answer,"[PDF2]");
            answer = preparePdfLink(data.getAttachedPdf3(),data.getAttachedPdf3LinkText(),answer,"[PDF3]");
            answer = preparePdfLink(data.getAttachedPdf4(),data.getAttachedPdf4LinkText(),answer,"[PDF4]");

            return answer;
        }

        // Replaces the placeholder with a markdown link to the attached PDF
        private String preparePdfLink(FAQAttachedPdf attachedPdf, String attachedPdfLinkText, String answer, String pattern) {
            // When there is no attachment the text comes back unchanged, so a matching placeholder
            // stays in the answer as typed.
            if(attachedPdf == null){
                return answer;
            }
            String link = BuildConfig.BASE_URL_CONTENTFUL + "assets/contentful/" + attachedPdf.getFields().getFile().getFileName();

            // String.replace changes every occurrence, so a placeholder repeated in the answer
            // becomes a link each time. Example: link text "Price list" produces "[Price
            // list](…/assets/contentful/guide.pdf)".
            return answer.replace(pattern,String.format("[%s](%s)",attachedPdfLinkText,link));
        }

        @Override
        public int getItemCount() {
            // Matches the list chosen in onCreate. An empty category shows no rows.
            return mValues.size();
        }

        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mQuestionTextView;
            public FAQQuestionAndAnswer mItem;

            public QuestionViewHolder(View view) {
                super(view);
                mView = view;
                mQuestionTextView = view.findViewById(R.id.faq_question_text);
            }

            @Override
            public String toString() {
                // Appends the current question text to the default holder description.
                return super.toString() + mQuestionTextView.getText();
            }
        }
    }


}
