/*
 * Fetches a list of "did you know" videos from the server and shows each one as an HTML snippet in
 * a grid of WebViews. onCreate checks the connection once and either starts the fetch or shows a
 * toast. The background task parses the reply straight into the activity's model list. Only after
 * the task finishes does onPostExecute wrap that list in the adapter and attach it to the grid.
 * The adapter reads that same list object, so the list has to stay unchanged while the grid shows
 * it.
 */
package com.cymevo.anroid.mycity.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cymevo.anroid.mycity.R;
import com.cymevo.anroid.mycity.json.JSONParser;
import com.cymevo.anroid.mycity.modelclass.DidYouknowModel;
import com.cymevo.anroid.mycity.util.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouKnow_activity extends AppCompatActivity implements View.OnClickListener {
    private ConnectionDetector connectionDetector;
    private TextView t_back;
    /**
     * Scratch values overwritten for each list entry during parsing; afterwards they hold only the
     * last entry's values.
     */
    private String vedio_id, name, add_date, video;
    private GridView gridView;
    private boolean isInternetPresent = false;
    private JSONParser jsonParser = new JSONParser();
    private ProgressDialog pDialog;
    private String response;
    private JSONObject jsonObject;
    /**
     * Filled on the background thread and read by the adapter after the task completes. AsyncTask
     * runs doInBackground before onPostExecute, so the grid never sees the list while it is still
     * being filled.
     */
    private ArrayList<DidYouknowModel> arrayList = new ArrayList<>();
    private View_adapter view_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_know_activity);
        findId();
        // The online state comes from the single check in findId; without a connection the grid
        // stays empty.
        if (isInternetPresent) {
            new DidYouKnowAsynk().execute();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    private void findId() {
        connectionDetector = new ConnectionDetector(getApplicationContext());
        isInternetPresent = connectionDetector.isConnectingToInternet();
        t_back = (TextView) findViewById(R.id.back);
        gridView = (GridView) findViewById(R.id.grid_view);
        t_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

    private class DidYouKnowAsynk extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(YouKnow_activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://service.example/Api/DidYouKnow";
            HashMap<String, String> param = new HashMap<>();
            try {
                param.put("submit", "DidYouKnow");
                jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
                // The reply is turned back into text and parsed again, giving a second object with
                // the same content.
                response = jsonObject.toString();
                JSONObject  jsonObject1 = new JSONObject(response);
                // Each VideoList entry must carry name, add_date and video. getString throws on a
                // missing key, which ends the loop, so entries before it are kept and the rest are
                // dropped.
                JSONArray jsonArray = jsonObject1.getJSONArray("VideoList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object1 = jsonArray.getJSONObject(i);

                    // optString returns an empty string when video_id is missing instead of
                    // throwing.
                    vedio_id = object1.optString("video_id");
                    name = object1.getString("name");
                    add_date = object1.getString("add_date");
                    video = object1.getString("video");
                    DidYouknowModel didYouknowModel = new DidYouknowModel();
                    didYouknowModel.setAdd_date(add_date);
                    didYouknowModel.setName(name);
                    didYouknowModel.setVideo(video);
                    // Entries are appended in server order, which becomes the grid order.
                    arrayList.add(didYouknowModel);
                }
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
                // Built on the UI thread. After a failed or empty reply the list is empty and the
                // grid shows no cells.
                view_adapter = new View_adapter(getApplicationContext(), arrayList);
                gridView.setAdapter(view_adapter);
            } catch (Exception e) {
            }
        }
    }

    public class View_adapter extends BaseAdapter {
        private Context context;
        /**
         * The constructor replaces this with its argument, so the adapter shares the activity's
         * list rather than holding a copy.
         */
        private ArrayList<DidYouknowModel> arrayList = new ArrayList<>();

        public View_adapter(Context context, ArrayList<DidYouknowModel> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            // The grid asks for exactly as many cells as the list holds models.
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View vi = view;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new cell for this position and loads that position's video string into
            // its WebView.
            vi = inflater.inflate(R.layout.view_adapter, null, true);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.web_video = (WebView) vi.findViewById(R.id.web_video);
            WebSettings webSettings = viewHolder.web_video.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // The video string is loaded as an HTML document, not fetched as a URL. JavaScript is
            // enabled just before, so scripts in that markup can run.
            viewHolder.web_video.loadData(arrayList.get(i).getVideo(), "text/html",  "utf-8");

            return vi;
        }

        public class ViewHolder {
            private VideoView videoView;
            private TextView tv_name, tv_date, tv_title;
            private WebView web_video;
            private CardView cardView;

        }
    }
}
