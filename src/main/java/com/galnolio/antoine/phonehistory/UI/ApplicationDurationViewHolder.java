package com.galnolio.antoine.phonehistory.UI;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.data_access.IconManager;
import com.galnolio.antoine.phonehistory.fragments.StatisticsFragment;
import com.galnolio.antoine.phonehistory.model.Application;

/**
 * View holder for a row that will represent the duration of an application on the phone.
 */
public class ApplicationDurationViewHolder {
    private View itemView;
    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvDuration;

    /**
     * Null while the row shows the "Other" entry.
     */
    private Application application = null;

    public ApplicationDurationViewHolder(View view){
        itemView = view;
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDuration = itemView.findViewById(R.id.tv_duration);
        ivIcon = itemView.findViewById(R.id.iv_icon);
    }

    /**
     * Truncates toward zero, e.g. 0.456f gives 45.6 and then "45%"; 1f gives "100%".
     */
    public static String formatPercentage(float value){
        return (int)(100f * value) + "%";
    }

    public void hide(){
        itemView.setVisibility(View.GONE);
    }

    public void show(){
        itemView.setVisibility(View.VISIBLE);
    }

    /**
     * Show the duration of an application (and a percentage of a total time).
     * @param application the application
     * @param applicationUsageTime the duration of the application use
     * @param totalUseTime the total use time
     */
    public void showApplication(final Application application, long applicationUsageTime, long totalUseTime){
        this.application = application;
        show();

        tvTitle.setText(application.getLabel());
        // With totalUseTime 0 the float division gives Infinity, shown as "2147483647%" after the
        // int cast, or NaN when both are 0, shown as "0%".
        String text = StatisticsFragment.formatTime(applicationUsageTime) + " (" + formatPercentage((float)applicationUsageTime / (float)totalUseTime) + ")";
        tvDuration.setText(text);
        // A null icon falls back to ic_unknown.
        IconManager.getInstance().getApplicationIcon(application.getPackageName(), itemView.getContext(), new IconManager.ResultHandler() {
            @Override
            public void onResult(Drawable icon) {
                if(icon != null)
                    ivIcon.setImageDrawable(icon);
                else
                    ivIcon.setImageResource(R.drawable.ic_unknown);
            }
        });
    }

    /**
     * Show the "Other" data.
     * @param applicationUsageTime the duration of the ignored applications use
     * @param totalUseTime the total use time
     */
    public void showOtherApplications(long applicationUsageTime, long totalUseTime){
        // Cleared so getApplication returns null for the "Other" row.
        this.application = null;
        show();

        tvTitle.setText(R.string.other_apps);
        String text = StatisticsFragment.formatTime(applicationUsageTime) + " (" + formatPercentage((float)applicationUsageTime / (float)totalUseTime) + ")";
        tvDuration.setText(text);
        ivIcon.setImageResource(R.drawable.ic_unknown);
    }


    public Application getApplication() {
        return application;
    }
}
