/*
 * Runs the main screen of a book-search client. The screen has three views: a start page of
 * buttons and a search field, a result list fed by background lookups, and a list of downloaded
 * files. Startup runs in a fixed order from onCreate: bind and inject, read stored preferences,
 * wire the listeners, create the empty book list and its adapter, load ads, then ask for storage
 * permission. A search joins an author lookup and the first book page into one string split on
 * ";;;", and scrolling to the end fetches further pages through the Rx search. The field stage
 * tells back navigation whether to return to the start page or leave.
 */
package valvirel.com.flibusta.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidnetworking.AndroidNetworking;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marcoscg.ratedialog.RateDialog;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import valvirel.com.flibusta.Dagger.IDaggerComponent;
import valvirel.com.flibusta.FlibustaApplication;
import valvirel.com.flibusta.NetworkClasses.LoadAuthors;
import valvirel.com.flibusta.NetworkClasses.PingFlibusta;
import valvirel.com.flibusta.NetworkClasses.SearchBooks;
import valvirel.com.flibusta.NetworkClassesRx.SearchBooksRx;
import valvirel.com.flibusta.OtherClasses.PreferenceClass;
import valvirel.com.flibusta.OtherClasses.Support;
import valvirel.com.flibusta.OtherClasses.ViewsSupport;
import valvirel.com.flibusta.R;
import valvirel.com.flibusta.RecyclerViewClasses.Book;
import valvirel.com.flibusta.RecyclerViewClasses.BooksAdapter;
import valvirel.com.flibusta.RecyclerViewClasses.OpenFile;
import valvirel.com.flibusta.library.FolderPickerDialogFragment;
import valvirel.com.flibusta.library.OnDialogBtnClickedListener;

public class MainActivity extends AppCompatActivity implements OnDialogBtnClickedListener {
    /**
     * Used with ButterKnife.apply to give every view in startPageViews the same visibility value;
     * the index argument is ignored.
     */
    final ButterKnife.Setter<View, Integer> VISIBILITY = (view, value, index) -> view.setVisibility(value);
    public static String flibustaLink = "http://flibustahezeous3.onion";
    //HTTP proxy that every request to the site goes through
    public static String proxyHost = "203.0.113.10";
    public static int proxyPort = 8118;
    /**
     * Concatenating "" turns the public Downloads directory into a string; initializePrefs then
     * replaces it with the stored path, and the folder picker can replace it again.
     */
    public static String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "";
    //if rate dialog was already shown
    public static boolean isShowed = false;
    /**
     * Created in initializeAds, so showInterstitialAd must not be called before initializeAds has
     * run.
     */
    public static InterstitialAd mInterstitialAd;
    public static Context context;
    public static Context baseContext;
    /**
     * Loaded from preferences in initializePrefs; onClickLoads drops entries whose file has
     * vanished and writes the shorter list back.
     */
    public static List<File> downloadedFiles = new ArrayList<>();
    public static int numberOfLoads = 0;
    public static List<Book> downloadLater = new ArrayList<>();
    /**
     * Set in initializeVariables, so getInstance returns null until the first onCreate has run.
     */
    static MainActivity mainActivity;
    //sharedPreferences
    public PreferenceClass preferenceClass;
    //current stage
    int stage = 1;
    /**
     * Zero-based page of search results; loadMoreBooks raises it before each request and lowers it
     * again on error, and showStartPage resets it to 0.
     */
    int page = 0;
    /**
     * Keeps the scroll listener from starting a second request while one is pending;
     * showBooksOnTheScreen or the error path clears it.
     */
    boolean isLoading = false;
    //if can load more (if 0 books in latest request)
    boolean canLoad = true;
    /**
     * Limits the refusal toast and the repeated permission request to once per activity instance,
     * so a second refusal does not ask again.
     */
    boolean toastAboutPermission = false;

