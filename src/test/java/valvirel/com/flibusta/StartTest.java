/*
 * Checks the first screen reached through the launcher, the one-time what's-new dialog, and the
 * site check that shows a toast when the site cannot be reached. The first test seeds saved hints
 * before launch and relaunches after the dialog is dismissed. The second starts the activity once
 * with the site up and once after stopping it.
 */
package valvirel.com.flibusta;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import valvirel.com.flibusta.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {
    @Test
    public void launcherShowsStartPageAndWhatsNewUntilHidden() throws Exception {
        // Seeds the stored hint set before launch, so the search field's autocomplete adapter has
        // two known entries to show.
        RuntimeEnvironment.getApplication().getSharedPreferences("Hints", 0).edit()
                .putStringSet("Hints", new HashSet<>(Arrays.asList("тайна", "Glass"))).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        // Shows that Robolectric created the manifest's Application class, which the launcher
        // check alone would not prove.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FlibustaApplication);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestBase.idle();
        for (int id : new int[]{R.id.logo, R.id.textField, R.id.searchButton, R.id.settings, R.id.later, R.id.loads,
                R.id.books_new, R.id.books_genres, R.id.books_authors})
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        ListAdapter hints = ((android.widget.AutoCompleteTextView) main.findViewById(R.id.textField)).getAdapter();
        // The hints come from a HashSet, whose order is unspecified, so both sides are compared as
        // sets.
        assertEquals(new HashSet<>(Arrays.asList("тайна", "Glass")), new HashSet<>(Arrays.asList(hints.getItem(0), hints.getItem(1))));
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());

        AlertDialog whatsNew = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(whatsNew.isShowing());
        assertEquals(main.getString(R.string.update_version), text(whatsNew, R.id.alertTitle));
        // Clicking the positive button dismisses the dialog; the relaunch below shows it is not
        // offered again.
        whatsNew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestBase.idle();

        // Clears the recorded latest dialog so one left from the first launch is not taken for a
        // new one; the check then passes whether no dialog appears or only one that is not an
        // AlertDialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTestBase.idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void sitePingShowsTheBlockedToastOnlyWhenTheSiteDoesNotAnswer() throws Exception {
        startMain();
        // With the site answering, no toast may appear once the start-up tasks are done.
        finishAsyncTasks();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Closing the server socket makes the next ping fail to connect, which must bring the
        // blocked toast.
        site.stop();
        MainActivity main = startMain();
        waitUntil(() -> main.getString(R.string.site_blocked).equals(ShadowToast.getTextOfLatestToast()));
    }
}
