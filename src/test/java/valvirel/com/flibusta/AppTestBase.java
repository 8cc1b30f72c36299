package valvirel.com.flibusta;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import booksite.BookSite;
import valvirel.com.flibusta.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the book site stand-in on a free port of 127.0.0.1 for each test and points the app's
 * proxy setting at it. Storage permission is granted unless a test takes it back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BookSite site;

    @Before
    public void startSite() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        site = BookSite.start(0, Paths.get("stubs/site/booksite/catalog.tsv"));
        MainActivity.proxyHost = "127.0.0.1";
        MainActivity.proxyPort = site.port();
    }

    @After
    public void stopSite() throws Exception {
        site.stop();
    }

    /** Launches the start page as the launcher would and closes the what's-new dialog. */
    protected MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing())
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's background work ends. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the AsyncTasks queued so far (they run one at a time), then runs their results. */
    protected static void finishAsyncTasks() throws Exception {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute().get();
        idle();
    }

    /** The size toast that a long press should show for that file of the site stand-in. */
    protected String sizeToast(String path) throws Exception {
        URLConnection connection = new URL(MainActivity.flibustaLink + path)
                .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", site.port())));
        return connection.getContentLength() / 1024 + " "
                + RuntimeEnvironment.getApplication().getString(R.string.kilobytes);
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Types the term into the start page's search field and taps search. */
    protected static void search(MainActivity main, String term) {
        ((TextView) main.findViewById(R.id.textField)).setText(term);
        click(main.findViewById(R.id.searchButton));
    }

    /** Waits for the screen that the activity asks for, then starts it as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Searches from the start page and waits for that many results. */
    protected static RecyclerView results(MainActivity main, String term, int count) {
        search(main, term);
        RecyclerView results = main.findViewById(R.id.recyclerView);
        waitUntil(() -> results.getAdapter().getItemCount() == count);
        return results;
    }

    /** The row at that position, scrolled into view as a reader would scroll to it. */
    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    protected static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).itemView.findViewById(R.id.title)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
