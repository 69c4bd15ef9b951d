/*
 * Hosts the app's single content frame and its side drawer, and swaps fragments into R.id.frame
 * when a drawer link, the toolbar's navigation icon or the back key is pressed. onCreate builds
 * the toolbar, the drawer, the view references and the click listeners in that order, then shows
 * Home_fragment. The fields isBackShown, bundle and fragmentManager are rewritten by onClick,
 * onBackPressed and the inner task, so the toolbar icon acts on whichever of them ran last. Back
 * presses send most secondary screens to a new Home_fragment, and a counter of presses on Home
 * closes the activity on the third. GetDataList posts a case-list request off the UI thread, keeps
 * the parsed items and opens Detail_fragment for the first one.
 */
package com.cymevo.anroid.mycity.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevo.anroid.mycity.R;
import com.cymevo.anroid.mycity.fragment.ContactUsFragment;
import com.cymevo.anroid.mycity.fragment.Detail_fragment;
import com.cymevo.anroid.mycity.fragment.DidYouKnow_fragment;
import com.cymevo.anroid.mycity.fragment.Home_fragment;
import com.cymevo.anroid.mycity.fragment.MoreSupportFragment;
import com.cymevo.anroid.mycity.json.JSONParser;
import com.cymevo.anroid.mycity.modelclass.ListModel;
import com.cymevo.anroid.mycity.util.BMSPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maintains the main activity of the app. Handles all actions relating to side menu.
 */

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public RelativeLayout rel_toolbar;
    public FrameLayout frame_toolbar;
    /**
     * When true, the toolbar navigation icon behaves as a back button and calls onBackPressed;
     * when false it opens the drawer. Drawer links to secondary screens set it, and returning to
     * Home clears it.
     */
    public boolean isBackShown = false;
    public ActionBar ab; //main actionbar
    TextView total_txt;
    /**
     * Read once in FindID and sent as the user_id parameter of the case-list request.
     */
    String unique_id;
    /**
     * One Bundle shared by every fragment this activity opens; each screen overwrites its
     * "heading" key just before passing it with setArguments.
     */
    Bundle bundle = new Bundle();

    /**
     * Counts back presses made while Home_fragment is in the frame; only onBackPressed changes it,
     * and it wraps from 3 to 0.
     */
    private int backcounter = 0;

    //inititalize all important components to be used in process
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private LinearLayout ln_home;
    private LinearLayout ln_about;
    private LinearLayout ln_know;
    private LinearLayout l_logout;
    private LinearLayout l_moreabout;
    private JSONObject jsonObject;
    private Intent intent;
    private JSONParser jsonParser = new JSONParser();
    /**
     * Filled by GetDataList.doInBackground on a worker thread and read by onPostExecute on the UI
     * thread after the task completes.
     */
    private ArrayList<ListModel> arrayList = new ArrayList<>(); // arraylist
    /**
     * Scratch fields the background task writes for each parsed item, and loginid, which logout
     * reads from preferences.
     */
    private String read, id, image, name, add_date, case_id, total, response, loginid;
    /**
     * Created and shown in GetDataList.onPreExecute; onPostExecute and onDestroy dismiss it only
     * while it is showing.
     */
    private ProgressDialog pDialog;
    /**
     * Holds the fragment found in the frame by the latest onBackPressed call.
     */
    private Fragment fragment;

    private FragmentTransaction ft; //Fragment transaction object
    private String tag;
    private ImageView toolbarLogo;
    private TextView toolbarText, versionNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: setToolBar must run before the toolbar is used, setNavigationDrawer
        // assigns drawerLayout before FindID's listener can read it, and FindID must fill the ln_*
        // fields before setListener attaches to them, or a NullPointerException follows.
        setToolBar();//setting the toolbar
        setNavigationDrawer(); //setting the navigation view
        FindID(); //find the component ID for every components
        setListener(); //set listener for every component

        //show the current app version name if one is available
        if (!getVersionName().isEmpty())
            versionNameText.setText("Version: " + getVersionName());

        //home fragment
        fragmentManager = getSupportFragmentManager();
        // The first Home_fragment is not added to the back stack, so a back press never pops the
        // frame to empty.
        fragmentTransaction = fragmentManager.beginTransaction();
        Home_fragment home_fragment = new Home_fragment();
        fragmentTransaction.replace(R.id.frame, home_fragment);
        fragmentTransaction.commit();

    }

    /* Find the component id  */
    private void FindID() {
        unique_id     = BMSPrefs.getString(this, "unique_id"); // get the current active user id from the SharedPreference
        toolbar       = (Toolbar) findViewById(R.id.toolbar); //toolbar
        rel_toolbar   = (RelativeLayout) findViewById(R.id.rel_toolbar); //relative layout for the toolbar
        frame_toolbar = (FrameLayout) findViewById(R.id.frame_toolbar); //frame layout for the toolbar
        ln_home       = (LinearLayout) findViewById(R.id.l_home); //link to take to the home page
        ln_about      = (LinearLayout) findViewById(R.id.l_about); //link to take to the contact us page
        ln_know       = (LinearLayout) findViewById(R.id.l_youknow); //link to take to the "did you know" page
        l_logout      = (LinearLayout) findViewById(R.id.l_logout); // link to log the user out
        l_moreabout   = (LinearLayout) findViewById(R.id.l_moreabout); // link to take to the more support page
        versionNameText = (TextView) findViewById(R.id.txt_version); //version number location
        toolbarText   = (TextView) findViewById(R.id.toolbar_text); //text on toolbar
        toolbarLogo   = (ImageView) findViewById(R.id.toolbar_logo); //toolbar logo

        //navigation icon goes back when a back arrow is shown, otherwise opens the drawer if it is closed
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.print("onclick");
                if (isBackShown) {
                    onBackPressed();
                } else {
                    // Checks both START and LEFT gravities so the drawer counts as open whichever
                    // side flag it was attached with.
                    if (!drawerLayout.isDrawerOpen(Gravity.START | Gravity.LEFT))
                        drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    private void setListener() {
        ln_home.setOnClickListener(this);
        ln_about.setOnClickListener(this);
        ln_know.setOnClickListener(this);
        l_logout.setOnClickListener(this);
        l_moreabout.setOnClickListener(this);
    }

    private void setToolBar() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb); //set the toolbar
        ab = getSupportActionBar();
        // Starts with the menu icon; the Home paths in onClick and onBackPressed put this same
        // icon back after a back arrow was shown.
        ab.setHomeAsUpIndicator(R.drawable.menu);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void setNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout); //initiate navigation drawer
        NavigationView navView = (NavigationView) findViewById(R.id.navigation);
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                boolean fragmentTransaction = false;
                Fragment fragment = null;
                // no menu item selects a fragment
                menuItem.getItemId();
                // The local named fragmentTransaction is a flag, not a transaction: only when it
                // is true is the chosen fragment swapped in and the drawer closed, and it is also
                // the value returned to the NavigationView.
                if (fragmentTransaction) {
                    isBackShown = true;
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
                    drawerLayout.closeDrawers();
                }
                return fragmentTransaction;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar menu items
        switch (item.getItemId()) {
            // The home icon only ever opens the drawer here; returning true for every item marks
            // all menu selections as handled.
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
        }
        return true;
    }

    /*
        This is the method to replace fragments within the main activity while maintaining a reference to it in the layout
        @param fragment - this is the fragment you want to show
        @param bundle - these are the arguments to set on the fragment
        @param isAddToBackStack this variable tells us whether to keep record of fragment in back stack or not
     */
    public void replaceFragment(Fragment fragment, Bundle bundle, boolean isAddToBackStack) {

        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        // The simple class name serves as both the fragment tag and the back-stack entry name, for
        // example "ContactUsFragment" for a ContactUsFragment, so findFragmentByTag or
        // popBackStack can use that string.
        tag = fragment.getClass().getSimpleName();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction(); //fragment object for transaction
        ft.replace(R.id.frame, fragment, tag);
        // With isAddToBackStack false the replaced fragment cannot be restored by the back key.
        if (isAddToBackStack) {
            ft.addToBackStack(tag);
        }
        // Asks the framework to keep this fragment instance when the activity is recreated for a
        // configuration change.
        fragment.setRetainInstance(true);

        // commit() throws IllegalStateException once the activity has saved its state, and marks
        // ft as committed. The fallback applies the same change in a new transaction, which can be
        // lost if the activity is later restored.
        try {
            ft.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            // A new transaction is built because the one whose commit threw cannot be committed
            // again.
            ft = fragmentManager.beginTransaction().replace(R.id.frame, fragment, tag);
            if (isAddToBackStack) {
                ft.addToBackStack(tag);
            }
            ft.commitAllowingStateLoss();
        }

    }

    /*
        This method controls the transaction of Fragments
     */
    @Override
    public void onClick(View view) {
        // Each branch below builds a replace transaction on R.id.frame, adds it to the back stack
        // and closes the drawer, except logout, which clears stored data and shows the logged-out
        // dialog.
        switch (view.getId()) {
            case R.id.l_home:
                // Home shows the menu icon and logo again, and the toolbar icon opens the drawer.
                ab.setHomeAsUpIndicator(R.drawable.menu);
                toolbarText.setVisibility(View.GONE);
                toolbarLogo.setVisibility(View.VISIBLE);
                isBackShown = false;
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                Home_fragment home_fragment = new Home_fragment();
                fragmentTransaction.replace(R.id.frame, home_fragment);
                // Unlike onCreate, this Home transaction is added to the back stack, so each tap
                // on Home adds another entry.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.l_about:
                isBackShown = true;
                // The heading key is written into the shared bundle before the fragment receives
                // it, so the fragment reads "Contact Us" from its arguments.
                bundle.putString("heading", "Contact Us");
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // Enter and exit animations must be set before replace for them to apply to that
                // operation.
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);              //insert Animation
                ContactUsFragment contactUsFragment = new ContactUsFragment();
                fragmentTransaction.replace(R.id.frame, contactUsFragment);
                fragmentTransaction.addToBackStack(null);
                // Arguments are attached after replace but before commit, which is allowed because
                // the fragment is not yet attached until the transaction runs.
                contactUsFragment.setArguments(bundle);
                fragmentTransaction.commit();

                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.l_youknow:
                isBackShown = true;
                // Sets the heading the DidYouKnow_fragment reads from its arguments.
                bundle.putString("heading", "Did You Know?");
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);              //insert Animation
                DidYouKnow_fragment didYouKnow_fragment = new DidYouKnow_fragment();
                fragmentTransaction.replace(R.id.frame, didYouKnow_fragment);
                didYouKnow_fragment.setArguments(bundle);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.l_moreabout:
                isBackShown = true;
                // Sets the heading the MoreSupportFragment reads from its arguments.
                bundle.putString("heading", "More Support Detail");
                fragmentManager = getSupportFragmentManager();
                // Uses the ft field rather than fragmentTransaction; both only hold the
                // transaction until commit.
                ft = fragmentManager.beginTransaction(); //fragment transaction
                ft.setCustomAnimations(R.anim.enter, R.anim.exit); //add animation
                MoreSupportFragment moreSupportFragment = new MoreSupportFragment();
                ft.replace(R.id.frame, moreSupportFragment); //replace frame with the fragment
                moreSupportFragment.setArguments(bundle); //pass the arguments
                ft.addToBackStack(null);//add to the backstack of activity
                ft.commit(); //commit transaction

                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.l_logout:
                // The stored employee id is used as a key name in the preferences file opened on
                // the next line.
                loginid = BMSPrefs.getString(getApplicationContext(), "emp_id");
                SharedPreferences sp = getApplicationContext().getSharedPreferences("SALESZEN", MODE_PRIVATE);
                sp.edit().remove(loginid).commit();
                // clear empties every key of that preferences file, including the one removed just
                // before, and commit writes each change synchronously.
                sp.edit().clear().commit();

                drawerLayout.closeDrawer(GravityCompat.START);
                // The drawer is closed first so the dialog is not shown over an open menu.
                showMessageDialog();
                break;
        }
    }

    /*
        We try to control the backpressing of the phone
     */
    @Override
    public void onBackPressed() {
        // An open drawer takes the press first, so a back press never changes screens while the
        // menu is showing.
        if (drawerLayout.isDrawerOpen(Gravity.START | Gravity.LEFT))
            drawerLayout.closeDrawers();
        else {
            // Looks up the fragment now in the frame; when there is none, the framework's default
            // back handling runs instead.
            fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
            if (fragment != null) {
                // Home needs repeated presses to close: with backcounter at 0 the press only
                // counts to 1, at 1 it shows the toast and counts to 2, and at 2 it finishes the
                // activity and the counter wraps to 0.
                if (fragment.getClass().getName().equals("com.cymevo.anroid.mycity.fragment.Home_fragment")) {
                    if (backcounter == 2)
                        finish();
                    else if (backcounter == 1)
                        Toast.makeText(getApplicationContext(), "press again to exit", Toast.LENGTH_SHORT).show();
                    backcounter++;
                    if (backcounter > 2)
                        backcounter = 0;
                }
                // Class names are compared as full strings, so moving or renaming any of these
                // fragment classes silently drops its back handling.
                if (fragment.getClass().getName().equals("com.cymevo.anroid.mycity.fragment.Detail_fragment")) {
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    // The reverse animation pair is used so returning to Home slides the other way
                    // from the forward transitions.
                    fragmentTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                    Home_fragment home_fragment = new Home_fragment();
                    fragmentTransaction.replace(R.id.frame, home_fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    // Returning to Home restores the menu icon, logo and drawer behaviour,
                    // matching the Home branch of onClick.
                    ab.setHomeAsUpIndicator(R.drawable.menu);
                    toolbarText.setVisibility(View.GONE);
                    toolbarLogo.setVisibility(View.VISIBLE);
                    isBackShown = false;
                }
                if (fragment.getClass().getName().equals("com.cymevo.anroid.mycity.fragment.MoreSupportFragment")) {
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                    Home_fragment home_fragment = new Home_fragment();
                    fragmentTransaction.replace(R.id.frame, home_fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    ab.setHomeAsUpIndicator(R.drawable.menu);
                    toolbarText.setVisibility(View.GONE);
                    toolbarLogo.setVisibility(View.VISIBLE);
                    isBackShown = false;
                }
                if (fragment.getClass().getName().equals("com.cymevo.anroid.mycity.fragment.DidYouKnow_fragment")) {
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                    Home_fragment home_fragment = new Home_fragment();
                    fragmentTransaction.replace(R.id.frame, home_fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    ab.setHomeAsUpIndicator(R.drawable.menu);
                    toolbarText.setVisibility(View.GONE);
                    toolbarLogo.setVisibility(View.VISIBLE);
                    isBackShown = false;
                }
                if (fragment.getClass().getName().equals("com.cymevo.anroid.mycity.fragment.ContactUsFragment")) {
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                    Home_fragment home_fragment = new Home_fragment();
                    fragmentTransaction.replace(R.id.frame, home_fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    ab.setHomeAsUpIndicator(R.drawable.menu);
                    toolbarText.setVisibility(View.GONE);
                    toolbarLogo.setVisibility(View.VISIBLE);
                    isBackShown = false;
                }
                // This branch only replaces the frame with Home_fragment and leaves the toolbar
                // icon, logo and isBackShown as they are.
                if (fragment.getClass().getName().equals("com.cymevo.anroid.mycity.fragment.MoreGreatInfo_fragment")) {
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                    Home_fragment home_fragment = new Home_fragment();
                    fragmentTransaction.replace(R.id.frame, home_fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                // Leaving video playback returns to DidYouKnow_fragment, not to Home, with the
                // same heading the drawer link sets.
                if (fragment.getClass().getName().equals("com.cymevo.anroid.mycity.fragment.VideoPlay_fragment")) {
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                    DidYouKnow_fragment didYouKnow_fragment = new DidYouKnow_fragment();
                    bundle.putString("heading", "Did You Know?");
                    didYouKnow_fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frame, didYouKnow_fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    ab.setHomeAsUpIndicator(R.drawable.menu);
                    toolbarText.setVisibility(View.GONE);
                    toolbarLogo.setVisibility(View.VISIBLE);
                    isBackShown = false;
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /*
        This handles dialog pops up when => [user press OK the reset pushs him/her to the login page]
     */
    public void showMessageDialog() {
        //Create and show the dialog
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Not cancellable, so the dialog can only be left through its OK button.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getResources().getString(R.string.logged_out_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the login screen and finishes this activity, so back from login does not
                // return to the logged-out main screen.
                intent = new Intent(getApplicationContext(), Login_activity.class);
                startActivity(intent);
                finish();
            }
        });

        alertDialog.show();
    }

    //this allows us to get the current app versionName
    public String getVersionName() {
        String version = "";
        try {
            // Flag 0 asks only for basic package info, which is enough to read versionName.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns the empty string when the lookup threw, so callers should test isEmpty before
        // showing it.
        return version;
    }

    @Override
    protected void onDestroy() {
        // A request still running must not dismiss its dialog after the window is gone
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /*
        This handles all json parsing using fetching all important components from the json data
     */
    private class GetDataList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            // A non-cancellable dialog keeps the user from acting on the screen until
            // onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://api.example/Api/CaseList";
            HashMap<String, String> param = new HashMap<String, String>();

            try {
                param.put("submit", "CaseList");
                param.put("user_id", unique_id);
                // The request sends three form fields: a fixed submit value, the stored user id,
                // and service type "7", the same type onPostExecute later saves.
                param.put("service_type", "7");
                jsonObject = jsonParser.makeHttpRequest(url, "POST", param);
                // The parser's JSONObject is turned into a string and parsed again, and that
                // string is also what the task passes to onPostExecute.
                response = jsonObject.toString();

                JSONObject object = new JSONObject(response);
                // getJSONArray throws when "Result" is missing or not an array; the catch below
                // then ends parsing and no items are added.
                JSONArray ay = object.getJSONArray("Result");
                for (int i = 0; i < ay.length(); i++) {
                    JSONObject jb = ay.getJSONObject(i);

                    // optString gives an empty string for missing keys, so an item with absent
                    // fields is still added with blank values.
                    read = jb.optString("read");
                    id = jb.optString("id");
                    name = jb.optString("name");
                    image = jb.optString("image");
                    add_date = jb.optString("add_date");
                    case_id = jb.optString("case_id");

                    ListModel listModel = new ListModel();
                    listModel.setRead(read);
                    listModel.setId(id);
                    listModel.setName(name);
                    listModel.setImage(image);
                    listModel.setDate(add_date);
                    listModel.setCase_id(case_id);
                    arrayList.add(listModel);
                }

                // Read after the loop, so a missing "notification" object throws only after all
                // items are already stored.
                JSONObject jb = object.getJSONObject("notification");
                total = jb.optString("total");

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {

            // Acts only while the dialog is still up, so the result does not open any screen once
            // onDestroy has dismissed it.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
                // With no items, "0" is stored as the id; otherwise the first item's id is stored,
                // so Detail_fragment reads one id from preferences either way.
                if (arrayList.isEmpty()) {
                    bundle.putString("heading", "More Support Details");
                    BMSPrefs.putString(MainActivity.this, "id", "0");
                    // Saves the same service type sent in the request for the detail screen to
                    // reuse.
                    BMSPrefs.putString(MainActivity.this, "service_type", "7");
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);              //insert Animation
                    Detail_fragment detail_fragment = new Detail_fragment();
                    fragmentTransaction.replace(R.id.frame, detail_fragment);
                    detail_fragment.setArguments(bundle);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {

                    bundle.putString("heading", "More Support Details");
                    // Only element 0 is used, so for a reply with three cases the detail screen
                    // opens for the first case in reply order.
                    BMSPrefs.putString(MainActivity.this, "id", arrayList.get(0).getId());
                    BMSPrefs.putString(MainActivity.this, "service_type", "7");
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);              //insert Animation
                    Detail_fragment detail_fragment = new Detail_fragment();
                    fragmentTransaction.replace(R.id.frame, detail_fragment);
                    fragmentTransaction.addToBackStack(null);
                    detail_fragment.setArguments(bundle);
                    fragmentTransaction.commit();

                    drawerLayout.closeDrawer(GravityCompat.START);
                }


            }

            super.onPostExecute(s);
        }
    }
}
