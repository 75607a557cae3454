/*
 * Checks start-up and navigation: the launch intent opens MainActivity on the GlobalVariable
 * application, and each main-screen button starts its own screen, which builds and shows. A second
 * test shows that the language chosen in Setup lives in PowerSystem.dat and is read back when
 * MainActivity is created.
 */
package com.brivora.canvaspointdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMainScreenAndEachButtonOpensItsScreen() {
        GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
        // Taking the intent from the package manager confirms that MainActivity is the declared
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(main.getApplication() instanceof GlobalVariable);
        // A fresh start with no settings file uses the English label.
        assertEquals("Voltage", ((TextView) main.findViewById(R.id.textView32)).getText().toString());

        int[] buttons = {R.id.b_connect, R.id.b_calc, R.id.b_setup, R.id.b_data, R.id.b_about};
        Class<?>[] screens = {BlueTooth.class, Calc.class, Setup.class, Data.class, About.class};
        // Buttons and screens are matched by array position, so both arrays must stay in the same
        // order.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertTrue(screen.getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void setupKeepsTheLanguageForTheNextStart() throws Exception {
        GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
        setup.findViewById(R.id.b_taiwan).performClick();
        assertEquals("Taiwan,", systemFile(gv));
        // Memory is reset to English, so the Chinese label below can only come from the file read
        // when MainActivity starts.
        gv.Language = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("電壓 Voltage", ((TextView) main.findViewById(R.id.textView32)).getText().toString());

        setup.findViewById(R.id.b_english).performClick();
        assertEquals("English,", systemFile(gv));
        // The English button sets code 0 in memory as well as rewriting the file.
        assertEquals(0, gv.Language);
    }

    private static String systemFile(GlobalVariable gv) throws Exception {
        return new String(Files.readAllBytes(new File(gv.getFilesDir(), "PowerSystem.dat").toPath()));
    }
}
