/*
 * Robolectric tests lay out a VideoListAdapter in a ListView on a visible activity and read its
 * rows back. Entries are Item.Video objects filled through videoObjectsString, mixed with other
 * types such as Item.AdBanner. show builds the activity, list and adapter; the first test builds
 * its own adapter so that it can attach a listener first. Each check follows an idle of the main
 * looper, which runs the list's layout.
 */
package com.belroto.partnerkukuli.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {

    private static Item.Video video(String title) {
        Item.Video video = new Item.Video();
        // Only the title is set; that is the one field the rows are checked for.
        video.videoObjectsString.put("title", title);
        return video;
    }

    /** A list of the given entries, laid out on a visible screen. */
    private static ListView show(ArrayList<Object> entries) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(new VideoListAdapter(activity, entries, false, ((PartnerApplication) activity.getApplicationContext()).getUtils()));
        // Idling the main looper lets the list lay out its children, so getChildAt returns bound
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void showsARowPerVideoAndAsksForMoreAtTheLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        ArrayList<Object> videos = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Item.Video video = new Item.Video();
            video.videoObjectsString.put("title", "Bölüm " + i);
            video.videoObjectsString.put("duration", "0" + i + ":00");
            video.videoObjectsString.put("date", "2026-12-0" + i);
            videos.add(video);
        }
        VideoListAdapter adapter = new VideoListAdapter(activity, videos, true, ((PartnerApplication) activity.getApplicationContext()).getUtils());
        final int[] asked = {0};
        adapter.setListener(() -> asked[0]++);
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getChildCount());
        assertEquals("Bölüm 2", ((TextView) list.getChildAt(1).findViewById(R.id.txtVideoTitle)).getText().toString());
        assertEquals("03:00", ((TextView) list.getChildAt(2).findViewById(R.id.txtDuration)).getText().toString());
        // txtViewCount shows the entry's date value.
        assertEquals("2026-12-03", ((TextView) list.getChildAt(2).findViewById(R.id.txtViewCount)).getText().toString());
        // Only "at least once" is checked, since layout may bind the last row more than once.
        assertTrue(asked[0] > 0);
    }

    @Test
    public void anEntryOtherThanAVideoTakesAHiddenRow() {
        ArrayList<Object> entries = new ArrayList<>();
        entries.add(video("Bölüm 1"));
        // An AdBanner is not a video, so its row must be hidden while the video rows around it
        // still show.
        entries.add(new Item.AdBanner());
        entries.add(video("Bölüm 2"));
        ListView list = show(entries);

        assertEquals(View.GONE, list.getChildAt(1).getVisibility());
        assertEquals("Bölüm 2", ((TextView) list.getChildAt(2).findViewById(R.id.txtVideoTitle)).getText().toString());
    }

    @Test
    public void anEntryOtherThanAVideoBoundToARecycledRowLeavesTheListAsItIs() {
        ArrayList<Object> entries = new ArrayList<>();
        entries.add(video("Bölüm 1"));
        entries.add(video("Bölüm 2"));
        ListView list = show(entries);
        // the rows laid out go back to the list's recycler, and come back for the new entries
        entries.add(1, new Item.AdBanner());
        ((VideoListAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        // Three entries now, but the list held only two rows, so binding reuses rows that showed
        // videos.
        assertEquals(3, entries.size());
        // The banner bound into a recycled video row is hidden, and the video after it still shows
        // its own title.
        assertEquals(View.GONE, list.getChildAt(1).getVisibility());
        assertEquals("Bölüm 2", ((TextView) list.getChildAt(2).findViewById(R.id.txtVideoTitle)).getText().toString());
    }
}
