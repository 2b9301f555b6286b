/*
 * Drives the register, login, myAccount, verifyEmail and home screens under Robolectric against
 * StubServer, typing into fields, clicking buttons and waiting for dialog messages through Host.
 * Accounts are prepared directly on the server with call, the signed-in account is what the
 * screens read from the userData preference, and the Facebook buttons answer with the profile set
 * on LoginManager. Each test starts a server in setUp and uses fresh addresses and ids so earlier
 * accounts never clash; server failures are provoked with Host.serverDown or server.stop.
 */
package com.pelvabex.panahontv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;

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


import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The accounts through their screens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * type fills fields in array order, so texts for JOIN go email, password, confirmation.
     */
    private static final int[] JOIN = {R.id.txt_email, R.id.txt_password, R.id.txt_confirm_password};
    private static final int[] SIGN = {R.id.txt_email, R.id.txt_password};
    /**
     * PASS order is old password, new password, confirmation, matching the rows in
     * changePasswordChecksItsFieldsThenTheServer.
     */
    private static final int[] PASS = {R.id.txt_old_password, R.id.txt_new_password, R.id.txt_confirm_password};
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // A profile left set would answer the Facebook buttons of the next test;
        // aCancelledFacebookLoginDismissesTheProgress needs none.
        LoginManager.setTestProfile(null);
        StubServer.start();
    }

    private static String fresh() {
        // nanoTime differs per call, so each address names an account the server has not seen.
        return "u" + System.nanoTime() + "@mail.ph";
    }

    private static String fbId() {
        return "fb" + System.nanoTime();
    }

    private static JSONObject call(String name, String... form) {
        // form holds names and values alternately, as in call("check_login", "email", e,
        // "password", p).
        return Host.post("http://api.example/panahontv-api/index.php/api_call/" + name, form);
    }

    /** Makes an email account on the server; returns its user_info as check_login answers it. */
    private JSONArray emailAccount(String email, String password, boolean active) throws Exception {
        call("register_account", "email", email, "password", password);
        if (active) {
            // Activation needs the code the server mailed last for this address; without it the
            // account stays inactive.
            call("verify_code", "email", email, "code", server.lastCode(email));
        }
        // Signs in to read the account back, so the array has the shape the screens store as
        // userData.
        return call("check_login", "email", email, "password", password).getJSONArray("user_info");
    }

    private static JSONObject fbUser(String id) throws Exception {
        return call("check_login", "facebook_id", id).getJSONArray("user_info").getJSONObject(0);
    }

    private static JSONObject profile(String id, String email) throws Exception {
        return new JSONObject().put("id", id).put("first_name", "Juan").put("email", email);
    }

    private static SharedPreferences prefs() {
        // The preference file and userData key are the ones the screens read and write the
        // signed-in account to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.pelvabex.panahontv", 0);
    }

    private static JSONObject stored() throws Exception {
        // With nothing stored the default empty array makes getJSONObject(0) throw, failing the
        // test.
        return new JSONArray(prefs().getString("userData", "[]")).getJSONObject(0);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup takes the activity through create, start and resume, so its views exist and its
        // listeners are set.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void opensHome() {
        assertEquals(drawerActivity.class.getName(), Host.started().getComponent().getClassName());
    }

    private static void type(Activity screen, int[] fields, String... texts) {
        // texts needs at least fields.length entries; extra ones are ignored.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(texts[i]);
        }
    }

    private static void click(Activity screen, int button) {
        screen.findViewById(button).performClick();
    }

    private static boolean shows(Activity screen, int view) {
        // INVISIBLE and GONE both count as not shown.
        return screen.findViewById(view).getVisibility() == View.VISIBLE;
    }

    /** Waits for a dialog with this message; on timeout, fails showing the message on top. */
    private static void sees(String message) {
        try {
            Host.until(() -> message.equals(Host.dialogMessage()));
        } catch (AssertionError e) {
            assertEquals(message, Host.dialogMessage());
        }
    }

    /** Clicks while the server fails and the network is up: the connection error shows; then the server is back. */
    private static void clickWhileTheServerFails(Activity screen, int button) throws Exception {
        // try-with-resources brings the server back even when sees fails.
        try (AutoCloseable down = Host.serverDown()) {
            click(screen, button);
            sees("Oops! You need internet access to use this application.");
        }
    }

    /** Verify's screen, opened for a new unverified email account that is signed in. */
    private verifyEmail verifyScreenOf(String email, String password) throws Exception {
        prefs().edit().putString("userData", emailAccount(email, password, false).toString()).commit();
        // The email extra tells the screen which address to verify and resend to.
        return Robolectric.buildActivity(verifyEmail.class, new Intent().putExtra("email", email)).setup().get();
    }

    private static myAccount myAccountOf(JSONArray userInfo) {
        prefs().edit().putString("userData", userInfo.toString()).commit();
        return open(myAccount.class);
    }

    // register

    @Test
    public void registerWithEmailSignsInAndOpensHome() throws Exception {
        String email = fresh();
        register screen = open(register.class);
        type(screen, JOIN, email, "ulan123", "ulan123");
        click(screen, R.id.btn_join);
        // The welcome dialog comes first; home opens only after it is dismissed.
        sees("Welcome to Panahon TV! A verification code was sent to " + email + ".");
        Host.ok();
        opensHome();
        assertEquals(email, stored().getString("email"));
        // The account is stored signed in but inactive until its code is entered.
        assertEquals("inactive", stored().getString("account_status"));
    }

    @Test
    public void registerRefusesBadInputAndATakenEmail() throws Exception {
        String taken = fresh();
        emailAccount(taken, "araw", false);
        register screen = open(register.class);
        // Rows: a malformed address, a confirmation that differs, and empty passwords; each is
        // refused with the same message.
        String[][] bad = {{"not-an-email", "a", "a"}, {fresh(), "a", "b"}, {fresh(), "", ""}};
        for (String[] input : bad) {
            type(screen, JOIN, input);
            click(screen, R.id.btn_join);
            sees("Invalid Email/Password.");
            // Dismisses each dialog before the next row is typed over the same fields.
            Host.ok();
        }
        type(screen, JOIN, taken, "ulan", "ulan");
        click(screen, R.id.btn_join);
        sees("Already registered.");
        // No refused attempt, the taken email included, signs anyone in.
        assertFalse(prefs().contains("userData"));
    }

    @Test
    public void joinWithANewFacebookProfile() throws Exception {
        String id = fbId();
        // The Facebook button logs in as this profile, whose id the server has never seen.
        LoginManager.setTestProfile(profile(id, fresh()));
        click(open(register.class), R.id.login_button);
        sees("Welcome to Panahon TV!");
        Host.ok();
        opensHome();
        assertEquals(id, stored().getString("facebook_id"));
    }

    @Test
    public void joinWithFacebookLinksTheEmailAccountThenFindsItLinked() throws Exception {
        String email = fresh();
        // The profile's email matches this account, so the server links the two instead of making
        // a new account.
        String userid = emailAccount(email, "hangin", false).getJSONObject(0).getString("userid");
        String id = fbId();
        LoginManager.setTestProfile(profile(id, email));
        register screen = open(register.class);
        for (int time = 0; time < 2; time++) { // 101: linked now; 102: already linked
            // Cleared each round, so stored() reflects only that round's sign-in.
            prefs().edit().clear().commit();
            click(screen, R.id.login_button);
            opensHome();
            assertEquals(userid, stored().getString("userid"));
            assertEquals(id, stored().getString("facebook_id"));
        }
    }

    @Test
    public void aCancelledFacebookLoginDismissesTheProgress() throws Exception {
        // No test profile is set here, so each Facebook login ends with no profile; the progress
        // dialog of each of the three screens must still close.
        register join = open(register.class);
        click(join, R.id.login_button);
        Host.until(() -> !join.pDialog.isShowing());
        login sign = open(login.class);
        click(sign, R.id.login_button);
        Host.until(() -> !sign.pDialog.isShowing());
        myAccount account = myAccountOf(emailAccount(fresh(), "unos", true));
        click(account, R.id.fbButton);
        Host.until(() -> !account.pDialog.isShowing());
        // None of the three screens started another activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // sign in

    @Test
    public void signInWithActiveAndInactiveAccounts() throws Exception {
        String active = fresh();
        String inactive = fresh();
        emailAccount(active, "bagyo1", true);
        emailAccount(inactive, "bagyo2", false);
        login screen = open(login.class);
        // Each row is email, password and the status expected in storage; an inactive account also
        // reaches home.
        String[][] accounts = {{active, "bagyo1", "active"}, {inactive, "bagyo2", "inactive"}};
        for (String[] account : accounts) {
            type(screen, SIGN, account);
            click(screen, R.id.btn_sign_in);
            opensHome();
            assertEquals(account[0], stored().getString("email"));
            assertEquals(account[2], stored().getString("account_status"));
        }
    }

    @Test
    public void signInRefusesAWrongPasswordABadEmailAndNoPassword() throws Exception {
        String email = fresh();
        emailAccount(email, "kidlat", true);
        login screen = open(login.class);
        // A wrong password, an address with nothing after @, and an empty password.
        String[][] bad = {{email, "wrong"}, {"juan@", "kidlat"}, {email, ""}};
        for (String[] input : bad) {
            type(screen, SIGN, input);
            click(screen, R.id.btn_sign_in);
            sees("Invalid Email/Password.");
            Host.ok();
        }
        assertFalse(prefs().contains("userData"));
    }

    @Test
    public void signInWithFacebookRegistersANewProfileSignsItInAndLinksAnEmailAccount() throws Exception {
        String id = fbId();
        LoginManager.setTestProfile(profile(id, fresh()));
        login screen = open(login.class);
        for (int time = 0; time < 2; time++) { // 704: registered, then signed in; 703: signed in
            prefs().edit().clear().commit();
            click(screen, R.id.login_button);
            opensHome();
            assertEquals(id, stored().getString("facebook_id"));
        }
        // A new profile id carrying an existing account's email signs in to that account, as the
        // userid shows.
        String email = fresh();
        String userid = emailAccount(email, "amihan", false).getJSONObject(0).getString("userid");
        LoginManager.setTestProfile(profile(fbId(), email));
        prefs().edit().clear().commit();
        click(screen, R.id.login_button);
        opensHome();
        assertEquals(userid, stored().getString("userid"));
    }

    // my account

    @Test
    public void myAccountFromTheDrawerShowsAnInactiveEmailAccountAndOpensVerify() throws Exception {
        String email = fresh();
        prefs().edit().putString("userData", emailAccount(email, "ambon", false).toString()).commit();
        // setup runs onStart, which starts the home fragment's GPS polling.
        ActivityController<drawerActivity> home = Robolectric.buildActivity(drawerActivity.class).setup();
        click(home.get(), R.id.drawer_my_account);
        Intent intent = Host.started();
        // Home is destroyed before the next screen is built; its onDestroy stops that polling.
        home.pause().stop().destroy();
        // Built from the intent the drawer fired, so its extras are those the drawer sends.
        myAccount screen = Robolectric.buildActivity(myAccount.class, intent).setup().get();
        assertEquals(email, screen.my_account_txt_email.getText().toString());
        // An email account's address is shown but locked; an inactive one also shows verify, while
        // the password and Facebook sections stay.
        assertFalse(screen.my_account_txt_email.isEnabled());
        assertTrue(shows(screen, R.id.my_account_btn_verify) && shows(screen, R.id.verify_layout));
        assertTrue(shows(screen, R.id.passwordLayout) && shows(screen, R.id.facebookLayout));
        click(screen, R.id.my_account_btn_verify);
        Intent verify = Host.started();
        assertEquals(verifyEmail.class.getName(), verify.getComponent().getClassName());
        // The verify screen gets the same address as an extra.
        assertEquals(email, verify.getStringExtra("email"));
    }

    @Test
    public void changePasswordChecksItsFieldsThenTheServer() throws Exception {
        String email = fresh();
        myAccount screen = myAccountOf(emailAccount(email, "old1", true));
        // inputs[i] pairs with answers[i]: empty new password, mismatch, wrong old password, then
        // a valid change.
        String[][] inputs = {{"old1", "", ""}, {"old1", "new1", "new2"}, {"nope", "new1", "new1"}, {"old1", "new1", "new1"}};
        String[] answers = {"You did not enter a password", "Your password not match",
                "Your old password is wrong.", "Your password was changed."};
        for (int i = 0; i < inputs.length; i++) {
            type(screen, PASS, inputs[i]);
            click(screen, R.id.btn_change_password);
            sees(answers[i]);
            Host.ok();
        }
        // After success all three password fields are emptied.
        assertEquals("", screen.txt_old_password.getText().toString() + screen.txt_new_password.getText()
                + screen.txt_confirm_password.getText());
        // The server now signs in with the new password; 703 is its signed-in code.
        assertEquals("703", call("check_login", "email", email, "password", "new1").getString("errcode"));
    }

    @Test
    public void tryAgainAfterNoServerRetriesThePasswordChange() throws Exception {
        String email = fresh();
        myAccount screen = myAccountOf(emailAccount(email, "old2", true));
        type(screen, PASS, "old2", "new2", "new2");
        server.stop();
        click(screen, R.id.btn_change_password);
        sees("Oops! You need internet access to use this application.");
        // Restarted before ok, so the dialog's button retries the change against a running server.
        StubServer.start();
        Host.ok();
        sees("Your password was changed.");
        assertEquals("703", call("check_login", "email", email, "password", "new2").getString("errcode"));
    }

    @Test
    public void aFacebookAccountWithoutEmailSavesOne() throws Exception {
        String id = fbId();
        String taken = fresh();
        // A Facebook-only account, made with no email.
        call("register_account", "facebook_id", id);
        emailAccount(taken, "ulan", false);
        myAccount screen = myAccountOf(call("check_login", "facebook_id", id).getJSONArray("user_info"));
        // Without an email the address is editable with a save button, and the password and
        // Facebook sections are hidden.
        assertTrue(screen.my_account_txt_email.isEnabled() && shows(screen, R.id.my_account_btn_save));
        assertFalse(shows(screen, R.id.passwordLayout) || shows(screen, R.id.facebookLayout));
        screen.my_account_txt_email.setText(taken);
        click(screen, R.id.my_account_btn_save);
        sees("This email cannot be used.");
        Host.ok();
        // The refused save leaves the form open and stores no email; the stored email stays empty.
        assertTrue(shows(screen, R.id.my_account_btn_save) && screen.my_account_txt_email.isEnabled());
        assertEquals("", stored().getString("email"));
        String email = fresh();
        screen.my_account_txt_email.setText(email);
        // The first save hits the failing server; ok retries it once the server is back.
        clickWhileTheServerFails(screen, R.id.my_account_btn_save);
        Host.ok();
        Host.until(() -> shows(screen, R.id.my_account_btn_verify));
        assertFalse(shows(screen, R.id.my_account_btn_save));
        assertEquals(email, stored().getString("email"));
        // Saved both in the preference and on the server, and the screen switches from save to
        // verify.
        assertEquals(email, fbUser(id).getString("email"));
    }

    @Test
    public void connectFacebookRefusesATakenProfileAndLinksAFreeOne() throws Exception {
        String taken = fbId();
        // Registering a Facebook account with this id first makes the id taken.
        call("register_account", "facebook_id", taken, "email", fresh());
        String email = fresh();
        myAccount screen = myAccountOf(emailAccount(email, "ulap", true));
        LoginManager.setTestProfile(profile(taken, ""));
        click(screen, R.id.fbButton);
        sees("Facebook Account is Already Register");
        Host.ok();
        // The email account stays unlinked: "0" is the facebook_id it was stored with.
        assertEquals("0", stored().getString("facebook_id"));
        String id = fbId();
        LoginManager.setTestProfile(profile(id, ""));
        click(screen, R.id.fbButton);
        // Linking a free id hides the Facebook section; the password section is hidden too.
        Host.until(() -> !shows(screen, R.id.facebookLayout));
        assertFalse(shows(screen, R.id.passwordLayout));
        assertEquals(id, stored().getString("facebook_id"));
        // The server account under the new id is the email account.
        assertEquals(email, fbUser(id).getString("email"));
    }

    // verify email

    @Test
    public void verifyEmailTakesTheMailedCodeOnly() throws Exception {
        String email = fresh();
        verifyEmail screen = verifyScreenOf(email, "init");
        // Prefixing x guarantees a code that differs from the mailed one.
        screen.txt_verify.setText("x" + server.lastCode(email));
        click(screen, R.id.btn_verify);
        sees("Wrong verification code.");
        Host.ok();
        // A wrong code leaves the stored status unchanged.
        assertEquals("inactive", stored().getString("account_status"));
        click(screen, R.id.btn_resend_code);
        sees("A new verification code was sent to " + email + ".");
        Host.ok();
        // lastCode now gives the resent code, the one that must succeed.
        screen.txt_verify.setText(server.lastCode(email));
        click(screen, R.id.btn_verify);
        sees("Your email is verified.");
        // The stored status changes before the dialog is dismissed; ok then finishes the screen.
        assertEquals("active", stored().getString("account_status"));
        Host.ok();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailingServerShowsTheConnectionErrorAndTryAgainRetriesTheSameStep() throws Exception {
        String email = fresh();
        verifyEmail verify = verifyScreenOf(email, "sigwa");
        // Each of verify, register and login fails once on the server, and ok in the error dialog
        // retries the same action with the server back.
        clickWhileTheServerFails(verify, R.id.btn_resend_code);
        Host.ok();
        sees("A new verification code was sent to " + email + ".");
        String joined = fresh();
        register join = open(register.class);
        type(join, JOIN, joined, "ulan", "ulan");
        clickWhileTheServerFails(join, R.id.btn_join);
        Host.ok();
        sees("Welcome to Panahon TV! A verification code was sent to " + joined + ".");
        login sign = open(login.class);
        type(sign, SIGN, email, "sigwa");
        clickWhileTheServerFails(sign, R.id.btn_sign_in);
        Host.ok();
        opensHome();
    }
}
