/*
 * Shows and edits the signed-in user's account, whose profile is a JSON record cached in shared
 * preferences under "userData". The screen can link a Facebook login, change the password, and
 * save an email address. Each button click records its source in nameButtonClick, shows pDialog,
 * and starts an AsyncTask that posts form fields to a server endpoint. A null server reply hands
 * control to checkInternet, which reads nameButtonClick to retry the same request. Successful
 * email saves and Facebook links write back to the cached record, so the screen shows the same
 * state the next time it is built.
 */
package com.pelvabex.panahontv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

import javax.sql.DataSource;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class myAccount extends AppCompatActivity {
    /**
     * Facebook profile values, filled by the Graph callback and then read by checkFbId and
     * fbConnect on a background thread; userid comes from the cached record in initialise().
     */
    String emails,fbid,link,first_name,last_name,name,userid;
    private static final String checkFbId = "http://appserver.example/panahontv-api/index.php/api_call/checkFacebookRegistration";
    private static final String updateUserDetail = "http://appserver.example/panahontv-api/index.php/api_call/update_user_details";
    private static final String updatePasswordUrl = "https://appserver.example/panahontv-api/index.php/api_call/change_pass/";
    private static final String updateEmail = "http://appserver.example/panahontv-api/index.php/api_call/update_email/";
    EditText txt_confirm_password, txt_old_password, txt_new_password, my_account_txt_email;
    Button btn_change_password, my_account_btn_save,my_account_btn_verify;
    LinearLayout verify_account;
    ProgressDialog pDialog,netDialog;
    Button fbButton;
    /**
     * Static, so it is shared by all instances of this screen; each onCreate replaces it, and
     * onActivityResult forwards through whichever manager was created last.
     */
    public static CallbackManager callbackmanager;
    drawerActivity activity;
    /**
     * Written by checkInternet's background step and read in its onPostExecute; it also carries
     * the previous probe's result into the next probe.
     */
    boolean reachable = false;
    /**
     * Names the action that checkInternet repeats once the network answers: "changePassButton",
     * "saveEmail" and "fb" have their own branches, and any other value, including "fbButton",
     * reruns checkFbId.
     */
    String nameButtonClick = null;
    LinearLayout passwordLayout, facebookLayout, viewLine;

    private static DataSource ds = null;

    /**
     * Returns the cached profile JSON, or an empty string when nothing is stored; the callers then
     * fail to parse it and only log the exception.
     */
    public String getUserData() {
        SharedPreferences prefs = getSharedPreferences("com.pelvabex.panahontv", Context.MODE_PRIVATE);
        return prefs.getString("userData", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
        // Sets up the Facebook SDK before initialise() creates the CallbackManager and registers
        // the login callback.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.my_account);
        initialise();
    }

    /**
     * The toolbar's up arrow closes the screen with RESULT_OK and an empty result Intent; every
     * item reports itself handled, including unmatched ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
        }
        return true;
    }

    /**
     * Binds the views, sets which sections are visible from the cached profile, and wires the
     * buttons and the Facebook login callback.
     */
    private void initialise() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        my_account_txt_email = (EditText) findViewById(R.id.my_account_txt_email);
        txt_old_password = (EditText) findViewById(R.id.txt_old_password);
        txt_new_password = (EditText) findViewById(R.id.txt_new_password);
        txt_confirm_password = (EditText) findViewById(R.id.txt_confirm_password);
        facebookLayout = (LinearLayout) findViewById(R.id.facebookLayout);
        viewLine = (LinearLayout) findViewById(R.id.viewLine);
        passwordLayout = (LinearLayout) findViewById(R.id.passwordLayout);
        my_account_btn_save = (Button) findViewById(R.id.my_account_btn_save);
        my_account_btn_verify = (Button) findViewById(R.id.my_account_btn_verify);
        verify_account = (LinearLayout) findViewById(R.id.verify_layout);
        btn_change_password = (Button) findViewById(R.id.btn_change_password);
        fbButton = (Button) findViewById(R.id.fbButton);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shown here stays up until the login callback, checkFbId or fbConnect
                // dismisses it.
                nameButtonClick = "fbButton";
                pDialog = new ProgressDialog(myAccount.this);
                pDialog.setMessage("Loading..");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                // The result comes back through onActivityResult into callbackmanager and reaches
                // the callback that is registered later in this method.
                LoginManager.getInstance().logInWithReadPermissions(myAccount.this, Arrays.asList("public_profile", "email", "user_friends"));
            }
        });
        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameButtonClick = "changePassButton";
                pDialog = new ProgressDialog(myAccount.this);
                pDialog.setMessage("Loading..");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                // Reads the three fields at click time; checkPasswordMatch either starts the
                // request or dismisses the dialog itself.
                checkPasswordMatch(txt_old_password.getText().toString(), txt_new_password.getText().toString(), txt_confirm_password.getText().toString());
            }
        });

        try {
            // The cached value is an array whose first element is the user object, so it is parsed
            // in two steps.
            JSONArray arrData = new JSONArray(getUserData());
            JSONObject objData = new JSONObject(arrData.getString(0));
            userid=objData.getString("userid");
            // A facebook_id of "" or "0" means no Facebook account is linked, so the link and
            // password sections are shown and the email is read-only; an inactive account also
            // shows the verify controls.
            if (objData.getString("facebook_id").equalsIgnoreCase("")||objData.getString("facebook_id").equalsIgnoreCase("0")) {
                if(objData.getString("account_status").equalsIgnoreCase("inactive")){
                    viewLine.setVisibility(View.VISIBLE);
                    facebookLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);
                    my_account_txt_email.setText(objData.getString("email"));
                    my_account_btn_verify.setVisibility(View.VISIBLE);
                    verify_account.setVisibility(View.VISIBLE);
                    my_account_txt_email.setEnabled(false);
                }else {
                    viewLine.setVisibility(View.VISIBLE);
                    facebookLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);
                    my_account_txt_email.setText(objData.getString("email"));
                    my_account_btn_verify.setVisibility(View.GONE);
                    verify_account.setVisibility(View.GONE);
                    my_account_txt_email.setEnabled(false);
                }
            } else {
                // With Facebook linked, the link and password sections are hidden; an empty stored
                // email makes the field editable and reveals the save button.
                viewLine.setVisibility(View.GONE);
                facebookLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                if (objData.getString("email").equalsIgnoreCase("")) {
                    my_account_txt_email.setEnabled(true);
                    my_account_btn_save.setVisibility(View.VISIBLE);
                } else {
                    if (objData.getString("account_status").equalsIgnoreCase("inactive")) {
                        my_account_txt_email.setEnabled(false);
                        my_account_txt_email.setText(objData.getString("email"));
                        my_account_btn_verify.setVisibility(View.VISIBLE);
                        verify_account.setVisibility(View.VISIBLE);
                    } else {
                        my_account_txt_email.setEnabled(false);
                        my_account_txt_email.setText(objData.getString("email"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        my_account_btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameButtonClick = "saveEmail";
                // saveEmail shows its own progress dialog in onPreExecute, so this click creates
                // none.
                new saveEmail().execute();
            }
        });
        my_account_btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the address currently shown in the field to the verification screen.
                Intent intent = new Intent(myAccount.this, verifyEmail.class);
                intent.putExtra("email",my_account_txt_email.getText().toString());
                startActivity(intent);
            }
        });
        callbackmanager = CallbackManager.Factory.create();

        // Login success leads to a Graph "me" request, then checkFbId, then fbConnect if the id is
        // free; cancel only closes the dialog; error routes through checkInternet.
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResults) {


                //Sign in Successfully and get Data user;
                GraphRequest request = GraphRequest.newMeRequest(loginResults.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        if (object == null) {
                            onError(null); // the profile request failed: as a failed login
                            return;
                        }
                        // optString gives "" for a missing key, and a JSON null can come back as
                        // the text "null", so both are stored as "".
                        if (object.optString("id").equalsIgnoreCase("") || object.optString("id").equalsIgnoreCase("null")) {
                            fbid = "";
                        } else {
                            fbid = object.optString("id");
                        }
                        if (object.optString("first_name").equalsIgnoreCase("") || object.optString("first_name").equalsIgnoreCase("null")) {
                            first_name = "";
                        } else {
                            first_name = object.optString("first_name");
                        }
                        if (object.optString("last_name").equalsIgnoreCase("") || object.optString("last_name").equalsIgnoreCase("null")) {
                            last_name = "";
                        } else {
                            last_name = object.optString("last_name");
                        }
                        if (object.optString("name").equalsIgnoreCase("") || object.optString("name").equalsIgnoreCase("null")) {
                            name = "";
                        } else {
                            name = object.optString("name");
                        }
                        if (object.optString("link").equalsIgnoreCase("") || object.optString("link").equalsIgnoreCase("null")) {
                            link = "";
                        } else {
                            link = object.optString("link");
                        }
                        // Starts the server check only after all five fields are set, because that
                        // task reads them on a background thread.
                        new checkFbId().execute();

                    }
                });
                Bundle parameters = new Bundle();
                // The requested field list decides which keys can appear in the object above.
                parameters.putString("fields", "id,name,first_name,last_name,email,gender, birthday, link");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                // With "fb", a positive network check in checkInternet starts the Facebook login
                // again instead of repeating a server request.
                nameButtonClick = "fb";
                new checkInternet().execute();
            }
        });
    }

    /**
     * Without this forwarding, the Facebook login result never reaches the registered callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackmanager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Expects pDialog to be showing already, because both rejection paths dismiss it.
     */
    public void checkPasswordMatch(String oldPassword, String newPassword, String confrimPassword) {

        // matches("") is true only for an empty string, so a single space passes; e.g. new "abc"
        // with confirm "abc" starts updatePassword with all three values, while confirm "abd"
        // shows the mismatch alert.
        if (!newPassword.matches("")) {
            if (newPassword.equals(confrimPassword)) {
                new updatePassword().execute(oldPassword, newPassword, confrimPassword);
            } else {
                pDialog.dismiss();
                showAlert("Your password not match");
            }
        } else {
            pDialog.dismiss();
            showAlert("You did not enter a password");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rewrites only the email key of the cached user object and stores it again as a one-element
     * array, so initialise() reads the same shape later.
     */
    public void updataShared(String email){
        try {
            JSONArray arrData = new JSONArray(getUserData());
            JSONObject objData = new JSONObject(arrData.getString(0));
            SharedPreferences spf = getSharedPreferences("com.pelvabex.panahontv", Context.MODE_PRIVATE);
            objData.put("email",email);
            JSONArray updatedArray = new JSONArray();
            updatedArray.put(objData);
            SharedPreferences.Editor edit = spf.edit();
            edit.putString("userData", updatedArray.toString());
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling is off, so only OK closes the alert, and OK does nothing else.
     */
    public void showAlert(String alertmessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Panahon TV");
        alertDialogBuilder.setMessage(alertmessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Probes the network after a failed request, then repeats the action named by nameButtonClick
     * or offers a "Try again" dialog.
     */
    class checkInternet extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... f_url) {
            // When the last probe found the network too, the request it retried has failed
            // again: report the error, not retry again.
            boolean retried = reachable;
            reachable = false;
            try {
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // Any IOException, including a timeout after 1.5 seconds, leaves reachable false.
                urlc.setConnectTimeout(1500);
                urlc.connect();
                urlc.disconnect();
                // For example: a first probe after a failure connects and sets true, and the
                // action is retried; if that retry fails again, the next probe finds true, so even
                // a good connection leaves false and the error dialog appears; "Try again" then
                // probes from false.
                reachable = !retried;
            } catch (IOException e) {
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            // pDialog is dismissed first and replaced by a new one on "Try again", so only one
            // progress dialog shows at a time.
            if (reachable == false) {
                pDialog.dismiss();
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(myAccount.this);
                builder.setTitle("Connection Error").setCancelable(false).setMessage("Oops! You need internet access to use this application.")
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                pDialog = new ProgressDialog(myAccount.this);
                                pDialog.setMessage("Loading..");
                                pDialog.setIndeterminate(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                                new checkInternet().execute();
                            }
                        });
                android.app.AlertDialog alert = builder.create();
                alert.show();

            } else {
                // The password retry keeps the current dialog up for updatePassword, while the
                // email retry dismisses it because saveEmail creates its own.
                if (nameButtonClick.equalsIgnoreCase("changePassButton")) {
                    new updatePassword().execute(txt_old_password.getText().toString(), txt_new_password.getText().toString(), txt_confirm_password.getText().toString());
                } else if (nameButtonClick.equalsIgnoreCase("saveEmail")) {
                    pDialog.dismiss();
                    new saveEmail().execute();
                } else if (nameButtonClick.equalsIgnoreCase("fb")) {
                    LoginManager.getInstance().logInWithReadPermissions(myAccount.this, Arrays.asList("public_profile", "email", "user_friends"));
                } else {
                    new checkFbId().execute();

                }
            }
        }
    }

    /**
     * Asks the server whether this Facebook id is already registered before linking it to the
     * current user.
     */
    class checkFbId extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... f_url) {
            String out = null;
            try {
                List<NameValuePair> paramss = new ArrayList<>();
                paramss.add(new BasicNameValuePair("facebook_id", fbid));

                JSONParser jParser = new JSONParser();

                // Getting JSON from URL
                JSONObject json = jParser.makeHttpRequest(checkFbId, "POST", paramss);
                // Any exception, including a null JSON result, leaves out as null, which
                // onPostExecute treats as a network failure.
                out = json.toString();
                return out;
            } catch (Exception e) {

            }
            return out;


        }

        protected void onPostExecute(String file_url) {
            if (file_url != null) {
                try {
                    JSONObject obj = new JSONObject(file_url);

                    // A "true" status means the id belongs to another account: the profile fields
                    // are cleared so nothing is linked, and the user is told.
                    if (obj.getString("status").equalsIgnoreCase("true")) {
                        fbid = "";
                        first_name = "";
                        last_name = "";
                        name = "";
                        link = "";
                        pDialog.dismiss();
                        showAlert("Facebook Account is Already Register");
                    } else {
                        // An unregistered id is linked to this user, and fbConnect dismisses the
                        // dialog when it finishes.
                        new fbConnect().execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed, or lacks "status", only closes the dialog.
                    pDialog.dismiss();
                }
            } else {
                new checkInternet().execute();
            }
        }
    }

    /**
     * Posts the user id and the three password values in the order that checkPasswordMatch passed
     * them.
     */
    class updatePassword extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... f_url) {
            String out = null;
            try {
                List<NameValuePair> paramss = new ArrayList<>();
                paramss.add(new BasicNameValuePair("userid",userid));
                // Indices 0, 1 and 2 are old, new and confirm; the server receives the
                // confirmation as well as the new password.
                paramss.add(new BasicNameValuePair("old_password", f_url[0]));
                paramss.add(new BasicNameValuePair("new_pass", f_url[1]));
                paramss.add(new BasicNameValuePair("confirm_pass", f_url[2]));

                JSONParser jParser = new JSONParser();

                // Getting JSON from URL
                JSONObject json = jParser.makeHttpRequest(updatePasswordUrl, "POST", paramss);
                out = json.toString();
                return out;
            } catch (Exception e) {

            }
            return out;


        }

        protected void onPostExecute(String file_url) {
            if (file_url != null) {
                try {
                    JSONObject obj = new JSONObject(file_url);
                    // Both statuses show the server's "response" text; only a non-"false" status
                    // also clears the three password fields.
                    if (obj.getString("status").equalsIgnoreCase("false")) {
                        pDialog.dismiss();
                        showAlert(obj.getString("response"));
                    } else {
                        pDialog.dismiss();
                        showAlert(obj.getString("response"));
                        txt_old_password.setText("");
                        txt_confirm_password.setText("");
                        txt_new_password.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply goes to checkInternet, which resends the values still in the fields
                // when nameButtonClick is "changePassButton".
                new checkInternet().execute();
            }
        }
    }
 /**
  * Sends the typed email with the user id and, unless the server rejects it, locks the field and
  * moves the screen to the verification state.
  */
 class saveEmail extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates pDialog here, unlike the other tasks, which rely on the click handler having
            // shown it.
            pDialog = new ProgressDialog(myAccount.this);
            pDialog.setMessage("Loading..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... f_url) {
            String out = null;
            try {
                List<NameValuePair> paramss = new ArrayList<>();
                // Reads the EditText from the background thread when the task runs, so later
                // typing is not sent.
                paramss.add(new BasicNameValuePair("email", my_account_txt_email.getText().toString()));
                paramss.add(new BasicNameValuePair("userid",userid));

                JSONParser jParser = new JSONParser();

                // Getting JSON from URL
                JSONObject json = jParser.makeHttpRequest(updateEmail, "POST", paramss);
                out = json.toString();
                return out;
            } catch (Exception e) {

            }
            return out;


        }

        protected void onPostExecute(String file_url) {
            if (file_url != null) {
              pDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(file_url);
                    // Only an explicit "false" stops the update; a reply that cannot be parsed
                    // still falls through to the success path below.
                    if (obj.optString("status").equalsIgnoreCase("false")) {
                        showAlert(obj.getString("response"));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The save button is hidden and the verify controls are shown, matching what
                // initialise() displays for a linked account with an inactive email.
                my_account_txt_email.setEnabled(false);
                my_account_btn_verify.setVisibility(View.VISIBLE);
                verify_account.setVisibility(View.VISIBLE);
                my_account_btn_save.setVisibility(View.GONE);
                // Keeps the cached profile in step, so the next initialise() finds a non-empty
                // email.
                updataShared(my_account_txt_email.getText().toString());
            } else {
                new checkInternet().execute();
            }
        }
    }
/**
 * Sends the Facebook profile, the user id and the current email to the user-details endpoint, then
 * updates the cached record and hides the linking controls.
 */
class fbConnect extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... f_url) {
            String out = null;
            try {

                List<NameValuePair> paramss = new ArrayList<>();
                paramss.add(new BasicNameValuePair("email", my_account_txt_email.getText().toString()));
                paramss.add(new BasicNameValuePair("userid", userid));
                paramss.add(new BasicNameValuePair("facebook_id", fbid));
                paramss.add(new BasicNameValuePair("firstname",first_name));
                paramss.add(new BasicNameValuePair("lastname",last_name));
                paramss.add(new BasicNameValuePair("fullname",name));
                paramss.add(new BasicNameValuePair("linkUrl",link));
                paramss.add(new BasicNameValuePair("Platform", "android"));
                // The picture is always sent empty, and the platform is fixed to "android".
                paramss.add(new BasicNameValuePair("picture", ""));

                JSONParser jParser = new JSONParser();

                // Getting JSON from URL
                JSONObject json = jParser.makeHttpRequest(updateUserDetail, "POST", paramss);
                out = json.toString();
                return out;
            } catch (Exception e) {

            }
            return out;


        }

        protected void onPostExecute(String file_url) {
            // Any non-null reply counts as success; its contents are not checked.
            if (file_url != null) {
                try {
                    JSONArray arrData = new JSONArray(getUserData());
                    JSONObject objData = new JSONObject(arrData.getString(0));
                    SharedPreferences spf =getSharedPreferences("com.pelvabex.panahontv", Context.MODE_PRIVATE);
                    // The cached record takes the same values that were sent, and account_status
                    // is set to "active", so initialise() will take the linked-account branch next
                    // time.
                    objData.put("facebook_id", fbid);
                    objData.put("account_status","active");
                    objData.put("lastname",last_name);
                    objData.put("firstname",first_name);
                    objData.put("fullname",name);
                    objData.put("link_url",link);
                    objData.put("social_media","facebook");
                    objData.put("platform", "android");
                    JSONArray updatedArray = new JSONArray();
                    updatedArray.put(objData);
                    SharedPreferences.Editor edit = spf.edit();
                    edit.putString("userData", updatedArray.toString());
                    edit.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hides the link, password, save and verify sections, as initialise() does for an
                // account that is linked and active.
                passwordLayout.setVisibility(View.GONE);
                my_account_btn_save.setVisibility(View.GONE);
                my_account_btn_verify.setVisibility(View.GONE);
                verify_account.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
                facebookLayout.setVisibility(View.GONE);
                pDialog.dismiss();
            } else {
                // A null reply starts a network check, which reruns checkFbId while
                // nameButtonClick is still "fbButton".
                new checkInternet().execute();
            }
        }
    }


}
