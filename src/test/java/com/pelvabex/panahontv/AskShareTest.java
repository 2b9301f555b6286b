/*
 * Tests the ask-the-community and share-the-weather screens the way a signed-in user reaches them
 * from home. Each test registers a fresh account on the stub server, opens home with a simulated
 * geocoded location fix, and taps a home button. It then builds the screen from the exact Intent
 * home started. The helpers drive dropdown popups and sticker touches through real view events.
 * Results are checked both on screen and by querying the stub server or its recorded reports.
 * back() hands each screen's result to home, which is how home's list gets its updates.
 */
package com.pelvabex.panahontv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Ask the community and share the weather, opened from home by a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Geocoded.class)
public class AskShareTest {

    /**
     * The dialog texts the screens show after a successful ask, after a successful share, and when
     * the network fails.
     */
    private static final String ASKED = "Your question was sent to the community.";
    private static final String SHARED = "Thank you for sharing the weather!";
    private static final String OFFLINE = "Oops! You need internet access to use this application.";
    private StubServer server;
    private String name, userid;
    /**
     * Kept so closeHome can take home through pause, stop and destroy after each test.
     */
    private ActivityController<drawerActivity> home;

    /** A new active account (Facebook sign-up) is the signed-in user; home writes the location data. */
    @Before
    public void signIn() throws Exception {
        server = StubServer.start();
        // The nanoTime id makes each test's account distinct. The first name ends in its last six
        // digits, so the name can be recognised in lists.
        String fb = "fb" + System.nanoTime();
        name = "Tess" + fb.substring(fb.length() - 6);
        post("register_account", "facebook_id", fb, "firstname", name, "lastname", "Dizon", "email", "");
        // check_login gives user_info as a JSON array string. It is kept as is in the userData
        // preference, and its first element carries the userid.
        String user = post("check_login", "facebook_id", fb).getString("user_info");
        userid = new JSONArray(user).getJSONObject(0).getString("userid");
        RuntimeEnvironment.getApplication().getSharedPreferences("com.pelvabex.panahontv", Context.MODE_PRIVATE)
                .edit().putString("userData", user).commit();
    }

