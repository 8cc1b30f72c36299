/*
 * Drives one search-result row against the local book site: format buttons download into
 * MainActivity.downloadPath, long presses report file sizes, and the popup menu leads to the
 * description, the download-later list and the author's books. Each test stops the site partway
 * through to check the failure message, so every step after site.stop() relies on the earlier
 * steps having finished first.
 */
package valvirel.com.flibusta;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import valvirel.com.flibusta.Activities.BooksActivity;
import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.OtherClasses.PreferenceClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BookRowTest extends AppTestBase {
    @Test
    public void formatButtonsDownloadIntoTheFolderNewestFirstOrShowTheError() throws Exception {
        MainActivity main = startMain();
        // "Glass" matches exactly one book on the site, so row 0 is Glass Moons.
        View row = row(results(main, "Glass", 1), 0).itemView;
        click(row.findViewById(R.id.fb2));
        // The toast is the only sign that the background download has ended, so the test waits for
        // its exact text instead of a fixed delay.
        waitUntil(() -> ("Glass Moons.fb2 " + main.getString(R.string.downloaded)).equals(ShadowToast.getTextOfLatestToast()));
        File fb2 = new File(MainActivity.downloadPath, "Glass Moons.fb2");
        assertTrue(new String(Files.readAllBytes(fb2.toPath()), "UTF-8").contains("<book-title>Glass Moons</book-title>"));

        click(row.findViewById(R.id.epub));
        waitUntil(() -> ("Glass Moons.epub " + main.getString(R.string.downloaded)).equals(ShadowToast.getTextOfLatestToast()));
        File epub = new File(MainActivity.downloadPath, "Glass Moons.epub");
        assertTrue(epub.length() > 0);
        // Downloads are kept newest first: the epub, fetched second, comes ahead of the fb2 both
        // in memory and in the saved preferences.
        assertEquals(Arrays.asList(epub, fb2), MainActivity.downloadedFiles);
        assertEquals(Arrays.asList(epub, fb2), new PreferenceClass(main).getDownloadedFiles());

        // With the site down the mobi request fails, so the error toast must appear and no mobi
        // file may be created.
        site.stop();
        click(row.findViewById(R.id.mobi));
        waitUntil(() -> main.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!new File(MainActivity.downloadPath, "Glass Moons.mobi").exists());
    }

    @Test
    public void longPressOnAFormatShowsItsSizeOrSizeUnknown() throws Exception {
        MainActivity main = startMain();
        View row = row(results(main, "Тайна часовщика", 1), 0).itemView;
        // The expected text comes from the site's own Content-Length divided by 1024 with integer
        // division, so 5000 bytes would read as "4" followed by the kilobytes word.
        String expected = sizeToast("/b/7/download");
        row.findViewById(R.id.other).performLongClick();
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        site.stop();
        row.findViewById(R.id.other).performLongClick();
        waitUntil(() -> main.getString(R.string.file_size_unknown).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void popupShowsTheDescriptionKeepsTheBookForLaterAndOpensTheAuthorsBooks() {
        MainActivity main = startMain();
        // The first page of results holds 20 rows; the remaining matches arrive only on scrolling.
        RecyclerView results = results(main, "тайна", 20);
        row(results, 0).itemView.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();

        popup.getMenu().performIdentifierAction(R.id.popup_description, 0);
        Dialog description = ShadowDialog.getLatestDialog();
        // The description dialog shows the book title as its title and the description as its
        // message.
        assertEquals("Тайна старого моста", text(description, R.id.alertTitle));
        assertEquals("Сыщик Волков ищет пропавшего смотрителя моста. Первая книга цикла.",
                text(description, android.R.id.message));

        popup.getMenu().performIdentifierAction(R.id.popup_download_later, 0);
        assertEquals("Тайна старого моста " + main.getString(R.string.added_to_download_later), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new PreferenceClass(main).getDownloadLaterBooks().size());
        // Checks that the book is also written to the "DownloadLater" preferences under "Books",
        // not only held in memory.
        assertTrue(main.getSharedPreferences("DownloadLater", 0).getString("Books", "").contains("Тайна старого моста"));

        popup.getMenu().performIdentifierAction(R.id.popup_all_author_books, 0);
        BooksActivity books = next(main, BooksActivity.class);
        assertEquals("Иван Соколов", books.getSupportActionBar().getTitle());
        RecyclerView list = books.findViewById(R.id.rec);
        assertEquals(20, list.getAdapter().getItemCount());
        // Bringing row 19, the last of the first 20, into view loads the next page, which adds the
        // author's two remaining books to make 22.
        row(list, 19);
        waitUntil(() -> list.getAdapter().getItemCount() == 22);
    }
}
