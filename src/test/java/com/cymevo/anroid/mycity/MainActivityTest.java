/*
 * Drives MainActivity's drawer, toolbar icon, back button and replaceFragment against the seeded
 * server. Helpers click the toolbar's icon, step the drawer until it opens or closes, and open a
 * drawer item and wait for its fragment. Each test then checks the screen shown, the toolbar, the
 * back stack, what survives saved state, and logout.
 */
package com.cymevo.anroid.mycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.cymevo.anroid.mycity.activity.Login_activity;
import com.cymevo.anroid.mycity.activity.MainActivity;
import com.cymevo.anroid.mycity.activity.SubmitFeedbackFormActivity;
import com.cymevo.anroid.mycity.fragment.ContactUsFragment;
import com.cymevo.anroid.mycity.fragment.Detail_fragment;
import com.cymevo.anroid.mycity.fragment.DidYouKnow_fragment;
import com.cymevo.anroid.mycity.fragment.Home_fragment;
import com.cymevo.anroid.mycity.fragment.List_fragment;
import com.cymevo.anroid.mycity.fragment.MoreGreatInfo_fragment;
import com.cymevo.anroid.mycity.fragment.MoreSupportFragment;
import com.cymevo.anroid.mycity.fragment.VideoPlay_fragment;
import com.cymevo.anroid.mycity.util.BMSPrefs;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's screens, back navigation, replaceFragment, log out. */
public class MainActivityTest extends AppTestBase {

    private static void clickToolbarIcon(MainActivity main) {
        // Clicks every ImageButton child of the toolbar, which is how its navigation icon, menu or
        // back, is reached.
        for (int i = 0; i < main.toolbar.getChildCount(); i++) {
            if (main.toolbar.getChildAt(i) instanceof ImageButton) {
                main.toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Robolectric draws no frames: step the drawer's slide, as a frame would, until it settles. */
    private static void waitForDrawer(MainActivity main, boolean open) throws InterruptedException {
        waitFor(() -> {
            // computeScroll advances the drawer's settle by one step, doing what a drawn frame
            // would.
            main.drawerLayout.computeScroll();
            return main.drawerLayout.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    private static void open(MainActivity main, int drawerItem, Class<?> screen) throws InterruptedException {
        main.findViewById(drawerItem).performClick();
        waitFor(() -> screen.isInstance(shown(main)));
    }

    @Test
    public void toolbarIconOpensTheDrawerAndHomeGivesAFreshHome() throws Exception {
        MainActivity main = openMain();
        Fragment first = shown(main);
        clickToolbarIcon(main);
        waitForDrawer(main, true);
        open(main, R.id.l_home, Home_fragment.class);
        // Choosing Home from the drawer builds a new Home_fragment instead of reusing the first
        // one.
        assertNotSame(first, shown(main));
        waitForDrawer(main, false);
        // Back on Home, the toolbar icon opens the drawer again rather than acting as back.
        clickToolbarIcon(main);
        waitForDrawer(main, true);
    }

    @Test
    public void contactUsOpensTheFeedbackForm() throws Exception {
        MainActivity main = openMain();
        open(main, R.id.l_about, ContactUsFragment.class);
        // The drawer passes "Contact Us" as the heading, and the fragment hides the logo in
        // onResume.
        assertEquals("Contact Us", text(main, R.id.toolbar_text));
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_logo).getVisibility());
        shown(main).getView().findViewById(R.id.l_feedback).performClick();
        assertEquals(SubmitFeedbackFormActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens More Support from the drawer and waits until its pager shows both tabs' content. */
    private static View openMoreSupport(MainActivity main) throws InterruptedException {
        open(main, R.id.l_moreabout, MoreSupportFragment.class);
        View screen = shown(main).getView();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // Each tab's view must exist before its content is checked: the grid with an adapter on
        // one page, and a loaded description on the other.
        waitFor(() -> pager.findViewById(R.id.grid_view) != null
                && ((GridView) pager.findViewById(R.id.grid_view)).getAdapter() != null
                && pager.findViewById(R.id.web_description) != null
                && shadowOf((WebView) pager.findViewById(R.id.web_description)).getLastLoadDataWithBaseURL() != null);
        return screen;
    }

    @Test
    public void moreSupportShowsBothTabsOnEachVisitAndItsBackTextReturnsHome() throws Exception {
        MainActivity main = openMain();
        View screen = openMoreSupport(main);
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabLayout);
        assertEquals(context.getString(R.string.more), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.more_info), tabs.getTabAt(1).getText().toString());
        // back is a view in the More Support layout, not the system back button, and it returns to
        // Home.
        screen.findViewById(R.id.back).performClick();
        waitFor(() -> shown(main) instanceof Home_fragment);

        screen = openMoreSupport(main);
        // On the second visit both tabs load again: a grid of two videos and the seed's
        // description text.
        assertEquals(2, ((GridView) screen.findViewById(R.id.grid_view)).getAdapter().getCount());
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.web_description)).getLastLoadDataWithBaseURL().data.contains("311"));
        assertEquals("8", BMSPrefs.getString(context, "id"));
    }

    @Test
    public void backClosesTheDrawerReturnsHomeAndLeavesOnTheThirdPress() throws Exception {
        MainActivity main = openMain();
        main.drawerLayout.openDrawer(GravityCompat.START);
        waitForDrawer(main, true);
        // With the drawer open, back only closes the drawer and the fragment stays.
        main.onBackPressed();
        waitForDrawer(main, false);

        open(main, R.id.l_about, ContactUsFragment.class);
        clickToolbarIcon(main);
        // On Contact Us the toolbar icon acts as back: it returns to Home, shows the logo again
        // and clears isBackShown.
        waitFor(() -> shown(main) instanceof Home_fragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_logo).getVisibility());
        assertFalse(main.isBackShown);

        Bundle bundle = new Bundle();
        bundle.putString("heading", "Did You Know?");
        main.replaceFragment(new VideoPlay_fragment(), bundle, true);
        waitFor(() -> shown(main) instanceof VideoPlay_fragment);
        // Back from VideoPlay_fragment lands on DidYouKnow_fragment with its "Did You Know?"
        // heading, not on the Home screen it was pushed over.
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof DidYouKnow_fragment);
        assertEquals("Did You Know?", text(main, R.id.toolbar_text));

