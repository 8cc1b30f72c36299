/*
 * Shows a list of books passed in the intent as JSON, using BooksLaterAdapter, with an ad banner
 * and up navigation. The list, the adapter and the current instance are held in public or static
 * fields, so code outside this activity can change booksList and call updateAdapter to redraw it.
 * onCreate must run before either is used, because it replaces booksList and creates the adapter.
 */
package valvirel.com.flibusta.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvirel.com.flibusta.R;
import valvirel.com.flibusta.RecyclerViewClasses.Book;
import valvirel.com.flibusta.RecyclerViewClasses.BooksLaterAdapter;

public class DownloadLaterActivity extends AppCompatActivity {
    static DownloadLaterActivity downloadLaterActivity;

    /**
     * Replaced on each onCreate; the adapter wraps this same list, so edits to it show after
     * updateAdapter.
     */
    public static List<Book> booksList;

    static BooksLaterAdapter adapter;

    /**
     * Valid only after setRecyclerView has run in onCreate; before that adapter is null.
     */
    public static void updateAdapter() {
        adapter.notifyDataSetChanged();

    }

    public static DownloadLaterActivity getInstance() {
        return downloadLaterActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_later);

        downloadLaterActivity = this;

        initializeAds();
        getFromIntent();
        setRecyclerView();
    }

    private void getFromIntent() {
        // If the books extra cannot be parsed, the list starts empty.
        try {
            String books = getIntent().getExtras().getString("books");
            Type listType = new TypeToken<ArrayList<Book>>() {
            }.getType();
            booksList = new Gson().fromJson(books, listType);
        } catch (Exception e) {
            booksList = new ArrayList<>();
        }

        getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void initializeAds() {
        // Any exception while loading the ad is caught and printed, so it cannot stop onCreate.
        try {
            AdView mAdView = findViewById(R.id.adView_books);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rec);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        adapter = new BooksLaterAdapter(booksList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
