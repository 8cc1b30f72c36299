/*
 * Connects a BooksLaterAdapter.BookViewHolder to the views inside its row layout and lets go of
 * them again. The constructor looks up each required view by id and stores it in the holder's
 * matching field. unbind clears those same fields and may run only once for each binding.
 */
package valvirel.com.flibusta.RecyclerViewClasses;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import valvirel.com.flibusta.R;

/**
 * Keeps the bound holder so unbind can reach the same fields later; it is set to null once unbind
 * has run.
 */
public class BooksLaterAdapter$BookViewHolder_ViewBinding implements Unbinder {
  private BooksLaterAdapter.BookViewHolder target;

  @UiThread
  public BooksLaterAdapter$BookViewHolder_ViewBinding(BooksLaterAdapter.BookViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has another type, and the quoted text
    // names the field in that error.
    target.fb2 = Utils.findRequiredViewAsType(source, R.id.fb2, "field 'fb2'", Button.class);
    target.mobi = Utils.findRequiredViewAsType(source, R.id.mobi, "field 'mobi'", Button.class);
    target.epub = Utils.findRequiredViewAsType(source, R.id.epub, "field 'epub'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    // The download field is bound to the view whose id is other, not to a view called download.
    target.download = Utils.findRequiredViewAsType(source, R.id.other, "field 'download'", Button.class);
    target.showAllBooks = Utils.findRequiredViewAsType(source, R.id.show_all_books, "field 'showAllBooks'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BooksLaterAdapter.BookViewHolder target = this.target;
    // A second call throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fb2 = null;
    target.mobi = null;
    target.epub = null;
    target.title = null;
    target.author = null;
    target.download = null;
    target.showAllBooks = null;
  }
}
