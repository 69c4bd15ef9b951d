/*
 * Signs a user in: a tap on the sign-in control copies the typed email and password into fields,
 * and if the network check made at creation found a connection, LoginAsyncTask posts them to
 * Configclass.LoginUrl through JSONParser on a background thread. A progress dialog that cannot be
 * cancelled covers the screen from onPreExecute until onPostExecute, and onDestroy dismisses it
 * too. On a "response code" of "1" the returned unique_id and the typed email go into BMSPrefs,
 * MainActivity starts and this screen finishes; any other code shows the server's "message" as a
 * toast.
 */
package com.cymevo.anroid.mycity.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cymevo.anroid.mycity.R;
import com.cymevo.anroid.mycity.config.Configclass;
import com.cymevo.anroid.mycity.json.JSONParser;
import com.cymevo.anroid.mycity.util.BMSPrefs;
import com.cymevo.anroid.mycity.util.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The launcher: signs the user in and stores the user's id and email for every other screen.
 */
public class Login_activity extends AppCompatActivity implements View.OnClickListener {

    private EditText editEmail, editPassword;
    private RelativeLayout signinButton;
    private String email, password, response;
    private JSONParser jsonParser = new JSONParser();
    private ProgressDialog pDialog;
    private JSONObject jsonObject;
    /**
     * Set only by findId during onCreate; onClick reads this stored value and does not check the
     * network again.
     */
    private boolean isInternetPresent = false;
    private ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findId();
    }

    private void findId() {
        connectionDetector = new ConnectionDetector(getApplicationContext());
        isInternetPresent = connectionDetector.isConnectingToInternet();
        editEmail = (EditText) findViewById(R.id.edit_email);
        editPassword = (EditText) findViewById(R.id.edit_password);
        signinButton = (RelativeLayout) findViewById(R.id.l_signin);
        signinButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.l_signin:
                // The email is trimmed but the password is sent exactly as typed, so spaces around
                // it are kept. Both fields are written here on the main thread before execute, and
                // doInBackground reads them.
                email = editEmail.getText().toString().trim();
                password = editPassword.getText().toString();
                if (isInternetPresent) {
                    new LoginAsyncTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A request still running must not dismiss its dialog after the window is gone
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    private class LoginAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Login_activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so back cannot dismiss it while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> param = new HashMap<>();
            try {
                param.put("submit", "UserLogin");
                param.put("email", email);
                param.put("password", password);
                // makeHttpRequest returns null on any network or parse failure; toString then
                // throws, the catch prints it, and response keeps its earlier value, which is null
                // before any successful request.
                jsonObject = jsonParser.makeHttpRequest(Configclass.LoginUrl, "POST", param);
                response = jsonObject.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                // A null s makes this constructor throw, and the catch below ends the attempt with
                // no toast and no navigation.
                JSONObject jsonObject = new JSONObject(s);
                String status = jsonObject.getString("response code");
                // Only the exact string "1" counts as success; for example "0" or "1 " leads to
                // the message toast.
                if (status.equals("1")) {
                    JSONObject result = jsonObject.getJSONObject("Result");
                    // optString gives "" when unique_id is absent, so a success without it stores
                    // an empty id.
                    BMSPrefs.putString(Login_activity.this, "unique_id", result.optString("unique_id"));
                    // The stored email is the trimmed value the user typed, not one returned by
                    // the server.
                    BMSPrefs.putString(Login_activity.this, "emailId", email);
                    startActivity(new Intent(Login_activity.this, MainActivity.class));
                    // Finishing removes the sign-in screen, so back from MainActivity does not
                    // return here.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(s);
        }
    }
}
