/*
 * Records installed applications that the Service does not yet know. The task reads the set of
 * stored package names, walks the PackageManager's installed-application list, and saves the
 * package name, label and flags of each package missing from that set. The constructor opens the
 * Service and onPostExecute closes it before calling the optional result handler on the UI thread.
 */
package com.galnolio.antoine.phonehistory.asynctasks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.galnolio.antoine.phonehistory.data_access.Service;

import java.util.Set;

public class ApplicationsTask extends AsyncTask<Void, Float, Void> {
    private static final String TAG = "ApplicationsTask";

    private PackageManager pm;
    private ResultHandler resultHandler;

    private Service service;

    public ApplicationsTask(Context context) {
        this.pm = context.getPackageManager();
        this.service = new Service(context, false);
    }

    public ApplicationsTask addResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        long time = System.currentTimeMillis();
        int actions = 0;
        // The stored set is read once before the loop, so the loop tests each installed package
        // against what existed when the task started.
        Set<String> applicationsPackages = service.getPackages();
        for (ApplicationInfo applicationInfo : pm.getInstalledApplications(0)) {
            // Only packages missing from the stored set are saved, so running the task again adds
            // only newly installed apps; actions counts them for the log line.
            if (!applicationsPackages.contains(applicationInfo.packageName)) {
                actions++;
                service.saveApplication(applicationInfo.packageName,
                        applicationInfo.loadLabel(pm).toString(), applicationInfo.flags);
            }
        }
        Log.i(TAG, "execute end. elapsed = " + (System.currentTimeMillis() - time) + "ms. " + actions + " added apps.");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Closed even when no handler is set, and closed before the handler runs.
        service.close();
        if (resultHandler != null)
            resultHandler.onResult();
    }

    public interface ResultHandler {
        void onResult();
    }
}
