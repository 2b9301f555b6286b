// Stand-in for all of the app's servers (api, appserver, weather-api, reports, forecast, www.google.com): one in-memory store, for tests and local runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

    private static final String FORECAST = "/api/public/api/v1/forecast/philippines/";
    private static StubServer running;

    private final List<JSONObject> users = new ArrayList<>();       // user objects, as answered
    private final Map<String, String> passwords = new HashMap<>();  // userid -> SHA-256 of the password
    private final Map<String, String> codes = new HashMap<>();      // email (lower case) -> last code mailed
    private final List<JSONObject> asks = new ArrayList<>();        // oldest first
    private final List<JSONObject> reports = new ArrayList<>();     // oldest first
    private final SecureRandom random = new SecureRandom();
    private final Path forecastsFile;
    private final JSONObject forecasts;
    private String maintenance;
    private HttpServer http;
    private HttpServer https;

    private StubServer() throws Exception {
        forecastsFile = Paths.get(System.getProperty("stub.forecasts", "stubs/forecasts.json"));
        forecasts = new JSONObject(new String(Files.readAllBytes(forecastsFile), StandardCharsets.UTF_8));
    }

    public static synchronized StubServer start() {
        try {
            if (running == null) {
                running = new StubServer();
            }
            if (running.http == null) {
                running.listen();
            }
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    private void listen() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 80)), 0);
        http.createContext("/", this);
        http.start();
        File keys = new File(System.getProperty("stub.keystore", "target/stub.jks"));
        if (keys.exists()) {
            char[] pass = "panahontv".toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(keys, pass), pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.httpsPort", 443)), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", this);
            s.start();
            https = s;
        }
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (http == null) {
                return;
            }
            http.stop(0);
            if (https != null) {
                https.stop(0);
            }
            http = null;
            https = null;
        }
    }

    public synchronized void setMaintenance(String message) {
        maintenance = message;
    }

    public synchronized String lastCode(String email) {
        return codes.get(email.toLowerCase(Locale.ROOT));
    }

    public JSONObject forecasts() {
        return forecasts;
    }

    /** The shared reports as sent (every form field, plus "date"), oldest first. */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    public static void main(String[] args) {
        StubServer s = start();
        if (args.length > 0) {
            s.setMaintenance(args[0]);
        }
        System.out.println("stub server: http on " + Integer.getInteger("stub.port", 80)
                + (s.https != null ? ", https on " + Integer.getInteger("stub.httpsPort", 443) : ", no https (no keystore)"));
    }

    public void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
        form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            if (host.startsWith("www.google.com")) {
                out = "online".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (path.equals("/weather/satellite.png")) {
                out = Files.readAllBytes(forecastsFile.resolveSibling("satellite.png"));
                type = "image/png";
            } else {
                Object answer;
                synchronized (this) {
                    answer = answer(path, form);
                }
                if (answer == null) {
                    status = 404;
                    answer = obj("error", "No such call: " + path);
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = obj("error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out);
        }
    }

    private Object answer(String path, Map<String, String> f) throws Exception {
        int call = path.indexOf("/api_call/");
        if (call >= 0) {
            return api(path.substring(call + "/api_call/".length()).replaceAll("/+$", ""), f);
        }
        switch (path) {
            case "/weather/api_public_storm.php":
                return warnings(g(f, "iso_code"), "storm");
            case "/weather/api_rainfall_warning.php":
                return warnings(g(f, "iso_code"), "rainfall");
            case "/weather/api_thunderstorm.php":
                return warnings(g(f, "iso_code"), "thunderstorm");
        }
        if (path.startsWith(FORECAST)) {
            return forecast(path.substring(FORECAST.length()).replaceAll("/+$", ""));
        }
        return null;
    }

    private Object api(String name, Map<String, String> f) throws Exception {
        String fb = g(f, "facebook_id");
        String email = g(f, "email");
        JSONObject u;
        switch (name) {
            case "maintenance_mode":
                return maintenance == null ? obj("return", "false") : obj("return", "true", "msg", maintenance);
            case "validate_account":
                u = fb.isEmpty() ? user("email", email) : user("facebook_id", fb);
                return obj("errcode", u != null ? "703" : "704");
            case "register_account":
                u = user("email", email);
                if (u != null && !fb.isEmpty() && u.getString("facebook_id").equals("0")) {
                    u.put("facebook_id", fb);
                }
                if (u != null || user("facebook_id", fb) != null) {
                    return obj("errcode", "703", "response", "This account is already registered.");
                }
                if (fb.isEmpty() && (email.isEmpty() || g(f, "password").isEmpty())) {
                    return obj("errcode", "705", "response", "Please enter your email and password.");
                }
                u = obj("userid", String.valueOf(users.size() + 1), "email", email, "facebook_id", fb.isEmpty() ? "0" : fb,
                        "account_status", fb.isEmpty() ? "inactive" : "active", "firstname", g(f, "firstname"),
                        "lastname", g(f, "lastname"), "fullname", g(f, "fullname"), "link_url", g(f, "linkUrl"),
                        "social_media", fb.isEmpty() ? "email" : "facebook", "platform", g(f, "platform"));
                users.add(u);
                if (!fb.isEmpty()) {
                    return obj("errcode", "706", "response", "Welcome to Panahon TV!");
                }
                passwords.put(u.getString("userid"), hash(g(f, "password")));
                mail(email);
                return obj("errcode", "707", "response", "Welcome to Panahon TV! A verification code was sent to " + email + ".");
            case "check_login":
                u = fb.isEmpty() ? user("email", email) : user("facebook_id", fb);
                if (u == null || fb.isEmpty() && !hash(g(f, "password")).equals(passwords.get(u.getString("userid")))) {
                    return obj("errcode", "702", "response", "Invalid Email/Password.");
                }
                return obj("errcode", u.getString("account_status").equals("active") ? "703" : "708")
                        .put("user_info", new JSONArray().put(u));
            case "check_to_sync":
                u = user("email", email);
                if (u == null) {
                    return obj("errcode", "103");
                }
                return obj("errcode", u.getString("facebook_id").equals("0") ? "101" : "102").put("data", new JSONArray().put(u));
            case "update_user_details":
                u = user("userid", g(f, "userid"));
                if (u == null) {
                    return obj("errcode", "702", "response", "No such account.");
                }
                u.put("facebook_id", fb.isEmpty() ? "0" : fb).put("account_status", "active")
                        .put("firstname", g(f, "firstname")).put("lastname", g(f, "lastname"))
                        .put("fullname", g(f, "fullname")).put("link_url", g(f, "linkUrl"))
                        .put("social_media", "facebook").put("platform", g(f, "Platform"));
                return obj("errcode", "703").put("user_info", new JSONArray().put(u));
            case "checkFacebookRegistration":
                return obj("status", user("facebook_id", fb) != null ? "true" : "false");
            case "change_pass":
                u = user("userid", g(f, "userid"));
                if (u == null || !hash(g(f, "old_password")).equals(passwords.get(u.getString("userid")))) {
                    return obj("status", "false", "response", "Your old password is wrong.");
                }
                if (g(f, "new_pass").isEmpty() || !g(f, "new_pass").equals(g(f, "confirm_pass"))) {
                    return obj("status", "false", "response", "Your new passwords do not match.");
                }
                passwords.put(u.getString("userid"), hash(g(f, "new_pass")));
                return obj("status", "true", "response", "Your password was changed.");
            case "update_email":
                u = user("userid", g(f, "userid"));
                JSONObject other = user("email", email);
                if (u == null || email.isEmpty() || other != null && other != u) {
                    return obj("status", "false", "response", "This email cannot be used.");
                }
                u.put("email", email).put("account_status", "inactive");
                mail(email);
                return obj("status", "true", "response", "A verification code was sent to " + email + ".");
            case "verify_code":
                u = user("email", email);
                if (u == null || !g(f, "code").trim().equals(codes.get(email.toLowerCase(Locale.ROOT)))) {
                    return obj("status", "false", "response", "Wrong verification code.");
                }
                u.put("account_status", "active");
                return obj("status", "true", "response", "Your email is verified.");
            case "resend_verification_code":
                if (user("email", email) == null) {
                    return obj("status", "false", "response", "No account has this email.");
                }
                mail(email);
                return obj("status", "true", "response", "A new verification code was sent to " + email + ".");
            case "ask_weather":
                asks.add(new JSONObject(f).put("date", now()));
                return obj("errcode", "703", "response", "Your question was sent to the community.");
            case "share_weather":
                reports.add(new JSONObject(f).put("date", now()));
                return obj("errcode", "703", "response", "Thank you for sharing the weather!");
            case "community_ask": {
                JSONArray data = new JSONArray();
                for (JSONObject a : place(asks, f)) {
                    u = poster(a);
                    data.put(obj("facebook_id", u.optString("facebook_id", "0"), "date_asked", a.getString("date"),
                            "firstname", u.optString("firstname"), "lastname", u.optString("lastname"), "city", a.optString("city")));
                }
                return new JSONObject().put("data", data);
            }
            case "community_report": {
                JSONArray data = new JSONArray();
                for (JSONObject r : place(reports, f)) {
                    u = poster(r);
                    data.put(obj("date_shared", r.getString("date"), "facebook_id", u.optString("facebook_id", "0"),
                            "weather_type", r.optString("weather_type"), "firstname", u.optString("firstname"),
                            "lastname", u.optString("lastname"), "city", r.optString("city"), "description", r.optString("description")));
                }
                return new JSONObject().put("data", data);
            }
            case "notification_bell": {
                int n = 0;
                for (JSONObject r : place(reports, f)) {
                    if (r.getString("date").compareTo(g(f, "from")) > 0) {
                        n++;
                    }
                }
                return obj("data", String.valueOf(n));
            }
        }
        return null;
    }

    private Object forecast(String code) throws Exception {
        JSONObject e = forecasts.optJSONObject(code);
        if (e == null) {
            return obj("error", "No forecast for " + code + ".");
        }
        JSONArray days = new JSONArray();
        JSONArray dayCodes = e.optJSONArray("days");
        Calendar c = Calendar.getInstance();
        for (int i = 0; dayCodes != null && i < dayCodes.length(); i++) {
            c.add(Calendar.DATE, 1);
            days.put(obj("name_date", new SimpleDateFormat("EEEE", Locale.ENGLISH).format(c.getTime()),
                    "weather_code", dayCodes.getString(i)));
        }
        JSONObject day = obj("weather_description", e.optString("weather_description"), "temp_low", e.optString("temp_low"),
                "temp_high", e.optString("temp_high"), "weather_code", e.optString("weather_code")).put("advanced_forecasts", days);
        return new JSONObject().put("data", new JSONObject().put(code, day));
    }

    private JSONArray warnings(String code, String kind) {
        JSONObject e = forecasts.optJSONObject(code);
        JSONArray a = e == null ? null : e.optJSONArray(kind);
        return a == null ? new JSONArray() : a;
    }

    /** Asks or reports for the place in the form (city "" = the whole province), newest first, at most "limit". */
    private List<JSONObject> place(List<JSONObject> list, Map<String, String> f) {
        String province = g(f, "province");
        String city = g(f, "city");
        int limit = g(f, "limit").matches("\\d+") ? Integer.parseInt(g(f, "limit")) : Integer.MAX_VALUE;
        List<JSONObject> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0 && out.size() < limit; i--) {
            JSONObject p = list.get(i);
            if (p.optString("province").equalsIgnoreCase(province)
                    && (city.isEmpty() || p.optString("city").equalsIgnoreCase(city))) {
                out.add(p);
            }
        }
        return out;
    }

    private JSONObject poster(JSONObject post) {
        JSONObject u = user("userid", post.optString("userid"));
        return u != null ? u : new JSONObject();
    }

    private JSONObject user(String key, String value) {
        if (value.isEmpty() || key.equals("facebook_id") && value.equals("0")) {
            return null;
        }
        for (JSONObject u : users) {
            if (u.optString(key).equalsIgnoreCase(value)) {
                return u;
            }
        }
        return null;
    }

    private void mail(String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email.toLowerCase(Locale.ROOT), code);
        System.out.println("[stub mail] to " + email + ": your Panahon TV verification code is " + code);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String hash(String password) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    private static String g(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v;
    }

    private static JSONObject obj(String... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }
}
