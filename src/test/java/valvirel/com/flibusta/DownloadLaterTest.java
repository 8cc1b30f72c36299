/*
 * Stores two books in the download-later preferences before the start page opens, then drives
 * DownloadLaterActivity: a format download, the size shown on a long press, and the popup's
 * description, author and remove actions. openLater must write the preferences before startMain so
 * that the books are already saved when the later screen is opened.
 */
package valvirel.com.flibusta;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import valvirel.com.flibusta.Activities.BooksActivity;
import valvirel.com.flibusta.Activities.DownloadLaterActivity;
import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.OtherClasses.PreferenceClass;
import valvirel.com.flibusta.OtherClasses.ViewsSupport;
import valvirel.com.flibusta.RecyclerViewClasses.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadLaterTest extends AppTestBase {
    private DownloadLaterActivity openLater() {
        // Stored before startMain, so both books are in the preferences by the time the later
        // screen opens.
        new PreferenceClass(RuntimeEnvironment.getApplication()).setDownloadLaterBooks(Arrays.asList(
                new Book(1, "Тайна часовщика", "Иван Соколов", "7", "1", "pdf_zip", "Часы в мастерской остановились в полночь."),
                new Book(1, "Glass Moons", "John Harrow", "34", "4", "fb2", "Two moons, one colony, no way home.")));
        MainActivity main = startMain();
        click(main.findViewById(R.id.later));
        DownloadLaterActivity later = next(main, DownloadLaterActivity.class);
        assertEquals(main.getString(R.string.download_later), later.getSupportActionBar().getTitle());
        return later;
    }

    @Test
    public void downloadButtonFetchesTheFormatAndLongPressShowsTheSize() throws Exception {
        DownloadLaterActivity later = openLater();
        RecyclerView list = later.findViewById(R.id.rec);
        assertEquals(2, list.getAdapter().getItemCount());
        // The first book's "other" button carries the pdf label, and its download is saved under a
        // ".pdf.zip" name.
        Button zipped = row(list, 0).itemView.findViewById(R.id.other);
        assertEquals(later.getString(R.string.pdf), zipped.getText().toString());
        click(zipped);
        waitUntil(() -> ("Тайна часовщика.pdf.zip " + later.getString(R.string.downloaded)).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(MainActivity.downloadPath, "Тайна часовщика.pdf.zip").length() > 0);

        // Hiding any snackbar and advancing the clock one second clears the screen before the long
        // press, so the final check sees only what the long press leaves behind.
        ViewsSupport.hideSnackBar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The expected size comes from the site's own reply for the second book's fb2 file.
        String expected = sizeToast("/b/34/fb2");
        row(list, 1).itemView.findViewById(R.id.other).performLongClick();
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A long press shows only a toast: after another second no snackbar view is left in the
        // activity.
        assertNull(later.findViewById(R.id.snackbar_text));
    }

    @Test
    public void popupOpensTheAuthorsBooksShowsTheDescriptionAndRemovesTheBook() {
        DownloadLaterActivity later = openLater();
        RecyclerView list = later.findViewById(R.id.rec);
        row(list, 1).itemView.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.popup_description, 0);
        assertEquals("Two moons, one colony, no way home.", text(ShadowDialog.getLatestDialog(), android.R.id.message));

        popup.getMenu().performIdentifierAction(R.id.popup_all_author_books, 0);
        BooksActivity books = next(later, BooksActivity.class);
        // The author page is opened with the saved book's author link, "4" for Glass Moons.
        assertEquals("4", books.getIntent().getStringExtra("authorLink"));
        assertEquals("Glass Moons", title(books.findViewById(R.id.rec), 0));

        row(list, 0).itemView.performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.popup_remove, 0);
        // Running the main looper lets the removal reach the adapter and show its toast before the
        // checks.
        idle();
        assertEquals("Тайна часовщика " + later.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Glass Moons", title(list, 0));
        // Removal is written back to the preferences as well, so only Glass Moons stays saved.
        assertEquals(1, new PreferenceClass(later).getDownloadLaterBooks().size());
        assertTrue(later.getSharedPreferences("DownloadLater", 0).getString("Books", "").contains("Glass Moons"));
    }
}