    @After
    public void closeHome() {
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    @Test
    public void askSendsThePlacePickedFromTheDropdowns() throws Exception {
        // The geocoded city is Makati, so the ask dropdown starts at "Metro Manila / Makati".
        openHome("Makati");
        ask_weather ask = open(R.id.btn_ask_community, ask_weather.class);
        TextView place = ask.findViewById(R.id.ask_txtdropdown_province);
        assertEquals("Metro Manila / Makati", place.getText().toString());
        place.performClick();
        // The first pick chooses the province and the second the city from the popup that follows,
        // giving "Cebu / Alcoy".
        pick("Cebu");
        pick("Alcoy");
        assertEquals("Cebu / Alcoy", place.getText().toString());
        View button = ask.findViewById(R.id.btn_ask);
        button.performClick();
        // The button stays disabled while the ask is being sent and is enabled again once the
        // success dialog appears.
        assertFalse(button.isEnabled());
        Host.until(() -> ASKED.equals(Host.dialogMessage()));
        assertTrue(button.isEnabled());
        // Queries the server for asks in Cebu / Alcoy. An empty limit is sent, and the newest ask
        // is expected first, carrying this user's first name.
        JSONObject asked = post("community_ask", "province", "Cebu", "city", "Alcoy", "limit", "")
                .getJSONArray("data").getJSONObject(0);
        assertEquals(name, asked.getString("firstname"));
    }

    @Test
    public void shareSendsStickerNotePlaceAndPositionThenOkCloses() throws Exception {
        openHome("Makati");
        share_weather share = open(R.id.btn_share_community, share_weather.class);
        TextView city = share.findViewById(R.id.txt_shared_city);
        assertEquals("Makati", city.getText().toString());
        // The city comes from the location fix and can't be edited here.
        assertFalse(city.isEnabled());
        share.findViewById(R.id.btn_share).performClick();
        assertEquals("Please select Sticker", Host.dialogMessage());
        Host.ok();
        // A long press on sticker 3 opens a preview dialog naming it "Sunny" with its picture. It
        // does not select the sticker; the plain tap after the dismiss does.
        touchSticker(share, 3, true);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sunny"));
        ViewGroup preview = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((BitmapDrawable) ((ImageView) preview.getChildAt(0)).getDrawable()).getBitmap());
        ShadowDialog.getLatestDialog().dismiss();
        touchSticker(share, 3, false);
        ((EditText) share.findViewById(R.id.txt_description)).setText("Hot and bright in Ayala");
        share.findViewById(R.id.btn_share).performClick();
        Host.until(() -> SHARED.equals(Host.dialogMessage()));
        List<JSONObject> reports = server.reports();
        JSONObject sent = reports.get(reports.size() - 1);
        // The sticker at grid position 3 is sent as weather_type 4. The longitude and latitude are
        // those of the fix in openHome, 121.0244 and 14.5547.
        assertEquals("Metro Manila|Makati|Hot and bright in Ayala|4|121.0244|14.5547|" + userid,
                String.join("|", sent.getString("province"), sent.getString("city"), sent.getString("description"),
                        sent.getString("weather_type"), sent.getString("longitude"), sent.getString("latitude"),
                        sent.getString("userid")));
        Host.ok();
        // OK on the success dialog finishes the share screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void withAnUnlistedGpsCityAskShowsTheProvinceAndShareWantsACityPicked() throws Exception {
        // Novaliches is taken as a city the dropdowns don't list, so only the province carries
        // over.
        openHome("Novaliches");
        ask_weather ask = open(R.id.btn_ask_community, ask_weather.class);
        assertEquals("Metro Manila", ((TextView) ask.findViewById(R.id.ask_txtdropdown_province)).getText().toString());
        back(ask);
        share_weather share = open(R.id.btn_share_community, share_weather.class);
        TextView city = share.findViewById(R.id.txt_shared_city);
        // With no matching city the share city is left empty, and sharing asks for a city before
        // anything is sent.
        assertEquals("", city.getText().toString());
        touchSticker(share, 0, false);
        share.findViewById(R.id.btn_share).performClick();
        assertEquals("Please select City", Host.dialogMessage());
        Host.ok();
        city.performClick();
        pick("Pasig");
        share.findViewById(R.id.btn_share).performClick();
        Host.until(() -> SHARED.equals(Host.dialogMessage()));
        List<JSONObject> reports = server.reports();
        assertEquals("Pasig", reports.get(reports.size() - 1).getString("city"));
    }

    @Test
    public void anAskShowsInShareAndAShareShowsInHomesCommunityList() throws Exception {
        openHome("Taguig");
        ask_weather ask = open(R.id.btn_ask_community, ask_weather.class);
        ask.findViewById(R.id.btn_ask).performClick();
        Host.until(() -> ASKED.equals(Host.dialogMessage()));
        Host.ok();
        back(ask);
        share_weather share = open(R.id.btn_share_community, share_weather.class);
        ListView asked = share.findViewById(R.id.shareListView);
        View row = asked.getAdapter().getView(0, null, asked);
        assertEquals(name, ((TextView) row.findViewById(R.id.txt_ask_share_name)).getText().toString());
        String ago = ((TextView) row.findViewById(R.id.txt_ask_share_time)).getText().toString();
        // The time of a fresh ask reads "Now" or a number of seconds.
        assertTrue(ago, ago.matches("Now|\\d+ seconds ago"));
        touchSticker(share, 2, false);
        share.findViewById(R.id.btn_share).performClick();
        Host.until(() -> SHARED.equals(Host.dialogMessage()));
        Host.ok();
        back(share);
        ListView reports = home.get().findViewById(R.id.communityReport);
        // Home's community list fills only after back() delivers the share's result. It is polled
        // until its first row reads "<first name> Dizon is in Taguig".
        Host.until(() -> reports.getAdapter() != null && reports.getCount() > 0 && shows(
                reports.getAdapter().getView(0, null, reports), name + " Dizon is in Taguig"));
    }

