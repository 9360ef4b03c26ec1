/*
 * Shows a dialog holding a DatePicker with cancel and confirm buttons; confirm dismisses the
 * dialog and then reports the picker's year, month and day to an optional OnDateSetListener. The
 * picker field is only assigned in onCreate, which Dialog runs on first show, so the dialog must
 * be shown before setDate is called.
 */
package com.welmerex.lxy.elder.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.welmerex.lxy.elder.R;

public class MyDatePickerDialog extends Dialog implements View.OnClickListener {
    private DatePicker datePicker;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    public MyDatePickerDialog(Context context) {
        super(context, R.style.date_picker_dialog);
    }

    /**
     * Shows the dialog immediately so onCreate has run and setDate or setOnDateSetListener can be
     * chained on the result.
     */
    public static MyDatePickerDialog showPickerDialog(Activity context) {
        MyDatePickerDialog picker = new MyDatePickerDialog(context);
        picker.show();
        return picker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_date_picker);
        findViewById(R.id.picker_cancel).setOnClickListener(this);
        findViewById(R.id.picker_confirm).setOnClickListener(this);
        datePicker = findViewById(R.id.date_picker);
        // On API 11 and above the calendar view is hidden, leaving only the spinners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setCalendarViewShown(false);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picker_cancel) {
            dismiss();
        } else if (id == R.id.picker_confirm) {
            // The dialog closes first; the listener then gets the picker's values, with a
            // zero-based month.
            dismiss();
            if (dateSetListener != null) {
                dateSetListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }

        }
    }

    public MyDatePickerDialog setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.dateSetListener = onDateSetListener;
        return this;
    }

    /**
     * monthOfYear is zero-based as DatePicker expects; calling this before the dialog is shown
     * throws NullPointerException.
     */
    public MyDatePickerDialog setDate(int year, int monthOfYear, int dayOfMonth) {
        this.datePicker.updateDate(year, monthOfYear, dayOfMonth);
        return this;
    }
}
