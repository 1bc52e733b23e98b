/*
 * End-to-end tests of downloading: a tap on a row button sends a start intent, which the test
 * hands to DownloadService itself in place of the platform. The test then waits for the row to
 * reach its final state and checks the saved file, the database entry and what a later search
 * shows. Because the service's task list and executor are static, services started by separate
 * intents share one queue. The last test exercises the database alone.
 */
package com.cyvotor.yt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

// Audio and video downloads, cancel, remembered and opened downloads; the database's rules.
@RunWith(StubRunner.class)
public class DownloadTest extends AppDriver {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The notice flag decides whether a download tap first shows the timed notice or starts at
     * once.
     */
    static void grantStorage(boolean notice) {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(Config.PREF_DOWNLOAD_NOTICE, notice).commit();
    }

    /** The platform's part: starts the service for each intent the app sent. */
    static int runStartedServices() {
        int started = 0;
        // Each pending start intent gets a fresh service that receives one start command; the
        // count tells the test how many intents the app sent.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; started++)
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        return started;
    }

    static File file(String videoId, String suffix) {
        return new File(Config.storagePath, videoId + suffix);
    }

    /** The finished row opens the saved file, and a new search for the same query shows it done. */
    static void assertSavedOpenedAndRemembered(final SearchHostActivity activity, String query, String videoId,
                                               String suffix, final int open, String type, int otherDownload) {
        waitFor(() -> shown(activity, 0, open));
        File file = file(videoId, suffix);
        // The saved file must be exactly as long as the media the test server serves, so a
        // truncated download fails here.
        assertEquals(new File("stubs/media.wav").length(), file.length());

        tap(activity, 0, open);
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file://" + file.getAbsolutePath(), view.getDataString());
        assertEquals(type, view.getType());

        SearchHostActivity later = searchAndWait(query);
        assertTrue(shown(later, 0, open));
        // Only one kind was downloaded, so the other kind's download button is still offered.
        assertTrue(shown(later, 0, otherDownload));
    }

    @Test
    public void audioDownloadAfterTheNoticeIsSavedOpenedAndRemembered() {
        grantStorage(true);
        SearchHostActivity activity = searchAndWait("guitar");
        tap(activity, 0, AUDIO_DOWNLOAD);
        // While the notice is open, no service has been asked to start.
        assertEquals(0, runStartedServices());
        // The notice closes itself after its countdown, and the download starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(1, runStartedServices());
        assertSavedOpenedAndRemembered(activity, "guitar", "Q8-guitar02", Config.AUDIO_FILE_SUFFIX, AUDIO_OPEN,
                Config.audioMimeType, VIDEO_DOWNLOAD);
    }

    @Test
    public void videoDownloadIsSavedOpenedAndRemembered() {
        grantStorage(false);
        SearchHostActivity activity = searchAndWait("garden");
        tap(activity, 0, VIDEO_DOWNLOAD);
        assertEquals(1, runStartedServices());
        assertSavedOpenedAndRemembered(activity, "garden", "Q8-garden08", Config.VIDEO_FILE_SUFFIX, VIDEO_OPEN,
                Config.videoMimeType, AUDIO_DOWNLOAD);
    }

    @Test
    public void queueButtonsCancelAWaitingAndARunningDownload() {
        grantStorage(false);
        final SearchHostActivity activity = searchAndWait("lap ghost");
        tap(activity, 0, AUDIO_DOWNLOAD);
        tap(activity, 1, AUDIO_DOWNLOAD);
        assertEquals(2, runStartedServices());
        // With one worker thread, row 0 saves while row 1 waits.
        waitFor(() -> text(activity, 0, AUDIO_QUEUE).contains(Config.progressIcon));
        assertEquals(Config.audioIcon + Config.waitIcon, text(activity, 1, AUDIO_QUEUE));

        // Cancels the waiting task first, then the running one, covering both branches of
        // onCancelled.
        tap(activity, 1, AUDIO_QUEUE);
        tap(activity, 0, AUDIO_QUEUE);
        // The two queue taps send two more intents, this time with cancel actions.
        assertEquals(2, runStartedServices());
        waitFor(() -> shown(activity, 0, AUDIO_DOWNLOAD) && shown(activity, 1, AUDIO_DOWNLOAD));
        PlaylistDatabase db = PlaylistDatabase.getInstance(app());
        for (String id : new String[]{"Q8-speed011", "Q8-puzzle12"}) {
            assertFalse(file(id, Config.AUDIO_FILE_SUFFIX).exists());
            // Index 0 of getUrls is the audio path; a cancelled download leaves it null.
            assertNull(db.getUrls(id)[0]);
        }
    }

    @Test
    public void aRefusedDownloadReturnsToIdle() {
        grantStorage(false);
        final SearchHostActivity activity = searchAndWait("scales");
        tap(activity, 0, VIDEO_DOWNLOAD);
        assertEquals(1, runStartedServices());
        waitFor(() -> shown(activity, 0, VIDEO_DOWNLOAD));
        // Index 1 is the video path; a download the services refuse never saves one.
        assertNull(PlaylistDatabase.getInstance(app()).getUrls("Q8-guitar05")[1]);
        assertFalse(file("Q8-guitar05", Config.VIDEO_FILE_SUFFIX).exists());
    }

    @Test
    public void withoutStoragePermissionATapOnlyAsksForIt() {
        SearchHostActivity activity = searchAndWait("guitar");
        tap(activity, 0, AUDIO_DOWNLOAD);
        settle();
        // The tap only requests storage permission, with request code 3, and sends no intent to
        // the service.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, runStartedServices());
    }

    @Test
    public void databaseKeepsOneRowPerKeyWithBothPaths() {
        PlaylistDatabase db = PlaylistDatabase.getInstance(app());
        // Saving the same key twice replaces its audio path, but the title stays "B title", as
        // all.get(1) shows.
        db.saveUrl("k1", "/a.mp3", "B title");
        db.saveUrl("k1", "/a2.mp3", "other title");
        db.saveAltUrl("k1", "/a.mp4", "other title");
        db.saveAltUrl("k2", "/b.mp4", "A title");
        ArrayList<Track> all = db.getAllTracks();
        // Three tracks come back for two keys, because k1's audio and video paths appear as
        // separate entries. They are sorted by title, so k2's "A title" comes first.
        assertEquals(3, all.size());
        assertEquals("k2", all.get(0).videoId);
        assertEquals("/b.mp4", all.get(0).fallbackUrl);
        assertEquals("/a2.mp3", all.get(1).mediaUrl);
        assertEquals("B title", all.get(1).title);
        assertEquals("/a.mp4", all.get(2).fallbackUrl);

        assertTrue(db.clearUrl("k1"));
        // getFlags gives [audio saved, video saved]; clearing k1's audio leaves its video path.
        assertArrayEquals(new boolean[]{false, true}, db.getFlags("k1"));
        assertArrayEquals(new String[]{null, "/a.mp4"}, db.getUrls("k1"));
        assertTrue(db.clearAltUrl("k2"));
        assertArrayEquals(new boolean[]{false, false}, db.getFlags("k2"));
        // Clearing a key with no entry returns false.
        assertFalse(db.clearUrl("missing"));
    }
}
