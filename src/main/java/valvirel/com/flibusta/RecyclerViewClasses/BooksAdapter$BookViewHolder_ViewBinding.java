/*
 * Connects a BooksAdapter.BookViewHolder to the views of its item layout. The constructor finds
 * each required view by id inside the source view and stores it in the matching field of the
 * holder. unbind sets those fields back to null. unbind can succeed only once per instance,
 * because it clears target and a second call then fails the null check.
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

public class BooksAdapter$BookViewHolder_ViewBinding implements Unbinder {
  private BooksAdapter.BookViewHolder target;

  @UiThread
  public BooksAdapter$BookViewHolder_ViewBinding(BooksAdapter.BookViewHolder target, View source) {
    this.target = target;

    target.fb2 = Utils.findRequiredViewAsType(source, R.id.fb2, "field 'fb2'", Button.class);
    target.mobi = Utils.findRequiredViewAsType(source, R.id.mobi, "field 'mobi'", Button.class);
    target.epub = Utils.findRequiredViewAsType(source, R.id.epub, "field 'epub'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    // The download field is filled from the view whose id is other, so the layout id and the field
    // name differ here.
    target.download = Utils.findRequiredViewAsType(source, R.id.other, "field 'download'", Button.class);
    target.showAllBooks = Utils.findRequiredViewAsType(source, R.id.show_all_books, "field 'showAllBooks'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BooksAdapter.BookViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind throw, rather than
    // clearing the fields a second time.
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
