/*
 * Shows a scrolling history of events for a time window kept in the static startTime and endTime,
 * which begins as the 24 hours before the class loaded. onCreateView builds a HistoryView,
 * registers this fragment as its handler and fills it from Service.getVisibleEvents over the
 * window. Reaching the end of the list widens the window backwards one day at a time through the
 * static controller, and each completion callback re-reads the whole window. Documents are opened
 * through an ACTION_VIEW intent or deleted after a write-permission check, with the pending
 * deletion held in a field until the permission result arrives. The window and controller are
 * static, so every instance shares them.
 */
package com.galnolio.antoine.phonehistory.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.UI.history.HistoryView;
import com.galnolio.antoine.phonehistory.Utils;
import com.galnolio.antoine.phonehistory.data_access.Service;
import com.galnolio.antoine.phonehistory.model.Application;
import com.galnolio.antoine.phonehistory.model.Document;
import com.galnolio.antoine.phonehistory.model.Event;

import java.io.File;
import java.util.List;

public class HistoryFragment extends Fragment implements HistoryView.Handler {
    private static final String TAG = "HistoryFragment";
    /**
     * One day in milliseconds, 86,400,000, which still fits in an int before it is widened to
     * long.
     */
    public static final long DELTA = 1000*60*60*24;
    /**
     * Set once when the class loads; within this class only loadMore changes the window, and only
     * its start.
     */
    public static long endTime = System.currentTimeMillis();
    public static long startTime = endTime - DELTA;
    private HistoryView historyView;
    /**
     * Must be assigned from outside before older days can load; while it is null, loadMore does
     * nothing.
     */
    public static Controller controller;

    public HistoryFragment() {
        // Required empty public constructor
    }

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    public static final int WHITELIST_REQUEST_CODE = 501;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        historyView = new HistoryView(view);
        historyView.setHandler(this);
        // Runs after historyView is set, because updateWholeEventList does nothing while it is
        // null.
        updateWholeEventList();

        return view;
    }

    /**
     * Holds the deletion built by deleteDocument until write permission is known.
     */
    private Runnable runOnWritePermissionGranted;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pending deletion from deleteDocument runs only on a grant, and it is then cleared so
        // a later result cannot run it again.
        if (requestCode == Utils.REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(runOnWritePermissionGranted != null) {
                    runOnWritePermissionGranted.run();
                }
                runOnWritePermissionGranted = null;
            }
        }
    }

    @Override
    public void onReachListEnd() {
        final int minimum = 15;
        loadMore(minimum);
    }

    /**
     * Moves startTime back one DELTA and asks the controller for that day only. It then keeps
     * going with the shortfall until at least minimum new events appear, or until a day brings
     * none. For example, if 15 are wanted and 6 are inserted, the next call asks for 9.
     */
    private void loadMore(final int minimum) {
        if(controller != null) {
            // The old start becomes the new end, so successive requests cover adjacent days with
            // no gap or overlap.
            long end = startTime;
            startTime -= DELTA;
            controller.loadEvents( startTime, end, new Runnable() {
                @Override
                public void run() {
                    // Re-reads the whole widened window, and HistoryView reports how many of those
                    // events are new to it.
                    int inserted = updateEventsInserted();
                    if( inserted > 0 && inserted < minimum ) {
                        loadMore( minimum - inserted );
                    }
                }
            });
        }
    }

    @Override
    public void onFirstEventVisibleChange(Event firstEvent) {
        if(firstEvent != null) {
            // The day header follows the first visible event; a null event leaves it unchanged.
            historyView.setDay(firstEvent.getOccurrenceTime());
        }
    }

    @Override
    public void openDocument(Document document) {
        File file = new File(document.getPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            uri = FileProvider.getUriForFile(getContext(), "com.galnolio.antoine.phonehistory.fileprovider", file);
        else
            uri = Uri.fromFile(file);

        intent.setData(uri);
        // setFlags replaces any existing flags, and addFlags then adds the read grant so the
        // viewer can open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.sentence_cant_open_file_type, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void deleteDocument(final Document document, final Event relatedEvent) {
        // Built before the permission check so that the granted path and the permission-result
        // path run the same code.
        runOnWritePermissionGranted = new Runnable() {
            @Override
            public void run() {
                File file = new File(document.getPath());
                // A file that is already gone ends here with no message, no database update and no
                // view change.
                if (!file.exists()) {
                    return;
                }
                try {
                    Context context = getContext();
                    if (file.delete()) {
                        Toast.makeText(context, R.string.sentence_file_well_deleted,
                                Toast.LENGTH_SHORT).show();
                        // The database and the list are updated only after the file itself was
                        // removed.
                        new Service(context).setDocumentDeleted(document, relatedEvent);
                        historyView.notifyEventDeleted( relatedEvent );
                    } else {
                        Toast.makeText(context, R.string.sentence_error_file_not_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (SecurityException e) {
                    Toast.makeText(getContext(), "Security error : " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Before Android M permissions are granted at install time, so the runtime request is made
        // only on M or later and only when the permission is missing.
        if (!Utils.checkForWriteStoragePermission(getContext())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    Utils.REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        } else {
            runOnWritePermissionGranted.run();
            runOnWritePermissionGranted = null;
        }
    }

    @Override
    public void whitelistApplication(Application application) {
        // The list is then reloaded from the database so it reflects the change.
        new Service(getContext()).whitelistApplication(application);
        updateWholeEventList();
    }

    public void updateWholeEventList() {
        // Before onCreateView has run there is no view to fill.
        if( historyView != null ) {
            List<Event> events = getCacheFromDatabase(getContext());
            if (events != null) {
                historyView.showEvents(getContext(), events);
            }
        }
    }

    /**
     * Returns 0 when no context is available, otherwise the count HistoryView reports for the
     * freshly read list.
     */
    public int updateEventsInserted() {
        List<Event> events = getCacheFromDatabase(getContext());
        if (events == null)
            return 0;
        return historyView.updateEventsInserted( events );
    }

    private List<Event> getCacheFromDatabase(Context context) {
        // A detached fragment has no context; the null result tells both callers there is nothing
        // to show.
        if (context == null)
            return null;
        return new Service(context).getVisibleEvents(startTime, endTime);
    }

}
