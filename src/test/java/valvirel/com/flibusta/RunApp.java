/*
 * Resolves whichever activity answers the launcher intent instead of naming a class, runs it
 * through Robolectric's full start-up, and gives background work a fixed time to finish. It then
 * writes to standard output the application class, the screen's action-bar title, a flat dump of
 * the visible views, any showing dialog and the latest toast. print walks a view tree depth first
 * and serves both the activity window and the dialog window.
 */
package valvirel.com.flibusta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: launches the activity that the manifest names as the launcher,
 * through the manifest's Application class, against the book site stand-in, and prints what the
 * screen shows. Not part of the test run (its name matches no test pattern).
 */
public class RunApp extends AppTestBase {
    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity the package manager resolves; if none answers the launcher
        // intent, get(0) throws IndexOutOfBoundsException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible in that order, so the layout
        // is inflated and attached before anything is read.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Background threads run for real, so the fixed two-second sleep gives them time to finish
        // before idle() is called; work that takes longer is missed.
        Thread.sleep(2000);
        idle();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        // Assumes an AppCompat activity with a support action bar; otherwise the cast or
        // getTitle() fails.
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", titled \""
                + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns at any view that is not VISIBLE, so its children are skipped too. The indent is
     * passed on unchanged, so every depth prints at the same level. A TextView with no text prints
     * its hint in brackets, and one with neither prints nothing. An ImageView without an id makes
     * getResourceEntryName throw.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println(indent + view.getClass().getSimpleName() + ": "
                        + (textView.length() > 0 ? shown : "[" + shown + "]"));
        }
        else if (view instanceof ImageView)
            System.out.println(indent + "image: " + view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
