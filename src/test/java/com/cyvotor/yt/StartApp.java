package com.cyvotor.yt;

import org.junit.Test;
import org.junit.runner.RunWith;

// The start command's program (start.sh), not a test: starts the stand-in services, launches the
// app, sends the query as the platform's ACTION_SEARCH and prints what each row shows.
@RunWith(StubRunner.class)
public class StartApp extends AppDriver {
    @Test
    public void start() {
        String query = System.getProperty("query", "guitar");
        SearchHostActivity activity = searchAndWait(query);
        for (int i = 0; i < rows(activity); i++) {
            final int index = i;
            // Scrolling to the last row loads the next page, as in the app.
            list(activity).scrollToPosition(i);
            waitFor(() -> !text(activity, index, DURATION).matches("0?"));
            System.out.println("row " + i + ": " + text(activity, i, TITLE) + " | " + text(activity, i, AGE) + " | "
                    + text(activity, i, DURATION) + " | " + text(activity, i, VIEWS) + " views | rating " + rating(activity, i));
        }
        System.out.println("Search \"" + query + "\": " + rows(activity) + " rows");
    }
}
