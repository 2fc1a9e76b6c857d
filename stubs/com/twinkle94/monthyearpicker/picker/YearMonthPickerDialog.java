/*
 * Stand-in for the month-year picker (not served by a registry here): a dialog with a year and a
 * month wheel that hands the year and the month (0-11) to onYearMonthSet when OK is pressed.
 */
package com.twinkle94.monthyearpicker.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Shows a month wheel named by the locale's months and a year wheel covering the current year and
 * the ten before it, both starting at today; Cancel passes nothing on.
 */
public class YearMonthPickerDialog {
    public interface OnDateSetListener {
        void onYearMonthSet(int year, int month);
    }

    private final AlertDialog dialog;

    public YearMonthPickerDialog(Context context, final OnDateSetListener listener, int themeResId) {
        Calendar now = Calendar.getInstance();
        final NumberPicker year = new NumberPicker(context);
        year.setMinValue(now.get(Calendar.YEAR) - 10);
        year.setMaxValue(now.get(Calendar.YEAR));
        year.setValue(now.get(Calendar.YEAR));
        final NumberPicker month = new NumberPicker(context);
        month.setMinValue(0);
        month.setMaxValue(11);
        month.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getMonths(), 12));
        month.setValue(now.get(Calendar.MONTH));
        LinearLayout wheels = new LinearLayout(context);
        wheels.addView(month);
        wheels.addView(year);
        dialog = new AlertDialog.Builder(context, themeResId)
                .setView(wheels)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onYearMonthSet(year.getValue(), month.getValue());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
