/*
 * JUnit creates a new AppHost before each test and stops its stub after it, so subclasses use host
 * and never share a stub server or static state between tests.
 */
package com.cynovia.app;

import org.junit.After;
import org.junit.Before;

/** Each test runs the app on a fresh host with the stub server on stubs/server/servers.json. */
public abstract class AppTestBase {
    protected AppHost host;

    @Before
    public void startHost() throws Exception {
        host = new AppHost(AppHost.file("stubs/server/servers.json"));
    }

    @After
    public void stopHost() {
        host.stop();
    }
}
