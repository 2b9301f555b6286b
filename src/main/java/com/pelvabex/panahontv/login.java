/*
 * Runs the sign-in screen, with two ways to log in: email and password, or a Facebook account.
 * Each attempt shows a shared progress dialog and starts a chain of AsyncTasks that post to the
 * login, validation and register endpoints, each task starting the next from its onPostExecute.
 * The fields hold state shared along that chain: buttonClick records which path started it,
 * passParameter tells logincheking which kind of answer to expect, and the profile and credential
 * fields carry values between tasks. A success stores the server's user_info string under
 * "userData" in SharedPreferences and opens drawerActivity, and a null or unparsable reply sends
 * the flow to checkInternet.
 */
package com.pelvabex.panahontv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelvabex.panahontv.utils.JSONParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class login extends Activity {

    /**
     * Endpoints, all called with POST through JSONParser: loginurl by logincheking, validationurl
     * by validating, registerurl by regiter_account.
     */
    public static final String loginurl = "https://api.example/panahontv-api/index.php/api_call/check_login";
    public static final String validationurl = "https://api.example/panahontv-api/index.php/api_call/validate_account";
    public static final String registerurl = "https://api.example/panahontv-api/index.php/api_call/register_account";
    /**
     * Static so the whole class shares one manager; it is created in onCreate, and
     * onActivityResult needs it to be there.
     */
    public static CallbackManager callbackmanager;
    TextView btn_skip, btn_register;
    Button btn_signin, login_button;
    EditText txt_email, txt_password;
    ProgressDialog pDialog;
    /**
     * Set to "sign" or "fbsign" before any task starts; checkInternet reads it to decide which
     * request to repeat once the network answers.
     */
    String buttonClick = null;

    /**
     * passParameter is "signin" for the email path and "facebook_id" for the Facebook path; it
     * picks the branch in logincheking.onPostExecute, and validating copies its own arguments into
     * passParameter and passValue.
     */
    String fbid, first_name, last_name, name, link, email, password, passParameter, passValue;
    /**
     * Carries state from one checkInternet run to the next, so that a failure which follows a
     * retry is reported to the user and does not start another retry.
     */
    boolean reachable = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
        // The Facebook SDK is initialised before the layout and the LoginManager calls below make
        // use of it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.login);
        txt_email = (EditText) findViewById(R.id.txt_email);
        txt_password = (EditText) findViewById(R.id.txt_password);
        btn_skip = (TextView) findViewById(R.id.txt_skip);
        btn_register = (TextView) findViewById(R.id.txt_join);
        btn_signin = (Button) findViewById(R.id.btn_sign_in);
        login_button = (Button) findViewById(R.id.login_button);
        btn_register.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), register.class);
                startActivity(intent);
            }
        });
        btn_signin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each attempt builds a new non-cancelable dialog in pDialog; later steps dismiss
                // whichever dialog the field holds at that moment, so it must be set before any
                // task starts.
                pDialog = new ProgressDialog(login.this);
                pDialog.setMessage("Loading..");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                buttonClick = "sign";
                // The check runs on the UI thread and, when the input passes, starts the
                // logincheking task itself.
                isEmailValid(txt_email.getText().toString());
            }
        });
        login_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pDialog = new ProgressDialog(login.this);
                pDialog.setMessage("Loading..");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                buttonClick = "fbsign";
                // The result comes back through onActivityResult to callbackmanager, which then
                // calls the callback registered below.
                LoginManager.getInstance().logInWithReadPermissions(login.this, Arrays.asList("public_profile", "email", "user_friends"));
            }
        });

        btn_skip.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), drawerActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Enter or D-pad centre in the password box submits exactly like the sign-in button.
        txt_password.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press starts one attempt; returning true
                // consumes the key, and every other key falls through to normal editing.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            pDialog = new ProgressDialog(login.this);
                            pDialog.setMessage("Loading..");
                            pDialog.setIndeterminate(false);
                            pDialog.setCancelable(false);
                            pDialog.show();
                            buttonClick = "sign";
                            isEmailValid(txt_email.getText().toString());
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        callbackmanager = CallbackManager.Factory.create();
        // Registered once per onCreate; onSuccess goes on to a Graph request, while cancel and
        // error only close the dialog, and error also shows an alert.
        LoginManager.getInstance().registerCallback(callbackmanager,
                new FacebookCallback<LoginResult>() {

                    public void onSuccess(LoginResult loginResults) {
                        // The profile is fetched with the new access token, and onCompleted runs
                        // when the reply arrives.
                        GraphRequest request = GraphRequest.newMeRequest(loginResults.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        if (object == null) {
                                            onError(null); // the profile request failed: as a failed login
                                            return;
                                        }
                                        // optString gives "" when a key is missing, and the text
                                        // "null" is folded to "" as well, so every profile field
                                        // ends up as either a real value or "" and none is Java
                                        // null.
                                        if (object.optString("id").equalsIgnoreCase("")
                                                || object.optString("id").equalsIgnoreCase("null")) {
                                            fbid = "";
                                        } else {
                                            fbid = object.optString("id");
                                        }

                                        if (object.optString("first_name").equalsIgnoreCase("")
                                                || object.optString("first_name").equalsIgnoreCase("null")) {
                                            first_name = "";
                                        } else {
                                            first_name = object.optString("first_name");
                                        }

                                        if (object.optString("last_name").equalsIgnoreCase("")
                                                || object.optString("last_name").equalsIgnoreCase("null")) {
                                            last_name = "";
                                        } else {
                                            last_name = object.optString("last_name");
                                        }

                                        if (object.optString("name").equalsIgnoreCase("")
                                                || object.optString("name").equalsIgnoreCase("null")) {
                                            name = "";
                                        } else {
                                            name = object.optString("name");
                                        }

                                        if (object.optString("link").equalsIgnoreCase("")
                                                || object.optString("link").equalsIgnoreCase("null")) {
                                            link = "";
                                        } else {
                                            link = object.optString("link");
                                        }

                                        if (object.optString("email").equalsIgnoreCase("")
                                                || object.optString("email").equalsIgnoreCase("null")) {
                                            email = "";
                                        } else {
                                            email = object.optString("email");
                                        }

                                        // Only the Facebook id goes to validation; the other
                                        // profile fields stay in the activity fields in case
                                        // regiter_account runs next.
                                        new validating().execute("facebook_id", fbid);
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Requests the profile fields; only id, name, first_name, last_name, email
                        // and link are read in onCompleted.
                        parameters.putString("fields", "id,name,first_name,last_name,email,gender, birthday, link");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    // A cancelled Facebook login just removes the dialog and shows no message.
                    public void onCancel() {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                    }

                    public void onError(FacebookException exception) {
                        alert("Please check your internet connection and try again.");
                        pDialog.dismiss();
                    }
                });
    }

    /**
     * On OK, only the action "intent" starts logincheking; every other action, including "" and
     * the focus names passed by isEmailValid, just closes the dialog.
     */
    public void showAlert(String alertmessage, final String action) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Panahon TV");
        alertDialogBuilder
                .setMessage(alertmessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (action.equalsIgnoreCase("intent")) {
                            new logincheking().execute();
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * A plain message dialog whose OK button only closes it.
     */
    public void alert(String alertmessage) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Panahon TV");
        alertDialogBuilder
                .setMessage(alertmessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Decides the email path and starts it: the address must match the pattern and the password
     * box must be non-empty before logincheking runs, and otherwise the dialog is dismissed and an
     * error is shown.
     */
    public boolean isEmailValid(String signin_email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = signin_email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
            if (!txt_password.getText().toString().equals("")) {
                // The raw text is stored; logincheking run with no arguments posts these two
                // fields, and a checkInternet retry of the "sign" path reuses them.
                email = txt_email.getText().toString();
                password = txt_password.getText().toString();
                passParameter = "signin";
                new logincheking().execute();
            } else {
                // Clears the password box before the alert is shown.
                txt_password.setText("");
                pDialog.dismiss();
                showAlert("Invalid Email/Password.", "passwordSetFocus");
            }
        } else {
            pDialog.dismiss();
            showAlert("Invalid Email/Password.", "emailSetFocus");
        }
        return isValid;
    }

    /**
     * Forwards every activity result to the Facebook CallbackManager; the callback registered in
     * onCreate only fires through this call.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackmanager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing on this screen; leaving it is only possible by logging in or through
        // the skip link.
        return;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hide the soft keyboard on any touch
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The event is still passed on, so taps reach the views after the keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs after a request returned nothing usable: it probes the network and then either repeats
     * the last request or shows a "Try again" dialog that starts this check again.
     */
    class checkInternet extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Probe a public host to see whether the network is reachable. When the last probe found
            // it too, the request it retried has failed again: report the error, not retry again.
            boolean retried = reachable;
            reachable = false;
            try {
                // The probe sends one connection with a 1.5 s connect timeout; any IOException
                // leaves reachable false.
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                urlc.disconnect();
                // Example: a login fails and this run finds the net, so reachable becomes true and
                // the login is repeated; if that fails too, the next run sees retried true, sets
                // false even on a good probe, and the error dialog appears, which also resets the
                // flag.
                reachable = !retried;
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (!reachable) {
                // The failed attempt's dialog is closed first, and "Try again" opens a new one
                // before probing.
                pDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(login.this);
                builder.setTitle("Connection Error").setCancelable(false)
                        .setMessage("Oops! You need internet access to use this application.")
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                pDialog = new ProgressDialog(login.this);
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
                // "sign" repeats the email login with the stored email and password, and "fbsign"
                // goes back to validation with the stored fbid.
                if (buttonClick.equalsIgnoreCase("sign")) {
                    new logincheking().execute();
                } else if (buttonClick.equalsIgnoreCase("fbsign")) {
                    new validating().execute("facebook_id", fbid);
                }
            }
        }
    }

    /**
     * Asks the server whether an account exists for the name/value pair given in execute, and from
     * the reply starts either a login or a registration.
     */
    class validating extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Building Parameters
            String content = null;
            try {
                // Saved before the request, so the branches below can log in again with the same
                // pair.
                passParameter = params[0];
                passValue = params[1];
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair(params[0], params[1]));
                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.makeHttpRequest(validationurl, "POST", param);
                // Any exception in the request, including a null json, leaves content null, and
                // onPostExecute treats that as a network problem.
                content = json.toString();
            } catch (Exception e) {

            }
            return content;
        }

        @Override
        protected void onPostExecute(String data) {
            if (data != null) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // "703" logs in by Facebook id only when the pair was facebook_id, and
                    // otherwise does nothing; "704" registers a new account; any other code logs
                    // in with the saved pair.
                    if (obj.getString("errcode").equalsIgnoreCase("703")) {
                        if (passParameter.equalsIgnoreCase("facebook_id")) {
                            new logincheking().execute("facebook_id", fbid);
                        }
                    } else if (obj.getString("errcode").equalsIgnoreCase("704")) {
                        new regiter_account().execute();
                    } else {
                        new logincheking().execute(passParameter, passValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new checkInternet().execute();
                }
            } else {
                new checkInternet().execute();
            }
        }
    }


    /**
     * Registers a new account from the Facebook profile fields filled in by onCompleted, then logs
     * in with the saved validation pair.
     */
    class regiter_account extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Building Parameters
            String content = null;
            try {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("facebook_id", fbid));
                param.add(new BasicNameValuePair("firstname", first_name));
                param.add(new BasicNameValuePair("lastname", last_name));
                param.add(new BasicNameValuePair("fullname", name));
                param.add(new BasicNameValuePair("linkUrl", link));
                param.add(new BasicNameValuePair("email", email));
                param.add(new BasicNameValuePair("platform", "android"));
                // password holds whatever the email path stored last; the Facebook path itself
                // never sets it.
                param.add(new BasicNameValuePair("password", password));
                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.makeHttpRequest(registerurl, "POST", param);
                content = json.toString();
            } catch (Exception e) {

            }
            return content;
        }

        @Override
        protected void onPostExecute(String data) {
            if (data != null) {
                try {
                    JSONObject jsonregdata = new JSONObject(data);
                    // Both "703" and "706" go on to log in; any other code shows the server's
                    // response text and ends the attempt.
                    if (jsonregdata.getString("errcode").equalsIgnoreCase("703")) {
                        new logincheking().execute(passParameter, passValue);
                    } else if (jsonregdata.getString("errcode").equalsIgnoreCase("706")) {
                        new logincheking().execute(passParameter, passValue);
                    } else {
                        pDialog.dismiss();
                        showAlert(jsonregdata.getString("response"), "");
                    }
                } catch (Exception e) {
                    // A reply that parses badly here is only printed: no network check starts, so
                    // the loading dialog stays up.
                    e.printStackTrace();
                }
            } else {
                // No reply at all hands over to checkInternet, which retries according to
                // buttonClick.
                new checkInternet().execute();
            }
        }
    }

    /**
     * Posts the login request and, on a reply the code accepts, stores the user data and opens the
     * main screen.
     */
    class logincheking extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Building Parameters
            String content = null;
            try {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // With no arguments the email and password fields are posted (the email path);
                // with arguments only that one pair is sent, such as facebook_id.
                if (params.length == 0) {
                    param.add(new BasicNameValuePair("email", email));
                    param.add(new BasicNameValuePair("password", password));
                } else {
                    param.add(new BasicNameValuePair(params[0], params[1]));
                }
                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.makeHttpRequest(loginurl, "POST", param);
                content = json.toString();
            } catch (Exception e) {

            }
            return content;
        }

        @Override
        protected void onPostExecute(String data) {
            if (data != null) {
                try {

                    JSONObject jsondata = new JSONObject(data);

                    // On the Facebook path any parsable reply counts as success with no errcode
                    // check, and getString throws if user_info is missing, which lands in the
                    // catch below.
                    if (passParameter.equalsIgnoreCase("facebook_id")) {
                        SharedPreferences spf = getSharedPreferences("com.pelvabex.panahontv", MODE_PRIVATE);
                        SharedPreferences.Editor editor = spf.edit();
                        editor.putString("userData", jsondata.getString("user_info"));
                        // commit writes synchronously, so userData is on disk before
                        // drawerActivity starts.
                        editor.commit();
                        pDialog.dismiss();
                        Intent intent = new Intent(login.this, drawerActivity.class);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        // "702" shows the server's message and ends the attempt; "703" and "708"
                        // both save user_info and open drawerActivity; for any other code nothing
                        // here runs.
                        if (jsondata.getString("errcode").equalsIgnoreCase("702")) {
                            pDialog.dismiss();
                            showAlert(jsondata.getString("response"), "");
                        } else if (jsondata.getString("errcode").equalsIgnoreCase("703")) {
                            SharedPreferences spf = getSharedPreferences("com.pelvabex.panahontv", MODE_PRIVATE);
                            SharedPreferences.Editor editor = spf.edit();
                            editor.putString("userData", jsondata.getString("user_info"));
                            editor.commit();
                            pDialog.dismiss();
                            Intent intent = new Intent(login.this, drawerActivity.class);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } else if (jsondata.getString("errcode").equalsIgnoreCase("708")) {
                            SharedPreferences spf = getSharedPreferences("com.pelvabex.panahontv", MODE_PRIVATE);
                            SharedPreferences.Editor editor = spf.edit();
                            editor.putString("userData", jsondata.getString("user_info"));
                            editor.commit();
                            pDialog.dismiss();
                            Intent intent = new Intent(login.this, drawerActivity.class);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error or a missing key is handled like a lost connection and sends
                    // the flow to checkInternet.
                    new checkInternet().execute();
                }
            } else {
                new checkInternet().execute();
            }
        }
    }
}
