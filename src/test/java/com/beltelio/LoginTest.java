/*
 * Drives the Splash and Login activities under Robolectric and checks the preferences they write
 * against a running backend. loginWith builds Login, types both fields and clicks, then returns at
 * once, so callers wait for the asynchronous reply before asserting. Preferences persist within a
 * test, so a second Login launched after a successful sign-in skips the form.
 */
package com.beltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.beltelio.activity.Login;
import com.beltelio.chat.Splash;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.ui.SipHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The launch and login, against the backend stand-in that stubs/servers starts. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void splashResetsItsFlagsAndOpensLogin() {
        SharedPrefrence share = SharedPrefrence.getInstance(context);
        share.setValue(SharedPrefrence.FETCH_USER_REQUEST, "true");
        // FETCH_USER_REQUEST is set to true first, so the assertion shows that Splash itself
        // writes false while it is being created.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("false", share.getValue(SharedPrefrence.FETCH_USER_REQUEST));
        assertEquals(SharedPrefrence.FALSE, share.getValue(SharedPrefrence.evapEnabled));

        // Login is started from a delayed post, so the main looper's virtual clock is advanced 1.5
        // s to run it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private Login loginWith(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username_EditText)).setText(username);
        ((EditText) login.findViewById(R.id.password_EditText)).setText(password);
        login.findViewById(R.id.login_Button).performClick();
        return login;
    }

    @Test
    public void seededUserReachesSipHomeAndStaysSignedIn() throws InterruptedException {
        Login login = loginWith("alice", "alice123");
        // peek leaves the intent in place for the get on the next line, which consumes it.
        Device.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SipHome.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPrefrence share = SharedPrefrence.getInstance(context);
        assertEquals("alice@xmpp.example", share.getValue("xmpp_jid"));
        assertEquals("alice123", share.getValue("xmpp_password"));
        // The backend's user id is kept in the default preferences, separately from
        // SharedPrefrence.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context).getString("id", ""));

        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // With the stored sign-in, Login forwards straight to SipHome during setup and finishes
        // itself.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(SipHome.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefusedOnTheForm() throws InterruptedException {
        Login empty = loginWith("alice", " ");
        // A blank password is refused by the form itself, so the error is asserted at once without
        // waiting.
        assertEquals("Please Enter both the fields", ((TextView) empty.findViewById(R.id.errortext)).getText().toString());

        Login wrong = loginWith("alice", "nottheone");
        TextView error = wrong.findViewById(R.id.errortext);
        Device.await(() -> error.getText().length() > 0);
        assertEquals("Invalid username or password", error.getText().toString());
        // No screen opens, and xmpp_logged_in stays unwritten, so it reads as the empty string
        // rather than false.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals("", SharedPrefrence.getInstance(context).getValue("xmpp_logged_in"));
    }
}
