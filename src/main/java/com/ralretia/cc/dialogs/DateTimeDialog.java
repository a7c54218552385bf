/*
 * Shows a dialog with a date picker and reports the chosen date through a callback. onCreate
 * inflates the layout and wires the buttons. Cancel only dismisses. OK formats the picker's year,
 * month and day, passes the string to the SelectDateTimeInterface if one is set, then dismisses.
 * init shows the dialog and, for a non-empty string, moves the picker to the date that
 * Utils.String2Date parses from it.
 */
package com.ralretia.cc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralretia.cc.R;
import com.ralretia.cc.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialog extends Dialog {
    private DatePicker date_picker;
    private TimePicker time_picker;
    private TextView datetime_btn_ok, datetime_btn_cancel;
    private SelectDateTimeInterface selectDateTimeInterface;
    /**
     * Fields are not zero-padded. For example, picker month 0 and day 7 come out as "-1-7" after
     * the year, not "-01-07".
     */
    String dateTimeFormat = "%d-%d-%d";

    public DateTimeDialog(Context context) {
        super(context);
    }

    public DateTimeDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setSelectDateTimeInterface(SelectDateTimeInterface selectDateTimeInterface) {
        this.selectDateTimeInterface = selectDateTimeInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, so the picker and button fields stay null until then.
        setContentView(R.layout.dialog_date_time);
        date_picker = (DatePicker) this.findViewById(R.id.date_picker);
        datetime_btn_ok = (TextView) this.findViewById(R.id.datetime_btn_ok);
        datetime_btn_cancel = (TextView) this.findViewById(R.id.datetime_btn_cancel);

        datetime_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        datetime_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectDateTimeInterface != null) {
                    // DatePicker months are zero-based, so 1 is added; for example, month index 11
                    // is sent as 12.
                    selectDateTimeInterface.selectDateTime(String.format(dateTimeFormat, date_picker.getYear(), (date_picker.getMonth() + 1),
                            date_picker.getDayOfMonth()));
                }
                dismiss();
            }
        });
    }

    /**
     * Shows the dialog first, as date_picker is only assigned in onCreate, then moves the picker to
     * a non-empty time. A null or empty time just shows the picker at its current date.
     */
    public void init(String time) {
        show();
        if (!TextUtils.isEmpty(time)) {
            Date date = Utils.String2Date(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.MONTH is also zero-based, so it is passed unchanged. The null listener
            // means date changes are not reported until OK is pressed.
            date_picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        }
    }


    /**
     * Receives the formatted year-month-day string when OK is pressed.
     */
    public interface SelectDateTimeInterface {
        void selectDateTime(String time);
    }
}
