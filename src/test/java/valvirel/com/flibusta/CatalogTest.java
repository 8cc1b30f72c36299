/*
 * Walks the catalog sections opened from the start page (new books, genres and the authors index),
 * each shown in ExtraActivity. It checks the first page of each section, paging on scroll, and
 * that going deeper either refills the same list in place or opens BooksActivity.
 */
package valvirel.com.flibusta;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import valvirel.com.flibusta.Activities.BooksActivity;
import valvirel.com.flibusta.Activities.ExtraActivity;
import valvirel.com.flibusta.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CatalogTest extends AppTestBase {
    @Test
    public void newBooksArePagedOnScroll() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.books_new));
        ExtraActivity extra = next(main, ExtraActivity.class);
        assertEquals(main.getString(R.string.new_books), extra.getSupportActionBar().getTitle());
        RecyclerView list = extra.findViewById(R.id.recycler_extra);
        // The adapter may still be null when the activity opens, so the wait checks for it before
        // counting rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        assertEquals("Тайна закрытой комнаты", title(list, 0));
        // Bringing row 19, the last of 20, into view makes the list fetch the next 20, for 40 in
        // all.
        row(list, 19);
        waitUntil(() -> list.getAdapter().getItemCount() == 40);
        assertEquals("Тайна Вестминстера", title(list, 20));
    }

    @Test
    public void genresLeadDownToAGenresBooks() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.books_genres));
        ExtraActivity extra = next(main, ExtraActivity.class);
        RecyclerView list = extra.findViewById(R.id.recycler_extra);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        assertEquals("Поэзия", title(list, 4));
        // A genre's books replace the genres in the same recycler_extra list, so the count drops
        // from 6 genres to that genre's 3 books.
        click(row(list, 4).itemView.findViewById(R.id.show_all_books));
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Стихи о городе", title(list, 0));
        assertEquals("Small Hours", title(list, 2));
    }

    @Test
    public void authorsIndexLeadsToAnAuthorsBooksWhichArePagedOnScroll() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.books_authors));
        ExtraActivity extra = next(main, ExtraActivity.class);
        RecyclerView list = extra.findViewById(R.id.recycler_extra);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);
        // Index rows show a letter with its author count in brackets; "И (1)" leads to exactly one
        // author.
        assertEquals("И (1)", title(list, 4));
        click(row(list, 4).itemView.findViewById(R.id.show_all_books));
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Иван Соколов", title(list, 0));

        click(row(list, 0).itemView.findViewById(R.id.show_all_books));
        // An author row opens BooksActivity instead of refilling the list, so next() watches the
        // ExtraActivity that starts it.
        BooksActivity books = next(extra, BooksActivity.class);
        assertEquals("Иван Соколов", books.getSupportActionBar().getTitle());
        RecyclerView booksList = books.findViewById(R.id.rec);
        assertEquals(20, booksList.getAdapter().getItemCount());
        row(booksList, 19);
        // The author's first page holds 20 books; scrolling to the last one loads the last 2 for
        // 22.
        waitUntil(() -> booksList.getAdapter().getItemCount() == 22);
        assertEquals("Тайна часовщика", title(booksList, 21));
    }
}
