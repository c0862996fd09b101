package com.teltefen.sultancenter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start: the app from its launcher activity to the home screen, against the stand-in server.
 * Prints each screen's class and visible texts and saves its screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startReachesHome() throws Exception {
        AppRun run = AppRun.home();
        run.runUntil(() -> false, Duration.ofSeconds(3));
        for (int i = 0; i < run.screens.size(); i++) {
            report(run, run.screens.get(i), i);
        }
        report(run, run.current, run.screens.size());
        assertTrue(run.homeFragment() != null);
    }

    private static void report(AppRun run, Activity screen, int index) {
        Activity current = run.current;
        run.current = screen;
        try {
            System.out.println(index + " " + screen.getClass().getName() + " " + run.visibleTexts());
            run.screenshot(index + "-" + screen.getClass().getSimpleName());
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            run.current = current;
        }
    }
}
