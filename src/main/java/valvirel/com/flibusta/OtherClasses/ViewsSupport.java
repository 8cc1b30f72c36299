/*
 * Static UI helpers that run against a given Activity: one shared top snackbar, a titled message
 * dialog and a short toast. The snackbar is kept in a static field, so repeated showSnackBar calls
 * change the text of the bar already on screen instead of adding another, and hideSnackBar closes
 * it.
 */
package valvirel.com.flibusta.OtherClasses;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidadvance.topsnackbar.TSnackbar;

import valvirel.com.flibusta.R;

public class ViewsSupport {
    private static TSnackbar snackbar;

    public static void hideSnackBar() {
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();
    }

    public static void showSnackBar(Activity activity, String text) {
        try {
            // A visible bar is reused and only its text changes.
            if (snackbar != null && snackbar.isShown())
                snackbar.setText(text);
            else {
                // LENGTH_INDEFINITE keeps the bar up until dismiss is called, here or in
                // hideSnackBar.
                snackbar = TSnackbar.make(activity.findViewById(android.R.id.content),
                        text, TSnackbar.LENGTH_INDEFINITE);
                snackbar.setActionTextColor(Color.WHITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                ((TextView) sbView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snackbar.show();
            }

            // When the text is the "downloaded" string, the bar is closed as soon as it has been
            // shown or updated.
            if (text.equals(activity.getResources().getString(R.string.downloaded)) && snackbar != null)
                snackbar.dismiss();
        } catch (Exception ignored) {
        }
    }

    public static void showDescription(Activity activity, String title, String msg) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity,
                R.style.AppCompatAlertDialogStyle);
        mBuilder.setTitle(title);
        mBuilder.setMessage(msg);
        // A null listener means the button only closes the dialog.
        mBuilder.setPositiveButton(activity.getResources().getString(R.string.hide), null);
        mBuilder.show();
    }

    public static void showToast(Activity activity, String msg) {
        try {
            // Any exception from building or showing the toast is swallowed.
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }
}
