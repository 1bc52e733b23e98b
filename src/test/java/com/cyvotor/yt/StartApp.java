/*
 * Counts every AsyncTask from submission to completion and waits on that count plus an idle main
 * looper, so each printed row reflects finished loads rather than a fixed delay.
 */
package com.cyvotor.yt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

// The start command's program (start.sh), not a test: starts the stand-in services, launches the
// app, sends the query as the platform's ACTION_SEARCH and prints what each row shows.
@RunWith(StubRunner.class)
public class StartApp extends AppDriver {
    // The app's AsyncTasks run one at a time, as on the platform's serial executor, and are counted
    // until they have finished.
    static final ExecutorService serial = Executors.newSingleThreadExecutor();
    /**
     * Raised when a task is submitted, not when it starts, so a queued task already counts as
     * unfinished.
     */
    static final AtomicInteger unfinished = new AtomicInteger();

    /** The loader has answered: no task is left, and the results they posted have been handled. */
    static boolean answered() {
        // A zero count alone is not enough, because a finished task's result is posted to the main
        // looper and handled there later.
        return unfinished.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    @Test
    public void start() {
        // Installed before launch, so the tasks of the first search are counted too.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            unfinished.incrementAndGet();
            serial.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally, so a task that throws still lowers the count and waitFor does
                    // not wait on it forever.
                    unfinished.decrementAndGet();
                }
            });
        });
        // A query system property overrides the search; guitar is used when it is unset.
        String query = System.getProperty("query", "guitar");
        SearchHostActivity activity = launch(searchIntent(query));
        // The first page and its details, with rows or none.
        waitFor(StartApp::answered);
        // rows(activity) is read again on each turn, so rows appended when the last row loads the
        // next page are printed too.
        for (int i = 0; i < rows(activity); i++) {
            // Showing the last row loads the next page, or finds the end of the list, as in the app.
            row(activity, i);
            waitFor(StartApp::answered);
            System.out.println("row " + i + ": " + text(activity, i, TITLE) + " | " + text(activity, i, AGE) + " | "
                    + text(activity, i, DURATION) + " | " + text(activity, i, VIEWS) + " views | rating " + rating(activity, i));
        }
        System.out.println("Search \"" + query + "\": " + rows(activity) + " rows");
    }
}
