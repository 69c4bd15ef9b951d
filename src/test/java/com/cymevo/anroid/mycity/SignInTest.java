/*
 * Drives the sign-in screen through Robolectric. Each test launches Login_activity from the
 * package's launch intent, fills the email and password fields, clicks the sign-in view, and then
 * polls with waitFor because the result arrives asynchronously. A correct password must store the
 * user's id and email in BMSPrefs, finish the login screen and start MainActivity. A wrong one
 * must show the server's message as a toast, keep the screen open, start nothing and leave the
 * stored id empty.
 */
package com.cymevo.anroid.mycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cymevo.anroid.mycity.activity.Login_activity;
import com.cymevo.anroid.mycity.activity.MainActivity;
import com.cymevo.anroid.mycity.util.BMSPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    private Login_activity launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checking the launch target first makes the test fail if another activity becomes the
        // app's entry point.
        assertEquals(Login_activity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // signIn looks them up.
        return Robolectric.buildActivity(Login_activity.class, launcher).setup().get();
    }

    private void signIn(Login_activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.l_signin).performClick();
    }

    @Test
    public void signInStoresTheUserAndOpensMain() throws Exception {
        Login_activity login = launch();
        signIn(login, "jane@mycity.test", "secret1");
        // The prefs and the started activity are read only once the login screen is finishing.
        waitFor(login::isFinishing);
        assertEquals("U1001", BMSPrefs.getString(context, "unique_id"));
        assertEquals("jane@mycity.test", BMSPrefs.getString(context, "emailId"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        Login_activity login = launch();
        signIn(login, "jane@mycity.test", "wrong");
        // The toast only appears after the request returns, so the test waits for any toast before
        // reading its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(BMSPrefs.getString(context, "unique_id").isEmpty());
    }
}
