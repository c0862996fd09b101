package com.teltefen.sultancenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltefen.sultancenter.utilities.session.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Account jobs J21-J27 from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    @Test
    public void signInReachesHomeSignedIn() throws Exception {
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        AppPreferences prefs = new AppPreferences(run.current);
        assertEquals("101", prefs.getUserId());
        assertTrue(prefs.isLoggedIn());
    }
}
