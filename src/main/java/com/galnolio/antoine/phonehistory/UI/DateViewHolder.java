/*
 * Shows a date in three text views as the weekday name, the two-digit day of the month and the
 * month name, all in the default locale. The constructor starts with the current time.
 */
package com.galnolio.antoine.phonehistory.UI;

import android.view.View;
import android.widget.TextView;

import com.galnolio.antoine.phonehistory.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateViewHolder {
    private TextView tvWeekDay, tvMonthDay, tvMonth;


    public DateViewHolder(View view){
        tvWeekDay = view.findViewById(R.id.tv_day_of_week);
        tvMonthDay = view.findViewById(R.id.tv_day_of_month);
        tvMonth = view.findViewById(R.id.tv_month);

        setDate(System.currentTimeMillis());
    }

    public void setDate(long time){
        setDate(new Date(time));
    }

    public void setDate(Date date){
        tvWeekDay.setText(new SimpleDateFormat("EEEE", Locale.getDefault()).format(date));
        // The "dd" pattern pads to two digits, so day 7 shows as 07.
        tvMonthDay.setText(new SimpleDateFormat("dd", Locale.getDefault()).format(date));
        tvMonth.setText(new SimpleDateFormat("MMMM", Locale.getDefault()).format(date));
    }
}
