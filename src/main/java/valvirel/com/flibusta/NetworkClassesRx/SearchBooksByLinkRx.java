/*
 * Fetches the "new" listing under a given OPDS address and page through the proxy and emits the
 * books as a JSON string. Each entry that yields a title, author, format, book id and author link
 * becomes a Book. Failures are rethrown rather than swallowed, so the subscriber sees an error
 * instead of a partial or empty list.
 */
package valvirel.com.flibusta.NetworkClassesRx;

import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.OtherClasses.Support;
import valvirel.com.flibusta.RecyclerViewClasses.Book;

public class SearchBooksByLinkRx {
    /**
     * Appended directly after mainUrl with no separator.
     */
    private String page;
    private String mainUrl;

    public SearchBooksByLinkRx(String mainUrl, String page) {
        this.mainUrl = mainUrl;
        this.page = page;
    }

    public Observable<String> getBooks() {
        return Observable.fromCallable(() -> {
            List<Book> books = new ArrayList<>();
            try {
                // No separator is added, so "x/" with page "2" gives "x/2/new". Nothing is
                // reassigned, so repeated subscriptions send the same request.
                String url = mainUrl + page + "/new";
                Log.d("URL", url);
                Document doc = Jsoup.connect(url).followRedirects(true).proxy(MainActivity.proxyHost, MainActivity.proxyPort).get();
                Elements elements = doc.getElementsByTag("entry");
                // Each Atom entry becomes at most one Book.
                for (Element j : elements) {
                    String title = "";
                    String author = "";
                    String bookLink = "";
                    String authorLink = "";
                    String format = "";
                    String description = "";
                    // Every descendant of the entry is checked, and later tags overwrite earlier
                    // ones, so with several author names the last one is kept.
                    for (Element i : j.getAllElements()) {
                        if (i.tag().toString().equals("title"))
                            title = i.text();
                        if (i.tag().toString().equals("name"))
                            author = i.text();
                        // Takes the text after "/a/" as the author link, so "/a/77" gives "77".
                        if (i.tag().toString().equals("uri"))
                            authorLink = i.text().substring(i.text().indexOf("/a/") + 3, i.text().length());
                        if (i.tag().toString().equals("id"))
                            bookLink = i.text().substring(i.text().lastIndexOf(":") + 1, i.text().length());
                        // Later tests override earlier ones, so "application/djvu+zip" moves from
                        // djvu to djvu_zip.
                        if (i.attr("type").contains("fb2"))
                            format = "fb2";
                        if (i.attr("type").contains("pdf"))
                            format = "pdf";
                        if (i.attr("type").contains("djvu"))
                            format = "djvu";
                        if (i.attr("type").contains("djvu") & i.attr("type").contains("zip"))
                            format = "djvu_zip";
                        if (i.attr("type").contains("pdf") & i.attr("type").contains("zip"))
                            format = "pdf_zip";
                        if (i.tag().toString().equals("content"))
                            description = Support.getDescription(i.text());
                    }
                    // An entry missing any of the five fields is dropped.
                    if ((title.length() > 0) & (author.length() > 0) & (format.length() > 0) & (bookLink.length() > 0) & (authorLink.length() > 0))
                        books.add(new Book(1, title, author, bookLink, authorLink, format, description));
                }
            } catch (Exception e) {
                // A failed fetch or parse reaches the subscriber's error callback.
                throw e;
            }
            // Reached only when the fetch and parse succeed; a page with no complete entries gives
            // "[]".
            return new Gson().toJson(books);
        });
    }
}
