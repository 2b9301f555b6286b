package com.pelvabex.panahontv;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.TextView;

import com.pelvabex.panahontv.utils.JSONParser;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What Android gives the app and Robolectric does not by itself, and waiting for its threads. */
final class Host {
    private Host() {
    }

    /** An installed app always has its signing certificate; welcome_screen reads it. */
    static void signApp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.pelvabex.panahontv").signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
    }

    /** A phone's geocoder: Robolectric's answers per instance and the app makes its own; this answers all alike (no place: none found). */
    @Implements(Geocoder.class)
    public static class Geocoded {
        static Address place;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return place == null ? Collections.<Address>emptyList() : Collections.singletonList(place);
        }
    }

    /** The message of the dialog on top, while it shows; else null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null
                : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Posts a form to the server replacement, as the app does, and gives its answer. */
    static JSONObject post(String url, String... form) {
        List<NameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i < form.length; i += 2) {
            pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
        }
        return new JSONParser().makeHttpRequest(url, "POST", pairs);
    }

    /**
     * Stops the server replacement and answers in its place: the network check (a connect to port
     * 80) finds it online, every server call gets an error page. Closing it starts the replacement again.
     */
    static AutoCloseable serverDown() throws IOException {
        StubServer.start().stop();
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        down.createContext("/", exchange -> {
            byte[] page = "Service Unavailable".getBytes();
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        down.start();
        return () -> {
            down.stop(0);
            StubServer.start();
        };
    }

    /** Waits for the next activity the app starts. */
    static Intent started() {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Presses OK on the dialog on top and waits for it to close. */
    static void ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        until(() -> !dialog.isShowing());
    }

    /** Runs the main looper until a condition holds: the app's AsyncTasks work on real threads. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
