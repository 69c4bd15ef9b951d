/*
 * Opens MainActivity against the seeded server and checks the case screens: Home's unread counts
 * and badges for each category, the Detail_fragment a tile opens (description, images, document
 * icons, video), the placeholder for a category with no case, and List_fragment's cards and what
 * tapping one opens. openCategory taps a tile and waits for the detail load. drawableOf reads
 * which drawable resource an icon was created from.
 */
package com.cymevo.anroid.mycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cymevo.anroid.mycity.activity.MainActivity;
import com.cymevo.anroid.mycity.fragment.Detail_fragment;
import com.cymevo.anroid.mycity.fragment.Home_fragment;
import com.cymevo.anroid.mycity.fragment.List_fragment;
import com.cymevo.anroid.mycity.util.BMSPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The home counts, a category's first case, its documents, the case list. */
public class CaseScreensTest extends AppTestBase {

    /**
     * Paired with BADGES by index: entry i is the same category in both arrays, in the order
     * listed in the first test.
     */
    private static final int[] COUNTS = {R.id.txt_count, R.id.txt_count1, R.id.txt_count2, R.id.txt_count3,
            R.id.txt_count4, R.id.txt_count5, R.id.txt_count6, R.id.txt_count7};
    private static final int[] BADGES = {R.id.notification_on, R.id.notification_on1, R.id.notification_on2,
            R.id.notification_on3, R.id.notification_on4, R.id.notification_on5, R.id.notification_on6,
            R.id.notification_on7};

    /** Taps a Home tile and waits for the Detail_fragment it opens to show its case, or the placeholder. */
    private View openCategory(MainActivity main, int tile) throws InterruptedException {
        shown(main).getView().findViewById(tile).performClick();
        // A toast means the empty-category path ran, and a loaded description means a case was
        // shown; either one ends the wait.
        waitFor(() -> shown(main) instanceof Detail_fragment && (ShadowToast.shownToastCount() > 0
                || shadowOf((WebView) shown(main).getView().findViewById(R.id.web_description)).getLastLoadDataWithBaseURL() != null));
        return shown(main).getView();
    }

    private static int drawableOf(View view, int id) {
        // Robolectric records the resource id each drawable was created from, so an icon can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsEachCategorysUnreadCountAndTheTotal() throws Exception {
        MainActivity main = openMain();
        assertTrue(shown(main) instanceof Home_fragment);
        View home = shown(main).getView();
        // welcome, area, housing, personal, school, community, family support, more great info
        String[] expected = {"2", "1", "1", "1", "1", "1", "0", "2"};
        for (int i = 0; i < COUNTS.length; i++) {
            assertEquals(expected[i], text(home, COUNTS[i]));
            // A count of "0" must hide its badge, as on the family support tile; every other count
            // shows its badge.
            assertEquals(expected[i].equals("0") ? View.GONE : View.VISIBLE, home.findViewById(BADGES[i]).getVisibility());
        }
        // This txt_count is the toolbar's copy, not Home's first tile, because text(main, ...)
        // searches only the toolbar.
        assertEquals("13", text(main, R.id.txt_count));
        assertEquals("Version: 1.0", text(main.findViewById(R.id.navigation), R.id.txt_version));
    }

