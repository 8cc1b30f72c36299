/*
 * Covers the app's device side: the downloads list, the folder picker that sets
 * MainActivity.downloadPath, the way back to the start page, and the storage-permission request.
 * Files and folders come from a TemporaryFolder so that each test has its own paths, and
 * preferences are written before startMain so that the activity begins from them.
 */
package valvirel.com.flibusta;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.OtherClasses.PreferenceClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnDeviceTest extends AppTestBase {
    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    /**
     * The start page counts as shown only when all five hold at once: logo visible, both lists
     * invisible, the app name as title and no up arrow.
     */
    private static boolean startPageShown(MainActivity main) {
        return main.findViewById(R.id.logo).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.recyclerView).getVisibility() == View.INVISIBLE
                && main.findViewById(R.id.listView).getVisibility() == View.INVISIBLE
                && main.getString(R.string.app_name).equals(main.getSupportActionBar().getTitle())
                && (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0;
    }

    @Test
    public void downloadsListOpensAFileOrDropsOneThatIsGone() throws Exception {
        // Only the pdf exists on disk; Gone.fb2 is named in the saved list but never created.
        File book = temporary.newFile("Small Hours.pdf");
        File gone = new File(temporary.getRoot(), "Gone.fb2");
        new PreferenceClass(RuntimeEnvironment.getApplication()).setDownloadedFiles(Arrays.asList(book, gone));
        MainActivity main = startMain();
        click(main.findViewById(R.id.loads));
        ListView list = main.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Rows show the file names in saved order, so the existing file comes first.
        assertEquals(Arrays.asList("Small Hours.pdf", "Gone.fb2"), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        assertEquals(main.getString(R.string.downloads), main.getSupportActionBar().getTitle());
        assertTrue((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        list.performItemClick(null, 0, 0);
        // The view intent is read from the application's queue of started activities; its type
        // follows the extension, so "pdf" gives "application/pdf", and its authority is the
        // package name plus ".files".
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("valvirel.com.flibusta.files", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith(book.getPath()));

        // Tapping a file that no longer exists shows the not-exists toast and drops it both from
        // the list and from the saved preferences, leaving one row.
        list.performItemClick(null, 1, 1);
        assertEquals("Gone.fb2 " + main.getString(R.string.not_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Collections.singletonList(book), new PreferenceClass(main).getDownloadedFiles());
    }

    private static AlertDialog folderPicker(MainActivity main) {
        click(main.findViewById(R.id.settings));
        // The picker is found by its fragment tag "Choose folder"; its AlertDialog is available
        // because click() has already run the main looper.
        return (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("Choose folder")).getDialog();
    }

    /**
     * Depth-first search of the view tree for the first view of the given type, the view itself
     * included; returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    private static void open(AlertDialog picker, String name) {
        // The picker's ListView has no id, so it is found by type inside the dialog's window.
        ListView folders = find(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < folders.getAdapter().getCount(); i++)
            if (folders.getAdapter().getItem(i).equals(name)) {
                folders.performItemClick(null, i, i);
                return;
            }
        // Reached only when the current folder has no entry with that name.
        throw new AssertionError("no folder " + name);
    }

    @Test
    public void choosingAWritableFolderSavesItForDownloadsAndRestarts() throws Exception {
        File start = temporary.newFolder("start");
        File chosen = new File(start, "books");
        assertTrue(chosen.mkdir());
        // Saving the download path before startMain makes the picker open at "start".
        new PreferenceClass(RuntimeEnvironment.getApplication()).setDownloadPath(start.getPath());
        MainActivity main = startMain();
        AlertDialog picker = folderPicker(main);
        // The picker's title is the absolute path of the folder being shown.
        assertEquals(start.getAbsolutePath(), text(picker, R.id.alertTitle));
        open(picker, "books");
        assertEquals(chosen.getAbsolutePath(), text(picker, R.id.alertTitle));
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        // OK on a writable folder shows the new-path toast, and the next download must land in
        // that folder.
        assertEquals(main.getString(R.string.new_path) + " " + chosen.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        click(row(results(main, "Glass", 1), 0).itemView.findViewById(R.id.fb2));
        waitUntil(() -> new File(chosen, "Glass Moons.fb2").length() > 0);

        // Clearing the static path and starting again shows that the choice was saved in the
        // preferences, not only kept in memory.
        MainActivity.downloadPath = null;
        startMain();
        assertEquals(chosen.getAbsolutePath(), MainActivity.downloadPath);
    }

    @Test
    public void aFolderThatCannotBeWrittenIsRefusedAndCancelChangesNothing() throws Exception {
        new PreferenceClass(RuntimeEnvironment.getApplication()).setDownloadPath(temporary.getRoot().getPath());
        MainActivity main = startMain();
        AlertDialog picker = folderPicker(main);
        // Climbs with ".." until the title reads "/", then enters /proc, where no new file can be
        // made, so OK must be refused and downloadPath left as it was.
        while (!text(picker, R.id.alertTitle).equals("/"))
            open(picker, "..");
        open(picker, "proc");
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.cannot_download_here) + " /proc", ShadowToast.getTextOfLatestToast());
        assertEquals(temporary.getRoot().getPath(), MainActivity.downloadPath);

        // The toast count is reset so the Cancel step can prove that no toast appears at all.
        ShadowToast.reset();
        picker = folderPicker(main);
        // The picker reports its current folder on Cancel too, so moving to the parent first
        // proves that Cancel leaves the saved path unchanged.
        open(picker, "..");
        click(picker.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(temporary.getRoot().getPath(), main.preferenceClass.getDownloadPath());
    }

    @Test
    public void backAndHomeReturnToTheStartPageWhereBackLeavesTheApp() {
        MainActivity main = startMain();
        search(main, "Glass");
        waitUntil(() -> main.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        // Back from the search results returns to the start page instead of leaving the app.
        main.onBackPressed();
        assertTrue(startPageShown(main));
        click(main.findViewById(R.id.loads));
        // The up arrow, android.R.id.home, from the downloads list does the same, and the activity
        // stays open.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(startPageShown(main));
        assertFalse(main.isFinishing());
        // Only a back press on the start page itself finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedStoragePermissionGivesOneToastAndOneMoreRequest() {
        // Denying the permission before startMain makes the activity ask for it with request code
        // 19.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        assertEquals(19, first.requestCode);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The first denial shows the no-permission toast and asks once more, which records a new
        // request object.
        main.onRequestPermissionsResult(19, permissions, denied);
        assertEquals(main.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest second = shadowOf(main).getLastRequestedPermission();
        assertNotSame(first, second);
        // A second denial adds no toast and no further request, so the app asks at most twice.
        main.onRequestPermissionsResult(19, permissions, denied);
        assertEquals(1, ShadowToast.shownToastCount());
        assertSame(second, shadowOf(main).getLastRequestedPermission());
    }
}
