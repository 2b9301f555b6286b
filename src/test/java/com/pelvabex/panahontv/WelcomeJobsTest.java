/*
 * Robolectric tests of what welcome_screen does in the background once it opens: its three buttons
 * after the startup check, a stored login going straight to the home screen, the connection error
 * dialog when every server call fails, and the maintenance dialog sending the user to the store
 * page. Each test signs the app and takes the shared StubServer, so the screen's real HTTP calls
 * reach it.
 */
package com.pelvabex.panahontv;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        Host.signApp();
        // start gives the one running StubServer and makes it listen again if serverDown stopped
        // it in an earlier test.
        server = StubServer.start();
    }

    /**
     * Each call takes one started intent from the queue and waits up to 15 s for it, so clicks and
     * checks must come in the same order.
     */
    private static void opens(Class<?> screen) {
        assertEquals(screen.getName(), Host.started().getComponent().getClassName());
    }

    @Test
    public void joinSignInAndSkipOpenTheirScreensOnceTheServerIsUp() {
        welcome_screen welcome = Robolectric.buildActivity(welcome_screen.class).setup().get();
        // The buttons are pressed only after the startup progress dialog closes.
        Host.until(() -> !welcome.pDialog.isShowing());
        welcome.findViewById(R.id.btn_join).performClick();
        opens(register.class);
        welcome.findViewById(R.id.btn_signin).performClick();
        opens(login.class);
        welcome.findViewById(R.id.txt_skip).performClick();
        opens(drawerActivity.class);
    }

    @Test
    public void aStoredLoginGoesStraightHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.pelvabex.panahontv", 0).edit()
                .putString("userData", "[{\"userid\":\"1\"}]").commit();
        welcome_screen welcome = Robolectric.buildActivity(welcome_screen.class).setup().get();
        opens(drawerActivity.class);
        // Going home does not leave the progress dialog open.
        Host.until(() -> !welcome.pDialog.isShowing());
    }

    @Test
    public void aFailingServerShowsTheConnectionErrorThenTryAgainLoadsTheScreen() throws Exception {
        welcome_screen welcome;
        // Leaving this block stops the 503 server and starts the stub again before OK is pressed,
        // so what follows OK reaches a working server.
        try (AutoCloseable down = Host.serverDown()) {
            welcome = Robolectric.buildActivity(welcome_screen.class).setup().get();
            Host.until(() -> "Oops! You need internet access to use this application.".equals(Host.dialogMessage()));
        }
        Host.ok();
        Host.until(() -> !welcome.pDialog.isShowing());
    }

    @Test
    public void theMaintenanceMessagesOkOpensTheStorePage() {
        server.setMaintenance("Back soon.");
        try {
            Robolectric.buildActivity(welcome_screen.class).setup();
            Host.until(() -> "Back soon.".equals(Host.dialogMessage()));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent store = Host.started();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.pelvabex.panahontv", store.getDataString());
        } finally {
            // The StubServer instance is static and shared, so the message is cleared even when a
            // check fails.
            server.setMaintenance(null);
        }
    }
}
