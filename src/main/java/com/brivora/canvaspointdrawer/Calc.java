/*
 * Sums stored daily energy over a date range and shows the day count, the total kWh, the kWh per
 * day and the cost at a per-kWh rate. Dates are six-digit YYMMDD integers compared as numbers. The
 * daily records come from the application-wide GlobalVariable through the parallel arrays DayDate
 * and DayWhr, of which the first DayCount entries are read. The sum runs once in onCreate with the
 * preset field values, and again each time the calculate button is tapped, with whatever has been
 * entered; both passes use the same loop and display rules.
 */
package com.brivora.canvaspointdrawer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Calc extends AppCompatActivity {

    /**
     * Application object cast from getApplicationContext(); it holds the language setting and the
     * daily records read here.
     */
    GlobalVariable gv;
    private ImageView iv;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc);
        gv = (GlobalVariable) getApplicationContext();

        iv = (ImageView) findViewById(R.id.imageView);

        final EditText et_from = (EditText) findViewById(R.id.ed_from);
        // The presets 230101 to 999999 cover every day after 230101, since no YYMMDD date can
        // exceed 999999.
        et_from.setText("230101", TextView.BufferType.EDITABLE); //default
        final EditText et_to = (EditText) findViewById(R.id.ed_to);
        et_to.setText("999999", TextView.BufferType.EDITABLE); //default
        final EditText et_unit = (EditText) findViewById(R.id.ed_unit);
        // Price per kWh, multiplied by the kWh total to give the amount shown after "$ ".
        et_unit.setText("4.00", TextView.BufferType.EDITABLE); //default .. NTD 4.00

        TextView tvHead = (TextView) findViewById(R.id.textView5);
        TextView tv1 = (TextView) findViewById(R.id.textView6);
        TextView tv2 = (TextView) findViewById(R.id.textView7);
        TextView tv3 = (TextView) findViewById(R.id.textView8);
        TextView tv4 = (TextView) findViewById(R.id.textView21);
        TextView tv5 = (TextView) findViewById(R.id.textView22);
        TextView tv6 = (TextView) findViewById(R.id.textView23);
        TextView tv9 = (TextView) findViewById(R.id.textView9);
        TextView tv10 = (TextView) findViewById(R.id.textView17);
        TextView tv11 = (TextView) findViewById(R.id.textView11);
        TextView tv_fstart = (TextView) findViewById(R.id.tv_start);
        TextView tv_fend = (TextView) findViewById(R.id.tv_end);
        TextView tv_days = (TextView) findViewById(R.id.tv_days);
        TextView tv_energy = (TextView) findViewById(R.id.tv_energy);
        TextView tv_averge = (TextView) findViewById(R.id.tv_averge);
        TextView tv_account = (TextView) findViewById(R.id.tv_account);

        final Button btCalc = (Button) findViewById(R.id.b_calc);

        // Language 0 gives English labels and 1 gives English with Chinese; any other value leaves
        // the layout's own text.
        if (gv.Language == 0) {
            tvHead.setText("Energy Calculator", TextView.BufferType.EDITABLE);
            tv1.setText("Duration Power Calculator", TextView.BufferType.EDITABLE);
            tv2.setText("From", TextView.BufferType.EDITABLE);
            tv3.setText("To", TextView.BufferType.EDITABLE);
            tv4.setText("Days", TextView.BufferType.EDITABLE);
            tv5.setText("kWh", TextView.BufferType.EDITABLE);
            tv6.setText("kWh / Day", TextView.BufferType.EDITABLE);
            tv9.setText("Date format  YYMMDD  Ex: 2020/1/5   Enter 200105  6-Digits,", TextView.BufferType.EDITABLE);
            tv10.setText("Date  YYMMDD    Ex: 2023/10/15  Enter 231015.", TextView.BufferType.EDITABLE);
            tv11.setText("Enter 999999 for always the last.", TextView.BufferType.EDITABLE);
        }
        if (gv.Language == 1) {
            tvHead.setText("Energy Calculator 電量統計", TextView.BufferType.EDITABLE);
            tv1.setText(  "指定期間內電量統計及電費計算", TextView.BufferType.EDITABLE);
            tv2.setText(  "從 From", TextView.BufferType.EDITABLE);
            tv3.setText(  "到 To", TextView.BufferType.EDITABLE);
            tv4.setText(  "Days 天數", TextView.BufferType.EDITABLE);
            tv5.setText(  "kWh 度數", TextView.BufferType.EDITABLE);
            tv6.setText(  "kWh/Day 度電/每日", TextView.BufferType.EDITABLE);
            tv9.setText("日期格式 年月日 Ex: 2020/1/5  輸入 200105  6-位整數,", TextView.BufferType.EDITABLE);
            tv10.setText("日期 Date YYMMDD  Ex: 2023/10/15  輸入 231015.", TextView.BufferType.EDITABLE);
            tv11.setText("輸入 999999 表示永遠為最後日期.", TextView.BufferType.EDITABLE);
        }

        // These presets are fixed numeric strings, so this parse needs no error handling, unlike
        // the button's.
        String ed = et_from.getText().toString();
        int StartDate = Integer.valueOf(ed);
        ed = et_to.getText().toString();
        int EndDate = Integer.valueOf(ed);
        ed = et_unit.getText().toString();
        float Unit = Float.valueOf(ed);

        // Days are held newest first: DayDate[0] is shown as the last date and
        // DayDate[DayCount - 1] as the first.
        if (gv.DayCount > 0) {
            int fend = gv.DayDate[0];
            int fstart = gv.DayDate[gv.DayCount - 1];
            tv_fstart.setText(String.valueOf(fstart), TextView.BufferType.EDITABLE);
            tv_fend.setText(String.valueOf(fend), TextView.BufferType.EDITABLE);

            int Days = 0;
            float Energy=0 ;
            int i;
            for (i = 0; i < gv.DayCount; i++) {
                // A day after EndDate is passed over. The start date is exclusive: a day counts
                // only when its date is strictly greater than StartDate.
                if (EndDate < (gv.DayDate[i])) continue;
                if (StartDate < (gv.DayDate[i])) {
                    Days++;
                    // DayWhr holds watt-hours; dividing by 1000.0F gives kWh as a float, so a day
                    // of 2500 Wh adds 2.5.
                    Energy += gv.DayWhr[i] / 1000.0F;
                }
            }
            tv_days.setText(String.valueOf(Days), TextView.BufferType.EDITABLE);
            tv_energy.setText(String.format("%.1f", Energy), TextView.BufferType.EDITABLE);
            // With no day in range the average would divide by zero, so average and cost are shown
            // as 0 instead.
            if (Days>0) {
                float Averge = Energy / Days;
                tv_averge.setText(String.format("%.1f", Averge), TextView.BufferType.EDITABLE);
                // Example: 2.5 kWh at the preset rate 4.00 gives 10.0, displayed as "$ 10.0".
                float Account = Energy * Unit;
                tv_account.setText("$ "+String.format("%.1f", Account), TextView.BufferType.EDITABLE);
            } else {
                tv_averge.setText("0", TextView.BufferType.EDITABLE);
                tv_account.setText("0", TextView.BufferType.EDITABLE);
            }
        } else {
            // With no records at all every result shows 0, and tv_start and tv_end keep the text
            // they had before.
            tv_days.setText("0", TextView.BufferType.EDITABLE);
            tv_energy.setText("0", TextView.BufferType.EDITABLE);
            tv_averge.setText("0", TextView.BufferType.EDITABLE);
            tv_account.setText("0", TextView.BufferType.EDITABLE);
        }

        // Repeats the onCreate summation with the entered values; a change to the range or
        // rounding rules must be made in both loops to keep them matching.
        btCalc.setOnClickListener(view -> {

            // Read the text entered from EditText. A field left empty or not a number is reported,
            // and the totals stay as they were.
            String ied = et_from.getText().toString();
            int iStartDate, iEndDate;
            float iUnit;
            try {
                iStartDate = Integer.valueOf(ied);
                ied = et_to.getText().toString();
                iEndDate = Integer.valueOf(ied);
                ied = et_unit.getText().toString();
                iUnit = Float.valueOf(ied);
            } catch (NumberFormatException e) {
                Toast.makeText(Calc.this, "Input Error !", Toast.LENGTH_SHORT).show();
                return;
            }

            if (gv.DayCount >0) {
                int iDays = 0;
                float iEnergy = 0;
                int ii;
                // Example: with From 231001 and To 231031, a stored day 231001 is left out and
                // days 231002 through 231031 are counted, at most 30 of them.
                for (ii = 0; ii < gv.DayCount; ii++) {
                    if (iEndDate < (gv.DayDate[ii])) continue;
                    if (iStartDate < (gv.DayDate[ii])) {
                        iDays++;
                        iEnergy += gv.DayWhr[ii] / 1000.0F;
                    }
                }
                tv_days.setText(String.valueOf(iDays), TextView.BufferType.EDITABLE);
                tv_energy.setText(String.format("%.1f", iEnergy), TextView.BufferType.EDITABLE);
                if (iDays>0) {
                    float iAverge = iEnergy / iDays;
                    tv_averge.setText(String.format("%.1f", iAverge), TextView.BufferType.EDITABLE);
                    // The cost uses the entered rate iUnit, not the preset Unit read when the
                    // screen was created.
                    float iAccount = iEnergy * iUnit;
                    tv_account.setText("$ "+String.format("%.1f", iAccount), TextView.BufferType.EDITABLE);
                } else {
                    tv_averge.setText("0", TextView.BufferType.EDITABLE);
                    tv_account.setText("0", TextView.BufferType.EDITABLE);
                }

            } else {
                tv_days.setText("0", TextView.BufferType.EDITABLE);
                tv_energy.setText("0", TextView.BufferType.EDITABLE);
                tv_averge.setText("0", TextView.BufferType.EDITABLE);
                tv_account.setText("0", TextView.BufferType.EDITABLE);
            }

        });

    }
}
