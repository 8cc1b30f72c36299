/*
 * Fetches one page of an author's books from the site's OPDS feed and converts each entry into a
 * Book built with code 1. For each entry it walks every nested element, keeping the last title,
 * author name, author id, book id, format and description seen. An entry is kept only when all of
 * these except the description are non-empty. The author link and page come from the constructor;
 * execute arguments are ignored.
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

public class LoadBooksByAuthor extends AsyncTask<String, Integer, List<Book>> {
    private String authorLink;
    private int page;

    public LoadBooksByAuthor(String link, int p) {
        authorLink = link;
        page = p;
    }

    @Override
    protected List<Book> doInBackground(String... strings) {
        List<Book> books = new ArrayList<>();
        try {
            String url = MainActivity.flibustaLink + "/opds/author/" + authorLink + "/alphabet/" + page;
            // Collapses the doubled path produced when authorLink is already a path beginning with
            // /opds/author/. For "/opds/author/12" and page 0 the request becomes
            // ".../opds/author/12/alphabet/0".
            url = url.replace("/opds/author//opds/author/", "/opds/author/");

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
                    if (i.tag().toString().equals("title"))
                        bookTitle = i.text();

                    if (i.tag().toString().equals("name"))
                        author = i.text();

                    if (i.tag().toString().equals("uri"))
                        authorLink = i.text().substring(i.text().indexOf("/a/") + 3, i.text().length());

                    if (i.tag().toString().equals("id"))
                        bookLink = i.text().substring(i.text().lastIndexOf(":") + 1, i.text().length());

                    // These checks run in this order on every element, so a later link overrides
                    // an earlier one. A "pdf+zip" type first sets "pdf" and then "pdf_zip", while
                    // an fb2 link followed by a djvu link leaves "djvu".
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

                if (isInformationFilled & isFormatFilled)
                    books.add(new Book(1, bookTitle, author, bookLink, authorLink, bookFormat, bookDescription));
            }
        } catch (Exception e) {
            // Any exception, from the network or from parsing an entry, stops the loop and returns
            // the books gathered so far.
            e.printStackTrace();
        }
        return books;
    }

    @Override
    protected void onPostExecute(List<Book> result) {
        super.onPostExecute(result);
    }
}
