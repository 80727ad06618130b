/*
 * Shows the FAQ categories in a list and fetches the site content from the gateway each time the
 * screen resumes. The content is in Swedish or English, chosen by the device language. The fetched
 * FAQ menu goes both into the adapter and into a static field, which FaqQuestionActivity reads
 * when a category is opened. The progress bar is hidden once a response has been shown.
 */
package se.zenrera.falcon.activites;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

import se.zenrera.falcon.R;
import se.zenrera.falcon.adapters.FaqCategoriesAdapter;
import se.zenrera.falcon.network.MtrGatewayRestProvider;
import se.zenrera.falcon.network.mtrGatewayModels.FAQMenu;

public class FaqCategoriesActivity extends AppCompatActivity {

    /**
     * Static so that FaqQuestionActivity can read the last loaded menu without an intent. It stays
     * null in a new process until a load succeeds.
     */
    public static FAQMenu faqMenu;
    private RecyclerView faqCategoriesRecyclerView;
    private FaqCategoriesAdapter faqCategoriesAdapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_categories);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        faqCategoriesRecyclerView = findViewById(R.id.faq_categories_recycler_view);
        // The adapter starts with no menu; getFaqData supplies one after the response arrives.
        faqCategoriesAdapter = new FaqCategoriesAdapter(null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        faqCategoriesRecyclerView.setLayoutManager(layoutManager);
        faqCategoriesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        faqCategoriesRecyclerView.setAdapter(faqCategoriesAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                faqCategoriesRecyclerView.getContext(),
                layoutManager.getOrientation()
        );
        faqCategoriesRecyclerView.addItemDecoration(dividerItemDecoration);

        progressBar = findViewById(R.id.categories_progress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refetches every time the screen comes back to the
        // foreground. The list and the shared faqMenu therefore follow the latest content.
        getFaqData();
    }


    private void getFaqData() {
        MtrGatewayRestProvider.getInstance().getSiteContent(getLocale())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            // The static field is set before the adapter, and both get the same
                            // menu from the response body.
                            faqMenu = response.body().getFaq();
                            faqCategoriesAdapter.setFaqMenu(response.body().getFaq());
                            faqCategoriesAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        }, throwable -> {
                            // On failure the error is only logged. The list and the progress bar
                            // keep their current state.
                            Log.e("Error", throwable.toString());
                        }
                );
    }


    /**
     * Example: a device set to Swedish ("sv") requests "sv-SE". Any other language, such as "de",
     * gets "en-US".
     */
    private String getLocale() {
        String locale = "en-US";
        if(Locale.getDefault().getLanguage().equals("sv")){
            locale = "sv-SE";
        }
        return locale;
    }
}
