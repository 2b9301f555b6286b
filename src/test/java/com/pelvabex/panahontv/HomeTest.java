/*
 * Tests home, a drawerActivity holding HomeFragment, against the stub server. It covers forecasts,
 * storm signals, the location flow, community reports, the floating menu, the drawer and the
 * satellite screen. Each test builds home through home(), which records the controller for
 * tearDown. Location comes from network fixes that the Host.Geocoded shadow turns into addresses.
 * Places are chosen through the dropdown popups, and settle() drives home's one-second ticks and
 * the background loads they queue. tearDown restarts the stub server and clears the test's own
 * forecast and address, so that tests that stop the server don't affect later ones.
 */
package com.pelvabex.panahontv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home (drawerActivity holding HomeFragment) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Geocoded.class)
public class HomeTest {

    /**
     * The temperature range the stub server gives for Metro Manila, which many assertions use as
     * the sign that the Metro Manila forecast is showing.
     */
    private static final String NCR = "25-32\u00b0C";
    /**
     * One field per test instance: JUnit makes a new instance for each test, so the field is new
     * each time.
     */
    private final StubServer server = StubServer.start();
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final List<ActivityController<drawerActivity>> homes = new ArrayList<>();
    /**
     * Counts the fixes so far in this test; each fix is placed one degree further north than the
     * one before.
     */
    private int fixes;

    @After
    public void tearDown() throws Exception {
        for (ActivityController<drawerActivity> home : homes) {
            home.pause().stop().destroy();
        }
        // Some tests stop the server, so it is started again for later tests.
        StubServer.start();
        server.forecasts().remove("PH-BTN"); // the test's own forecast, for a code stubs/forecasts.json has none for
        Host.Geocoded.place = null;
    }

