/*
 * Shows a home screen of eight category rows, each with a count label and a badge, and opens a
 * detail screen for the tapped row. When the view is created, findId reads the stored user id,
 * binds the rows, badges and labels, and starts GetData if a connection is reported. GetData posts
 * to the home-detail endpoint, fills each count and the toolbar total, and hides a badge whose
 * count is "0". A category tap stores that category's code in prefs and starts GetDataList, which
 * loads the category's cases into arrayList, stores an "id" and swaps in Detail_fragment carrying
 * the heading in bundle. Both tasks share the response fields, jsonObject and pDialog.
 */
package com.cymevo.anroid.mycity.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevo.anroid.mycity.R;
import com.cymevo.anroid.mycity.activity.MainActivity;
import com.cymevo.anroid.mycity.json.JSONParser;
import com.cymevo.anroid.mycity.modelclass.ListModel;
import com.cymevo.anroid.mycity.util.BMSPrefs;
import com.cymevo.anroid.mycity.util.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_fragment extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * Category rows that can be tapped; onClick routes each one by its view id.
     */
    private LinearLayout linearWelcome, linear_housing, linear_areastats, linear_school, linear_personalinterst, linear_community_connection, linear_familysupport, linear_moregreat_info, linear_didyoyKnow;
    /**
     * Badge frames in on/off pairs, one pair per category; GetData toggles only the _on frame of
     * each pair, based on that category's count.
     */
    private FrameLayout welcome_on, welcome_off, area_off, area_on, housing_off, housing_on, personal_on, personal_off, school_on, school_off, community_on, community_off,
            family_on, family_off, info_on, info_off, t_cart;
    /**
     * count through count7 hold the welcome, area stats, housing, personal interests, school,
     * community, family support and more-info counts, in that order; total_txt sits in the
     * activity's toolbar, not in this fragment's layout.
     */
    private TextView count, count1, count2, count3, count4, count5, count6, count7, total_txt;
    private JSONObject jsonObject;
    /**
     * Shared by both tasks: doInBackground writes these on a worker thread and onPostExecute reads
     * them later, so each holds whatever the most recent request left there.
     */
    private String response, read, id, name, image, add_date, case_id, total, unique_id, service_type;
    private JSONParser jsonParser = new JSONParser();
    private ConnectionDetector cd;
    private Toolbar toolbar;
    private boolean isConnected = false;
    private FragmentManager fragmentManager;
    private FragmentTransaction ft;
    /**
     * One Bundle reused across taps: each tap overwrites "heading", and this same object is passed
     * as the arguments of Detail_fragment or MoreSupportFragment.
     */
    Bundle bundle=new Bundle();
    /**
     * Filled on the worker thread by GetDataList and read in its onPostExecute once the background
     * work has finished.
     */
    private ArrayList<ListModel> arrayList = new ArrayList<>();
    /**
     * Holds the dialog of whichever task started most recently; each task's onPostExecute
     * dismisses whatever dialog this field refers to at that moment.
     */
    private ProgressDialog pDialog;

    public Home_fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before findId runs, because findId looks up its widgets inside this view.
        // Replacing this fragment with addToBackStack destroys the view, so returning with back
        // inflates it again, reruns findId and fetches the counts again.
        view = inflater.inflate(R.layout.fragment_home_fragment, container, false);
        findId();
        return view;
    }

    // find id
    private void findId() {
        // Read once each time the view is created; both requests send this value as user_id.
        unique_id = BMSPrefs.getString(getActivity(), "unique_id");
        service_type = BMSPrefs.getString(getActivity(), "service_type");
        cd = new ConnectionDetector(getActivity());
        // Connectivity is checked only here. Category taps later start GetDataList without
        // checking again.
        isConnected = cd.isConnectingToInternet();
        // toolbar
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The id txt_count is looked up in the toolbar here and again inside the fragment view for
        // the welcome count, so the two lookups return different widgets.
        total_txt = (TextView) toolbar.findViewById(R.id.txt_count);
        // linearlayout
        linearWelcome = (LinearLayout) view.findViewById(R.id.linear_welcome);
        linear_housing = (LinearLayout) view.findViewById(R.id.linear_housing);
        linear_areastats = (LinearLayout) view.findViewById(R.id.linear_areastats);
        linear_school = (LinearLayout) view.findViewById(R.id.linear_school);
        linear_personalinterst = (LinearLayout) view.findViewById(R.id.linear_personalinterst);
        linear_community_connection = (LinearLayout) view.findViewById(R.id.linear_community_connection);
        linear_moregreat_info = (LinearLayout) view.findViewById(R.id.linear_moregreat_info);
        linear_familysupport = (LinearLayout) view.findViewById(R.id.linear_familysupport);

        // click listener
        linearWelcome.setOnClickListener(this);
        linear_housing.setOnClickListener(this);
        linear_areastats.setOnClickListener(this);
        linear_school.setOnClickListener(this);
        linear_personalinterst.setOnClickListener(this);
        linear_community_connection.setOnClickListener(this);
        linear_moregreat_info.setOnClickListener(this);
        linear_familysupport.setOnClickListener(this);


        // frame id's
        welcome_on = (FrameLayout) view.findViewById(R.id.notification_on);
        welcome_off = (FrameLayout) view.findViewById(R.id.notification_off);
        area_on = (FrameLayout) view.findViewById(R.id.notification_on1);
        area_off = (FrameLayout) view.findViewById(R.id.notification_off1);
        housing_on = (FrameLayout) view.findViewById(R.id.notification_on2);
        housing_off = (FrameLayout) view.findViewById(R.id.notification_off2);
        personal_on = (FrameLayout) view.findViewById(R.id.notification_on3);
        personal_off = (FrameLayout) view.findViewById(R.id.notification_off3);
        school_on = (FrameLayout) view.findViewById(R.id.notification_on4);
        school_off = (FrameLayout) view.findViewById(R.id.notification_off4);
        community_on = (FrameLayout) view.findViewById(R.id.notification_on5);
        community_off = (FrameLayout) view.findViewById(R.id.notification_off5);
        family_on = (FrameLayout) view.findViewById(R.id.notification_on6);
        family_off = (FrameLayout) view.findViewById(R.id.notification_off6);
        info_on = (FrameLayout) view.findViewById(R.id.notification_on7);
        info_off = (FrameLayout) view.findViewById(R.id.notification_off7);
        // text
        count = (TextView) view.findViewById(R.id.txt_count);
        count1 = (TextView) view.findViewById(R.id.txt_count1);
        count2 = (TextView) view.findViewById(R.id.txt_count2);
        count3 = (TextView) view.findViewById(R.id.txt_count3);
        count4 = (TextView) view.findViewById(R.id.txt_count4);
        count5 = (TextView) view.findViewById(R.id.txt_count5);
        count6 = (TextView) view.findViewById(R.id.txt_count6);
        count7 = (TextView) view.findViewById(R.id.txt_count7);
        // network check
        if (isConnected) {
            // GetData has to start after every label and badge above is bound, because its
            // onPostExecute writes to all of them.
            new GetData().execute();
        } else {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View view) {
        // Each category tap sets the heading, stores the category's code under "service_type" and
        // then starts GetDataList. GetDataList reads that code back from prefs rather than from the
        // click, so the stored code is the only link between the tapped row and the fetched list.
        switch (view.getId()) {
            case R.id.linear_welcome:
                bundle.putString("heading","Welcome Details");
                // Codes stored per category: welcome 8, area 2, housing 6, personal interests 4,
                // school 3, community 1, family support 5.
                BMSPrefs.putString(getContext(),"service_type","8");
                new GetDataList().execute();
                break;
            case R.id.linear_areastats:
                bundle.putString("heading","Area Information Details");
                BMSPrefs.putString(getContext(),"service_type","2");

                new GetDataList().execute();

                break;
            case R.id.linear_housing:
                bundle.putString("heading","Housing Details");
                BMSPrefs.putString(getContext(),"service_type","6");

                new GetDataList().execute();

                break;
            case R.id.linear_personalinterst:
                bundle.putString("heading","Personal Interests Details");
                BMSPrefs.putString(getContext(),"service_type","4");

                new GetDataList().execute();

                break;
            case R.id.linear_school:
                bundle.putString("heading","Schools Details");
                BMSPrefs.putString(getContext(),"service_type","3");

                new GetDataList().execute();

                break;
            case R.id.linear_community_connection:
                bundle.putString("heading","Community Integrations Details");
                BMSPrefs.putString(getContext(),"service_type","1");

                new GetDataList().execute();

                break;
            case R.id.linear_familysupport:
                bundle.putString("heading","Family Support Details");
                BMSPrefs.putString(getContext(),"service_type","5");

                new GetDataList().execute();

                break;
            case R.id.linear_moregreat_info:
                ((MainActivity) getActivity()).isBackShown=true;
                bundle.putString("heading","More Support Detail");
                fragmentManager = getActivity().getSupportFragmentManager();
                ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit);
                MoreSupportFragment moreSupportFragment= new MoreSupportFragment();
                ft.replace(R.id.frame, moreSupportFragment);
                // Setting arguments after replace still takes effect, because the transaction does
                // not run until commit.
                moreSupportFragment.setArguments(bundle);
                ft.addToBackStack(null);
                ft.commit();
                break;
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

    // get data API

    private class GetData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen is blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://app.example/Api/HomeDetail";
            HashMap<String, String> map = new HashMap<>();
            try {
                // The request body has only two fields: submit=HomeDetail and the user id.
                map.put("submit", "HomeDetail");
                map.put("user_id", unique_id);
                jsonObject = jsonParser.makeHttpRequest(url, "POST", map);
                // If the request or toString throws, the stack trace is printed and response keeps
                // its earlier value, which may be null or a previous request's text.
                response = jsonObject.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, so it closes even when parsing fails.
            if (pDialog.isShowing())
                pDialog.dismiss();
            super.onPostExecute(result);
            try {
                // An empty string shows the toast. A null result throws here, and the empty outer
                // catch absorbs it, so every label and badge keeps its current state.
                if (result.length() == 0) {
                    Toast.makeText(getActivity(), "No record found", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject job = new JSONObject(result);
                        // The reply must look like {"Result":{...}}. If "Result" is missing, a
                        // JSONException is printed before any label is set.
                        JSONObject jsonObject = job.getJSONObject("Result");
                        // optString returns "" for a missing key, so a missing count leaves its
                        // label blank and, because "" is not "0", its badge stays visible.
                        String welcome = jsonObject.optString("welcome");
                        String community = jsonObject.optString("community");
                        String area_stats = jsonObject.optString("area_stats");
                        String school = jsonObject.optString("school");
                        String personal_intrest = jsonObject.optString("personal_intrest");
                        String family_support = jsonObject.optString("family_support");
                        String housing = jsonObject.optString("housing");
                        String diduknow = jsonObject.optString("diduknow");
                        String moregetinfo = jsonObject.optString("moregetinfo");

                        // This local total hides the field, so the field keeps the value from
                        // GetDataList's last run.
                        String total = jsonObject.optString("total");
                        count.setText(welcome);
                        count1.setText(area_stats);
                        count2.setText(housing);
                        count3.setText(personal_intrest);
                        count4.setText(school);
                        count5.setText(community);
                        count6.setText(family_support);
                        count7.setText(moregetinfo);
                        total_txt.setText(total);

                        // Each badge is hidden only when its count is exactly the string "0". For
                        // example "0" hides the welcome badge, while "00" or "" leave it visible.
                        if (welcome.equals("0")) {
                            welcome_on.setVisibility(View.GONE);
                        } else {
                            welcome_on.setVisibility(View.VISIBLE);

                        }

                        if (area_stats.equals("0")) {
                            area_on.setVisibility(View.GONE);
                        } else {
                            area_on.setVisibility(View.VISIBLE);
                        }

                        if (housing.equals("0")) {
                            housing_on.setVisibility(View.GONE);
                        } else {
                            housing_on.setVisibility(View.VISIBLE);
                        }

                        if (personal_intrest.equals("0")) {
                            personal_on.setVisibility(View.GONE);
                        } else {
                            personal_on.setVisibility(View.VISIBLE);
                        }

                        if (school.equals("0")) {
                            school_on.setVisibility(View.GONE);
                        } else {
                            school_on.setVisibility(View.VISIBLE);
                        }

                        if (community.equals("0")) {
                            community_on.setVisibility(View.GONE);
                        } else {
                            community_on.setVisibility(View.VISIBLE);
                        }

                        if (family_support.equals("0")) {
                            family_on.setVisibility(View.GONE);
                        } else {
                            family_on.setVisibility(View.VISIBLE);
                        }

                        if (moregetinfo.equals("0")) {
                            info_on.setVisibility(View.GONE);
                        } else {
                            info_on.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // get datalist Api
    private class GetDataList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // drop the cases of a previously opened category
            arrayList.clear();
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The request body has three fields: submit=CaseList, the user id and the category
            // code.
            String url = "https://app.example/Api/CaseList";
            HashMap<String, String> map = new HashMap<>();
            try {
                map.put("submit", "CaseList");
                map.put("user_id", unique_id);
                // The category code was stored by the tap before this task started.
                map.put("service_type", BMSPrefs.getString(getContext(),"service_type"));
                jsonObject = jsonParser.makeHttpRequest(url, "POST", map);
                response = jsonObject.toString();
                try {
                    // Parsing runs on the worker thread and appends to arrayList there;
                    // onPostExecute reads the list later, on the UI thread.
                    JSONObject job = new JSONObject(response);
                    JSONArray jsonArray = job.getJSONArray("Result");
                    // Cases are added in server order. read, id, name and the rest are fields, not
                    // locals, so after the loop they hold the last case's values.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objj = jsonArray.getJSONObject(i);
                        read = objj.optString("read");
                        id = objj.optString("id");
                        name = objj.optString("name");
                        image = objj.optString("image");
                        add_date = objj.optString("add_date");
                        case_id = objj.optString("case_id");

                        ListModel model = new ListModel();
                        model.setRead(read);
                        model.setId(id);
                        model.setName(name);
                        model.setImage(image);
                        model.setDate(add_date);
                        model.setCase_id(case_id);
                        arrayList.add(model);
                    }
                    // This is reached only if the Result array parsed. If "Result" is missing or
                    // malformed, the JSONException skips this step and total keeps its previous
                    // value.
                    JSONObject object = job.getJSONObject("notification");
                    total = object.optString("total");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        protected void onPostExecute(String result) {
            // The dialog is dismissed first, so it closes even if the fragment switch below
            // throws.
            if (pDialog.isShowing())
                pDialog.dismiss();
            super.onPostExecute(result);
            try {
                // The toolbar total is updated from this request's notification block, or keeps
                // the stale value described above.
                total_txt.setText(total);
                // Both branches open Detail_fragment with the heading bundle and differ only in
                // the "id" stored in prefs. For example, a Result of [{"id":"17"},{"id":"23"}]
                // stores "17", and an empty array stores "0".
                if (arrayList.isEmpty()) {
                    ((MainActivity) getActivity()).isBackShown = true;
                    BMSPrefs.putString(getContext(), "id", "0");
                    fragmentManager = getActivity().getSupportFragmentManager();
                    ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.enter, R.anim.exit);
                    Detail_fragment detail_fragment = new Detail_fragment();
                    ft.replace(R.id.frame, detail_fragment);
                    detail_fragment.setArguments(bundle);
                    ft.addToBackStack(null);
                    ft.commit();
                }else {
                    ((MainActivity) getActivity()).isBackShown = true;
                    BMSPrefs.putString(getContext(), "id", arrayList.get(0).getId());
                    fragmentManager = getActivity().getSupportFragmentManager();
                    ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.enter, R.anim.exit);
                    Detail_fragment detail_fragment = new Detail_fragment();
                    detail_fragment.setArguments(bundle);
                    ft.replace(R.id.frame, detail_fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            } catch (Exception ex) {
                // Any exception during the switch shows this toast instead of a new screen. For
                // example, getActivity() returns null once the fragment has been detached, and the
                // cast then fails.
                Toast.makeText(getActivity(), R.string.no_info_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time this screen resumes, including on return from a detail screen, the activity's
        // toolbar frame is set to gray and made visible.
        FrameLayout frame_toolbar = (FrameLayout) getActivity().findViewById(R.id.frame_toolbar);
        frame_toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
        frame_toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing applies the same gray, visible toolbar frame, so the screen that opens next
        // inherits that state.
        FrameLayout frame_toolbar = (FrameLayout) getActivity().findViewById(R.id.frame_toolbar);
        frame_toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
        frame_toolbar.setVisibility(View.VISIBLE);
    }
}
