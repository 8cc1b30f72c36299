/*
 * Loads a page of newest books from a feed URL built from a caller-supplied base and page number.
 * Each entry becomes a Book built with code 1, using the same field rules as the other OPDS
 * loaders.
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

import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.OtherClasses.Support;
import valvirel.com.flibusta.RecyclerViewClasses.Book;

public class SearchBooksByLink extends AsyncTask<String, Integer, List<Book>> {
    @Override
    protected List<Book> doInBackground(String... strings) {
        String url = strings[0];
        String page = strings[1];
        List<Book> books = new ArrayList<>();
        try {
            // No separator is added before the page, so the base must end with one: "A/" with "3"
            // gives "A/3/new", while "A" would give "A3/new".
            url = url + page + "/new";
            Log.d("URL", url);
            Document doc = Jsoup.connect(url).followRedirects(true).proxy(MainActivity.proxyHost, MainActivity.proxyPort).get();
            Elements elements = doc.getElementsByTag("entry");
            for (Element j : elements) {
                String bookTitle = "";
                String author = "";
                String bookLink = "";
                String authorLink = "";
                String bookFormat = "";
                String bookDescription = "";
                for (Element i : j.getAllElements()) {
                    // getAllElements visits the entry and all its descendants in document order,
                    // so if several title elements exist, the last one wins.
                    if (i.tag().toString().equals("title"))
                        bookTitle = i.text();

                    if (i.tag().toString().equals("name"))
                        author = i.text();

                    if (i.tag().toString().equals("uri"))
                        authorLink = i.text().substring(i.text().indexOf("/a/") + 3, i.text().length());

                    // "tag:book:9001" gives "9001"; an id without a colon is kept whole, since
                    // lastIndexOf gives -1 and the cut starts at 0.
                    if (i.tag().toString().equals("id"))
                        bookLink = i.text().substring(i.text().lastIndexOf(":") + 1, i.text().length());

                    if (i.attr("type").contains("fb2"))
                        bookFormat = "fb2";

                    if (i.attr("type").contains("pdf"))
                        bookFormat = "pdf";

                    if (i.attr("type").contains("djvu"))
                        bookFormat = "djvu";

                    // Runs after the plain djvu check, so a zipped djvu link ends as "djvu_zip"
                    // rather than "djvu".
                    if (i.attr("type").contains("djvu") & i.attr("type").contains("zip"))
                        bookFormat = "djvu_zip";

                    if (i.attr("type").contains("pdf") & i.attr("type").contains("zip"))
                        bookFormat = "pdf_zip";

                    if (i.tag().toString().equals("content"))
                        bookDescription = Support.getDescription(i.text());
                }

                boolean isInformationFilled = bookTitle.length() > 0 & author.length() > 0 & bookLink.length() > 0 & bookFormat.length() > 0;
                boolean isAuthorLinkFilled = authorLink.length() > 0;

                // Entries missing the title, author, book id, format or author id are skipped
                // without notice.
                if (isInformationFilled & isAuthorLinkFilled)
                    books.add(new Book(1, bookTitle, author, bookLink, authorLink, bookFormat, bookDescription));
            }
        } catch (Exception e) {
            // Network and parse errors are printed and swallowed; the caller gets the books
            // collected before the failure.
            e.printStackTrace();
        }
        return books;
    }

    @Override
    protected void onPostExecute(List<Book> result) {
        super.onPostExecute(result);
    }
}
