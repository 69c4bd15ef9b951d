/*
 * Shows a grid of videos, each cell loading the server-supplied "video" markup into a WebView, and
 * shows the notification total in the activity's toolbar. onCreateView builds the view and starts
 * MoreInfoAsynk only while the cached view is null, so the list loads once per fragment instance.
 * MoreInfoAsynk fills arrayList, stores the total in preferences and binds View_adapter. Touching
 * a cell saves that video's markup and id, then runs InfoViewVedioAsynk, which fetches the details
 * and opens VideoPlay_fragment when status is "1". Shared fields such as vedio_id and status carry
 * values from the touch handler through the background task to its completion.
 */
package com.cymevo.anroid.mycity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.cymevo.anroid.mycity.modelclass.ViewVedioModel;
import com.cymevo.anroid.mycity.util.BMSPrefs;
import com.cymevo.anroid.mycity.util.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Displays the video list in a gridView, each item in a web view.
 * Displays total Notification in Toolbar
 * Touching a video opens VideoPlay_fragment.
 *
 * */

public class MoreGreatInfo_fragment extends Fragment {

    /**
     * Kept across view destruction; onCreateView returns it again instead of inflating, so the
     * grid and its data survive a return from the video screen.
     */
    private View view;
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObject;
    private ProgressDialog pDialog;
    private ConnectionDetector connectionDetector;

    private boolean isInternetPresent = false;
    private String response;

    private TextView t_back;
    private GridView gridView;
    private View_adapter view_adapter;
    /**
     * Grid data appended by MoreInfoAsynk. It is not cleared before loading, because the load runs
     * only when the view is first built.
     */
    private ArrayList<DidYouknowModel> arrayList = new ArrayList<>();

    private String Unique_id;

    private Fragment fragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction, ft;

    /**
     * Shared by the touch handler, InfoViewVedioAsynk and its completion. vedio_id is set on
     * touch, sent as the request id, then overwritten by the id in the response.
     */
    private String vedio_id;
    private String name;
    private String desc;
    private String video_url;
    private String status;
    private String add_date;
    private String video;

    /**
     * Gains one entry each time a video opens with status "1"; entries are never removed.
     */
    private ArrayList<ViewVedioModel> vidolist = new ArrayList<>();

    private Toolbar toolbar;

    private TextView total_txt;
    private String total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates and loads; later calls reuse the view and its adapter
        // without a new request.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_more_great_info_fragment, container, false);
            findId();

            // isInternetPresent is set inside findId, so findId must run first; the grid's touch
            // handler reuses the same value later.
            if (isInternetPresent) {
                new MoreInfoAsynk().execute();// check weather network connection or not
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    private void findId() {
        // The context is only available once the fragment is attached
        Unique_id = BMSPrefs.getString(getContext(), "unique_id");
        // The count view belongs to the activity's toolbar, not to this fragment's layout.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        total_txt = (TextView) toolbar.findViewById(R.id.txt_count);

        connectionDetector = new ConnectionDetector(getContext());
        isInternetPresent = connectionDetector.isConnectingToInternet();

        t_back = (TextView) view.findViewById(R.id.back);
        gridView = (GridView) view.findViewById(R.id.grid_view);
    }

    @Override
    public void onDestroyView() {
        // A request still running must not dismiss its dialog after the window is gone
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroyView();
    }

    private class MoreInfoAsynk extends AsyncTask<String, String, String> {// loads the video list and notification total

        @Override
        protected void onPreExecute() {
            // Not cancelable; it is closed by this task's onPostExecute, by onDestroyView, or by
            // the video task's completion if it is still showing.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://api.example/Api/MoreGreatInfo";

            HashMap<String, String> param = new HashMap<>();

            try {
                param.put("submit", "MoreGreatInfo");
                // Only the user id is sent; unlike the case list, no service type is included.
                param.put("user_id", Unique_id);

                jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
                response = jsonObject.toString();

                JSONObject jsonObject1 = new JSONObject(response);

                // name, add_date and video use getString, which throws when a key is missing. One
                // incomplete item therefore ends the loop and skips the notification below,
                // keeping the items already added. video_id uses optString and becomes an empty
                // string instead.
                JSONArray jsonArray = jsonObject1.getJSONArray("VideoList");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    vedio_id = item.optString("video_id");
                    name = item.getString("name");
                    add_date = item.getString("add_date");
                    video = item.getString("video");

                    DidYouknowModel didYouknowModel = new DidYouknowModel();
                    didYouknowModel.setVedio_id(vedio_id);
                    didYouknowModel.setAdd_date(add_date);
                    didYouknowModel.setName(name);
                    didYouknowModel.setVideo(video);
                    arrayList.add(didYouknowModel);

                }

                //notification
                JSONObject notifi = jsonObject1.getJSONObject("notification");
                total = notifi.optString("total");
                // Besides going to the toolbar, the total is stored in preferences under "notifi".
                BMSPrefs.putString(getContext(), "notifi", total);

            } catch (Exception e) {
                // Failures are only logged; onPostExecute binds whatever was parsed, which may be
                // an empty grid.
                e.printStackTrace();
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
                total_txt.setText(total);
                // The adapter wraps arrayList itself, not a copy.
                view_adapter = new View_adapter(getContext(), arrayList);
                gridView.setAdapter(view_adapter);
            } catch (Exception e) {
            }
        }
    }