    @Test
    public void shareWithTheServerDownOrOfflineShowsTheConnectionErrorAndTryAgainRetries() throws Exception {
        openHome("Makati");
        share_weather share;
        // The share screen is opened inside Host.serverDown's block, so its first load fails with
        // the offline dialog.
        try (AutoCloseable down = Host.serverDown()) {
            share = open(R.id.btn_share_community, share_weather.class);
            assertEquals(OFFLINE, Host.dialogMessage());
        }
        Host.ok();
        // After OK the screen loads again, and once its progress dialog is gone the list has an
        // adapter.
        Host.until(() -> !share.pDialog.isShowing());
        assertNotNull(((ListView) share.findViewById(R.id.shareListView)).getAdapter());
        server.stop();
        try {
            touchSticker(share, 0, false);
            share.findViewById(R.id.btn_share).performClick();
            Host.until(() -> OFFLINE.equals(Host.dialogMessage()));
        } finally {
            // Restarts the stub server even if the check fails, so the next test finds it running.
            StubServer.start();
        }
    }

    /** Home, once the phone's location fix (network, with GPS on) has been geocoded to the city. */
    private void openHome(String city) {
        // Set before home starts, so that the Geocoder shadow turns the coming fix into this
        // address.
        Host.Geocoded.place = new Address(Locale.US);
        Host.Geocoded.place.setAdminArea("Metro Manila");
        Host.Geocoded.place.setLocality(city);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Home requests updates from the network provider, and simulateLocation reaches it only
        // while that provider is enabled.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        home = Robolectric.buildActivity(drawerActivity.class).setup();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(14.5547);
        fix.setLongitude(121.0244);
        // The fix carries the current wall-clock time, so it reads as fresh.
        fix.setTime(System.currentTimeMillis());
        shadowOf(location).simulateLocation(fix);
        TextView place = home.get().findViewById(R.id.txtdropdown);
        // The dropdown changes to "Metro Manila / ..." only once the fix has been geocoded, so the
        // tests start after the location step.
        Host.until(() -> place.getText().toString().startsWith("Metro Manila / "));
    }

    /** Taps a button of home and opens the screen it starts, with its Intent; share waits for its list. */
    private <T extends Activity> T open(int button, Class<T> screen) {
        home.get().findViewById(button).performClick();
        // Home starts these screens for a result. The Intent is taken from the shadow and built
        // here, because Robolectric does not launch it.
        Intent intent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        if (opened instanceof share_weather) {
            // Share loads its list behind pDialog; callers get the screen only after that dialog
            // is hidden.
            Host.until(() -> !((share_weather) opened).pDialog.isShowing());
        }
        return opened;
    }

    /** Leaves a screen with back, and home gets its result. */
    private void back(Activity screen) {
        // A screen already finished by an OK is not sent back a second time.
        if (!screen.isFinishing()) {
            screen.onBackPressed();
        }
        // Hands the screen's result code and data to home's onActivityResult. Without this call
        // home never sees that a screen closed.
        shadowOf(home.get()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** Taps the row with this text in the dropdown on top (a PopupWindow holding a ListView). */
    private static void pick(String row) {
        PopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dropdown.isShowing());
        // The popup's content is expected to be a ListView whose items are the row strings,
        // compared by equals.
        ListView list = (ListView) dropdown.getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (row.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        fail(row + " is not in the dropdown");
    }

    /** A finger on a sticker of the grid, in its part on screen: a tap, or held past the long-press time. */
    private static void touchSticker(Activity screen, int position, boolean hold) {
        ViewGroup grid = screen.findViewById(R.id.stickerView);
        View cell = grid.getChildAt(position);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        float x = at[0] + cell.getWidth() / 2f;
        // The y coordinate aims at the middle of the part of the cell inside the grid's height.
        // For example, a cell from top 100 to bottom 300 in a grid 200 high gives y = at[1] + (200
        // - 100) / 2 = at[1] + 50, a point still on screen.
        float y = at[1] + (Math.min(cell.getBottom(), grid.getHeight()) - cell.getTop()) / 2f;
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A hold lasts twice the long-press timeout so the long-press callback fires before
        // ACTION_UP. A tap is 50 ms, well below that timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 2 * ViewConfiguration.getLongPressTimeout() : 50));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Idles after the UP so the click or long-press handlers that were posted run before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
    }

    /**
     * Searches the view tree depth first for a TextView whose whole text equals the given one.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject post(String call, String... form) {
        // Posts form pairs straight to the stub server's API, bypassing the app, to create data or
        // read it back.
        return Host.post("https://api.example/panahontv-api/index.php/api_call/" + call, form);
    }
}
