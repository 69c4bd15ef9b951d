/*
 * Shows a grid of video items fetched from a remote endpoint and opens the chosen item in
 * VedioActivity. On first view creation, findId reads the stored unique id, sets up the host
 * activity's toolbar and checks connectivity; if online, DidYouKnowAsynk posts the id, parses the
 * "VideoList" array into models and fills the grid through View_adapter. Tapping a cell's web view
 * or image stores that item's source and id in BMSPrefs and starts VedioActivity with request code
 * 8888. An OK result for that code sets a flag on the host MainActivity.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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

public class DidYouKnow_fragment extends Fragment {

    private ImageView toolbarLogo;
    private TextView toolbarText;
    private Fragment fragment;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private TextView total_txt;
    private TextView t_back;
    private View view;
    private Toolbar toolbar;
    /**
     * Filled by the background task and then handed by reference to View_adapter, so both read the
     * same list; items are only appended, never cleared.
     */
    private ArrayList<DidYouknowModel> arrayList = new ArrayList<DidYouknowModel>();
    private JSONParser jsonParser = new JSONParser();
    private ProgressDialog pDialog;
    private ConnectionDetector connectionDetector;
    private JSONObject jsonObject;
    /**
     * Only meaningful after findId has run, because findId assigns it from ConnectionDetector.
     */
    private boolean isInternetPresent = false;
    /**
     * Written from doInBackground on a worker thread; total is read back in onPostExecute, and
     * vedio_id is also overwritten by the grid's tap handlers.
     */
    private String response, vedio_id, video, image, source, name, read, add_date, total;
    private String Unique_id;
    private ArrayList<ViewVedioModel> vidolist = new ArrayList<ViewVedioModel>();
    private View_adapter view_adapter;
    private GridView gridView;
    private String status,vedioid,desc,video_url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned as is when the view is created again,
        // so setup and the request run only the first time for this fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_did_you_know_fragment, container, false);
            findId();

            // Depends on findId having just set isInternetPresent; calling this before findId
            // would always take the offline branch.
            if (isInternetPresent) {
                new DidYouKnowAsynk().execute();
            } else {
                Toast.makeText(getContext(),getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    private void findId() {

        // The context is only available once the fragment is attached
        Unique_id = BMSPrefs.getString(getContext(), "unique_id");
        toolbarText = (TextView) getActivity().findViewById(R.id.toolbar_text);
        toolbarLogo = (ImageView) getActivity().findViewById(R.id.toolbar_logo);
        FrameLayout frame_toolbar=(FrameLayout)getActivity().findViewById(R.id.frame_toolbar);
        frame_toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.white));

        toolbarLogo.setVisibility(View.GONE);
        toolbarText.setVisibility(View.VISIBLE);
        // Expects the fragment to be created with arguments holding a "heading" string; without
        // arguments getArguments returns null and this line throws.
        String toolbarHeading = getArguments().getString("heading");
        toolbarText.setText(toolbarHeading);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The count label lives in the host activity's toolbar, not in this fragment's layout.
        total_txt = (TextView) toolbar.findViewById(R.id.txt_count);

        connectionDetector = new ConnectionDetector(getContext());
        isInternetPresent = connectionDetector.isConnectingToInternet();
        t_back=(TextView)view.findViewById(R.id.back);

        gridView=(GridView)view.findViewById(R.id.grid_view);
    }

    @Override
    public void onDestroyView() {
        // A request still running must not dismiss its dialog after the window is gone
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroyView();
    }

    private class DidYouKnowAsynk extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Not cancelable, so it stays up until onPostExecute or onDestroyView dismisses it.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String url = "https://mycity.example/Api/DidYouKnow";
            HashMap<String, String> param = new HashMap<String, String>();
            try {
                param.put("submit", "DidYouKnow");
                param.put("user_id",Unique_id);
                // Any exception from here through the parsing is caught below, so items parsed
                // before a failure stay in arrayList and are still shown.
                jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
                response = jsonObject.toString();
                JSONObject obj = new JSONObject(response);
                JSONArray array = obj.getJSONArray("VideoList");
                // Each element becomes one DidYouknowModel; optString yields an empty string for a
                // missing key rather than throwing.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    vedio_id = jsonObject.optString("video_id");
                    name = jsonObject.optString("name");
                    read=jsonObject.optString("read");
                    source = jsonObject.optString("source");
                    video = jsonObject.optString("video");
                    image=jsonObject.optString("image");

                    DidYouknowModel didYouknowModel=new DidYouknowModel();
                    didYouknowModel.setVedio_id(vedio_id);
                    didYouknowModel.setName(name);
                    didYouknowModel.setVideo(video);
                    didYouknowModel.setVd_source(source);
                    didYouknowModel.setRead(read);
                    didYouknowModel.setImage(image);
                    arrayList.add(didYouknowModel);

                }

                JSONObject jb = obj.getJSONObject("notification");
                total = jb.optString("total");
                // Runs after the loop, so these keys receive the video and source of the last
                // element parsed.
                BMSPrefs.putString(getContext(), "video_url", video);
                BMSPrefs.putString(getContext(), "source_url", source);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The caller ignores this value; the grid is built from arrayList and total instead.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so it can touch the dialog and views.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            super.onPostExecute(result);
            try {
                total_txt.setText(total);
                // The adapter receives the same list instance the task filled, not a copy.
                view_adapter = new View_adapter(getContext(), arrayList);
                gridView.setAdapter(view_adapter);
            } catch (Exception ex) {
            }
        }
    }

    public class View_adapter extends BaseAdapter {

        private Context context;
        private ArrayList<DidYouknowModel> arrayList = new ArrayList<DidYouknowModel>();

        public View_adapter(Context context, ArrayList<DidYouknowModel> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no own id, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and convertView is not reused, so each row
            // gets new listeners bound to its final position.
            convertView = inflater.inflate(R.layout.view_adapter, null, true);
            ViewHolder holder = new ViewHolder();

            holder.cardView=(CardView)convertView.findViewById(R.id.card_view);
            holder.tv_title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.tv_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.web_video=(WebView)convertView.findViewById(R.id.web_video);
            holder.linearLayout=(RelativeLayout)convertView.findViewById(R.id.linear);
            holder.videoImg=(ImageView)convertView.findViewById(R.id.web_video_img);

            holder.web_video.setVerticalScrollBarEnabled(false);
            holder.web_video.setHorizontalScrollBarEnabled(false);

            holder.tv_name.setText(arrayList.get(position).getName());
            // A read value of exactly "1" hides the title label; any other value, including the
            // empty string from a missing key, shows it.
            if(arrayList.get(position).getRead().equals("1")){
                holder.tv_title.setVisibility(View.INVISIBLE);
            }else {
                holder.tv_title.setVisibility(View.VISIBLE);
            }

            // A non-empty image URL is loaded with the play drawable as error fallback; otherwise
            // the play drawable itself is shown.
            if(arrayList.get(position).getImage() != null && !arrayList.get(position).getImage().isEmpty()){
                Picasso.with(context).load(arrayList.get(position).getImage()).error(R.drawable.play).into(holder.videoImg);
            }else {
                Picasso.with(context).load(R.drawable.play).error(R.drawable.play).into(holder.videoImg);
            }

            final WebSettings ws = holder.web_video.getSettings();
            ws.setJavaScriptEnabled(true);
            // The source field is treated as an HTML fragment and rendered directly, with
            // JavaScript enabled so embedded players can run.
            holder.web_video.loadData(arrayList.get(position).getVd_source(), "text/html", "utf-8");

            holder.web_video.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts only on the initial touch, so a single tap starts the activity once
                    // rather than on every move event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        vedio_id=arrayList.get(position).getVedio_id();
                        BMSPrefs.putString(getContext(),"vd_url",arrayList.get(position).getVd_source());
                        BMSPrefs.putString(getContext(),"vd_id",arrayList.get(position).getVedio_id());
                        Intent intent = new Intent(getActivity(), VedioActivity.class);
                        // 8888 must match the request code checked in onActivityResult.
                        startActivityForResult(intent, 8888);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    // Returning false leaves the event unconsumed, so the WebView still handles
                    // the touch itself.
                    return false;
                }
            });
            // A tap on the thumbnail image takes the same path as a touch on the web view.
            holder.videoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vedio_id=arrayList.get(position).getVedio_id();
                    BMSPrefs.putString(getContext(),"vd_url",arrayList.get(position).getVd_source());
                    BMSPrefs.putString(getContext(),"vd_id",arrayList.get(position).getVedio_id());
                    Intent intent=new Intent(getActivity(),VedioActivity.class);
                    startActivityForResult(intent,8888);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            private CardView cardView;
            private TextView tv_title;
            private TextView tv_name;
            private WebView web_video;
            private VideoView videoView;
            private ImageView videoImg;
            private TextView tv_date;
            private RelativeLayout linearLayout;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).ab.setHomeAsUpIndicator(R.drawable.ic_back);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the VedioActivity launch uses this code; an OK result makes the host show its back
        // control, and any other result leaves the flag unchanged.
        if (requestCode == 8888) {
            if (resultCode == Activity.RESULT_OK) {
                ((MainActivity) getActivity()).isBackShown = true;
            }
        }
    }
}
