/*
 * Binds MainActivity's view fields and two click handlers from a layout tree, and later releases
 * them. The constructor looks up each required view by id in the source view and stores it on the
 * target activity. It also wires debounced listeners on the loads and search buttons that call the
 * activity's onClickLoads and onClickSearchButton. unbind may be called only once after
 * construction; it clears every field it set, drops both listeners and then refuses further calls.
 */
package valvirel.com.flibusta.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import valvirel.com.flibusta.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private MainActivity target;

  /**
   * Kept only so that unbind can remove the listener attached to the loads view.
   */
  private View loadsClickView;

  private View searchButtonClickView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set when this runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is absent from source or the view is not of the
    // given class; the quoted text names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logoImage'", ImageView.class);
    target.settingsButton = Utils.findRequiredViewAsType(source, R.id.settings, "field 'settingsButton'", ImageView.class);
    // Found as a plain View first because the same object serves both as the typed field and as
    // the click source.
    view = Utils.findRequiredView(source, R.id.loads, "field 'loadsButton' and method 'onClickLoads'");
    target.loadsButton = Utils.castView(view, R.id.loads, "field 'loadsButton'", ImageView.class);
    loadsClickView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap triggers
    // onClickLoads once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLoads();
      }
    });
    view = Utils.findRequiredView(source, R.id.searchButton, "field 'searchButton' and method 'onClickSearchButton'");
    target.searchButton = Utils.castView(view, R.id.searchButton, "field 'searchButton'", ImageView.class);
    searchButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchButton();
      }
    });
    target.laterButton = Utils.findRequiredViewAsType(source, R.id.later, "field 'laterButton'", ImageView.class);
    target.searchField = Utils.findRequiredViewAsType(source, R.id.textField, "field 'searchField'", MaterialAutoCompleteTextView.class);
    target.listOfFiles = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listOfFiles'", ListView.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    target.booksGenres = Utils.findRequiredViewAsType(source, R.id.books_genres, "field 'booksGenres'", AppCompatButton.class);
    target.booksNew = Utils.findRequiredViewAsType(source, R.id.books_new, "field 'booksNew'", AppCompatButton.class);
    target.booksAuthors = Utils.findRequiredViewAsType(source, R.id.books_authors, "field 'booksAuthors'", AppCompatButton.class);
    // The ten start-page views are looked up again by id and grouped in one list so they can be
    // handled together; the same view objects also sit in the single fields above.
    target.startPageViews = Utils.listOf(
        Utils.findRequiredView(source, R.id.logo, "field 'startPageViews'"), 
        Utils.findRequiredView(source, R.id.settings, "field 'startPageViews'"), 
        Utils.findRequiredView(source, R.id.adView, "field 'startPageViews'"), 
        Utils.findRequiredView(source, R.id.loads, "field 'startPageViews'"), 
        Utils.findRequiredView(source, R.id.books_genres, "field 'startPageViews'"), 
        Utils.findRequiredView(source, R.id.books_authors, "field 'startPageViews'"), 
        Utils.findRequiredView(source, R.id.books_new, "field 'startPageViews'"), 
        Utils.findRequiredView(source, R.id.textField, "field 'startPageViews'"), 
        Utils.findRequiredView(source, R.id.searchButton, "field 'startPageViews'"), 
        Utils.findRequiredView(source, R.id.later, "field 'startPageViews'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target before anything else makes any later call land here and throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.logoImage = null;
    target.settingsButton = null;
    target.loadsButton = null;
    target.searchButton = null;
    target.laterButton = null;
    target.searchField = null;
    target.listOfFiles = null;
    target.mAdView = null;
    target.booksGenres = null;
    target.booksNew = null;
    target.booksAuthors = null;
    target.startPageViews = null;

    // Removing the listeners stops the anonymous listeners, which capture the activity, from
    // keeping it reachable through the views.
    loadsClickView.setOnClickListener(null);
    loadsClickView = null;
    searchButtonClickView.setOnClickListener(null);
    searchButtonClickView = null;
  }
}
