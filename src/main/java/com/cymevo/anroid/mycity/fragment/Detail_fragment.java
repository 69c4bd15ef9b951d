/*
 * Shows the details of one case. On creation it reads the user id, case id and service type from
 * preferences and binds its views; if a connection is found, it starts GetDetailAsynk, which posts
 * them to the case-details endpoint. The JSON reply fills a thumbnail list, a total in the
 * activity toolbar, an HTML description, an optional video and the pdf and document icons, or
 * shows a placeholder when details are missing. Tapping a thumbnail loads it into the main image,
 * and tapping the pdf or document icon opens that file in an online viewer inside a full-size
 * WebView that is otherwise hidden. The task writes pdf, document and imagelist, which the click
 * handlers and the adapter read afterwards.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevo.anroid.mycity.R;
import com.cymevo.anroid.mycity.activity.MainActivity;
import com.cymevo.anroid.mycity.config.Configclass;
import com.cymevo.anroid.mycity.json.JSONParser;
import com.cymevo.anroid.mycity.modelclass.ListModel;
import com.cymevo.anroid.mycity.util.BMSPrefs;
import com.cymevo.anroid.mycity.util.ConnectionDetector;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Detail_fragment extends Fragment implements View.OnClickListener {

    private WebView web_contact, web_description;
    private View view;
    private LinearLayout lin_backimage;
    private ImageView main_image, sub_image1, sub_image2, sub_image3, sub_image4, img_pdf, img_doc;
    private WebView videoView;
    /**
     * These start as empty strings rather than null, so onClick's isEmpty checks work if the user
     * taps before the reply arrives or after a request fails.
     */
    private String video_url = "", pdf = "", Image = "", document = "";
    private ImageView toolbarLogo;
    private TextView toolbarText;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressDialog pDialog;
    private TextView total_txt, no_content_placeholder;
    /**
     * These three come from preferences in findId and are sent unchanged as POST parameters.
     */
    private String unique_id;
    private String id;
    private String service_type;
    RelativeLayout rel_main;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ArrayList<String> imagearray = new ArrayList<>();
    private RelativeLayout r3_contact, r4_description;
    private LinearLayout r5_pdfdoc;
    private Image_adapter image_adapter;
    /**
     * response stays null until a request succeeds, and doInBackground returns it even after an
     * exception, so a first failed request reaches onPostExecute as null and takes the no-info
     * branch.
     */
    private String description,contact,response;
    private ConnectionDetector connectionDetector;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout rel_con_des;
    /**
     * This is sampled once, in findId; onClick reuses the stored value instead of checking the
     * connection again.
     */
    private boolean isInternetPresent = false;
    WebView webview;
    /**
     * The adapter holds this same list object, so it is cleared at the start of each request and
     * refilled in onPostExecute before the adapter is attached.
     */
    private ArrayList<ListModel> imagelist = new ArrayList<>();
    private JSONObject jsonObject;
    private JSONParser jsonParser = new JSONParser();

    private String total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_detail_fragment, container, false);
        findId();
        if (isInternetPresent) {
            new GetDetailAsynk().execute();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void findId() {

        // The context is only available once the fragment is attached
        unique_id = BMSPrefs.getString(getContext(), "unique_id");
        id = BMSPrefs.getString(getContext(), "id");
        service_type = BMSPrefs.getString(getContext(), "service_type");
        // The toolbar views belong to the hosting activity's layout, not this fragment's, so that
        // layout must contain toolbar_text, toolbar_logo and frame_toolbar.
        toolbarText = (TextView) getActivity().findViewById(R.id.toolbar_text);
        toolbarLogo = (ImageView) getActivity().findViewById(R.id.toolbar_logo);
        FrameLayout frame_toolbar = (FrameLayout) getActivity().findViewById(R.id.frame_toolbar);
        frame_toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        toolbarLogo.setVisibility(View.GONE);
        toolbarText.setVisibility(View.VISIBLE);
        // The fragment must be created with arguments that carry a "heading" string; with no
        // arguments, getArguments returns null and this call throws.
        String toolbarHeading = getArguments().getString("heading");
        toolbarText.setText(toolbarHeading);
        no_content_placeholder = (TextView) view.findViewById(R.id.no_content_placeholder);
        rel_con_des = (RelativeLayout) view.findViewById(R.id.rel_con_des);
        r4_description = (RelativeLayout) view.findViewById(R.id.rel_con_des);
        r3_contact = (RelativeLayout) view.findViewById(R.id.r3_contact);
        r5_pdfdoc = (LinearLayout) view.findViewById(R.id.r5_pdfdoc);
        connectionDetector = new ConnectionDetector(getContext());
        isInternetPresent = connectionDetector.isConnectingToInternet();
        main_image = (ImageView) view.findViewById(R.id.main_image);
        sub_image1 = (ImageView) view.findViewById(R.id.sub_image1);
        sub_image2 = (ImageView) view.findViewById(R.id.sub_image2);
        sub_image3 = (ImageView) view.findViewById(R.id.sub_image3);
        sub_image4 = (ImageView) view.findViewById(R.id.sub_image4);
        img_pdf = (ImageView) view.findViewById(R.id.img_pdf);
        web_contact = (WebView) view.findViewById(R.id.detail);
        web_description = (WebView) view.findViewById(R.id.web_description);
        img_doc = (ImageView) view.findViewById(R.id.img_doc);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The total counter is looked up inside the activity toolbar, so onPostExecute writes the
        // notification total outside the fragment's own view.
        total_txt = (TextView) toolbar.findViewById(R.id.txt_count);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_image);
        videoView = (WebView) view.findViewById(R.id.web_video_view);
        sub_image1.setOnClickListener(this);
        sub_image2.setOnClickListener(this);
        sub_image3.setOnClickListener(this);
        sub_image4.setOnClickListener(this);
        img_pdf.setOnClickListener(this);
        img_doc.setOnClickListener(this);
        rel_main = (RelativeLayout) view.findViewById(R.id.rel_main);
        webview = (WebView) view.findViewById(R.id.WebView);
        // The full-size WebView starts hidden so the detail layout shows; only onClick reveals it,
        // to display a pdf or document.
        rel_main.setVisibility(View.VISIBLE);
        webview.setVisibility(View.GONE);

    }

    @Override
    public void onPause() {
        // The viewer is hidden when the fragment pauses, so on return the detail layout shows
        // again instead of the last opened document.
        webview.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The cast needs the host to be MainActivity, whose ab field supplies the back-arrow
        // indicator each time the fragment resumes.
        super.onResume();
        ((MainActivity) getActivity()).ab.setHomeAsUpIndicator(R.drawable.ic_back);
    }


    @Override
    public void onClick(View view) {
        // Only the pdf and document icons are matched here; both test the value parsed from the
        // last reply and the connection state stored in findId.
        switch (view.getId()) {

            case R.id.img_pdf:
                if (!pdf.isEmpty()) {
                    if (isInternetPresent) {
                        webview.setVisibility(View.VISIBLE);
                        webview.getSettings().setJavaScriptEnabled(true);
                        webview.getSettings().setAllowFileAccess(true);
                        webview.setVerticalScrollBarEnabled(true);
                        // Uri.encode percent-encodes the file address, so characters such as "&"
                        // or "?" in it stay inside the viewer's url parameter; unencoded,
                        // "a.pdf?x=1&y=2" would split off "y=2" as a separate viewer parameter.
                        webview.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(pdf));
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_document_found), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.img_doc:
                // This branch mirrors the pdf case, using the document address parsed from the
                // reply.
                if (!document.isEmpty()) {
                    if (isInternetPresent) {
                        webview.setVisibility(View.VISIBLE);
                        webview.getSettings().setJavaScriptEnabled(true);
                        webview.getSettings().setAllowFileAccess(true);
                        webview.getSettings().setJavaScriptEnabled(true);
                        webview.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(document));
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_document_found), Toast.LENGTH_SHORT).show();
                }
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

    /**
     * This runs the detail request off the main thread; the varargs passed to execute are not
     * used, and the request reads only fields set in findId.
     */
    private class GetDetailAsynk extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute or
            // onDestroyView dismisses it.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = Configclass.Detail_Url;
            HashMap<String, String> param = new HashMap<String, String>();
            try {
                // The shared list is emptied before the request, so a repeated run does not append
                // thumbnails to the previous ones.
                imagelist.clear();
                param.put("submit", "CaseDetails");
                param.put("user_id", unique_id);
                param.put("id", id);
                param.put("service_type", service_type);
                // If makeHttpRequest throws or returns null, the exception is caught and response
                // keeps its previous value.
                jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
                response = jsonObject.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before any parsing, so it closes even when the parsing below
            // throws.
            if (pDialog.isShowing())
                pDialog.dismiss();
            super.onPostExecute(s);

            try {

                if (s != null) {
                    JSONObject jb = new JSONObject(s);

                    // A null reply, a missing "Result" object and a missing "details" object all
                    // end in the same placeholder and toast.
                    JSONObject jbb1 = jb.optJSONObject("Result");
                    if (jbb1 != null) {
                        JSONObject jbo = jbb1.optJSONObject("details");
                        if (jbo != null) {
                            // getJSONObject and getJSONArray throw when "notification" or "images"
                            // is absent; that skips straight to the outer catch, leaving the views
                            // as they were.
                            JSONObject jbb = jbb1.getJSONObject("notification");
                            total = jbb.optString("total");
                            description = jbo.optString("description");
                            pdf = jbo.optString("pdf");
                            document = jbo.optString("document");
                            video_url = jbo.optString("video");
                            JSONArray array = jbo.getJSONArray("images");
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject jsonObject1 = array.getJSONObject(j);
                                Image = jsonObject1.optString("image");
                                // Blank image entries are skipped; for example, entries "a.jpg",
                                // "" and "b.jpg" yield two thumbnails.
                                if (!Image.isEmpty()) {
                                    ListModel listModel = new ListModel();
                                    listModel.setImage(Image);
                                    imagelist.add(listModel);
                                }
                            }
                            // The content sections are made visible first; the description check
                            // below may hide them again.
                            rel_con_des.setVisibility(View.VISIBLE);
                            r5_pdfdoc.setVisibility(View.VISIBLE);
                            no_content_placeholder.setVisibility(View.GONE);
                            try {
                                total_txt.setText(total);
                                image_adapter = new Image_adapter(getContext(), imagelist);
                                linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                recyclerView.setAdapter(image_adapter);

                                // Each icon is set with the same isEmpty test that onClick
                                // applies, so a greyed icon always matches the "no document"
                                // toast.
                                if (document.isEmpty())
                                    img_doc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.no_doc));
                                else
                                    img_doc.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.doc));
                                if (pdf.isEmpty())
                                    img_pdf.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.no_pdf));
                                else
                                    img_pdf.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pdf));

                                // optString returns the text "null" for a JSON null value, so that
                                // case is treated like an empty description.
                                if (description.isEmpty() ||description.equalsIgnoreCase("null")|| description == null) {
                                    rel_con_des.setVisibility(View.GONE);
                                    no_content_placeholder.setVisibility(View.VISIBLE);
                                } else {
                                    web_description.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
                                    web_description.getSettings().setJavaScriptEnabled(true);
                                    web_description.getSettings().setAllowFileAccess(true);
                                    web_description.setWebChromeClient(new WebChromeClient());
                                    web_description.setWebViewClient(new WebViewClient());
                                    // stretch fixed three-digit widths to the full view width
                                    description = description.replaceAll("width=\"[0-9][0-9][0-9]\"", "width=\"100%\"");
                                    // The replace turns width="640" into width="100%", but leaves
                                    // width="80" and width="1280" alone, because exactly three
                                    // digits must match. A null base URL loads the HTML with an
                                    // about:blank base.
                                    web_description.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
                                }
                                // An empty video field hides the video WebView; otherwise the
                                // address is loaded as a web page, not played as a media file.
                                if (video_url.isEmpty()) {
                                    videoView.setVisibility(View.GONE);
                                } else {

                                    videoView.setWebViewClient(new WebViewClient());
                                    videoView.getSettings().setJavaScriptEnabled(true);
                                    videoView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                                    videoView.getSettings().setPluginState(WebSettings.PluginState.ON);
                                    // Turning off the user-gesture requirement lets the loaded
                                    // page start playback without a tap.
                                    videoView.getSettings().setMediaPlaybackRequiresUserGesture(false);

                                    videoView.setWebChromeClient(new WebChromeClient());
                                    videoView.loadUrl(video_url);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            rel_con_des.setVisibility(View.GONE);
                            r5_pdfdoc.setVisibility(View.GONE);
                            no_content_placeholder.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), R.string.no_info_available, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        rel_con_des.setVisibility(View.GONE);
                        r5_pdfdoc.setVisibility(View.GONE);
                        no_content_placeholder.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), R.string.no_info_available, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    rel_con_des.setVisibility(View.GONE);
                    r5_pdfdoc.setVisibility(View.GONE);
                    no_content_placeholder.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), R.string.no_info_available, Toast.LENGTH_SHORT).show();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Image_adapter is an inner, non-static class, so its click handler can write into the
     * fragment's main_image.
     */
    public class Image_adapter extends RecyclerView.Adapter<Image_adapter.MyViewHolder> {
        private Context context;
        private ArrayList<ListModel> imagelist = new ArrayList<>();

        public Image_adapter(Context context, ArrayList<ListModel> imagelist) {

            this.context = context;
            // The fragment's list is kept by reference, not copied, so clearing it in
            // doInBackground also empties what the adapter reads.
            this.imagelist = imagelist;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_adapter, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            ListModel listModel = imagelist.get(position);

            // Picasso loads the image asynchronously, and any failed load shows dummy_home
            // instead.
            Picasso.with(context).load(listModel.getImage())
                    .error(R.drawable.dummy_home)
                    .into(holder.imageView);
            // A new listener is set on each bind and captures the position from that bind, so
            // recycled holders get the position of their current row.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Picasso.with(getActivity()).load(imagelist.get(position).getImage())
                            .error(R.drawable.dummy_home)
                            .into(main_image);
                }
            });

        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so an empty images array shows no thumbnails.
            return imagelist.size();
        }

        /**
         * Only the subimage view is bound; the holder's other fields are never assigned.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private LinearLayout linearLayout, linearLayout1;

            public MyViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.subimage);
            }
        }
    }


}
