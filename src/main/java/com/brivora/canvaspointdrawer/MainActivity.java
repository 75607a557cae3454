/*
 * Main screen of a power monitor. On creation it restores a language choice and the hour, day,
 * week and month energy readings from comma-separated ASCII files in app-private storage into the
 * shared GlobalVariable application object. It then wires the buttons and a chronometer. The chart
 * button steps a four-value chart mode in gv and redraws MyCanvasView. Each chronometer tick runs
 * on the main thread and does several things: it refreshes captions, readings and the clock from
 * gv, places the axis labels from positions held in gv, and takes at most one binary frame off the
 * front of gv.BTData. It stores what that frame decodes back into gv for the canvas to draw.
 */
package com.brivora.canvaspointdrawer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {
    GlobalVariable gv;
    /**
     * loaded is set true by the load-complete listener below; plays is never changed in this
     * class.
     */
    boolean plays = false, loaded = false;
    private Chronometer timer;
    float actVolume, maxVolume, volume;
    int counter;
    AudioManager audioManager;
    private SoundPool soundPool;
    /**
     * Beep and BtnBeep hold the sample IDs returned by SoundPool.load. ChartMode is gv's chart
     * mode as read in onCreate; the captions below treat 0 as hour, 1 day, 2 week and 3 month.
     */
    private int Beep,BtnBeep,ChartMode;
    /**
     * Copies of gv's readings taken once in onCreate; the tick shows gv's own fields, which the
     * Bluetooth frames keep updating.
     */
    private float Voltage,Amp,Watt,TodayWhr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        actVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Ratio of the current to the maximum music-stream volume; 7 of 15, for example, gives
        // about 0.47.
        volume = actVolume / maxVolume;
        // While this screen is in front, the hardware volume keys change the music stream, which
        // is the stream the SoundPool below plays on.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        counter = 0;
        // Up to 20 sounds can play at once on the music stream; the last argument is the
        // sample-rate quality, left at 0.
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Turns true on the first finished load of either sample; the status argument is
                // not read.
                loaded = true;
            }
        });
        // SoundPool loads asynchronously; the IDs are kept now and used later by the button
        // handlers.
        Beep = soundPool.load(this, R.raw.beep, 1);
        BtnBeep = soundPool.load(this, R.raw.button01b, 1);
        timer = findViewById(R.id.timer);
        // Ticks are delivered on the main thread after onCreate returns, by which time every file
        // below is parsed and the tick listener is attached.
        timer.start();
        // The application object is the shared store. Values read from the files and decoded from
        // Bluetooth frames go into it, and the canvas is handed this same instance to draw from.
        gv = ((GlobalVariable) getApplicationContext());
        ChartMode = gv.getChartMode();Voltage = gv.getVoltage(); Amp = gv.getAmp(); Watt = gv.getWatt(); TodayWhr = gv.getTodayWhr();
        MyCanvasView canvasView = (MyCanvasView) findViewById(R.id.myCanvasView);
        TextView tbVoltage = (TextView) findViewById(R.id.textView32);
        TextView tbAmp = (TextView) findViewById(R.id.textView36);
        TextView tbWatt = (TextView) findViewById(R.id.textView37);
        TextView tbToday = (TextView) findViewById(R.id.textView38);
        TextView thWatt = (TextView) findViewById(R.id.textView47);
        TextView thToday = (TextView) findViewById(R.id.textView48);
        TextView tvVoltage = (TextView) findViewById(R.id.tv_voltage);
        TextView tvAmp = (TextView) findViewById(R.id.tv_amp);
        TextView tvWatt = (TextView) findViewById(R.id.tv_watt);
        TextView tvToday = (TextView) findViewById(R.id.tv_today);
        TextView tvDate = (TextView) findViewById(R.id.tv_date);
        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        TextView tvLink = (TextView) findViewById(R.id.tv_link);
        TextView tvRece = (TextView) findViewById(R.id.tv_rece);
        TextView tvChart = (TextView) findViewById(R.id.tv_chart);
        TextView tbTKW4 = (TextView) findViewById(R.id.textView43);
        TextView tbTKW3 = (TextView) findViewById(R.id.textView44);
        TextView tbTKW2 = (TextView) findViewById(R.id.textView49);
        TextView tbTKW1 = (TextView) findViewById(R.id.textView50);
        TextView tbKW4 = (TextView) findViewById(R.id.textView39);
        TextView tbKW3 = (TextView) findViewById(R.id.textView40);
        TextView tbKW2 = (TextView) findViewById(R.id.textView41);
        TextView tbKW1 = (TextView) findViewById(R.id.textView42);
        Button btConnect = (Button) findViewById(R.id.b_connect);
        Button btChart = (Button) findViewById(R.id.b_chart);
        Button btCalc = (Button) findViewById(R.id.b_calc);
        Button btSetup = (Button) findViewById(R.id.b_setup);
        Button btData = (Button) findViewById(R.id.b_data);
        Button btAbout = (Button) findViewById(R.id.b_about);
        // Each of these app-private files holds ASCII numbers or text, with a comma after each
        // field.
        String SystemName="PowerSystem.dat",HourName="PowerHour.dat", DayName="PowerDay.dat", WeekName="PowerWeek.dat", MonthName="PowerMonth.dat";
        Bundle bundle = getIntent().getExtras();
        System.out.println(bundle);
        int f_length = 0;
        int f_id = 0;
        // One buffer is reused for every file read below; only the day block may swap it for a
        // larger one.
        byte[] data= new byte[10000];
        //data init
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so f_length
            // stays 0 and gv keeps its existing values.
            FileInputStream inputFile =openFileInput(SystemName);
            // For a freshly opened local file stream, available() gives the bytes still unread,
            // here the whole file size.
            f_length = inputFile.available();
            inputFile.read(data);
            inputFile.close();
        } catch (IOException e) {}
        if (f_length > 0) {
            f_id = 0;
            String LanguageName = "";
            // Collects up to 20 characters until the first comma, byte 44 in ASCII; a file
            // starting "Name,1," yields "Name".
            for (int d1 = 0; data[f_id] != 44 && d1 < 20; d1++) LanguageName += (char) data[f_id++];
            Toast.makeText(this, LanguageName, Toast.LENGTH_LONG).show();
            // Only this exact name sets Language to 1; any other name leaves gv.Language as it
            // was.
            if (LanguageName.equals("Taiwan")) {gv.Language = 1;}
        }
        // Language 0 gets English captions and any other value gets bilingual ones. The tick
        // repeats this choice each second, so a later change to gv.Language shows within one tick.
        if (gv.Language == 0) {
            tbVoltage.setText("Voltage", TextView.BufferType.EDITABLE);
            tbAmp.setText("Amp", TextView.BufferType.EDITABLE);
            tbWatt.setText("Watt", TextView.BufferType.EDITABLE);
            tbToday.setText("Today", TextView.BufferType.EDITABLE);
            thWatt.setText("Watt", TextView.BufferType.EDITABLE);
            thToday.setText("KWh", TextView.BufferType.EDITABLE);
            tvChart.setText("HOUR", TextView.BufferType.EDITABLE);
        } else {
            tbVoltage.setText("電壓 Voltage", TextView.BufferType.EDITABLE);
            tbAmp.setText("電流 Amp", TextView.BufferType.EDITABLE);
            tbWatt.setText("功率 Watt", TextView.BufferType.EDITABLE);
            tbToday.setText("本日 Today", TextView.BufferType.EDITABLE);
            thWatt.setText("Watt 瓦", TextView.BufferType.EDITABLE);
            thToday.setText("KWh 度", TextView.BufferType.EDITABLE);
            tvChart.setText("小時 Hour", TextView.BufferType.EDITABLE);
        }
        f_length = 0;
        f_id = 0;
        // The file is opened once only to measure its size, then reopened below to read it.
        try {
            FileInputStream inputFile =openFileInput(HourName);
            f_length = inputFile.available();
            inputFile.close();
        } catch (IOException e) {}
        // Hour file layout: voltage, amp, watt and today's total as integers in tenths, then 24
        // hourly values in hundredths, each field followed by a comma. A file of 50 bytes or fewer
        // is ignored.
        if (f_length > 50) {
            try {
                FileInputStream inputFile =openFileInput(HourName);
                inputFile.read(data); inputFile.close();
                String s1 = "";
                // Each field is at most 12 characters, read up to its comma; the f_id++ after each
                // field steps over that comma.
                for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];
                // Stored in tenths, so "2205" becomes 220.5.
                gv.Voltage = Integer.valueOf(s1) / 10f;
                f_id++;
                s1 = "";
                for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];
                gv.Amp = Integer.valueOf(s1) / 10f;
                f_id++;
                s1 = "";
                for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];
                gv.Watt = Integer.valueOf(s1) / 10f;
                f_id++;
                s1 = "";
                for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];
                gv.TodayWhr = Integer.valueOf(s1) / 10f;
                f_id++;
                // The 24 hourly values are in hundredths here, so "125" becomes 1.25, whereas the
                // Bluetooth hour frame below uses tenths.
                for (int i = 0; i < 24; i++) {
                    s1 = "";
                    for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];
                    gv.HourWhr[i] = Integer.valueOf(s1) / 100f;
                    f_id++;
                }
            } catch (IOException e) {}
        }
        f_length = 0;
        f_id = 0;
        try {
            FileInputStream inputFile =openFileInput(DayName);
            f_length = inputFile.available();
            inputFile.close();
        } catch (IOException e) {}
        // Day file layout: a count, then that many dates, then that many watt-hour values, all
        // comma-terminated integers. For example, "2,10,11,500,620," gives DayDate {10,11} and
        // DayWhr {500,620}. A file of 30 bytes or fewer is ignored.
        if (f_length > 30) {
            try {
                FileInputStream inputFile =openFileInput(DayName);
                // Up to 999 days can outgrow the 10000-byte buffer, which then takes the file's
                // size.
                if (f_length > data.length) data = new byte[f_length];
                inputFile.read(data); inputFile.close();
                String s1 = "";
                for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];f_id++;
                int dcnt = Integer.valueOf(s1);
                // Only counts from 1 to 999 are taken; any other count leaves DayCount and both
                // day arrays untouched.
                if (dcnt > 0 && dcnt < 1000) {
                    gv.DayCount = dcnt;
                    for (int i = 0; i < dcnt; i++) {
                        s1 = "";
                        for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];
                        gv.DayDate[i] = Integer.valueOf(s1);
                        f_id++;
                    }
                    for (int i = 0; i < dcnt; i++) {
                        s1 = "";
                        for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];
                        // Day values are stored as integers, with no scaling.
                        gv.DayWhr[i] = Integer.valueOf(s1);
                        f_id++;
                    }
                }
            } catch (IOException e) {}
        }
        f_length = 0;
        f_id = 0;
        try {
            FileInputStream inputFile =openFileInput(WeekName);
            f_length = inputFile.available();
            inputFile.close();
        } catch (IOException e) {}
        // Week file, in the same count, dates, values layout as the day file; it is read only when
        // larger than 20 bytes.
        if (f_length > 20) {
            try {
                FileInputStream inputFile =openFileInput(WeekName);
                inputFile.read(data);inputFile.close();
                String s1 = "";
                for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];f_id++;
                int dcnt = Integer.valueOf(s1);
                // As for days, only counts 1 to 999 replace WeekCount and the week arrays.
                if (dcnt > 0 && dcnt < 1000) {
                    gv.WeekCount = dcnt;
                    for (int i = 0; i < dcnt; i++) {
                        s1 = "";
                        for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];
                        gv.WeekDate[i] = Integer.valueOf(s1);
                        f_id++;
                    }
                    for (int i = 0; i < dcnt; i++) {
                        s1 = "";
                        for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];
                        gv.WeekWhr[i] = Integer.valueOf(s1);
                        f_id++;
                    }
                }
            } catch (IOException e) {}
        }
        f_length = 0;
        f_id = 0;
        try {
            FileInputStream inputFile =openFileInput(MonthName);
            f_length = inputFile.available();
            inputFile.close();
        } catch (IOException e) {}
        // Month file, in the same layout again, read when larger than 20 bytes, with the same 1 to
        // 999 count rule.
        if (f_length > 20) {
            try {
                FileInputStream inputFile =openFileInput(MonthName);
                inputFile.read(data);inputFile.close();
                String s1 = "";
                for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];f_id++;
                int dcnt = Integer.valueOf(s1);
                if (dcnt > 0 && dcnt < 1000) {
                    gv.MonthCount = dcnt;
                    for (int i = 0; i < dcnt; i++) {
                        s1 = "";
                        for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];
                        gv.MonthDate[i] = Integer.valueOf(s1);
                        f_id++;
                    }
                    for (int i = 0; i < dcnt; i++) {
                        s1 = "";
                        for (int d1 = 0; data[f_id] != 44 && d1 < 12; d1++) s1 += (char) data[f_id++];
                        gv.MonthWhr[i] = Integer.valueOf(s1);
                        f_id++;
                    }
                }
            } catch (IOException e) {}
        }
        // Each navigation button plays the beep, then starts its own activity on top of this one.
        btConnect.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Arguments after the sample ID are left and right volume, priority 0, loop 0 for
                // a single play, and rate 1 for normal speed.
                soundPool.play(Beep, 20, 20, 0, 0, 1);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, BlueTooth.class);
                startActivity(intent);
            }
        });
        btChart.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.play(Beep, 30, 30, 0, 0, 1);
                // The mode is read from gv rather than the field, so a mode set elsewhere is
                // respected; the next mode is written back after the switch.
                int ChartMode=gv.getChartMode();
                switch (ChartMode) {
                    // Modes cycle 0, 1, 2, 3 and back to 0. Pressing the button in mode 3, for
                    // example, returns to the hour view and shows the four TKW labels again.
                    case 0:ChartMode = 1;
                        // When connected with no day data held, this sets a request text and
                        // raises gv.BTSend; the handler only sets those two fields.
                        if(gv.BTConnect==1 && gv.DayCount==0){gv.BTSendData = "Request Day chart"; gv.BTSend=1;}
                        if (gv.Language == 0) {
                            tvChart.setText("DAY", TextView.BufferType.EDITABLE);
                        } else {
                            tvChart.setText("日 Day", TextView.BufferType.EDITABLE);
                        }
                        tvChart.setTextColor(Color.parseColor("#007500"));
                        // The four TKW labels are hidden in the day, week and month views and
                        // shown only in the hour view.
                        tbTKW4.setVisibility(View.INVISIBLE);
                        tbTKW3.setVisibility(View.INVISIBLE);
                        tbTKW2.setVisibility(View.INVISIBLE);
                        tbTKW1.setVisibility(View.INVISIBLE);
                        break;
                    case 1:ChartMode = 2;
                        if(gv.BTConnect==1 && gv.WeekCount==0){gv.BTSendData = "Request Week chart"; gv.BTSend=1;}
                        if (gv.Language == 0) {
                            tvChart.setText("WEEK", TextView.BufferType.EDITABLE);
                        } else {
                            tvChart.setText("週 Week", TextView.BufferType.EDITABLE);
                        }
                        tvChart.setTextColor(Color.parseColor("#6F00D2"));
                        tbTKW4.setVisibility(View.INVISIBLE);
                        tbTKW3.setVisibility(View.INVISIBLE);
                        tbTKW2.setVisibility(View.INVISIBLE);
                        tbTKW1.setVisibility(View.INVISIBLE);
                        break;
                    case 2:ChartMode = 3;
                        if(gv.BTConnect==1 && gv.MonthCount==0){gv.BTSendData = "Request Month chart"; gv.BTSend=1;}
                        if (gv.Language == 0) {
                            tvChart.setText("MONTH", TextView.BufferType.EDITABLE);
                        } else {
                            tvChart.setText("月 Month", TextView.BufferType.EDITABLE);
                        }
                        tvChart.setTextColor(Color.parseColor("#2828FF"));
                        tbTKW4.setVisibility(View.INVISIBLE);
                        tbTKW3.setVisibility(View.INVISIBLE);
                        tbTKW2.setVisibility(View.INVISIBLE);
                        tbTKW1.setVisibility(View.INVISIBLE);
                        break;
                    case 3:ChartMode = 0;
                        if (gv.Language == 0) {
                            tvChart.setText("HOUR", TextView.BufferType.EDITABLE);
                        } else {
                            tvChart.setText("小時 Hour", TextView.BufferType.EDITABLE);
                        }
                        tvChart.setTextColor(Color.RED);
                        tbTKW4.setVisibility(View.VISIBLE);
                        tbTKW3.setVisibility(View.VISIBLE);
                        tbTKW2.setVisibility(View.VISIBLE);
                        tbTKW1.setVisibility(View.VISIBLE);
                        break;
                }
                gv.setChartMode(ChartMode);
                // The canvas is given gv and invalidated, so it redraws in the new mode on the
                // next frame.
                canvasView.setGlobalVariable(gv);
                canvasView.invalidate();
            }
        });
        btSetup.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                soundPool.play(Beep, 10, 10, 0, 0, 1);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Setup.class);
                startActivity(intent);
            }
        });
        btCalc.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                soundPool.play(Beep, 10, 10, 0, 0, 1);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Calc.class);
                startActivity(intent);
            }
        });
        btData.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                soundPool.play(Beep, 10, 10, 0, 0, 1);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Data.class);
                startActivity(intent);
            }
        });
        btAbout.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                soundPool.play(Beep, 10, 10, 0, 0, 1);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, About.class);
                startActivity(intent);
            }
        });
        // Fires about once a second and does the layout, captions, readings, clock and link blink,
        // then decodes at most one received frame.
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // As an example, take tvChart at y 900 with height 60, and tbTKW4 with height 50.
                // That gives DrawStartY 1010, and with gv.Height 1800 it gives DrawHeight 850.
                // Both values stay in gv, which is passed to the canvas at the end of the tick.
                gv.DrawStartY = (int) tvChart.getY() + tvChart.getHeight() + tbTKW4.getHeight();
                gv.DrawHeight = gv.Height - (int) tvChart.getY()  - tbTKW4.getHeight();
                // Captions are rewritten on every tick so a language change in gv appears without
                // restarting the screen.
                if (gv.Language == 0) {
                    tbVoltage.setText("Voltage", TextView.BufferType.EDITABLE);
                    tbAmp.setText("Amp", TextView.BufferType.EDITABLE);
                    tbWatt.setText("Watt", TextView.BufferType.EDITABLE);
                    tbToday.setText("Today", TextView.BufferType.EDITABLE);
                    thWatt.setText("Watt", TextView.BufferType.EDITABLE);
                    thToday.setText("KWh", TextView.BufferType.EDITABLE);
                    switch (gv.ChartMode) {
                        case 0:tvChart.setText("HOUR", TextView.BufferType.EDITABLE);break;
                        case 1:tvChart.setText("DAY", TextView.BufferType.EDITABLE);break;
                        case 2:tvChart.setText("WEEK", TextView.BufferType.EDITABLE);break;
                        case 3:tvChart.setText("MONTH", TextView.BufferType.EDITABLE);break;
                    }
                } else {
                    tbVoltage.setText("電壓 Voltage", TextView.BufferType.EDITABLE);
                    tbAmp.setText("電流 Amp", TextView.BufferType.EDITABLE);
                    tbWatt.setText("功率 Watt", TextView.BufferType.EDITABLE);
                    tbToday.setText("本日 Today", TextView.BufferType.EDITABLE);
                    thWatt.setText("Watt 瓦", TextView.BufferType.EDITABLE);
                    thToday.setText("KWh 度", TextView.BufferType.EDITABLE);
                    switch (gv.ChartMode) {
                        case 0:tvChart.setText("小時 Hour", TextView.BufferType.EDITABLE);break;
                        case 1:tvChart.setText("日 Day", TextView.BufferType.EDITABLE);break;
                        case 2:tvChart.setText("週 Week", TextView.BufferType.EDITABLE);break;
                        case 3:tvChart.setText("月 Month", TextView.BufferType.EDITABLE);break;
                    }
                }
                // The TKW labels sit gv.Height/30 above the bKW positions from gv; with Height
                // 1800 that is 60 pixels. tbTKW4 keeps its layout position.
                tbTKW3.setY(gv.bKW3 - gv.Height / 30);
                tbTKW2.setY(gv.bKW2 - gv.Height / 30);
                tbTKW1.setY(gv.bKW1 - gv.Height / 30);
                tbKW4.setY(gv.bKW4);
                tbKW3.setY(gv.bKW3);
                tbKW2.setY(gv.bKW2);
                tbKW1.setY(gv.bKW1);
                tbTKW4.setText(String.format("%.1f", gv.TKW4) + "KWh", TextView.BufferType.EDITABLE);
                tbTKW3.setText(String.format("%.1f", gv.TKW3) + "KWh", TextView.BufferType.EDITABLE);
                tbTKW2.setText(String.format("%.1f", gv.TKW2) + "KWh", TextView.BufferType.EDITABLE);
                tbTKW1.setText(String.format("%.1f", gv.TKW1) + "KWh", TextView.BufferType.EDITABLE);
                // Hour and day views show one decimal. Week and month views cut the fraction with
                // an int cast, so 12.9 shows as "12KWh".
                if (gv.ChartMode == 0 || gv.ChartMode == 1) {
                    tbKW4.setText(String.format("%.1f", gv.KW4) + "KWh", TextView.BufferType.EDITABLE);
                    tbKW3.setText(String.format("%.1f", gv.KW3) + "KWh", TextView.BufferType.EDITABLE);
                    tbKW2.setText(String.format("%.1f", gv.KW2) + "KWh", TextView.BufferType.EDITABLE);
                    tbKW1.setText(String.format("%.1f", gv.KW1) + "KWh", TextView.BufferType.EDITABLE);
                } else {
                    tbKW4.setText(String.valueOf((int) gv.KW4) + "KWh", TextView.BufferType.EDITABLE);
                    tbKW3.setText(String.valueOf((int) gv.KW3) + "KWh", TextView.BufferType.EDITABLE);
                    tbKW2.setText(String.valueOf((int) gv.KW2) + "KWh", TextView.BufferType.EDITABLE);
                    tbKW1.setText(String.valueOf((int) gv.KW1) + "KWh", TextView.BufferType.EDITABLE);
                }
                tvVoltage.setText(String.format("%.1f", gv.Voltage), TextView.BufferType.EDITABLE);
                tvAmp.setText(String.format("%.1f", gv.Amp), TextView.BufferType.EDITABLE);
                tvWatt.setText(String.format("%.1f", gv.Watt), TextView.BufferType.EDITABLE);
                tvToday.setText(String.format("%.1f", gv.TodayWhr), TextView.BufferType.EDITABLE);
                tvRece.setText(String.valueOf(gv.BTRece), TextView.BufferType.EDITABLE);
                Calendar c = Calendar.getInstance();
                // Calendar.MONTH counts from 0, hence the +1. Nothing is zero-padded, so 9:05:03
                // shows as "9 : 5 : 3".
                int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH) + 1, day = c.get(Calendar.DATE);
                int hour = c.get(Calendar.HOUR_OF_DAY), minute = c.get(Calendar.MINUTE), second = c.get(Calendar.SECOND);
                String s = String.valueOf(year) + " / " + String.valueOf(month) + " / " + String.valueOf(day);
                tvDate.setText(s, TextView.BufferType.EDITABLE);
                s = String.valueOf(hour) + " : " + String.valueOf(minute) + " : " + String.valueOf(second);
                tvTime.setText(s, TextView.BufferType.EDITABLE);
                // While connected, BTLink flips on each tick, so tvLink is visible on one tick and
                // hidden on the next.
                if (gv.BTConnect == 1) {
                    switch (gv.BTLink) {
                        case 0:gv.BTLink = 1;tvLink.setVisibility(View.VISIBLE);break;
                        case 1:gv.BTLink = 0;tvLink.setVisibility(View.INVISIBLE);break;
                    }
                    tvRece.setVisibility(View.VISIBLE);
                } else {
                    tvLink.setVisibility(View.INVISIBLE);
                    tvRece.setVisibility(View.INVISIBLE);
                }
                // Works on a local copy of the byte count and writes it back at the end. Each tick
                // removes either one whole frame, one unmatched leading byte, or nothing while a
                // frame is still incomplete.
                int BTRece = gv.BTRece;
                boolean Data_Select = false;
                if (BTRece > 0) {
                    // The first byte picks the frame type, per the labels below: 0xFA hour, 0xFB
                    // day, 0xFC week, 0xFD month and 0xFE current readings.
                    int dx = gv.BTData[0];
                    if (dx == 0xFA) {
                        //hour
                        Data_Select = true;
                        // An hour frame is 49 bytes: the header plus 24 big-endian byte pairs in
                        // tenths. Bytes 0x01, 0x2C give 300, stored as 30.0.
                        if (BTRece >= 49) {
                            for (int i = 0; i < 24; i++) {
                                int d1 = gv.BTData[i * 2 + 1], d2 = gv.BTData[i * 2 + 2];
                                gv.HourWhr[i] = (d1 * 256 + d2) / 10f;
                            }
                            if (BTRece > 49) {
                                // Bytes past the frame move to the front so the next frame starts
                                // at index 0; 60 received bytes leave 11.
                                for (int i = 49; i < BTRece; i++) gv.BTData[i - 49] = gv.BTData[i];
                                BTRece -= 49;
                            } else BTRece = 0;
                        }
                    }
                    if (dx == 0xFB) {
                        //day
                        int d1 = gv.BTData[1], d2 = gv.BTData[2], dd = d1 * 256 + d2;
                        Data_Select = dd <= gv.DayDate.length && dd <= gv.DayWhr.length;
                        // A fitting count with too few bytes leaves the buffer as it is until a
                        // later tick brings the rest.
                        if (Data_Select && BTRece >= dd * 4 + 3) {
                            // The held values are cleared only once the whole frame is here.
                            for (int i = 0; i < 990; i++) gv.DayWhr[i] = 0;
                            gv.DayCount = dd;
                            for (int i = 0; i < dd; i++) {
                                d1 = gv.BTData[i * 2 + 3];
                                d2 = gv.BTData[i * 2 + 4];
                                // Each date is its two bytes combined, plus the fixed offset
                                // 196608.
                                gv.DayDate[i] = d1 * 256 + d2 + 196608;
                            }
                            // j is where the values begin, just after the dates; for dd 5 that is
                            // 5*2+3 = 13.
                            int j = dd * 2 + 3;
                            for (int i = 0; i < dd; i++) {
                                d1 = gv.BTData[i * 2 + j];
                                d2 = gv.BTData[i * 2 + j + 1];
                                gv.DayWhr[i] = d1 * 256 + d2;
                            }
                            if (BTRece > dd * 4 + 3) {
                                // j1 is the frame length, so for dd 5 the bytes from index 23
                                // onward shift to index 0.
                                int j1 = dd * 4 + 3;
                                for (int i = j1; i < BTRece; i++) gv.BTData[i - j1] = gv.BTData[i];
                                BTRece -= dd * 4 + 3;
                            } else BTRece = 0;
                        }
                    }
                    if (dx == 0xFC) {
                        //week
                        int d1 = gv.BTData[1], d2 = gv.BTData[2], dd = d1 * 256 + d2;
                        // A count larger than either week array is not accepted, and its header is
                        // dropped like a stray byte below.
                        Data_Select = dd <= gv.WeekDate.length && dd <= gv.WeekWhr.length;
                        if (Data_Select && BTRece >= dd * 4 + 3) {
                            // The first 490 week values are zeroed before refilling, so entries
                            // past dd left over from an older frame read as 0; WeekDate is not
                            // cleared.
                            for (int i = 0; i < 490; i++) gv.WeekWhr[i] = 0;
                            gv.WeekCount = dd;
                            for (int i = 0; i < dd; i++) {
                                d1 = gv.BTData[i * 2 + 3];
                                d2 = gv.BTData[i * 2 + 4];
                                // Same date encoding as the day frame: the two bytes plus 196608.
                                gv.WeekDate[i] = d1 * 256 + d2 + 196608;
                            }
                            int j = dd * 2 + 3;
                            for (int i = 0; i < dd; i++) {
                                d1 = gv.BTData[i * 2 + j];
                                d2 = gv.BTData[i * 2 + j + 1];
                                gv.WeekWhr[i] = d1 * 256 + d2;
                            }
                            if (BTRece > dd * 4 + 3) {
                                int j1 = dd * 4 + 3;
                                for (int i = j1; i < BTRece; i++)
                                    gv.BTData[i - j1] = gv.BTData[i];
                                BTRece -= dd * 4 + 3;
                            } else BTRece = 0;
                        }
                    }
                    if (dx == 0xFD) {
                        //month
                        int d1 = gv.BTData[1], d2 = gv.BTData[2], dd = d1 * 256 + d2;
                        Data_Select = dd <= gv.MonthDate.length && dd <= gv.MonthWhr.length;
                        // Same rule as day and week: the count must fit both month arrays, and the
                        // whole dd*4+3 bytes must be present.
                        if (Data_Select && BTRece >= dd * 4 + 3) {
                            // Zeroes the first 190 month values before the new ones are written.
                            for (int i = 0; i < 190; i++) gv.MonthWhr[i] = 0;
                            gv.MonthCount = dd;
                            for (int i = 0; i < dd; i++) {
                                d1 = gv.BTData[i * 2 + 3];
                                d2 = gv.BTData[i * 2 + 4];
                                gv.MonthDate[i] = d1 * 256 + d2 + 196608;
                            }
                            int j = dd * 2 + 3;
                            for (int i = 0; i < dd; i++) {
                                d1 = gv.BTData[i * 2 + j];
                                d2 = gv.BTData[i * 2 + j + 1];
                                gv.MonthWhr[i] = d1 * 256 + d2;
                            }
                            if (BTRece > dd * 4 + 3) {
                                int j1 = dd * 4 + 3;
                                for (int i = j1; i < BTRece; i++)
                                    gv.BTData[i - j1] = gv.BTData[i];
                                BTRece -= dd * 4 + 3;
                            } else BTRece = 0;
                        }
                    }
                    if (dx == 0xFE) {
                        //system
                        Data_Select = true;
                        // A readings frame is 15 bytes. Four big-endian pairs in tenths give
                        // voltage, amp, watt and today's total; 0x08, 0x9A is 2202, stored as
                        // 220.2. Six single bytes follow, year through second, stored as received.
                        if (BTRece >= 15) {
                            int d1 = gv.BTData[1], d2 = gv.BTData[2];
                            gv.Voltage = (d1 * 256 + d2) / 10f;
                            d1 = gv.BTData[3];
                            d2 = gv.BTData[4];
                            gv.Amp = (d1 * 256 + d2) / 10f;
                            d1 = gv.BTData[5];
                            d2 = gv.BTData[6];
                            gv.Watt = (d1 * 256 + d2) / 10f;
                            d1 = gv.BTData[7];
                            d2 = gv.BTData[8];
                            gv.TodayWhr = (d1 * 256 + d2) / 10f;
                            gv.bYear = gv.BTData[9];
                            gv.bMonth = gv.BTData[10];
                            gv.bDay = gv.BTData[11];
                            gv.bHour = gv.BTData[12];
                            gv.bMinute = gv.BTData[13];
                            gv.bSecond = gv.BTData[14];
                            if (BTRece > 15) {
                                for (int i = 15; i < BTRece; i++) gv.BTData[i - 15] = gv.BTData[i];
                                BTRece -= 15;
                            } else BTRece = 0;
                        }
                    }
                    // No header matched, or a day/week/month count exceeds its arrays: that first
                    // byte is dropped and the rest moves to the front, so the next tick looks for
                    // a header at the byte after it.
                    if (Data_Select == false) {
                        for (int i = 1; i < BTRece; i++) gv.BTData[i - 1] = gv.BTData[i];
                        BTRece--;
                    }
                }
                // The shortened count goes back to gv, so the next tick starts from the remaining
                // bytes.
                gv.BTRece = BTRece;
                // The canvas gets gv and redraws on every tick, whether or not a frame was
                // decoded.
                canvasView.setGlobalVariable(gv);
                canvasView.invalidate();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each onCreate makes its own SoundPool, so each screen releases its own.
        soundPool.release();
        super.onDestroy();
    }
}
