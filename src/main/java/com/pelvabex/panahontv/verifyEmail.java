/*
 * Lets a signed-in user confirm an email address by typing a code the server sent, or ask the
 * server to send the code again. Each button opens a blocking progress dialog and records its
 * request in buttonClick. It then runs a background task that POSTs form fields to the API and
 * hands the JSON reply back on the UI thread. A null reply means the request failed, so
 * checkInternet probes the network and either shows a connection error or re-runs the request
 * named by buttonClick. A successful verification marks the stored user record active and closes
 * the screen once the user dismisses the server's message.
 */
package com.pelvabex.panahontv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvabex.panahontv.utils.JSONParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class verifyEmail extends Activity {

    EditText txt_verify;
    Button btn_verify, btn_resend_code;
    /**
     * email comes from the launching intent and userid from the stored user record, and the
     * requests send them. buttonClick holds "resend" or "verify" so that a later connectivity
     * probe knows which request to repeat.
     */
    String email,userid,buttonClick;
    /**
     * Shared by both tasks and the probe. Each click or "Try again" replaces it with a new dialog,
     * and whichever task finishes dismisses the current one.
     */
    ProgressDialog pDialog;


    public static final String verifyUrl = "https://api.example/panahontv-api/index.php/api_call/verify_code/";
    public static final String resendUrl = "https://api.example/panahontv-api/index.php/api_call/resend_verification_code/";

    /**
     * Returns the cached user record, a JSON array string kept under "userData" in the app's
     * private preferences, or an empty string when none is stored; the callers' JSON parsing turns
     * that empty string into an exception.
     */
    public String getUserData(){
        SharedPreferences prefs = getSharedPreferences("com.pelvabex.panahontv", MODE_PRIVATE);
        return prefs.getString("userData","");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_layout);

        txt_verify = (EditText)findViewById(R.id.txt_verify);
        btn_verify = (Button)findViewById(R.id.btn_verify);
        btn_resend_code = (Button)findViewById(R.id.btn_resend_code);

        btn_resend_code.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                pDialog = new ProgressDialog(verifyEmail.this);
                pDialog.setMessage("Loading..");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                // Set before the task starts so that checkInternet, if this request fails, repeats
                // a resend rather than a verify.
                buttonClick = "resend";
                new resend_verification().execute();
            }
        });

        email = getIntent().getStringExtra("email");

        // The first element of the stored array holds the user object. Reading it with
        // getString(0) and parsing it again accepts it whether it was stored as an object or as
        // its string form. With nothing stored, JSONArray throws on the empty string and userid
        // stays null.
        try{
            JSONArray arrData = new JSONArray(getUserData());
            JSONObject objData =new JSONObject(arrData.getString(0));
            userid = objData.getString("userid");
        }catch(Exception e){
            e.printStackTrace();
        }



        btn_verify.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                pDialog = new ProgressDialog(verifyEmail.this);
                pDialog.setMessage("Loading..");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                buttonClick = "verify";
                new verify().execute();
            }
        });


    }


    /**
     * Rewrites the cached record with account_status set to "active", so later reads of userData
     * see the verified state. Only the first element is kept, because the new array holds just
     * that updated object. commit() writes synchronously, so the change is stored before the alert
     * lets the user leave. A parse or storage error is printed and the stored value stays as it
     * was.
     */
    public void updataShared(){
        try{
            JSONArray arrData = new JSONArray(getUserData());
            JSONObject objData =new JSONObject(arrData.getString(0));
            SharedPreferences spf = getSharedPreferences("com.pelvabex.panahontv", MODE_PRIVATE);
            objData.put("account_status","active");

            JSONArray arrPush=new JSONArray();
            arrPush.put(objData);

            SharedPreferences.Editor edit = spf.edit();
            edit.putString("userData", arrPush.toString());
            edit.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    class resend_verification extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Stays null when anything in the request throws, including a null result from
            // makeHttpRequest. onPostExecute reads null as a network failure.
            String json = null;
            try {
                List<NameValuePair> paramss = new ArrayList<NameValuePair>();
                paramss.add(new BasicNameValuePair("email", email));
                JSONParser jsonParser = new JSONParser();
                JSONObject jsonObj = jsonParser.makeHttpRequest(resendUrl,
                        "POST", paramss);

                json = jsonObj.toString();

            }catch(Exception e){

            }

            return json;
        }

        /**
         * Runs on the UI thread. The progress dialog is dismissed only when a reply arrived; on
         * null it stays up while checkInternet decides between an error dialog and a retry.
         */
        protected void onPostExecute(String json) {
            if(json != null){
                pDialog.dismiss();
                try{
                    JSONObject object = new JSONObject(json);
                    String status = object.getString("status");
                    // Success and failure both show the server's "response" text and leave the
                    // screen open for another try.
                    if(status.equalsIgnoreCase("true")){
                        showAlert(object.getString("response"),"retain");
                    }else{
                        showAlert(object.getString("response"),"retain");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else{
                new checkInternet().execute();
            }
        }

    }


    class verify extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            String json = null;
            try {
                List<NameValuePair> paramss = new ArrayList<NameValuePair>();
                paramss.add(new BasicNameValuePair("email", email));
                paramss.add(new BasicNameValuePair("userid", userid));
                // The code is read from the text field at send time, so a retry after a
                // connectivity probe sends whatever the field holds by then.
                paramss.add(new BasicNameValuePair("code", txt_verify.getText().toString()));
                JSONParser jsonParser = new JSONParser();
                JSONObject jsonObj = jsonParser.makeHttpRequest(verifyUrl,
                        "POST", paramss);

                json = jsonObj.toString();

            }catch(Exception e){

            }

            return json;
        }

        protected void onPostExecute(String json) {
            if(json != null){
                pDialog.dismiss();
                try{
                    JSONObject object = new JSONObject(json);
                    String status = object.getString("status");
                    // Status is compared as text, so "true" in any letter case counts as success.
                    if(status.equalsIgnoreCase("true")){
                        // The stored record is updated before the alert, so it is already marked
                        // active when "back" finishes the activity.
                        updataShared();
                        showAlert(object.getString("response"),"back");
                    }else{
                        // A rejected code keeps the screen open so the user can type it again.
                        showAlert(object.getString("response"),"retain");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else{
                new checkInternet().execute();
            }

        }

    }

    /**
     * Result of the latest probe, kept between probes so the next probe can tell it follows a
     * success whose retried request failed again. Example: the request fails, the probe connects
     * and sets true, and the retried request fails. The next probe then reads true, sets false and
     * shows the error. Pressing Try again probes with false and retries once more if connected.
     */
    boolean reachable = false;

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
            reachable = false;
            try {
                urlc = (HttpURLConnection) (new URL("http://www.google.com")
                        .openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // Connecting gives up after 1.5 seconds; the resulting IOException leaves
                // reachable false.
                urlc.setConnectTimeout(1500);
                urlc.connect();
                urlc.disconnect();
                reachable = !retried;
            } catch (IOException e) {
            }
            return null;
        }

        /**
         * Either shows a blocking error dialog whose Try again button reopens the progress dialog
         * and probes again, or re-runs the request named by buttonClick while the progress dialog
         * is still showing.
         */
        protected void onPostExecute(String file_url) {
            if (reachable == false) {
                pDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(verifyEmail.this);
                builder.setTitle("Connection Error").setCancelable(false)
                        .setMessage("Oops! You need internet access to use this application.")
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                pDialog = new ProgressDialog(verifyEmail.this);
                                pDialog.setMessage("Loading..");
                                pDialog.setIndeterminate(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                                new checkInternet().execute();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (buttonClick.equalsIgnoreCase("resend")) {
                new resend_verification().execute();
            } else {
                new verify().execute();
            }
        }
    }


    /**
     * Shows a non-cancelable message dialog, and action decides what OK does. "retain" keeps the
     * screen and "back" finishes the activity; any other value only closes the dialog.
     */
    public void showAlert(String alertmessage, final String action) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(verifyEmail.this);
        alertDialogBuilder.setTitle("Panahon TV");
        alertDialogBuilder
                .setMessage(alertmessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(action.equalsIgnoreCase("retain")){

                        }else{
                            if(action.equalsIgnoreCase("back")){
                                finish();
                            }
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