    public class View_adapter extends BaseAdapter {

        private Context context;
        private ArrayList<DidYouknowModel> arrayList = new ArrayList<>();

        public View_adapter(Context context, ArrayList<DidYouknowModel> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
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
        public View getView(final int i, View view, ViewGroup viewGroup) {

            LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, so a cell's WebView reloads its markup whenever
            // the grid asks for that view again.
            view = layoutInflater.inflate(R.layout.view_adapter, null, true);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.web_video = (WebView) view.findViewById(R.id.web_video);

            viewHolder.web_video.setOnTouchListener(new View.OnTouchListener() {// vedio listener
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // A tap is one down, moves and an up: only the down opens the video
                    if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    // vedio_id is the fragment field that InfoViewVedioAsynk sends; the item's
                    // markup and id are also kept in preferences under "vd_url" and "vd_id".
                    vedio_id = arrayList.get(i).getVedio_id();
                    BMSPrefs.putString(getContext(), "vd_url", arrayList.get(i).getVideo());
                    BMSPrefs.putString(getContext(), "vd_id", vedio_id);

                    // Uses the connectivity state captured when the view was created, not a fresh
                    // check.
                    if (isInternetPresent) {
                        // This task shows no dialog of its own; its completion only closes the
                        // list dialog if that one is still showing.
                        new InfoViewVedioAsynk().execute();
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }

                    // Returning false leaves the touch to the WebView as well, so the embedded
                    // content still receives it.
                    return false;
                }
            });

            WebSettings ws = viewHolder.web_video.getSettings();
            // JavaScript is enabled so that scripts in the server-supplied markup can run inside
            // each grid cell.
            ws.setJavaScriptEnabled(true);
            // The item's video field is loaded as an HTML document, not as a URL.
            viewHolder.web_video.loadData(arrayList.get(i).getVideo(), "text/html", "utf-8");

            return view;
        }

        /**
         * Inner to the adapter and, through it, to the fragment, so it reads and writes the
         * fragment's shared fields and uses its parser.
         */
        private class InfoViewVedioAsynk extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... strings) {
                String url = "https://api.example/Api/viewVideo";

                HashMap<String, String> param = new HashMap<>();

                try {
                    param.put("submit", "viewVideo");
                    param.put("id", vedio_id);
                    param.put("user_id", Unique_id);

                    jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
                    response = jsonObject.toString();

                    JSONObject jsonObject_1 = new JSONObject(response);
                    // The details sit under Result.view_video; if either key is missing,
                    // getJSONObject throws and parsing stops before status is updated.
                    JSONObject jsonObject2 = jsonObject_1.getJSONObject("Result");
                    JSONObject jsonObject1 = jsonObject2.getJSONObject("view_video");

                    // Replaces the touched item's id with the id the server returns.
                    vedio_id = jsonObject1.optString("id");
                    name = jsonObject1.optString("name");
                    desc = jsonObject1.optString("desc");
                    video_url = jsonObject1.optString("video_url");
                    status = jsonObject1.optString("status");

                    // The playable URL is handed on through preferences under "video_url", written
                    // before the next screen is opened.
                    BMSPrefs.putString(getContext(), "video_url", video_url);

                } catch (Exception e) {
                    e.printStackTrace();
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
                    // status keeps its value from the last response that reached the assignment
                    // above. Before any such response it is null, so equals throws into the empty
                    // catch and no navigation happens.
                    if (status.equals("1")) {
                        fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
                        VideoPlay_fragment videoPlay_fragment = new VideoPlay_fragment();
                        // VideoPlay_fragment receives this fragment's arguments; the video details
                        // travel only through preferences.
                        videoPlay_fragment.setArguments(getArguments());
                        fragmentTransaction.replace(R.id.frame, videoPlay_fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        // Built from the shared fields after the transaction is committed, then
                        // added to vidolist.
                        ViewVedioModel viewVedioModel = new ViewVedioModel();
                        viewVedioModel.setId(vedio_id);
                        viewVedioModel.setName(name);
                        viewVedioModel.setDesc(desc);
                        viewVedioModel.setVideo_url(video_url);
                        viewVedioModel.setStatus(status);
                        viewVedioModel.setAdd_date(add_date);
                        vidolist.add(viewVedioModel);
                    }
                } catch (Exception e) {

                }

            }
        }

        public class ViewHolder {
            private VideoView videoView;
            private WebView web_video;
            private TextView tv_title, tv_name, tv_date;
        }
    }
}
