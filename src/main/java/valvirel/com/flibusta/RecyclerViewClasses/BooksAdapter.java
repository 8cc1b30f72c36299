/*
 * Shows a list of Book items in a RecyclerView, one card per item, and picks which controls appear
 * from each item's type. onBindViewHolder copies the item's links, format and description into the
 * holder. The listeners, set once in the holder's constructor, read those fields at click time.
 * They build download or file-size URLs from MainActivity.flibustaLink, or load author and catalog
 * listings on a new thread and handle the results on the main thread. Every download and every
 * download-later action increments the shared MainActivity.numberOfLoads counter.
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
import valvirel.com.flibusta.Activities.ExtraActivity;
import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.NetworkClasses.GetFileSize;
import valvirel.com.flibusta.NetworkClassesRx.DownloadBookRx;
import valvirel.com.flibusta.NetworkClassesRx.LoadBooksByAuthorRx;
import valvirel.com.flibusta.NetworkClassesRx.LoadOPDSRx;
import valvirel.com.flibusta.OtherClasses.Support;
import valvirel.com.flibusta.OtherClasses.ViewsSupport;
import valvirel.com.flibusta.R;

/**
 * The constructor stores the caller's list by reference, so later changes the caller makes to that
 * list are what this adapter reads for counts and binding.
 */
