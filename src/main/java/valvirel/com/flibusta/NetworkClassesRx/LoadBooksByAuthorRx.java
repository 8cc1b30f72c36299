/*
 * Fetches one page of an author's OPDS catalog through the proxy and emits the books on it as a
 * JSON string. Each Atom entry that yields a title, author, book id, author link and a recognised
 * file format becomes a Book. The work runs only when the returned Observable is subscribed. A
 * failed request or parse is printed and swallowed, so the subscriber receives whatever was
 * collected before the failure, which is "[]" if it failed before any entry.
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

public class LoadBooksByAuthorRx {
    /**
     * Page number, appended as the last path segment of the catalog URL.
     */
    private int page;
    /**
     * Author identifier or path; it may already carry the catalog prefix, which the replace below
     * collapses.
     */
    private String authorLink;

    public LoadBooksByAuthorRx(String authorLink, int page) {
        this.authorLink = authorLink;
        this.page = page;
    }

    public Observable<String> getBooks() {
        return Observable.fromCallable(() -> {
            List<Book> books = new ArrayList<>();
            try {
                // The replace removes a doubled prefix when authorLink already starts with
                // "/opds/author/". For example, "/opds/author/42" with page 2 becomes
                // ".../opds/author/42/alphabet/2".
                String url = (MainActivity.flibustaLink + "/opds/author/" + this.authorLink + "/alphabet/" + this.page).replace("/opds/author//opds/author/", "/opds/author/");
                Log.d("URL", url);
                Document doc = Jsoup.connect(url).followRedirects(true).proxy(MainActivity.proxyHost, MainActivity.proxyPort).get();
                // Each Atom entry element describes one book.
                Elements elements = doc.getElementsByTag("entry");
                for (Element j : elements) {
                    String title = "";
                    String author = "";
                    String bookLink = "";
                    String authorLink = "";
                    String format = "";
                    String description = "";
                    // getAllElements walks the entry itself and all its descendants in document
                    // order, so when a tag appears more than once, such as several authors or
                    // links, the last one wins.
                    for (Element i : j.getAllElements()) {
                        if (i.tag().toString().equals("title"))
                            title = i.text();
                        if (i.tag().toString().equals("name"))
                            author = i.text();
                        // Keeps the text after the first "/a/", so "/a/123" gives "123".
                        if (i.tag().toString().equals("uri"))
                            authorLink = i.text().substring(i.text().indexOf("/a/") + 3, i.text().length());
                        // The book id is the text after the last colon, so "tag:book:5678" gives
                        // "5678".
                        if (i.tag().toString().equals("id"))
                            bookLink = i.text().substring(i.text().lastIndexOf(":") + 1, i.text().length());
                        // The format tests run in this order on each element's type attribute, so
                        // a combined type ends on the most specific value: "application/pdf+zip"
                        // first sets pdf, then pdf_zip.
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
                    // Entries missing any of the five required fields are dropped; an empty
                    // description is allowed.
                    if ((title.length() > 0) & (author.length() > 0) & (bookLink.length() > 0) & (authorLink.length() > 0) & (format.length() > 0))
                        books.add(new Book(1, title, author, bookLink, authorLink, format, description));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Gson serialises the list into a JSON array string for the subscriber to decode.
            return new Gson().toJson(books);
        });
    }
}
