/*
 * Plays a video page in a WebView and reports the view to a remote API, then refreshes the
 * toolbar's notification count from the reply. onCreateView inflates the layout, and findId then
 * wires the host activity's toolbar and reads the video URL, video id and user id from BMSPrefs.
 * When a connection is present, findId starts the background report before it configures and loads
 * the WebView. The AsyncTask shows a blocking dialog and posts the ids. Its completion writes the
 * returned total to the toolbar and to BMSPrefs, and the pDialog field is shared with
 * onDestroyView.
 */
package com.cymevo.anroid.mycity.fragment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cymevo.anroid.mycity.R;
import com.cymevo.anroid.mycity.activity.MainActivity;
import com.cymevo.anroid.mycity.json.JSONParser;
import com.cymevo.anroid.mycity.util.BMSPrefs;
import com.cymevo.anroid.mycity.util.ConnectionDetector;

import java.util.HashMap;

import org.json.JSONObject;

public class VideoPlay_fragment extends Fragment {

    private View view;
    private VideoView videoView;
    private Toolbar toolbar;
    private ConnectionDetector connectionDetector;
    private boolean isInternetPresent = false;
    private TextView toolbarText;
    private ImageView toolbarLogo;
    private WebView WebView;
    private String VideoURL,videoId,Unique_id;
    private String Notification;
    private TextView total_txt;

    public VideoPlay_fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must be inflated before findId runs, because findId looks up the WebView
        // inside this view.
        view = inflater.inflate(R.layout.fragment_video_play_fragment, container, false);
        findId();
        return view;
    }

    private ProgressDialog pDialog;
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObject;
    private String response;

    /**
     * The API level matches setMediaPlaybackRequiresUserGesture, which is only available from
     * Jelly Bean MR1.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void findId() {

        connectionDetector = new ConnectionDetector(getContext());
        isInternetPresent = connectionDetector.isConnectingToInternet();
        // The toolbar views belong to the hosting activity, so they are looked up there.
        toolbar=(Toolbar) getActivity().findViewById(R.id.toolbar);
        total_txt = (TextView) toolbar.findViewById(R.id.txt_count);
        toolbarText=(TextView)getActivity().findViewById(R.id.toolbar_text);
        toolbarLogo=(ImageView)getActivity().findViewById(R.id.toolbar_logo);
        toolbarLogo.setVisibility(View.GONE);
        toolbarText.setVisibility(View.VISIBLE);
        // The caller must set arguments carrying "heading", since getArguments() is used without a
        // null check.
        String toolbarHeading= getArguments().getString("heading");
        toolbarText.setText(toolbarHeading);
        WebView=(WebView) view.findViewById(R.id.WebView);
        VideoURL= BMSPrefs.getString(getContext(),"vd_url");
        videoId=BMSPrefs.getString(getContext(),"vd_id");
        Unique_id=BMSPrefs.getString(getContext(),"unique_id");
        // Without a connection, the view is not reported and the toolbar count keeps its old
        // value, but the page is still loaded.
        if (isInternetPresent){
            new didViewVedioAsynk().execute();
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        WebView.setWebViewClient(new WebViewClient());
        WebView.getSettings().setJavaScriptEnabled(true);

        WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        WebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // This lets the video start without a tap on the page.
        WebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        //set webChrome client
        WebView.setWebChromeClient(new WebChromeClient());
        WebView.loadUrl(VideoURL);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).ab.setHomeAsUpIndicator(R.drawable.ic_back);
    }

    @Override
    public void onDestroyView() {
        // A request still running must not dismiss its dialog after the window is gone
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroyView();
    }

    private class didViewVedioAsynk extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so it stays up until onPostExecute or onDestroyView
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url="https://videoservice.example/Api/viewVideo";
            HashMap<String, String> param = new HashMap<String, String>();
            try {
                param.put("submit","viewVideo");
                param.put("id",videoId);
                param.put("user_id",Unique_id);
                // If the request throws, the stack trace is printed and whatever the response
                // field already holds is returned.
                jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
                response = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // The check is needed because onDestroyView may already have dismissed the dialog.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            super.onPostExecute(s);
            try {
                // The reply must hold Result with both view_video and notification objects, or
                // getJSONObject throws and the count is left unchanged. For example,
                // {"Result":{"view_video":{},"notification":{"total":"3"}}} shows "3" and stores
                // "3".
                JSONObject js = new JSONObject(response);
                JSONObject jb = js.getJSONObject("Result");
                JSONObject jbo=jb.getJSONObject("view_video");

                JSONObject jbo_noti=jb.getJSONObject("notification");
                // optString yields an empty string when total is absent, which clears the toolbar
                // count.
                String total = jbo_noti.optString("total");
                total_txt.setText(total);
                BMSPrefs.putString(getContext(),"notifi", total);

            } catch (Exception e) {
            }
        }
    }
}
