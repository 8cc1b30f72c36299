/*
 * Reports the content length of a URL as a one-value Observable, fetched through the HTTP proxy
 * configured on MainActivity.
 */
package valvirel.com.flibusta.NetworkClasses;

import io.reactivex.Observable;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import valvirel.com.flibusta.Activities.MainActivity;

public class GetFileSize {
    private String urlLink;

    public GetFileSize(String urlLink) {
        this.urlLink = urlLink;
    }

    public Observable<Integer> getFileSize() {
        // The connection is made only when the Observable is subscribed, on whatever scheduler the
        // subscriber picks.
        return Observable.fromCallable(() -> {
            Integer fileSize;
            try {
                URL url = new URL(urlLink);
                URLConnection urlConnection = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(MainActivity.proxyHost, MainActivity.proxyPort)));
                urlConnection.connect();
                fileSize = urlConnection.getContentLength();
                ((HttpURLConnection) urlConnection).disconnect();
            } catch (Exception e) {
                // Any failure, including a connection that is not HTTP failing the cast, yields
                // -1, the same value getContentLength returns when the length is unknown.
                fileSize = -1;
            }
            return fileSize;
        });
    }
}
