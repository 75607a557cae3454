/*
 * Checks the Data screen's buttons against the shared GlobalVariable and the files they write.
 * Demo fills the readings and history, Save writes them out as comma-separated text, Read and a
 * MainActivity start load them back, and Reset deletes the files and zeroes the counts. Each check
 * first clears the in-memory readings, so values seen afterwards can only have come from the
 * files.
 */
package com.brivora.canvaspointdrawer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataTest {

    /**
     * Field initializers run for each test, so every test gets its own Data screen over the test's
     * application.
     */
    private final GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
    private final Data data = Robolectric.buildActivity(Data.class).setup().get();

    private String[] counts() {
        int[] ids = {R.id.tv_day3, R.id.tv_week3, R.id.tv_month3};
        String[] shown = new String[ids.length];
        for (int i = 0; i < ids.length; i++) shown[i] = ((TextView) data.findViewById(ids[i])).getText().toString();
        return shown;
    }

    private String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(gv.getFilesDir(), name).toPath()));
    }

    /** What a fresh start holds before anything is loaded. */
    private void clearReadings() {
        // DayDate[0] and the hour totals are cleared too, so a later match proves they were
        // reloaded.
        gv.Voltage = gv.Amp = gv.Watt = gv.TodayWhr = 0;
        gv.DayCount = gv.WeekCount = gv.MonthCount = 0;
        gv.DayDate[0] = 0;
        for (int i = 0; i < 24; i++) gv.HourWhr[i] = 0;
    }

    @Test
    public void demoSaveReadAndStartUpLoadThenReset() throws Exception {
        data.findViewById(R.id.b_demo).performClick();
        data.findViewById(R.id.b_save).performClick();
        // Values are stored scaled by ten: 2200 reads back as 220.0 V, and 125 and 4802 show as
        // 12.5 and 480.2 below.
        assertTrue(file("PowerHour.dat").startsWith("2200,125,4802,227,41,110,"));
        // The day file leads with the count followed by the newest date.
        assertTrue(file("PowerDay.dat").startsWith("16,240117,"));
        assertArrayEquals(new String[] {"16", "12", "8"}, counts());

        clearReadings();
        data.findViewById(R.id.b_read).performClick();
        assertEquals(16, gv.DayCount);
        assertEquals(12, gv.WeekCount);
        assertEquals(8, gv.MonthCount);
        assertEquals(220.0f, gv.Voltage, 0.001f);
        assertEquals(25.14f, gv.HourWhr[23], 0.001f);

        clearReadings();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of idling lets the main screen's tick write its labels from the loaded
        // values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("220.0", ((TextView) main.findViewById(R.id.tv_voltage)).getText().toString());
        assertEquals("12.5", ((TextView) main.findViewById(R.id.tv_amp)).getText().toString());
        assertEquals("480.2", ((TextView) main.findViewById(R.id.tv_watt)).getText().toString());
        assertEquals(16, gv.DayCount);
        assertEquals(240117, gv.DayDate[0]);

        data.findViewById(R.id.b_reset).performClick();
        // Reset removes all four data files rather than emptying them.
        for (String name : new String[] {"PowerHour.dat", "PowerDay.dat", "PowerWeek.dat", "PowerMonth.dat"}) {
            assertFalse(new File(gv.getFilesDir(), name).exists());
        }
        assertArrayEquals(new String[] {"0", "0", "0"}, counts());
        // With no files present, Read leaves every value at zero.
        data.findViewById(R.id.b_read).performClick();
        assertEquals(0, gv.DayCount);
        assertEquals(0f, gv.Voltage, 0f);
    }

    @Test
    public void longDayHistoryIsReadBackAndLoadedAtTheNextStart() {
        gv.DayCount = 900;
        for (int i = 0; i < 900; i++) {
            gv.DayDate[i] = 240101;
            // The last entry is 12345 + 899 = 13244, so zeroing it before a load shows whether the
            // whole history came back.
            gv.DayWhr[i] = 12345 + i;
        }
        data.findViewById(R.id.b_save).performClick();

        clearReadings();
        gv.DayWhr[899] = 0;
        data.findViewById(R.id.b_read).performClick();
        assertEquals(900, gv.DayCount);
        assertEquals(13244, gv.DayWhr[899]);

        clearReadings();
        gv.DayWhr[899] = 0;
        // Creating the main screen loads the files without any tick.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(900, gv.DayCount);
        assertEquals(13244, gv.DayWhr[899]);
    }
}
