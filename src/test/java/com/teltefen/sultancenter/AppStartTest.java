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
        AppRun run = AppRun.launch();
        int[] shown = {0};
        boolean home = run.runUntil(() -> {
            while (shown[0] < run.screens.size()) {
                report(run, run.screens.get(shown[0]), shown[0]++);
            }
            return run.current instanceof MainActivity;
        }, Duration.ofSeconds(20));
        run.runUntil(() -> false, Duration.ofSeconds(3));
        report(run, run.current, shown[0]);
        assertTrue(home);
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
