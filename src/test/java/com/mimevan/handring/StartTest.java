/*
 * Launches the app on a fresh AppRunner and runs it until HandringSelectAc is in front. It then
 * waits for the style list's adapter, expects the two styles the server offers and prints the
 * screen. The runner is created inside the test and stopped in tearDown.
 */
package com.mimevan.handring;

import android.app.Activity;
import android.widget.ListView;

import com.mimevan.handring.activity.HandringSelectAc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The program's start: the README's start command runs this and prints the screens it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppRunner app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aFirstStartReachesBandStyleSelectionWithTheServersStyles() throws Exception {
        app = new AppRunner();
        app.launch();
        Activity screen = app.runUntil(HandringSelectAc.class);
        assertTrue(screen instanceof HandringSelectAc);
        ListView styles = (ListView) screen.findViewById(R.id.lv_handring);
        // The list gets its adapter only after the app has run, so it is polled with run(100) for
        // up to 100 rounds.
        for (int i = 0; i < 100 && styles.getAdapter() == null; i++) {
            app.run(100);
        }
        assertEquals(2, styles.getAdapter().getCount());
        AppRunner.print(screen);
    }
}
