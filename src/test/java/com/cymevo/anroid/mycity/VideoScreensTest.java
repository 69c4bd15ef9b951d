/*
 * Checks the video screens through Robolectric: the Did You Know and More Great Info grids, the
 * player activity and YouKnow_activity. Each test opens a screen and polls with waitFor until the
 * grid has an adapter, because the list is filled after a network call. It then reads rows by
 * asking the adapter for item views directly. Tapping or touching a row is expected to record the
 * chosen video in BMSPrefs and then open a player. Viewing a video is expected to drop the unread
 * total shown in txt_count from 13 to 12.
 */
package com.cymevo.anroid.mycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.cymevo.anroid.mycity.activity.MainActivity;
import com.cymevo.anroid.mycity.activity.VedioActivity;
import com.cymevo.anroid.mycity.activity.YouKnow_activity;
import com.cymevo.anroid.mycity.config.Configclass;
import com.cymevo.anroid.mycity.fragment.DidYouKnow_fragment;
import com.cymevo.anroid.mycity.fragment.MoreGreatInfo_fragment;
import com.cymevo.anroid.mycity.fragment.VideoPlay_fragment;
import com.cymevo.anroid.mycity.json.JSONParser;
import com.cymevo.anroid.mycity.util.BMSPrefs;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The video grids and playing a video. */
public class VideoScreensTest extends AppTestBase {

    /**
     * Takes either a fragment's root view or an activity's decor view; the cast fails if grid_view
     * is not a GridView.
     */
    private static GridView grid(View view) {
        return (GridView) view.findViewById(R.id.grid_view);
    }

    @Test
    public void didYouKnowShowsTheVideosAndOpensTheTappedOne() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.l_youknow).performClick();
        // Both conditions are needed, because the fragment can be on screen before the request
        // that sets its adapter has returned.
        waitFor(() -> shown(main) instanceof DidYouKnow_fragment && grid(shown(main).getView()).getAdapter() != null);
        assertEquals("Did You Know?", text(main, R.id.toolbar_text));
        assertEquals("13", text(main, R.id.txt_count));
        GridView grid = grid(shown(main).getView());
        assertEquals(2, grid.getAdapter().getCount());
        // Passing a null convertView makes the adapter build a fresh row for position 1, the
        // second video, without the grid having been laid out.
        View item = grid.getAdapter().getView(1, null, grid);
        assertEquals("The old town", text(item, R.id.txt_name));
        assertEquals(View.VISIBLE, item.findViewById(R.id.txt_title).getVisibility());

        // The thumbnail click is expected to store the row's id and url before VedioActivity
        // starts, so the prefs are read at once without waiting.
        item.findViewById(R.id.web_video_img).performClick();
        assertEquals(VedioActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("22", BMSPrefs.getString(context, "vd_id"));
        assertTrue(BMSPrefs.getString(context, "vd_url").endsWith("/media/oldtown.mp4"));
    }

    @Test
    public void videoActivityPlaysTheVideoAndShowsTheNewTotal() throws Exception {
        // VedioActivity reads the user and the video from BMSPrefs, so these are stored before the
        // activity is built; they match what a grid tap would store.
        BMSPrefs.putString(context, "unique_id", "U1001");
        BMSPrefs.putString(context, "vd_id", "21");
        BMSPrefs.putString(context, "vd_url", "http://127.0.0.1/media/recycling.mp4");
        VedioActivity video = Robolectric.buildActivity(VedioActivity.class).setup().get();
        // The stored url must reach the WebView unchanged; the shadow records the last url that
        // was loaded.
        assertEquals("http://127.0.0.1/media/recycling.mp4",
                shadowOf((WebView) video.findViewById(R.id.WebView)).getLastLoadedUrl());
        // The count is filled in only after the view request returns.
        waitFor(() -> !text(video.getWindow().getDecorView(), R.id.txt_count).isEmpty());
        assertEquals("12", text(video.getWindow().getDecorView(), R.id.txt_count));
        assertEquals("12", BMSPrefs.getString(context, "notifi"));

        video.findViewById(R.id.back).performClick();
        assertTrue(video.isFinishing());
        // This is the result code that a caller using startActivityForResult would receive.
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }

    @Test
    public void touchingAMoreGreatInfoVideoViewsThatVideo() throws Exception {
        MainActivity main = openMain();
        Bundle bundle = new Bundle();
        // The toolbar is expected to keep showing this heading even after the player replaces the
        // grid.
        bundle.putString("heading", "More Great Info");
        main.replaceFragment(new MoreGreatInfo_fragment(), bundle, true);
        waitFor(() -> shown(main) instanceof MoreGreatInfo_fragment && grid(shown(main).getView()).getAdapter() != null);
        GridView grid = grid(shown(main).getView());
        assertEquals(2, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(0, null, grid);
        // All three events share one timestamp and the point (1,1), so together they form a single
        // tap with no movement.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The events go to web_video by touch dispatch, not performClick, so the row's touch
            // handling is what gets exercised.
            item.findViewById(R.id.web_video).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
        // A count of 12 shows that the view request for the touched video has returned.
        waitFor(() -> shown(main) instanceof VideoPlay_fragment && text(main, R.id.txt_count).equals("12"));
        // one tap opens one player, and the video's own url is stored
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(BMSPrefs.getString(context, "video_url").endsWith("/media/buses.mp4"));
        assertEquals("More Great Info", text(main, R.id.toolbar_text));
        // The player page loads the .html address, while the video_url pref holds the .mp4 address
        // of the same video.
        assertTrue(shadowOf((WebView) shown(main).getView().findViewById(R.id.WebView)).getLastLoadedUrl()
                .endsWith("/media/buses.html"));

        // Sends the backend the same form fields the app sends, to confirm that the view was
        // recorded: the first video now reads "1" and the second still reads "0".
        HashMap<String, String> param = new HashMap<>();
        param.put("submit", "MoreGreatInfo");
        param.put("user_id", "U1001");
        JSONArray videos = new JSONParser().makeHttpRequest(Configclass.MoreGreatInfo_Url, "POST", param).getJSONArray("VideoList");
        assertEquals("1", videos.getJSONObject(0).getString("read"));
        assertEquals("0", videos.getJSONObject(1).getString("read"));
    }

    @Test
    public void youKnowActivityShowsTheVideosAndBackCloses() throws Exception {
        // Built on its own, without MainActivity, so the activity has to load its list itself.
        YouKnow_activity youKnow = Robolectric.buildActivity(YouKnow_activity.class).setup().get();
        waitFor(() -> grid(youKnow.getWindow().getDecorView()).getAdapter() != null);
        assertEquals(2, grid(youKnow.getWindow().getDecorView()).getAdapter().getCount());
        youKnow.findViewById(R.id.back).performClick();
        assertTrue(youKnow.isFinishing());
    }
}
