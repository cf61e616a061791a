/*
 * Checks that starting the activity brings up a React host that serves the video module under the
 * name SessionManager and creates both video view managers from the names JS uses.
 */
package com.pelrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactInstanceManager;
import com.pelrifen.tok.PublisherViewManager;
import com.pelrifen.tok.SessionManager;
import com.pelrifen.tok.SubscriberViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsAndJsReachesTheVideoModuleAndViewsByName() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager host = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();

        assertEquals("SessionManager", host.getCurrentReactContext().getNativeModule(SessionManager.class).getName());
        // createViewManager resolves a manager by its React name, the name the JS side refers to.
        assertTrue(host.createViewManager("RCTPublisherView") instanceof PublisherViewManager);
        assertTrue(host.createViewManager("RCTSubscriberView") instanceof SubscriberViewManager);
    }
}
