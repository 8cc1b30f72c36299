// Stand-in for the rate-the-app dialog library, which no registry here serves: with() counts
// launches, show() asks for a rating once the app has been used for the given days and launches.
// "Never" and "Rate" set "dontshowagain" in the "ratedialog" preferences, which the app reads.
package com.marcoscg.ratedialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public class RateDialog {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static int daysUntilPrompt, launchesUntilPrompt;

    public static void with(Context context, int days, int launches) {
        daysUntilPrompt = days;
        launchesUntilPrompt = launches;
        SharedPreferences preferences = context.getSharedPreferences("ratedialog", 0);
        SharedPreferences.Editor editor = preferences.edit()
                .putInt("launches", preferences.getInt("launches", 0) + 1);
        if (!preferences.contains("firstLaunch"))
            editor.putLong("firstLaunch", System.currentTimeMillis());
        editor.apply();
    }

    public static void show(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("ratedialog", 0);
        boolean due = preferences.getInt("launches", 0) >= launchesUntilPrompt
                && System.currentTimeMillis() >= preferences.getLong("firstLaunch", 0) + daysUntilPrompt * DAY;
        if (!due || preferences.getBoolean("dontshowagain", false))
            return;
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you like the app, please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    preferences.edit().putBoolean("dontshowagain", true).apply();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (Exception ignored) {
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("Never", (dialog, which) ->
                        preferences.edit().putBoolean("dontshowagain", true).apply())
                .show();
    }
}
