/*
 * Prompts the user to rate the app once the stored launch count reaches LAUNCHES_UNTIL_PROMPT. The
 * count and a stop flag live in the "apprater" SharedPreferences. app_launched reads and bumps the
 * count and, once it is high enough, calls showRateDialog, whose three buttons either set the stop
 * flag or reset the count.
 */
package com.dravito.ap.ezgis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches of the main screen and, from LAUNCHES_UNTIL_PROMPT on, asks the user to
 * rate the app. "Rate" opens the store page and "never" stop the asking for good; "later" starts
 * the count again.
 */
public class AppRater {

    /**
     * Threshold on the stored count, so the dialog appears on the fifth counted launch and on
     * every launch after it until a button changes the stored state.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(Context mContext) {
        // Mode 0 is MODE_PRIVATE; both keys live in this one file, which the dialog callbacks also
        // write to.
        final SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        // Once "Rate" or "never" has set this flag, the method returns before counting, so the
        // stored count stays where it was.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        // A missing key reads as 0, so the first launch stores 1 and the fifth stores 5, which is
        // the first value that passes the check below.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("launch_count", launchCount).apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(mContext, prefs);
        }
    }

    /**
     * The listeners capture prefs and mContext, so a click is applied to the same preferences that
     * app_launched read.
     */
    private static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag is written before the store is opened, so a failure in
                        // startActivity still leaves the prompt switched off.
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + mContext.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Resetting to 0 means four more launches pass silently and the dialog
                        // returns on the fifth one.
                        prefs.edit().putLong("launch_count", 0).apply();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .create()
                .show();
    }
}
