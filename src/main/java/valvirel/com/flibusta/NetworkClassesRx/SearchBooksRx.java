/*
 * Runs a book search against the OPDS open-search endpoint at MainActivity.flibustaLink through
 * the proxy and emits the matching Books as a JSON string. The search term is URL-encoded and the
 * page number is sent as given. A result entry becomes a Book only if it yields all five required
 * fields. Fetch and parse errors are rethrown to the subscriber.
 */
package valvirel.com.flibusta.NetworkClassesRx;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.OtherClasses.Support;
import valvirel.com.flibusta.RecyclerViewClasses.Book;

public class SearchBooksRx {
    /**
     * Sent as the pageNumber parameter without encoding.
     */
    private String page;
    /**
     * Free text from the user, encoded before it is placed in the URL.
     */
    private String searchTerm;

    public SearchBooksRx(String searchTerm, String page) {
        this.searchTerm = searchTerm;
        this.page = page;
    }

    public Observable<String> getBooks() {
        return Observable.fromCallable(() -> {
            List<Book> books = new ArrayList<>();
            try {
                // URLEncoder uses form encoding, so "war and peace" becomes "war+and+peace";
                // searchType=books asks for book results.
                String url = MainActivity.flibustaLink + "/opds/opensearch?searchTerm=" + URLEncoder.encode(searchTerm, "UTF-8") + "&searchType=books&pageNumber=" + page;
                Document doc = Jsoup.connect(url).followRedirects(true).proxy(MainActivity.proxyHost, MainActivity.proxyPort).get();
                Elements elements = doc.getElementsByTag("entry");
                for (Element j : elements) {
                    String title = "";
                    String author = "";
                    String bookLink = "";
                    String authorLink = "";
                    String format = "";
                    String description = "";
                    // Walks the entry and all its descendants, so the last title, name, uri or id
                    // found is the one kept.
                    for (Element i : j.getAllElements()) {
                        if (i.tag().toString().equals("title"))
                            title = i.text();
                        if (i.tag().toString().equals("name"))
                            author = i.text();
                        if (i.tag().toString().equals("uri"))
                            authorLink = i.text().substring(i.text().indexOf("/a/") + 3, i.text().length());
                        if (i.tag().toString().equals("id"))
                            bookLink = i.text().substring(i.text().lastIndexOf(":") + 1, i.text().length());
                        // The type checks run in order on each element, so a zip-packed pdf or
                        // djvu ends on the _zip value.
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
                    // Incomplete entries are left out rather than added with blank fields.
                    if ((title.length() > 0) & (author.length() > 0) & (format.length() > 0) & (bookLink.length() > 0) & (authorLink.length() > 0))
                        books.add(new Book(1, title, author, bookLink, authorLink, format, description));
                }
            } catch (Exception e) {
                // A failure reaches the subscriber's error callback, so it is not taken for an
                // empty page.
                throw e;
            }

            // A search with no complete results gives "[]", which is distinct from the error path
            // above.
            return new Gson().toJson(books);
        });
    }

}
