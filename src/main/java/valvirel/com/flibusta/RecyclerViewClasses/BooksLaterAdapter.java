/*
 * Shows a list of saved books in a RecyclerView, one row per Book, and turns presses on a row into
 * downloads, file-size checks and screens of further books. onBindViewHolder copies a Book's
 * fields into a BookViewHolder and picks which buttons show, using the Book's type and format. The
 * holder's listeners are set once in its constructor and read those copied fields (link,
 * authorLink, description, position) when the user acts. Downloads, size checks and list loads run
 * on a new thread through Rx sources and report back on the main thread with snackbars and toasts.
 * Shared state lives in static members of MainActivity, ExtraActivity and DownloadLaterActivity,
 * which the holder reads and changes directly.
 */
package valvirel.com.flibusta.RecyclerViewClasses;

import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvirel.com.flibusta.Activities.BooksActivity;
import valvirel.com.flibusta.Activities.DownloadLaterActivity;
import valvirel.com.flibusta.Activities.ExtraActivity;
import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.NetworkClasses.GetFileSize;
import valvirel.com.flibusta.NetworkClassesRx.DownloadBookRx;
import valvirel.com.flibusta.NetworkClassesRx.LoadBooksByAuthorRx;
import valvirel.com.flibusta.NetworkClassesRx.LoadOPDSRx;
import valvirel.com.flibusta.OtherClasses.Support;
import valvirel.com.flibusta.OtherClasses.ViewsSupport;
import valvirel.com.flibusta.R;

public class BooksLaterAdapter extends RecyclerView.Adapter<BooksLaterAdapter.BookViewHolder> {

    /**
     * Holds the list reference the caller passed in; this class reads it but never adds or removes
     * items itself.
     */
    private List<Book> booksList;

    public BooksLaterAdapter(List<Book> booksList) {
        this.booksList = booksList;
    }

    @Override
    public void onBindViewHolder(BookViewHolder bookViewHolder, int i) {
        /**
         * Binds the data from book class object to the holder fields
         */
        bookViewHolder.type = booksList.get(i).type;
        // The index is saved so the remove item in the popup can delete the same index from the
        // shared lists; it is the index as of the last bind.
        bookViewHolder.position = i;
        // Type 1 rows are single books: the title and author show, and of the format buttons only
        // the generic download button stays visible.
        if (bookViewHolder.type == 1) {
            bookViewHolder.book = booksList.get(i);
            bookViewHolder.title.setText(booksList.get(i).title);
            bookViewHolder.author.setText(booksList.get(i).author);
            bookViewHolder.link = booksList.get(i).bookLink;
            bookViewHolder.authorLink = booksList.get(i).authorLink;
            // Every visibility is set in each branch because holders are reused across rows and
            // would otherwise keep the state of the row they showed before.
            bookViewHolder.showAllBooks.setVisibility(View.INVISIBLE);
            bookViewHolder.author.setVisibility(View.VISIBLE);

            bookViewHolder.format = booksList.get(i).format;

            bookViewHolder.fb2.setVisibility(View.INVISIBLE);
            bookViewHolder.epub.setVisibility(View.INVISIBLE);

            bookViewHolder.description = booksList.get(i).description;

            // An empty description is replaced by the no_description text, so the description item
            // in the popup still has something to show.
            if (bookViewHolder.description.length() == 0) {
                bookViewHolder.description = Support.getActivity().getResources().getString(R.string.no_description);
            }

            bookViewHolder.mobi.setVisibility(View.INVISIBLE);
            bookViewHolder.download.setVisibility(View.INVISIBLE);
            // The format picks the label and tag of the single download button, and the tag later
            // picks the file extension and link in that button's handlers. For example "djvu_zip"
            // shows the djvu label with tag djvu_zip, while "fb2_new" and any format not listed
            // fall back to the fb2 label and tag.
            switch (bookViewHolder.format) {
                case "fb2_new":
                    /* Enabling a button depending on the book format */
                    bookViewHolder.download.setVisibility(View.VISIBLE);
                    bookViewHolder.download.setText(R.string.fb2);
                    bookViewHolder.download.setTag("fb2");
                    break;
                case "pdf":
                    bookViewHolder.download.setVisibility(View.VISIBLE);
                    bookViewHolder.download.setText(R.string.pdf);
                    bookViewHolder.download.setTag("pdf");
                    break;
                case "pdf_zip":
                    bookViewHolder.download.setVisibility(View.VISIBLE);
                    bookViewHolder.download.setText(R.string.pdf);
                    bookViewHolder.download.setTag("pdf_zip");
                    break;
                case "djvu":
                    bookViewHolder.download.setVisibility(View.VISIBLE);
                    bookViewHolder.download.setText(R.string.djvu);
                    bookViewHolder.download.setTag("djvu");
                    break;
                case "djvu_zip":
                    bookViewHolder.download.setVisibility(View.VISIBLE);
                    bookViewHolder.download.setText(R.string.djvu);
                    bookViewHolder.download.setTag("djvu_zip");
                    break;
                default:
                    bookViewHolder.download.setVisibility(View.VISIBLE);
                    bookViewHolder.download.setText(R.string.fb2);
                    bookViewHolder.download.setTag("fb2");
                    break;
            }
        } else if (bookViewHolder.type == 2 | bookViewHolder.type == 3) {
            bookViewHolder.showAllBooks.setVisibility(View.VISIBLE);
            bookViewHolder.author.setVisibility(View.INVISIBLE);
            bookViewHolder.fb2.setVisibility(View.INVISIBLE);
            bookViewHolder.epub.setVisibility(View.INVISIBLE);
            bookViewHolder.mobi.setVisibility(View.INVISIBLE);
            bookViewHolder.download.setVisibility(View.INVISIBLE);
            bookViewHolder.title.setText(booksList.get(i).author);
            bookViewHolder.authorLink = booksList.get(i).authorLink;
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        /**
            called on attaching to recycler view
         **/
    }

    /**
     * Every row uses the same book layout whatever its type; the type only changes what shows, in
     * onBindViewHolder.
     */
    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        /**
         * Gets new layout for a new block
         */
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.book, viewGroup, false);

