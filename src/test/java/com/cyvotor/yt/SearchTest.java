/*
 * Drives the search screen end to end against the local HTTP server that StubRunner starts, then
 * tests VideoListLoader on its own with a listener that records pages and ends. The screen tests
 * launch the activity with an intent, wait through AppDriver's helpers and read rows by position
 * and view id. The loader tests call loadVideos, then poll until the recorder holds the expected
 * counts. The refused-key property that some tests set is read by the server on every request, so
 * it is cleared after each test.
 */
package com.cyvotor.yt;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// Start, search with details, feeds, paging, share and suggestions, then the loader's rules.
@RunWith(StubRunner.class)
public class SearchTest extends AppDriver {
    @After
    public void acceptAllKeys() {
        // StubServer.refused reads this property on every request, and the server lives for the
        // whole test run, so a value left set would refuse keys in later tests too.
        System.clearProperty("stub.refusedKeys");
    }

    @Test
    public void startShowsTheListWithItsSearchOpen() {
        // A plain ACTION_MAIN intent carries no query, so the list starts empty.
        SearchHostActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        settle();
        // The host keeps its fragment in a static field, which the suggestion test also reads, and
        // it must be the fragment placed in the content view.
        assertSame(SearchHostActivity.fragment, activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertNotNull(list(activity));
        // The list is empty, so the search action opened by itself.
        assertTrue(activity.findViewById(R.id.search_src_text).isShown());
    }

    @Test
    public void searchListsMatchesWithTheirDetails() {
        SearchHostActivity activity = searchAndWait("guitar");
        // The search page carries only title, channel and publish date; duration, views and rating
        // come from the separate details request.
        assertEquals("Guitar lesson for beginners", text(activity, 0, TITLE));
        assertEquals("12:40", text(activity, 0, DURATION));
        assertEquals("88,412", text(activity, 0, VIEWS));
        assertEquals(98, rating(activity, 0));
    }

    @Test
    public void feedModeListsThatFeed() {
        SearchHostActivity activity = searchAndWait(Config.MODE_NEWS);
        // The feed answers with two rows, fewer than the server's page size of five, so no
        // next-page token follows.
        assertEquals(2, rows(activity));
        assertEquals("Storm season weather report", text(activity, 0, TITLE));
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPageUntilTheEnd() {
        final SearchHostActivity activity = searchAndWait("guitar");
        // Bringing the last row into view asks for the next page: four rows from the first page
        // (five items, one without an id) plus two from the second make six.
        list(activity).scrollToPosition(rows(activity) - 1);
        waitFor(() -> rows(activity) == 6);
        list(activity).scrollToPosition(5);
        waitFor(() -> text(activity, 5, TITLE).equals("Guitar string change"));
        // The second page has no next-page token: no further rows, and the list stays.
        list(activity).scrollToPosition(5);
        settle();
        // The server adds a next-page token only when offset plus five is below the match count;
        // the second page starts at offset 5 and 10 is not below it, so the loader finds the end
        // and no row is added.
        assertEquals(6, rows(activity));
    }

    @Test
    public void sharedTextIsSearched() {
        // ACTION_SEND with text/plain and EXTRA_TEXT is the form a share from another app takes;
        // the shared text becomes the query.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "chess");
        SearchHostActivity activity = launch(share);
        waitForDetails(activity);
        assertEquals("Chess openings for club players", text(activity, 0, TITLE));
    }

    @Test
    public void typedTextShowsSuggestionsAndATappedOneIsSearched() {
        final SearchHostActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        settle();
        final AutoCompleteTextView box = activity.findViewById(R.id.search_src_text);
        // The server suggests catalog titles that start with the typed prefix, ignoring case; only
        // one starts with sour.
        box.setText("sour");
        waitFor(() -> {
            // Suggestions arrive asynchronously, so the adapter's cursor is null until the first
            // answer.
            Cursor suggestions = SearchHostActivity.fragment.searchCursorAdapter.getCursor();
            return suggestions != null && suggestions.getCount() == 1;
        });
        // Calls the dropdown's click listener with position 0, the only suggestion, instead of
        // touching a view; parent, view and id are passed as null.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitForDetails(activity);
        assertEquals("Sourdough bread at home", text(activity, 0, TITLE));
    }

    // The loader's rules, through a recording listener.
    static class Recorder implements PlaylistListener {
        /**
         * One entry per onTracksLoaded call, in arrival order, so index 1 is the second page.
         */
        final List<ArrayList<Track>> pages = new ArrayList<>();
        /**
         * Counts onEndReached calls; stays 0 while pages still carry a next-page token.
         */
        int ends;

        public void onEndReached() {
            ends++;
        }

        public void onTracksLoaded(ArrayList<Track> trackList) {
            pages.add(trackList);
        }

        public void onLoadingChanged(boolean newSearch) {
        }

        public void onTracksUpdated(ArrayList<Track> trackList) {
        }
    }

    /**
     * Starts a load and polls until the recorder holds exactly the given numbers of pages and
     * ends. A non-null query is sent with true, as a new search; null is sent with false and
     * continues the last query with its next page, as the tests below use it. The counts are
     * totals since the recorder was made, not per call.
     */
    static Recorder load(VideoListLoader loader, Recorder recorder, String query, int pages, int ends) {
        loader.loadVideos(query, query != null);
        waitFor(() -> recorder.pages.size() == pages && recorder.ends == ends);
        return recorder;
    }

    @Test
    public void aPageWithoutNextTokenEndsTheListAndItemsWithoutIdAreSkipped() {
        Recorder recorder = new Recorder();
        VideoListLoader loader = new VideoListLoader(recorder, RuntimeEnvironment.getApplication(), false);
        load(loader, recorder, "guitar", 1, 0);
        // Five items on the first page; the channel entry has no id.
        assertEquals(4, recorder.pages.get(0).size());
        // Second page: offset 5, two tracks.
        load(loader, recorder, null, 2, 0);
        assertEquals(2, recorder.pages.get(1).size());
        // A third request adds no page but one end, because the second page carried no token.
        load(loader, recorder, null, 2, 1);
    }

    @Test
    public void anErrorAnswerRetriesTheSameRequestWithTheNextKey() {
        // Each data request made with the key first is answered with an error object instead of
        // results.
        System.setProperty("stub.refusedKeys", "first");
        Recorder recorder = new Recorder();
        VideoListLoader loader = new VideoListLoader(recorder, RuntimeEnvironment.getApplication(), false);
        // keys and keyIndex are package-visible, so the test sets the list and then checks which
        // index answered.
        loader.keys = new String[]{"first", "second", "third"};
        load(loader, recorder, "guitar", 1, 0);
        // Index 0 was refused, so the same search was sent again with index 1, which answered.
        assertEquals(1, loader.keyIndex);
        assertEquals("Guitar lesson for beginners", recorder.pages.get(0).get(0).title);
        // The next page asks the key that answered, then the next one when that one refuses too.
        System.setProperty("stub.refusedKeys", "first,second");
        load(loader, recorder, null, 2, 0);
        // keyIndex moves on from 1 to 2; it does not start over at 0.
        assertEquals(2, loader.keyIndex);
        assertEquals("Guitar string change", recorder.pages.get(1).get(1).title);
        // A feed is retried as that feed.
        Recorder feed = new Recorder();
        VideoListLoader feedLoader = new VideoListLoader(feed, RuntimeEnvironment.getApplication(), false);
        feedLoader.keys = new String[]{"second", "third"};
        // The property still refuses second, so the feed request is repeated with third, and it
        // must keep its feed parameters to return the news entries.
        load(feedLoader, feed, Config.MODE_NEWS, 1, 0);
        assertEquals("Storm season weather report", feed.pages.get(0).get(0).title);
    }

    @Test
    public void detailsFormatDurationAndRating() throws Exception {
        Recorder recorder = new Recorder();
        VideoListLoader loader = new VideoListLoader(recorder, RuntimeEnvironment.getApplication(), false);
        ArrayList<Track> tracks = new ArrayList<>();
        for (String id : new String[]{"Q8-ocean001", "Q8-speed011", "Q8-drums020"}) tracks.add(new Track(id));
        // get() blocks until the task has finished; the task writes into the Track objects passed
        // in, which are then read.
        loader.new DetailsLoadTask().execute(tracks).get();
        assertEquals("1:2:5", tracks.get(0).duration);
        assertEquals("00:45", tracks.get(1).duration);
        assertEquals("150,020", tracks.get(1).views);
        assertEquals(96.8, tracks.get(1).rating, 0.1);
        // No likes and no dislikes: no rating.
        assertEquals(0, tracks.get(2).rating, 0);
    }
}
