/*
 * Loads books for a link and type from the intent, shows them and fetches further pages as the
 * user scrolls. onCreate resets page, sets the toolbar and RecyclerView and loads an ad;
 * startLoading then runs LoadBooksFromLink on a new thread, which uses SearchBooksByLink for type
 * "3" and LoadOPDS for "1" or "2" and returns the result as JSON. Back on the main thread the JSON
 * is parsed and setRecyclerView installs the adapter and the scroll listener, which calls loadMore
 * with the Rx loader for the same type. All paging state is static, so the latest instance's
 * values are the ones in use.
 */
package valvirel.com.flibusta.Activities;

import android.content.Context;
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvirel.com.flibusta.NetworkClasses.LoadOPDS;
import valvirel.com.flibusta.NetworkClasses.SearchBooksByLink;
import valvirel.com.flibusta.NetworkClassesRx.LoadOPDSRx;
import valvirel.com.flibusta.NetworkClassesRx.SearchBooksByLinkRx;
import valvirel.com.flibusta.OtherClasses.ViewsSupport;
import valvirel.com.flibusta.R;
import valvirel.com.flibusta.RecyclerViewClasses.Book;
import valvirel.com.flibusta.RecyclerViewClasses.BooksAdapter;

public class ExtraActivity extends AppCompatActivity {

    static ExtraActivity extraActivity;
    /**
     * Set in startLoading from the intent; read by the scroll listener and loadMore.
     */
    public static String link = "";
    public static Context context;
    private static RecyclerView recyclerView;
    private static BooksAdapter adapter;
    static int page = 0;
    static boolean canLoad = true, isLoading = false;
    static String type = "";


    public static void setRecyclerView(List<Book> booksList) {
        ViewsSupport.hideSnackBar();
        // Resets paging for the new list, since the static fields keep values from any earlier
        // list.
        page = 0;
        // Built from the application context stored in onCreate, because this method is static.
        final LinearLayoutManager llm = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(llm);
        isLoading = false;
        canLoad = true;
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

                    boolean needToLoad = (pastVisibleItems + visibleItemCount >= totalItemCount);
                    // More than 10 books are needed before paging, e.g. a first page of 8 books
                    // never asks for more.
                    boolean isNotEmpty = booksList.size() > 10;

                    // Only author, genre and new-books listings are paged
                    if ((needToLoad & isNotEmpty) & (link.contains("/authors/") | link.contains("/genres/") | link.contains("/opds/new/"))) {
                        loadMore(booksList);
                    }

                    super.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    private static void loadMore(final List<Book> booksList) {
        isLoading = true;
        // Incremented before the request, so the first extra request is page 1.
        page++;
        try {

            // Captured before the request so the result can show whether the page added anything,
            // e.g. 20 books before and 20 after sets canLoad to false.
            final int booksListPreviousSize = booksList.size();
            // Type "3" pages with SearchBooksByLinkRx; every other type pages with LoadOPDSRx.
            if (type.equals("3")) {

                SearchBooksByLinkRx searchBooksByLinkRx = new SearchBooksByLinkRx(link, "" + page);
                searchBooksByLinkRx.getBooks()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            Type listType = new TypeToken<ArrayList<Book>>() {
                            }.getType();
                            List<Book> loadedBooks = new Gson().fromJson(result, listType);

                            booksList.addAll(loadedBooks);
                            adapter.notifyDataSetChanged();
                            // Stop paging once a page adds nothing
                            canLoad = booksList.size() != booksListPreviousSize;
                            isLoading = false;
                        }, error -> {
                            Log.d("Error", "error");
                            isLoading = false;
                            // A failed request turns paging off for this list until
                            // setRecyclerView runs again.
                            canLoad = false;
                        });

            } else {

                LoadOPDSRx loadOPDSRx = new LoadOPDSRx(link, "" + page);
                loadOPDSRx.getBooks()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            Type listType = new TypeToken<ArrayList<Book>>() {
                            }.getType();
                            List<Book> loadedBooks = new Gson().fromJson(result, listType);

                            booksList.addAll(loadedBooks);
                            adapter.notifyDataSetChanged();
                            canLoad = booksList.size() != booksListPreviousSize;
                            isLoading = false;
                        }, error -> {
                            Log.d("Error", "error");
                            isLoading = false;
                            canLoad = false;
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initializeAds() {
        try {
            AdView mAdView = findViewById(R.id.adView_extra);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra);
        // Stored for the LinearLayoutManager built in the static setRecyclerView.
        context = getApplicationContext();
        extraActivity = this;

        // Static, so it must be reset here or a page count left by an earlier instance would carry
        // over.
        page = 0;

        initializeView();
        initializeAds();
        startLoading();
    }

    private void initializeView() {

        getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be set before the first load finishes, since setRecyclerView uses this static
        // field.
        recyclerView = findViewById(R.id.recycler_extra);
    }

    private void startLoading() {
        ViewsSupport.showSnackBar(extraActivity, getResources().getString(R.string.loading));

        // Read before LoadBooksFromLink runs, because its callable reads these static fields.
        type = getIntent().getExtras().getString("type");
        link = getIntent().getExtras().getString("link");

        LoadBooksFromLink loadBooksFromLink = new LoadBooksFromLink();
        loadBooksFromLink.getBooks()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // "error" is the marker LoadBooksFromLink returns on any exception. In that
                    // case the loading snackbar is hidden and the site error is shown.
                    if (!result.equals("error")) {
                        Type listType = new TypeToken<ArrayList<Book>>() {
                        }.getType();
                        List<Book> books = new Gson().fromJson(result, listType);

                        setRecyclerView(books);
                    } else {
                        ViewsSupport.hideSnackBar();
                        ViewsSupport.showToast(extraActivity, getResources().getString(R.string.site_blocked));
                    }

                }, error -> {
                    Log.d("Error", "error");
                });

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

    /**
     * Wraps the blocking AsyncTask loaders in an Observable so startLoading can run them on a
     * background thread.
     */
    private class LoadBooksFromLink {
        Observable<String> getBooks() {
            return Observable.fromCallable(() -> {
                try {
                    // For a type other than "1", "2" or "3" the list stays empty, is returned as
                    // "[]" and shows an empty screen.
                    List<Book> result = new ArrayList<>();
                    if (type.equals("3"))
                        result = new SearchBooksByLink().execute(link, ("" + page)).get();

                    if (type.equals("1"))
                        result = new LoadOPDS().execute(link, ("" + page)).get();

                    if (type.equals("2"))
                        result = new LoadOPDS().execute(link, ("" + page)).get();

                    return new Gson().toJson(result);
                } catch (Exception e) {
                    // Any exception becomes the "error" string that startLoading checks for.
                    return "error";
                }
            });
        }
    }
}
