/*
 * Fetches a list of videos from a remote service and shows them in a grid, opening a video screen
 * when one is tapped. On the first view creation, findId reads the stored unique id and checks
 * connectivity; if online, DidYouKnowAsynk shows a progress dialog, POSTs the id, and parses the
 * "VideoList" array into DidYouknowModel entries in the shared arrayList. When the task finishes,
 * that list is handed to View_adapter for the grid. Each cell renders the item's source as HTML in
 * a WebView and a thumbnail through Picasso. Tapping either one stores the item's source and id in
 * BMSPrefs and starts VedioActivity with request code 8888, whose RESULT_OK reply sets isBackShown
 * on MainActivity.
 */
package com.cymevo.anroid.mycity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cymevo.anroid.mycity.R;
import com.cymevo.anroid.mycity.activity.MainActivity;
import com.cymevo.anroid.mycity.activity.VedioActivity;
import com.cymevo.anroid.mycity.json.JSONParser;
import com.cymevo.anroid.mycity.modelclass.DidYouknowModel;
import com.cymevo.anroid.mycity.modelclass.ViewVedioModel;
import com.cymevo.anroid.mycity.util.BMSPrefs;
import com.cymevo.anroid.mycity.util.ConnectionDetector;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DidYouFragmentTab extends Fragment {
    private View view;
    private ProgressDialog pDialog;
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObject;
    /**
     * The background parse loop writes these fields once per entry, so after it finishes they hold
     * the last entry's values; vedio_id is also overwritten when a cell is tapped.
     */
    private String response, vedio_id, name, total, source, add_date, status, video, image, desc, read;
    /**
     * Filled on the background thread and read by the adapter only after onPostExecute attaches
     * it; the adapter is given this same list reference, not a copy.
     */
    private ArrayList<DidYouknowModel> arrayList = new ArrayList<DidYouknowModel>();
    private View_adapter view_adapter;
    private Toolbar toolbar;
    private ImageView toolbarLogo;
    private GridView gridView;
    private TextView t_back, toolbarText, total_txt;
    private String Unique_id;
    /**
     * Stays false until findId asks ConnectionDetector, so onCreateView must call findId before it
     * tests this flag.
     */
    private boolean isInternetPresent = false;
    private ConnectionDetector connectionDetector;
    private ArrayList<ViewVedioModel> vidolist = new ArrayList<>();
    private Fragment fragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private String video_url, vedioid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in a field, so when the fragment's view is recreated, the
        // existing grid is returned as is and no second request is started.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_did_you_know_fragment, container, false);
            findId();
            if (isInternetPresent) {
                new DidYouKnowAsynk().execute();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }

        return view;
    }

    /**
     * Must run after inflation, because both lookups search inside the cached view.
     */
    private void findId() {
        // The context is only available once the fragment is attached
        Unique_id = BMSPrefs.getString(getContext(), "unique_id");
        connectionDetector = new ConnectionDetector(getContext());
        isInternetPresent = connectionDetector.isConnectingToInternet();
        t_back = (TextView) view.findViewById(R.id.back);
        gridView = (GridView) view.findViewById(R.id.grid_view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from the video screen: let the main activity show its back button
        if (requestCode == 8888) {
            if (resultCode == Activity.RESULT_OK) {
                ((MainActivity) getActivity()).isBackShown = true;
            }
        }
    }


    /**
     * Serves the fragment's model list by position; item ids are simply the positions.
     */
    public class View_adapter extends BaseAdapter {
        private Context context;
        private ArrayList<DidYouknowModel> arrayList = new ArrayList<>();

        public View_adapter(Context context, ArrayList<DidYouknowModel> arrayList1) {
            this.context = context;
            this.arrayList = arrayList1;
        }


        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the passed-in view is ignored, so each
            // call builds a new ViewHolder that is never stored on the row.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.view_adapter, null, true);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.cardView = (CardView) view.findViewById(R.id.card_view);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.txt_title);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.txt_name);
            viewHolder.web_video = (WebView) view.findViewById(R.id.web_video);
            viewHolder.linearLayout = (RelativeLayout) view.findViewById(R.id.linear);
            viewHolder.videoImg = (ImageView) view.findViewById(R.id.web_video_img);

            viewHolder.web_video.setVerticalScrollBarEnabled(false);
            viewHolder.web_video.setHorizontalScrollBarEnabled(false);
            viewHolder.tv_name.setText(arrayList.get(i).getName());


            // Only a read value of exactly "1" hides the title; any other value, including the
            // empty string that optString yields for a missing field, shows it.
            if (arrayList.get(i).getRead().equals("1")) {
                viewHolder.tv_title.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tv_title.setVisibility(View.VISIBLE);
            }

            // An empty image URL loads the play drawable directly, and a URL that fails to load
            // also falls back to that same drawable.
            if (arrayList.get(i).getImage() == null || arrayList.get(i).getImage().isEmpty()) {
                Picasso.with(context).load(R.drawable.play).error(R.drawable.play).into(viewHolder.videoImg);
            } else {
                Picasso.with(context).load(arrayList.get(i).getImage()).error(R.drawable.play).into(viewHolder.videoImg);
            }

            WebSettings ws = viewHolder.web_video.getSettings();
            ws.setJavaScriptEnabled(true);
            // The source field is loaded as HTML markup rather than as a URL, and JavaScript is
            // enabled so that embedded players in that markup can run.
            viewHolder.web_video.loadData(arrayList.get(i).getVd_source(), "text/html", "utf-8");

            viewHolder.web_video.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN launches the screen, so a tap that sends DOWN then UP
                    // starts it once; returning false lets the WebView still receive the event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        vedio_id = arrayList.get(i).getVedio_id();
                        BMSPrefs.putString(getContext(), "vd_url", arrayList.get(i).getVd_source());
                        BMSPrefs.putString(getContext(), "vd_id", arrayList.get(i).getVedio_id());
                        Intent intent = new Intent(getActivity(), VedioActivity.class);
                        // Request code 8888 is the one onActivityResult checks before flagging the
                        // back button.
                        startActivityForResult(intent, 8888);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    return false;
                }
            });

            // Clicking the thumbnail does the same as touching the WebView: it stores the same
            // preference keys and starts VedioActivity with the same request code.
            viewHolder.videoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vedio_id = arrayList.get(i).getVedio_id();
                    BMSPrefs.putString(getContext(), "vd_url", arrayList.get(i).getVd_source());
                    BMSPrefs.putString(getContext(), "vd_id", arrayList.get(i).getVedio_id());
                    Intent intent = new Intent(getActivity(), VedioActivity.class);
                    startActivityForResult(intent, 8888);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });


            return view;
        }

        public class ViewHolder {
            private CardView cardView;
            private TextView tv_title, tv_date, tv_name;
            private VideoView videoView;
            private WebView web_video;
            private RelativeLayout linearLayout;
            private ImageView videoImg;
        }
    }

    @Override
    public void onDestroyView() {
        // A request still running must not dismiss its dialog after the window is gone
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, while doInBackground runs on a worker
     * thread between them.
     */
    private class DidYouKnowAsynk extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The dialog is kept in a field so that onDestroyView can dismiss it if the view goes
            // away first.
            pDialog = new ProgressDialog(getContext());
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
                // Unique_id was read from preferences in findId before this task was started.
                param.put("user_id",Unique_id);

                jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
                response = jsonObject.toString();

                // The response string is parsed again into a fresh object, and the list is read
                // from that object.
                JSONObject jsonObject1 = new JSONObject(response);
                JSONArray jsonArray = jsonObject1.getJSONArray("VideoList");
                // Each array element becomes one model, appended in server order; fields missing
                // from an element become empty strings through optString.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    vedio_id = jsonObject.optString("video_id");
                    name = jsonObject.optString("name");
                    read = jsonObject.optString("read");
                    source = jsonObject.optString("source");
                    video = jsonObject.optString("video");
                    image = jsonObject.optString("image");
                    DidYouknowModel didYouknow = new DidYouknowModel();
                    didYouknow.setVedio_id(vedio_id);
                    didYouknow.setName(name);
                    didYouknow.setVideo(video);
                    didYouknow.setVd_source(source);
                    didYouknow.setRead(read);
                    didYouknow.setImage(image);
                    arrayList.add(didYouknow);
                }
                // The total count from the "notification" object is stored only in the total
                // field.
                JSONObject jb = jsonObject1.optJSONObject("notification");
                total = jb.optString("total");

                // Since these fields are overwritten on each loop pass, the stored URLs come from
                // the last list entry.
                BMSPrefs.putString(getContext(), "video_url", video);
                BMSPrefs.putString(getContext(), "source_url", source);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before the grid is built, so it closes even if building the
            // adapter fails.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            super.onPostExecute(s);

            try {
                // The adapter is attached even after a parse failure, showing whatever entries
                // were added; any exception raised while attaching it is silently swallowed.
                view_adapter = new View_adapter(getContext(), arrayList);
                gridView.setAdapter(view_adapter);
            } catch (Exception ex) {
            }
        }
    }


}
