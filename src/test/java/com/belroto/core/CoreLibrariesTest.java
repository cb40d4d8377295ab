/*
 * Robolectric tests for three core pieces on the Android runtime, each built from the application
 * context, with no state shared between tests. The adapter test checks that an offered view is
 * reused and bound to the new item. The storage test checks that values written by one
 * LocalStorage instance can be read by a fresh one. The playlist test checks that a playlist of
 * videos survives being written into an Intent's parcel and read back.
 */
package com.belroto.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.core.multiplepanellib.BaseItemModel;
import com.belroto.core.multiplepanellib.IModelManager;
import com.belroto.core.multiplepanellib.ItemEntity;
import com.belroto.core.multiplepanellib.ModelListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CoreLibrariesTest {

    /**
     * Minimal model view that records the entity handed to onModelSet, so the test can see which
     * item the adapter bound to a reused view.
     */
    static class Row extends BaseItemModel {
        ItemEntity shown;
        Row(Context context) { super(context); }
        @Override protected void onModelSet(ItemEntity model) { shown = model; }
    }

    @Test
    public void modelListAdapterCreatesOnlyWhenNoViewIsOfferedAndRebindsEveryCall() {
        // One-element array, because the anonymous manager can only capture effectively final
        // locals but must still increment the count of views it creates.
        final int[] created = {0};
        Context context = RuntimeEnvironment.getApplication();
        ModelListAdapter adapter = new ModelListAdapter(context, new IModelManager() {
            // "a" maps to type 0 and anything else to 1, which matches the count of 2 returned
            // below.
            public int getViewType(String type) { return type.equals("a") ? 0 : 1; }
            public View createModel(Context c, String type) { created[0]++; return new Row(c); }
            public int getViewTypeCount() { return 2; }
        });
        ItemEntity a = new ItemEntity() { public String getModelType() { return "a"; } };
        ItemEntity b = new ItemEntity() { public String getModelType() { return "b"; } };
        adapter.getList().add(a);
        adapter.getList().add(b);
        FrameLayout parent = new FrameLayout(context);

        // A null convertView makes the adapter call createModel. The second call offers that same
        // Row for item "b" even though "b" has a different view type, and the test expects reuse:
        // created stays 1 and the Row now shows b.
        Row first = (Row) adapter.getView(0, null, parent);
        Row again = (Row) adapter.getView(1, first, parent);
        assertEquals(1, created[0]);
        assertSame(first, again);
        assertSame(b, again.shown);
        // Position 1 holds "b", so getViewType returns 1.
        assertEquals(1, adapter.getItemViewType(1));
    }

    @Test
    public void localStorageKeepsEachTypeAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        LocalStorage storage = new LocalStorage(context);
        storage.save("name", "fan");
        storage.save("points", 42);
        storage.save("flag", true);
        // "gone" is written and then removed, so the reader below must fall back to the default
        // for it.
        storage.save("gone", "x");
        storage.remove("gone");

        // A second instance on the same context reads the values back, so they are not held per
        // instance; a removed key and a never-written key both yield the caller's default.
        LocalStorage other = new LocalStorage(context);
        assertEquals("fan", other.getString("name", ""));
        assertEquals(42, other.getInt("points", 0));
        assertTrue(other.getBoolean("flag", false));
        assertEquals("none", other.getString("gone", "none"));
        assertFalse(other.getBoolean("missing", false));
    }

    @Test
    public void aPlaylistOfVideosTravelsAsAnIntentExtra() {
        Item.Video video = new Item.Video();
        video.videoObjectsString.put("title", "Kukuli ile Renkler");
        ArrayList<Item.Video> videos = new ArrayList<>();
        videos.add(video);
        Item.Playlist playlist = new Item.Playlist();
        playlist.copyList(videos);

        // Writes the whole Intent to a Parcel and then rewinds to position 0, because reading
        // starts at the current position, which is the end after writing. The playlist comes back
        // through getSerializableExtra, and the video's title must survive inside its objects
        // list.
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("playlist", playlist).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Item.Playlist copy = (Item.Playlist) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("playlist");
        assertEquals("Kukuli ile Renkler", ((Item.Video) copy.objects.get(0)).videoObjectsString.get("title"));
    }
}
