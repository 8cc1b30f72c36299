/*
 * Runs a paged book search against the site's OPDS opensearch endpoint and converts the entries
 * found into Books built with code 1. The execute arguments are the search term and the page
 * number as a decimal string. Each entry is parsed element by element and kept only when title,
 * author, book id, author id and format are all present.
 */
package valvirel.com.flibusta.NetworkClasses;

import android.os.AsyncTask;
import android.util.Log;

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

public class SearchBooks extends AsyncTask<String, Integer, List<Book>> {

    public SearchBooks() {
    }


    @Override
    protected List<Book> doInBackground(String... strings) {
        String bookName = strings[0];
        // Parsed outside the try, so a non-numeric page makes the task fail with
        // NumberFormatException instead of returning an empty list.
        int page = Integer.parseInt(strings[1]);
        List<Book> books = new ArrayList<>();
        try {
            // For the term "war and peace" and page 2 the query ends
            // "searchTerm=war+and+peace&searchType=books&pageNumber=2".
            String url = MainActivity.flibustaLink + "/opds/opensearch?searchTerm=" + URLEncoder.encode(bookName, "UTF-8") + "&searchType=books&pageNumber=" + page;
            Log.d("URL123", url);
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
                    if (i.tag().toString().equals("title"))
                        bookTitle = i.text();

                    if (i.tag().toString().equals("name"))
                        author = i.text();

                    if (i.tag().toString().equals("uri"))
                        authorLink = i.text().substring(i.text().indexOf("/a/") + 3, i.text().length());

                    if (i.tag().toString().equals("id"))
                        bookLink = i.text().substring(i.text().lastIndexOf(":") + 1, i.text().length());

                    // Each element's type attribute is tested against every format in turn, so
                    // "application/djvu+zip" ends as "djvu_zip"; across elements the last match
                    // wins.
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

                // Together the two flags require all five fields; only the description may be
                // empty.
                boolean isInformationFilled = bookTitle.length() > 0 & author.length() > 0 & bookFormat.length() > 0 & bookLink.length() > 0;
                boolean isFormatFilled = authorLink.length() > 0;

                if (isInformationFilled & isFormatFilled)
                    books.add(new Book(1, bookTitle, author, bookLink, authorLink, bookFormat, bookDescription));
            }
        } catch (Exception e) {
            // On any error the books already parsed are returned.
            e.printStackTrace();
        }
        return books;
    }

    @Override
    protected void onPostExecute(List<Book> result) {
        super.onPostExecute(result);
    }
}