    //search hints
    Set<String> hints = new HashSet<>();
    //books list
    public List<Book> booksList;
    //book adapter(RecyclerView)
    BooksAdapter adapter;
    //book hints adapter(for search)
    ArrayAdapter adapterHints;
    @BindView(R.id.adView)
    AdView mAdView;
    //initial views
    @BindView(R.id.logo)
    ImageView logoImage;
    @BindView(R.id.settings)
    ImageView settingsButton;
    @BindView(R.id.later)
    ImageView laterButton;
    @BindView(R.id.searchButton)
    ImageView searchButton;
    @BindView(R.id.loads)
    ImageView loadsButton;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.listView)
    ListView listOfFiles;
    @BindView(R.id.textField)
    MaterialAutoCompleteTextView searchField;
    @BindViews({R.id.logo, R.id.settings, R.id.adView, R.id.loads, R.id.books_genres, R.id.books_authors, R.id.books_new, R.id.textField, R.id.searchButton, R.id.later})
    List<View> startPageViews;

    @BindView(R.id.books_genres)
    AppCompatButton booksGenres;
    @BindView(R.id.books_authors)
    AppCompatButton booksAuthors;
    @BindView(R.id.books_new)
    AppCompatButton booksNew;
    private IDaggerComponent component;

    /**
     * Returns the activity stored by initializeVariables.
     */
    public static MainActivity getInstance() {
        return mainActivity;
    }

    /**
     * The flag is set only after RateDialog.show returns, so if showing throws, the exception is
     * swallowed and a later call tries again.
     */
    public static void rateApp() {
        try {
            if (!isShowed) {
                RateDialog.show(mainActivity);
                isShowed = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when no ad has finished loading; the listener set in initializeAds loads the
     * next ad after each one is closed.
     */
    public static void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Notifies whichever adapter is current, so callers that replace booksList must also create a
     * new adapter for it first, as showBooksOnTheScreen and addAuthorsToAdapter do.
     */
    public void updateAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * hideStartPage makes the recycler visible and sets stage to 2, so the recycler is hidden
     * again here; stage 2 also lets back or up return from the downloads list.
     */
    @OnClick(R.id.loads)
    void onClickLoads() {
        hideStartPage();
        recyclerView.setVisibility(View.INVISIBLE);
        changeToolbar(getResources().getString(R.string.downloads), true);
        listOfFiles.setVisibility(View.VISIBLE);

        List<String> fileNames = new ArrayList<>();
        for (File file : downloadedFiles) {
            fileNames.add(file.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                R.layout.activity_loads, fileNames);
        listOfFiles.setAdapter(adapter);

        // fileNames is index-aligned with downloadedFiles, so a missing file is removed at the
        // same position from both; for example tapping b in [a, b, c] when b is gone leaves [a, c]
        // in each, and the change is then saved.
        listOfFiles.setOnItemClickListener((adapterView, view, position, id) -> {
            try {
                if (downloadedFiles.get(position).exists()) {
                    //Show openFile dialog
                    OpenFile.openFile(context, downloadedFiles.get(position));
                } else {
                    ViewsSupport.showToast(mainActivity, downloadedFiles.get(position).getName() +
                            " " + context.getResources().getString(R.string.not_exists));
                    downloadedFiles.remove(position);
                    fileNames.remove(position);
                    adapter.notifyDataSetChanged();
                    preferenceClass.setDownloadedFiles(downloadedFiles);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Text that is empty or only whitespace shows a toast and starts nothing; otherwise the first
     * block records the hint and the second starts the combined author and book lookup.
     */
    @OnClick(R.id.searchButton)
    void onClickSearchButton() {
        //starting searching if stages are right
        if (searchField.getText().toString().trim().length() > 0) {
            //show loading snackBar
            ViewsSupport.showSnackBar(mainActivity, getResources().getString(R.string.loading));
            isLoading = true;

            //save hint to the memory
            hints.add(searchField.getText().toString().trim());
            // hints is a set, so a repeated query adds no duplicate, and the adapter is rebuilt
            // because toArray gives it a snapshot, not a live view of the set.
            adapterHints = new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, hints.toArray());
            preferenceClass.setHints(hints);
            searchField.setAdapter(adapterHints);
        } else {
            ViewsSupport.showToast(mainActivity, getResources().getString(R.string.enter_book_name));
        }
        //if all is ok - start loading authors AND BOOKS
        if (searchField.getText().toString().trim().length() > 0) {
            //start searchBtn click class
            SearchButtonClick searchClick = new SearchButtonClick();
            // The lookup runs on a new thread and the result is handled on the main thread, where
            // views may be changed.
            searchClick.getBooks()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The callable returns the literal "error" whenever either lookup throws;
                        // then the loading ends with the site error.
                        if (!result.equals("error")) {
                            Type listType = new TypeToken<ArrayList<Book>>() {
                            }.getType();
                            // The first ";;;" separates the two JSON arrays, so "[A]" + ";;;" +
                            // "[B]" yields authors "[A]" and books "[B]". The authors are added
                            // first, so with page 0 showBooksOnTheScreen either appends the books
                            // after them or, when no authors came back, adopts the books as the
                            // list.
                            List<Book> loadedAuthors = new Gson().fromJson(result.substring(0, result.indexOf(";;;")), listType);
                            addAuthorsToAdapter(loadedAuthors);
                            List<Book> loadedBooks = new Gson().fromJson(result.substring(result.indexOf(";;;") + 3, result.length()), listType);
                            showBooksOnTheScreen(loadedBooks);
                        } else {
                            isLoading = false;
                            ViewsSupport.hideSnackBar();
                            ViewsSupport.showToast(mainActivity, getResources().getString(R.string.site_blocked));
                        }
                    }, e -> Log.d("Error", "error"));
        }
    }

    /**
     * Must run after initializePrefs, because the hints adapter is built from the hints loaded
     * there.
     */
    private void initializeViews() throws Exception {
        //Initialize all views
        adapterHints = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, hints.toArray());
        searchField.setAdapter(adapterHints);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //Load More books here
                if (!(isLoading) & canLoad) {
                    int visibleItemCount = llm.getChildCount();
                    int totalItemCount = llm.getItemCount();
                    int pastVisibleItems = llm.findFirstVisibleItemPosition();
                    //If scrolled to the end of the list
                    if (((pastVisibleItems + visibleItemCount) >= totalItemCount)
                            & (booksList.size() > 0) & (booksList.size() >= 20)) {
                        loadMoreBooks();
                    }

                    super.onScrolled(recyclerView, dx, dy);
                }
            }
        });

        settingsButton.setOnClickListener(view -> {
            // Request code 123 is matched in onDialogBtnClicked, which receives the chosen folder.
            FolderPickerDialogFragment fpdf = FolderPickerDialogFragment.newInstance(downloadPath, 123);
            fpdf.show(getFragmentManager(), "Choose folder");
        });
        laterButton.setOnClickListener(view -> {
            //start the activity
            Intent newActivityWithBooks = new Intent(context, DownloadLaterActivity.class);
            newActivityWithBooks.putExtra("title", getResources().getString(R.string.download_later));
            // The activity gets a JSON snapshot of downloadLater taken when the button is pressed.
            newActivityWithBooks.putExtra("books", new Gson().toJson(downloadLater));
            newActivityWithBooks.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.this.startActivity(newActivityWithBooks);
        });
        booksNew.setOnClickListener(view -> {
            //start the activity
            Intent newActivityWithBooks = new Intent(context, ExtraActivity.class);
            newActivityWithBooks.putExtra("title", getResources().getString(R.string.new_books));
            // Each of the three catalog buttons passes its own title, an OPDS path under
            // flibustaLink and a different type string to ExtraActivity.
            newActivityWithBooks.putExtra("link", flibustaLink + "/opds/new/");
            newActivityWithBooks.putExtra("type", "3");
            newActivityWithBooks.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.this.startActivity(newActivityWithBooks);
        });
        booksGenres.setOnClickListener(view -> {
            //start the activity
            Intent newActivityWithBooks = new Intent(context, ExtraActivity.class);
            newActivityWithBooks.putExtra("title", getResources().getString(R.string.genres_catalog));
            newActivityWithBooks.putExtra("link", flibustaLink + "/opds/genres/");
            newActivityWithBooks.putExtra("type", "2");
            newActivityWithBooks.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.this.startActivity(newActivityWithBooks);
        });
        booksAuthors.setOnClickListener(view -> {
            //start the activity
            Intent newActivityWithBooks = new Intent(context, ExtraActivity.class);
            newActivityWithBooks.putExtra("title", getResources().getString(R.string.author_catalog));
            newActivityWithBooks.putExtra("link", flibustaLink + "/opds/authorsindex/");
            newActivityWithBooks.putExtra("type", "1");
            newActivityWithBooks.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.this.startActivity(newActivityWithBooks);
        });
    }

    /**
     * Must run first: ButterKnife.bind fills the view fields used by every later step, and inject
     * prepares the component that initializePrefs reads preferenceClass from.
     */
    private void initializeVariables() {
        context = getApplicationContext();
        baseContext = getBaseContext();
        mainActivity = this;
        ButterKnife.bind(this);
        RateDialog.with(this, 2, 5);
        AndroidNetworking.initialize(getApplicationContext());
        component = FlibustaApplication.component(this);
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initializeAll binds views to it; the server ping starts
        // before any view is prepared.
        setContentView(R.layout.activity_main);
        //Start server ping
        new PingFlibusta().execute();
        initializeAll();
    }

    /**
     * Order matters: prefs before views for the hints, and data before adapter because
     * BooksAdapter takes booksList. Exceptions from initializeViews are swallowed, so the later
     * steps still run.
     */
    private void initializeAll() {
        initializeVariables();
        initializePrefs();
        try {
            initializeViews();
        } catch (Exception e) {
        }
        initializeData();
        initializeAdapter();
        initializeAds();
        checkForPermission();
    }

    /**
     * Each ad step has its own try block, so a failure in one leaves the other, and the rest of
     * startup, running.
     */
    private void initializeAds() {
        //Initialize AdMob
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        //Load an ad
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {

        }
        //Initialize interstitial ad
        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Overwrites the static defaults with stored values. The update dialog reappears on every
     * start until its hide button stores 340; closing it any other way stores nothing.
     */
    private void initializePrefs() {
        preferenceClass = component.preferenceClass();
        //downloaded files
        downloadedFiles = preferenceClass.getDownloadedFiles();
        //download path
        downloadPath = preferenceClass.getDownloadPath();
        //hints
        hints = preferenceClass.getHints();
        //download later books
        downloadLater = preferenceClass.getDownloadLaterBooks();
        //isShowed
        isShowed = preferenceClass.getIsShowed();
        //is need to show "What's new" dialog
        if (preferenceClass.getVersion() != 340) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getResources().getString(R.string.update_version));
            builder.setMessage(getResources().getString(R.string.update_text));
            builder.setPositiveButton(context.getResources().getString(R.string.hide), (dialogInterface, i) ->
                    preferenceClass.setVersion(340));
            builder.show();
        }
    }

    @Override
    public void onDialogBtnClicked(Intent data, int whichBtn, int result, int requestCode) {
        // Only the folder picker's request 123 is handled, and only on RESULT_OK; a folder
        // rejected by Support.checkFilePath leaves the previous downloadPath in place.
        switch (requestCode) {
            case 123:
                if (result == Activity.RESULT_OK) {
                    String selectedFolderDir = data.getStringExtra("keyCurrentDirectory");
                    if (Support.checkFilePath(selectedFolderDir)) {
                        ViewsSupport.showToast(mainActivity, getResources().getString(R.string.new_path) + " " + selectedFolderDir);
                        downloadPath = selectedFolderDir;
                        preferenceClass.setDownloadPath(downloadPath);
                    } else {
                        ViewsSupport.showToast(mainActivity, getResources().getString(R.string.cannot_download_here) + " " + selectedFolderDir);
                    }
                }
                break;
        }
    }

    //Initialize books list
    private void initializeData() {
        // showBooksOnTheScreen and addAuthorsToAdapter may later replace this reference with a
        // list built from JSON.
        booksList = new ArrayList<>();
    }

    //Books adapter
    public void initializeAdapter() {
        // The adapter holds this exact list, so clearing it in place in showStartPage empties the
        // screen without a new adapter.
        adapter = new BooksAdapter(booksList);
        recyclerView.setAdapter(adapter);
    }

    //Hide start page(with loading search)
    private void hideStartPage() {
        ButterKnife.apply(startPageViews, VISIBILITY, View.INVISIBLE);
        ViewsSupport.hideSnackBar();
        recyclerView.setVisibility(View.VISIBLE);
        // Stage 2 makes back and the up arrow return to the start page; the keyboard is hidden
        // only when some view has focus.
        stage = 2;
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (inputManager != null && focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //Show start page(if at the middle)
    private void showStartPage() {
        //hiding current snackbar
        ViewsSupport.hideSnackBar();
        //reload the ad and show start page views
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        ButterKnife.apply(startPageViews, VISIBILITY, View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        listOfFiles.setVisibility(View.INVISIBLE);
        stage = 1;
        //clear book list
        booksList.clear();
        // An empty booksList, canLoad true and page 0 together let the next search take the first
        // branch of showBooksOnTheScreen and page again from the start.
        canLoad = true;
        //page of loaded books
        page = 0;
    }

    //Show books on the screen
    public void showBooksOnTheScreen(List<Book> books) {
        // isLoading is cleared before any check, so even an empty or null result frees the scroll
        // listener for the next request.
        isLoading = false;
        if (books != null && books.size() > 0) {
            // First page into an empty list: adopt the loaded list, bind a new adapter, leave the
            // start page and title the toolbar with the query. Page 0 with a non-empty list means
            // authors were added first, so the books are appended after them.
            if (page == 0 & booksList.size() == 0) {
                booksList = books;
                adapter = new BooksAdapter(booksList);
                recyclerView.setAdapter(adapter);
                updateAdapter();
                hideStartPage();
                changeToolbar(searchField.getText().toString(), true);
            } else if (page > 0) {
                booksList.addAll(books);
                updateAdapter();
            } else if (page == 0 & booksList.size() > 0) {
                //Add loaded books to the list
                booksList.addAll(books);
                //notify adapter that data is changed( :) )
                updateAdapter();
            }
        } else if (books != null && page > 0 & books.size() == 0) {
            //Cannot load
            canLoad = false;
        } else if (books != null && page == 0 & books.size() == 0 & booksList.size() == 0) {
            ViewsSupport.showToast(mainActivity, getResources().getString(R.string.nothing));
            ViewsSupport.hideSnackBar();
        }
    }

    /**
     * Inserting from the last author to the first at index 0 keeps their order: [A, B] into [x]
     * gives [B, x] then [A, B, x]. With an empty booksList and no authors, nothing changes and the
     * start page stays.
     */
    public void addAuthorsToAdapter(List<Book> authors) {
        if (booksList != null && booksList.size() > 0) {
            //Move each author from the list to the start
            for (int i = authors.size() - 1; i >= 0; i--) {
                booksList.add(0, authors.get(i));
            }
            //Update adapter
            updateAdapter();
        }
        //Else -> show only the authors
        else if (authors != null && authors.size() > 0) {
            booksList = authors;
            adapter = new BooksAdapter(booksList);
            recyclerView.setAdapter(adapter);
            updateAdapter();
            hideStartPage();
            changeToolbar(searchField.getText().toString(), true);
        }
    }

    private void changeToolbar(String title, boolean needBackButton) {
        // Both calls assume the activity has a support action bar.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(needBackButton);
    }

    public void checkForPermission() {
        try {
            // Request code 19 pairs this call with the case in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        19);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 19: {
                try {
                    // An empty result array counts as a refusal, like an explicit denial.
                    if (!(grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        if (!toastAboutPermission) {
                            ViewsSupport.showToast(mainActivity, getResources().getString(R.string.no_permission));
                            toastAboutPermission = true;
                            checkForPermission();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts only in stage 2, returning to the start page and hiding itself;
            // the method returns true for every item.
            case android.R.id.home:
                if (stage == 2) {
                    showStartPage();
                    changeToolbar(getResources().getString(R.string.app_name), false);
                }
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            //if current stage = 2(books) -> go tp 1(search) stage
            if (stage == 2) {
                updateAdapter();
                showStartPage();
                changeToolbar(getResources().getString(R.string.app_name), false);
            } else {
                //else -> exit from app
                super.onBackPressed();
            }
        } catch (Exception e) {
            // If returning to the start page throws, the adapter is refreshed and the activity
            // stays open.
            updateAdapter();
        }
    }

    /**
     * Called only by the scroll listener when it is not loading and paging is still allowed.
     */
    private void loadMoreBooks() {
        isLoading = true;
        ViewsSupport.showToast(mainActivity, getResources().getString(R.string.load_more));
        //if last element, load more books from the server
        //Starting loading new books
        page = page + 1;
        //Create RX-based search books
        try {
            SearchBooksRx searchBooksRx = new SearchBooksRx(
                    searchField.getText().toString().trim(), page + "");
            searchBooksRx.getBooks()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        Type listType = new TypeToken<ArrayList<Book>>() {
                        }.getType();
                        // Unlike the search result, this result is a single JSON array with no
                        // ";;;" separator.
                        List<Book> loadedBooks = new Gson().fromJson(result, listType);
                        showBooksOnTheScreen(loadedBooks);
                    }, e -> {
                        Log.d("Error", "error");
                        // The same page is asked for again on the next scroll to the end.
                        isLoading = false;
                        page = page - 1;
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps two blocking lookups in one callable: get() waits for the author task, then for book
     * page 0 of the same trimmed query. Any exception leaves the result as "error", which the
     * subscriber treats as the site being blocked.
     */
    private class SearchButtonClick {
        Observable<String> getBooks() {
            return Observable.fromCallable(() -> {
                        String result = "error";
                        try {
                            List<Book> loadedAuthors = new LoadAuthors().execute(searchField.getText().toString().trim()).get();
                            List<Book> loadedBooks = new SearchBooks().execute(searchField.getText().toString().trim(), 0 + "").get();
                            result = new Gson().toJson(loadedAuthors) + ";;;" + new Gson().toJson(loadedBooks);
                        } catch (Exception e) {
                        }

                        return result;
                    }
            );
        }
    }
}
