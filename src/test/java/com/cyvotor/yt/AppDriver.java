/*
 * Base for tests that run the app in Robolectric as a user would. They launch SearchHostActivity
 * with an intent, advance the simulated main looper in small steps while real background threads
 * finish, and read the visible row views. Before each test, the static fields the app keeps across
 * activities are cleared, so state such as the adapter, the player or the open database does not
 * leak from one test into the next.
 */
package com.cyvotor.yt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

// Drives the app as a user and the platform would: launches SearchHostActivity with an intent,
// runs the main looper while background work finishes, and reads what the rows show. Each test
// starts as a new process would, without the statics an earlier test left.
abstract class AppDriver {
    @Before
    public void newProcess() {
        // Cleared by name through reflection, so a rename of these fields breaks every test here.
        ReflectionHelpers.setStaticField(SearchResultsFragment.class, "songAdapter", null);
        ReflectionHelpers.setStaticField(SearchResultsFragment.class, "mediaPlayer", null);
        ReflectionHelpers.setStaticField(SearchResultsFragment.class, "playingIndex", -1);
        ReflectionHelpers.setStaticField(PlaylistDatabase.class, "instance", null);
    }

    // The row card's views (layout wnpgjoxy), named by what the app puts in them.
    static final int TITLE = R.id.QHkKoJnIckhW, AGE = R.id.azzyZCzwQDO, DURATION = R.id.TFYSlbUYjK,
            VIEWS = R.id.YLFfcTOYdwfynUq, RATING = R.id.MPjabPmJ, THUMBNAIL = R.id.DBtVzLfdnCfUbC,
            PLAY = R.id.NVpIWZNoQ, SEEK_ROW = R.id.XyMRjazi,
            AUDIO_DOWNLOAD = R.id.vtGuUKONKGMl, AUDIO_QUEUE = R.id.UjBgVsZhFq, AUDIO_OPEN = R.id.ZTgVYTcV,
            VIDEO_DOWNLOAD = R.id.XzrWdBzB, VIDEO_QUEUE = R.id.pxNGbLcJzGPurKf, VIDEO_OPEN = R.id.uOyInQlWRvN;

    static Intent searchIntent(String query) {
        // Builds the same intent the platform's search dialog would deliver.
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    static SearchHostActivity launch(Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), SearchHostActivity.class.getName());
        // Setting the class name makes the intent explicit. setup() then runs the activity through
        // create, start, postCreate and resume, so the initial search has already started when
        // this returns.
        return Robolectric.buildActivity(SearchHostActivity.class, intent).setup().get();
    }

    /** Launches with a search and waits until its rows and their details are shown. */
    static SearchHostActivity searchAndWait(String query) {
        SearchHostActivity activity = launch(searchIntent(query));
        waitForDetails(activity);
        return activity;
    }

    /** Rows show "0" as duration until the details arrive. */
    static void waitForDetails(final SearchHostActivity activity) {
        // The pattern matches "" for a row not yet bound and "0" for a row still waiting for its
        // details; anything else means the details arrived.
        waitFor(() -> rows(activity) > 0 && !text(activity, 0, DURATION).matches("0?"));
    }

    static void settle() {
        // Runs what the main looper has due within the next 50 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    static void waitFor(Callable<Boolean> condition) {
        // The deadline is measured in real time because background tasks run on real threads,
        // independent of the simulated looper clock.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                settle();
                // An exception in the condition becomes an AssertionError, failing the test
                // immediately rather than retrying.
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    static RecyclerView list(SearchHostActivity activity) {
        return activity.findViewById(R.id.RsGTMxvSjKqS);
    }

    static int rows(SearchHostActivity activity) {
        return list(activity).getAdapter().getItemCount();
    }

    /** The row's view, scrolled into the list as a user would. */
    static View row(SearchHostActivity activity, int index) {
        // Scrolling first makes the RecyclerView bind the row; a position left unbound gives no
        // holder.
        list(activity).scrollToPosition(index);
        settle();
        RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(index);
        return holder == null ? null : holder.itemView;
    }

    static String text(SearchHostActivity activity, int index, int id) {
        View row = row(activity, index);
        // An unbound row reads as "" instead of throwing, which waitForDetails depends on.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    static int rating(SearchHostActivity activity, int index) {
        return ((ProgressBar) row(activity, index).findViewById(RATING)).getProgress();
    }

    static boolean shown(SearchHostActivity activity, int index, int id) {
        // Unlike text, this throws if the row cannot be bound.
        return row(activity, index).findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void tap(SearchHostActivity activity, int index, int id) {
        row(activity, index).findViewById(id).performClick();
    }
}
