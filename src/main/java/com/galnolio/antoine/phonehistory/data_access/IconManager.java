/*
 * Loads application icons by package name, caches them, and answers through a callback instead of
 * a return value. A cached icon goes to the handler at once on the caller's thread. Otherwise
 * AsyncIconFinder loads it from PackageManager in the background, and a wrapping handler stores it
 * and forwards it in onPostExecute. Two requests for one package made before the first load
 * finishes each start a load. A failed load stores null, so later calls get null without retrying.
 */
package com.galnolio.antoine.phonehistory.data_access;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class IconManager {

    private static IconManager instance = new IconManager();
    private Map<String, Drawable> applicationIcons;

    private IconManager() {
        applicationIcons = new HashMap<>();
    }

    public static IconManager getInstance() {
        return instance;
    }

    public void getApplicationIcon(String packageName, Context context, ResultHandler handler) {
        if (!applicationIcons.containsKey(packageName)) {
            findApplicationIcon(packageName, context, handler);
        } else {
            handler.onResult(applicationIcons.get(packageName));
        }
    }

    private void findApplicationIcon(final String packageName, Context context, final ResultHandler resultHandler) {
        PackageManager pm = context.getPackageManager();
        // Wraps the caller's handler so the map is filled before the caller is notified; both
        // happen in onPostExecute on the main thread.
        ResultHandler handler = new ResultHandler() {
            @Override
            public void onResult(Drawable drawable) {
                applicationIcons.put(packageName, drawable);
                resultHandler.onResult(drawable);
            }
        };
        new AsyncIconFinder(pm, handler).execute(packageName);
    }

    public interface ResultHandler {
        void onResult(Drawable drawable);
    }


    private static class AsyncIconFinder extends AsyncTask<String, Void, Drawable> {
        private PackageManager pm;
        private ResultHandler resultHandler;

        public AsyncIconFinder(PackageManager pm, ResultHandler resultHandler) {
            this.pm = pm;
            this.resultHandler = resultHandler;
        }

        @Override
        protected Drawable doInBackground(String... strings) {
            if (strings.length < 1)
                return null;
            String packageName = strings[0];
            try {
                // An unknown package is logged and yields null, which the wrapper then caches.
                return pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (resultHandler != null)
                resultHandler.onResult(drawable);
        }
    }
}
