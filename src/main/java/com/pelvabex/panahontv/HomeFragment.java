/*
 * Drives the home screen: it copies a province and city table from a raw resource into shared
 * preferences, picks a place, and shows that place's forecast, warnings and community reports. The
 * place starts as Metro Manila (PH-NCR) and changes when a network fix is reverse-geocoded or the
 * user picks from the dropdown popups; txtProvince, txtCity and txtLocationCode hold it for the
 * request tasks. Forecasts come from a cache keyed by formattedDate, or from getWeather, which
 * fills it. Showing a forecast from the cache or from getWeather starts checkPublicStorm, which
 * leads to checkThunderStorm only when no signal is active, and then to checkRainFall.
 * mUpdateTimeTask polls notifications and reloads reports.
 */
package com.pelvabex.panahontv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.pelvabex.panahontv.adapter.communityAdapter;
import com.pelvabex.panahontv.model.communityItem;
import com.pelvabex.panahontv.utils.JSONParser;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen showing the forecast and warnings for the selected place, plus community reports.
 * The ValidFragment suppression covers the one-argument constructor. A fragment recreated by the
 * system goes through the no-argument constructor and gets its activity in onAttach.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment {
	/**
	 * True while a forecast for txtLocationCode is on screen. The storm and thunderstorm tasks
	 * read it to show either the three-day row or no_forecast_layout. checkThunderStorm also uses
	 * it to choose between the temperature panel and "No Weather Available".
	 */
	boolean isLocation = false;
	/**
	 * Last rendered weather_code string. When no warning is active, checkThunderStorm passes it to
	 * activity.changeBg to choose the background.
	 */
	String weatherCode = "";

	private TextView main_temp, main_desc, txt_temp;
	private ImageView main_img;

	private ProgressDialog pDialog;
	ImageView reload, reloadButton;

	ArrayList<String> tempProvinceList;
	ImageView img_day1, img_day2, img_day3;
	private TextView txt_day1, txt_day2, txt_day3;
	/**
	 * Both report endpoints take POST form parameters. communityApi sends province, city and a
	 * limit; checkNotification sends province, city and the from timestamp.
	 */
	private static final String communityUrl = "http://reports.example/weather-api/index.php/api_call/community_report";
	private static final String notificationUrl = "http://reports.example/weather-api/index.php/api_call/notification_bell/";
	/**
	 * getWeather appends the location code to this base, then a query string that carries the API
	 * key.
	 */
	private static final String weatherData = "http://forecast.example/api/public/api/v1/forecast/philippines/";
	/**
	 * The three warning endpoints end in "?", so their tasks append "iso_code=" and
	 * txtLocationCode directly.
	 */
	private static final String publicStormUrl = "http://forecast.example/weather/api_public_storm.php?";
	private static final String rainFallUrl = "http://forecast.example/weather/api_rainfall_warning.php?";
	private static final String thunderStormUrl = "http://forecast.example/weather/api_thunderstorm.php?";
	ArrayList<String> listLocationProvince;
	/**
	 * Location keys in the same order as ProvinceList, filled by setProvinceDropdown. A position
	 * in the province popup therefore indexes straight into this list.
	 */
	ArrayList<String> listLocationCode;
	ArrayList<String> templistLocationCode;
	Point size;
	/**
	 * Static, so the static getters below can hand out the last menu built without a fragment
	 * reference.
	 */
	public static FloatingActionButton actionButton;
	public static FloatingActionMenu actionMenu;
	/**
	 * Main-thread handler that runs mUpdateTimeTask. communityApi removes the task and posts it
	 * again, so a restart leaves a single queued tick.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Seconds counted by mUpdateTimeTask: 40 triggers checkNotification, 60 reloads reports and
	 * 120 resets the count. Each communityApi that finishes with data also sets it back to 0.
	 */
	int sec = 0;
	String ResultCode = "";
	/**
	 * Written by the ping in the checkInternet tasks' background thread and read in their
	 * onPostExecute. A failed exec leaves the earlier value in place.
	 */
	boolean reachable = false;
	/**
	 * Whether the last location attempt gave a usable place. The share buttons require it, and
	 * communityApi uses it to choose between the share and ask panels. A geocoder error, a
	 * disabled provider, or checkGPS seeing GPS off sets it to false.
	 */
	boolean isGpson = true;
	/**
	 * One-shot latches for checkGPS. gpsCtr lets the GPS-on branch register updates once, and
	 * gpsCtrIfFalse lets the GPS-off branch reset the place once. Each branch zeroes the other's
	 * latch, so the next change of state is handled again.
	 */
	int gpsCtr = 0;
	int gpsCtrIfFalse = 0;
	boolean isShare = false;
	boolean isProvinceExist = false;
	boolean isCityExist = false;
	/**
	 * Loop condition of the checkGPS thread, which polls once a second while this stays true.
	 */
	boolean running = true;
	/**
	 * c and formattedDate are fixed when the fragment is built. Every cache key this fragment
	 * reads or writes therefore uses that day's eight-digit yyyyMMdd string for the fragment's
	 * whole life.
	 */
	Calendar c = Calendar.getInstance();
	/**
	 * onCreateView moves this one day back to name the previous day's cache keys for removal.
	 */
	Calendar c1 = Calendar.getInstance();
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
	String formattedDate = df.format(c.getTime());
	int getWeatherAsyncCtr = 0;
	getWeather getWeatherAsync;
	/**
	 * Coordinates of the last fix taken in onLocationChanged, null until that first fix. The share
	 * buttons pass them to share_weather.
	 */
	Double lng;
	Double lat;
	/**
	 * Place from the last successful checkLocation. The share buttons send it, and communityApi
	 * shows the share panel only when the selected place equals it.
	 */
	String gpsProvince;
	String gpsCity;

	String jsonResult;
	String jsonWeatherResult;

	String gpsLocationCode;
	/**
	 * The selected place. The warning tasks and checkNotification read these fields while they
	 * run, and getWeather reads txtLocationCode when its response arrives.
	 */
	String txtProvince;
	String txtCity;
	String txtLocationCode;
	private Dialog dialog;

	/**
	 * date_shared of the first report in the latest communityApi list. checkNotification sends it
	 * as "from".
	 */
	String dateTime;

	boolean isGetWeather = false;
	/**
	 * isOnLoad makes onResume register location updates again. showOverLay and onProviderDisabled
	 * set it, and checkGPS clears it once GPS is on.
	 */
	boolean isOverlay = false;
	boolean isOnLoad = false;
	boolean isError = false;
	public static FloatingActionButton getActionButton() {
		return actionButton;
	}

	public static FloatingActionMenu getActionMenu() {
		return actionMenu;
	}

	// to open dialog message
	private void showOverLay() {
		// Full-screen translucent dialog that the user cannot cancel. The dialog field keeps it so
		// checkInternetOnload can dismiss it when the ping fails.
		dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.overlay);
		dialog.setCancelable(false);
		isOverlay = true;
		isOnLoad = true;
		dialog.show();

	}

	/**
	 * Province table that onCreateView copies from the raw location resource. The empty default
	 * makes the JSONObject constructors in callers throw, and every caller catches that exception.
	 */
	public String getLocataionData() {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.pelvabex.panahontv", Context.MODE_PRIVATE);
		return prefs.getString("locataionData", "");
	}
	public String getWeatherData() {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.pelvabex.panahontv", Context.MODE_PRIVATE);
		return prefs.getString("weatherData", "");
	}
	/**
	 * Signed-in user records as a JSON array string, each with an account_status. When the key is
	 * absent, the empty default fails JSONArray parsing, so the ask and share handlers only print
	 * the error.
	 */
	public String getUserData() {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.pelvabex.panahontv", Context.MODE_PRIVATE);
		return prefs.getString("userData", "");
	}
	/**
	 * Today's cached forecast response, which getWeather stores under formattedDate. Its "data"
	 * object maps location codes to forecasts.
	 */
	public String getWeatherShared() {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.pelvabex.panahontv", Context.MODE_PRIVATE);
		return prefs.getString(formattedDate, "");
	}
	/**
	 * Reads the list of codes cached today. A missing key falls back to an empty list serialized
	 * on the spot, so a fresh day yields an empty list rather than null. The result is also stored
	 * in weatherInfo, and a failed read returns whatever weatherInfo held before. Callers invoke
	 * this inside loops, and each call parses preferences again.
	 */
	public ArrayList<String> weatherLoc() {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.pelvabex.panahontv", Context.MODE_PRIVATE);
		try {

			weatherInfo = (ArrayList<String>) deserialize(prefs.getString(formattedDate+"locationCode",
					serialize(new ArrayList<String>())));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return weatherInfo;
	}

	/**
	 * Last list read by weatherLoc. getWeather appends the fetched code to it before saving.
	 */
	ArrayList<String> weatherInfo;

	public HomeFragment() {
	}

	/**
	 * Host activity, set by the one-argument constructor or by onAttach. It supplies changeBg and
	 * the screen size used for the popups.
	 */
	drawerActivity activity;

	public HomeFragment(drawerActivity activity) {
		this.activity = activity;
	}

	ListView communityListview;

	private SwipeRefreshLayout swipeContainer, askCommunity, shareCommunity;
	communityAdapter adapter;
	BadgeView badge;
	String desc_signal;
	String number_signal;
	ImageView img_notification;
	ImageView img_main;
	LinearLayout threeforecast;
	LinearLayout time_layout, daysLayout;
	LinearLayout containerForcast, containerSignal, containerforcasterror;
	TextView txt_signal, txtdropdown, askCity, shareCity;
	private TextView tv;
	TextView citydropdown;
	TextView notification;
	LinearLayout layout_signal, thunderStorm, layout_temp,
			rainfall_red, rainfall_orange, rainfall_yellow, no_forecast_layout,
			share_community_layout, ask_community_layout,
			error_main_connection, error_community_swipe,
			error_community_preload;

	TextView txt_forcast;
	TextView txt_1, txt_2, txt_3, txt_4;
	TextView txt_speed, txt_storm_surge, txt_wave_height, txt_rw_orange_desc,
			txt_rw_red_desc, txt_rw_yellow_desc, thunderstorm_desc,
			txt_date_time;
	ProgressBar preloader;
	Spinner spinner_location,
			spinner_location_cities;
	Button btn_ask_community, btn_share_community, btn_satellite;

	ArrayList<String> ProvinceList;
	/**
	 * setProvinceDropdown builds the province popup once; setCityDropdown rebuilds the city popup
	 * field.
	 */
	public PopupWindow popupWindowProvince, popupWindowCity;
	String[] popUpContents;
	String[] popUpContentsCity;
	/**
	 * Province and code chosen in the province popup. They wait here until a city is picked, and
	 * then the city popup copies them into txtProvince and txtLocationCode.
	 */
	String tempProvince;
	String tempLocationCode;
	List<String> CityList;
	ArrayList<String> tempArrays;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	/**
	 * Maps a geocoded province and city onto the location table, then loads the forecast and
	 * reports for the result. Matching ignores case. When several provinces or cities match, the
	 * last one in iteration order wins. An unmatched province falls back to Metro Manila (PH-NCR)
	 * with isShare false, and an unmatched city falls back to an empty string.
	 */
	public void checkLocation(String province, String city) {

		// Each fix is matched afresh, so a province or city of an earlier fix is not kept.
		isProvinceExist = false;
		isCityExist = false;
		try {
			// A null province or city from the geocoder throws inside this try and ends the method
			// at that point, as a malformed table does.
			JSONObject obj = new JSONObject(getLocataionData());
			Iterator<String> iter = obj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = obj.getString(key);
				JSONObject objProv = new JSONObject(value);
				if (province.equalsIgnoreCase(objProv.getString("province"))) {
					txtProvince = objProv.getString("province");
					txtLocationCode = key;
					isShare = true;
					isProvinceExist = true;
					JSONArray cityArray = new JSONArray(
							objProv.getString("cities"));
					for (int i = 0; i < cityArray.length(); i++) {
						JSONObject cityObject = new JSONObject(
								cityArray.getString(i));
						// Both names lose " City" before the comparison, so "Makati City" from the
						// geocoder matches "Makati" in the table. txtCity keeps the table's own
						// spelling.
						if (cityObject.getString("name")
								.replace(" City", "")
								.equalsIgnoreCase(
										city.replace(" City", ""))) {
							txtCity = cityObject.getString("name").toString();
							isCityExist = true;
						}
					}

				}
			}

			if (!isProvinceExist) {
				txtProvince = "Metro Manila";
				txtLocationCode = "PH-NCR";
				isShare = false;
			}
			if (!isCityExist) {
				txtCity = "";
			}
			isGpson = true;
			// Cache-or-fetch step, repeated wherever the place changes. If today's code list holds
			// txtLocationCode, the forecast is drawn from preferences and the warning chain
			// starts. Otherwise getWeather fetches the forecast, caches it and starts the same
			// chain. An empty list always leads to a fetch.
			if (weatherLoc().size() != 0) {
				boolean islocCode = false;
				for (int i = 0; i < weatherLoc().size(); i++) {
					if (txtLocationCode.equalsIgnoreCase(weatherLoc().get(i))){
						islocCode = true;
						break;
					}
				}
				if (islocCode == false) {
					new getWeather().execute(txtLocationCode);

				} else {

					isLocation = true;
					showCachedWeather(txtLocationCode);
				}
			} else {
				new getWeather().execute(txtLocationCode);
			}
			new communityApi().execute(txtProvince, txtCity);
			// The city argument decides the label. An empty city shows only the province;
			// otherwise the label reads "province / txtCity".
			if (city.equalsIgnoreCase("")) {
				txtdropdown.setText(txtProvince);
			} else {
				txtdropdown.setText(txtProvince + " / " + txtCity);
			}
			// A place was resolved, so the marquee warning about location settings is hidden.
			tv.setVisibility(View.GONE);
			tv.setText("");
			tv.setSelected(true);
			// Recorded as the GPS place. The share buttons send it, and communityApi compares it
			// with the selected place.
			gpsProvince = txtProvince;
			gpsCity = txtCity;
			gpsLocationCode = txtLocationCode;
			isGpson = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.main_screen, container, false);
		// Builds the floating menu first; it needs only the activity, not the inflated views.
		floatingButton();
		// c1 now points one day before formattedDate, so the two removes below drop the previous
		// day's forecast and code list.
		c1.add(Calendar.DATE, -1);
		

		SharedPreferences spf=getActivity().getSharedPreferences(
				"com.pelvabex.panahontv", Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit = spf.edit();
			  edit.remove(df.format(c1.getTime()));
			  edit.remove(df.format(c1.getTime())+"locationCode");
			  edit.commit();
			  
			  
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.pelvabex.panahontv", Context.MODE_PRIVATE);
			  SharedPreferences.Editor editor2 = prefs.edit();
			  // The location table is rewritten from the raw resource on every view creation,
			  // before setProvinceDropdown and checkLocation read it.
			  editor2.putString("locataionData", readfile());
			  editor2.commit();
			 
		 
		
		// Fresh lists, so setProvinceDropdown below appends codes to an empty listLocationCode in
		// popup order.
		listLocationCode = new ArrayList<String>();
		templistLocationCode = new ArrayList<String>();
		listLocationProvince = new ArrayList<String>();
		weatherInfo = new ArrayList<String>();

		
		main_img = (ImageView) rootView.findViewById(R.id.main_img);
		main_desc = (TextView) rootView.findViewById(R.id.main_desc);
		main_temp = (TextView) rootView.findViewById(R.id.main_temp);

		txt_day1 = (TextView) rootView.findViewById(R.id.txt_day1);
		txt_day2 = (TextView) rootView.findViewById(R.id.txt_day2);
		txt_day3 = (TextView) rootView.findViewById(R.id.txt_day3);
		txt_temp = (TextView) rootView.findViewById(R.id.txtTemp);
		tv = (TextView) rootView.findViewById(R.id.marquee);

		img_day1 = (ImageView) rootView.findViewById(R.id.img_day1);
		img_day2 = (ImageView) rootView.findViewById(R.id.img_day2);
		img_day3 = (ImageView) rootView.findViewById(R.id.img_day3);
		reloadButton = (ImageView) rootView.findViewById(R.id.reloadButton);
		btn_satellite = (Button) rootView.findViewById(R.id.btn_satellite);
		txtdropdown = (TextView) rootView.findViewById(R.id.txtdropdown);
		shareCity = (TextView) rootView.findViewById(R.id.shareCity);
		askCity = (TextView) rootView.findViewById(R.id.askCity);
		
		share_community_layout = (LinearLayout) rootView
				.findViewById(R.id.share_community_layout);
		ask_community_layout = (LinearLayout) rootView
				.findViewById(R.id.ask_community_layout);
		btn_ask_community = (Button) rootView
				.findViewById(R.id.btn_ask_community);
		btn_share_community = (Button) rootView
				.findViewById(R.id.btn_share_community);
		communityListview = (ListView) rootView
				.findViewById(R.id.communityReport);

		swipeContainer = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeContainer);
		askCommunity = (SwipeRefreshLayout) rootView
				.findViewById(R.id.askCommunity);
		shareCommunity = (SwipeRefreshLayout) rootView
				.findViewById(R.id.shareCommunity);

		txtdropdown = (TextView) rootView.findViewById(R.id.txtdropdown);

		txt_date_time = (TextView) rootView.findViewById(R.id.txt_dayTime);
		

		// One adapter serves every communityApi run, which clears and refills it.
		adapter = new communityAdapter(getActivity(),
				R.layout.listitem_discuss);

		img_notification = (ImageView) rootView
				.findViewById(R.id.img_notification);

		containerForcast = (LinearLayout) rootView
				.findViewById(R.id.containerForcast);
		layout_signal = (LinearLayout) rootView
				.findViewById(R.id.layout_signal);
		thunderStorm = (LinearLayout) rootView.findViewById(R.id.thunderStorm);

		layout_temp = (LinearLayout) rootView.findViewById(R.id.layout_temp);
		txt_signal = (TextView) rootView.findViewById(R.id.txt_signal);

		containerSignal = (LinearLayout) rootView
				.findViewById(R.id.containerSignal);

		rainfall_red = (LinearLayout) rootView.findViewById(R.id.rainfall_red);
		rainfall_orange = (LinearLayout) rootView
				.findViewById(R.id.rainfall_orange);
		rainfall_yellow = (LinearLayout) rootView
				.findViewById(R.id.rainfall_yellow);
		txt_rw_orange_desc = (TextView) rootView
				.findViewById(R.id.txt_rw_orange_desc);
		txt_rw_red_desc = (TextView) rootView
				.findViewById(R.id.txt_rw_red_desc);
		txt_rw_yellow_desc = (TextView) rootView
				.findViewById(R.id.txt_rw_yellow_desc);
		thunderstorm_desc = (TextView) rootView
				.findViewById(R.id.thunderstorm_desc);

		time_layout = (LinearLayout) rootView.findViewById(R.id.time_layout);
		no_forecast_layout = (LinearLayout) rootView
				.findViewById(R.id.no_forecast_layout);
		threeforecast = (LinearLayout) rootView
				.findViewById(R.id.threeforecast);
		daysLayout = (LinearLayout) rootView.findViewById(R.id.threeday_layout);

		containerforcasterror = (LinearLayout) rootView
				.findViewById(R.id.containerForcastError);
		txt_forcast = (TextView) rootView.findViewById(R.id.txt_forcast);
		txt_1 = (TextView) rootView.findViewById(R.id.txt_1);
		txt_2 = (TextView) rootView.findViewById(R.id.txt_2);
		txt_3 = (TextView) rootView.findViewById(R.id.txt_3);
		txt_4 = (TextView) rootView.findViewById(R.id.txt_4);
		txt_speed = (TextView) rootView.findViewById(R.id.txt_speed);
		txt_wave_height = (TextView) rootView
				.findViewById(R.id.txt_wave_height);
		txt_storm_surge = (TextView) rootView
				.findViewById(R.id.txt_storm_surge);
		error_main_connection = (LinearLayout) rootView
				.findViewById(R.id.error_main_connection);

		error_community_swipe = (LinearLayout) rootView
				.findViewById(R.id.error_community_swipe);
		error_community_preload = (LinearLayout) rootView
				.findViewById(R.id.error_community_preload);

		// The badge on the notification icon starts hidden with "0". checkNotification later shows
		// it with a count or hides it again.
		badge = new BadgeView(getActivity(), img_notification);
		badge.setText("0");
		badge.setBadgeMargin(20, 20);
		badge.setTextSize(12);
		badge.setBadgePosition(3);
		badge.hide();

		
		// Created here, so onDestroy can treat a null handler as a sign that this method never
		// ran.
		handler = new Handler();
		// Walks the stored user records in order. The first record not marked inactive opens
		// ask_weather with the selected province and city, and the loop stops there. Each inactive
		// record before it shows the validate toast. Request code 1 makes onActivityResult reload
		// the reports on return.
		btn_ask_community.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					JSONArray arr = new JSONArray(getUserData());
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = new JSONObject(arr.getString(i));

						if (!obj.getString("account_status").equalsIgnoreCase(
								"inactive")) {
							stopHandler();
							Intent intent = new Intent(getActivity(),
									ask_weather.class);
							Bundle b = new Bundle();

							b.putString("gpsProvince", txtProvince);
							b.putString("gpsCity", txtCity);
							intent.putExtras(b);
							startActivityForResult(intent, 1);
							break;
						} else {
							Toast.makeText(getActivity(),
									"Please Validate Your Account",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// Same account walk as the ask button. Share also needs isGpson, and it sends the GPS
		// place and coordinates rather than the dropdown selection.
		btn_share_community.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					JSONArray arr = new JSONArray(getUserData());
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = new JSONObject(arr.getString(i));

						if (!obj.getString("account_status").equalsIgnoreCase(
								"inactive")) {
							if (isGpson) {
								stopHandler();
								Intent intent = new Intent(getActivity(),
										share_weather.class);
								Bundle b = new Bundle();

								b.putString("gpsProvince", gpsProvince);
								b.putString("gpsCity", gpsCity);
								b.putString("locationCode", gpsLocationCode);
								b.putDouble("lng", lng);
								b.putDouble("lat", lat);
								intent.putExtras(b);
								startActivityForResult(intent, 1);
								break;
							} else {
								Toast.makeText(getActivity(), "No GPS",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(),
									"Please Validate Your Account",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Shows the signal number and description that checkPublicStorm stored.
		layout_signal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder signalDialog = new AlertDialog.Builder(
						getActivity());

				signalDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				signalDialog.setTitle("Public Storm Warning Signal #"
						+ number_signal);
				signalDialog.setMessage(desc_signal);
				signalDialog.create();
				signalDialog.show();
			}
		});
		// Only shows the preload view and the spinner. setRefreshing does not call the
		// OnRefreshListener, so this click starts no communityApi.
		img_notification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				error_community_swipe.setVisibility(View.GONE);
				error_community_preload.setVisibility(View.VISIBLE);
				swipeContainer.setRefreshing(true);

			}
		});
		btn_satellite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opened with request code 1, so coming back also reloads reports through
				// onActivityResult.
				Intent intent = new Intent(getActivity(), pagasa.class);
				startActivityForResult(intent, 1);

			}
		});
		
		// Animates the icon and registers the listener again for network fixes at least 60000 ms
		// and 90 metres apart. Registering the same listener again replaces its earlier request.
		reloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Animation sampleFadeAnimation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.animation);
				sampleFadeAnimation.setRepeatCount(1);
				reloadButton.startAnimation(sampleFadeAnimation);

				long minTime = 1 * 60 * 1000;
				long minDistance = 90 * 1;
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, minTime, minDistance,
						locationListener);

			}
		});
		
		// setProvinceDropdown, called just below, builds popupWindowProvince before any click can
		// arrive.
		txtdropdown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindowProvince.showAsDropDown(txtdropdown, 0, 0);

			}
		});
		
		setProvinceDropdown();
		 // A pull by the user reloads reports for the selected place. communityApi disables the
		 // container when it starts and enables it again after a list or a failed load.
		 swipeContainer.setOnRefreshListener(new
		 SwipeRefreshLayout.OnRefreshListener() {
		 @Override
		 public void onRefresh() {
			 error_community_swipe.setVisibility(View.GONE);
			 				new communityApi().execute(txtProvince, txtCity);
		 }
		 });
		
		 swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
		 android.R.color.holo_green_light, android.R.color.holo_orange_light,
		 android.R.color.holo_red_light);
		 
		 
		 
		 
			// Starting place before any location fix. It goes through the same cache-or-fetch step
			// as checkLocation, and its reports are loaded too.
			txtProvince = "Metro Manila";
			txtCity = "";
			txtLocationCode = "PH-NCR";
			txtdropdown.setText(txtProvince);
			if (weatherLoc().size() != 0) {
				boolean islocCode = false;
				for (int i = 0; i < weatherLoc().size(); i++) {
					if (txtLocationCode.equalsIgnoreCase(weatherLoc().get(i))) {
						islocCode = true;
					
						break;
					}
				}

				if (islocCode == false) {
					new getWeather().execute(txtLocationCode);
				} else {

					isLocation = true;
					showCachedWeather(txtLocationCode);
				}
			} else {
				new getWeather().execute(txtLocationCode);

			}

			new communityApi().execute(txtProvince, txtCity);
			
		// The listener is registered only for the network provider, so onProviderDisabled fires
		// for that provider. onLocationChanged still checks the GPS provider before using a fix.
		locationManager=(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);  
		locationListener = new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			
			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onProviderDisabled(String provider) {
				// Falls back to Metro Manila and reloads reports for it, but leaves the forecast
				// of the previous place on screen.
				isGpson = false;
				txtProvince = "Metro Manila";
				txtLocationCode = "PH-NCR";
				txtCity = "";
				txtdropdown.setText(txtProvince);
				askUserToOpenGPS();
				tv.setVisibility(View.VISIBLE);
				tv.setText("Please make sure the location/GPS of your device is ON and Click Refresh button.");
				tv.setSelected(true);
				txtdropdown.setText(txtProvince);
				isOnLoad = true;
				new communityApi().execute(txtProvince, txtCity);
			}
			
			@Override
			public void onLocationChanged(Location location) {
			
				// A network fix is used only while GPS is also enabled. Otherwise each fix asks
				// again to open settings, and its coordinates are dropped.
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						  
					askUserToOpenGPS();
					tv.setVisibility(View.VISIBLE);
					tv.setText("Please make sure the location/GPS of your device is ON.                          ");
					tv.setSelected(true);
				} else {
					lng=location.getLongitude();
					lat=location.getLatitude();
					getCompleteAddressString(location.getLatitude(),
							location.getLongitude());
					
				}

			}
		};
		// First registration: fixes at least 60000 ms and 90 metres apart.
		long minTime = 1 * 60 * 1000;
		long minDistance = 90 * 1;
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, minTime, minDistance,
				locationListener);
		
		return rootView;
	}

	/**
	 * Reverse-geocodes the fix to one address and hands its province and city to checkLocation.
	 */
	private void getCompleteAddressString(double LATITUDE, double LONGITUDE) {
		
		Geocoder geocoder=null;
		
		try
		{
		 geocoder = new Geocoder(getActivity(), Locale.getDefault());	
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		
		try {
			// At most one result is requested.
			List<Address> addresses = geocoder
					.getFromLocation(LATITUDE, LONGITUDE, 1);
			// No answer, or an empty one (no known address for the fix), leaves the place as it is.
			if (addresses != null && !addresses.isEmpty()) {
				
				Address returnedAddress = addresses.get(0);

				// For Metro Manila, the admin area is the province name found in the location
				// data. Elsewhere (also with no admin area), the sub-admin area is.
				if ("Metro Manila".equalsIgnoreCase(
						returnedAddress.getAdminArea())) {
					checkLocation(returnedAddress.getAdminArea(),
							returnedAddress.getLocality());
				} else {
					checkLocation(returnedAddress.getSubAdminArea(),
							returnedAddress.getLocality());
				}

			}
		} catch (IOException e) {
			// A failed lookup falls back to Metro Manila with isGpson false and runs
			// cache-or-fetch, but does not reload the reports.
			e.printStackTrace();
			txtProvince = "Metro Manila";
			txtLocationCode = "PH-NCR";
			txtCity = "";
			isGpson = false;
			txtdropdown.setText(txtProvince);
			if (weatherLoc().size() != 0) {
				boolean islocCode = false;
				for (int i = 0; i < weatherLoc().size(); i++) {
					if (txtLocationCode.equalsIgnoreCase(weatherLoc().get(i))){
						islocCode = true;
						break;
					}
				}

				if (islocCode == false) {
					new getWeather().execute(txtLocationCode);

				} else {
					isLocation = true;
					showCachedWeather(txtLocationCode);
				}
			} else {
				new getWeather().execute(txtLocationCode);
			}

		}

	}
	// Shows today's cached forecast for the location, then checks for storm warnings
	public void showCachedWeather(String txtloc)
	{
		// Expects txtloc to be a key of today's cache. A missing key throws at the lookup below
		// and leaves "Checking Weather..." on screen.
		try {
			containerForcast.setVisibility(View.GONE);

			rainfall_orange.setVisibility(View.GONE);
			rainfall_red.setVisibility(View.GONE);
			rainfall_yellow.setVisibility(View.GONE);
			containerforcasterror.setVisibility(View.VISIBLE);
			txt_forcast.setText("Checking Weather...");
			// CHECKING AVAILABLE WEATHER FROM SHARED PREFERENCES//

			JSONObject objData = new JSONObject(getWeatherShared());
			JSONObject objProvince = new JSONObject(objData.getString("data"));

			JSONObject objCode = new JSONObject(objProvince.get(txtloc)
					.toString());

			JSONArray arrAdvanceForecasts = new JSONArray(
					objCode.getString("advanced_forecasts"));

			for (int i = 0; i < arrAdvanceForecasts.length(); i++) {
				JSONObject objAdvanceForecasts = new JSONObject(
						arrAdvanceForecasts.getString(i));
				// Only the first three advanced_forecasts entries are drawn. The first three
				// letters of name_date are upper-cased, so "Monday" shows as "MON". A name shorter
				// than three characters throws and skips the rest of the method.
				if (i == 0) {

					txt_day1.setText(objAdvanceForecasts.getString("name_date")
							.substring(0, 3).toUpperCase());
					img_day1.setImageResource(changeWeatherIcon(Integer
							.parseInt(objAdvanceForecasts
									.getString("weather_code"))));
				}
				if (i == 1) {
					txt_day2.setText(objAdvanceForecasts.getString("name_date")
							.substring(0, 3).toUpperCase());
					img_day2.setImageResource(changeWeatherIcon(Integer
							.parseInt(objAdvanceForecasts
									.getString("weather_code"))));
				}
				if (i == 2) {

					txt_day3.setText(objAdvanceForecasts.getString("name_date")
							.substring(0, 3).toUpperCase());
					img_day3.setImageResource(changeWeatherIcon(Integer
							.parseInt(objAdvanceForecasts
									.getString("weather_code"))));
				}
			}

			main_desc.setText(objCode.getString("weather_description"));
			// "&#176" renders as a degree sign, so low "24" and high "31" show as "24-31°C".
			main_temp.setText(objCode.getString("temp_low") + "-"
					+ objCode.getString("temp_high") + Html.fromHtml("&#176")
					+ "C");
			txt_temp.setText("TEMPERATURE");
			weatherCode = objCode.getString("weather_code");

			main_img.setImageResource(changeWeatherIcon(Integer
					.parseInt(objCode.getString("weather_code"))));
			isLocation = true;
			// Starts the warning chain, which decides whether the forecast panel becomes visible.
			new checkPublicStorm().execute();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casts the host activity; a host that is not a drawerActivity throws here.
		this.activity = (drawerActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}
	/**
	 * Rebuilds the static actionButton and actionMenu on each call. getActionButton and
	 * getActionMenu return whichever was built last.
	 */
	public void floatingButton() {
		ImageView ask = new ImageView(getActivity());
		ImageView share = new ImageView(getActivity());
		ImageView button = new ImageView(getActivity());
		ask.setImageResource(R.drawable.button_ask_action_selector);
		share.setImageResource(R.drawable.button_share_action_selector);
		button.setImageResource(R.drawable.button_action_selector);

		SubActionButton.Builder itemBuilder = new SubActionButton.Builder(
				getActivity());
		SubActionButton button_ask = itemBuilder.setContentView(ask).build();
		SubActionButton button_share = itemBuilder.setContentView(share)
				.build();

		SharedPreferences spf = getActivity().getSharedPreferences(
				"com.pelvabex.panahontv", Context.MODE_PRIVATE);

		actionButton = new FloatingActionButton.Builder(getActivity())
				.setContentView(button).build();

		actionMenu = new FloatingActionMenu.Builder(getActivity())
				.addSubActionView(button_ask).addSubActionView(button_share)
				.setStartAngle(250).setEndAngle(190).attachTo(actionButton)
				.build();

		// check if user is already logged in
		if (!spf.contains("userData")) {

			// Signed-out case: the main button's click listener is replaced by a sign-in toast.
			// The share and ask listeners are the same in both branches. Without userData, their
			// account walk fails and only prints the error.
			actionButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Toast.makeText(getActivity(), "Sign-in or Sign-up",
							Toast.LENGTH_SHORT).show();

				}
			});
			button_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						JSONArray arr = new JSONArray(getUserData());
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = new JSONObject(arr.getString(i));

							if (!obj.getString("account_status")
									.equalsIgnoreCase("inactive")) {
								if (isGpson) {
									stopHandler();
									Intent intent = new Intent(getActivity(),
											share_weather.class);
									Bundle b = new Bundle();

									b.putString("gpsProvince", gpsProvince);
									b.putString("gpsCity", gpsCity);
									b.putString("locationCode",
											gpsLocationCode);
									b.putDouble("lng", lng);
									b.putDouble("lat", lat);
									intent.putExtras(b);
									startActivityForResult(intent, 1);
									// Closes the menu with animation after starting the activity.
									// The loop stops at the first active account.
									actionMenu.close(true);
									break;
								} else {
									Toast.makeText(getActivity(), "No GPS",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getActivity(),
										"Please Validate Your Account",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			button_ask.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						JSONArray arr = new JSONArray(getUserData());
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = new JSONObject(arr.getString(i));

							if (!obj.getString("account_status")
									.equalsIgnoreCase("inactive")) {
								stopHandler();
								Intent intent = new Intent(getActivity(),
										ask_weather.class);
								Bundle b = new Bundle();

								b.putString("gpsProvince", txtProvince);
								b.putString("gpsCity", txtCity);
								intent.putExtras(b);
								startActivityForResult(intent, 1);
								actionMenu.close(true);
								break;
							} else {
								Toast.makeText(getActivity(),
										"Please Validate Your Account",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {

			// to trigger ask weather and share weather when user
			// is logged in
			button_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						JSONArray arr = new JSONArray(getUserData());
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = new JSONObject(arr.getString(i));

							if (!obj.getString("account_status")
									.equalsIgnoreCase("inactive")) {
								if (isGpson) {
									stopHandler();
									Intent intent = new Intent(getActivity(),
											share_weather.class);
									Bundle b = new Bundle();

									b.putString("gpsProvince", gpsProvince);
									b.putString("gpsCity", gpsCity);
									b.putString("locationCode",
											gpsLocationCode);
									b.putDouble("lng", lng);
									b.putDouble("lat", lat);
									intent.putExtras(b);
									startActivityForResult(intent, 1);
									actionMenu.close(true);
									break;
								} else {
									Toast.makeText(getActivity(), "No GPS",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getActivity(),
										"Please Validate Your Account",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			button_ask.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						JSONArray arr = new JSONArray(getUserData());
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = new JSONObject(arr.getString(i));

							if (!obj.getString("account_status")
									.equalsIgnoreCase("inactive")) {
								stopHandler();
								Intent intent = new Intent(getActivity(),
										ask_weather.class);
								Bundle b = new Bundle();

								b.putString("gpsProvince", txtProvince);
								b.putString("gpsCity", txtCity);
								intent.putExtras(b);
								startActivityForResult(intent, 1);
								actionMenu.close(true);
								break;
							} else {
								Toast.makeText(getActivity(),
										"Please Validate Your Account",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopHandler();
		// A fragment the system restored and drawerActivity replaced at once never made its view:
		// it has no handler or location updates to stop.
		if (handler == null) {
			return;
		}
		handler.removeCallbacks(runnable);
		mHandler.removeCallbacks(mUpdateTimeTask);
		locationManager.removeUpdates(locationListener);
	}

	@Override
	public void onPause() {
		// Stops the tick chain, so notification polling and report reloads pause until the next
		// communityApi that finishes with data restarts it.
		handler.removeCallbacks(runnable);
		mHandler.removeCallbacks(mUpdateTimeTask);
		stopHandler();
		super.onPause();
	}

	public void stopHandler() {
		new getWeather().cancel(true);
		new checkInternet().cancel(true);
		new checkInternetOnload().cancel(true);
		new communityApi().cancel(true);
		new checkNotification().cancel(true);
		new checkPublicStorm().cancel(true);
		new checkRainFall().cancel(true);
		new checkThunderStorm().cancel(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers again, at 1000 ms and 100 metres, only when isOnLoad is set.
		if (isOnLoad) {
			long minTime = 1 * 1000;
			long minDistance = 100 * 1;
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, minTime, minDistance,
					locationListener);
		}
	}

	
	/**
	 * Reads the whole raw location table as ISO-8859-1, where one byte is one char, into an array
	 * sized by available(). Any exception returns null.
	 */
	public String readfile() {
		String s = null;
		try {
			InputStream in_s = getResources().openRawResource(R.raw.location);
			

			InputStreamReader isr = new InputStreamReader(in_s,
					Charset.forName("ISO-8859-1"));
			char[] b = new char[in_s.available()];
			isr.read(b);
			isr.close();
			in_s.close();
			s = new String(b);
		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * Maps weather codes 1 to 11 to drawable ids by name. A name with no drawable gives 0, and any
	 * other code returns 1 without a lookup.
	 */
	public int changeWeatherIcon(int icon_code) {
		int id = 0;
		switch (icon_code) {
		case 1:

			id = getResources().getIdentifier("ic_sunfill", "drawable",
					"com.pelvabex.panahontv");
			break;
		case 2:
			id = getResources().getIdentifier("ic_cloudsun", "drawable",
					"com.pelvabex.panahontv");
			break;
		case 3:
			id = getResources().getIdentifier("ic_cloudrainsun", "drawable",
					"com.pelvabex.panahontv");
			break;
		case 4:
			id = getResources().getIdentifier("ic_cloudlightningsun",
					"drawable", "com.pelvabex.panahontv");
			break;
		case 5:
			id = getResources().getIdentifier("ic_cloudlightning", "drawable",
					"com.pelvabex.panahontv");
			break;
		case 6:
			id = getResources().getIdentifier("ic_clouddrizzlealt", "drawable",
					"com.pelvabex.panahontv");
			break;
		case 7:
			id = getResources().getIdentifier("ic_clouddrizzle", "drawable",
					"com.pelvabex.panahontv");
			break;
		case 8:
			id = getResources().getIdentifier("ic_cloudrainfill", "drawable",
					"com.pelvabex.panahontv");
			break;
		case 9:
			id = getResources().getIdentifier("ic_cloudsnow", "drawable",
					"com.pelvabex.panahontv");
			break;
		case 10:
			id = getResources().getIdentifier("ic_wind", "drawable",
					"com.pelvabex.panahontv");
			break;
		case 11:
			id = getResources().getIdentifier("ic_cloudrain", "drawable",
					"com.pelvabex.panahontv");
			break;
		default:
			id = 1;
			break;
		}
		return id;

	}

	/**
	 * Shows the cached forecast for the given location code, if today's
	 * cache has one.
	 * */
	public void CheckWeather(String locCode) {
		// The key match ignores case here, while showCachedWeather needs the exact key.
		// isLocation becomes false when no key matches.
		try {

			rainfall_yellow.setVisibility(View.GONE);
			rainfall_orange.setVisibility(View.GONE);
			rainfall_red.setVisibility(View.GONE);
			containerForcast.setVisibility(View.GONE);
			containerforcasterror.setVisibility(View.VISIBLE);
			txt_forcast.setText("Loading Content...");
			boolean islocCodeExist = false;
			// CHECKING AVAILABLE WEATHER FROM SHARED PREFERENCES//
			JSONObject objData = new JSONObject(getWeatherShared());
			JSONObject objProvince = new JSONObject(objData.getString("data"));

			Iterator<String> iter = objProvince.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				if (key.equalsIgnoreCase(locCode)) {
					JSONObject objCode = new JSONObject(objProvince.get(locCode)
							.toString());

					JSONArray arrAdvanceForecasts = new JSONArray(
							objCode.getString("advanced_forecasts"));

					for (int i = 0; i < arrAdvanceForecasts.length(); i++) {
						JSONObject objAdvanceForecasts = new JSONObject(
								arrAdvanceForecasts.getString(i));
						if (i == 0) {

							txt_day1.setText(objAdvanceForecasts
									.getString("name_date").substring(0, 3)
									.toUpperCase());
							img_day1.setImageResource(changeWeatherIcon(Integer
									.parseInt(objAdvanceForecasts
											.getString("weather_code"))));

						}
						if (i == 1) {
							txt_day2.setText(objAdvanceForecasts
									.getString("name_date").substring(0, 3)
									.toUpperCase());
							img_day2.setImageResource(changeWeatherIcon(Integer
									.parseInt(objAdvanceForecasts
											.getString("weather_code"))));
						}
						if (i == 2) {
							txt_day3.setText(objAdvanceForecasts
									.getString("name_date").substring(0, 3)
									.toUpperCase());
							img_day3.setImageResource(changeWeatherIcon(Integer
									.parseInt(objAdvanceForecasts
											.getString("weather_code"))));
						}
					}

					main_desc.setText(objCode.getString("weather_description"));
					main_temp.setText(objCode.getString("temp_low") + "-"
							+ objCode.getString("temp_high")
							+ Html.fromHtml("&#176") + "C");
					txt_temp.setText("TEMPERATURE");
					weatherCode = objCode.getString("weather_code");

					main_img.setImageResource(changeWeatherIcon(Integer
							.parseInt(objCode.getString("weather_code"))));
					islocCodeExist = true;
					isLocation = true;
				}
			}
			if (islocCodeExist == false) {
				isLocation = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Replaces the reload listener with one that also toasts "Click" before registering at
		// 60000 ms and 90 metres.
		reloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Click", Toast.LENGTH_SHORT)
						.show();
				Animation sampleFadeAnimation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.animation);
				sampleFadeAnimation.setRepeatCount(1);
				reloadButton.startAnimation(sampleFadeAnimation);

				long minTime = 1 * 60 * 1000;
				long minDistance = 90 * 1;
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, minTime, minDistance,
						locationListener);

			}
		});

	}

	// Builds the province dropdown: Metro Manila first, the rest sorted by name
	public void setProvinceDropdown() {
		try {
			ProvinceList = new ArrayList<String>();
			tempProvinceList = new ArrayList<String>();
			tempArrays = new ArrayList<String>();
			JSONObject obj = new JSONObject(getLocataionData());
			
			Iterator<String> iter = obj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = obj.getString(key);
				JSONObject objProv = new JSONObject(value);
				   // Metro Manila goes first with its code, outside the sort.
				   if(objProv.getString("province").equalsIgnoreCase("Metro Manila"))
					  {
						  ProvinceList.add(objProv.getString("province"));
						  listLocationCode.add(key);
						  continue;
					  }
				// Joining name and code with "_" keeps each code with its province through the
				// sort, and the split separates them again afterwards.
				tempArrays.add(objProv.getString("province")+"_"+key);
			}
			Collections.sort(tempArrays);
			for (int i=0;i<tempArrays.size();i++) {
				String[] prov=tempArrays.get(i).split("_");
				ProvinceList.add(prov[0]);
				listLocationCode.add(prov[1]);
			}
			// popUpContents feeds the province adapter in the same order as listLocationCode.
			popUpContents = new String[ProvinceList.size()];
			ProvinceList.toArray(popUpContents);
			popupWindowProvince = popupWindowProvince();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the city names of one province code and rebuilds popupWindowCity from them. A code
	 * missing from the table throws and leaves the previous list in place.
	 */
	public void setCityDropdown(String CodeLocation) {
		try {
			CityList = new ArrayList<String>();
			JSONObject obj = new JSONObject(getLocataionData());
			JSONObject proviceDataobj = new JSONObject(obj.getString(CodeLocation));
			JSONArray cityArray = new JSONArray(proviceDataobj.getString("cities"));
			for (int i = 0; i < cityArray.length(); i++) {
				JSONObject cityObject = new JSONObject(cityArray.getString(i));
				CityList.add(cityObject.getString("name"));
				
			}
			popUpContentsCity = new String[CityList.size()];
			CityList.toArray(popUpContentsCity);
			popupWindowCity = popupWindowCity();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PopupWindow popupWindowProvince() {
		// activity is set by onAttach, whichever constructor made the fragment.
		PopupWindow popupWindow = new PopupWindow(getActivity());
		ListView listViewProvince = new ListView(getActivity());
		listViewProvince.setBackgroundColor(Color.WHITE);
		listViewProvince.setAdapter(ProvinceAdapter(popUpContents));
		listViewProvince.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// A five-millisecond fade gives tap feedback, and the popup closes right after.
				Animation fadeInAnimation = AnimationUtils.loadAnimation(
						v.getContext(), android.R.anim.fade_in);
				fadeInAnimation.setDuration(5);
				v.startAnimation(fadeInAnimation);
				popupWindowProvince.dismiss();

				TextView selectedView = (TextView) v;
				String selectedItemText = selectedView.getText().toString();
				
				// position indexes listLocationCode because both lists were filled in the same
				// order. The city popup shown here is a new instance, not the popupWindowCity
				// field.
				setCityDropdown(listLocationCode.get(position));
				tempProvince = selectedItemText;
				tempLocationCode = listLocationCode.get(position);
				popupWindowCity().showAsDropDown(txtdropdown, -5, 0);
			}
		});

		// some other visual settings
		size = new Point();
		// Width is the screen width less 50 pixels, and height is the screen height less its
		// width. A 1080 by 1920 screen gives 1030 by 840.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		int width = size.x;
		int height = size.y;
		popupWindow.setFocusable(true);
		popupWindow.setWidth(width - 50);

		popupWindow.setHeight(height - width);
		// set the list view as pop up window content
		popupWindow.setContentView(listViewProvince);

		return popupWindow;
	}

	/**
	 * City popup. A pick commits the pending province and code together with the city, reloads
	 * reports and runs cache-or-fetch. gpsProvince and gpsCity stay as they were, so the share
	 * panel appears only if the pick equals the GPS place.
	 */
	public PopupWindow popupWindowCity() {
		PopupWindow popupWindow = new PopupWindow(getActivity());
		ListView listViewCity = new ListView(getActivity());
		listViewCity.setBackgroundColor(Color.WHITE);
		listViewCity.setAdapter(ProvinceAdapter(popUpContentsCity));
		listViewCity.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Animation fadeInAnimation = AnimationUtils.loadAnimation(
						v.getContext(), android.R.anim.fade_in);
				fadeInAnimation.setDuration(5);
				v.startAnimation(fadeInAnimation);
				
				TextView selectedView = (TextView) v;
				
				// The tag holds the same text as the label, as set by ProvinceAdapter.
				String selectedItemTag = selectedView.getTag().toString();
				txtdropdown.setText(tempProvince+" / "+selectedItemTag);
				txtProvince=tempProvince;
				txtCity=selectedItemTag;
				txtLocationCode=tempLocationCode;
			new communityApi().execute(txtProvince, txtCity);
			if (weatherLoc().size() != 0) {
				boolean islocCode = false;
				for (int i = 0; i < weatherLoc().size(); i++) {
					if (txtLocationCode.equalsIgnoreCase(weatherLoc().get(i))){
						islocCode = true;
						break;
					}
				}

				if (islocCode == false) {
					new getWeather().execute(txtLocationCode);

				} else {

					isLocation = true;
					showCachedWeather(txtLocationCode);
				}
			} else {
				new getWeather().execute(txtLocationCode);
			}
				// Dismisses this call's own popup, the one this listener belongs to.
				popupWindow.dismiss();
			}
		});

		// some other visual settings
		size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		int width = size.x;
		int height = size.y;
		popupWindow.setFocusable(true);
		popupWindow.setWidth(width - 50);
		popupWindow.setHeight(height - width);
		// set the list view as pop up window content
		popupWindow.setContentView(listViewCity);

		return popupWindow;
	}

	/**
	 * Parses one "#rrggbb" signal color and applies it to the signal number, the four captions and
	 * the three values. It then sets the wave height, storm surge and speed texts.
	 */
	public void changeColorSignal(String signalColor, String waveHeight,String stormSurge,
			String speed) {
		txt_signal.setTextColor(Color.parseColor(signalColor));
		txt_1.setTextColor(Color.parseColor(signalColor));
		txt_2.setTextColor(Color.parseColor(signalColor));
		txt_3.setTextColor(Color.parseColor(signalColor));
		txt_4.setTextColor(Color.parseColor(signalColor));
		txt_speed.setTextColor(Color.parseColor(signalColor));
		txt_storm_surge.setTextColor(Color.parseColor(signalColor));
		txt_wave_height.setTextColor(Color.parseColor(signalColor));
		txt_wave_height.setText(waveHeight);
		txt_storm_surge.setText(stormSurge);
		txt_speed.setText(speed);

	}
	/**
	 * Items are cut at "::", and the first part becomes both the text and the tag; an item without
	 * "::" is used whole. Each getView builds a new 18sp black TextView.
	 */
	private ArrayAdapter<String> ProvinceAdapter(String[] ProvinceArray) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice, ProvinceArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// setting the ID and text for every items in the list
				String[] itemArr = getItem(position).split("::");
				String text = itemArr[0];
				String id = itemArr[0];

				// visual settings for the list item
				TextView listItem = new TextView(getActivity());

				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(18);
				listItem.setPadding(20, 5, 20, 5);
				listItem.setTextColor(Color.BLACK);
				return listItem;
			}
		};

		return adapter;
	}

	/**
	 * Java-serializes the object and turns the bytes into letters through encodeBytes. null gives
	 * an empty string, which deserialize turns back into null.
	 */
	public static String serialize(Serializable obj) throws IOException {
		if (obj == null)
			return "";
		ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
		ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
		objStream.writeObject(obj);
		objStream.close();
		return encodeBytes(serialObj.toByteArray());
	}

	/**
	 * Returns a deserialized object, given an object represented as a String
	 * by the serialize method of this class.
	 * 
	 * @param str
	 *            String representation of an object to be deserialized.
	 */
	public static Object deserialize(String str) throws IOException,
			ClassNotFoundException {
		if (str == null || str.length() == 0)
			return null;
		ByteArrayInputStream serialObj = new ByteArrayInputStream(
				decodeBytes(str));
		ObjectInputStream objStream = new ObjectInputStream(serialObj);
		return objStream.readObject();
	}

	/**
	 * Converts a byte array to a String.
	 * 
	 * @param bytes
	 *            byte[] to be converted.
	 */
	public static String encodeBytes(byte[] bytes) {
		StringBuffer strBuf = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes two letters from 'a' to 'p', high nibble first. The mask drops the
			// sign extension of negative bytes: 0x3C gives "dm", and -1 (0xFF) gives "pp".
			strBuf
					.append((char) (((bytes[i] >> 4) & 0xF) + 'a'));
			strBuf.append((char) ((bytes[i] & 0xF) + 'a'));
		}

		return strBuf.toString();
	}

	/**
	 * Converts a String to a byte array.
	 * 
	 * @param str
	 *            String to be converted.
	 */
	public static byte[] decodeBytes(String str) {
		// Reverses encodeBytes two letters at a time, so the string must have even length. The
		// byte cast wraps: "pp" gives 240, which as a byte is -16, and adding 15 gives -1.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length(); i += 2) {
			char c = str.charAt(i);
			bytes[i / 2] = (byte) ((c - 'a') << 4);
			c = str.charAt(i + 1);
			bytes[i / 2] += (c - 'a');
		}
		return bytes;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a request-code-1 activity, whether confirmed or cancelled, reloads
		// reports for the selected place.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				new communityApi().execute(txtProvince, txtCity);
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				new communityApi().execute(txtProvince, txtCity);
			}
		}

	}

	Handler handler;
	Runnable runnable;
	LocationManager locationManager;
	LocationListener locationListener;
	/**
	 * Starts a thread that posts a GPS check to the main thread once a second while running is
	 * true. When GPS is off, the first check falls back to Metro Manila, shows the marquee, opens
	 * location settings and runs cache-or-fetch. When GPS is on, the first check registers network
	 * updates at 1000 ms and 100 metres and hides the marquee. The two latches stop repeats until
	 * the state flips.
	 */
	public void checkGPS() {
		
		 runnable = new Runnable() {
			@Override
			public void run() {
				while (running) {
					// Views and the location manager are touched only inside this post, on the
					// main thread; the loop thread itself only sleeps.
					handler.post(new Runnable() {
						public void run() { 
							if (!locationManager
									.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
								if (gpsCtrIfFalse == 0) {
									isGpson = false;
									gpsCtr = 0;
									gpsCtrIfFalse++;
									txtProvince = "Metro Manila";
									txtCity = "";
									txtLocationCode = "PH-NCR";
									isShare = false;

									txtdropdown.setText(txtProvince);

									tv.setVisibility(View.VISIBLE);
									tv.setText("Please make sure the location/GPS of your device is ON.                          ");
									tv.setSelected(true);

									Intent myIntent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(myIntent);

									if (weatherLoc().size() != 0) {
										boolean islocCode = false;
										for (int i = 0; i < weatherLoc().size(); i++) {
											if (txtLocationCode
													.equalsIgnoreCase(weatherLoc()
															.get(i))){
												islocCode = true;
												break;
											}
										}

										if (islocCode == false) {
											new getWeather()
													.execute(txtLocationCode);
										} else {
											isLocation = true;
											showCachedWeather(txtLocationCode);
										}
									} else {
										new getWeather().execute(txtLocationCode);
									}
								}
							} else {
								if (gpsCtr == 0) {
									isGpson = true;
									long minTime = 1 * 1000;
									long minDistance = 100 * 1;
									locationManager
											.requestLocationUpdates(
													LocationManager.NETWORK_PROVIDER,
													minTime,
													minDistance,
													locationListener);
									gpsCtr++;
									gpsCtrIfFalse = 0;
									isOnLoad = false;
									tv.setVisibility(View.GONE);
									tv.setText("");
									tv.setSelected(false);

								}

							}
						}
					});

					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(runnable).start();
		

	}

	/**
	 * Builds and shows a new dialog on each call. Open Settings opens the system location settings
	 * screen.
	 */
	public void askUserToOpenGPS() {
		new AlertDialog.Builder(getActivity())
				.setTitle("Location not available, Open GPS?")
				.setMessage("Activate GPS to use use location services?")
				.setPositiveButton("Open Settings",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) { // Canceled.
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Checks connectivity with a ping, then either shows an offline alert or runs cache-or-fetch.
	 */
	class checkInternet extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... f_url) {

			try {
				// Sends one ping to a fixed host; exit status 0 counts as reachable.
				Process p1 = java.lang.Runtime.getRuntime().exec(
						"ping -c 1 www.google.com");
				int returnVal = p1.waitFor();
				reachable = (returnVal == 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			// Offline: hides the forecast, stops the tick chain and shows an alert the user cannot
			// cancel; its Try again runs a new check. Online: runs cache-or-fetch for the selected
			// place.
			if (reachable == false) {
				containerForcast.setVisibility(View.GONE);
				handler.removeCallbacks(runnable); 
				mHandler.removeCallbacks(mUpdateTimeTask);
				txt_forcast.setText("");

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("SkyWatch")
						.setCancelable(false)
						.setMessage(
								"Oops! You need internet access to use this application.")
						.setPositiveButton("Try again",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										
										new checkInternet().execute();
										
										
									}
								});

				builder.create().show();

			} else {

				if (weatherLoc().size() != 0) {
					boolean islocCode = false;
					for (int i = 0; i < weatherLoc().size(); i++) {
						if (txtLocationCode.equalsIgnoreCase(weatherLoc().get(i))){
							islocCode = true;
							break;
						}
					}

					if (islocCode == false) {
						new getWeather().execute(txtLocationCode);
					} else {
						isLocation = true;
						showCachedWeather(txtLocationCode);
					}
				} else {
					new getWeather().execute(txtLocationCode);
				}
			
			}
		}

	}

	/**
	 * Connectivity check paired with the overlay from showOverLay.
	 */
	class checkInternetOnload extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... f_url) {

			try {
				Process p1 = java.lang.Runtime.getRuntime().exec(
						"ping -c 1 www.google.com");
				int returnVal = p1.waitFor();
				reachable = (returnVal == 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			// Expects showOverLay to have run first, since dismiss uses the dialog it stored.
			// Offline: the overlay is dismissed before the alert, and Try again shows the overlay
			// again and checks once more. Online: the overlay is left as it is.
			if (reachable == false) {
				dialog.dismiss();
				handler.removeCallbacks(runnable); 
				mHandler.removeCallbacks(mUpdateTimeTask);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("SkyWatch")
						.setCancelable(false)
						.setMessage(
								"Oops! You need internet access to use this application.")
						.setPositiveButton("Try again",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										showOverLay();
										new checkInternetOnload().execute();
									}
								});

				builder.create().show();

			}

		}

	}

	/**
	 * Fetches one code's forecast, caches it for today and renders it the same way
	 * showCachedWeather does.
	 */
	class getWeather extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the placeholder and hides the rainfall panels, so a rainfall warning for the
			// previous place is not shown during the fetch.
			containerForcast.setVisibility(View.GONE);
			rainfall_orange.setVisibility(View.GONE);
			rainfall_red.setVisibility(View.GONE);
			rainfall_yellow.setVisibility(View.GONE);
			containerforcasterror.setVisibility(View.VISIBLE);
			txt_forcast.setText("Checking Weather...");
		

		}

		@Override
		protected String doInBackground(String... f_url) {

			String msg = null;
			JSONObject jobj;
			try {
				JSONParser jsonParser = new JSONParser();
				// GET of the forecast for the code passed to execute. A null result or any
				// exception returns null, which onPostExecute shows as a connection error without
				// running the warning chain.
				jobj = jsonParser
						.getJSONFromUrl(weatherData
								+ f_url[0]
								+ "?api_key=YOUR_API_KEY");
				msg = jobj.toString();
			} catch (Exception e) {
				e.printStackTrace();
				msg = null;
			}

			return msg;
		}

		@Override
		protected void onPostExecute(String file_url) {

			if (file_url != null) {
				
				JSONObject objData = null;
				try {
					objData = new JSONObject(file_url);

					// An error response still runs the warning chain, with isLocation false so the
					// forecast rows stay hidden.
					if (objData.has("error")
							|| objData.toString().equalsIgnoreCase("[]")) {
						isLocation = false;
						new checkPublicStorm().execute();
					} else {

						JSONObject objProvince = new JSONObject(
								objData.getString("data"));

						isLocation = true;
						// Looks up txtLocationCode as it is when the response arrives, not the
						// code the request carried.
						JSONObject objCode = new JSONObject(
								objProvince.getString(txtLocationCode));

						JSONArray arrAdvanceForecasts = new JSONArray(
								objCode.getString("advanced_forecasts"));

						SharedPreferences prefs = getActivity()
								.getSharedPreferences("com.pelvabex.panahontv",
										Context.MODE_PRIVATE);
						// With a cache for today, a new "data" object gets the fetched code first
						// and then every cached key; a cached key equal to the fetched code
						// overwrites it. The code list gains the fetched code, and both keys are
						// committed together. A cache holding one code that fetches another ends
						// with both under "data" and a two-entry list.
						if (prefs.contains(formattedDate)) {
							
							JSONObject jobj = new JSONObject(
									getWeatherShared());
							JSONObject objPro = new JSONObject(
									jobj.getString("data"));
							
							JSONObject obj = new JSONObject();
							JSONObject obj1 = new JSONObject();
							obj.put(txtLocationCode,
									objProvince.getString(txtLocationCode));
							Iterator<String> iter = objPro.keys();
							while (iter.hasNext()) {
								String key = iter.next();
								String value = objPro.getString(key);
								obj.put(key, value);
							}
							
							
							obj1.put("data", obj);
							
							
							 weatherInfo = weatherLoc();
							weatherInfo.add(txtLocationCode.trim());
							
							SharedPreferences.Editor edit = prefs
									.edit();
							
							edit.putString(formattedDate, obj1.toString());
							
							edit.putString(formattedDate+"locationCode", serialize(weatherInfo));
							edit.commit();
							
						
						} else {
							
							weatherInfo = weatherLoc();
							weatherInfo.add(txtLocationCode.trim());
							
							SharedPreferences.Editor edit = prefs
									.edit();
														
							// No cache yet today: the raw response is stored as it is, and the
							// list starts with this code.
							edit.putString(formattedDate, file_url);
							
							edit.putString(formattedDate+"locationCode", serialize(weatherInfo));
							edit.commit();
							
						}
						
						for (int i = 0; i < arrAdvanceForecasts.length(); i++) {
							JSONObject objAdvanceForecasts = new JSONObject(
									arrAdvanceForecasts.getString(i));
							if (i == 0) {

								txt_day1.setText(objAdvanceForecasts
										.getString("name_date").substring(0, 3)
										.toUpperCase());
								img_day1.setImageResource(changeWeatherIcon(Integer
										.parseInt(objAdvanceForecasts
												.getString("weather_code"))));
							}
							if (i == 1) {
								txt_day2.setText(objAdvanceForecasts
										.getString("name_date").substring(0, 3)
										.toUpperCase());
								img_day2.setImageResource(changeWeatherIcon(Integer
										.parseInt(objAdvanceForecasts
												.getString("weather_code"))));
							}
							if (i == 2) {

								txt_day3.setText(objAdvanceForecasts
										.getString("name_date").substring(0, 3)
										.toUpperCase());
								img_day3.setImageResource(changeWeatherIcon(Integer
										.parseInt(objAdvanceForecasts
												.getString("weather_code"))));
							}
						}

						main_desc.setText(objCode
								.getString("weather_description"));
						main_temp.setText(objCode.getString("temp_low") + "-"
								+ objCode.getString("temp_high")
								+ Html.fromHtml("&#176") + "C");
						txt_temp.setText("TEMPERATURE");
						main_img.setImageResource(changeWeatherIcon(Integer
								.parseInt(objCode.getString("weather_code"))));
						weatherCode = objCode.getString("weather_code");
					
						// The connection error is hidden only after a successful render.
						error_main_connection.setVisibility(View.GONE);
						
						new checkPublicStorm().execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			

			} else {
			
				error_main_connection.setVisibility(View.VISIBLE);
			

			}
		}
	}

	class checkPublicStorm extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			txt_forcast.setText("Checking Public Storm...");

		}

		@Override
		protected String doInBackground(String... f_url) {

			String msg = null;

			try {
				JSONParser jsonParser = new JSONParser();
				// Warnings for txtLocationCode. A null array or an exception returns null, which
				// onPostExecute shows as "Disconnected".
				JSONArray jsonArray = jsonParser.getJSONArrayFromUrl(publicStormUrl + "iso_code="+txtLocationCode);
				msg = jsonArray.toString();
			} catch (Exception e) {
				msg = null;
			}

			return msg;
		}

		@Override
		protected void onPostExecute(String file_urls) {

			if (file_urls != null) {
				try {
					JSONArray jarr = new JSONArray(file_urls);
					if (!jarr.toString().equalsIgnoreCase("[]")) {

						// A non-empty list switches the background to the storm look and brings up
						// the signal panel.
						activity.changeBg("storm");
						for (int i = 0; i < jarr.length(); i++) {

							JSONObject jobj = new JSONObject(jarr.getString(0));
						
							txt_signal.setText(jobj.getString("signal_number"));
							number_signal = txt_signal.getText().toString();
							desc_signal = jobj.getString("description");
							// Numbers 1 to 5 choose the color, wave height, surge text and wind
							// speed. Any other number keeps the colors and texts already set.
							switch (jobj.getString("signal_number")) {
							case "1":
								changeColorSignal("#9bdce3", "1.25 - 4.0 m",
										"","30 - 60 KPH");
								containerSignal
										.setBackgroundResource(R.drawable.rounded_colored_layout_one);
								break;
							case "2":
								changeColorSignal("#ffff00", "4.1 - 14.0 m",
										"Storm surge: Posile at coastal areas","61-120 KPH");
								containerSignal
										.setBackgroundResource(R.drawable.rounded_colored_layout_two);

								break;
							case "3":
								changeColorSignal("#fcc22c", "14.0 m",
										"Storm surge: Posile at coastal areas","121-170 KPH");
								containerSignal
										.setBackgroundResource(R.drawable.rounded_colored_layout_three);

								break;
							case "4":
								changeColorSignal("#ff8828",
										"more than 14.0 m",
										"Storm surge: 2 - 3 m possible at coastal areas","171 - 220 KPH");
								containerSignal
										.setBackgroundResource(R.drawable.rounded_colored_layout_four);

								break;
							case "5":
								changeColorSignal("#df0404",
										"more than 14.0 m",
										"Storm surge: more than 3 m possible at coastal areas","More than 220 KPH");
								containerSignal
										.setBackgroundResource(R.drawable.rounded_colored_layout_five);

								break;

							default:
								break;
							}

							containerforcasterror.setVisibility(View.GONE);
							thunderStorm.setVisibility(View.GONE);
							layout_temp.setVisibility(View.GONE);

							layout_signal.setVisibility(View.VISIBLE);
							containerForcast.setVisibility(View.VISIBLE);

							// isLocation chooses between the three-day row and no_forecast_layout
							// below the signal panel.
							if (isLocation) {
								daysLayout.setVisibility(View.VISIBLE);
								threeforecast.setVisibility(View.VISIBLE);
								no_forecast_layout.setVisibility(View.GONE);
							} else {
								daysLayout.setVisibility(View.VISIBLE);
								threeforecast.setVisibility(View.GONE);
								no_forecast_layout.setVisibility(View.VISIBLE);
							}
							error_main_connection.setVisibility(View.GONE);
							// Rainfall is checked next. The thunderstorm check runs only on the
							// empty-list branch below.
							new checkRainFall().execute();

						}
					} else {
					
						error_main_connection.setVisibility(View.GONE);

						// No storm signal, so thunderstorms are checked before rainfall.
						new checkThunderStorm().execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
													
				error_main_connection.setVisibility(View.VISIBLE);
				txt_forcast.setText("Disconnected");
			

			}
		}
	}

	class checkThunderStorm extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			txt_forcast.setText("Checking ThunderStorm...");

		}

		@Override
		protected String doInBackground(String... f_url) {

			String msg = null;

			try {
				JSONParser jsonParser = new JSONParser();
				JSONArray jsonArray = jsonParser.getJSONArrayFromUrl(thunderStormUrl + "iso_code="+txtLocationCode);
				msg = jsonArray.toString();
			} catch (Exception e) {
				msg = null;
			}

			return msg;
		}

		@Override
		protected void onPostExecute(String file_urls) {

			if (file_urls != null) {
				try {
					JSONArray jarr = new JSONArray(file_urls);

					// A thunderstorm warning shows its panel and description, hides the signal and
					// temperature panels, then checks rainfall.
					if (!jarr.toString().equalsIgnoreCase("[]")) {
						error_main_connection.setVisibility(View.GONE);
					
						activity.changeBg("storm");
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject obj = new JSONObject(jarr.getString(0));

							containerforcasterror.setVisibility(View.GONE);
							layout_signal.setVisibility(View.GONE);
							layout_temp.setVisibility(View.GONE);
							thunderStorm.setVisibility(View.VISIBLE);
							containerForcast.setVisibility(View.VISIBLE);
							thunderstorm_desc.setText(obj
									.getString("description"));

							if (isLocation) {
								daysLayout.setVisibility(View.VISIBLE);
								threeforecast.setVisibility(View.VISIBLE);
								no_forecast_layout.setVisibility(View.GONE);

							} else {
								threeforecast.setVisibility(View.GONE);
								no_forecast_layout.setVisibility(View.VISIBLE);
								daysLayout.setVisibility(View.VISIBLE);
							}
							new checkRainFall().execute();


						}
					} else {
						error_main_connection.setVisibility(View.GONE);
						
						// No thunderstorm: rainfall is checked. When a forecast exists, its
						// temperature panel and weather-based background are shown; otherwise the
						// placeholder reads "No Weather Available".
						new checkRainFall().execute();
						if (isLocation) {
							containerforcasterror.setVisibility(View.GONE);
							thunderStorm.setVisibility(View.GONE);
							layout_signal.setVisibility(View.GONE);
							containerForcast.setVisibility(View.VISIBLE);
							layout_temp.setVisibility(View.VISIBLE);

							threeforecast.setVisibility(View.VISIBLE);
							no_forecast_layout.setVisibility(View.GONE);
							daysLayout.setVisibility(View.VISIBLE);
				
							activity.changeBg(weatherCode);

						} else {
							containerforcasterror.setVisibility(View.VISIBLE);
							containerForcast.setVisibility(View.GONE);
							txt_forcast.setText("No Weather Available");
					
							activity.changeBg("13");
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
											
				error_main_connection.setVisibility(View.VISIBLE);
				txt_forcast.setText("Disconnected");
			

			}
		}
	}

	class checkRainFall extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			txt_forcast.setText("Checking RainFall...");

		}

		@Override
		protected String doInBackground(String... f_url) {

			String msg = null;
			try {
				JSONParser jsonParser = new JSONParser();
				JSONArray jsonArray = jsonParser.getJSONArrayFromUrl(rainFallUrl + "iso_code="+txtLocationCode);
				msg = jsonArray.toString();
			} catch (Exception e) {
				
				msg = null;
			}
			

			return msg;
		}

		@Override
		protected void onPostExecute(String file_urls) {

			if (file_urls != null) {
				try {

					JSONArray jarr = new JSONArray(file_urls);
					// Last link in the chain. A red, orange or yellow code shows only that panel
					// with its description, and any other code hides all three. An empty list
					// leaves the panels as earlier steps set them.
					if (!jarr.toString().equalsIgnoreCase("[]")) {
						error_main_connection.setVisibility(View.GONE);
						
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject obj = new JSONObject(jarr.getString(0));
							switch (obj.getString("rainfall_code")) {
							case "orange":
								rainfall_orange.setVisibility(View.VISIBLE);
								rainfall_red.setVisibility(View.GONE);
								rainfall_yellow.setVisibility(View.GONE);
								txt_rw_orange_desc.setText(obj
										.getString("description"));
								
								break;
							case "red":
								rainfall_red.setVisibility(View.VISIBLE);
								rainfall_orange.setVisibility(View.GONE);
								rainfall_yellow.setVisibility(View.GONE);
								txt_rw_red_desc.setText(obj
										.getString("description"));
								

								break;
							case "yellow":
								rainfall_yellow.setVisibility(View.VISIBLE);
								rainfall_orange.setVisibility(View.GONE);
								rainfall_red.setVisibility(View.GONE);
								txt_rw_yellow_desc.setText(obj
										.getString("description"));
								

								break;
							default:
								rainfall_yellow.setVisibility(View.GONE);
								rainfall_orange.setVisibility(View.GONE);
								rainfall_red.setVisibility(View.GONE);
								break;
							}

						}

			
					} else {
						

						error_main_connection.setVisibility(View.GONE);
					

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
								
				error_main_connection.setVisibility(View.VISIBLE);
				txt_forcast.setText("Disconnected");

			}
		}
	}
	
	 /**
	  * Ticks every 1000 ms. Each communityApi that finishes with data sets sec to 0 and posts the
	  * tick again. The usual cycle is a notification check 40 s after a report load, then a report
	  * reload at 60 s, and that load resets the count. The 120 branch clears the spinner only when
	  * sec runs that far, as after a failed load, which leaves sec counting.
	  */
	 private Runnable mUpdateTimeTask = new Runnable() {
	      public void run() {
	       
	    	  sec++;    
	    	  
	    	  if(sec==40)
	    	  {
	    		  new checkNotification().execute();
	    		  
	    	  }
	    	  if(sec==60)
	    	  {
	    		
	    		  // The spinner is turned on by hand because setRefreshing does not call
	    		  // onRefresh; the load itself starts on the next line.
	    		  swipeContainer.setRefreshing(true);
	    		  
	    		  new communityApi().execute(txtProvince, txtCity);
	   
	    	  }
	    	  if(sec==120)
	    	  {
	    		  swipeContainer.setRefreshing(false);
	    		  sec=0;
	    		  
	    	  }
	      
	         mHandler.postDelayed(this, 1000);
	      }
	   };

	/**
	 * Asks the report service how many reports for the selected place are newer than dateTime.
	 */
	class checkNotification extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... f_url) {

			String msg = null;

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("province", txtProvince));
				params.add(new BasicNameValuePair("city", txtCity));
				// from is the first report's date_shared from the last list; it is null until a
				// list has arrived.
				params.add(new BasicNameValuePair("from", dateTime));

				JSONObject json = new JSONParser().makeHttpRequest(
						notificationUrl, "POST", params);
				msg = json.toString();
			} catch (Exception e) {
				msg = null;
			}

			return msg;
		}

		@Override
		protected void onPostExecute(String file_url) {
			try {
				if (file_url != null) {

					JSONObject obj = new JSONObject(file_url);
					// A "data" value other than "0" becomes the count on the badge, and "0" hides
					// the badge. Any failure is dropped silently.
					if (!obj.getString("data").equalsIgnoreCase("0")) {
						badge.setText(obj.getString("data"));
						badge.setBadgeMargin(20, 20);
						badge.setTextSize(12);
						badge.setBadgePosition(3);
						badge.show();
					} else {

						badge.hide();
					}

				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Async task class to get json by making HTTP call *
	 */
	class communityApi extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the preload view and blocks pull-to-refresh while the load runs.
			error_community_preload.setVisibility(View.VISIBLE);
			swipeContainer.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... f_url) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("province", f_url[0]));
			params.add(new BasicNameValuePair("city", f_url[1]));
			// At most ten reports are requested, for the province and city passed to execute.
			params.add(new BasicNameValuePair("limit", "10"));

			String msg = null;

			try {
				JSONObject json = new JSONParser().makeHttpRequest(
						communityUrl, "POST", params);
				msg = json.toString();
			

			} catch (Exception e) {
			
				e.printStackTrace();
				msg = null;
			}

			return msg;
		}

		@Override
		protected void onPostExecute(String file_url) {

			if (file_url != null) {
				try {
					JSONObject obj = new JSONObject(file_url);
					// Any response that parses hides the notification badge.
					badge.hide();
					// Empty data: the report list is hidden and a panel inviting a report appears
					// instead. Without a usable location, the ask panel names the province. With
					// one, the selected place is compared with the GPS place to choose share or
					// ask.
					if (obj.getString("data").equalsIgnoreCase("[]")
							|| obj.getString("data").equalsIgnoreCase("")){
						
						error_community_preload.setVisibility(View.GONE);
						swipeContainer.setRefreshing(false);
						error_community_swipe.setVisibility(View.GONE);
					
					if (isGpson) {
							
							// Each outcome with data restarts the tick chain 100 ms later with sec
							// at 0, so notification checks and reloads count from this load.
							mHandler.removeCallbacks(mUpdateTimeTask);
							 mHandler.postDelayed(mUpdateTimeTask, 100);
							 sec=0;
						
						// The share panel appears only when the selected place equals the
						// GPS-resolved place. Otherwise (also before the first fix) the ask panel appears.
						if (txtCity.equalsIgnoreCase(gpsCity)
								&& txtProvince.equalsIgnoreCase(gpsProvince)) {
							shareCommunity.setVisibility(View.VISIBLE);
							share_community_layout.setVisibility(View.VISIBLE);
							shareCity.setText(txtCity);
							swipeContainer.setVisibility(View.GONE);
							askCommunity.setVisibility(View.GONE);
								
						} else {
							askCommunity.setVisibility(View.VISIBLE);
							swipeContainer.setVisibility(View.GONE);
							ask_community_layout.setVisibility(View.VISIBLE);
							askCity.setText(txtCity);
							shareCommunity.setVisibility(View.GONE);
							share_community_layout.setVisibility(View.GONE);
						}
					} else {
								
						mHandler.removeCallbacks(mUpdateTimeTask);
						 mHandler.postDelayed(mUpdateTimeTask, 100);
						 sec=0;
						 
							askCommunity.setVisibility(View.VISIBLE);
							swipeContainer.setVisibility(View.GONE);
							askCity.setText(txtProvince);
							ask_community_layout.setVisibility(View.VISIBLE);
						
					}
					} else {
										
						mHandler.removeCallbacks(mUpdateTimeTask);
						 mHandler.postDelayed(mUpdateTimeTask, 100);
						 sec=0;
						 swipeContainer.setVisibility(View.VISIBLE);
						JSONArray arrData = new JSONArray(obj.getString("data"));
						adapter.clear();
						for (int i = 0; i < arrData.length(); i++) {
							JSONObject objDetail = new JSONObject(
									arrData.getString(i));
							if (i == 0) {
								// The first report's date_shared becomes dateTime, the "from"
								// value that checkNotification sends.
								dateTime = objDetail.getString("date_shared");
							}
							
							
							// The place line reads "<first> <last> is in <city>".
							String place = objDetail.getString("firstname")
									+ " "
									+ objDetail.getString("lastname")+" is in "
									+ objDetail.getString("city");

							adapter.add(new communityItem(objDetail
									.getString("date_shared"), objDetail
									.getString("facebook_id"), objDetail
									.getString("weather_type"), place,
									objDetail.getString("description")));
							adapter.notifyDataSetChanged();
						}
							
						
						// The adapter is attached again after the refill. The spinner, both panels
						// and both error views are then cleared, and pull-to-refresh is enabled.
						communityListview.setAdapter(adapter);
						swipeContainer.setRefreshing(false);
						share_community_layout.setVisibility(View.GONE);
						ask_community_layout.setVisibility(View.GONE);
						error_community_preload.setVisibility(View.GONE);
						error_community_swipe.setVisibility(View.GONE);
						swipeContainer.setRefreshing(false);
						swipeContainer.setEnabled(true);
					} 
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			} else {
			
				// Failed request: the swipe error view appears and pull-to-refresh is enabled
				// again for a retry. sec is not reset here.
				swipeContainer.setRefreshing(false);
				error_community_preload.setVisibility(View.GONE);
				error_community_swipe.setVisibility(View.VISIBLE);
			
				swipeContainer.setEnabled(true);
			}
		}

	}

}
