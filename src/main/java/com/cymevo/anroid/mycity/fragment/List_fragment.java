/*
 * Fetches the user's case list from a remote endpoint and shows it in a list, writing the
 * notification total into the count view of the host activity's toolbar. onCreateView inflates the
 * layout, and findID reads the user id and service type from preferences, finds the views and
 * starts GetData only when a connection is reported. GetData clears the shared arrayList, shows a
 * blocking dialog and fills arrayList and total off the main thread. It then binds a List_adapter
 * over that same list, or shows a placeholder when the list is empty. Tapping a row's card opens
 * Detail_fragment.
 */
package com.cymevo.anroid.mycity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevo.anroid.mycity.R;
import com.cymevo.anroid.mycity.json.JSONParser;
import com.cymevo.anroid.mycity.modelclass.ListModel;
import com.cymevo.anroid.mycity.util.BMSPrefs;
import com.cymevo.anroid.mycity.util.ConnectionDetector;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Fragment displaying the case list.
 * Displays total count in toolbar
 *
 * */
public class List_fragment extends Fragment {

    private View view;
    private String unique_id;
    private String service_type;
    private ListView listView;
    private List_adapter list_adapter;

    private JSONObject jsonObject;
    private JSONParser jsonParser = new JSONParser();

    private ProgressDialog pDialog;
    private ConnectionDetector connectionDetector;
    private boolean isInternetPresent = false;

    private String response;
    /**
     * Filled by GetData on its background thread and handed to List_adapter by reference, so the
     * adapter reads exactly what the last load left here.
     */
    private ArrayList<ListModel> arrayList = new ArrayList<>();

    /**
     * Scratch values for one parsed item at a time; only total outlives the loop, as onPostExecute
     * writes it to the toolbar. It is not reset between loads, so a response without a
     * notification object leaves the earlier total in place (null on the first load).
     */
    private String id;
    private String name;
    private String image;
    private String add_date;
    private String case_id;
    private String read;
    private String total;

    private TextView noDataPlaceholder;
    private FragmentManager fragmentManager;
    private FragmentTransaction ft;
    Toolbar toolbar;

