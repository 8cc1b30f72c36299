/*
 * Checks in the background whether the site's start page can be fetched through the proxy and
 * contains a fixed marker word. When it cannot, a toast is shown on the UI thread.
 */
package valvirel.com.flibusta.NetworkClasses;

import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.OtherClasses.Support;
import valvirel.com.flibusta.OtherClasses.ViewsSupport;
import valvirel.com.flibusta.R;

public class PingFlibusta extends AsyncTask<Void, Void, Void> {
    private boolean isBlocked;

    public PingFlibusta(){
        isBlocked = false;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Document doc = Jsoup.connect(MainActivity.flibustaLink).followRedirects(true).proxy(MainActivity.proxyHost, MainActivity.proxyPort).get();
            // A page that loads but lacks the marker counts as blocked, as does any exception
            // below.
            if (!doc.text().contains("Флибуста")){
                isBlocked = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isBlocked = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Log.d("Is the website blocked", "" + isBlocked);
        // isBlocked is written in doInBackground and read here; AsyncTask runs this only after
        // doInBackground returns, so the value is settled.
        if (isBlocked) {
            ViewsSupport.showToast(Support.getActivity(), MainActivity.context.getResources().getString(R.string.site_blocked));
        }
    }
}
