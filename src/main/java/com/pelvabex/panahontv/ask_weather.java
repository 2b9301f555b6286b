/*
 * Lets the user pick a province and city and posts them as a weather question to a server. When
 * the screen is created, it reads the user id from the stored userData JSON and fills the label
 * from the gpsProvince and gpsCity extras. It then builds a province popup from the stored
 * locataionData JSON. Picking a province builds and opens a city popup for that province's
 * location code, and picking a city commits both values. The ask button runs submit_ask, and a
 * failed request falls back to checkInternet, which either offers a retry dialog or submits again.
 */
package com.pelvabex.panahontv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvabex.panahontv.utils.JSONParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ask_weather extends AppCompatActivity {

    /**
     * Progress dialog shared by both tasks: submit_ask creates and shows it, and whichever task
     * finishes the round closes it.
     */
    ProgressDialog pDialog;
    Button btn_ask;
    /**
     * Written on checkInternet's background thread and read in its onPostExecute; the next check
     * also reads it as a "just retried" flag.
     */
    boolean reachable = false;
    TextView ask_txtdropdown_city, ask_txtdropdown_province;
    JSONParser jsonParser = new JSONParser();
    //URL to get JSON
    public static final String askurl = "http://weather-api.example/api/index.php/api_call/ask_weather/";
    Point size;
    LocationManager locationManager;
    /**
     * province and city hold the committed selection that is posted and returned to the caller;
     * temp_province holds a picked province until a city is chosen.
     */
    String provider, gpsProvince, gpsCity, userid, api_key, province, city, temp_province;
    Double location;
    List<String> ProvinceList, CityList;
    /**
     * listLocationCode runs parallel to ProvinceList, so index i gives the location key for the
     * province shown at row i of the province popup.
     */
    ArrayList<String> tempProvinceList, tempArrays, listLocationCode;
    String[] popUpContents, popUpContentsCity;
    public PopupWindow popupWindowProvince, popupWindowCity;

    /**
     * Returns an empty string when nothing is stored, and the JSONObject constructor then throws
     * inside setProvinceDropdown, so popupWindowProvince stays null.
     */
    public String getLocataionData(){
        SharedPreferences settings = getSharedPreferences("com.pelvabex.panahontv", MODE_PRIVATE);
        return settings.getString("locataionData", "");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_weather);

        initialise();

        btn_ask = (Button)findViewById(R.id.btn_ask);
        ask_txtdropdown_province = (TextView) findViewById(R.id.ask_txtdropdown_province);
        ask_txtdropdown_city = (TextView) findViewById(R.id.ask_txtdropdown_city);
        listLocationCode = new ArrayList<String>();

        // userData is a JSON array, and each element overwrites userid, so the last element wins;
        // if parsing fails, userid stays null.
        try {
            JSONArray arr = new JSONArray(getUserData());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject explrObject = new JSONObject(arr.getString(i));
                userid = explrObject.getString("userid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The starting intent must carry gpsProvince and gpsCity extras, since city is compared
        // below without a null check.
        Bundle b = getIntent().getExtras();
        province = b.getString("gpsProvince");
        city = b.getString("gpsCity");

        // With an empty city only the province is shown, otherwise "Province / City", the same
        // format the city picker writes.
        if(city.equalsIgnoreCase("")){
            ask_txtdropdown_province.setText(province);
        }else{
            ask_txtdropdown_province.setText(province + " / " + city);
        }

        setProvinceDropdown();

        ask_txtdropdown_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without stored location data there is no province list to show.
                if (popupWindowProvince != null) popupWindowProvince.showAsDropDown(v, 0, 0);
            }
        });

        ask_txtdropdown_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindowCity is built by setCityDropdown in the province click handler,
                // before the city label is used.
                popupWindowCity.showAsDropDown(v, 0, 0);
            }
        });

        btn_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps do not post twice; it is enabled again only when
                // submit_ask receives a reply.
                btn_ask.setEnabled(false);
                // These arguments are not read; doInBackground posts the province and city fields
                // as they stand when it runs.
                new submit_ask().execute(province, city);
            }
        });

    }

    public PopupWindow popupWindowProvince() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewProvince = new ListView(this);

        // set our adapter and pass our pop up window contents
        listViewProvince.setBackgroundColor(Color.WHITE);
        listViewProvince.setAdapter(ProvinceAdapter(popUpContents));

        // set the item click listener
        listViewProvince.setOnItemClickListener(new ProvinceItemClickListener());

        // Sizing example for a 1080x1920 portrait screen: the popup is 1030 px wide and 840 px
        // (1920 − 1080) tall.
        size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;


        // some other visual settings
        popupWindow.setFocusable(true);
        popupWindow.setWidth(width-50);
        popupWindow.setHeight(height - width);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewProvince);

        return popupWindow;
    }

    private class ProvinceItemClickListener implements
            ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {

            Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
            fadeInAnimation.setDuration(5);
            v.startAnimation(fadeInAnimation);

            // Dismissed before the city list opens so only one popup is on screen.
            popupWindowProvince.dismiss();
            String selectedItemText = ((TextView) v).getText().toString();
            // Kept aside rather than written to province, so the selection changes only once a
            // city is picked.
            temp_province = selectedItemText;
            ask_txtdropdown_city.setVisibility(View.VISIBLE);
            // position indexes listLocationCode because both lists were filled in the same order
            // in setProvinceDropdown.
            setCityDropdown(listLocationCode.get(position));
            // Opens the new city list at once, under the province label and shifted 5 px left.
            popupWindowCity.showAsDropDown(ask_txtdropdown_province, -5, 0);
        }

    }

    /**
     * Shared by both popups; each item is split on "::", and its first part becomes both the row
     * text and the row tag that the city click handler reads back. An item with no "::" is shown
     * whole.
     */
    private ArrayAdapter<String> ProvinceAdapter(String[] ProvinceArray) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, ProvinceArray) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String[] itemArr = getItem(position).split("::");
                String text = itemArr[0];
                String id = itemArr[0];
                // Initialize a TextView for pop up window each item
                TextView listItem = new TextView(getBaseContext());
                listItem.setText(text);
                listItem.setTag(id);

                // set the item text size, padding and color
                listItem.setTextSize(22);
                listItem.setPadding(10, 10, 10, 10);
                listItem.setTextColor(Color.BLACK);

                return listItem;
            }
        };

        return adapter;

    }

    /**
     * locataionData maps location keys to objects with a "province" name. Entries named Metro
     * Manila (any case) go first in key-iteration order, and the rest are sorted by name. Example:
     * {"12":{"province":"Cebu"},"05":{"province":"Aklan"}} gives tempArrays
     * ["Cebu_12","Aklan_05"], sorted to ["Aklan_05","Cebu_12"], so ProvinceList becomes Aklan,
     * Cebu and the codes become 05, 12. Any exception leaves the lists partly filled and keeps the
     * earlier popup.
     */
    public void setProvinceDropdown() {
        try {
            ProvinceList = new ArrayList<String>();
            tempProvinceList = new ArrayList<String>();
            tempArrays = new ArrayList<String>();
            JSONObject obj = new JSONObject(getLocataionData());
            Iterator<String> iter = obj.keys();

            while(iter.hasNext()){
                String key = iter.next();
                String value = obj.getString(key);
                JSONObject objProv = new JSONObject(value);
                if (objProv.getString("province").equalsIgnoreCase("Metro Manila")){
                    ProvinceList.add(objProv.getString("province"));
                    listLocationCode.add(key);
                }else{
                    // Joining name and key lets one sort order both lists together; the key is
                    // recovered after sorting.
                    tempArrays.add(objProv.getString("province") + "_" + key);

                }
            }

            // Natural String order is case-sensitive, so uppercase initials sort before lowercase
            // ones.
            Collections.sort(tempArrays);

            for(int i = 0; i < tempArrays.size(); i++){
                // Only the first two parts are used: part 0 is the name and part 1 is the key.
                String[] prov = tempArrays.get(i).split("_");
                ProvinceList.add(prov[0]);
                listLocationCode.add(prov[1]);

            }


            // Copies into an array sized exactly to the list, which the adapter takes as its
            // contents.
            popUpContents = new String[ProvinceList.size()];
            ProvinceList.toArray(popUpContents);

            // initialize pop up window
            popupWindowProvince = popupWindowProvince();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built again for every province pick, with the same size rule as the province popup; the
     * click handler closes over this particular window.
     */
    public PopupWindow popupWindowCity() {

        // initialize a pop up window type
        final PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewCity = new ListView(this);

        // set our adapter and pass our pop up window contents
        listViewCity.setBackgroundColor(Color.WHITE);
        listViewCity.setAdapter(ProvinceAdapter(popUpContentsCity));

        // set the item click listener
        listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
                fadeInAnimation.setDuration(5);
                v.startAnimation(fadeInAnimation);

                // The city name comes from the tag, which the adapter set to the same text as the
                // row.
                String selectedItemTag = ((TextView) v).getTag().toString();
                ask_txtdropdown_province.setText(temp_province + " / " + selectedItemTag);
                // province and city are committed together here, so a province pick that is
                // abandoned without a city leaves the committed pair unchanged.
                province = temp_province;
                city = selectedItemTag;
                popupWindow.dismiss();
            }

        });


        size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;


        // some other visual settings
        popupWindow.setFocusable(true);
        popupWindow.setWidth(width-50);
        popupWindow.setHeight(height - width);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewCity);

        return popupWindow;
    }

    /**
     * CodeLocation is a key taken from listLocationCode; that entry's "cities" value must be an
     * array of objects that each have a "name". Names keep server order, and if parsing fails, the
     * earlier popupWindowCity stays in place.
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

            // initialize pop up window
            popupWindowCity = popupWindowCity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when no userData is stored, which makes the JSONArray parse in
     * onCreate throw and leaves userid null.
     */
    public String getUserData(){

        SharedPreferences settings = getSharedPreferences("com.pelvabex.panahontv", MODE_PRIVATE);
        return settings.getString("userData", "");
    }

    /**
     * Hands the committed province and city back to the caller as a RESULT_OK result.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("province", province);
        returnIntent.putExtra("city", city);
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Builds a non-cancelable dialog titled with the app name; only its OK button closes it.
     */
    public void showAlert(String alertmessage, final String todo) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle("Panahon TV");
        // set dialog message

        alertDialogBuilder.setMessage(alertmessage).setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (todo.equalsIgnoreCase("IntentDrawer")) {
                        }
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch, any soft keyboard over the focused view is hidden before the event is
        // passed on as usual.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initialise() {
        // Setting the Toolbar as ActionBar with setSupportActionBar() call
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // Show the up button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
    }

    /**
     * The up button also returns RESULT_OK but with no extras, unlike the back button. Every item
     * is reported as handled.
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
     * Runs only after a submit returns no data. Trace: submit fails, check sees the network up,
     * and the submit is repeated; if that fails too, the next check has retried true and shows the
     * error dialog; "Try again" starts a check with retried false, because reachable was reset.
     */
    class checkInternet extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Pings a public host to check the connection
         */
        protected String doInBackground(String... f_url) {
            // check connection

            // A check that finds the network up right after the last one did means the retried
            // request failed too: show the connection error rather than retrying again.
            boolean retried = reachable;
            reachable = false;
            try {
                // An exit status of 0 means one ping got a reply; if the command cannot run,
                // reachable stays false.
                Process p1 = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.com");
                int returnVal = p1.waitFor();
                p1.destroy();
                reachable = (returnVal==0) && !retried;


            } catch(Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Shows a retry dialog when offline, otherwise resubmits the question
         * **/
        protected void onPostExecute(String file_url) {
            // An unreachable host, or a second failure in a row, ends this round: the progress
            // dialog closes and a non-cancelable dialog offers only another check.
            if (!reachable) {
                pDialog.dismiss();
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ask_weather.this);
                builder.setTitle("Connection Error")
                        .setCancelable(false)
                        .setMessage("Oops! You need internet access to use this application.")
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                new checkInternet().execute();
                            }
                        });
                android.app.AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Resubmitting opens a fresh progress dialog, so the old one is closed, and posts
                // the current province and city again.
                pDialog.dismiss();
                new submit_ask().execute();
            }
        }

    }

    /**
     * Shows a blocking progress dialog, posts the selection, then either shows the server's
     * message or hands off to checkInternet.
     */
    class submit_ask extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread, Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ask_weather.this);
            pDialog.setMessage("Loading..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Posts the selected province and city to the server
         * */
        protected String doInBackground(String... params) {
            // Stays null on any exception, including a null reply from makeHttpRequest, where
            // toString throws and is caught; onPostExecute treats null as a failed request.
            String result = null;
            JSONObject json;
            try {

                List<NameValuePair> paramss = new ArrayList<NameValuePair>();
                paramss.add(new BasicNameValuePair("api_key", ""));
                paramss.add(new BasicNameValuePair("province", province));
                paramss.add(new BasicNameValuePair("city", city));
                // Concatenation turns a null userid into the text "null" rather than throwing.
                paramss.add(new BasicNameValuePair("userid", userid+""));
                json = jsonParser.makeHttpRequest(askurl, "POST", paramss);
                result = json.toString();

            } catch (Exception e) {


            }
            return result;
        }

        /**
         * Shows the server response, or checks the connection when there was none
         * **/
        protected void onPostExecute(String data) {
            // With no data, the progress dialog stays up and the button stays disabled until
            // checkInternet closes it or submits again.
            if (data != null) {

                try {
                    JSONObject jsondata = new JSONObject(data);
                    // Any reply closes the progress dialog; the server's "response" text, sent
                    // with errcode "703" or another code, is shown.
                    pDialog.dismiss();
                    // A "703" errcode without a "response" key makes getString throw; the catch
                    // below then skips re-enabling the button.
                    if (jsondata.optString("errcode").equalsIgnoreCase("703") || jsondata.has("response")) {
                        showAlert(jsondata.getString("response"), "IntentDrawer");
                    }
                    // Re-enabled after any reply.
                    btn_ask.setEnabled(true);

                }catch(Exception e){
                    e.printStackTrace();
                }

            } else {
                new checkInternet().execute();
            }
        }

    }


}
