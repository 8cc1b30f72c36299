/*
 * Loads one page of an OPDS catalog feed and sorts its entries by id. Author-index and genre
 * entries become Books with code 3 and author entries Books with code 2, each holding a title and
 * the entry's first link. Book entries are parsed field by field into Books with code 1. The
 * unpaged URL is stored in ExtraActivity.link before loading, and entries whose id matches none of
 * the patterns are skipped.
 */
package valvirel.com.flibusta.NetworkClasses;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import valvirel.com.flibusta.Activities.ExtraActivity;
import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.OtherClasses.Support;
import valvirel.com.flibusta.RecyclerViewClasses.Book;

public class LoadOPDS extends AsyncTask<String, Integer, List<Book>> {
    @Override
    protected List<Book> doInBackground(String... strings) {
        String url = strings[0];
        // Stored before the page number is appended, so ExtraActivity.link holds the base URL
        // passed in.
        ExtraActivity.link = url;
        String page = strings[1];
        // Page "0" leaves the base URL unchanged; otherwise exactly one slash is ensured, so
        // "base/new/" and "base/new" with "2" both become "base/new/2". An empty URL throws here,
        // outside the try.
        if (!page.equals("0")) {
            if (url.charAt(url.length() - 1) == '/')
                url = url + page;
            else
                url = url + "/" + page;
        }
        List<Book> authors = new ArrayList<>();
        try {
            Log.d("URL OPDS", url);

            Document doc = Jsoup.connect(url).followRedirects(true).proxy(MainActivity.proxyHost, MainActivity.proxyPort).get();
            Elements elements = doc.getElementsByTag("entry");
            for (Element j : elements) {
                // get(0) throws when an entry has no id element, and the catch below then ends the
                // whole scan.
                String id = j.getElementsByTag("id").get(0).text();

                if (id.contains("tag:authors:")) {
                    // For author-index entries the visible name comes from content rather than
                    // title.
                    authors.add(new Book(3, j.getElementsByTag("content").get(0).text(), j.getElementsByTag("link").get(0).attr("href")));
                    continue;
                }

                if (id.contains("tag:author:")) {
                    authors.add(new Book(2, j.getElementsByTag("title").get(0).text(), j.getElementsByTag("link").get(0).attr("href")));
                    continue;
                }

                if (id.contains(":genre:")) {
                    authors.add(new Book(3, j.getElementsByTag("title").get(0).text(), j.getElementsByTag("link").get(0).attr("href")));
                    continue;
                }

                // Book fields are gathered as in LoadBooksByAuthor: the last matching element
                // wins, and the format is taken from link type attributes.
                if (id.contains(":book:")) {
                    String bookTitle = "";
                    String author = "";
                    String bookLink = "";
                    String authorLink = "";
                    String bookFormat = "";
                    String bookDescription = "";
                    for (Element i : j.getAllElements()) {
                        if (i.tag().toString().equals("title"))
                            bookTitle = i.text();

                        if (i.tag().toString().equals("name"))
                            author = i.text();

                        if (i.tag().toString().equals("uri"))
                            authorLink = i.text().substring(i.text().indexOf("/a/") + 3, i.text().length());

                        if (i.tag().toString().equals("id"))
                            bookLink = i.text().substring(i.text().lastIndexOf(":") + 1, i.text().length());

                        if (i.attr("type").contains("fb2"))
                            bookFormat = "fb2";

                        if (i.attr("type").contains("pdf"))
                            bookFormat = "pdf";

                        if (i.attr("type").contains("djvu"))
                            bookFormat = "djvu";

                        if (i.attr("type").contains("djvu") & i.attr("type").contains("zip"))
                            bookFormat = "djvu_zip";

                        if (i.attr("type").contains("pdf") & i.attr("type").contains("zip"))
                            bookFormat = "pdf_zip";

                        if (i.tag().toString().equals("content"))
                            bookDescription = Support.getDescription(i.text());
                    }

                    boolean isInformationFilled = bookTitle.length() > 0 & author.length() > 0 & bookLink.length() > 0 & authorLink.length() > 0;
                    boolean isFormatFilled = bookFormat.length() > 0;

                    // Books missing the title, author, either id or the format are dropped; an
                    // empty description is allowed.
                    if (isInformationFilled & isFormatFilled)
                        authors.add(new Book(1, bookTitle, author, bookLink, authorLink, bookFormat, bookDescription));
                }
            }
        } catch (Exception e) {
            // A failure keeps the entries already collected, so the list may be partial.
            e.printStackTrace();
        }
        return authors;
    }

    @Override
    protected void onPostExecute(List<Book> result) {
        super.onPostExecute(result);
    }
}
