/*
 * Registers a user on the account server, either with an email and password or through a Facebook
 * login, and then opens drawerActivity with the server's user record saved under "userData" in
 * shared preferences. The email path runs isEmailValid, then validating, then regiter_account, and
 * then logincheking once the user taps OK on the alert. The Facebook path runs a Graph profile
 * request, then check_sycn, which picks registration, updateFb or a direct save. Each step is an
 * AsyncTask that reads the fields set by the step before it. These include the profile values,
 * passParameter, passValue and the shared pDialog. A null response from any step hands control to
 * checkInternet, which either shows a retry dialog or restarts the flow named in Buttonclick.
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
import org.json.JSONArray;
import org.json.JSONObject;

public class register extends Activity {
	Button login_button;
	Button join_button;
	EditText txt_email;
	EditText txt_password;
	EditText txt_confirm;
	/**
	 * Set to "fbjoin" or "join" by the entry points so checkInternet knows which flow to restart;
	 * null until one of them runs.
	 */
	String Buttonclick = null;
	/**
	 * Profile and credential values filled either by the Graph callback or by isEmailValid, and
	 * later sent as POST parameters by the background tasks.
	 */
	String fbid, first_name, last_name, name, link, userid, email, password;
	/**
	 * passParameter picks the branch taken in validating and logincheking's onPostExecute;
	 * passValue is the value paired with it when showAlert's "intent" action starts logincheking.
	 */
	String passParameter;
	String passValue;
	/**
	 * Endpoints, each posted to through JSONParser: login by logincheking, register by
	 * regiter_account, validation by validating, update by updateFb, check by check_sycn.
	 */
	public static final String loginurl = "https://appserver.example/panahontv-api/index.php/api_call/check_login";
	public static final String registerurl = "https://appserver.example/panahontv-api/index.php/api_call/register_account";
	public static final String validationurl = "http://appserver.example/panahontv-api/index.php/api_call/validate_account";
	public static final String updateUrl = "http://appserver.example/panahontv-api/index.php/api_call/update_user_details";
	public static final String checkurl = "http://appserver.example/panahontv-api/index.php/api_call/check_to_sync/";
	/**
	 * One progress dialog shared by every flow: each entry point creates and shows a new one, and
	 * the step that ends a chain dismisses it.
	 */
	ProgressDialog pDialog;
	TextView btn_skip, btn_signin;
	/**
	 * Written by checkInternet: true means the probe succeeded and the failed step should be rerun
	 * once.
	 */
	boolean reachable = false;

	/**
	 * Static so onActivityResult can forward Facebook login results to it; created in onCreate.
	 */
	public static CallbackManager callbackmanager;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		// The SDK is initialised before the layout is set and before LoginManager is used below.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.register);
		txt_email = (EditText) findViewById(R.id.txt_email);
		txt_password = (EditText) findViewById(R.id.txt_password);
		txt_confirm = (EditText) findViewById(R.id.txt_confirm_password);
		btn_signin = (TextView) findViewById(R.id.txt_sign_in);
		txt_password.setFocusableInTouchMode(true);
		btn_skip = (TextView) findViewById(R.id.txt_skip);
		btn_signin = (TextView) findViewById(R.id.txt_sign_in);
		join_button = (Button) findViewById(R.id.btn_join);
		login_button = (Button) findViewById(R.id.login_button);

		// Starts a Facebook login behind a non-cancelable progress dialog; the result arrives
		// through onActivityResult and the callback registered below.
		login_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Buttonclick = "fbjoin";
				pDialog = new ProgressDialog(register.this);
				pDialog.setMessage("Loading..");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				LoginManager.getInstance().logInWithReadPermissions(register.this,
						Arrays.asList("public_profile", "email", "user_friends"));
			}

		});

		callbackmanager = CallbackManager.Factory.create();
		// The callback is registered during onCreate, before any click can start a login, so every
		// login result reaches these methods.
		LoginManager.getInstance().registerCallback(callbackmanager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResults) {
						// After a login succeeds, the user's profile is requested with the new
						// access token, and the chain continues in onCompleted.
						GraphRequest request = GraphRequest.newMeRequest(
								loginResults.getAccessToken(),
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject object,
															GraphResponse response) {
										if (object == null) {
											onError(null); // the profile request failed: as a failed login
											return;
										}
										// optString gives "" for a missing key; the literal text
										// "null" is also treated as absent, so either case stores
										// "". The same rule is used for each field below.
										if (!object.optString("id")
												.equalsIgnoreCase("")
												&& !object.optString("id")
												.equalsIgnoreCase("null")) {
											fbid = object.optString("id");
										} else {
											fbid = "";
										}
										if (!object.optString("first_name").equalsIgnoreCase("")
												&& !object.optString("first_name").equalsIgnoreCase("null")) {
											first_name = object.optString("first_name");
										} else {
											first_name = "";
										}

										if (!object.optString("last_name").equalsIgnoreCase("")
												&& !object.optString("last_name").equalsIgnoreCase("null")) {
											last_name = object.optString("last_name");
										} else {
											last_name = "";
										}
										if (!object.optString("name").equalsIgnoreCase("")
												&& !object.optString("name").equalsIgnoreCase("null")) {
											name = object.optString("name");
										} else {
											name = "";
										}

										if (!object.optString("link").equalsIgnoreCase("")
												&& !object.optString("link").equalsIgnoreCase("null")) {
											link = object.optString("link");
										} else {
											link = "";
										}

										// Only a non-empty email moves the flow on to check_sycn,
										// because that request is keyed by email alone.
										if (!object.optString("email").equalsIgnoreCase("")
												&& !object.optString("email").equalsIgnoreCase("null")) {
											email = object.optString("email");
											new check_sycn().execute();
										} else {
											email = "";
										}
									}

								});
						Bundle parameters = new Bundle();

						// These are the profile fields asked for; the callback above reads id,
						// first_name, last_name, name, link and email.
						parameters.putString("fields",
								"id,name,first_name,last_name,email,gender, birthday, link");
						request.setParameters(parameters);
						request.executeAsync();
					}

					@Override
					public void onCancel() {
						// The null check covers a cancel that arrives without a dialog having been
						// created.
						if (pDialog != null) {
							pDialog.dismiss();
						}
					}

					@Override
					public void onError(FacebookException exception) {
						// Also reached from onCompleted with a null exception when the profile
						// request returns no object.
						alert("Please check your internet connection and try again.");
						pDialog.dismiss();
					}

				});

		// Email sign-up: show the progress dialog first, because isEmailValid and the tasks after
		// it dismiss it on every outcome they handle.
		join_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pDialog = new ProgressDialog(register.this);
				pDialog.setMessage("Loading..");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				Buttonclick = "join";
				isEmailValid(txt_email.getText().toString());
			}
		});

		btn_signin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						login.class);
				startActivity(intent);
			}
		});

		// Opens the main screen without creating an account.
		btn_skip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						drawerActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		// DPAD_CENTER / ENTER on the confirm field submits the form
		txt_confirm.setOnKeyListener(new View.OnKeyListener() {
			// Other keys return false so normal typing still reaches the field; only ACTION_DOWN
			// submits, so a single Enter press does not run the form twice.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
					default:
						return false;
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							pDialog = new ProgressDialog(register.this);
							pDialog.setMessage("Loading..");
							pDialog.setIndeterminate(false);
							pDialog.setCancelable(false);
							pDialog.show();
							Buttonclick = "join";
							isEmailValid(txt_email.getText().toString());
							return true;
						}
						return false;
				}
			}
		});
	}

	/**
	 * Returns true whenever the email matches the pattern, even if the passwords then fail; on
	 * full success it starts validating, and on any failure it dismisses the dialog and clears
	 * both password fields.
	 */
	public boolean isEmailValid(String reg_email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = reg_email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);

		if (matcher.matches()) {
			isValid = true;
			// The password must equal the confirmation and must not be empty.
			if (txt_password.getText().toString()
					.equals(txt_confirm.getText().toString())
					&& !txt_password.getText().toString().equals("")) {

				// Clears the Facebook-derived values, so regiter_account sends a guest profile
				// with a null facebook_id.
				fbid = null;
				first_name = "GUEST";
				last_name = "";
				name = "";
				link = "";
				password = txt_confirm.getText().toString();
				email = txt_email.getText().toString();
				// Both fields are cleared only after the password has been copied into the
				// password field.
				txt_confirm.setText("");
				txt_password.setText("");
				// With passParameter set to "email", validating shows "Already registered." on
				// errcode 703 instead of logging in.
				passParameter = "email";
				new validating().execute("email", reg_email);

			} else {
				txt_confirm.setText("");
				txt_password.setText("");
				pDialog.dismiss();
				showAlert("Invalid Email/Password.", "");
			}
		} else {
			pDialog.dismiss();
			showAlert("Invalid Email/Password.", "");
			txt_password.setText("");
			txt_confirm.setText("");
		}
		return isValid;
	}

	/**
	 * With action "intent", OK starts logincheking with passParameter and passValue and leaves
	 * pDialog showing for that task to dismiss; "login" opens the login screen; any other action
	 * only closes the alert.
	 */
	public void showAlert(String alertmessage, final String action) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				register.this);
		alertDialogBuilder.setTitle("Panahon TV");
		alertDialogBuilder
				.setMessage(alertmessage)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (action.equalsIgnoreCase("intent")) {
							new logincheking().execute(passParameter,
									passValue);
						}
						if (action.equalsIgnoreCase("login")) {
							Intent intent = new Intent(register.this,
									login.class);
							startActivity(intent);
							overridePendingTransition(R.anim.pull_out_to_left,
									R.anim.hold);
						}
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Looks up the Facebook user's email on the server and branches on errcode: 103 registers a
	 * new account, 101 updates an existing one through updateFb, and 102 saves the returned data
	 * and opens the main screen. Any other code does nothing.
	 */
	class check_sycn extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			String data = null;
			try {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", email));
				JSONParser jsonParser = new JSONParser();

				JSONObject json = jsonParser.makeHttpRequest(checkurl, "POST",
						params);
				// Any exception leaves data null, and onPostExecute treats that as a network
				// failure.
				data = json.toString();

			} catch (Exception e) {

			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {

			if (data != null) {
				try {
					JSONObject jsonCheck = new JSONObject(data);
					if (jsonCheck.getString("errcode").equalsIgnoreCase("103")) {
						passParameter = "facebook_id";
						// Sets the Facebook id as the login key used after registration, when
						// showAlert's "intent" action runs logincheking.
						passValue = fbid;
						new regiter_account().execute();
					} else if (jsonCheck.getString("errcode").equalsIgnoreCase(
							"101")) {
						JSONArray jaar = new JSONArray(jsonCheck
								.getString("data"));
						// "data" holds a JSON array; the userid is read from its first element.
						JSONObject obj = new JSONObject(jaar.getString(0));
						userid = obj.getString("userid");
						new updateFb().execute();
					} else if (jsonCheck.getString("errcode").equalsIgnoreCase(
							"102")) {

						SharedPreferences spf = getSharedPreferences(
								"com.pelvabex.panahontv", MODE_PRIVATE);
						SharedPreferences.Editor editor = spf.edit();
						editor.putString("userData", jsonCheck.getString("data"));
						editor.commit();
						pDialog.dismiss();
						Intent intent = new Intent(register.this,
								drawerActivity.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				new checkInternet().execute();
			}
		}
	}

	/**
	 * Posts one key/value pair (args[0], args[1]) to the validation endpoint. It records that pair
	 * in passParameter and passValue before sending.
	 */
	class validating extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String data = null;
			try {
				passParameter = args[0];
				passValue = args[1];
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(args[0], args[1]));
				JSONParser jsonParser = new JSONParser();

				JSONObject json = jsonParser.makeHttpRequest(validationurl,
						"POST", params);
				data = json.toString();

			} catch (Exception e) {

			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {

			if (data != null) {
				try {
					JSONObject jsonCheck = new JSONObject(data);
					// On errcode 703 the branch depends on passParameter; any other code goes
					// straight to registration.
					if (jsonCheck.getString("errcode")
							.equalsIgnoreCase("703")) {
						if (passParameter.equalsIgnoreCase("facebook_id")) {
							new logincheking().execute("facebook_id", fbid);
						} else if (passParameter.equalsIgnoreCase("email")) {
							pDialog.dismiss();
							showAlert("Already registered.", "");
						} else {
							new logincheking().execute("email", email);
						}

					} else {
						new regiter_account().execute();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				new checkInternet().execute();
			}
		}

	}

	/**
	 * Sends the Facebook profile together with the userid found by check_sycn, then saves the
	 * response's "user_info" and opens the main screen.
	 */
	class updateFb extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String data = null;
			try {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", email));
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("facebook_id", fbid));
				params.add(new BasicNameValuePair("firstname", first_name));
				params.add(new BasicNameValuePair("lastname", last_name));
				params.add(new BasicNameValuePair("fullname", name));
				params.add(new BasicNameValuePair("linkUrl", link));
				params.add(new BasicNameValuePair("Platform", "android"));
				params.add(new BasicNameValuePair("picture", ""));

				JSONParser jsonParser = new JSONParser();

				JSONObject json = jsonParser.makeHttpRequest(updateUrl, "POST",
						params);
				data = json.toString();

			} catch (Exception e) {

			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {

			if (data != null) {
				try {
					JSONObject jsonCheck = new JSONObject(data);
					SharedPreferences spf = getSharedPreferences(
							"com.pelvabex.panahontv", MODE_PRIVATE);
					SharedPreferences.Editor editor = spf.edit();
					editor.putString("userData", jsonCheck.getString("user_info"));
					editor.commit();
					pDialog.dismiss();
					Intent intent = new Intent(register.this,
							drawerActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				new checkInternet().execute();
			}
		}

	}

	/**
	 * Registers an account from the current profile fields and password. It then reacts to the
	 * server's errcode and shows the server's "response" text.
	 */
	class regiter_account extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String data = null;
			try {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("facebook_id", fbid));
				params.add(new BasicNameValuePair("firstname", first_name));
				params.add(new BasicNameValuePair("lastname", last_name));
				params.add(new BasicNameValuePair("fullname", name));
				params.add(new BasicNameValuePair("linkUrl", link));
				params.add(new BasicNameValuePair("email", email));
				params.add(new BasicNameValuePair("platform", "android"));
				params.add(new BasicNameValuePair("password", password));
				JSONParser jsonParser = new JSONParser();

				JSONObject json = jsonParser.makeHttpRequest(registerurl,
						"POST", params);
				data = json.toString();

			} catch (Exception e) {

			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {

			if (data != null) {
				try {
					JSONObject jsonregdata = new JSONObject(data);
					if (jsonregdata.getString("errcode").equalsIgnoreCase(
							"703")) {
						// Codes 703, 706 and 707 all use the "intent" action, so tapping OK goes
						// on to logincheking.
						showAlert(jsonregdata.getString("response"), "intent");
					}
					if (jsonregdata.getString("errcode").equalsIgnoreCase(
							"706")) {
						showAlert(jsonregdata.getString("response"), "intent");
					}
					if (jsonregdata.getString("errcode").equalsIgnoreCase(
							"707")) {
						// "register" makes logincheking log in by email and also send the stored
						// password, and makes its result get saved.
						passParameter = "register";
						showAlert(jsonregdata.getString("response"), "intent");
					}
					if (jsonregdata.getString("errcode").equalsIgnoreCase(
							"705")) {
						// Code 705 ends the flow: the dialog is dismissed and the message shown
						// without any follow-up.
						pDialog.dismiss();
						showAlert(jsonregdata.getString("response"), "");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				new checkInternet().execute();
			}
		}

	}

	/**
	 * Logs in with the key/value pair passed in, then handles the result according to
	 * passParameter. For "facebook_id" with errcode 703 it saves and opens the main screen, for
	 * "email" it shows the response, and for "register" it saves and opens the main screen.
	 */
	class logincheking extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String data = null;
			try {

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// A fresh registration logs in by email plus the stored password
				if (args[0].equalsIgnoreCase("register")) {
					// args is the varargs array of this call, so rewriting args[0] changes only
					// the parameter name sent in this request.
					args[0] = "email";
					params.add(new BasicNameValuePair("password", password));

				}

				params.add(new BasicNameValuePair(args[0], args[1]));
				JSONParser jsonParser = new JSONParser();

				JSONObject json = jsonParser.makeHttpRequest(loginurl, "POST",
						params);
				data = json.toString();

			} catch (Exception e) {

			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {

			if (data != null) {
				try {
					JSONObject jsondata = new JSONObject(data);
					if (passParameter.equalsIgnoreCase("facebook_id")) {
						if (jsondata.getString("errcode").equalsIgnoreCase(
								"703")) {

							SharedPreferences spf = getSharedPreferences(
									"com.pelvabex.panahontv", MODE_PRIVATE);
							SharedPreferences.Editor editor = spf.edit();
							editor.putString("userData", jsondata.getString("user_info"));
							editor.commit();
							pDialog.dismiss();
							Intent intent = new Intent(register.this,
									drawerActivity.class);
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
						}
					}
					if (passParameter.equalsIgnoreCase("email")) {
						pDialog.dismiss();
						showAlert(jsondata.getString("response"), "");
					}
					if (passParameter.equalsIgnoreCase("register")) {
						SharedPreferences spf = getSharedPreferences(
								"com.pelvabex.panahontv", MODE_PRIVATE);
						SharedPreferences.Editor editor = spf.edit();
						editor.putString("userData", jsondata.getString("user_info"));
						editor.commit();
						pDialog.dismiss();
						Intent intent = new Intent(register.this,
								drawerActivity.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				new checkInternet().execute();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is forwarded, which is how LoginManager's onSuccess, onCancel and
		// onError get called.
		callbackmanager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Left empty, so the back button does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Any touch hides the soft keyboard if a view has focus, then dispatches the event as usual.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * A plain message with an OK button that only closes it.
	 */
	public void alert(String alertmessage) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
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
	 * Decides whether a failed request should be retried or reported. Its result lives in the
	 * shared reachable field, not in the task's return value.
	 */
	class checkInternet extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected String doInBackground(String... args) {
			// When the last probe found the network too, the request it retried has failed
			// again: report the error, not retry again.
			boolean retried = reachable;
			// Trace: after a first failure, retried is false, so a successful probe sets reachable
			// to true and the step is rerun. If that rerun fails too, retried is true, so
			// reachable becomes false and the error dialog appears. "Try again" then starts over
			// with retried false.
			reachable = false;
			try {
				URL url = new URL("http://www.google.com");
				HttpURLConnection urlc = (HttpURLConnection) url
						.openConnection();
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				// Only connecting counts; the probe waits up to 1500 ms and reads nothing, and any
				// IOException leaves reachable false.
				urlc.setConnectTimeout(1500);
				urlc.connect();
				urlc.disconnect();
				reachable = !retried;

			} catch (IOException e) {

			}

			return null;
		}

		/**
		 * After completing background task
		 * **/
		protected void onPostExecute(String file_url) {
			if (!reachable) {

				pDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(register.this);
				builder.setTitle("Connection Error").setCancelable(false)
						.setMessage("Oops! You need internet access to use this application.")
						.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Shows a fresh progress dialog before probing again, because the
								// old one was dismissed above.
								pDialog = new ProgressDialog(register.this);
								pDialog.setMessage("Loading..");
								pDialog.setIndeterminate(false);
								pDialog.setCancelable(false);

								pDialog.show();
								new checkInternet().execute();
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			} else {

				// The whole flow restarts from its start, not from the failed step: Facebook login
				// again, or validation of the stored email.
				if (Buttonclick.equalsIgnoreCase("fbjoin")) {
					LoginManager.getInstance().logInWithReadPermissions(
							register.this,
							Arrays.asList("public_profile", "email", "user_friends"));
				}
				if (Buttonclick.equalsIgnoreCase("join")) {
					new validating().execute("email", email);
				}
			}

		}
	}

}
