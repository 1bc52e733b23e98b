/*
 * Builds the yt.server address before any test class runs under this runner.
 */
package com.cyvotor.yt;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;


import stub.StubServer;

// Runs tests under Robolectric with the stand-in services of stubs/ started once, in-process, on a
// free port; the yt.server setting points the app at them.
public class StubRunner extends RobolectricTestRunner {
    static {
        try {
            // Port 0 lets the operating system pick a port; the port actually bound is read back
            // from the server's address.
            System.setProperty("yt.server", "http://localhost:" + StubServer.start(0).getAddress().getPort());
        } catch (Exception e) {
            // Rethrown so that a missing catalog or a bind failure makes every test using this
            // runner fail at once.
            throw new ExceptionInInitializerError(e);
        }
    }

    public StubRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
