/*
 * Fills in SubmitFeedbackFormActivity and presses its send control, with the signed-in email
 * stored first, then checks what the server received. A valid form finishes with a thank-you toast
 * and one stored feedback entry; a blank subject or an empty message only shows a toast and sends
 * nothing.
 */
package com.cymevo.anroid.mycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cymevo.anroid.mycity.activity.SubmitFeedbackFormActivity;
import com.cymevo.anroid.mycity.util.BMSPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sending feedback with the signed-in email. */
public class FeedbackTest extends AppTestBase {

    private SubmitFeedbackFormActivity send(String subject, String message) {
        // The form fills its sender field from this stored email, which the next assert checks.
        BMSPrefs.putString(context, "emailId", "jane@mycity.test");
        SubmitFeedbackFormActivity form = Robolectric.buildActivity(SubmitFeedbackFormActivity.class).setup().get();
        assertEquals("jane@mycity.test", ((EditText) form.findViewById(R.id.edit_email_from)).getText().toString());
        ((EditText) form.findViewById(R.id.edit_subject)).setText(subject);
        ((EditText) form.findViewById(R.id.edit_message)).setText(message);
        // l_signin is the form's send control.
        form.findViewById(R.id.l_signin).performClick();
        return form;
    }

    @Test
    public void feedbackIsSentWithTheSignedInEmail() throws Exception {
        SubmitFeedbackFormActivity form = send("Bins", "When is glass collected?");
        waitFor(form::isFinishing);
        assertEquals("Thank you, your feedback has been sent", ShadowToast.getTextOfLatestToast());
        assertEquals(1, api.feedback.size());
        assertEquals("jane@mycity.test", api.feedback.get(0).get("email"));
        assertEquals("When is glass collected?", api.feedback.get(0).get("message"));
    }

    @Test
    public void emptySubjectOrMessageIsRefusedAndNothingSent() throws Exception {
        // A subject of only spaces is refused just like an empty one.
        SubmitFeedbackFormActivity form = send("  ", "Hello");
        assertEquals(context.getString(R.string.please_enter_subject), ShadowToast.getTextOfLatestToast());
        form = send("Bins", "");
        assertEquals(context.getString(R.string.please_enter_message), ShadowToast.getTextOfLatestToast());
        // Leaves time for any background send to reach the server before checking that none
        // arrived.
        Thread.sleep(200);
        assertFalse(form.isFinishing());
        assertTrue(api.feedback.isEmpty());
    }
}
