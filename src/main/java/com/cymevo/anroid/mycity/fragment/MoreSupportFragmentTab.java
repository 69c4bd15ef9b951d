/*
 * Shows the details of one case: on view creation it reads stored ids, binds views, checks
 * connectivity and, when online, runs two chained background requests. GetDataList posts a
 * CaseList request, keeps the returned rows, stores the first row's id in BMSPrefs and starts
 * GetDetailAsynk, which posts a CaseDetails request for that id. The detail result fills the
 * description and video WebViews, a horizontal thumbnail row and the PDF and document icons, or
 * shows a placeholder when no details come back. Both tasks share the pDialog, id and response
 * fields, and icon taps open the stored file URLs in an embedded online viewer.
 */
package com.cymevo.anroid.mycity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * Implements OnClickListener so findId can register the fragment itself on the sub-images and the
 * two file icons.
 */
public class MoreSupportFragmentTab extends Fragment implements View.OnClickListener {

    private String school;
    private String add_date;
    private String area_stats;
    private String family_support;
    private String housing;
    private String case_id;
    private String community;
    private String contact;
    private String name;
    private String image;
    private String personal_intrest;
    private String diduknow;
    private String moregetinfo;
    private String read;
    private String total;
    private JSONArray ja;
    private String response;
    private ProgressDialog pDialog;
    private JSONObject jsonObject;
    private TextView toolbarText;
    private ImageView toolbarLogo;
    private ImageView main_image;
    private LinearLayout lin_backimage;
    private WebView videoView;
    private TextView no_content_placeholder;
    private ImageView sub_image1, sub_image2, sub_image3, sub_image4;
    private WebView web_contact;
    private ImageView img_doc;
    private ImageView img_pdf;
    private TextView total_txt;
    private LinearLayoutManager linearLayoutManager;
    private Image_adapter image_adapter;
    private WebView web_description;
    private Toolbar toolbar;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private String description;
    private View view;
    /**
     * Set once by findId from ConnectionDetector; onCreateView and onClick both read this value,
     * so a change in connectivity after the view is built is not seen.
     */
    private boolean isInternetPresent = false;
    private JSONParser jsonParser = new JSONParser();
    private RecyclerView recyclerView;
    private RelativeLayout rel_con_des;
    private RelativeLayout r3_contact,r4_description;
    private LinearLayout r5_pdfdoc;
    private ConnectionDetector connectionDetector;
    /**
     * pdf, document and video_url start empty so that taps on the file icons before the detail
     * request finishes take the no-document branch; optString keeps them non-null afterwards,
     * since it returns an empty string for a missing key.
     */
    private String video_url="";
    private String pdf="";
    private String document="";
    private ArrayList<String> imagearray=new ArrayList<>();
    private String unique_id;
    private String id;
    private String service_type;
    private String Image="";
    /**
     * This is the same list handed to Image_adapter, so what is added here is what the thumbnail
     * row shows once the adapter is set in GetDetailAsynk.
     */
    private  ArrayList<ListModel> imagelist=new ArrayList<>();
    /**
     * Rows from the CaseList response; only the first row's id is used, to pick which case's
     * details to load.
     */
    private  ArrayList<ListModel> arrayList=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_detail_fragment, container, false);

        // findId must run before the check below, because it is what sets isInternetPresent;
        // without a connection no request runs and the layout stays as inflated.
        findId();
        if (isInternetPresent) {
            new GetDataList().execute();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Reads the stored ids, binds every view the tasks and click handler use, registers click
     * listeners and records the connectivity state. It must run after inflation, since the lookups
     * go through view, while the toolbar is looked up in the host activity rather than in this
     * fragment's layout.
     */
    private void findId() {

        // The context is only available once the fragment is attached
        unique_id = BMSPrefs.getString(getContext(), "unique_id");
        // This is only the starting value; GetDataList later replaces it with the first CaseList
        // row's id before the detail request uses it.
        id = BMSPrefs.getString(getContext(), "id");
        service_type = BMSPrefs.getString(getContext(), "service_type");
        no_content_placeholder=(TextView)view.findViewById(R.id.no_content_placeholder);
        rel_con_des=(RelativeLayout) view.findViewById(R.id.rel_con_des);

        r4_description=(RelativeLayout) view.findViewById(R.id.rel_con_des);
        r3_contact=(RelativeLayout) view.findViewById(R.id.r3_contact);

        r5_pdfdoc=(LinearLayout)view.findViewById(R.id.r5_pdfdoc);
        connectionDetector = new ConnectionDetector(getContext());
        isInternetPresent = connectionDetector.isConnectingToInternet();

        main_image = (ImageView) view.findViewById(R.id.main_image);
        sub_image1 = (ImageView) view.findViewById(R.id.sub_image1);
        sub_image2 = (ImageView) view.findViewById(R.id.sub_image2);
        sub_image3 = (ImageView) view.findViewById(R.id.sub_image3);
        sub_image4 = (ImageView) view.findViewById(R.id.sub_image4);
        img_pdf=(ImageView)view.findViewById(R.id.img_pdf);
        web_contact=(WebView)view.findViewById(R.id.detail);
        web_description=(WebView)view.findViewById(R.id.web_description);
        img_doc=(ImageView)view.findViewById(R.id.img_doc);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        recyclerView=(RecyclerView)view.findViewById(R.id.recycle_image);
        videoView=(WebView)view.findViewById(R.id.web_video_view);
        // Each of these taps is routed to onClick below.
        sub_image1.setOnClickListener(this);
        sub_image2.setOnClickListener(this);
        sub_image3.setOnClickListener(this);
        sub_image4.setOnClickListener(this);
        img_pdf.setOnClickListener(this);
        img_doc.setOnClickListener(this);
        rel_main=(RelativeLayout)view.findViewById(R.id.rel_main);
        webview=(WebView)view.findViewById(R.id.WebView);
        // Start with the regular detail content showing and the file viewer hidden; onClick makes
        // the viewer visible when a file icon is tapped.
        rel_main.setVisibility(View.VISIBLE);
        webview.setVisibility(View.GONE);

    }
    /**
     * webview is the viewer for PDF and document files; rel_main holds the regular detail content.
     */
    WebView webview;
    RelativeLayout rel_main;
    @Override
    public void onPause() {
        // Hiding the file viewer on pause means a file opened from an icon is no longer shown when
        // the fragment comes back.
        webview.setVisibility(View.GONE);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View view) {
        // Only the PDF and document icons have cases; the sub-image taps registered in findId
        // reach this method but match no case.
        int id = view.getId();
        switch (id) {
            case R.id.img_pdf:
                // An empty pdf means either the detail request has not finished yet or the
                // response had no pdf key, since optString yields an empty string for a missing
                // key.
                if (pdf.isEmpty())
                {
                    Toast.makeText(getContext(),getResources().getString(R.string.no_document_found),Toast.LENGTH_SHORT).show();
                }

                else {
                    if (isInternetPresent) {
                        String url = pdf;
                        webview.setVisibility(View.VISIBLE);
                        webview.getSettings().setJavaScriptEnabled(true);
                        webview.getSettings().setAllowFileAccess(false);
                        webview.setVerticalScrollBarEnabled(true);
                        // Uri.encode percent-encodes the file URL so it can sit inside the
                        // viewer's url query parameter; for example a & in the file URL becomes
                        // %26 and a / becomes %2F, so the file's own query string does not split
                        // the viewer's parameters.
                        webview.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.img_doc:
                if (document.isEmpty())
                {
                    Toast.makeText(getContext(),getResources().getString(R.string.no_document_found),Toast.LENGTH_SHORT).show();
                }

                else {
                    // Same flow as the PDF case, using the document URL instead.
                    if (isInternetPresent) {
                        String url = document;
                        webview.setVisibility(View.VISIBLE);
                        webview.getSettings().setJavaScriptEnabled(true);
                        webview.getSettings().setAllowFileAccess(false);
                        webview.getSettings().setJavaScriptEnabled(true);

                        webview.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }
    /**
     * Binds each ListModel's image URL into a thumbnail; as an inner class it can reach the
     * fragment's main_image, so a tap swaps the larger image.
     */
    public class Image_adapter extends RecyclerView.Adapter<Image_adapter.MyViewHolder> {
        private Context context;
        /**
         * Replaced by the constructor argument, so the adapter reads the list it is given, here
         * the fragment's imagelist.
         */
        private ArrayList<ListModel> imagelist = new ArrayList<>();
        public Image_adapter(Context context, ArrayList<ListModel> imagelist) {

            this.context = context;
            this.imagelist = imagelist;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_adapter, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            final ListModel listModel = imagelist.get(position);
            // Picasso loads the URL asynchronously and shows dummy_home if loading fails.
            Picasso.with(context).load(listModel.getImage()).error(R.drawable.dummy_home).into(holder.imageView);

            // Tapping a thumbnail shows it as the main image
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads imagelist at tap time, using the position captured when this holder
                    // was bound.
                    Picasso.with(getActivity()).load(imagelist.get(position).getImage()).error(R.drawable.dummy_home).into(main_image);
                }
            });

        }

        @Override
        public int getItemCount() {
            return imagelist.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private LinearLayout linearLayout,linearLayout1;
            public MyViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.subimage);
            }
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
     * Fetches the CaseList rows for the stored user and picks the id whose details GetDetailAsynk
     * loads next.
     */
    private class GetDataList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://mycity.example/Api/CaseList";
            HashMap<String, String> param = new HashMap<>();
            try {
                param.put("submit","CaseList");
                param.put("user_id", unique_id);
                param.put("service_type", "7");

                // Any failure here or in parsing, including a missing Result array, is caught
                // below, leaving arrayList with whatever rows were added before the failure.
                jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
                response = jsonObject.toString();
                JSONObject jo=new JSONObject(response);
                JSONArray jsonArray = jo.getJSONArray("Result");
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    read=jsonObject1.optString("read");
                    // Each row overwrites the id field, so after the loop it holds the last row's
                    // id; onPostExecute resets it from the first row before it is used.
                    id=jsonObject1.optString("id");
                    name=jsonObject1.optString("name");
                    image=jsonObject1.optString("image");
                    add_date=jsonObject1.optString("add_date");
                    case_id=jsonObject1.optString("case_id");
                    ListModel listModel=new ListModel();
                    listModel.setRead(read);
                    listModel.setId(id);
                    listModel.setName(name);
                    listModel.setImage(image);
                    listModel.setDate(add_date);
                    listModel.setCase_id(case_id);
                    arrayList.add(listModel);
                }
                // notification is read after the rows, so a response without it still keeps the
                // rows already added and only total is left unset.
                JSONObject jb=jo.getJSONObject("notification");
              total = jb.optString("total");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The caller only uses arrayList, not this returned string.
            return response;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                // With no rows, id is stored as "0" and the detail request still runs with that
                // value; otherwise the first row's id is stored, so rows with ids 12 and 15 give
                // "12".
                if(arrayList.isEmpty()) {
                    BMSPrefs.putString(getContext(),"id","0");
                }else {
                    BMSPrefs.putString(getContext(),"id",arrayList.get(0).getId());
                }
                // Reading id back from BMSPrefs keeps the field and the stored value equal before
                // GetDetailAsynk reads it.
                id = BMSPrefs.getString(getContext(), "id");
                // Starting the detail task here chains the two requests, so the detail request
                // never starts before the list result is known.
                new GetDetailAsynk().execute();

            } catch (Exception ex) {
                Toast.makeText(getActivity(), R.string.no_info_available,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the CaseDetails for id and fills the detail views, or shows the placeholder when the
     * response, its Result object or its details object is absent.
     */
    private class GetDetailAsynk extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Replaces pDialog with a new dialog; the list task's dialog was already dismissed in
            // its onPostExecute, so onDestroyView only needs to handle this one.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = "https://mycity.example/Api/CaseDetails";
            HashMap<String, String> param = new HashMap<>();

            try {
                // Cleared before the request so images from an earlier load are not kept alongside
                // the new ones.
                imagelist.clear();
                param.put("submit", "CaseDetails");
                param.put("user_id", unique_id);
                param.put("id", id);
                param.put("service_type", "7");
                jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
                response = jsonObject.toString();


            } catch (Exception ex) {

                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing())
                pDialog.dismiss();

            super.onPostExecute(s);
            try {
                // A null s gets the same placeholder and toast as an empty result, handled in the
                // else branch at the end.
                if (s != null) {
                    JSONObject jo=new JSONObject(s);
                    JSONObject jb=jo.optJSONObject("Result");
                    // optJSONObject returns null both when Result is absent and when it is not an
                    // object, so either case gets the placeholder.
                    if(jb == null) {
                        rel_con_des.setVisibility(View.GONE);
                        r5_pdfdoc.setVisibility(View.GONE);
                        no_content_placeholder.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), R.string.no_info_available,Toast.LENGTH_SHORT).show();
                    }else {
                        JSONObject jbo = jb.optJSONObject("details");
                        if(jbo == null) {
                            rel_con_des.setVisibility(View.GONE);
                            r5_pdfdoc.setVisibility(View.GONE);
                            no_content_placeholder.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), R.string.no_info_available,Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // getJSONObject throws if notification is missing; that is caught by
                            // the outer handler, which only logs, so the views keep their earlier
                            // visibility.
                            JSONObject jbb = jb.getJSONObject("notification");
                            total = jbb.optString("total");
                            description = jbo.optString("description");
                            pdf = jbo.optString("pdf");
                            document = jbo.optString("document");
                            video_url = jbo.optString("video");

                            // getJSONArray also throws if images is missing, with the same outcome
                            // as a missing notification.
                            JSONArray array = jbo.getJSONArray("images");
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject jsonObject1 = array.getJSONObject(j);
                                Image = jsonObject1.optString("image");
                                // Entries with an empty image string are skipped, so the thumbnail
                                // count can be below the array length; three entries with one
                                // blank give two thumbnails.
                                if (!Image.isEmpty()) {
                                    ListModel listModel = new ListModel();
                                    listModel.setImage(Image);
                                    imagelist.add(listModel);
                                }
                            }

                            // These are made visible before the description check below, which may
                            // hide rel_con_des again.
                            rel_con_des.setVisibility(View.VISIBLE);
                            r5_pdfdoc.setVisibility(View.VISIBLE);
                            no_content_placeholder.setVisibility(View.GONE);
                            try {
                                // A new adapter and horizontal layout manager are set on each load
                                // rather than notifying an earlier adapter.
                                image_adapter = new Image_adapter(getContext(), imagelist);
                                linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                recyclerView.setAdapter(image_adapter);

                                // Icons show whether a URL is present; onClick makes the same
                                // empty check before opening the viewer.
                                if (document.isEmpty()) {
                                    img_doc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.no_doc));
                                } else {
                                    img_doc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.doc));
                                }
                                if (pdf.isEmpty()) {
                                    img_pdf.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.no_pdf));
                                } else {
                                    img_pdf.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pdf));
                                }

                                // Text that is empty or the literal string null counts as no
                                // description; the description section is then hidden and the
                                // placeholder shown.
                                if (!description.isEmpty() && !description.equalsIgnoreCase("null") && description != null) {
                                    web_description.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
                                    web_description.getSettings().setJavaScriptEnabled(true);
                                    web_description.getSettings().setAllowFileAccess(false);
                                    web_description.setWebChromeClient(new WebChromeClient());
                                    web_description.setWebViewClient(new WebViewClient());

                                    // Stretch fixed three-digit widths to the full view width
                                    description = description.replaceAll("width=\"[0-9][0-9][0-9]\"", "width=\"100%\"");
                                    // For example width="560" becomes width="100%", while
                                    // width="80" and width="1200" stay as they are, because the
                                    // pattern needs exactly three digits between the quotes. With
                                    // a null base URL, relative links in the markup have no page
                                    // to resolve against.
                                    web_description.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
                                } else {
                                    rel_con_des.setVisibility(View.GONE);
                                    no_content_placeholder.setVisibility(View.VISIBLE);
                                }

                                // An empty video URL hides the video view; otherwise the URL is
                                // loaded as a page with JavaScript on and media allowed to start
                                // without a user gesture.
                                if (video_url.isEmpty()) {
                                    videoView.setVisibility(View.GONE);
                                } else {
                                    videoView.setWebViewClient(new WebViewClient());
                                    videoView.getSettings().setJavaScriptEnabled(true);
                                    videoView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                                    videoView.getSettings().setPluginState(WebSettings.PluginState.ON);
                                    videoView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                                    videoView.setWebChromeClient(new WebChromeClient());
                                    videoView.loadUrl(video_url);
                                }
                            } catch (Exception e) {
                                // A failure while filling these views is logged and the steps
                                // after it are skipped, but the visibility set just above stays.
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    // Same placeholder and toast as a missing Result, for a null response string.
                    rel_con_des.setVisibility(View.GONE);
                    r5_pdfdoc.setVisibility(View.GONE);
                    no_content_placeholder.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), R.string.no_info_available,Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
