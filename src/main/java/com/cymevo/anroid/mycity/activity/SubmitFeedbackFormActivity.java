/*
 * Lets a signed-in user send a feedback subject and message to a server. onCreate binds the form
 * and fills the sender field with the stored email. The submit click checks the inputs and starts
 * a background POST, and its JSON reply decides whether to clear the form and close. The subject,
 * message and email sit in fields that onClick writes and the task reads, so they are set before
 * the task runs. A progress dialog stays up for the whole request and is dismissed when the reply
 * arrives or the screen is destroyed.
 */
package com.cymevo.anroid.mycity.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevo.anroid.mycity.R;
import com.cymevo.anroid.mycity.json.JSONParser;
import com.cymevo.anroid.mycity.util.BMSPrefs;
import com.cymevo.anroid.mycity.util.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONObject;

public class SubmitFeedbackFormActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editEmailFrom,editSubject,editMessage;
    private RelativeLayout submitButton;
    private TextView t_back;
    /**
     * subject and message are captured at click time; response holds the last raw reply text and
     * keeps an earlier value if a later request throws before assigning it.
     */
    private String subject, message, userEmail,response;
    private JSONParser jsonParser;
    private ProgressDialog pDialog;
    private JSONObject jsonObject;
    private boolean isInternetPresent = false;
    private ConnectionDetector connectionDetector;
    public static String filename = "Valustoringfile";
    private SharedPreferences SP;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_feedback_form);
        findId();
        setListener();
    }

    private void findId() {
        connectionDetector = new ConnectionDetector(getApplicationContext());
        // This first check only seeds the flag; every submit click tests the connection again.
        isInternetPresent = connectionDetector.isConnectingToInternet();
        jsonParser = new JSONParser();
        SP = getSharedPreferences(filename, MODE_PRIVATE);
        // Read once here. The same value is shown in the sender field and sent as the email
        // parameter, while edits the user makes to that field are never read back.
        userEmail = BMSPrefs.getString(getApplicationContext(), "emailId");
        editEmailFrom = (EditText) findViewById(R.id.edit_email_from);
        editMessage = (EditText) findViewById(R.id.edit_message);
        editSubject = (EditText) findViewById(R.id.edit_subject);
        submitButton = (RelativeLayout) findViewById(R.id.l_signin);
        t_back = (TextView) findViewById(R.id.back);
        editEmailFrom.setText(userEmail);
    }

    private void setListener() {
        submitButton.setOnClickListener(this);
        t_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.l_signin:
                subject = editSubject.getText().toString().trim();
                message = editMessage.getText().toString().trim();
                // Rechecked on each click so that a connection lost after the screen opened is
                // reported instead of starting the request.
                isInternetPresent = connectionDetector.isConnectingToInternet();
                try {
                    // An empty stored email gets the same no-connection toast as a missing
                    // network. The subject is checked before the message, so only the first
                    // missing field is named.
                    if (isInternetPresent && !userEmail.isEmpty()) {
                        if (subject.isEmpty()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_subject), Toast.LENGTH_SHORT).show();
                        } else if (message.isEmpty()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_message), Toast.LENGTH_SHORT).show();
                        } else {
                            // Each click that passes validation starts a new task, whose
                            // non-cancelable dialog covers the form until the reply arrives.
                            new SubmitFeedbackAsyncTask().execute();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.back:
                onBackPressed();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the finish started by super, so this animation pair replaces the default
        // closing transition.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    protected void onDestroy() {
        // A request still running must not dismiss its dialog after the window is gone
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    private class SubmitFeedbackAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the request; keeping it in a field lets
            // onPostExecute and onDestroy reach the same dialog.
            pDialog = new ProgressDialog(SubmitFeedbackFormActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://service.example/Api/feedback";
            HashMap<String, String> param = new HashMap<>();
            try {
                param.put("submit", "feedback");
                param.put("email", userEmail);
                param.put("subject", subject);
                param.put("message", message);
                // Runs off the UI thread and sends four POST parameters: submit=feedback plus
                // email, subject and message.
                jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
                response = jsonObject.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // Guarded because onDestroy may already have dismissed the dialog.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Both keys are read with getString, so a reply lacking either one throws, the
                // error is only printed, and no toast is shown.
                String status = jsonObject.getString("response code");
                String responseMsg = jsonObject.getString("message");
                // Only the string "1" counts as success: the form is cleared, the server message
                // is toasted and the screen closes. Any other code keeps the inputs so the user
                // can try again.
                if (status.equals("1")) {
                    editMessage.setText("");
                    editSubject.setText("");
                    Toast.makeText(getApplicationContext(), responseMsg, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), responseMsg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(s);
        }
    }
}