        return new BookViewHolder(itemView);
    }


    @Override
    public int getItemCount() {
        /**
         * Return number of books
         */
        int count = 0;
        // If reading the size fails, for example when the list is null, the exception is swallowed
        // and the list reports zero rows.
        try {
            count = booksList.size();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Holds one row's views plus values copied from its Book at bind time. The listeners are
     * attached once in the constructor and read these fields only when fired, so they act on
     * whatever Book the holder was last bound to.
     */
    public static class BookViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.fb2)
        Button fb2;

        @BindView(R.id.mobi)
        Button mobi;

        @BindView(R.id.epub)
        Button epub;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.author)
        TextView author;

        @BindView(R.id.other)
        Button download;

        @BindView(R.id.show_all_books)
        Button showAllBooks;

        /**
         * The book's identifier, placed between /b/ and the format to build the download and size
         * urls.
         */
        String link;
        /**
         * Set by each download click just before downloadBook runs, so it only holds the last
         * request.
         */
        String downloadLink;
        /**
         * For type 1 the author's own link; for types 2 and 3 the link the showAllBooks button
         * loads.
         */
        String authorLink;
        String downloadName;
        /**
         * Filled in onBindViewHolder and shown by the description item in the popup.
         */
        String description;
        String format;

        /**
         * Row kind copied from Book.type: 1 is a book row, 2 opens the author's books in
         * BooksActivity, and 3 loads a list into ExtraActivity.
         */
        int type;
        /**
         * Adapter index from the last bind, used as the index to remove from the shared lists.
         */
        int position;

        Book book;

        BookViewHolder(final View itemView) {
            super(itemView);
            // Views must be bound before the listeners below are attached, since each one is set
            // on one of these fields.
            ButterKnife.bind(this, itemView);
            fb2.setOnClickListener(fb2_click -> {
                try {
                    /* Downloading the book in the background*/
                    downloadLink = MainActivity.flibustaLink + "/b/" + link + "/fb2";
                    String fileName = title.getText().toString();
                    // Long titles are cut before the extension is added: a 150-character title
                    // keeps its first 109 characters, so the file name length stays bounded.
                    if (fileName.length() > 110) {
                        fileName = fileName.substring(0,109);
                    }
                    downloadName = fileName + ".fb2";

                    downloadBook(downloadLink, downloadName);

                    // The download counter is shared across the app; with the check below an
                    // interstitial ad shows on every second download, at counts 2, 4, 6 and so on,
                    // and not at 1 or 3.
                    MainActivity.numberOfLoads++;

                    if (MainActivity.numberOfLoads > 0 & MainActivity.numberOfLoads % 2 == 0) {
                        MainActivity.showInterstitialAd();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // A long press asks for the remote file size without downloading. A snackbar shows
            // while the request runs and is hidden on both success and error.
            fb2.setOnLongClickListener(fb2_click -> {
                try {
                    ViewsSupport.showSnackBar(Support.getActivity(),
                            Support.getActivity().getResources()
                            .getString(R.string.loading_size_of)
                            + " " + title.getText().toString() + ".fb2");
                    GetFileSize getFileSize = new GetFileSize(MainActivity.flibustaLink + "/b/" + link + "/fb2");
                    // The size request runs on a new thread and the result comes back on the main
                    // thread, where toasts and snackbars may be touched.
                    getFileSize.getFileSize().subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                // handle result
                                if (result == -1) {
                                    // A result of -1 means the size is not known and is shown as
                                    // unknown; any other value is divided by 1024 and shown as
                                    // kilobytes.
                                    ViewsSupport.showToast(Support.getActivity(),
                                            MainActivity.context.getResources()
                                            .getString(R.string.file_size_unknown));
                                } else {
                                    ViewsSupport.showToast(Support.getActivity(),
                                            result / 1024 + " " +
                                            MainActivity.context.getResources()
                                            .getString(R.string.kilobytes));
                                }
                                ViewsSupport.hideSnackBar();
                            }, error -> {
                                // handle error
                                ViewsSupport.showToast(Support.getActivity(),
                                        MainActivity.context.getResources()
                                        .getString(R.string.file_size_unknown));
                                ViewsSupport.hideSnackBar();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true uses up the long press, so the button's normal click does not
                // also run.
                return true;
            });
            // Same steps as the fb2 click, using the /epub address and the .epub extension.
            epub.setOnClickListener(epub_click -> {
                try {
                    /* Downloading the book in the background*/
                    String fileName = title.getText().toString();
                    if (fileName.length() > 110) {
                        fileName = fileName.substring(0,109);
                    }
                    downloadLink = MainActivity.flibustaLink + "/b/" + link + "/epub";
                    downloadName = fileName + ".epub";
                    downloadBook(downloadLink, downloadName);
                    MainActivity.numberOfLoads++;

                    if (MainActivity.numberOfLoads > 0 & MainActivity.numberOfLoads % 2 == 0) {
                        MainActivity.showInterstitialAd();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Same size check as the fb2 long press, made against the /epub address.
            epub.setOnLongClickListener(epub_click -> {
                try {
                    ViewsSupport.showSnackBar(Support.getActivity(),
                            Support.getActivity().getResources()
                            .getString(R.string.loading_size_of)
                            + " " + title.getText().toString() + ".epub");
                    GetFileSize getFileSize = new GetFileSize(MainActivity.flibustaLink + "/b/" + link + "/epub");
                    getFileSize.getFileSize().subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                // handle result
                                if (result == -1) {
                                    ViewsSupport.showToast(Support.getActivity(),
                                            MainActivity.context.getResources()
                                            .getString(R.string.file_size_unknown));
                                } else {
                                    ViewsSupport.showToast(Support.getActivity(),
                                            result / 1024 + " " +
                                            MainActivity.context.getResources()
                                            .getString(R.string.kilobytes));
                                }
                                ViewsSupport.hideSnackBar();
                            }, error -> {
                                // handle error
                                ViewsSupport.showToast(Support.getActivity(),
                                        MainActivity.context.getResources()
                                        .getString(R.string.file_size_unknown));
                                ViewsSupport.hideSnackBar();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
            // Same steps as the fb2 click, using the /mobi address and the .mobi extension.
            mobi.setOnClickListener(mobi_click -> {
                try {
                    /* Downloading the book in the background*/
                    downloadLink = MainActivity.flibustaLink + "/b/" + link + "/mobi";
                    String fileName = title.getText().toString();
                    if (fileName.length() > 110) {
                        fileName = fileName.substring(0,109);
                    }

                    downloadName = fileName + ".mobi";
                    downloadBook(downloadLink, downloadName);
                    MainActivity.numberOfLoads++;

                    if (MainActivity.numberOfLoads > 0 & MainActivity.numberOfLoads % 2 == 0) {
                        MainActivity.showInterstitialAd();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Same size check as the fb2 long press, made against the /mobi address.
            mobi.setOnLongClickListener(mobi_click -> {
                try {
                    ViewsSupport.showSnackBar(Support.getActivity(),
                            Support.getActivity().getResources()
                            .getString(R.string.loading_size_of)
                            + " " + title.getText().toString() + ".mobi");
                    GetFileSize getFileSize = new GetFileSize(MainActivity.flibustaLink + "/b/" + link + "/mobi");
                    getFileSize.getFileSize().subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                // handle result
                                if (result == -1) {
                                    ViewsSupport.showToast(Support.getActivity(),
                                            MainActivity.context.getResources()
                                            .getString(R.string.file_size_unknown));
                                } else {
                                    ViewsSupport.showToast(Support.getActivity(),
                                            result / 1024 + " " +
                                            MainActivity.context.getResources()
                                            .getString(R.string.kilobytes));
                                }
                                ViewsSupport.hideSnackBar();
                            }, error -> {
                                // handle error
                                ViewsSupport.showToast(Support.getActivity(),
                                        MainActivity.context.getResources()
                                        .getString(R.string.file_size_unknown));
                                ViewsSupport.hideSnackBar();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
            // The generic button starts from the /download address and names the file by the tag
            // set in onBindViewHolder; only the fb2 tag switches the address to /fb2. For example,
            // tag pdf_zip gives the name title.pdf.zip fetched from /download.
            download.setOnClickListener(other_click -> {
                /*
                 Checking which type of book we want to download
                 */
                try {
                    downloadLink = MainActivity.flibustaLink + "/b/" + link + "/download";
                    String fileName = title.getText().toString();
                    if (fileName.length() > 110) {
                        fileName = fileName.substring(0,109);
                    }
                    if (download.getTag().equals("pdf")) {
                        downloadName = fileName + ".pdf";
                    }
                    if (download.getTag().equals("djvu")) {
                        downloadName = fileName + ".djvu";
                    }
                    if (download.getTag().equals("djvu_zip")) {
                        downloadName = fileName + ".djvu.zip";
                    }
                    if (download.getTag().equals("pdf_zip")) {
                        downloadName = fileName + ".pdf.zip";
                    }
                    // Checked last, so for the fb2 tag both the name and the address are replaced
                    // at once.
                    if (download.getTag().equals("fb2")) {
                        downloadName = fileName + ".fb2";
                        downloadLink = MainActivity.flibustaLink + "/b/" + link + "/fb2";
                    }
                    downloadBook(downloadLink, downloadName);
                    MainActivity.numberOfLoads++;

                    if (MainActivity.numberOfLoads > 0 & MainActivity.numberOfLoads % 2 == 0) {
                        MainActivity.showInterstitialAd();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // The size is checked at the same address a click would download from: /fb2 for the
            // fb2 tag and /download for every other tag.
            download.setOnLongClickListener(other_click -> {
                try {
                    /*
                     Show the size of the file behind the download button
                     */
                    if (download.getTag().equals("fb2")) {
                        ViewsSupport.showSnackBar(Support.getActivity(),
                                Support.getActivity().getResources()
                                .getString(R.string.loading_size_of)
                                + " " + title.getText().toString()
                                + ".fb2");
                        GetFileSize getFileSize = new GetFileSize(MainActivity.flibustaLink + "/b/" + link + "/fb2");
                        getFileSize.getFileSize().subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    // handle result
                                    if (result == -1) {
                                        ViewsSupport.showToast(Support.getActivity(),
                                            MainActivity.context.getResources()
                                            .getString(R.string.file_size_unknown));
                                    } else {
                                        ViewsSupport.showToast(Support.getActivity(),
                                            (result / 1024) + " " +
                                            MainActivity.context.getResources()
                                            .getString(R.string.kilobytes));
                                    }
                                    ViewsSupport.hideSnackBar();
                                }, error -> {
                                    // handle error
                                    ViewsSupport.showToast(Support.getActivity(),
                                        MainActivity.context.getResources()
                                        .getString(R.string.file_size_unknown));
                                    ViewsSupport.hideSnackBar();
                                });
                    } else {
                        // Here the snackbar names only the title, without an extension.
                        ViewsSupport.showSnackBar(Support.getActivity(),
                                Support.getActivity().getResources()
                                .getString(R.string.loading_size_of)
                                + " " + title.getText().toString());
                        GetFileSize getFileSize = new GetFileSize(MainActivity.flibustaLink + "/b/" + link + "/download");
                        getFileSize.getFileSize().subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                // handle result
                                if (result == -1) {
                                    ViewsSupport.showToast(Support.getActivity(),
                                            MainActivity.context.getResources()
                                            .getString(R.string.file_size_unknown));
                                } else {
                                    ViewsSupport.showToast(Support.getActivity(),
                                        (result / 1024) + " " +
                                        MainActivity.context.getResources()
                                        .getString(R.string.kilobytes));
                                }
                                ViewsSupport.hideSnackBar();
                                }, error -> {
                                    // handle error
                                    ViewsSupport.showToast(Support.getActivity(),
                                        MainActivity.context.getResources()
                                            .getString(R.string.file_size_unknown));
                                    ViewsSupport.hideSnackBar();
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
            // Only acts on type 2 and 3 rows, where onBindViewHolder makes this button visible;
            // for other types a press does nothing.
            showAllBooks.setOnClickListener(show_all_books_click -> {
                if (type == 2) {
                    try {
                        /* Starting the books activity
                           and downloading the books here
                         */
                        ViewsSupport.showSnackBar(Support.getActivity(),
                                Support.getActivity().getResources()
                                .getString(R.string.loading));
                        // The intent is built before loading so the loaded books can be added as
                        // an extra when the result arrives; the screen opens only after a load
                        // succeeds.
                        Intent newActivityWithBooks = new
                                Intent(Support.getActivity(), BooksActivity.class);
                        newActivityWithBooks.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        newActivityWithBooks.putExtra("title", title.getText().toString());
                        newActivityWithBooks.putExtra("authorLink", authorLink);
                        LoadBooksByAuthorRx loadBooksByAuthorRx =
                                new LoadBooksByAuthorRx(authorLink, 0);
                        loadBooksByAuthorRx.getBooks().subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    // The whole loaded result is passed to BooksActivity as the
                                    // books extra, beside the title and authorLink added above.
                                    newActivityWithBooks.putExtra("books", result);
                                    Support.getActivity().startActivity(newActivityWithBooks);
                                    ViewsSupport.hideSnackBar();
                                }, error -> {
                                    // handle error
                                    Log.d("Error", "error");
                                    // On error only the snackbar is hidden and no screen opens.
                                    ViewsSupport.hideSnackBar();
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 3) { /* Loading the OPDS list into ExtraActivity */
                    try {
                        ViewsSupport.showSnackBar(Support.getActivity(),
                                Support.getActivity().getResources()
                                .getString(R.string.loading));

                        // For type 3 rows authorLink is a path on the site, so the base link from
                        // MainActivity is put in front of it.
                        LoadOPDSRx loadOPDSRx = new LoadOPDSRx(MainActivity.flibustaLink
                                + authorLink, "0");

                        loadOPDSRx.getBooks().subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                // handle result
                                Type listType = new TypeToken<ArrayList<Book>>() {
                                }.getType();
                                // The result is a JSON array of Book objects; the TypeToken keeps
                                // the generic list type so Gson builds Book items and not plain
                                // maps.
                                List<Book> books = new Gson().fromJson(result, listType);
                                // The parsed books go to ExtraActivity's static setRecyclerView,
                                // and the loaded address is stored in its static link field.
                                ExtraActivity.setRecyclerView(books);
                                ExtraActivity.link = MainActivity.flibustaLink + authorLink;
                                ViewsSupport.hideSnackBar();
                            }, error -> {
                                // handle error
                                Log.d("Error", "error");
                                ViewsSupport.hideSnackBar();
                            });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            // registering a long click listener for a holder
            title.setOnLongClickListener(this);
            // The title, the author and the whole row all open the same popup through onLongClick.
            author.setOnLongClickListener(this);
            itemView.setOnLongClickListener(this);
            // Elevation is set to 1 both when the row gains focus and when it loses it.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus){
                        ViewCompat.setElevation(itemView, 1.0f);

                    }
                        else {
                        ViewCompat.setElevation(itemView, 1.0f);

                    }
                }
            );
        }

        /**
         * Shows a starting snackbar, then runs the download on a new thread through
         * DownloadBookRx. The success callback does nothing, and the snackbar is hidden only when
         * the download reports an error.
         */
        private void downloadBook(String downloadLink, String downloadName) {
            ViewsSupport.showSnackBar(Support.getActivity(),
                    Support.getActivity().getResources()
                    .getString(R.string.start_downloading)
                    + " " + downloadName);
            DownloadBookRx downloadBookRx = new DownloadBookRx(downloadLink,
                    downloadName);
            downloadBookRx.download().subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // handle result
                    }, error -> {
                        // handle error
                        ViewsSupport.hideSnackBar();
                    });
        }

        /**
         * The holder is registered here only as a long-click listener, so this method has no work.
         */
        @Override
        public void onClick(View v) {
                /*Overriding system method onClick for the book holder*/
        }

        /**
         * Only type 1 rows get the popup. For any type the long press is used up by returning
         * true, so nothing else handles it.
         */
        @Override
        public boolean onLongClick(final View v) {
        /*
         Show popup menu to show authors' books, the description
         or remove the book from the list
         */
        if (type == 1) {
            PopupMenu popupMenu = new PopupMenu(Support.getActivity(), v);
            popupMenu.inflate(R.menu.popupmenu_later);

            // Each handled item returns true; an item id not listed returns false so the menu
            // treats it as unhandled.
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.popup_all_author_books:
                        /*
                         starting new activity with all author's books
                         */
                        try {
                            /* Starting the books activity
                               and downloading the books here
                             */
                            ViewsSupport.showSnackBar(Support.getActivity(),
                                    Support.getActivity().getResources()
                                    .getString(R.string.loading));
                            Intent newActivityWithBooks =
                                    new Intent(Support.getActivity(), BooksActivity.class);
                            // Unlike the showAllBooks path, the new screen is titled with the
                            // author text, because on a type 1 row the title view holds the book's
                            // name.
                            newActivityWithBooks.putExtra("title", author.getText().toString());
                            newActivityWithBooks.putExtra("authorLink", authorLink);
                            newActivityWithBooks.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LoadBooksByAuthorRx loadBooksByAuthorRx =
                                    new LoadBooksByAuthorRx(authorLink, 0);
                            loadBooksByAuthorRx.getBooks().subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(result -> {
                                        newActivityWithBooks.putExtra("books", result);
                                        Support.getActivity().startActivity(newActivityWithBooks);
                                        ViewsSupport.hideSnackBar();
                                    }, error -> {
                                        // handle error
                                        Log.d("Error", "error");
                                        ViewsSupport.hideSnackBar();
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.popup_remove:
                        // The book is removed by its bind-time index from
                        // MainActivity.downloadLater, that list is saved to preferences, and then
                        // the same index is removed from DownloadLaterActivity.booksList before
                        // the adapter is refreshed. Both lists must hold the books in the same
                        // order for the index to match.
                        MainActivity.downloadLater.remove(position);
                        MainActivity.getInstance().preferenceClass
                                .setDownloadLaterBooks(MainActivity.downloadLater);
                        ViewsSupport.showToast(Support.getActivity(), (title.getText() + " " +
                                DownloadLaterActivity.getInstance()
                               .getResources().getString(R.string.deleted)));
                        DownloadLaterActivity.booksList.remove(position);
                        DownloadLaterActivity.updateAdapter();
                        break;
                    case R.id.popup_description:
                        // The description was filled in onBindViewHolder, and any exception from
                        // showing it is caught and dropped, so the popup still closes normally.
                        if (description.length() > 0) {
                            try {
                                ViewsSupport.showDescription(Support.getActivity(),
                                        title.getText().toString(), description);
                            } catch (Exception e) {

                            }
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            });

            popupMenu.setOnDismissListener(menu -> {
                // dismissing popup menu
            });
            popupMenu.show();
        }
            return true;
        }

    }

}
