/*
 * Tests the preview button on each row: it resolves the track's media address, plays it in a
 * MediaPlayer, stops it, and hands it over when another row is tapped. The tests also call Track's
 * address strategies directly. Robolectric's ShadowMediaPlayer replaces real playback: a
 * media-info provider decides which addresses open, and a create listener captures the player the
 * app builds. Strategy tests check each strategy alone, the fallback when Config.order is short,
 * and a conversion that never finishes.
 */
package com.cyvotor.yt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.net.HttpURLConnection;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

// The row's preview, and the strategies Track resolves the media address with.
@RunWith(StubRunner.class)
public class PreviewTest extends AppDriver {
    /**
     * Only the id and the source address vary; every other constructor argument is empty, zero or
     * false.
     */
    static Track track(String id, String sourceId) {
        return new Track(Config.SOURCE_YOUTUBE, id, "", "", "", Config.PREFIX_BY + sourceId, "", 0, "", "", false, false);
    }

    static String address(DataSource source) {
        // Reads the address out of a private field of Robolectric's DataSource.
        return ReflectionHelpers.getField(source, "dataSource");
    }

    @Test
    public void playButtonResolvesPlaysAndStops() {
        // The platform's part: a player opens what the stand-in server serves.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                HttpClient.isUrlAlive(address(source)) ? new MediaInfo(60000, 0) : null);
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        final SearchHostActivity activity = searchAndWait("guitar");
        tap(activity, 0, PLAY);
        settle();
        // While the address is being resolved, the button shows the waiting icon.
        assertEquals(Config.waitIcon + " " + Config.previewBusyLabel, text(activity, 0, PLAY));
        waitFor(() -> player[0] != null && shadowOf(player[0]).getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(HttpClient.isUrlAlive(address(shadowOf(player[0]).getDataSource())));
        // The app's buffering listener is fetched by reflection and called directly, since the
        // shadow player never buffers.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player[0], "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(player[0], 40);
        // The seek row appears only once buffering has been reported.
        waitFor(() -> shown(activity, 0, SEEK_ROW));
        assertEquals(Config.stopIcon + " " + Config.previewBusyLabel, text(activity, 0, PLAY));

        tap(activity, 0, PLAY);
        settle();
        // Stopping releases the player, which puts it in the END state rather than STOPPED.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        assertEquals(Config.playIcon + " " + Config.previewIdleLabel, text(activity, 0, PLAY));
        assertFalse(shown(activity, 0, SEEK_ROW));
    }

    @Test
    public void anotherRowTakesOverAndARefusedResolveReturnsToIdle() {
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        final SearchHostActivity activity = searchAndWait("guitar");
        tap(activity, 0, PLAY);
        // Tapping a second row resets the first row's button at once.
        tap(activity, 1, PLAY);
        assertEquals(Config.playIcon + " " + Config.previewIdleLabel, text(activity, 0, PLAY));
        assertEquals(Config.waitIcon + " " + Config.previewBusyLabel, text(activity, 1, PLAY));
        // Row 3 is a video the conversion services refuse: its player never gets an address.
        tap(activity, 3, PLAY);
        waitFor(() -> text(activity, 3, PLAY).equals(Config.playIcon + " " + Config.previewIdleLabel));
        // Row 1's player was taken over and, with row 3's resolve refused, never received an
        // address, so it is still IDLE.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player[0]).getState());
        assertEquals(Config.playIcon + " " + Config.previewIdleLabel, text(activity, 1, PLAY));
    }

    @Test
    public void afterANewSearchWithFewerRowsAnyRowPlaysItsOwnAddress() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        final SearchHostActivity activity = searchAndWait("guitar");
        // Scrolling to the end loads the next page until six rows are listed.
        list(activity).scrollToPosition(rows(activity) - 1);
        waitFor(() -> rows(activity) == 6);
        tap(activity, 5, PLAY);
        // Searched while row 5's address is still being resolved; the new list has one row.
        final SearchHostActivity later = searchAndWait("piano");
        tap(later, 0, PLAY);
        assertEquals(Config.waitIcon + " " + Config.previewBusyLabel, text(later, 0, PLAY));
        waitFor(() -> shadowOf(player[0]).getDataSource() != null);
        // The player must receive the new row's address, not the one still resolving for the old
        // row 5.
        assertTrue(address(shadowOf(player[0]).getDataSource()).contains("piano017"));
    }

    @Test
    public void eachStrategyResolvesAnAddressTheServerServes() {
        // Strategies 0 to 3 are each run directly, regardless of Config.order.
        for (int i = 0; i < 4; i++) {
            Track track = track("Q8-bikes019", "Q8-bikes019");
            assertTrue("strategy " + i, track.runStrategy(i));
            assertTrue("strategy " + i, HttpClient.isUrlAlive(track.resolvedUrl));
        }
        // The media name the service gives, a quote included, is signed as it is.
        assertTrue(track("Q8-knots018", "Q8-knots018").runStrategy(1));
        // A video the services refuse fails every strategy, so resolveUrl returns false.
        assertFalse(track("Q8-guitar05", "Q8-guitar05").resolveUrl());
    }

    @Test
    public void anOrderShorterThanTheStrategiesFallsBackToTheRest() {
        // Only the direct strategy reads the source address; the others ask for an unknown id.
        Track track = track("unknown", "Q8-bikes019");
        // On the redirect host the fallback reads the address's redirect; other connections still follow theirs.
        Track moved = new Track(Config.REDIRECT_HOST, "unknown", "", "", "", Config.PREFIX_BY + "Q8-bikes019", "", 0, "", "", false, false);
        // Permits only strategy 0; resolveUrl must then fall back to the others.
        Config.order = new int[]{0};
        try {
            assertTrue(track.resolveUrl());
            assertTrue(moved.resolveUrl());
        } finally {
            // Restored in finally, so a failed assertion cannot leave the short order for later
            // tests.
            Config.order = new int[]{1, 2, 3, 0};
        }
        // Stage records the strategy that succeeded; here it is 2.
        assertEquals(2, track.stage);
        assertTrue(HttpClient.isUrlAlive(track.resolvedUrl));
        // On the redirect host, the fallback takes the redirect of the source address, which for
        // this address is the address itself.
        assertEquals(moved.sourceUrl, moved.resolvedUrl);
        // The global redirect-following switch must be back on after the fallback.
        assertTrue(HttpURLConnection.getFollowRedirects());
    }

    @Test
    public void aConversionThatNeverGetsReadyEndsItsStrategy() throws Exception {
        // A live stream's conversion stays pending.
        final Track live = track("Q8-lake0015", "Q8-lake0015");
        // Run on its own thread with a 30 s limit, so a strategy that hangs fails the test instead
        // of blocking it.
        Future<Boolean> resolved = Executors.newSingleThreadExecutor().submit(() -> live.runStrategy(1));
        assertFalse(resolved.get(30, TimeUnit.SECONDS));
    }
}
