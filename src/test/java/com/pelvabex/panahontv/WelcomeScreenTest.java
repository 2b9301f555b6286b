/*
 * Robolectric checks of the welcome screen: its intro pager of three pages with a circle indicator
 * and its Join, Sign in and Skip labels, and the dialog that shows the maintenance message set on
 * the stub server.
 */
package com.pelvabex.panahontv;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    @Before
    public void setUp() {
        Host.signApp();
    }

    @Test
    public void launchesWithIntroPagerIndicatorAndButtons() {
        // setup creates, starts and resumes the activity; this test only reads views, so it
        // neither starts the stub nor waits for any task.
        welcome_screen screen = Robolectric.buildActivity(welcome_screen.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(screen.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        assertEquals("Join", ((Button) screen.findViewById(R.id.btn_join)).getText().toString());
        assertEquals("Sign in", ((Button) screen.findViewById(R.id.btn_signin)).getText().toString());
        assertEquals("Skip", ((TextView) screen.findViewById(R.id.txt_skip)).getText().toString());
    }

    @Test
    public void showsTheMaintenanceMessageOfTheServer() {
        // start returns the shared instance, so the message set here is what the screen's
        // maintenance call answers.
        StubServer server = StubServer.start();
        server.setMaintenance("Panahon TV is being upgraded.");
        try {
            Robolectric.buildActivity(welcome_screen.class).setup();
            Host.until(() -> "Panahon TV is being upgraded.".equals(Host.dialogMessage()));
        } finally {
            // Cleared in finally, since the same stub instance serves every later test in this
            // run.
            server.setMaintenance(null);
        }
    }
}
