/*
 * Searches from MainActivity and checks the combined result list with authors before books, the
 * next page loading on scroll, and the toasts for blank and unmatched terms.
 */
package valvirel.com.flibusta;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import valvirel.com.flibusta.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTestBase {
    @Test
    public void authorsComeFirstThenBooksAndTheTermJoinsTheHints() {
        MainActivity main = startMain();
        // Rows 0 and 1 are the two matching authors, and rows 2 to 6 are books; the last of these
        // carries the other view.
        RecyclerView results = results(main, "ан", 7);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("Иван Соколов", title(results, 0));
        assertEquals("Анна Петрова", title(results, 1));
        assertEquals(View.VISIBLE, row(results, 0).itemView.findViewById(R.id.show_all_books).getVisibility());
        assertEquals("Тайна северной гавани", title(results, 2));
        assertEquals("Карта капитана", title(results, 6));
        assertEquals(View.VISIBLE, row(results, 6).itemView.findViewById(R.id.other).getVisibility());
        assertEquals("ан", main.getSupportActionBar().getTitle());
        assertTrue(main.preferenceClass.getHints().contains("ан"));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() {
        MainActivity main = startMain();
        RecyclerView results = results(main, "тайна", 20);
        // Binding row 19, the last of a first page of 20, asks for the next page; a count of 24
        // means that page held 4 more.
        row(results, 19);
        waitUntil(() -> results.getAdapter().getItemCount() == 24);
        assertEquals("Тайна закрытой комнаты", title(results, 23));
    }

    @Test
    public void noMatchAndEmptyFieldEachShowTheirToast() {
        MainActivity main = startMain();
        // A field of only spaces counts as empty and is refused at once, so the toast is checked
        // without waiting.
        search(main, "   ");
        assertEquals(main.getString(R.string.enter_book_name), ShadowToast.getTextOfLatestToast());
        search(main, "zzzz");
        // A search with no hits is answered from the network, so its toast is awaited; the logo
        // stays visible afterwards.
        waitUntil(() -> main.getString(R.string.nothing).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.logo).getVisibility());
    }
}
