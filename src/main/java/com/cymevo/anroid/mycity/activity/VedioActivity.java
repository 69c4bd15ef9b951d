/*
 * Plays a video page whose URL is stored in preferences inside a WebView and, when online, reports
 * the view to the server. onCreate reads the URL, video id and user id from preferences, starts
 * the report task, then configures and loads the WebView. The task's reply carries a notification
 * total, which is shown in the counter view and written back to preferences under "notifi". The
 * back view returns RESULT_OK to the caller.
 */
package com.cymevo.anroid.mycity.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cymevo.anroid.mycity.R;
import com.cymevo.anroid.mycity.json.JSONParser;
import com.cymevo.anroid.mycity.util.BMSPrefs;
import com.cymevo.anroid.mycity.util.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONObject;

public class VedioActivity extends AppCompatActivity {
    private String response;
    private boolean isInternetPresent = false;
    private ConnectionDetector connectionDetector;
    private ProgressDialog pDialog;
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObject;
    private VideoView videoView;
    private TextView total_txt, back, toolbarText;
    private ImageView toolbarLogo;

    private View view;
    private String videoId,Unique_id,Notification;
    private String VideoURL;
    private WebView WebView;
    private Toolbar toolbar;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio);
        WebView = (WebView) findViewById(R.id.WebView);
        back = (TextView) findViewById(R.id.back);
        total_txt = (TextView) findViewById(R.id.txt_count);
        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Checked once. With no connection the page still loads, but no view is reported and the
        // counter keeps its layout text.
        isInternetPresent = connectionDetector.isConnectingToInternet();

        VideoURL = BMSPrefs.getString(getApplication(), "vd_url");
        videoId = BMSPrefs.getString(getApplication(), "vd_id");
        Unique_id = BMSPrefs.getString(getApplication(), "unique_id");

        // Started before the WebView is configured; its dialog covers the page until the reply
        // arrives.
        if (isInternetPresent) {
            new didViewVedioAsynk().execute();
        }

        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        WebView.setWebViewClient(new WebViewClient());
        WebView.getSettings().setJavaScriptEnabled(true);
        WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Lets media in the loaded page start without a user tap.
        WebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        WebView.setWebChromeClient(new WebChromeClient());
        WebView.loadUrl(VideoURL);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK tells the launching activity that the screen was closed through this
                // button.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        // A request still running must not dismiss its dialog after the window is gone
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    private class didViewVedioAsynk extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(VedioActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://service.example/Api/viewVideo";
            HashMap<String, String> param = new HashMap<>();
            try {
                param.put("submit", "viewVideo");
                param.put("id",videoId);
                param.put("user_id",Unique_id);
                // Sends the video id and user id read earlier; the parameter keys (id, user_id)
                // differ from the preference keys they came from.
                jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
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
            super.onPostExecute(s);
            try {

                    // Parses the response field rather than s, which hold the same text here.
                    // Result must contain both view_video and notification objects, and if either
                    // is missing getJSONObject throws, leaving the counter and stored value
                    // unchanged.
                    JSONObject jb = new JSONObject(response).getJSONObject("Result");
                   JSONObject jbo = jb.getJSONObject("view_video");


                JSONObject jboo = jb.getJSONObject("notification");
                // optString returns an empty string when total is absent, which then clears the
                // counter and is stored as is.
                String total= jboo.optString("total");
                total_txt.setText(total);
                BMSPrefs.putString(VedioActivity.this,"notifi",total);

            } catch (Exception e) {
            }

        }


    }


}
