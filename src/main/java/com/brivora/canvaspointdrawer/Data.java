/*
 * Shows and manages the saved energy history kept in the shared GlobalVariable application object.
 * On start it fills four count labels. Four buttons then save that state to four private
 * comma-separated files, load it back, fill it with sample values, or delete the files and zero
 * it. All handlers read and write the same gv fields, so Save after Demo writes the samples to
 * disk, and Read after Reset finds nothing to load. The output field is pointed at whichever label
 * is being set next.
 */
package com.brivora.canvaspointdrawer;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Data extends AppCompatActivity {

    /**
     * Reused handle for each count label in turn; it holds whichever TextView was looked up last.
     */
    private TextView output;
    private String name = "output.txt";
    /**
     * Shared application object, set in onCreate before any button handler can run, so the
     * handlers use it without a null check.
     */
    GlobalVariable gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        // The cast succeeds only when this app's Application class is GlobalVariable; every later
        // step reads or writes its public fields.
        gv = (GlobalVariable) getApplicationContext();
        Button btSave, btRead, btReset, btDemo;
        btSave = (Button) findViewById(R.id.b_save);
        btRead = (Button) findViewById(R.id.b_read);
        btReset = (Button) findViewById(R.id.b_reset);
        btDemo = (Button) findViewById(R.id.b_demo);
        TextView tvHead;
        tvHead = (TextView) findViewById(R.id.textView4);
        // The extras are only printed to standard output and nothing below depends on them; when
        // there are none, getExtras gives null and that is what gets printed.
        Bundle bundle = this.getIntent().getExtras();
        System.out.println(bundle);

        // Language 0 shows the English heading and 1 appends a second string to it; any other
        // value leaves the layout's own heading text.
        if ( gv.Language == 0 ) {
            tvHead.setText("Data / File Support", TextView.BufferType.EDITABLE );
        }
        if ( gv.Language == 1 ) {
            String s1= "Data / File Support ";
            String s2= "\u8cc7\u6599\u53ca\u6a94\u6848\u7ba1\u7406";
            tvHead.setText(s1+s2, TextView.BufferType.EDITABLE );
        }

        // check file length
        int f_length;
        // Stays 0 when the hour file cannot be opened, which the check below then shows as "0".
        f_length = 0;
        try {
            FileInputStream in = openFileInput("PowerHour.dat");
            // On a freshly opened file stream, available() is taken as the file's byte length.
            f_length = in.available();
            in.close();
        } catch (IOException e) {
        }

        // set file count
        output = (TextView) findViewById(R.id.tv_hour3);
        // An hour file under 70 bytes is shown as "0" and a longer one as "OK"; the other three
        // labels show the in-memory counts, not anything read from disk.
        if ( f_length < 70) {
            output.setText("0");
        } else {
            output.setText("OK");
        }
        output = (TextView) findViewById(R.id.tv_day3);
        output.setText(String.valueOf(gv.DayCount));
        output = (TextView) findViewById(R.id.tv_week3);
        output.setText(String.valueOf(gv.WeekCount));
        output = (TextView) findViewById(R.id.tv_month3);
        output.setText(String.valueOf(gv.MonthCount));

        // button save
        btSave.setOnClickListener(v -> {
                int i, dd;
                // Cleared by any failed file; the later files are still attempted, so one failure
                // does not stop the rest from being written.
                boolean saved = true;
                try {
                    // MODE_PRIVATE replaces any earlier contents. Every value is written as a
                    // decimal integer followed by a comma, the last one included, giving 28
                    // fields: four scaled by 10, then 24 hourly values scaled by 100.
                    FileOutputStream file = openFileOutput("PowerHour.dat", MODE_PRIVATE);
                    OutputStreamWriter out = new OutputStreamWriter(file);
                    // A Voltage of 220.0 is stored as "2200," and Read restores it by dividing by
                    // 10.
                    out.write(String.valueOf((int)(gv.Voltage*10)) + ",");
                    out.write(String.valueOf((int)(gv.Amp*10)) + ",");
                    out.write(String.valueOf((int)(gv.Watt*10)) + ",");
                    // The int cast truncates toward zero: a TodayWhr of 22.75 becomes 227.5, then
                    // 227, which Read turns back into 22.7, so only one decimal place survives for
                    // these four values.
                    out.write(String.valueOf((int)(gv.TodayWhr*10)) + ",");
                    for (i=0; i<24; i++) {
                        // Hourly values keep two decimals: 1.25 is written as 125 and read back as
                        // 1.25, while any third decimal is dropped by the cast.
                        dd = (int)(gv.HourWhr[i]*100);
                        out.write(String.valueOf(dd) + ",");
                    }
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    saved = false;
                }

                // A zero count skips this file entirely, so a day file from an earlier save stays
                // on disk unchanged and a later Read would load it back.
                if ( gv.DayCount > 0 ) {
                    try {
                        FileOutputStream file = openFileOutput("PowerDay.dat", MODE_PRIVATE);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(file);
                        // Layout is the count, then that many dates, then that many values, all
                        // comma-terminated; a count of 2 gives "2,d0,d1,v0,v1,", and Read parses
                        // in exactly this order.
                        outputStreamWriter.write(String.valueOf(gv.DayCount) + ",");
                        for (i = 0; i < gv.DayCount; i++) {
                            outputStreamWriter.write(String.valueOf(gv.DayDate[i]) + ",");
                        }
                        for (i = 0; i < gv.DayCount; i++) {
                            outputStreamWriter.write(String.valueOf(gv.DayWhr[i]) + ",");
                        }
                        outputStreamWriter.flush();
                        outputStreamWriter.close();
                    } catch (IOException e) {
                        saved = false;
                    }
                }

                // The week and month files follow the same count-then-dates-then-values layout and
                // the same skip when the count is zero.
                if ( gv.WeekCount > 0 ) {
                    try {
                        FileOutputStream file = openFileOutput("PowerWeek.dat", MODE_PRIVATE);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(file);
                        outputStreamWriter.write(String.valueOf(gv.WeekCount) + ",");
                        for (i = 0; i < gv.WeekCount; i++) {
                            outputStreamWriter.write(String.valueOf(gv.WeekDate[i]) + ",");
                        }
                        for (i = 0; i < gv.WeekCount; i++) {
                            outputStreamWriter.write(String.valueOf(gv.WeekWhr[i]) + ",");
                        }
                        outputStreamWriter.flush();
                        outputStreamWriter.close();
                    } catch (IOException e) {
                        saved = false;
                    }
                }

                if ( gv.MonthCount > 0 ) {
                    try {
                        FileOutputStream file = openFileOutput("PowerMonth.dat", MODE_PRIVATE);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(file);
                        outputStreamWriter.write(String.valueOf(gv.MonthCount) + ",");
                        for (i = 0; i < gv.MonthCount; i++) {
                            outputStreamWriter.write(String.valueOf(gv.MonthDate[i]) + ",");
                        }
                        for (i = 0; i < gv.MonthCount; i++) {
                            outputStreamWriter.write(String.valueOf(gv.MonthWhr[i]) + ",");
                        }
                        outputStreamWriter.flush();
                        outputStreamWriter.close();
                    } catch (IOException e) {
                        saved = false;
                    }
                }
                // A failed write above is reported instead, and the labels stay as they were.
                if (!saved) {
                    Toast.makeText(Data.this, "SAVE: Fail !", Toast.LENGTH_LONG).show();
                    return;
                }
                // On success the hour label is set to OK directly, without re-checking the file
                // length the way onCreate does.
                output = (TextView) findViewById(R.id.tv_hour3);
                output.setText("OK");
                output = (TextView) findViewById(R.id.tv_day3);
                output.setText(String.valueOf(gv.DayCount));
                output = (TextView) findViewById(R.id.tv_week3);
                output.setText(String.valueOf(gv.WeekCount));
                output = (TextView) findViewById(R.id.tv_month3);
                output.setText(String.valueOf(gv.MonthCount));
                Toast.makeText( Data.this, "SAVE: \u5132\u5b58\u6a94\u6848\u5b8c\u6210 OK !",
                        Toast.LENGTH_LONG).show();
        });

        // button read
        btRead.setOnClickListener(v -> {
            // dx walks the byte buffer, d1 caps each field at 12 characters, and dcnt holds the
            // count parsed from a history file.
            int i, d1, dx, dcnt;
            String s1;

            // read history data file
            try {
                // Each of the four files is read in its own try, so a missing file leaves its gv
                // fields as they were and the remaining files still load.
                FileInputStream in = openFileInput("PowerHour.dat");
                // Only the first 5000 bytes of the hour file are read into the buffer.
                byte[] data = new byte[5000];
                in.read(data);
                in.close();

                s1=""; dx=0;
                // Collects characters up to the next comma, at most 12 of them; for "2200,..." s1
                // becomes "2200" and dx stops on the comma, which the dx++ after the parse steps
                // over.
                for ( d1=0; (data[dx] != ',' && d1 < 12); d1++) {
                    s1=s1+((char)data[dx]);
                    dx++;
                }
                // Undoes Save's scaling: 2200 / 10 gives 220.0.
                gv.Voltage = (float)(Integer.valueOf(s1))/10;
                dx++;
                s1=""; 
                for ( d1=0; (data[dx] != ',' && d1 < 12); d1++) {
                    s1=s1+((char)data[dx]);
                    dx++;
                }
                gv.Amp = (float)(Integer.valueOf(s1))/10;
                dx++;
                s1=""; 
                for ( d1=0; (data[dx] != ',' && d1 < 12); d1++) {
                    s1=s1+((char)data[dx]);
                    dx++;
                }
                gv.Watt = (float)(Integer.valueOf(s1))/10;
                dx++;
                s1=""; 
                for ( d1=0; (data[dx] != ',' && d1 < 12); d1++) {
                    s1=s1+((char)data[dx]);
                    dx++;
                }
                gv.TodayWhr = (float)(Integer.valueOf(s1))/10;
                dx++;
                // Exactly 24 hourly fields follow the four scalars, matching what Save writes;
                // these are divided by 100 instead of 10.
                for (i=0; i<24; i++) {
                    s1=""; 
                    for ( d1=0; (data[dx] != ',' && d1 < 12); d1++) {
                        s1=s1+((char)data[dx]);
                        dx++;
                    }
                    gv.HourWhr[i] = (float)(Integer.valueOf(s1))/100;
                    dx++;
                }
            } catch (IOException e) {
            }

            try {
                FileInputStream in = openFileInput("PowerDay.dat");
                // The day file gets a larger buffer because it may hold up to 999 dates and 999
                // values, and one as large as the file when that is larger still.
                byte[] data = new byte[Math.max(10000, in.available())];
                in.read(data);
                in.close();

                s1=""; dx=0;
                for ( d1=0; (data[dx] != ',' && d1 < 12); d1++) {
                    s1=s1+((char)data[dx]);
                    dx++;
                }
                dx++;
                // The count is parsed first, and the dates begin right after its comma.
                dcnt = Integer.valueOf(s1);

                // Only counts from 1 to 999 are accepted, which keeps every index inside the
                // 1000-entry arrays; any other count leaves DayCount and both day arrays
                // unchanged.
                if ( dcnt > 0 && dcnt < 1000 ) {
                    // Clears the first 990 values before loading; dates are overwritten only up to
                    // the new count.
                    for (i = 0; i < 990; i++) {
                        gv.DayWhr[i] = 0;
                    }
                    gv.DayCount = dcnt;
                    // Dates come first and values second, in the order Save wrote them.
                    for (i = 0; i < dcnt; i++) {
                        s1 = "";
                        for (d1 = 0; (data[dx] != ',' && d1 < 12); d1++) {
                            s1 = s1 + ((char) data[dx]);
                            dx++;
                        }
                        gv.DayDate[i] = Integer.valueOf(s1);
                        dx++;
                    }
                    for (i = 0; i < dcnt; i++) {
                        s1 = "";
                        for (d1 = 0; (data[dx] != ',' && d1 < 12); d1++) {
                            s1 = s1 + ((char) data[dx]);
                            dx++;
                        }
                        gv.DayWhr[i] = Integer.valueOf(s1);
                        dx++;
                    }
                }
            } catch (IOException e) {
            }

            try {
                FileInputStream in = openFileInput("PowerWeek.dat");
                // Up to 499 weeks can outgrow 5000 bytes, as the day file can outgrow 10000.
                byte[] data = new byte[Math.max(5000, in.available())];
                in.read(data);
                in.close();

                s1=""; dx=0;
                for ( d1=0; (data[dx] != ',' && d1 < 12); d1++) {
                    s1=s1+((char)data[dx]);
                    dx++;
                }
                dx++;
                dcnt = Integer.valueOf(s1);

                // Counts from 1 to 499 fit the 500-entry week arrays; any other count leaves the
                // week state untouched.
                if ( dcnt > 0 && dcnt < 500 ) {
                    // Clears the first 490 week values before loading.
                    for (i = 0; i < 490; i++) {
                        gv.WeekWhr[i] = 0;
                    }
                    gv.WeekCount = dcnt;
                    for (i = 0; i < dcnt; i++) {
                        s1 = "";
                        for (d1 = 0; (data[dx] != ',' && d1 < 12); d1++) {
                            s1 = s1 + ((char) data[dx]);
                            dx++;
                        }
                        gv.WeekDate[i] = Integer.valueOf(s1);
                        dx++;
                    }
                    for (i = 0; i < dcnt; i++) {
                        s1 = "";
                        for (d1 = 0; (data[dx] != ',' && d1 < 12); d1++) {
                            s1 = s1 + ((char) data[dx]);
                            dx++;
                        }
                        gv.WeekWhr[i] = Integer.valueOf(s1);
                        dx++;
                    }
                }
            } catch (IOException e) {
            }

            try {
                FileInputStream in = openFileInput("PowerMonth.dat");
                // The month file is read into a fixed 5000-byte buffer.
                byte[] data = new byte[5000];
                in.read(data);
                in.close();

                s1=""; dx=0;
                for ( d1=0; (data[dx] != ',' && d1 < 12); d1++) {
                    s1=s1+((char)data[dx]);
                    dx++;
                }
                dx++;
                dcnt = Integer.valueOf(s1);

                // Counts from 1 to 199 fit the 200-entry month arrays; any other count leaves the
                // month state as it was.
                if ( dcnt > 0 && dcnt < 200 ) {
                    for (i = 0; i < 190; i++) {
                        gv.MonthWhr[i] = 0;
                    }
                    gv.MonthCount = dcnt;
                    for (i = 0; i < dcnt; i++) {
                        s1 = "";
                        for (d1 = 0; (data[dx] != ',' && d1 < 12); d1++) {
                            s1 = s1 + ((char) data[dx]);
                            dx++;
                        }
                        gv.MonthDate[i] = Integer.valueOf(s1);
                        dx++;
                    }
                    for (i = 0; i < dcnt; i++) {
                        s1 = "";
                        for (d1 = 0; (data[dx] != ',' && d1 < 12); d1++) {
                            s1 = s1 + ((char) data[dx]);
                            dx++;
                        }
                        gv.MonthWhr[i] = Integer.valueOf(s1);
                        dx++;
                    }
                }
            } catch (IOException e) {
            }

            // The hour label is not refreshed here. Only the three counts are, and each keeps its
            // old value when its file was missing or its count out of range.
            output = (TextView) findViewById(R.id.tv_day3);
            output.setText(String.valueOf(gv.DayCount));
            output = (TextView) findViewById(R.id.tv_week3);
            output.setText(String.valueOf(gv.WeekCount));
            output = (TextView) findViewById(R.id.tv_month3);
            output.setText(String.valueOf(gv.MonthCount));
            // This message appears even when every file was missing, because each IOException
            // above is caught and ignored.
            Toast.makeText(Data.this, "LOAD: \u8b80\u53d6\u6a94\u6848\u5b8c\u6210 OK !",
                        Toast.LENGTH_LONG).show();
        });

        // button demo
        btDemo.setOnClickListener(v -> {
            // Fills gv with fixed sample readings in memory only; nothing reaches disk until Save
            // is pressed.
            gv.Voltage = 220f;
            gv.Amp = 12.5f;
            gv.Watt = 480.2f;
            gv.TodayWhr = 22.75f;
            gv.HourWhr[0] = 0.41f;
            gv.HourWhr[1] = 1.1f;
            gv.HourWhr[2] = 1.41f;
            gv.HourWhr[3] = 2.56f;
            gv.HourWhr[4] = 2.8f;
            gv.HourWhr[5] = 2.95f;
            gv.HourWhr[6] = 4.3f;
            gv.HourWhr[7] = 4.8f;
            gv.HourWhr[8] = 5.2f;
            gv.HourWhr[9] = 5.6f;
            gv.HourWhr[10] = 5.9f;
            gv.HourWhr[11] = 7.93f;
            gv.HourWhr[12] = 8.54f;
            gv.HourWhr[13] = 9.56f;
            gv.HourWhr[14] = 10.63f;
            gv.HourWhr[15] = 12.45f;
            gv.HourWhr[16] = 13.15f;
            gv.HourWhr[17] = 14.82f;
            gv.HourWhr[18] = 15.54f;
            gv.HourWhr[19] = 17.14f;
            gv.HourWhr[20] = 19.53f;
            gv.HourWhr[21] = 21.33f;
            gv.HourWhr[22] = 23.6f;
            gv.HourWhr[23] = 25.14f;
            // Save writes only the first DayCount entries, so a later Save stores these 16 values
            // along with the first 16 dates set below.
            gv.DayCount = 16;
            gv.DayWhr[0] = 38441;
            gv.DayWhr[1] = 16441;
            gv.DayWhr[2] = 141;
            gv.DayWhr[3] = 1256;
            gv.DayWhr[4] = 2458;
            gv.DayWhr[5] = 14525;
            gv.DayWhr[6] = 23647;
            gv.DayWhr[7] = 18523;
            gv.DayWhr[8] = 5241;
            gv.DayWhr[9] = 36734;
            gv.DayWhr[10] = 25783;
            gv.DayWhr[11] = 9365;
            gv.DayWhr[12] = 15457;
            gv.DayWhr[13] = 4561;
            gv.DayWhr[14] = 36341;
            gv.DayWhr[15] = 14564;
            gv.DayDate[0] = 240117;
            gv.DayDate[1] = 240116;
            gv.DayDate[2] = 240115;
            gv.DayDate[3] = 240114;
            gv.DayDate[4] = 240113;
            gv.DayDate[5] = 240112;
            gv.DayDate[6] = 240111;
            gv.DayDate[7] = 240110;
            gv.DayDate[8] = 240109;
            gv.DayDate[9] = 240108;
            gv.DayDate[10] = 240107;
            gv.DayDate[11] = 240106;
            gv.DayDate[12] = 240105;
            gv.DayDate[13] = 240104;
            gv.DayDate[14] = 240103;
            gv.DayDate[15] = 240102;
            gv.DayDate[16] = 240101;
            gv.DayDate[17] = 231231;
            gv.DayDate[18] = 231230;
            gv.DayDate[19] = 231229;
            gv.DayDate[20] = 231127;
            // With WeekCount at 12, Save writes only entries 0 to 11 of the week arrays.
            gv.WeekCount = 12;
            gv.WeekWhr[0] = 158441;
            gv.WeekWhr[1] = 86441;
            gv.WeekWhr[2] = 53141;
            gv.WeekWhr[3] = 25756;
            gv.WeekWhr[4] = 125458;
            gv.WeekWhr[5] = 94525;
            gv.WeekWhr[6] = 156647;
            gv.WeekWhr[7] = 188523;
            gv.WeekWhr[8] = 83441;
            gv.WeekWhr[9] = 116734;
            gv.WeekWhr[10] = 75783;
            gv.WeekWhr[11] = 149365;
            gv.WeekWhr[12] = 154557;
            gv.WeekWhr[13] = 95631;
            gv.WeekWhr[14] = 216341;
            gv.WeekWhr[15] = 141564;
            gv.WeekDate[0] = 240117;
            gv.WeekDate[1] = 240110;
            gv.WeekDate[2] = 240103;
            gv.WeekDate[3] = 231227;
            gv.WeekDate[4] = 231220;
            gv.WeekDate[5] = 231213;
            gv.WeekDate[6] = 231205;
            gv.WeekDate[7] = 231128;
            gv.WeekDate[8] = 231121;
            gv.WeekDate[9] = 231114;
            gv.WeekDate[10] = 231107;
            gv.WeekDate[11] = 231024;
            gv.WeekDate[12] = 231017;
            gv.WeekDate[13] = 231010;
            gv.WeekDate[14] = 231003;
            // MonthCount 8 matches the eight month dates and the first eight month values set
            // here.
            gv.MonthCount = 8;
            gv.MonthWhr[0] = 246564;
            gv.MonthWhr[1] = 165483;
            gv.MonthWhr[2] = 115761;
            gv.MonthWhr[3] = 172346;
            gv.MonthWhr[4] = 212548;
            gv.MonthWhr[5] = 309525;
            gv.MonthWhr[6] = 266647;
            gv.MonthWhr[7] = 188523;
            gv.MonthWhr[8] = 73441;
            gv.MonthWhr[9] = 196334;
            gv.MonthWhr[10] = 225783;
            gv.MonthWhr[11] = 269365;
            gv.MonthDate[0] = 240101;
            gv.MonthDate[1] = 231201;
            gv.MonthDate[2] = 231101;
            gv.MonthDate[3] = 231001;
            gv.MonthDate[4] = 230901;
            gv.MonthDate[5] = 230801;
            gv.MonthDate[6] = 230701;
            gv.MonthDate[7] = 230601;

            // The hour label reads OK even though no hour file may exist yet.
            output = (TextView) findViewById(R.id.tv_hour3);
            output.setText("OK");
            output = (TextView) findViewById(R.id.tv_day3);
            output.setText(String.valueOf(gv.DayCount));
            output = (TextView) findViewById(R.id.tv_week3);
            output.setText(String.valueOf(gv.WeekCount));
            output = (TextView) findViewById(R.id.tv_month3);
            output.setText(String.valueOf(gv.MonthCount));
            Toast.makeText(Data.this, "DEMO: Load Example Files OK !",
                    Toast.LENGTH_LONG).show();
        });

        // button reset
        btReset.setOnClickListener(v -> {
            // Deletes all four data files; delete returns false for a file that is absent, and
            // that result is ignored.
            File dir = getFilesDir();
            File file = new File(dir, "PowerHour.dat");
            file.delete();
            file = new File(dir, "PowerDay.dat");
            file.delete();
            file = new File(dir, "PowerWeek.dat");
            file.delete();
            file = new File(dir, "PowerMonth.dat");
            file.delete();

            // Zeroes the live readings and all four counts. The day, week and month arrays keep
            // their contents, but with the counts at 0 Save skips those files and the labels show
            // 0.
            gv.Voltage = 0f;
            gv.Amp = 0f;
            gv.Watt = 0f;
            gv.TodayWhr = 0f;
            gv.Min10Count = 0;
            gv.DayCount = 0;
            gv.WeekCount = 0;
            gv.MonthCount = 0;
            // Clears only the 24 hourly slots that Save and Read use.
            for (int i = 0; i < 24; i++) {
                gv.HourWhr[i] = 0f;
            }
            // Showing "0" matches what onCreate would display now that the hour file is gone.
            output = (TextView) findViewById(R.id.tv_hour3);
            output.setText("0");
            output = (TextView) findViewById(R.id.tv_day3);
            output.setText(String.valueOf(gv.DayCount));
            output = (TextView) findViewById(R.id.tv_week3);
            output.setText(String.valueOf(gv.WeekCount));
            output = (TextView) findViewById(R.id.tv_month3);
            output.setText(String.valueOf(gv.MonthCount));
            Toast.makeText( Data.this, "Files All Deleted OK !    System Reset OK !",
                    Toast.LENGTH_LONG).show();
            });

    }

}