    @Test
    public void forecastAtStartKeptAndDrawnFromWhatWasKeptOrMissingForThePickedPlaceOrServerDownOrAfterATurn() throws Exception {
        drawerActivity a = home();
        // Day 1 reads as tomorrow's weekday in English upper case; if today is Monday it is "TUE".
        assertEquals("Metro Manila|" + NCR + "|Partly cloudy skies with isolated rainshowers or thunderstorms.|"
                        + new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 86400000L)).toUpperCase(),
                text(a, R.id.txtdropdown) + "|" + text(a, R.id.main_temp) + "|" + text(a, R.id.main_desc) + "|" + text(a, R.id.txt_day1));
        assertEquals(R.drawable.ic_cloudsun, shadowOf(((ImageView) a.findViewById(R.id.main_img)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getColor(R.color.bg_weather_2), background(a));
        // The forecast is kept in preferences under today's date as yyyyMMdd, for example
        // 20240105, and the kept value has to contain PH-NCR.
        assertTrue(app.getSharedPreferences("com.pelvabex.panahontv", 0).getString(new SimpleDateFormat("yyyyMMdd").format(new Date()), "").contains("PH-NCR"));
        a.findViewById(R.id.txtdropdown).performClick();
        ListView provinces = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            names.add((String) provinces.getAdapter().getItem(i));
        }
        // After Metro Manila the provinces are expected in alphabetical order.
        List<String> rest = new ArrayList<>(names.subList(1, names.size()));
        Collections.sort(rest);
        assertEquals("Metro Manila", names.get(0));
        assertEquals(rest, names.subList(1, names.size()));
        tap("Abra");
        tap("Bangued");
        assertEquals("Abra / Bangued", text(a, R.id.txtdropdown));
        Host.until(() -> text(a, R.id.txt_forcast).equals("No Weather Available"));
        assertFalse(shown(a, R.id.containerForcast));
        assertEquals(app.getColor(R.color.bg_no_forecast), background(a));
        // recreate() rebuilds the activity as after a rotation. The new screen must show the Metro
        // Manila forecast again, although Abra was picked before.
        drawerActivity turned = homes.get(0).recreate().get(); // the phone is turned: the system makes the screen anew
        Host.until(() -> text(turned, R.id.main_temp).equals(NCR) && shown(turned, R.id.layout_temp));

        server.stop();
        // With the server stopped, the new home must still show the kept forecast and also show
        // the connection error.
        drawerActivity down = home();
        assertEquals(NCR, text(down, R.id.main_temp));
        assertTrue(shown(down, R.id.error_main_connection));
    }

    @Test
    public void stormSignalsOneToFiveRainfallBannersAndThunderstorm() throws Exception {
        // Each entry is signal|text colour|wind speed|wave height|storm surge|rainfall code.
        // Signal 1 has an empty surge: splitting "1|#9bdce3|30 - 60 KPH|1.25 - 4.0 m||yellow"
        // gives s[4] = "" and s[5] = "yellow".
        String[] signals = {"1|#9bdce3|30 - 60 KPH|1.25 - 4.0 m||yellow", "2|#ffff00|61-120 KPH|4.1 - 14.0 m|Storm surge: Posile at coastal areas|orange",
                "3|#fcc22c|121-170 KPH|14.0 m|Storm surge: Posile at coastal areas|red",
                "4|#ff8828|171 - 220 KPH|more than 14.0 m|Storm surge: 2 - 3 m possible at coastal areas|yellow",
                "5|#df0404|More than 220 KPH|more than 14.0 m|Storm surge: more than 3 m possible at coastal areas|red"};
        drawerActivity a = home();
        for (String signal : signals) {
            String[] s = signal.split("\\|");
            // A yellow code expects the yellow banner, a red code the red one, and any other code
            // the orange one.
            int banner = s[5].equals("yellow") ? R.id.rainfall_yellow : s[5].equals("red") ? R.id.rainfall_red : R.id.rainfall_orange;
            // Puts the test's own forecast under PH-BTN, and picking Batanes / Basco makes home
            // fetch it. The JSON uses single quotes and unquoted keys, which org.json accepts.
            server.forecasts().put("PH-BTN", new JSONObject("{weather_code:'10',storm:[{signal_number:'"
                    + s[0] + "',description:'Signal " + s[0] + ".'}],rainfall:[{rainfall_code:'" + s[5] + "',description:'Rain.'}]}"));
            pick(a, "Batanes", "Basco");
            Host.until(() -> shown(a, R.id.layout_signal) && text(a, R.id.txt_signal).equals(s[0]) && shown(a, banner));
            assertEquals(Color.parseColor(s[1]), ((TextView) a.findViewById(R.id.txt_signal)).getCurrentTextColor());
            assertEquals(s[2] + "|" + s[3] + "|" + s[4], text(a, R.id.txt_speed) + "|" + text(a, R.id.txt_wave_height) + "|" + text(a, R.id.txt_storm_surge));
            assertEquals(app.getColor(R.color.bg_storm), background(a));
            a.findViewById(R.id.layout_signal).performClick();
            assertEquals("Signal " + s[0] + ".", Host.dialogMessage());
            ShadowDialog.getLatestDialog().dismiss();
        }
        server.forecasts().put("PH-BTN", new JSONObject("{weather_code:'5',thunderstorm:[{description:'Lightning.'}]}"));
        pick(a, "Batanes", "Itbayat");
        // A thunderstorm forecast shows the thunderstorm panel and hides the signal panel.
        Host.until(() -> shown(a, R.id.thunderStorm) && text(a, R.id.thunderstorm_desc).equals("Lightning.") && !shown(a, R.id.layout_signal));
    }

    @Test
    public void locationFixBecomesTheGpsPlaceOrMetroManilaOrStaysWithNoAddressAndGpsOffOnIsNoticed() throws Exception {
        drawerActivity a = home();
        pick(a, "Guimaras", "Jordan");
        Host.until(() -> text(a, R.id.txt_forcast).equals("No Weather Available"));
        // With a sub-admin area present, the dropdown shows it as the province and the city
        // without its " City" suffix, giving "Cebu / Lapu-Lapu".
        fix("Central Visayas", "Cebu", "Lapu-Lapu City");
        Host.until(() -> shown(a, R.id.layout_signal) && shown(a, R.id.shareCommunity));
        assertEquals("Cebu / Lapu-Lapu|Lapu-Lapu|2", text(a, R.id.txtdropdown) + "|" + text(a, R.id.shareCity) + "|" + text(a, R.id.txt_signal));
        // A fix that geocodes to no address leaves the place as it was.
        fix(null, null, null);
        assertEquals("Cebu / Lapu-Lapu", text(a, R.id.txtdropdown));
        // With no admin area, the sub-admin area is still used: "Cebu / Naga".
        fix(null, "Cebu", "Naga City");
        assertEquals("Cebu / Naga", text(a, R.id.txtdropdown));
        // A place that isn't in the lists falls back to Metro Manila and its forecast.
        fix("Nowhere Region", "Atlantis", "Poseidonia");
        Host.until(() -> text(a, R.id.txtdropdown).startsWith("Metro Manila") && shown(a, R.id.layout_temp)
                && text(a, R.id.main_temp).equals(NCR));

        // Turning GPS off shows the marquee notice and starts the location settings screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Host.until(() -> shown(a, R.id.marquee) && text(a, R.id.main_temp).equals(NCR) && shown(a, R.id.layout_temp));
        assertEquals("Metro Manila|Please make sure the location/GPS of your device is ON.",
                text(a, R.id.txtdropdown) + "|" + text(a, R.id.marquee).trim());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // While GPS is off, a fix brings the activate-GPS dialog and does not change the place.
        fix("Metro Manila", null, "Makati City");
        assertEquals("Activate GPS to use use location services?", Host.dialogMessage());
        assertEquals("Metro Manila", text(a, R.id.txtdropdown));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Host.until(() -> !shown(a, R.id.marquee));
        fix("Metro Manila", null, "Makati City");
        assertEquals("Metro Manila / Makati", text(a, R.id.txtdropdown));
    }

    /**
     * Covers, in order: the ask panel for a city with no reports, a report row with its sticker
     * picture, a pull-to-refresh that adds a row, the bell badge counting reports that arrive
     * later, and the error shown when the server is down.
     */
    @Test
    public void communityReportsStickerAskPanelSwipeBellAndFailedLoad() throws Exception {
        String ana = account("Ana", "Reyes", true);
        report("Siquijor", "Larena", "5", "Drizzle at the pier.", ana);
        drawerActivity a = home();
        pick(a, "Siquijor", "Lazi");
        Host.until(() -> shown(a, R.id.askCommunity) && text(a, R.id.askCity).equals("Lazi"));

        pick(a, "Siquijor", "Larena");
        Host.until(() -> row(a, 0) != null && shown(a, R.id.swipeContainer));
        assertEquals("Ana Reyes is in Larena", text(row(a, 0), R.id.community_name));
        // The time of a new report reads "Now" or a count of seconds, in singular or plural.
        assertTrue(text(row(a, 0), R.id.community_time).matches("Now|\\d+ secs? ago"));
        ImageView sticker = row(a, 0).findViewById(R.id.community_stickers);
        // Sticker code "5" is drawn from R.drawable.wcode5.
        assertEquals(R.drawable.wcode5, shadowOf(sticker.getDrawable()).getCreatedFromResId());
        sticker.performClick();
        ViewGroup picture = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((BitmapDrawable) ((ImageView) picture.getChildAt(0)).getDrawable()).getBitmap());
        assertEquals("Drizzle at the pier.", ((TextView) picture.getChildAt(1)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        report("Siquijor", "Larena", "9", "Rain again.", ana);
        swipe(a);
        Host.until(() -> row(a, 1) != null);
        // The badge is taken as the second child of the bell icon's parent.
        TextView badge = (TextView) ((ViewGroup) a.findViewById(R.id.img_notification).getParent()).getChildAt(1);
        // After 41 ticks with nothing new the badge stays hidden. Later, two new reports and
        // another 41 ticks make it show "2".
        settle(41);
        assertFalse(badge.isShown());
        settle(20);
        // A real pause of just over a second, on the real clock and not the looper's, placed
        // before the two new reports.
        Thread.sleep(1100);
        report("Siquijor", "Larena", "8", "Heavy rain now.", ana);
        report("Siquijor", "Larena", "8", "Still raining.", ana);
        settle(41);
        assertTrue(badge.isShown() && badge.getText().toString().equals("2"));

        server.stop();
        swipe(a);
        Host.until(() -> shown(a, R.id.error_community_swipe));
    }

    @Test
    public void askShareAndFloatingMenuByAccountThenTheDrawerClosesTheMenuAndLeadsHomeOrToMyAccount() throws Exception {
        home();
        // No one is signed in yet, so the floating button gives only a sign-in toast.
        HomeFragment.getActionButton().performClick();
        assertEquals("Sign-in or Sign-up", ShadowToast.getTextOfLatestToast());
        // An account made with an email address and not yet validated. The home built next reads
        // it from preferences.
        signIn(account("Iva", "Santos", false));
        drawerActivity a = home();
        fix("Central Visayas", "Cebu", "Naga City");
        Host.until(() -> shown(a, R.id.shareCommunity) && text(a, R.id.shareCity).equals("Naga"));
        floatingMenu();
        HomeFragment.getActionMenu().getSubActionItems().get(1).view.performClick();
        assertEquals("Please Validate Your Account", ShadowToast.getTextOfLatestToast());

        String carla = account("Carla", "Diaz", true);
        // Writing the preference while home is open is enough: the next tap of the share item sees
        // the validated account.
        signIn(carla); // as verifying the account does, while home stays open
        HomeFragment.getActionMenu().getSubActionItems().get(1).view.performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(share_weather.class.getName(), share.getComponent().getClassName());
        // The share Intent carries the GPS province and city, the location code and the fix's
        // position. This is the test's first fix, so latitude is 10.0.
        assertEquals("Cebu|Naga|PH-CEB|10.0|121.0", share.getStringExtra("gpsProvince") + "|" + share.getStringExtra("gpsCity")
                + "|" + share.getStringExtra("locationCode") + "|" + share.getDoubleExtra("lat", 0) + "|" + share.getDoubleExtra("lng", 0));

        report("Cebu", "Naga", "2", "Cloudy in Naga.", carla);
        // Handing home RESULT_OK for the share makes it reload the community list, which now holds
        // the new report.
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, null);
        Host.until(() -> row(a, 0) != null && shown(a, R.id.swipeContainer));
        assertEquals("Carla Diaz is in Naga", text(row(a, 0), R.id.community_name));

        pick(a, "Biliran", "Naval");
        Host.until(() -> shown(a, R.id.askCommunity) && text(a, R.id.askCity).equals("Naval"));
        a.findViewById(R.id.btn_ask_community).performClick();
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(ask_weather.class.getName(), ask.getComponent().getClassName());
        assertEquals("Biliran / Naval", ask.getStringExtra("gpsProvince") + " / " + ask.getStringExtra("gpsCity"));

        floatingMenu();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        View menu = a.findViewById(R.id.drawer_menu);
        assertTrue(HomeFragment.getActionMenu().isOpen());
        // Opening the drawer closes the floating menu.
        drawer.openDrawer(menu, false);
        assertFalse(HomeFragment.getActionMenu().isOpen());
        a.findViewById(R.id.drawer_home).performClick();
        // Steps the looper 50 ms at a time for 20 steps, calling computeScroll each time, so the
        // drawer's closing animation runs to its end.
        for (int frame = 0; frame < 20; frame++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(menu));
        drawer.openDrawer(menu, false);
        a.findViewById(R.id.drawer_my_account).performClick();
        assertEquals(myAccount.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Host.until(() -> shown(a, R.id.marquee));
        floatingMenu();
        HomeFragment.getActionMenu().getSubActionItems().get(1).view.performClick();
        // With GPS off, the share item gives a "No GPS" toast instead of starting the share
        // screen.
        assertEquals("No GPS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void satelliteShowsTheServersImage() throws Exception {
        drawerActivity a = home();
        a.findViewById(R.id.btn_satellite).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(pagasa.class.getName(), intent.getComponent().getClassName());
        ActivityController<pagasa> satellite = Robolectric.buildActivity(pagasa.class, intent).setup();
        ImageView image = satellite.get().findViewById(R.id.img_satellite);
        Host.until(() -> image.getDrawable() instanceof BitmapDrawable);
        // The image must match stubs/satellite.png pixel for pixel.
        assertTrue(BitmapFactory.decodeFile("stubs/satellite.png").sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
        satellite.pause().stop().destroy();
    }

    /** Home, with network location on, once its first forecast (or the error) is done. */
    private drawerActivity home() {
        // Enabled before the build, so home's location request goes to the network provider.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<drawerActivity> c = Robolectric.buildActivity(drawerActivity.class);
        homes.add(c);
        drawerActivity a = c.setup().get();
        // Polled until either the forecast or the connection error is shown. settle(0) then runs
        // any loads still queued.
        Host.until(() -> shown(a, R.id.layout_temp) || shown(a, R.id.error_main_connection));
        settle(0);
        return a;
    }

    private static void floatingMenu() {
        HomeFragment.getActionButton().performClick();
        // Runs the menu's opening animation on the main looper before an item is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void pick(drawerActivity a, String province, String city) {
        a.findViewById(R.id.txtdropdown).performClick();
        tap(province);
        tap(city);
    }

    private void tap(String item) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int i = 0;
        // Finds the first item equal to the text.
        while (!list.getAdapter().getItem(i).equals(item)) {
            i++;
        }
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** A network fix (10.0, 121.0; then 1 degree north, 2 s later each time) that the Geocoder makes this address (no locality: none). */
    private void fix(String adminArea, String subAdminArea, String locality) {
        Host.Geocoded.place = new Address(Locale.getDefault());
        Host.Geocoded.place.setAdminArea(adminArea);
        Host.Geocoded.place.setSubAdminArea(subAdminArea);
        Host.Geocoded.place.setLocality(locality);
        // Without a locality the address is dropped, so the Geocoder shadow returns none.
        Host.Geocoded.place = locality == null ? null : Host.Geocoded.place;
        // Advances the clock two seconds before each fix, so successive fixes are spaced in time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // The first fix in a test is at 10.0, the next at 11.0, and so on.
        fix.setLatitude(10.0 + fixes++);
        fix.setLongitude(121.0);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        // Runs what the fix posted, such as geocoding results handed to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** A new account on the server (by Facebook: active; by email: not yet), signed in: its user_info. */
    private static String account(String first, String last, boolean facebook) throws Exception {
        String id = first + System.nanoTime();
        // Register and login use the same form: the password is the id, and the account key is
        // facebook_id = id, or email = id + "@mail.example".
        String[] form = {"firstname", first, "lastname", last, "password", id, facebook ? "facebook_id" : "email", facebook ? id : id + "@mail.example"};
        Host.post(login.registerurl, form);
        return Host.post(login.loginurl, form).getString("user_info");
    }

    private void signIn(String userInfo) {
        app.getSharedPreferences("com.pelvabex.panahontv", 0).edit().putString("userData", userInfo).commit();
    }

    private static void report(String province, String city, String sticker, String description, String userInfo) throws Exception {
        // Posts a report directly as the share screen would, and requires errcode 703 in the
        // reply.
        assertEquals("703", Host.post(share_weather.shareurl, "province", province, "city", city, "weather_type", sticker, "description", description,
                "userid", new JSONArray(userInfo).getJSONObject(0).getString("userid")).getString("errcode"));
    }

    private static void swipe(drawerActivity a) throws Exception {
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeContainer);
        Host.until(swipe::isEnabled);
        // SwipeRefreshLayout keeps its listener in the private field mListener. It is read by
        // reflection so that onRefresh can run as a pull gesture would, with the spinner set
        // first.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Runs home's one-second ticks this long, then waits for the AsyncTasks queued so far (run one at a time). */
    private static void settle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        boolean[] done = {false};
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this marker has run, every
        // task queued before it has finished. The last idle then runs the results they posted.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        Host.until(() -> done[0]);
        ShadowLooper.idleMainLooper();
    }

    private static View row(drawerActivity a, int i) {
        return ((ListView) a.findViewById(R.id.communityReport)).getChildAt(i);
    }

    private static String text(Object in, int id) {
        // Takes an Activity or a single view, such as a list row.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(drawerActivity a, int id) {
        return a.findViewById(id).isShown();
    }

    private static int background(drawerActivity a) {
        // The fragment's root background is a ColorDrawable whose colour changes with the weather.
        return ((ColorDrawable) a.homeFragment.getView().getBackground()).getColor();
    }
}
