/*
 * Checks rules of the models and network helpers that need no activity. It covers ContentCache
 * keys and expiry, the key fallbacks that Movie, VideoContent, MovieSingleDetails, EpgNowItem and
 * SearchResponse apply after Gson parsing, and how ApiClient turns relative paths into full URLs.
 * Each case parses a small JSON literal with the shared Gson and asserts what the getter picks, so
 * a changed fallback order shows up here as a wrong value.
 */
package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirenix.mobile.models.EpgNowItem;
import com.brirenix.mobile.models.Movie;
import com.brirenix.mobile.models.MovieSingleDetails;
import com.brirenix.mobile.models.VideoContent;
import com.brirenix.mobile.network.ApiClient;
import com.brirenix.mobile.network.ContentCache;
import com.brirenix.mobile.network.SearchResponse;
import com.google.gson.Gson;

import org.junit.Test;

/** The rules under the jobs: cache keys and expiry, the models' key fallbacks, URL resolution. */
public class ModelRulesTest {
    /**
     * Gson keeps no state between parses, so one instance serves every test.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void contentCacheKeepsEntriesApartAndExpiresThem() {
        // ContentCache is a singleton whose entries stay for the whole JVM, so it is cleared first
        // to keep entries from other tests out of these asserts.
        ContentCache cache = ContentCache.getInstance();
        cache.clear();
        // The same genre id with the series flag unset and set must give two keys, or the series
        // list would overwrite the movies list.
        cache.put(ContentCache.keyMoviesByGenre("1", false), "movies");
        cache.put(ContentCache.keyMoviesByGenre("1", true), "series");
        assertEquals("movies", cache.get(ContentCache.keyMoviesByGenre("1", false)));
        assertEquals("series", cache.get(ContentCache.keyMoviesByGenre("1", true)));
        assertNotEquals(ContentCache.keyHome("1"), ContentCache.keyHome("2"));
        // A null user id still gives a key, the bare prefix "home_", rather than an exception.
        assertEquals("home_", ContentCache.keyHome(null));
        cache.clear();
        assertNull(cache.get(ContentCache.keyGenres()));

        // The second argument sets how long the entry lives: with -1 it is expired as soon as it
        // is made, and with 60_000 it is still live when checked right away.
        assertTrue(new ContentCache.Entry<>("x", -1).isExpired());
        assertFalse(new ContentCache.Entry<>("x", 60_000).isExpired());
    }

    @Test
    public void movieIdFallsBackFromVideosIdToId() {
        // videos_id wins when it is present. Without it, the numeric id 42 comes back as the
        // string "42", and with neither key the getter gives "" rather than null.
        assertEquals("v7", GSON.fromJson("{\"id\":42,\"videos_id\":\"v7\"}", Movie.class).getVideosId());
        assertEquals("42", GSON.fromJson("{\"id\":42}", Movie.class).getVideosId());
        assertEquals("", GSON.fromJson("{}", Movie.class).getVideosId());
    }

    @Test
    public void streamUrlPrefersANonEmptyCamelKey() {
        assertEquals("a", GSON.fromJson("{\"streamUrl\":\"a\",\"stream_url\":\"b\"}", VideoContent.class).getDisplayStreamUrl());
        // An empty streamUrl counts as missing, so "b" from stream_url is chosen; with both keys
        // absent the result is "".
        assertEquals("b", GSON.fromJson("{\"streamUrl\":\"\",\"stream_url\":\"b\"}", VideoContent.class).getDisplayStreamUrl());
        assertEquals("", GSON.fromJson("{}", VideoContent.class).getDisplayStreamUrl());
    }

    @Test
    public void detailsStreamUrlTriesTheFirstVideoThenTheStreamKeys() {
        String streams = "\"streamUrl\":\"camel\",\"stream_url\":\"snake\"";
        // Only the first entry of videos is consulted, and a file_url there wins over both stream
        // keys.
        assertEquals("v1", GSON.fromJson("{\"videos\":[{\"file_url\":\"v1\"},{\"file_url\":\"v2\"}]," + streams + "}",
                MovieSingleDetails.class).getDisplayStreamUrl());
        // The first video has no file_url, so the result drops to the camel key even though the
        // second video has one.
        assertEquals("camel", GSON.fromJson("{\"videos\":[{},{\"file_url\":\"v2\"}]," + streams + "}",
                MovieSingleDetails.class).getDisplayStreamUrl());
        // With no videos and no streamUrl, stream_url is the last fallback.
        assertEquals("snake", GSON.fromJson("{\"stream_url\":\"snake\"}", MovieSingleDetails.class).getDisplayStreamUrl());
    }

    @Test
    public void epgProgressIsTheShareOfTheProgrammeAired() {
        // Spans are built around the current time in Unix seconds, the unit that start and stop
        // use here.
        long now = System.currentTimeMillis() / 1000L;
        String span = "{\"start\":%d,\"stop\":%d}";
        // Half of a 3600 s programme has aired, giving 0.5. The 0.01 tolerance covers the clock
        // moving before getProgress reads it; one second is only about 0.0003 of the span.
        assertEquals(0.5f, GSON.fromJson(String.format(span, now - 1800, now + 1800), EpgNowItem.class).getProgress(), 0.01f);
        // A programme that has ended gives exactly 1 and one not yet started gives exactly 0, so
        // these use no tolerance.
        assertEquals(1.0f, GSON.fromJson(String.format(span, now - 3600, now - 60), EpgNowItem.class).getProgress(), 0f);
        assertEquals(0.0f, GSON.fromJson(String.format(span, now + 60, now + 3600), EpgNowItem.class).getProgress(), 0f);
    }

    @Test
    public void searchResponseListsFallBack() {
        // An empty tv_channels list counts as absent, so the channels come from live.
        SearchResponse live = GSON.fromJson("{\"tv_channels\":[],\"live\":[{\"id\":\"9\"}]}", SearchResponse.class);
        assertEquals("9", live.getChannels().get(0).getId());
        // When tv_channels has entries it wins over live.
        SearchResponse both = GSON.fromJson("{\"tv_channels\":[{\"id\":\"1\"}],\"live\":[{\"id\":\"9\"}]}", SearchResponse.class);
        assertEquals("1", both.getChannels().get(0).getId());

        // Movies come ahead of series in the merged list, and their numeric ids come back as
        // strings through Movie's id fallback.
        SearchResponse titles = GSON.fromJson("{\"movie\":[{\"id\":1}],\"tvseries\":[{\"id\":2}]}", SearchResponse.class);
        assertEquals("1", titles.getAllMoviesAndSeries().get(0).getVideosId());
        assertEquals("2", titles.getAllMoviesAndSeries().get(1).getVideosId());
        // Missing keys give empty lists rather than null.
        SearchResponse empty = GSON.fromJson("{}", SearchResponse.class);
        assertTrue(empty.getAllMoviesAndSeries().isEmpty());
        assertTrue(empty.getChannels().isEmpty());
    }

    @Test
    public void relativeImageAndVideoPathsResolveAgainstTheImageHost() {
        // The expected host is read from the api.image.url property that StandInHost sets, with a
        // fixed default when it is unset.
        String host = System.getProperty("api.image.url", "https://cms.sample-host.example");
        // Surrounding spaces are trimmed and the slash is not doubled, so " /a/b.jpg " and
        // "a/b.jpg" give the same URL.
        assertEquals(host + "/a/b.jpg", ApiClient.fullImageUrl(" /a/b.jpg "));
        assertEquals(host + "/a/b.jpg", ApiClient.fullImageUrl("a/b.jpg"));
        // An absolute URL passes through unchanged, while a bare video name is joined to the image
        // host like an image path.
        assertEquals("http://x/y.m3u8", ApiClient.fullVideoUrl("http://x/y.m3u8"));
        assertEquals(host + "/v.mp4", ApiClient.fullVideoUrl("v.mp4"));
        // Blank and null input give null rather than a URL that stops at the host.
        assertNull(ApiClient.fullImageUrl("  "));
        assertNull(ApiClient.fullVideoUrl(null));
    }
}
