/*
 * Checks the Calc screen on the demo readings that the Data screen loads into the shared
 * GlobalVariable. On opening it totals the whole day history, and each button press retotals the
 * typed date range.
 */
package com.brivora.canvaspointdrawer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalcTest {

    private Calc calc;

    private String text(int id) {
        return ((TextView) calc.findViewById(id)).getText().toString();
    }

    private String[] totals() {
        // Order is days, energy, average per day, then the money amount.
        return new String[] {text(R.id.tv_days), text(R.id.tv_energy), text(R.id.tv_averge), text(R.id.tv_account)};
    }

    /**
     * Fills both date fields as yymmdd text and presses the calculate button.
     */
    private void calc(String from, String to) {
        ((TextView) calc.findViewById(R.id.ed_from)).setText(from);
        ((TextView) calc.findViewById(R.id.ed_to)).setText(to);
        calc.findViewById(R.id.b_calc).performClick();
    }

    @Test
    public void sumsTheDaysBetweenTwoDatesOnDemoData() {
        Robolectric.buildActivity(Data.class).setup().get().findViewById(R.id.b_demo).performClick();
        calc = Robolectric.buildActivity(Calc.class).setup().get();
        // The full demo history spans 240102 to 240117, 16 days; 263.5 / 16 ≈ 16.5 a day.
        assertArrayEquals(new String[] {"16", "263.5", "16.5", "$ 1053.9"}, totals());
        assertEquals("240102", text(R.id.tv_start));
        assertEquals("240117", text(R.id.tv_end));

        calc("240105", "240110");
        // Average is energy over days: 95.6 / 5 ≈ 19.1.
        assertArrayEquals(new String[] {"5", "95.6", "19.1", "$ 382.6"}, totals());

        // The start equals the last demo date and the end lies beyond the data, which yields zero
        // days and zero money.
        calc("240117", "999999");
        assertEquals("0", text(R.id.tv_days));
        assertEquals("0", text(R.id.tv_account));

        // A field left empty is reported, and the totals stay.
        calc("", "999999");
        assertEquals("Input Error !", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(R.id.tv_days));
    }
}
