package com.galnolio.antoine.phonehistory;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * Utils static functions.
 */
public class Utils {
    /**
     * Request code for the storage permission request; it only needs to differ from other request
     * codes handled by the same activity.
     */
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1005;

    public static final String separation = " • ";
    /**
     * Try to navigate to a page using its url : this can open the web browser, the Google Play Store, etc ...
     * @param context the context
     * @param url the url
     * @return true if the page was successfully opened, false otherwise (no app can handdle)
     */
    public static boolean openPage(Context context, String url){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        try {
            context.startActivity(browserIntent);
            return true;
        } catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Resolves the string resource and opens it as a url, returning the same success flag.
     */
    public static boolean openPage(Context context, @StringRes int urlResId){
        return openPage(context, context.getResources().getString(urlResId));
    }

    /**
     * Copy a link to clipboard
     * @param context the context
     * @param link the link
     */
    public static void copyAsLink(Context context, String link){
        ClipboardManager manager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText(context.getString(R.string.link_label), link);
        manager.setPrimaryClip(data);

        Toast.makeText(context, R.string.toast_link_copied, Toast.LENGTH_SHORT).show();
    }

    public static void copyAsLink(Context context, @StringRes int linkResId){
        copyAsLink(context, context.getString(linkResId));
    }

    /**
     * Simple dialog inform the user that the app is unable to open the web page.
     * @param context the context
     */
    public static void showDialogErrorOpeningWebPage(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.error)
                .setMessage(R.string.cant_open_web_page)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Open the "Rate us" page on the Google Play Store
     * @param context the context
     */
    public static void rateUs(Context context){
        final String appPackageName = context.getApplicationContext().getPackageName();
        // The market scheme is tried first; the https page is the fallback when no app handles it,
        // and the dialog appears only when both fail.
        if(!openPage(context, "market://details?id="+appPackageName)){
            if(!openPage(context, "https://play.google.com/store/apps/details?id=" + appPackageName))
                showDialogErrorOpeningWebPage(context);
        }
    }

    /**
     * True only when the permission is currently granted at runtime.
     */
    public static boolean checkForWriteStoragePermission(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opening the database runs onCreate, onUpgrade or onDowngrade, and each of them drops the
     * events table. The drop then runs once more for a file already at the current version.
     */
    public static void clearOldDatabases(Context context){
        OpenHelper helper = new OpenHelper(context);
        helper.getWritableDatabase().execSQL(SQL_DELETE_ENTRIES);
        helper.close();
    }

    /**
     * Helper whose every lifecycle callback drops the events table, so the file ends up without it
     * whatever version it held.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        private static final int DB_VERSION = 2;
        private static final String DB_NAME = "DB_events.db";

        public OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(SQL_DELETE_ENTRIES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            onCreate(sqLiteDatabase);
        }

        @Override
        public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Delegates so that opening a file with a higher version drops the table instead of
            // raising the default SQLiteException.
            onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }
    }

    /**
     * IF EXISTS makes repeated calls a no-op once the table is gone.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FeedEntry.TABLE_NAME;

    /**
     * Holds only the table name; BaseColumns adds the _ID and _COUNT column names.
     */
    public static class FeedEntry implements BaseColumns {
        public static final String TABLE_NAME = "events";
    }
}
