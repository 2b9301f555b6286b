/*
 * Shows the onboarding pager with register, sign-in and skip entry points, after checking that the
 * network is up and that the server reports no maintenance. onCreate opens a blocking progress
 * dialog and starts checkInternet, and a successful probe starts checkMaintenance. If that request
 * fails, control goes back to checkInternet. Otherwise the reply either shows the server message
 * with a link to the store listing, or rebinds the buttons and pager and dismisses the dialog. The
 * reachable field links successive probes, so a repeated failure ends in an error dialog instead
 * of an endless retry loop.
 */
package com.pelvabex.panahontv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.pelvabex.panahontv.utils.JSONParser;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import static com.pelvabex.panahontv.ParallaxPageTransformer.PARALLAX_EFFECT_NONE;

public class welcome_screen extends FragmentActivity {
    Button btn_reg,btn_login;
    ViewPager mPager;
    TextView btn_skip;
    pagerAdapter mAdapter;
    PageIndicator mIndicator;
    /**
     * Plain-HTTP endpoint that reports whether the app is in maintenance mode for the posted
     * device and version.
     */
    private static String maintenanceUrl = "http://api.example/panahontv-api/index.php/api_call/maintenance_mode/";
    ProgressDialog pDialog;
    /**
     * Result of the latest connectivity probe; checkInternet reads it to tell a fresh probe from
     * one that follows a success.
     */
    boolean reachable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.welcome_screen);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.pelvabex.panahontv",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        // Non-cancelable, so the screen stays blocked until checkMaintenance reports no
        // maintenance or a connection error is shown.
        pDialog = new ProgressDialog(welcome_screen.this);
        pDialog.setMessage("Loading..");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

        new checkInternet().execute();


        SharedPreferences prefs = getSharedPreferences(
                "com.pelvabex.panahontv", MODE_PRIVATE);

        // A cached user record means someone is signed in, so the drawer screen opens at once.
        // This activity is not finished, so it finishes its setup here and its network checks keep
        // running.
        if(prefs.contains("userData")){
            Intent intent2 = new Intent(welcome_screen.this,drawerActivity.class);
            startActivity(intent2);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        btn_reg = (Button) findViewById(R.id.btn_join);
        btn_login = (Button) findViewById(R.id.btn_signin);
        btn_skip = (TextView) findViewById(R.id.txt_skip);

        // These listeners work before the server check completes. checkMaintenance installs
        // matching ones again when no maintenance is reported.
        btn_reg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent show_register = new Intent(getApplicationContext(),
                        register.class);
                show_register.putExtra("btn_welcome", "register button");
                startActivity(show_register);
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent show_login = new Intent(getApplicationContext(),
                        login.class);
                show_login.putExtra("btn_welcome", "login button");

                startActivity(show_login);
            }
        });
        btn_skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent show_drawer = new Intent(getApplicationContext(),
                        drawerActivity.class);
                show_drawer.putExtra("btn_welcome", "skip button");
                startActivity(show_drawer);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        mAdapter = new pagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // The first time a page sits at an offset of exactly 1, this transformer replaces itself
        // with a ParallaxPageTransformer that lists the views to move on each page. Each entry
        // pairs a view id with two factors that ParallaxPageTransformer applies. Passing true
        // makes the pager draw its pages in reverse order.
        mPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position == 1){
                    ParallaxPageTransformer pageTransformer =
                            new ParallaxPageTransformer()
                                    .addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.view1_logo, PARALLAX_EFFECT_NONE, PARALLAX_EFFECT_NONE))
                                    .addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.view1_1, PARALLAX_EFFECT_NONE, -1.15f))
                                    .addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.view1_2, PARALLAX_EFFECT_NONE, -2.95f))
                                    .addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.img2_man, -1.0f, -1.5f))
                                    .addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.img2_wire, -1.0f, -1.5f))
                                    .addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.view2_1, PARALLAX_EFFECT_NONE, -3.5f))
                                    .addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.view2_2, -0.45f, -1.0f))
                                    .addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.img3_sun, -2.0f, -2.5f))
                                    .addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.img3_bell, -0.65f, -1.5f))
                                    .addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.view3_1, PARALLAX_EFFECT_NONE, PARALLAX_EFFECT_NONE))
                                    .addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.view3_2, -0.95f, PARALLAX_EFFECT_NONE));
                    mPager.setPageTransformer(true, pageTransformer);
                }
            }
        });
    }

    /**
     * Probes the network by opening a connection to a public site, then either shows a connection
     * error or moves on to the maintenance check.
     */
    class checkInternet extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            HttpURLConnection urlc;
            // When the last probe found the network too, the request it retried has failed
            // again: report the error, not retry again.
            boolean retried = reachable;
            // Cleared first so that a failed connection, which skips the assignment below, leaves
            // false.
            reachable = false;
            try {
                urlc = (HttpURLConnection) (new URL("http://www.google.com")
                        .openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // Connecting gives up after 1.5 seconds and raises IOException, which leaves
                // reachable false.
                urlc.setConnectTimeout(1500);
                urlc.connect();
                urlc.disconnect();
                // Example: the maintenance request fails, so this probe runs with retried false,
                // connects and sets true. checkMaintenance fails again, and the next probe reads
                // true and sets false even though it connected, so the error dialog appears. Try
                // again then probes with false.
                reachable = !retried;
            } catch (IOException e) {
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            if (reachable == false) {
                // The loading dialog is dismissed before the error dialog appears. Try again opens
                // a fresh one and probes again.
                pDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(welcome_screen.this);
                builder.setTitle("Connection Error").setCancelable(false)
                        .setMessage("Oops! You need internet access to use this application.")
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                pDialog = new ProgressDialog(welcome_screen.this);
                                pDialog.setMessage("Loading..");
                                pDialog.setIndeterminate(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                                new checkInternet().execute();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // The network is up, so the server is asked about maintenance while the loading
                // dialog stays up.
                new checkMaintenance().execute();
            }
        }
    }


    /**
     * Posts the device type and app version to the maintenance endpoint, then branches on the
     * reply's "return" field on the UI thread.
     */
    class checkMaintenance extends AsyncTask<String, String, String>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            String json = null;
            try {
                List<NameValuePair> paramss = new ArrayList<NameValuePair>();
                paramss.add(new BasicNameValuePair("device", "Android"));
                paramss.add(new BasicNameValuePair("version", "1.0"));
                JSONParser jsonParser = new JSONParser();
                JSONObject jsonObj = jsonParser.makeHttpRequest(maintenanceUrl,
                        "POST", paramss);
                // A null result from makeHttpRequest throws here, leaving json null like any other
                // request error.
                json = jsonObj.toString();
            }catch(Exception e){

            }

            return json;
        }


        protected void onPostExecute(String json) {
            if(json != null){
                try{
                    JSONObject obj = new JSONObject(json);
                    // A missing "return" or "msg" key throws, and the catch below handles it like
                    // a network failure.
                    String str =obj.getString("return");
                    if(str.equalsIgnoreCase("true")){
                        // Maintenance is on, so the server's message is shown and the loading
                        // dialog stays up beneath it.
                        alert(obj.getString("msg"));
                    }else{
                        // No maintenance: the button listeners and the pager adapter are installed
                        // again, replacing those set in onCreate, before the dialog is dismissed.
                        btn_reg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent show_register = new Intent(getApplicationContext(),
                                        register.class);
                                show_register.putExtra("btn_welcome", "register button");
                                startActivity(show_register);
                            }
                        });
                        btn_login.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent show_login = new Intent(getApplicationContext(),
                                        login.class);
                                show_login.putExtra("btn_welcome", "login button");

                                startActivity(show_login);
                            }
                        });
                        btn_skip.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent show_drawer = new Intent(getApplicationContext(),
                                        drawerActivity.class);
                                show_drawer.putExtra("btn_welcome", "skip button");
                                startActivity(show_drawer);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        });
                        // The pager takes a fresh adapter and the indicator is attached to the
                        // pager again.
                        mAdapter = new pagerAdapter(getSupportFragmentManager());
                        mPager = (ViewPager) findViewById(R.id.pager);
                        mPager.setAdapter(mAdapter);
                        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                        mIndicator.setViewPager(mPager);
                        // Only this branch dismisses the loading dialog.
                        pDialog.dismiss();
                    }

                } catch(Exception e){
                    // A reply that is not the expected JSON counts as no reply and triggers
                    // another probe. That probe follows the earlier success, so it shows the error
                    // dialog even if the network is still up.
                    new checkInternet().execute();
                }
            }else{
                new checkInternet().execute();
            }
        }
    }



    /**
     * Shows the server's maintenance message in a non-cancelable dialog. Its OK opens the app's
     * store page through an ACTION_VIEW intent; the dialog closes and this screen stays as it was.
     */
    public void alert(String alertmessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(welcome_screen.this);
        alertDialogBuilder.setTitle("Panahon TV");
        alertDialogBuilder
                .setMessage(alertmessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvabex.panahontv"));
                        startActivity(i);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
