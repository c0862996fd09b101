package com.teltefen.sultancenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.teltefen.sultancenter.utilities.session.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Account jobs J21-J27 from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    /** From home to the sign-in screen through the overflow menu. */
    private static AppRun signInScreen() throws Exception {
        AppRun run = AppRun.home();
        run.overflow(R.id.account);
        assertTrue(run.runUntil(() -> run.current instanceof LoginActivity, Duration.ofSeconds(10)));
        return run;
    }

    private static void type(AppRun run, int id, String text) {
        ((EditText) run.current.findViewById(id)).setText(text);
    }

    @Test
    public void signInReachesHomeSignedIn() throws Exception {
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        AppPreferences prefs = new AppPreferences(run.current);
        assertEquals("101", prefs.getUserId());
        assertEquals("sara@example.com", prefs.getUserEmail());
        assertEquals("Sara", prefs.getLoginDetail().getFirstname());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        AppRun run = signInScreen();
        type(run, R.id.edtEmail, "sara@example.com");
        type(run, R.id.edtPassword, "wrong");
        run.current.findViewById(R.id.btn_Login).performClick();
        assertTrue(run.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10)));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Invalid login or password.", ((TextView) d.findViewById(R.id.tvMessage)).getText().toString());
        assertTrue(run.current instanceof LoginActivity);
        assertFalse(new AppPreferences(run.current).isLoggedIn());
    }

    @Test
    public void forgotPasswordShowsTheServersMessageForKnownAndUnknownEmails() throws Exception {
        AppRun run = signInScreen();
        run.current.findViewById(R.id.txt_forgot_password).performClick();
        run.runUntil(() -> run.current.findViewById(R.id.btn_retrive_pasword) != null, Duration.ofSeconds(5));
        type(run, R.id.edtEmail, "sara@example.com");
        run.current.findViewById(R.id.btn_retrive_pasword).performClick();
        assertTrue(run.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("has been sent"), Duration.ofSeconds(10)));
        type(run, R.id.edtEmail, "nobody@example.com");
        run.current.findViewById(R.id.btn_retrive_pasword).performClick();
        assertTrue(run.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no account with the email nobody@example.com"), Duration.ofSeconds(10)));
    }
}
