/*
 * Shows a list of books passed in the intent as JSON and appends more pages from the author link
 * as the user scrolls to the end. onCreate stores the instance, loads an ad, reads the extras
 * (author link, books JSON, title) and then builds the RecyclerView, whose scroll listener calls
 * loadMoreBooks. isLoading stops requests from overlapping, page counts the pages already
 * requested and is rolled back on failure, and canLoad turns paging off once a later page comes
 * back empty. Results arrive on the main thread in showBooksOnTheScreen, which appends them to the
 * shared list and refreshes the adapter.
 */
package valvirel.com.flibusta.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvirel.com.flibusta.NetworkClassesRx.LoadBooksByAuthorRx;
import valvirel.com.flibusta.OtherClasses.ViewsSupport;
import valvirel.com.flibusta.R;
import valvirel.com.flibusta.RecyclerViewClasses.Book;
import valvirel.com.flibusta.RecyclerViewClasses.BooksAdapter;

public class BooksActivity extends AppCompatActivity {
    /**
     * Static reference set in onCreate and used as the context for the toast in loadMoreBooks.
     */
    static BooksActivity booksActivity;

    List<Book> booksList;
    BooksAdapter adapter;

    /**
     * Page 0 is the list that came from the intent; loadMoreBooks increments this before each
     * request, so the first extra request asks for page 1.
     */
    int page = 0;
    boolean isLoading = false, canLoad = true;
    String authorLink = "";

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);

        booksActivity = this;

        initializeAds();
        getFromIntent();
        setRecyclerView();
    }

    private void getFromIntent() {
        authorLink = getIntent().getExtras().getString("authorLink");
        // If the books extra cannot be parsed, the screen starts with an empty list instead of
        // failing.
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

    private void setRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rec);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        // The adapter wraps booksList itself, so books added to it later appear after
        // notifyDataSetChanged.
        adapter = new BooksAdapter(booksList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!isLoading & canLoad) {

                    int visibleItemCount = llm.getChildCount();
                    int totalItemCount = llm.getItemCount();
                    int pastVisibleItems = llm.findFirstVisibleItemPosition();

                    // True when the last item is on screen, e.g. first visible position 15 plus 5
                    // visible children reaches 20 total items.
                    boolean needToLoad = (pastVisibleItems + visibleItemCount >= totalItemCount);
                    boolean isNotEmpty = booksList.size() > 0;
                    // Paging only starts once at least 20 books are listed, e.g. an author with 12
                    // books from the intent never triggers a request.
                    boolean isValidPage = booksList.size() >= 20;

                    if ((needToLoad & isNotEmpty & isValidPage)) {
                        loadMoreBooks();
                    }

                    super.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    private void loadMoreBooks() {
        isLoading = true;
        ViewsSupport.showToast(booksActivity, getResources().getString(R.string.load_more));

        page++;

        try {
            LoadBooksByAuthorRx loadBooksByAuthorRx = new LoadBooksByAuthorRx(authorLink, page);
            // The request runs on a new thread and the result is observed on the main thread, so
            // adapter updates run on the UI thread.
            loadBooksByAuthorRx.getBooks()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        Type listType = new TypeToken<ArrayList<Book>>() {
                        }.getType();
                        List<Book> loadedBooks = new Gson().fromJson(result, listType);
                        showBooksOnTheScreen(loadedBooks);
                    }, error -> {
                        Log.d("Error", "error");
                        // The same page is asked for again on the next scroll to the end.
                        isLoading = false;
                        page--;
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void showBooksOnTheScreen(List<Book> books) {
        isLoading = false;

        if (books.size() > 0) {
            booksList.addAll(books);
            updateAdapter();
        } else if (page > 0 & books.size() == 0) {
            // An empty page after the first one means there is nothing more to load
            canLoad = false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts as the back button; every item is reported as
                // handled.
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
