/*
 * Draws one history row, which is a group of events sharing an origin, and opens a detail dialog
 * when the row is tapped. update stores the group and shows the first event's time, or turns the
 * row into a loading placeholder when given null. The updateApplication and updateDocument
 * overrides put durations or a file size in the secondary text. A tap opens an application or
 * document dialog whose buttons call back through the Opener; deleting a document first asks for
 * confirmation. The time and size formatters are shared by the row and both dialogs.
 */
package com.galnolio.antoine.phonehistory.UI.history;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.UI.EventOriginViewHolder;
import com.galnolio.antoine.phonehistory.data_access.IconManager;
import com.galnolio.antoine.phonehistory.model.Application;
import com.galnolio.antoine.phonehistory.model.Document;
import com.galnolio.antoine.phonehistory.model.Event;
import com.galnolio.antoine.phonehistory.model.EventOrigin;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HistoryViewHolder extends EventOriginViewHolder implements View.OnClickListener {
    
    /**
     * Events of this row in the adapter's sorted order; the first one gives the time and origin.
     * It is null while the row is the loading placeholder.
     */
    private Event[] events;
    private TextView tvTime;
    private TextView tvSecondary;
    private Opener   opener;
    
    /**
     * Actions the dialogs can request. HistoryView.Handler extends this interface, and the adapter
     * hands its handler to each holder it creates.
     */
    public interface Opener {
        
        void whitelistApplication(Application application);
        
        void deleteDocument(Document document, Event event);
        
        void openDocument(Document document);
    }
    
    /**
     * The ids of the icon, loading indicator and primary text go to the base class. The whole row
     * is the click target.
     */
    public HistoryViewHolder(@NonNull View view) {
        super(view, R.id.iv_icon, R.id.loading_view, R.id.tv_primary);
        tvTime = view.findViewById(R.id.tv_time);
        tvSecondary = view.findViewById(R.id.tv_secondary);
        
        view.setOnClickListener(this);
    }
    
    public void setOpener(Opener opener) {
        this.opener = opener;
    }
    
    /**
     * The group is stored first because onClick, updateApplication and the dialogs all read this
     * field. With null, the time and secondary text are cleared and the loading state is shown, as
     * the adapter does for its extra last row.
     */
    public void update(Event[] events) {
        this.events = events;
        if (events == null) {
            tvTime.setText(null);
            tvSecondary.setText(null);
            setIcon(null);
            setLoading(true);
            return;
        }
        tvTime.setText(getHHmmOccurrenceTime(events[0]));
        super.update(events[0].getOrigin());
    }
    
    /**
     * @return eg " 3h08"
     */
    public static String getHHmmOccurrenceTime(@NonNull Event event) {
        // Hours below ten get a leading space and minutes below ten a leading zero, so 9:05 gives
        // " 9h05" and 14:30 gives "14h30". The calendar uses the default time zone.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(new Date(event.getOccurrenceTime()));
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        
        return (hour < 10 ? " " : "") + hour + "h" + (minute < 10 ? "0" : "") + minute;
    }
    
    /**
     * Full weekday, date and 24-hour time shown in both dialogs for the first event of the group.
     */
    public static String formatWholeTime(long epochMillis) {
        return (String) DateFormat.format("EEE, dd MMM yyyy, HH:mm", epochMillis);
    }
    
    @Override
    public void onClick(View v) {
        // The loading row ignores taps. An origin that is neither an Application nor a Document
        // opens nothing.
        if (events == null) {
            return;
        }
        EventOrigin origin = events[0].getOrigin();
        if (origin instanceof Application) {
            openDialog((Application) origin);
        } else if (origin instanceof Document) {
            openDialog((Document) origin);
        }
    }
    
    @Override
    protected void updateApplication(Application application) {
        super.updateApplication(application);
        // A merged group lists each duration joined by " + ": durations of 5000 and 75000 ms give
        // "5s + 1min15s".
        if(events.length != 1) {
            StringBuilder durationText = new StringBuilder();
            for(int i=0; i < events.length - 1; i++) {
                durationText.append(formatShorterTime(events[i].getDuration()));
                durationText.append(" + ");
            }
            durationText.append(formatShorterTime(events[events.length - 1].getDuration()));
            tvSecondary.setText(durationText.toString());
        } else {
            tvSecondary.setText(formatShorterTime(events[0].getDuration()));
        }
    }
    
    @Override
    protected void updateDocument(Document document) {
        super.updateDocument(document);
        tvSecondary.setText(formatShorterSize(document.getSize()));
    }
    
    /**
     * Picks the largest unit reached and truncates the rest: 999 ms gives the less_than text plus
     * "1s", 45000 gives "45s", 125000 gives "2min05s", and 3725000 gives "1h02min05s". Minutes and
     * seconds get a leading zero when below ten and a larger unit comes before them.
     */
    private String formatShorterTime(long durationMillis) {
        if (durationMillis < 1000) {
            return itemView.getResources().getString(R.string.less_than) + "1s";
        }
        
        if (durationMillis < 60 * 1000) {
            return "" + durationMillis / 1000 + "s";
        }
        
        if (durationMillis < 60 * 60 * 1000) {
            int seconds = (int) ((durationMillis % (60 * 1000)) / 1000);
            return "" + durationMillis / (60 * 1000) + "min" + (seconds < 10 ? "0" + seconds : seconds) + "s";
        }
        
        int seconds = (int) ((durationMillis % (60 * 1000)) / 1000);
        int minutes = (int) ((durationMillis % (60 * 60 * 1000)) / (60 * 1000));
        return "" + durationMillis / (60 * 60 * 1000) + "h"
                + (minutes < 10 ? "0" + minutes : minutes) + "min"
                + (seconds < 10 ? "0" + seconds : seconds) + "s";
    }
    
    /**
     * Binary units with integer division, so 1536 gives "1KB" and 1048575 gives "1023KB".
     */
    private String formatShorterSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return size / 1024 + "KB";
        }
        if (size < 1024 * 1024 * 1024) {
            return size / (1024 * 1024) + "MB";
        }
        return size / (1024 * 1024 * 1024) + "GB";
    }
    
    private void openDialog(@NonNull Application application) {
        // The icon arrives through IconManager's callback, possibly after the dialog is shown. A
        // null drawable falls back to the unknown icon.
        Dialog dialog = new Dialog(itemView.getContext());
        dialog.setContentView(R.layout.dialog_event_app);
    
        TextView titleView = dialog.findViewById(R.id.tv_title);
        ImageView ivIcon = dialog.findViewById(R.id.iv_icon);
    
        IconManager.getInstance().getApplicationIcon(application.getPackageName(), itemView.getContext(), new IconManager.ResultHandler() {
            @Override
            public void onResult(Drawable result) {
                if (ivIcon == null) {
                    return;
                }
                if (result != null) {
                    ivIcon.setImageDrawable(result);
                } else {
                    ivIcon.setImageResource(R.drawable.ic_unknown);
                }
            }
        });
        titleView.setText(application.getLabel());
        
        TextView tvTime = dialog.findViewById(R.id.tv_time);
        tvTime.setText(formatWholeTime(events[0].getOccurrenceTime()));
    
        // A single event shows its own duration. A merged group shows how many events it holds and
        // their summed duration: 30000, 45000 and 60000 ms give a count of 3 and "2min15s in
        // total".
        if (events.length == 1) {
            TextView tvStats = dialog.findViewById(R.id.tv_stats);
            tvStats.setText(getString(R.string.opened) + " " + formatShorterTime(events[0].getDuration()));
        } else {
            long totalDurationMillis = 0;
            for (Event e : events) {
                totalDurationMillis += e.getDuration();
            }
            TextView tvStats = dialog.findViewById(R.id.tv_stats);
            tvStats.setText(getString(R.string.opened) + " " + events.length + getString(R.string._times)
                    + "\n" + formatShorterTime(totalDurationMillis) + " in total");
        }
        
        View btnRemove = dialog.findViewById(R.id.btn_hide);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opener != null) {
                    opener.whitelistApplication(application);
                }
                // Runs whether or not an opener is set, so this button always closes the dialog.
                dialog.cancel();
            }
        });
        View btnClose = dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
    
    /**
     * Returns null when the view has no Resources.
     */
    private String getString(@StringRes int resId) {
        Resources resources = itemView.getResources();
        if (resources != null) {
            return resources.getString(resId);
        }
        return null;
    }
    
    /**
     * Shows the title, the path, the first event's full time and the file size, then picks the
     * icon and type label from the document flag.
     */
    private void openDialog(Document document) {
        Dialog dialog = new Dialog(itemView.getContext());
        dialog.setContentView(R.layout.dialog_event_document);
        
        TextView titleView = dialog.findViewById(R.id.tv_title);
        titleView.setText(document.getLabel());
        
        TextView pathView = dialog.findViewById(R.id.tv_path);
        pathView.setText(document.getPath());
        
        // Date
        String statsString = formatWholeTime(events[0].getOccurrenceTime())
                + "\n" + formatShorterSize(document.getSize()); 
                
        TextView statsView = dialog.findViewById(R.id.tv_stats);
        statsView.setText(statsString);
        
        // Icon
        Resources resources = itemView.getResources();
        String    typeString;
        int       icon;
        // document flags: 2 = image, 4 = audio, 8 = video
        switch (document.getFlag()) {
            case 2: {
                icon = R.drawable.ic_image;
                typeString = resources.getString(R.string.image_file);
        
                break;
            }
            case 8: {
                icon = R.drawable.ic_video;
                typeString = resources.getString(R.string.video_file);
        
                break;
            }
            case 4: {
                icon = R.drawable.ic_audio;
                typeString = resources.getString(R.string.audio_file);
        
                break;
            }
            default: {
                icon = R.drawable.ic_file_download;
                typeString = null;
                break;
            }
        }
        // Unknown flags get the generic icon and no type text, so the type view is hidden;
        // setText(null) below then only clears it.
        if (typeString == null) {
            dialog.findViewById(R.id.tv_type).setVisibility(View.GONE);
        }
        
        ImageView ivIcon = dialog.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(icon);
        
        TextView typeView = dialog.findViewById(R.id.tv_type);
        typeView.setText(typeString);
        
        View btnOpen = dialog.findViewById(R.id.btn_open);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The document dialog stays open after the document is opened.
                if (opener != null) {
                    opener.openDocument(document);
                }
            }
        });
        
        View btnRemove = dialog.findViewById(R.id.btn_delete);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation opens on top of this dialog. The dialog is passed along so it
                // can be closed once the deletion goes ahead.
                openDialogDeleteFile(dialog, document);
            }
        });
        
        View btnClose = dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
    
    /**
     * Nothing happens when no file exists at the document's path, so a missing file gets no
     * confirmation.
     */
    private void openDialogDeleteFile(Dialog baseDialog, Document document) {
        File deleteFile = new File(document.getPath());
        if (!deleteFile.exists()) {
            return;
        }
        new AlertDialog.Builder(itemView.getContext())
                .setTitle(R.string.delete_)
                .setMessage(R.string.sentence_delete_file)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The opener does the deletion and receives the row's first event. The
                        // base dialog closes only when an opener exists, and the cancel button
                        // just dismisses the confirmation.
                        if (opener != null) {
                            opener.deleteDocument(document, events[0]);
                            baseDialog.cancel();
                        }
                    }
                })
                .show();
    }
}
