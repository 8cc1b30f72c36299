/*
 * Keeps one current directory that the list's item-click listener replaces and showFolders redraws
 * into the dialog title and the list. Both buttons report that same directory together with the
 * request code given to newInstance, so the host tells OK from Cancel by the result and not by the
 * path.
 */
package valvirel.com.flibusta.library;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Browses folders from a start path: a tap on a folder goes into it, ".." goes back up. OK hands
 * the hosting OnDialogBtnClickedListener the folder shown under "keyCurrentDirectory".
 */
public class FolderPickerDialogFragment extends DialogFragment {
    /**
     * Starts at the "path" argument, moves with each tap, and is what both buttons report, Cancel
     * included.
     */
    private File currentDirectory;
    private ArrayAdapter<String> folders;

    /**
     * The values go into the arguments Bundle so that a recreated fragment gets the same start
     * path and request code back.
     */
    public static FolderPickerDialogFragment newInstance(String path, int requestCode) {
        Bundle arguments = new Bundle();
        arguments.putString("path", path);
        arguments.putInt("requestCode", requestCode);
        FolderPickerDialogFragment fragment = new FolderPickerDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        currentDirectory = new File(getArguments().getString("path"));
        folders = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(folders);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(listView)
                .setPositiveButton(android.R.string.ok, (d, which) -> answer(which, Activity.RESULT_OK))
                .setNegativeButton(android.R.string.cancel, (d, which) -> answer(which, Activity.RESULT_CANCELED))
                .create();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String folder = folders.getItem(position);
            // ".." is listed only when a parent exists (see showFolders), so getParentFile here
            // does not return null; from /sdcard/books, ".." leads to /sdcard.
            currentDirectory = folder.equals("..") ? currentDirectory.getParentFile() : new File(currentDirectory, folder);
            showFolders(dialog);
        });
        // Filling the list before returning gives the start folder's title and entries as soon as
        // the dialog first shows.
        showFolders(dialog);
        return dialog;
    }

    private void showFolders(Dialog dialog) {
        dialog.setTitle(currentDirectory.getAbsolutePath());
        // Clearing first keeps the previous folder's entries from piling up under the new one.
        folders.clear();
        if (currentDirectory.getParentFile() != null)
            folders.add("..");
        // The filter keeps only folders; list returns null for a path that is unreadable or not a
        // directory, which leaves at most the ".." entry.
        String[] names = currentDirectory.list((parent, name) -> new File(parent, name).isDirectory());
        if (names != null) {
            // Plain String order, so names beginning with a capital letter come before lowercase
            // ones.
            Arrays.sort(names);
            folders.addAll(names);
        }
    }

    /**
     * whichBtn is the dialog's button constant and result repeats the choice as RESULT_OK or
     * RESULT_CANCELED; the cast requires the host activity to implement
     * OnDialogBtnClickedListener, or it throws ClassCastException.
     */
    private void answer(int whichBtn, int result) {
        Intent data = new Intent().putExtra("keyCurrentDirectory", currentDirectory.getAbsolutePath());
        ((OnDialogBtnClickedListener) getActivity()).onDialogBtnClicked(data, whichBtn, result,
                getArguments().getInt("requestCode"));
    }
}
