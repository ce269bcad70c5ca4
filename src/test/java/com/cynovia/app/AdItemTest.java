/*
 * Robolectric tests of AdItem's callbacks. A dynamic proxy implements every AdListener method by
 * recording the method's name in heard, so each test can compare the exact sequence of callbacks
 * as a list string. Both tests start MainActivity on the stub server first, so the ad has a live
 * host screen.
 */
package com.cynovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cynovia.app.Activity.MainActivity;
import com.cynovia.app.Ads.AdItem;
import com.cynovia.app.Application.MainApplication;
import com.cynovia.app.Interface.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdItemTest extends AppTestBase {
    private static final String UNIT = "ca-app-pub-3940256099942544/1033173712";
    private final List<String> heard = new ArrayList<>();
    private final AdListener listener = (AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(), new Class<?>[]{AdListener.class}, (proxy, method, args) -> {
        heard.add(method.getName());
        return null;
    });

    @Test
    public void loadAfterTimeoutIsReportedOnce() throws Exception {
        MainActivity main = host.startMain();
        // With 0 as the fourth argument, 300 ms of running should produce OnAdTimeout exactly once
        // and no OnAdLoaded.
        new AdItem(main, listener, UNIT, 0, false, "").Load();
        host.run(300);
        assertEquals("[OnAdTimeout]", heard.toString());
    }

    @Test
    public void failedShowEndsAsDismissal() throws Exception {
        MainActivity main = host.startMain();
        AdItem ad = new AdItem(main, listener, UNIT);
        ad.Load();
        host.runUntil(() -> heard.contains("OnAdLoaded"));
        // The host screen is finished before Show, so showing cannot succeed. AdItem is expected
        // to report this as a plain dismissal and leave isAdsShowing false.
        main.finish();
        ad.Show();
        host.run(300);
        assertEquals("[OnAdLoaded, OnAdDismissed]", heard.toString());
        assertFalse(MainApplication.isAdsShowing);
    }
}