    private TextView total_txt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching and kept in the view field, because findID looks up the list
        // and the placeholder inside it; findID must therefore run after this assignment.
        view = inflater.inflate(R.layout.fragment_list_fragment, container, false);
        findID();
        return view;
    }

    private void findID() {
        // The context is only available once the fragment is attached
        unique_id = BMSPrefs.getString(getContext(), "unique_id");
        service_type = BMSPrefs.getString(getContext(), "service_type");
        // The count view lives in the activity's toolbar, not in this fragment's layout, so the
        // total shows outside this fragment's own views.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        total_txt = (TextView) toolbar.findViewById(R.id.txt_count);

        connectionDetector = new ConnectionDetector(getContext());
        // Connectivity is checked once per view creation; nothing retries the load if the network
        // comes back later.
        isInternetPresent = connectionDetector.isConnectingToInternet();

        listView = (ListView) view.findViewById(R.id.listview);
        noDataPlaceholder = (TextView) view.findViewById(R.id.no_data_placeholder);

        // Without a connection no request is made, and neither the list nor the placeholder is
        // changed from the layout's state.
        if (isInternetPresent) {// check weather network is available or not
            new GetData().execute();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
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

    private class GetData extends AsyncTask<String, String, String> {// loads the case list
        @Override
        protected void onPreExecute() {
            // drop the cases of an earlier load, as the view is created again
            arrayList.clear();
            // Not cancelable, so only onPostExecute or onDestroyView closes it.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://api.example/Api/CaseList";

            HashMap<String, String> param = new HashMap<>();

            try {
                // Sent as POST form fields; user_id is the unique_id read from preferences in
                // findID.
                param.put("submit", "CaseList");
                param.put("user_id", unique_id);
                param.put("service_type", service_type);

                // The returned object is turned back into text and parsed again below; response is
                // also the task's result handed to onPostExecute.
                jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
                response = jsonObject.toString();

                JSONObject jsonObject1 = new JSONObject(response);

                // getJSONArray and getJSONObject throw when a key is missing or has the wrong
                // type, and the catch below then ends parsing while keeping the items already
                // added. Inside each item, optString returns an empty string for a missing key
                // instead of throwing.
                JSONArray jsonArray = jsonObject1.getJSONArray("Result");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject item = jsonArray.getJSONObject(i);

                    read = item.optString("read");
                    id = item.optString("id");
                    name = item.optString("name");
                    image = item.optString("image");
                    add_date = item.optString("add_date");
                    case_id = item.optString("case_id");

                    ListModel listModel = new ListModel();

                    listModel.setRead(read);
                    listModel.setId(id);
                    listModel.setName(name);
                    listModel.setImage(image);
                    listModel.setDate(add_date);
                    listModel.setCase_id(case_id);

                    // Items keep the order of the server's Result array.
                    arrayList.add(listModel);
                }

                //notification
                JSONObject notifi = jsonObject1.getJSONObject("notification");
                // Parsed after the list, so a missing notification object still leaves all the
                // cases in arrayList.
                total = notifi.optString("total");

            } catch (Exception e) {
                // Failures are only logged; onPostExecute still runs and shows whatever arrayList
                // and total hold at this point, and an empty list brings up the placeholder.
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
            // Any exception while binding, for example getResources throwing once the fragment is
            // detached, is swallowed and the screen is left as it was.
            try {
                total_txt.setText(total);
                // A new adapter is made on each load, wrapping the same arrayList.
                list_adapter = new List_adapter(getContext(), arrayList);
                listView.setAdapter(list_adapter);

                // An empty list, whether the server sent no cases or the request failed, hides the
                // list and shows the no-info text.
                if (arrayList.isEmpty()) {
                    noDataPlaceholder.setText(getResources().getString(R.string.no_info_available));
                    noDataPlaceholder.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noDataPlaceholder.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Inner, not static, so the row click handler can use the fragment's getActivity,
     * getArguments, fragmentManager and ft.
     */
    public class List_adapter extends BaseAdapter {

        Context context;
        ArrayList<ListModel> arrayList = new ArrayList<>();

        public List_adapter(Context context, ArrayList<ListModel> arrayList) {
            this.context = context;
            // Replaces the empty list set at declaration with the caller's list itself, not with a
            // copy.
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are reached by position through arrayList in getView; getItem and getItemId do
            // not look items up.
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A fresh row is inflated on every call, replacing any recycled view passed in, and
            // the holder is never stored as a tag, so each call sets up every view from scratch.
            view = layoutInflater.inflate(R.layout.list_adapter, null, true);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.txt_unread = (TextView) view.findViewById(R.id.txt_unread);

            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.name.setText(arrayList.get(i).getName());

            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.date.setText(arrayList.get(i).getDate());

            viewHolder.case_id = (TextView) view.findViewById(R.id.case_id);
            viewHolder.case_id.setText(arrayList.get(i).getCase_id());

            viewHolder.image_view = (ImageView) view.findViewById(R.id.image_view);
            // Picasso loads the image asynchronously and shows dummy_home if the load fails.
            Picasso.with(context)
                    .load(arrayList.get(i).getImage())
                    .error(R.drawable.dummy_home)
                    .into(viewHolder.image_view);

            viewHolder.card_view = (CardView) view.findViewById(R.id.card_view);

            // A read value of "1" hides the unread badge and "0" shows it; any other value, such
            // as the empty string from a missing key, leaves the badge as the layout defines it.
            if (arrayList.get(i).getRead().equals("1")) {
                viewHolder.txt_unread.setVisibility(View.GONE);

            } else if (arrayList.get(i).getRead().equals("0")) {
                viewHolder.txt_unread.setVisibility(View.VISIBLE);
            }

            // The listener is set on the card, so each card handles its own taps rather than going
            // through the ListView's item click.
            viewHolder.card_view.setOnClickListener(new View.OnClickListener() {// go to Detail Fragment and displaying more information
                @Override
                public void onClick(View view) {
                    // The case id reaches the detail screen only through preferences, under "id";
                    // the bundle passed on is this fragment's own arguments.
                    BMSPrefs.putString(getContext(), "id", arrayList.get(i).getId());

                    fragmentManager = getActivity().getSupportFragmentManager();
                    ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.enter, R.anim.exit);

                    Detail_fragment detail_fragment = new Detail_fragment();
                    detail_fragment.setArguments(getArguments());
                    ft.replace(R.id.frame, detail_fragment);
                    // On back, the list's view is created again, so findID runs and a fresh
                    // request reloads the list, which onPreExecute clears first.
                    ft.addToBackStack(null);
                    ft.commit();

                }
            });
            return view;
        }

        /**
         * Local to one getView call; it groups the row's views but is not kept between calls.
         */
        private class ViewHolder {
            private CardView card_view;
            private TextView txt_unread, name, date, case_id;
            private ImageView image_view;
        }
    }
}