    @Test
    public void categoryTileOpensItsFirstCase() throws Exception {
        MainActivity main = openMain();
        View detail = openCategory(main, R.id.linear_welcome);
        // Opening the Welcome tile stores category "8" and case "1" in the preferences.
        assertEquals("8", BMSPrefs.getString(context, "service_type"));
        assertEquals("1", BMSPrefs.getString(context, "id"));
        assertEquals("Welcome Details", text(main, R.id.toolbar_text));
        String description = shadowOf((WebView) detail.findViewById(R.id.web_description)).getLastLoadDataWithBaseURL().data;
        // The description is loaded as HTML data, so the check looks for the seed's text and for a
        // width="100%" attribute in the markup.
        assertTrue(description, description.contains("Monday to Friday") && description.contains("width=\"100%\""));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recycle_image)).getAdapter().getItemCount());
        assertEquals(R.drawable.pdf, drawableOf(detail, R.id.img_pdf));
        assertEquals(R.drawable.doc, drawableOf(detail, R.id.img_doc));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.web_video_view)).getLastLoadedUrl().endsWith("/media/welcome.mp4"));
        // Reading the first Welcome case lowers the toolbar count from 13 to 12.
        assertEquals("12", text(main, R.id.txt_count));
    }

    @Test
    public void emptyCategoryShowsTheNoContentPlaceholder() throws Exception {
        MainActivity main = openMain();
        View detail = openCategory(main, R.id.linear_familysupport);
        // With no case to show, the stored id becomes "0".
        assertEquals("0", BMSPrefs.getString(context, "id"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_content_placeholder).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.r5_pdfdoc).getVisibility());
        assertEquals(context.getString(R.string.no_info_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void documentIconsLoadTheViewerOrSayThereIsNone() throws Exception {
        MainActivity main = openMain();
        View detail = openCategory(main, R.id.linear_housing);
        detail.findViewById(R.id.img_pdf).performClick();
        WebView viewer = (WebView) detail.findViewById(R.id.WebView);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        String pdf = shadowOf(viewer).getLastLoadedUrl();
        // The PDF opens in the WebView through an online document viewer page, with the server's
        // PDF address percent-encoded in its url parameter; the check therefore covers the encoded
        // host at the start and the encoded file name at the end.
        assertTrue(pdf, pdf.startsWith("https://drive.google.com/viewerng/viewer?embedded=true&url=http%3A%2F%2F127.0.0.1%3A")
                && pdf.endsWith("%2Fmedia%2Frent.pdf"));

        // Back from Detail returns to Home before the next tile is tapped.
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof Home_fragment);
        detail = openCategory(main, R.id.linear_school);
        // School's case has no PDF, so its icon uses no_pdf. Tapping the doc icon only shows a
        // toast and leaves the viewer hidden.
        assertEquals(R.drawable.no_pdf, drawableOf(detail, R.id.img_pdf));
        detail.findViewById(R.id.img_doc).performClick();
        assertEquals(context.getString(R.string.no_document_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.WebView).getVisibility());
    }

    @Test
    public void caseListShowsTheCategoryAndOpensTheTappedCase() throws Exception {
        MainActivity main = openMain();
        // The category listed comes from the stored service_type, which is set here before the
        // fragment is shown.
        BMSPrefs.putString(context, "service_type", "8");
        Bundle bundle = new Bundle();
        bundle.putString("heading", "Welcome Details");
        main.replaceFragment(new List_fragment(), bundle, true);
        waitFor(() -> shown(main) instanceof List_fragment
                && ((ListView) shown(main).getView().findViewById(R.id.listview)).getAdapter() != null);
        ListView list = (ListView) shown(main).getView().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Builds the card for the second case outside the ListView; clicking this detached view
        // still opens its case.
        View card = list.getAdapter().getView(1, null, list);
        assertEquals("Your first week", text(card, R.id.name));
        assertEquals("2026-01-06", text(card, R.id.date));
        assertEquals("WEL-002", text(card, R.id.case_id));
        // The second Welcome case is still unread, so its badge is visible.
        assertEquals(View.VISIBLE, card.findViewById(R.id.txt_unread).getVisibility());

        card.findViewById(R.id.card_view).performClick();
        waitFor(() -> shown(main) instanceof Detail_fragment
                && shadowOf((WebView) shown(main).getView().findViewById(R.id.web_description)).getLastLoadDataWithBaseURL() != null);
        // The tapped card's case becomes the stored id "2", and the detail keeps the heading that
        // was passed to the list.
        assertEquals("2", BMSPrefs.getString(context, "id"));
        assertEquals("Welcome Details", text(main, R.id.toolbar_text));
        assertTrue(shadowOf((WebView) shown(main).getView().findViewById(R.id.web_description)).getLastLoadDataWithBaseURL().data
                .contains("library card"));
    }

    @Test
    public void emptyCaseListShowsThePlaceholder() throws Exception {
        MainActivity main = openMain();
        // Category "5" has no cases in the seed, and no heading argument is passed.
        BMSPrefs.putString(context, "service_type", "5");
        main.replaceFragment(new List_fragment(), new Bundle(), true);
        waitFor(() -> shown(main) instanceof List_fragment
                && shown(main).getView().findViewById(R.id.no_data_placeholder).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.no_info_available), text(shown(main).getView(), R.id.no_data_placeholder));
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.listview).getVisibility());
    }
}
