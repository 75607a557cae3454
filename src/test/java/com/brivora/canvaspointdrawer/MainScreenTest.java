/*
 * Runs the main screen at a fixed phone size so that the chart geometry is repeatable. Bytes are
 * placed into gv.BTData by hand, as the reader thread would, and one-second ticks let the screen
 * take at most one complete frame at a time from the front of the buffer. The chart view is drawn
 * onto bitmaps or onto canvases that record what is drawn; this checks the values it publishes to
 * GlobalVariable and the labels the next tick positions from them.
 */
package com.brivora.canvaspointdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The once-a-second tick, the Chart button and the chart, on a phone-sized main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MainScreenTest {

    private final GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever the screen posted during creation, so every test starts from a settled
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void receive(int... bytes) {
        // Appends each value at BTRece and advances it, which is the buffer's layout for every
        // reader.
        for (int b : bytes) gv.BTData[gv.BTRece++] = b;
    }

    @Test
    public void tickTakesOneFrameAtATime() {
        receive(0xFE, 0x08, 0xFC, 0, 125, 0x12, 0xC2, 0, 227, 24, 1, 17, 9, 30, 0);
        // A 15-byte 0xFE frame followed by an 11-byte 0xFB frame; only the first is taken on this
        // tick.
        receive(0xFB, 0, 2, 0x01, 0x02, 0x01, 0x01, 0x30, 0x39, 0, 100);
        tick();
        assertEquals(230.0f, gv.Voltage, 0f);
        // The remaining 11 bytes are moved down to index 0.
        assertEquals(0xFB, gv.BTData[0]);
        assertEquals(11, gv.BTRece);
        // The labels are written before the frame is taken, so they show it on the next tick.
        tick();
        assertEquals("230.0", text(R.id.tv_voltage));
        assertEquals(2, gv.DayCount);
        assertEquals(0x0102 + 196608, gv.DayDate[0]);
        // The two bytes 0x30 and 0x39 combine as 0x30 × 256 + 0x39 = 12345.
        assertEquals(12345, gv.DayWhr[0]);
        assertEquals(0, gv.BTRece);

        // Only 5 bytes of a 0xFB frame: the tick leaves the buffer untouched until the rest
        // arrives.
        receive(0xFB, 0, 2, 0x01, 0x02);
        tick();
        assertEquals(5, gv.BTRece);
        assertEquals(0xFB, gv.BTData[0]);

        gv.BTRece = 0;
        // A leading byte that does not start a frame is dropped, leaving the 0xFA header to wait
        // for its data.
        receive(0x41, 0xFA);
        tick();
        assertEquals(1, gv.BTRece);
        assertEquals(0xFA, gv.BTData[0]);

        gv.BTRece = 0;
        receive(0xFA);
        // Twenty-four two-byte values, each 0x012C = 300, stored in tenths as 30.0.
        for (int i = 0; i < 24; i++) receive(0x01, 0x2C);
        tick();
        assertEquals(30.0f, gv.HourWhr[23], 0f);
        assertEquals(0, gv.BTRece);
    }

    @Test
    public void chartButtonStepsThroughTheModes() {
        // With a connection marked, the DAY step also queues a chart request for the connection
        // thread.
        gv.BTConnect = 1;
        View chart = main.findViewById(R.id.b_chart);
        String[] labels = {"DAY", "WEEK", "MONTH", "HOUR"};
        for (int i = 0; i < labels.length; i++) {
            chart.performClick();
            assertEquals(labels[i], text(R.id.tv_chart));
            assertEquals((i + 1) % 4, gv.ChartMode);
            // The four total labels show only in HOUR mode, which is mode 0.
            int totals = i == 3 ? View.VISIBLE : View.INVISIBLE;
            for (int id : new int[] {R.id.textView43, R.id.textView44, R.id.textView49, R.id.textView50}) {
                assertEquals(totals, main.findViewById(id).getVisibility());
            }
            if (i == 0) {
                assertEquals("Request Day chart", gv.BTSendData);
                assertEquals(1, gv.BTSend);
            }
        }
    }

    @Test
    public void chartDrawsEachModeAndPublishesItsGridAndScale() {
        Data data = Robolectric.buildActivity(Data.class).setup().get();
        data.findViewById(R.id.b_demo).performClick();
        tick();
        MyCanvasView view = main.findViewById(R.id.myCanvasView);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Modes run down to 0, so the hour chart is drawn last and its scale and grid are what
        // remain published.
        for (int mode = 3; mode >= 0; mode--) {
            gv.ChartMode = mode;
            view.draw(new Canvas(bitmap));
            // The day chart's top scale value is checked while it is still the one published.
            if (mode == 1) assertEquals(38.441f, gv.KW4, 0.0001f);
        }
        assertEquals(25.14f, gv.TKW4, 0.0001f);
        // Grid lines are screen y values, so the highest value, bKW4, has the smallest y.
        assertTrue(gv.bKW4 < gv.bKW3 && gv.bKW3 < gv.bKW2 && gv.bKW2 < gv.bKW1);

        // The next tick moves each scale label onto its grid line and writes the value with one
        // decimal.
        tick();
        int[] ids = {R.id.textView39, R.id.textView40, R.id.textView41, R.id.textView42};
        int[] lines = {gv.bKW4, gv.bKW3, gv.bKW2, gv.bKW1};
        float[] scale = {gv.KW4, gv.KW3, gv.KW2, gv.KW1};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(lines[i], main.findViewById(ids[i]).getY(), 0f);
            assertEquals(String.format("%.1fKWh", scale[i]), text(ids[i]));
        }
    }

    @Test
    public void hourChartKeepsTheTotalLineOnTheBaseWhileEveryTotalIsZero() {
        // The total line runs up to the current hour, so the clock reads noon.
        TimeZone zone = TimeZone.getDefault();
        // Offsets the default zone by 12 minus the UTC hour, so local time is noon; the original
        // zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        MyCanvasView view = main.findViewById(R.id.myCanvasView);
        List<Float> heights = new ArrayList<>();
        try {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                    // Only segments in the total-line colour are recorded, as y pairs.
                    if (paint.getColor() == Color.parseColor("#F75000")) heights.addAll(Arrays.asList(y1, y2));
                }
            });
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(heights.size() > 0);
        // With no readings, every total-line point sits on or below the chart base, 45 px above
        // the bottom.
        for (float y : heights) assertTrue(y >= view.getHeight() - 45);
    }

    @Test
    public void dayChartNamesEachBarsDateReadably() {
        gv.ChartMode = 1;
        gv.DayCount = 4;
        for (int n = 0; n < 4; n++) {
            // Dates step back one day per index, from 240310 at index 0 down to 240307.
            gv.DayDate[n] = 240310 - n;
            gv.DayWhr[n] = 5000;
        }
        MyCanvasView view = main.findViewById(R.id.myCanvasView);
        List<String> dates = new ArrayList<>();
        List<Float> sizes = new ArrayList<>();
        String[] month = {""};
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Month text comes in its own colour before the day numbers, and is prefixed to
                // each one.
                if (paint.getColor() == Color.parseColor("#0080FF")) month[0] = text;
                if (paint.getColor() != Color.DKGRAY) return;
                // Inserting at the front reverses the drawing order, so the list reads oldest
                // first.
                dates.add(0, month[0] + " " + text);
                sizes.add(paint.getTextSize());
            }
        });
        // Index 0, the newest day, is the rightmost bar.
        assertEquals(Arrays.asList("3 7", "3 8", "3 9", "3 10"), dates);
        // The text size is the view width divided by 41 in integer arithmetic.
        for (float size : sizes) assertEquals(view.getWidth() / 41, size, 0f);
    }
}
