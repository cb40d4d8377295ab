/*
 * Checks Endpoints' URL builders by matching the strings they return, and checks Playlist.copyList
 * by comparing the list it builds. No network is involved; each assertion looks only at a returned
 * string or list.
 */
package com.belroto.partnerkukuli.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.utils.network.Endpoints;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class EndpointsTest {

    @Test
    public void feedLeavesPlatformOutForAnEmptyFilter() {
        String plain = Endpoints.getChannelFeed("abc", 2, "", "en", "3");
        // The call passes no page size, yet perPage=15 appears; with an empty platform the URL
        // ends at lang, while a named platform is appended last.
        assertTrue(plain.endsWith("getChannelFeed?id=abc&page=2&perPage=15&v=3&lang=en"));
        assertTrue(Endpoints.getChannelFeed("abc", 2, "twitter", "en", "3").endsWith("&platform=twitter"));
    }

    @Test
    public void initialVariantsLeaveTheCursorOut() {
        assertTrue(Endpoints.getChannelWall("c", "99", "n", "p", "s", "w", "en", "3").contains("&lastTs=99"));
        // The paging variant carries the cursor given as "99", while each initial variant leaves
        // lastTs out.
        assertFalse(Endpoints.getChannelWallInitial("c", "n", "p", "s", "w", "en", "3").contains("lastTs"));
        assertFalse(Endpoints.getChannelWallUserInitial("u", "c", "p", "s", "w", "en", "3").contains("lastTs"));
        assertFalse(Endpoints.getChannelWallPostCommentsInitial("post", "en", "3").contains("lastTs"));
    }

    @Test
    public void playlistCopyAppendsAndSkipsANullList() {
        Item.Playlist playlist = new Item.Playlist();
        Item.Video first = new Item.Video();
        Item.Video second = new Item.Video();
        playlist.copyList(new ArrayList<Item.Video>(Arrays.asList(first)));
        playlist.copyList(null);
        playlist.copyList(new ArrayList<Item.Video>(Arrays.asList(second, first)));
        // copyList appends in order, ignores null and keeps duplicates: [first], then [second,
        // first], gives [first, second, first].
        assertEquals(Arrays.<Object>asList(first, second, first), playlist.getObjects());
    }
}