        // Home is put in without a back stack entry, so the presses below start from an empty
        // stack.
        main.replaceFragment(new Home_fragment(), null, false);
        waitFor(() -> shown(main) instanceof Home_fragment);
        main.onBackPressed();
        main.onBackPressed();
        // Two presses leave the activity running; the third finishes it.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void replaceFragmentShowsTheFragmentWithItsArguments() throws Exception {
        MainActivity main = openMain();
        Bundle bundle = new Bundle();
        bundle.putString("heading", "Write to us");
        ContactUsFragment contact = new ContactUsFragment();
        main.replaceFragment(contact, bundle, true);
        waitFor(() -> shown(main) == contact);
        // The fragment receives the same Bundle object, not a copy.
        assertSame(bundle, contact.getArguments());
        assertEquals("Write to us", text(main, R.id.toolbar_text));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        // With addToBackStack true, the entry is named after the fragment's simple class name.
        assertEquals("ContactUsFragment", main.getSupportFragmentManager().getBackStackEntryAt(0).getName());
    }

    @Test
    public void screensOnTheBackStackAreRestoredInANewProcess() throws Exception {
        MainActivity main = openMain();
        open(main, R.id.l_youknow, DidYouKnow_fragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("heading", "Welcome Details");
        for (Fragment screen : new Fragment[] {new List_fragment(), new MoreGreatInfo_fragment(), new Detail_fragment()}) {
            // Each screen is replaced only after the previous screen's progress dialog has closed,
            // so every load has ended before the next push.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            main.replaceFragment(screen, bundle, true);
            waitFor(() -> shown(main) == screen);
        }
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        main.replaceFragment(new ContactUsFragment(), bundle, true);
        waitFor(() -> shown(main) instanceof ContactUsFragment);
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);

        // a new process, where nothing has read the preferences yet
        Field appContext = BMSPrefs.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        // Resets the kept application context to null, so the restored activity's first BMSPrefs
        // call must supply a Context itself.
        appContext.set(null, null);
        // Built from the saved state. The wait below expects Home with its counts, not the Contact
        // Us screen that was on top when the state was saved.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        waitFor(() -> shown(restored) instanceof Home_fragment && !text(restored, R.id.txt_count).isEmpty());
    }

    @Test
    public void logoutClearsTheUserAndReturnsToSignIn() throws Exception {
        MainActivity main = openMain();
        // The user's id and email are cleared as soon as logout is tapped, before the dialog is
        // answered.
        main.findViewById(R.id.l_logout).performClick();
        assertEquals("", BMSPrefs.getString(context, "unique_id"));
        assertEquals("", BMSPrefs.getString(context, "emailId"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.logged_out_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work of the dialog's button, starting the sign-in screen,
        // completes before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Login_activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
