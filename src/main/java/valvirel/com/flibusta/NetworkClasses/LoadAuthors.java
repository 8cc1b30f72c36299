/*
 * Searches the site's HTML book search for a term and turns each list item that links to an author
 * page into a Book built with code 2, holding the author's name and id.
 */
package valvirel.com.flibusta.NetworkClasses;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.RecyclerViewClasses.Book;

public class LoadAuthors extends AsyncTask<String, Integer, List<Book>> {

    public LoadAuthors() {
    }


    @Override
    protected List<Book> doInBackground(String... strings) {
        String bookName = strings[0];
        List<Book> authors = new ArrayList<>();
        try {
            // The term is URL-encoded as UTF-8, so "a b" becomes "a+b" in the query.
            String url = MainActivity.flibustaLink + "/booksearch?ask=" + URLEncoder.encode(bookName, "UTF-8") + "&cha=on";

            Document doc = Jsoup.connect(url).followRedirects(true).proxy(MainActivity.proxyHost, MainActivity.proxyPort).get();
            Elements elements = doc.getElementsByTag("li");
            for (Element j : elements) {
                String author = "";
                String authorLink = "";
                for (Element i : j.getAllElements()) {
                    // Every element of the item is scanned, and if several link to "/a/", the last
                    // one wins. Example: href "/a/4321" gives authorLink "4321".
                    if (i.attr("href").contains("/a/")) {
                        author = i.text();
                        authorLink = i.attr("href").substring(i.attr("href").indexOf("/a/") + 3, i.attr("href").length());
                    }
                }

                // Items lacking either a name or an id are dropped.
                boolean isFilled = author.length() > 0 & authorLink.length() > 0;

                if (isFilled)
                    authors.add(new Book(2, author, authorLink));
            }
        } catch (IOException io) {
            // A network or parse failure ends the scan but still returns whatever authors were
            // collected, possibly none.
            io.printStackTrace();
        }
        return authors;
    }

    @Override
    protected void onPostExecute(List<Book> result) {
        super.onPostExecute(result);
    }
}
