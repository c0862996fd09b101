package com.teltefen.sultancenter;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddressJobsTest {

    @Test
    public void explore() throws Exception {
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        System.out.println("HOME " + run.visibleTexts());
        run.overflow(R.id.address);
        run.runUntil(() -> false, Duration.ofSeconds(3));
        System.out.println("FRAG " + run.fragment() + " " + run.visibleTexts());
        run.screenshot("addr-list");
    }
}
