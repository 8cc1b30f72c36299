/*
 * Loads one OPDS feed page through the proxy and converts its entries into a mixed list, emitted
 * as one JSON string. Entries for author lists, single authors and genres become navigation items,
 * and book entries become full Book records. The feed address without the page is stored in
 * ExtraActivity.link before any page number is added. Entries are classified by their id text, and
 * any entry that matches no pattern is skipped. Errors are printed and swallowed, so the
 * subscriber gets the items collected up to the failure.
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

import valvirel.com.flibusta.Activities.ExtraActivity;
import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.OtherClasses.Support;
import valvirel.com.flibusta.RecyclerViewClasses.Book;

public class LoadOPDSRx {

    /**
     * Feed address and page; a page of "0" means the address is used as given.
     */
    private String mainUrl, page;

    public LoadOPDSRx(String mainUrl, String page) {
        this.mainUrl = mainUrl;
        this.page = page;
    }

    public Observable<String> getBooks() {
        return Observable.fromCallable(() -> {
            List<Book> authors = new ArrayList<>();
            // Set before the page suffix is appended, so the shared link holds the address without
            // the page number.
            ExtraActivity.link = mainUrl;
            // Adds the page with exactly one slash between the two parts: "x/" with "3" and "x"
            // with "3" both give "x/3".
            if (!page.equals("0"))
                if (mainUrl.charAt(mainUrl.length() - 1) == '/')
                    mainUrl = mainUrl + page;
                else
                    mainUrl = mainUrl + "/" + page;
            try {
                Log.d("URL OPDS", mainUrl);
                Document doc = Jsoup.connect(mainUrl).followRedirects(true).proxy(MainActivity.proxyHost, MainActivity.proxyPort).get();
                Elements elements = doc.getElementsByTag("entry");
                for (Element j : elements) {
                    // get(0) throws if an entry lacks an id, content, title or link; that ends the
                    // whole loop in the catch below, and earlier items are kept.
                    String id = j.getElementsByTag("id").get(0).text();
                    // The first matching id pattern wins. Author-list entries take their label
                    // from content and the others from title, and all of them use the first link's
                    // href.
                    if (id.contains("tag:authors:"))
                        authors.add(new Book(3, j.getElementsByTag("content").get(0).text(), j.getElementsByTag("link").get(0).attr("href")));
                    else if (id.contains("tag:author:"))
                        authors.add(new Book(2, j.getElementsByTag("title").get(0).text(), j.getElementsByTag("link").get(0).attr("href")));
                    else if (id.contains(":genre:"))
                        authors.add(new Book(3, j.getElementsByTag("title").get(0).text(), j.getElementsByTag("link").get(0).attr("href")));
                    else if (id.contains(":book:")) {
                        // Book entries are parsed field by field: the last matching tag wins, the
                        // text after the last colon of the id becomes the book link, and the
                        // format ends on the most specific type matched.
                        String title = "";
                        String author = "";
                        String bookLink = "";
                        String authorLink = "";
                        String format = "";
                        String description = "";
                        for (Element i : j.getAllElements()) {
                            if (i.tag().toString().equals("title"))
                                title = i.text();
                            if (i.tag().toString().equals("name"))
                                author = i.text();
                            if (i.tag().toString().equals("uri"))
                                authorLink = i.text().substring(i.text().indexOf("/a/") + 3, i.text().length());
                            if (i.tag().toString().equals("id"))
                                bookLink = i.text().substring(i.text().lastIndexOf(":") + 1, i.text().length());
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
                        // Incomplete book entries are skipped, while the navigation items above
                        // need only their id, label and link.
                        if ((title.length() > 0) & (author.length() > 0) & (bookLink.length() > 0) & (authorLink.length() > 0) & (format.length() > 0))
                            authors.add(new Book(1, title, author, bookLink, authorLink, format, description));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Navigation items and books share one JSON array, in feed order.
            return new Gson().toJson(authors);
        });
    }
}
