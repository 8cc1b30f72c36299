/*
 * Keeps the app's stored state in five private SharedPreferences files, each read and written
 * through a typed getter and setter. Downloaded files and download-later books are stored as Gson
 * JSON strings, hints as a string set, and the download path, a version number and a rate-dialog
 * flag as plain values. Each getter gives an empty collection or a fixed default when nothing is
 * stored. The list and set setters clear their whole file first, so each call replaces the earlier
 * contents, and every write uses commit, which saves synchronously.
 */
package valvirel.com.flibusta.OtherClasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import valvirel.com.flibusta.RecyclerViewClasses.Book;

public class PreferenceClass {
    private SharedPreferences settingsPref, hintsPref, filesPref, ratePref, laterPref;

    private static final String FILE_FILES = "Files", FILE_HINTS = "Hints", FILE_SETTINGS = "Settings", FILE_RATEDIALOG = "ratedialog", FILE_DOWNLOADLATER = "DownloadLater";

    public PreferenceClass(Context context) {
        settingsPref = context.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        hintsPref = context.getSharedPreferences(FILE_HINTS, Context.MODE_PRIVATE);
        filesPref = context.getSharedPreferences(FILE_FILES, Context.MODE_PRIVATE);
        ratePref = context.getSharedPreferences(FILE_RATEDIALOG, Context.MODE_PRIVATE);
        laterPref = context.getSharedPreferences(FILE_DOWNLOADLATER, Context.MODE_PRIVATE);
    }


    private SharedPreferences.Editor getEditor(SharedPreferences pref) {
        return pref.edit();
    }

    public List<File> getDownloadedFiles() {
        String json = filesPref.getString(FILE_FILES, "");
        // The anonymous TypeToken subclass keeps the generic type ArrayList<File>, so Gson knows
        // what element type to build.
        Type type = new TypeToken<ArrayList<File>>() {
        }.getType();
        // Gson returns null for the empty-string default used when nothing is stored, so the check
        // below turns that into an empty list.
        List<File> files = new Gson().fromJson(json, type);
        if (files == null)
            files = new ArrayList<>();
        return files;
    }

    public void setDownloadedFiles(List<File> downloadedFiles) {
        // clear() removes every key in the Files store before the new JSON is written.
        getEditor(filesPref).clear().putString(FILE_FILES, new Gson().toJson(downloadedFiles)).commit();
    }

    public String getDownloadPath() {
        // Appending "" turns the public Downloads directory File into its path string, which is
        // used only while no "Path" has been saved.
        String normalPath = Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + "";

        return settingsPref.getString("Path", normalPath);
    }

    public void setDownloadPath(String path) {
        getEditor(settingsPref).putString("Path", path).commit();
    }

    public Set<String> getHints() {
        // A null default lets the check below tell a missing set apart from a stored empty one and
        // return a new empty set in both cases.
        Set<String> hints = hintsPref.getStringSet("Hints", null);
        if (hints == null)
            hints = new HashSet<>();
        return hints;
    }

    public void setHints(Set<String> hints) {
        getEditor(hintsPref).clear().putStringSet("Hints", hints).commit();
    }

    public List<Book> getDownloadLaterBooks() {
        String json = laterPref.getString("Books", "");
        Type type = new TypeToken<ArrayList<Book>>() {
        }.getType();
        // Same empty-string-to-null handling as getDownloadedFiles.
        List<Book> books = new Gson().fromJson(json, type);
        if (books == null)
            books = new ArrayList<>();
        return books;
    }

    public void setDownloadLaterBooks(List<Book> books) {
        getEditor(laterPref).clear().putString("Books", new Gson().toJson(books)).commit();
    }

    public int getVersion() {
        // Returns 0 until setVersion has stored a value.
        return settingsPref.getInt("Version", 0);
    }

    public void setVersion(int version) {
        getEditor(settingsPref).putInt("Version", version).commit();
    }


    public boolean getIsShowed() {
        // Reads the "dontshowagain" flag from the ratedialog store and gives false when it is
        // absent.
        return ratePref.getBoolean("dontshowagain", false);
    }
}
