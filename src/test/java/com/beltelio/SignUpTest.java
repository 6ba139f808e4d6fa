package com.beltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.beltelio.activity.Login;
import com.beltelio.activity.NewUserRegistration;
import com.beltelio.activity.OTPActivity;
import com.beltelio.activity.PasswordActivity;
import com.beltelio.activity.ProfileActivity;
import com.beltelio.ui.SipHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Sign-up: registration, the texted code, the password and the profile, against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class SignUpTest {

    @Before
    public void online() {
        Device.connectNetworks(RuntimeEnvironment.getApplication());
        // location allowed already, so that the home screen starts no permission request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The last code the backend texted to that user (its log stands for the phone's messages). */
    private static String textedCode(String username) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Path.of("stubs/run/backend.log"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith("SMS to ") && lines.get(i).contains("(" + username + ")")) {
                return lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1);
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the activity to start another one and starts that one in turn. */
    private static Activity next(Activity activity, Class<? extends Activity> expected) throws InterruptedException {
        Device.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static Activity register(String username) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.newuser).performClick();
        Activity form = next(login, NewUserRegistration.class);
        type(form, R.id.username_EditText, username);
        type(form, R.id.mobile_EditText, "15550123");
        type(form, R.id.email_EditText, username + "@mail.example");
        type(form, R.id.country_EditText, "Spain");
        form.findViewById(R.id.register_Button).performClick();
        return next(form, OTPActivity.class);
    }

    @Test
    public void newUserSignsUpReachesSipHomeAndLogsInAgain() throws Exception {
        String username = "new" + System.nanoTime();
        Activity otp = register(username);
        assertEquals("Spain", otp.getIntent().getStringExtra("cname"));
        type(otp, R.id.otp_EditText, textedCode(username));
        otp.findViewById(R.id.next_Button).performClick();

        Activity password = next(otp, PasswordActivity.class);
        type(password, R.id.password_EditText, "secret1");
        type(password, R.id.repassword_EditText, "secret1");
        password.findViewById(R.id.next_Button).performClick();

        Activity profile = next(password, ProfileActivity.class);
        Device.await(() -> text(profile, R.id.country_EditText).equals("Spain"));
        type(profile, R.id.mother_language_EditText, "Spanish");
        ((CheckBox) profile.findViewById(R.id.contact_me)).setChecked(true);
        profile.findViewById(R.id.save_Button).performClick();
        next(profile, SipHome.class);

        Activity reopened = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Device.await(() -> text(reopened, R.id.mother_language_EditText).equals("Spanish"));
        assertEquals(true, ((CheckBox) reopened.findViewById(R.id.contact_me)).isChecked());

        com.beltelio.chat.utility.SharedPrefrence.getInstance(reopened).setValue("xmpp_logged_in", "false");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.username_EditText, username);
        type(login, R.id.password_EditText, "secret1");
        login.findViewById(R.id.login_Button).performClick();
        next(login, SipHome.class);
    }

    @Test
    public void wrongCodeIsRefusedAndResendGivesANewOne() throws Exception {
        String username = "otp" + System.nanoTime();
        Activity otp = register(username);
        String first = textedCode(username);
        type(otp, R.id.otp_EditText, first.equals("0000") ? "1111" : "0000");
        otp.findViewById(R.id.next_Button).performClick();
        Device.await(() -> text(otp, R.id.wrngotptxt).equals("Wrong OTP, Please try again"));

        otp.findViewById(R.id.resend_code1).performClick();
        Device.await(() -> !first.equals(textedCode(username)));
        ((TextView) otp.findViewById(R.id.wrngotptxt)).setText("");
        type(otp, R.id.otp_EditText, first);
        otp.findViewById(R.id.next_Button).performClick();
        Device.await(() -> text(otp, R.id.wrngotptxt).equals("Wrong OTP, Please try again"));
        assertNull(shadowOf(otp).getNextStartedActivity());

        type(otp, R.id.otp_EditText, textedCode(username));
        otp.findViewById(R.id.next_Button).performClick();
        next(otp, PasswordActivity.class);
    }

    @Test
    public void registrationRefusesAnEmptyFieldAndATakenUsername() throws Exception {
        Activity form = Robolectric.buildActivity(NewUserRegistration.class).setup().get();
        type(form, R.id.username_EditText, "alice");
        type(form, R.id.mobile_EditText, "15550123");
        type(form, R.id.email_EditText, "a@mail.example");
        form.findViewById(R.id.register_Button).performClick();
        assertEquals("Please fill in all the fields", text(form, R.id.errortext));

        type(form, R.id.country_EditText, "India");
        form.findViewById(R.id.register_Button).performClick();
        Device.await(() -> text(form, R.id.errortext).equals("Username already taken"));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void passwordsThatDifferOrHaveSpecialCharactersAreRefused() {
        Activity password = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        type(password, R.id.password_EditText, "abc!23");
        type(password, R.id.repassword_EditText, "abc!23");
        password.findViewById(R.id.next_Button).performClick();
        assertEquals("No Special Characters Allowed", text(password, R.id.errortext));

        type(password, R.id.password_EditText, "abc123");
        type(password, R.id.repassword_EditText, "abc124");
        password.findViewById(R.id.next_Button).performClick();
        assertEquals("Password does not match", text(password, R.id.errortext));
        assertNotEquals(true, password.isFinishing());
    }
}