public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.BookViewHolder> {
    //Data source
    private List<Book> booksList;

    /**
     * Reads booksList.get(position) for each field. Type 1 is a book, with title, author and
     * format buttons. Types 2 and 3 show only the title view and the showAllBooks button. Any
     * other type leaves the recycled holder's views exactly as its previous item left them.
     */
    @Override
    public void onBindViewHolder(final BookViewHolder bookViewHolder, int position) {
        // The type is kept on the holder because the showAllBooks listener and onLongClick branch
        // on it later.
        bookViewHolder.type = booksList.get(position).type;

        if (bookViewHolder.type == 1) {
            bookViewHolder.book = booksList.get(position);
            bookViewHolder.title.setText(booksList.get(position).title);
            bookViewHolder.author.setText(booksList.get(position).author);
            bookViewHolder.link = booksList.get(position).bookLink;
            bookViewHolder.authorLink = booksList.get(position).authorLink;

            bookViewHolder.showAllBooks.setVisibility(View.INVISIBLE);
            bookViewHolder.author.setVisibility(View.VISIBLE);

            bookViewHolder.format = booksList.get(position).format;
            // The fb2, epub, mobi and generic download controls are all hidden first, and the
            // switch below shows only what the format needs, so a recycled holder does not keep
            // buttons from its previous item.
            bookViewHolder.fb2.setVisibility(View.INVISIBLE);
            bookViewHolder.epub.setVisibility(View.INVISIBLE);

            bookViewHolder.description = booksList.get(position).description;
            // An empty description is replaced with the no_description string, so the description
            // entry of the long-press menu has text to show.
            if (bookViewHolder.description.length() == 0) {
                bookViewHolder.description = MainActivity.context.getResources().getString(R.string.no_description);
            }

            bookViewHolder.mobi.setVisibility(View.INVISIBLE);
            bookViewHolder.download.setVisibility(View.INVISIBLE);

            // Single-file formats use the one generic download button, and its tag records the
            // format for the click handler. For example, djvu_zip shows the djvu label but is
            // tagged djvu_zip, so the file is saved as .djvu.zip, and fb2_new is tagged plain fb2.
            // Any other format shows the three fb2, epub and mobi buttons instead.
            switch (bookViewHolder.format) {
                case "pdf":
                    bookViewHolder.download.setVisibility(View.VISIBLE);
                    bookViewHolder.download.setText(R.string.pdf);
                    bookViewHolder.download.setTag("pdf");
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
                case "pdf_zip":
                    bookViewHolder.download.setVisibility(View.VISIBLE);
                    bookViewHolder.download.setText(R.string.pdf);
                    bookViewHolder.download.setTag("pdf_zip");
                    break;
                case "fb2_new":
                    bookViewHolder.download.setVisibility(View.VISIBLE);
                    bookViewHolder.download.setText(R.string.fb2);
                    bookViewHolder.download.setTag("fb2");
                    break;
                default:
                    bookViewHolder.fb2.setVisibility(View.VISIBLE);
                    bookViewHolder.epub.setVisibility(View.VISIBLE);
                    bookViewHolder.mobi.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (bookViewHolder.type == 2 | bookViewHolder.type == 3) {
            bookViewHolder.showAllBooks.setVisibility(View.VISIBLE);
            bookViewHolder.author.setVisibility(View.INVISIBLE);
            bookViewHolder.fb2.setVisibility(View.INVISIBLE);
            bookViewHolder.epub.setVisibility(View.INVISIBLE);
            bookViewHolder.mobi.setVisibility(View.INVISIBLE);
            bookViewHolder.download.setVisibility(View.INVISIBLE);
            bookViewHolder.title.setText(booksList.get(position).author);
            bookViewHolder.authorLink = booksList.get(position).authorLink;
            if (bookViewHolder.type == 3) {
                bookViewHolder.showAllBooks.setText(Support.getActivity().getResources().getString(R.string.show_all_books));
            }
        }
    }

    //Constructor of the class
    public BooksAdapter(List<Book> bookList) {
        booksList = bookList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    //called when RecyclerView needs a new RecyclerView.ViewHolder of the given type to represent an item.
    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //инфлейтим лэйаут в котоый будет вставлять наши элементы
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.book, parent, false);

        // Every item uses the same book layout whatever the viewType. The holder's constructor
        // binds views and listeners once, and onBindViewHolder refills the data for each position.
        return new BookViewHolder(itemView);
    }

    //returns the total number of items in the data set held by the adapter.
    @Override
    public int getItemCount() {
        // A null booksList makes size() throw; the exception is swallowed and 0 is returned, so an
        // adapter built with null shows an empty list.
        int result = 0;
        try {
            result = booksList.size();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Keeps the bound item's data in plain fields that onBindViewHolder writes. The listeners
     * created once in the constructor read these fields when clicked, so they act on whichever
     * item the holder is bound to at that moment.
     */
    public static class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        String link;
        int type;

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

        String authorLink;
        String description;
        String format;
        Book book;
        /**
         * Both hold the URL and file name of the most recent download click and are overwritten on
         * the next one.
         */
        String downloadLink, downloadName;

        //Constructor
        BookViewHolder(View view) {
            //pass the inflated view to the RecyclerView.ViewHolder
            super(view);

            // Binding has to come before the listener setup below, which dereferences every bound
            // button and text view.
            ButterKnife.bind(this, view);

            view.setOnClickListener(this);
            fb2.setOnClickListener(view1 -> {
                try {
                    // The URL has the form flibustaLink + /b/ + link + /fb2, and the file name
                    // comes from the title text currently shown.
                    downloadLink = MainActivity.flibustaLink + "/b/" + link + "/fb2";
                    String book_name = title.getText().toString();
                    // Titles longer than 110 characters are cut to their first 109. For example, a
                    // 150-character title gives a 109-character name plus .fb2, while a title of
                    // exactly 110 characters stays whole.
                    if (book_name.length() > 110) {
                        book_name = book_name.substring(0, 109);
                    }
                    downloadName = book_name + ".fb2";
                    downloadBook(downloadLink, downloadName);
                    // The counter is shared across all holders. The check below calls
                    // showInterstitialAd on even counts (2, 4, 6 and so on) and not on odd ones.
                    ++MainActivity.numberOfLoads;

                    if ((MainActivity.numberOfLoads % 2 == 0) & (MainActivity.numberOfLoads > 0)) {
                        MainActivity.showInterstitialAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // A long press on a format button asks for that file's size instead of downloading it.
            // A snackbar shows while GetFileSize runs on a new thread. A result of -1, or an
            // error, shows file_size_unknown; any other result is shown divided by 1024 with the
            // kilobytes label. Both paths hide the snackbar.
            fb2.setOnLongClickListener(view1 -> {
                try {
                    ViewsSupport.showSnackBar(Support.getActivity(), Support.getActivity().getResources().getString(R.string.loading_size_of) + " " + title.getText().toString() + ".fb2");
                    GetFileSize getFileSize = new GetFileSize(MainActivity.flibustaLink + "/b/" + link + "/fb2");
                    getFileSize.getFileSize()
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                if (result == -1) {
                                    ViewsSupport.showToast(Support.getActivity(), MainActivity.context.getResources().getString(R.string.file_size_unknown));
                                } else {
                                    ViewsSupport.showToast(Support.getActivity(), result / 1024 + " " + MainActivity.context.getResources().getString(R.string.kilobytes));
                                }
                                ViewsSupport.hideSnackBar();
                            }, error -> {
                                ViewsSupport.showToast(Support.getActivity(), MainActivity.context.getResources().getString(R.string.file_size_unknown));
                                ViewsSupport.hideSnackBar();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true marks the long press as consumed even when the lookup threw, so
                // no ordinary click follows it.
                return true;
            });

            // Same flow as the fb2 button, with the /epub path and the .epub extension. Here the
            // name is built before the link, which does not change the result.
            epub.setOnClickListener(view1 -> {
                try {
                    String book_name = title.getText().toString();
                    if (book_name.length() > 110) {
                        book_name = book_name.substring(0, 109);
                    }
                    downloadLink = MainActivity.flibustaLink + "/b/" + link + "/epub";
                    downloadName = book_name + ".epub";
                    downloadBook(downloadLink, downloadName);
                    ++MainActivity.numberOfLoads;

                    if ((MainActivity.numberOfLoads % 2 == 0) & (MainActivity.numberOfLoads > 0)) {
                        MainActivity.showInterstitialAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Size lookup for the /epub URL, handled the same way as the fb2 long press.
            epub.setOnLongClickListener(view1 -> {
                try {
                    ViewsSupport.showSnackBar(Support.getActivity(), Support.getActivity().getResources().getString(R.string.loading_size_of) + " " + title.getText().toString() + ".epub");
                    GetFileSize getFileSize = new GetFileSize(MainActivity.flibustaLink + "/b/" + link + "/epub");
                    getFileSize.getFileSize()
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                if (result == -1) {
                                    ViewsSupport.showToast(Support.getActivity(), MainActivity.context.getResources().getString(R.string.file_size_unknown));
                                } else {
                                    ViewsSupport.showToast(Support.getActivity(), result / 1024 + " " + MainActivity.context.getResources().getString(R.string.kilobytes));
                                }
                                ViewsSupport.hideSnackBar();
                            }, error -> {
                                ViewsSupport.showToast(Support.getActivity(), MainActivity.context.getResources().getString(R.string.file_size_unknown));
                                ViewsSupport.hideSnackBar();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });

            // mobi variant of the download flow, using the /mobi path and the .mobi extension,
            // with the same title truncation and counter.
            mobi.setOnClickListener(view1 -> {
                try {
                    downloadLink = MainActivity.flibustaLink + "/b/" + link + "/mobi";
                    String book_name = title.getText().toString();
                    if (book_name.length() > 110) {
                        book_name = book_name.substring(0, 109);
                    }
                    downloadName = book_name + ".mobi";
                    downloadBook(downloadLink, downloadName);
                    ++MainActivity.numberOfLoads;

                    if ((MainActivity.numberOfLoads % 2 == 0) & (MainActivity.numberOfLoads > 0)) {
                        MainActivity.showInterstitialAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Size lookup for the /mobi URL, with the same -1, error and kilobyte handling as the
            // other formats.
            mobi.setOnLongClickListener(view1 -> {
                try {
                    ViewsSupport.showSnackBar(Support.getActivity(), Support.getActivity().getResources().getString(R.string.loading_size_of) + " " + title.getText().toString() + ".mobi");
                    GetFileSize getFileSize = new GetFileSize(MainActivity.flibustaLink + "/b/" + link + "/mobi");
                    getFileSize.getFileSize()
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                if (result == -1) {
                                    ViewsSupport.showToast(Support.getActivity(), MainActivity.context.getResources().getString(R.string.file_size_unknown));
                                } else {
                                    ViewsSupport.showToast(Support.getActivity(), result / 1024 + " " + MainActivity.context.getResources().getString(R.string.kilobytes));
                                }
                                ViewsSupport.hideSnackBar();
                            }, error -> {
                                ViewsSupport.showToast(Support.getActivity(), MainActivity.context.getResources().getString(R.string.file_size_unknown));
                                ViewsSupport.hideSnackBar();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });

            download.setOnClickListener(view1 -> {
                try {
                    // The generic button downloads from /download and takes its extension from the
                    // tag set in onBindViewHolder; for example, tag pdf_zip gives the title plus
                    // .pdf.zip. The fb2 tag switches to the /fb2 URL instead, which matches the
                    // fb2_new case.
                    downloadLink = MainActivity.flibustaLink + "/b/" + link + "/download";
                    String book_name = title.getText().toString();
                    if (book_name.length() > 110) {
                        book_name = book_name.substring(0, 109);
                    }
                    if (download.getTag().equals("pdf"))
                        downloadName = book_name + ".pdf";
                    if (download.getTag().equals("djvu"))
                        downloadName = book_name + ".djvu";
                    if (download.getTag().equals("djvu_zip"))
                        downloadName = book_name + ".djvu.zip";
                    if (download.getTag().equals("pdf_zip"))
                        downloadName = book_name + ".pdf.zip";
                    if (download.getTag().equals("fb2")) {
                        downloadName = book_name + ".fb2";
                        downloadLink = MainActivity.flibustaLink + "/b/" + link + "/fb2";
                    }
                    downloadBook(downloadLink, downloadName);
                    ++MainActivity.numberOfLoads;

                    if ((MainActivity.numberOfLoads % 2 == 0) & (MainActivity.numberOfLoads > 0)) {
                        MainActivity.showInterstitialAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            download.setOnLongClickListener(view1 -> {
                try {
                    // The size query follows the same URL choice as the click: /fb2 for the fb2
                    // tag and /download for any other tag. In the /download case the snackbar
                    // names the title without an extension.
                    if (download.getTag().equals("fb2")) {
                        ViewsSupport.showSnackBar(Support.getActivity(), Support.getActivity().getResources().getString(R.string.loading_size_of) + " " + title.getText().toString() + ".fb2");
                        GetFileSize getFileSize = new GetFileSize(MainActivity.flibustaLink + "/b/" + link + "/fb2");
                        getFileSize.getFileSize()
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    if (result == -1) {
                                        ViewsSupport.showToast(Support.getActivity(), MainActivity.context.getResources().getString(R.string.file_size_unknown));
                                    } else {
                                        ViewsSupport.showToast(Support.getActivity(), result / 1024 + " " + MainActivity.context.getResources().getString(R.string.kilobytes));
                                    }
                                    ViewsSupport.hideSnackBar();
                                }, error -> {
                                    ViewsSupport.showToast(Support.getActivity(), MainActivity.context.getResources().getString(R.string.file_size_unknown));
                                    ViewsSupport.hideSnackBar();
                                });
                    } else {
                        ViewsSupport.showSnackBar(Support.getActivity(), Support.getActivity().getResources().getString(R.string.loading_size_of) + " " + title.getText().toString());
                        GetFileSize getFileSize = new GetFileSize(MainActivity.flibustaLink + "/b/" + link + "/download");
                        getFileSize.getFileSize()
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    if (result == -1) {
                                        ViewsSupport.showToast(Support.getActivity(), MainActivity.context.getResources().getString(R.string.file_size_unknown));
                                    } else {
                                        ViewsSupport.showToast(Support.getActivity(), result / 1024 + " " + MainActivity.context.getResources().getString(R.string.kilobytes));
                                    }
                                    ViewsSupport.hideSnackBar();
                                }, error -> {
                                    ViewsSupport.showToast(Support.getActivity(), MainActivity.context.getResources().getString(R.string.file_size_unknown));
                                    ViewsSupport.hideSnackBar();
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });

            // For type 2, all books at authorLink are loaded from offset 0 and passed as the books
            // extra to a new BooksActivity. For type 3, the catalog at flibustaLink + authorLink
            // is loaded and shown in ExtraActivity. Other types do nothing.
            showAllBooks.setOnClickListener(view1 -> {
                if (type == 2) {
                    try {
                        ViewsSupport.showSnackBar(Support.getActivity(), Support.getActivity().getResources().getString(R.string.loading));
                        Intent newActivityWithBooks = new Intent(Support.getActivity(), BooksActivity.class);
                        newActivityWithBooks.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        newActivityWithBooks.putExtra("title", title.getText().toString());
                        newActivityWithBooks.putExtra("authorLink", authorLink);
                        LoadBooksByAuthorRx loadBooksByAuthorRx = new LoadBooksByAuthorRx(authorLink, 0);
                        loadBooksByAuthorRx.getBooks()
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    // The activity starts only after the load succeeds. On error
                                    // the snackbar is hidden, the error is logged and nothing
                                    // opens.
                                    newActivityWithBooks.putExtra("books", result);
                                    Support.getActivity().startActivity(newActivityWithBooks);
                                    ViewsSupport.hideSnackBar();
                                }, error -> {
                                    ViewsSupport.hideSnackBar();
                                    Log.d("Error", "error");
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 3) {
                    try {
                        ViewsSupport.showSnackBar(Support.getActivity(), Support.getActivity().getResources().getString(R.string.loading));
                        LoadOPDSRx loadOPDSRx = new LoadOPDSRx(MainActivity.flibustaLink + authorLink, "0");
                        loadOPDSRx.getBooks()
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    // The result arrives as JSON text. It is parsed into a list of
                                    // Book through a TypeToken, because the generic
                                    // ArrayList<Book> type cannot be given to Gson as a plain
                                    // class.
                                    Type itemsListType = new TypeToken<ArrayList<Book>>() {
                                    }.getType();
                                    List<Book> bookList = new Gson().fromJson(result, itemsListType);
                                    ExtraActivity.setRecyclerView(bookList);
                                    // ExtraActivity.link is set to the URL just loaded, alongside
                                    // the new list passed to setRecyclerView.
                                    ExtraActivity.link = MainActivity.flibustaLink + authorLink;
                                    ViewsSupport.hideSnackBar();
                                }, error -> {
                                    Log.d("Error", "error");
                                    ViewsSupport.hideSnackBar();
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Long presses on the title, on the author or on the whole card all reach onLongClick,
            // which opens the popup menu for book items.
            title.setOnLongClickListener(this);
            author.setOnLongClickListener(this);
            view.setOnLongClickListener(this);

            view.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    ViewCompat.setElevation(view, 1);
                } else {
                    ViewCompat.setElevation(view, 1);
                }
            });
        }

        /**
         * Plain clicks on the card are registered but do nothing. The actions live on the buttons
         * and in the long-press menu.
         */
        @Override
        public void onClick(View v) {
        }

        /**
         * Shows a start_downloading snackbar naming the file and runs DownloadBookRx on a new
         * thread. The success callback is empty; only an error hides the snackbar here.
         */
        private void downloadBook(String link, String filename) {
            ViewsSupport.showSnackBar(Support.getActivity(), Support.getActivity().getResources().getString(R.string.start_downloading) + " " + filename);
            DownloadBookRx downloadBookRx = new DownloadBookRx(link, filename);
            downloadBookRx.download()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                    }, error -> ViewsSupport.hideSnackBar());
        }

        @Override
        public boolean onLongClick(View v) {
            // Only book items (type 1) get the popup menu. For any other type the press is still
            // consumed, because true is returned.
            if (type == 1) {
                PopupMenu popup = new PopupMenu(Support.getActivity(), v);
                popup.inflate(R.menu.popupmenu);
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        // Opens BooksActivity for this book's author. This is the same
                        // load-then-start flow as showAllBooks for type 2, but the activity is
                        // titled with the author text.
                        case R.id.popup_all_author_books:
                            try {
                                ViewsSupport.showSnackBar(Support.getActivity(), Support.getActivity().getResources().getString(R.string.loading));
                                Intent newActivityWithBooks = new Intent(Support.getActivity(), BooksActivity.class);
                                newActivityWithBooks.putExtra("title", author.getText().toString());
                                newActivityWithBooks.putExtra("authorLink", authorLink);
                                newActivityWithBooks.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                LoadBooksByAuthorRx loadBooksByAuthorRx = new LoadBooksByAuthorRx(authorLink, 0);
                                loadBooksByAuthorRx.getBooks()
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(result -> {
                                            newActivityWithBooks.putExtra("books", result);
                                            Support.getActivity().startActivity(newActivityWithBooks);
                                            ViewsSupport.hideSnackBar();
                                        }, error -> {
                                            ViewsSupport.hideSnackBar();
                                            Log.d("Error", "error");
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        case R.id.popup_description:
                            // The description is shown only when it is non-empty, and any
                            // exception thrown while showing it is ignored.
                            if (description.length() > 0) {
                                try {
                                    ViewsSupport.showDescription(Support.getActivity(), title.getText().toString(), description);
                                } catch (Exception ignored) {
                                }
                            }
                            return true;
                        case R.id.popup_download_later:
                            // Inserts the Book at the front of MainActivity.downloadLater and
                            // saves the whole list through preferenceClass. It also counts toward
                            // numberOfLoads and the even-count ad check, just like a download.
                            MainActivity.downloadLater.add(0, book);
                            MainActivity.getInstance().preferenceClass.setDownloadLaterBooks(MainActivity.downloadLater);
                            ViewsSupport.showToast(Support.getActivity(), title.getText() + " " + Support.getActivity().getResources().getString(R.string.added_to_download_later));
                            ++MainActivity.numberOfLoads;

                            if ((MainActivity.numberOfLoads % 2 == 0) & (MainActivity.numberOfLoads > 0)) {
                                MainActivity.showInterstitialAd();
                            }
                            return true;
                    }
                    // Menu ids not handled above return false, so the event is not marked as
                    // handled.
                    return false;
                });
                popup.setOnDismissListener(menu -> {
                });
                popup.show();
            }
            return true;
        }
    }
}
