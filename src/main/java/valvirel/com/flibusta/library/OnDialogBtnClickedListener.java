package valvirel.com.flibusta.library;

import android.content.Intent;

/**
 * Implemented by the activity that shows a FolderPickerDialogFragment.
 */
public interface OnDialogBtnClickedListener {
    void onDialogBtnClicked(Intent data, int whichBtn, int result, int requestCode);
}
