package valvirel.com.flibusta.OtherClasses;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.jsoup.Jsoup;

import java.io.File;
import java.io.IOException;

/**
 * Registered by FlibustaApplication, it remembers the activity in front so that toasts,
 * snackbars, dialogs and popups from any screen or callback land on it.
 */
public class Support implements Application.ActivityLifecycleCallbacks {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Turns an OPDS entry's HTML content into the plain text the description dialog shows.
     */
    public static String getDescription(String html) {
        return Jsoup.parse(html).text();
    }

    /**
     * True when a file can really be created in the folder; a missing or read-only folder fails.
     */
    public static boolean checkFilePath(String path) {
        try {
            return File.createTempFile("check", null, new File(path)).delete();
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        activity = resumed;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (activity == destroyed)
            activity = null;
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
