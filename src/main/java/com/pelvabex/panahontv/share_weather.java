/*
 * Lets a user post a weather report (a sticker, a city and a description plus GPS coordinates) to
 * a share endpoint, and lists recent community reports for the same province and city. onCreate
 * reads province, city, coordinates and a location code from the launching intent, starts
 * communityAsk to fill the list, and matches the city against the location JSON kept in shared
 * preferences, falling back to a popup dropdown when no name matches. The share button copies the
 * inputs into fields and runs submit_share. When either request fails, checkInternet probes the
 * network and, if it is up, reruns the task named by ButtonClick. pDialog is shared: each path
 * shows a fresh one and the result handlers dismiss it.
 */
package com.pelvabex.panahontv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvabex.panahontv.adapter.shareAdapter;
import com.pelvabex.panahontv.model.shareItem;
import com.pelvabex.panahontv.utils.JSONParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class share_weather extends AppCompatActivity {

    Button btn_share;
    EditText txt_desc;
    /**
     * Both endpoints receive form-encoded POSTs through JSONParser.makeHttpRequest and answer with
     * a JSON object.
     */
    public static final String shareurl = "https://api.example/panahontv-api/index.php/api_call/share_weather/";
    public static final String community_ask = "https://api.example/panahontv-api/index.php/api_call/community_ask/";
    /**
     * province, city, desc and api_key are set only when the share passes validation, so
     * onBackPressed returns null for them until then; gpsCity is overwritten when a city is picked
     * from the dropdown.
     */
    String fbid, province, city, desc,api_key,userid, gpsProvince, gpsCity, locationCode;
    Double latitude, longitude, location;
    List<String> CityList;
    /**
     * Starts empty, so the city popup has no rows until setCityDropdown fills it.
     */
    String[] popUpContentsCity = {};
    public PopupWindow popupWindowCity;
    ProgressDialog pDialog;
    /**
     * selected is the 1-based sticker number, where 0 means none is picked; tapping the third cell
     * (position 2) makes it 3. wcode copies it when the share is submitted.
     */
    Integer wcode,selected =0;
    TextView txt_shared_city, txt_shared_province;
    /**
     * reachable carries the outcome of one checkInternet run into the next, which uses it to
     * detect a repeated failure.
     */
    boolean isCityExist = false,reachable = false;
    ListView shareListView;
    shareAdapter adapter ;
    /**
     * Names the request checkInternet reruns, "com" or "share"; communityAsk sets it in
     * onPreExecute, which onCreate triggers.
     */
    String ButtonClick = null;
    /**
     * titles[i] labels sticker i+1 and lines up with imageId[i]; both hold 16 entries, so valid
     * sticker numbers run 1..16.
     */
    GridView gridView;String[] titles = {
            "Light Rainfall",
            "Moderate Rainfall",
            "Heavy Rainfall",
            "Sunny",
            "Windy",
            "Windy with Rains",
            "Cloudy",
            "Ankle High Flood",
            "Knee High Flood",
            "Waist High Flood",
            "Thunderstorm",
            "Thunderstorm with Rains",
            "Thunderstorm with Heavy Rains",
            "Cloudy Ulap",
            "Sunny Ulap",
            "Moderate Rainfall Ulap"

    };
    int[] imageId = {
            R.drawable.wcode1,
            R.drawable.wcode2,
            R.drawable.wcode3,
            R.drawable.wcode4,
            R.drawable.wcode5,
            R.drawable.wcode6,
            R.drawable.wcode7,
            R.drawable.wcode8,
            R.drawable.wcode9,
            R.drawable.wcode10,
            R.drawable.wcode11,
            R.drawable.wcode12,
            R.drawable.wcode13,
            R.drawable.wcode14,
            R.drawable.wcode15,
            R.drawable.wcode16
    };
    GridView grid;


    /**
     * Returns the stored location JSON, or "" when the key is absent, in which case the callers'
     * JSONObject parse throws and is caught, so no city is resolved.
     */
    public String getLocataionData() {
        SharedPreferences sharedPref = getSharedPreferences("com.pelvabex.panahontv", MODE_PRIVATE);
        return sharedPref.getString("locataionData", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialise looks up the toolbar in this layout, so it must run after setContentView.
        setContentView(R.layout.share_weather);
        initialise();
        // This dialog stays up until communityAsk's result handler dismisses it.
        pDialog = new ProgressDialog(share_weather.this);
        pDialog.setMessage("Loading..");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        gridView = (GridView)findViewById(R.id.stickerView);
        btn_share = (Button)findViewById(R.id.btn_share);
        txt_desc=(EditText)findViewById(R.id.txt_description);
        txt_shared_province=(TextView)findViewById(R.id.txt_shared_province);
        txt_shared_city=(TextView)findViewById(R.id.txt_shared_city);
        shareListView =(ListView)findViewById(R.id.shareListView);
        // Backs the community list; the grid adapter declared further down shadows this name only
        // inside onCreate.
        adapter = new shareAdapter(getBaseContext(), R.layout.listitem_discuss) ;
        Bundle b = getIntent().getExtras();
        gpsProvince = b.getString("gpsProvince");
        gpsCity = b.getString("gpsCity");
        longitude = b.getDouble("lng");
        latitude = b.getDouble("lat");
        locationCode = b.getString("locationCode");
        // Started before the city is resolved, so the query uses the raw GPS province and city.
        new communityAsk().execute(gpsProvince,gpsCity);
        txt_shared_province.setText(gpsProvince);
        try{
            // The stored JSON maps a location code to an object whose "cities" value is a JSON
            // array of objects with a "name". Both sides drop " City" and compare without case, so
            // "Alpha City" matches GPS "alpha"; on a match the view is disabled so its click
            // listener cannot open the dropdown.
            JSONObject obj = new JSONObject(getLocataionData());
            JSONObject proviceDataobj = new JSONObject(obj.getString(locationCode));
            JSONArray cityArray= new JSONArray(proviceDataobj.getString("cities"));
            for (int i = 0; i < cityArray.length(); i++) {
                JSONObject cityObject = new JSONObject(cityArray.getString(i));
                String sampleCity = cityObject.getString("name").replace(" City","");
                if(sampleCity.equalsIgnoreCase(gpsCity.replace(" City",""))){
                    isCityExist = true;
                    txt_shared_city.setEnabled(false);
                    txt_shared_city.setText(cityObject.getString("name"));
                }
            }
            if(!isCityExist){
                setCityDropdown(locationCode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        txt_shared_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap from the current popUpContentsCity.
                popupWindowCity().showAsDropDown(txt_shared_city, -5, 0);
            }
        });
        try{
            // userData is a JSON array; the loop keeps the userid of the last element. If nothing
            // is stored, userid stays null and is sent as the text "null".
            JSONArray arr = new JSONArray(getUserData());
            for(int i = 0; i < arr.length(); i++) {
                JSONObject obj = new JSONObject(arr.getString(i));
                userid = obj.getString("userid");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        grid=(GridView)findViewById(R.id.stickerView);
        ShareGrid adapter = new ShareGrid(share_weather.this, titles, imageId);
        adapter.notifyDataSetChanged();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                // Converts the 0-based grid position into the 1-based sticker number that the
                // share check and the server use.
                selected = position +1;
            }
        });

        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press only previews the sticker; it does not change the selection.
                loadPhoto(position + 1, 150, 150);
                return true;
            }
        });


        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each press replaces pDialog, so the result handler dismisses this one.
                pDialog = new ProgressDialog(share_weather.this);
                pDialog.setMessage("Loading..");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                // Set before validation, so any later checkInternet retry resubmits the share
                // until communityAsk sets "com" again.
                ButtonClick = "share";
                if (!selected.equals(0)){
                    if(txt_shared_city.getText().toString().equalsIgnoreCase("")) {
                        showAlert("Please select City", "");
                        pDialog.dismiss();
                    }else{
                        // Disabled so a second press cannot post twice; submit_share's result
                        // handler enables it again.
                        btn_share.setEnabled(false);
                        api_key = "";
                            // gpsCity holds the dropdown choice if one was made, otherwise the GPS
                            // city.
                            province = gpsProvince;
                            city = gpsCity;
                            desc = txt_desc.getText().toString();
                            wcode = selected;
                            new submit_share().execute();
                        }
                }else{
                    pDialog.dismiss();
                    showAlert("Please select Sticker","");
                }
            }
        });



    }
    /**
     * sticker is the 1-based sticker number. It picks both the asset "stickers/wcode<n>.png" and
     * titles[n-1], so it must be in 1..titles.length.
     */
    private void loadPhoto(int sticker,int width,int height) {

        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background leaves only the rounded layout background visible.
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.alpha(0)));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        ImageView imageView = new ImageView(this);
        TextView txtdesc = new TextView(this);
        LinearLayout ll = new LinearLayout(this);
        InputStream is = null;
        // An IOException is swallowed here, leaving is null.
        try
        {
            is =  this.getResources().getAssets().open("stickers/wcode"+sticker+".png");}
        catch(IOException e){
        }
        Bitmap image = BitmapFactory.decodeStream(is);
        // The bitmap is fully decoded by now, so the stream can be closed.
        try { if (is != null) is.close(); } catch (IOException e) { }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);

        imageView.setImageBitmap(image);
        imageView.setPadding(20,20,20,10);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);
        txtdesc.setText(titles[sticker-1]);
        txtdesc.setPadding(10,10,10,10);
        txtdesc.setLayoutParams(lp2);
        ll.setBackgroundResource(R.drawable.round_bg_popup);
        lp.gravity = Gravity.CENTER;
        ll.setLayoutParams(lp);

        ll.addView(imageView, lp);
        ll.addView(txtdesc, lp);
        builder.addContentView(ll, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.show();
    }

    /**
     * Returns "" when no user data is stored; the caller's JSONArray parse then throws and is
     * caught.
     */
    public String getUserData() {
        SharedPreferences sharedPref = getSharedPreferences("com.pelvabex.panahontv", MODE_PRIVATE);
        return sharedPref.getString("userData", "");
    }
    @Override
    public void onBackPressed() {
        // Returns the province and city of the last validated share, or nulls if none was made.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("province", province);
        returnIntent.putExtra("city", city);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    public void showAlert(String alertmessage,final String todo) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Panahon TV");
        alertDialogBuilder.setMessage(alertmessage).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (todo.equalsIgnoreCase("IntentDrawer")) {
                            finish();
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every touch hides the keyboard before normal dispatch, so tapping outside the
        // description field dismisses it.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        }

        return super.dispatchTouchEvent(ev);
    }

    public PopupWindow popupWindowCity() {

        // Each call builds a new popup; picking a row puts the row's tag, the city name, into the
        // text view and into gpsCity, so the share sends it.
        final PopupWindow popupWindow = new PopupWindow(this);

        ListView listViewCity = new ListView(this);
        listViewCity.setBackgroundColor(Color.WHITE);
        listViewCity.setAdapter(ProvinceAdapter(popUpContentsCity));
        listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                final Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
                fadeInAnimation.setDuration(5);
                v.startAnimation(fadeInAnimation);
                String selectedItemTag = ((TextView)v).getTag().toString();
                txt_shared_city.setText(selectedItemTag);
                gpsCity = selectedItemTag;
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        // Fixed width in pixels; the height wraps the list.
        popupWindow.setWidth(600);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listViewCity);

        return popupWindow;
    }

    /**
     * Builds a fresh TextView per row without reusing convertView. Each entry is split on "::" and
     * its first part serves as both text and tag, so "Alpha::7" shows and tags "Alpha", and an
     * entry without "::" is used whole.
     */
    private ArrayAdapter<String> ProvinceAdapter(String ProvinceArray[]) {

        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, ProvinceArray)
        {
            public View getView(int position, View convertView, ViewGroup parent)
            {

                String[] items = getItem(position).split("::");
                String item = items[0];
                String id = items[0];
                TextView listItem = new TextView(getBaseContext());

                listItem.setText(item);
                listItem.setTag(id);
                listItem.setTextSize(22);
                listItem.setPadding(10,10,10,10);
                listItem.setTextColor(Color.BLACK);

                return listItem;
            }
        };


        return adapter;
    }
    /**
     * Reads the same location structure as onCreate and collects every city name under
     * CodeLocation, in stored order; any parse error leaves popUpContentsCity as it was.
     */
    public void setCityDropdown(final String CodeLocation){
        try{
            CityList =  new ArrayList<String>();
            JSONObject obj = new JSONObject(getLocataionData());
            JSONObject proviceDataobj = new JSONObject(obj.getString(CodeLocation));
            JSONArray cityArray= new JSONArray(proviceDataobj.getString("cities"));
            for (int i = 0; i < cityArray.length(); i++) {
                JSONObject cityObject = new JSONObject(cityArray.getString(i));
                CityList.add(cityObject.getString("name"));
            }
            popUpContentsCity = new String[CityList.size()];
            CityList.toArray(popUpContentsCity);
            popupWindowCity = popupWindowCity();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Shows the up arrow and clears the title; the home item is handled in onOptionsItemSelected.
     */
    private void initialise() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Unlike onBackPressed, the up arrow returns RESULT_OK with no province or city
            // extras.
            case android.R.id.home:
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
        }

        // Returns true for every item, including ones not handled here.
        return true;
    }

    /**
     * Runs after a request returns null and decides whether to show a connection error or rerun
     * the request named by ButtonClick.
     */
    class checkInternet extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... f_url) {
            // A check that finds the network up right after the last one did means the retried
            // request failed too: show the connection error rather than retrying again.
            boolean retried = reachable;
            // Trace: first failure, reachable false so retried is false; connect succeeds,
            // reachable becomes true and the request reruns. If that rerun fails, retried is true
            // and reachable stays false, so the error dialog shows; its "Try again" starts a check
            // with reachable false again.
            reachable = false;
            try {
                URL url = new URL("http://www.google.com");
                // Only the connection is opened; no response is read, so any connect without an
                // exception counts as reachable.
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // If the connection is not made within 1.5 s, an IOException leaves reachable
                // false.
                urlc.setConnectTimeout(1500);
                urlc.connect();
                reachable = !retried;
            } catch (IOException e) {
            }
            return null;
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String file_url) {

            //connection error
            if (!reachable) {
                // Dismissed before the error dialog; "Try again" shows a new progress dialog for
                // the next check.
                pDialog.dismiss();
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(share_weather.this);
                builder.setTitle("Connection Error")
                        .setCancelable(false)
                        .setMessage("Oops! You need internet access to use this application.")
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //check the internet again
                                pDialog = new ProgressDialog(share_weather.this);
                                pDialog.setMessage("Loading..");
                                pDialog.setIndeterminate(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                                new checkInternet().execute();
                            }
                        });
                builder.create().show();

            } else {
                // retry the request that was last started
                if(ButtonClick.equalsIgnoreCase("com")){
                    new communityAsk().execute(gpsProvince,gpsCity);
                } else if(ButtonClick.equalsIgnoreCase("share")){
                    new submit_share().execute();
                }
            }
        }
    }
    /**
     * Sends the values the share button copied into fields, so edits made after the press are not
     * sent.
     */
    class submit_share extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... params) {
            JSONObject json = null;

            try {
                List<NameValuePair> paramss = new ArrayList<NameValuePair>();
                paramss.add(new BasicNameValuePair("api_key", ""));
                paramss.add(new BasicNameValuePair("province", province));
                paramss.add(new BasicNameValuePair("city", city));
                paramss.add(new BasicNameValuePair("description", desc));
                // String concatenation turns wcode 3 into "3" and the Double coordinates into
                // their decimal text.
                paramss.add(new BasicNameValuePair("weather_type", wcode+""));
                paramss.add(new BasicNameValuePair("longitude", longitude+""));
                paramss.add(new BasicNameValuePair("latitude", latitude+""));
                paramss.add(new BasicNameValuePair("userid", userid+""));
                JSONParser jsonParser = new JSONParser();
                json = jsonParser.makeHttpRequest(shareurl, "POST", paramss);
                // If the parser returns null, toString throws, the exception is caught and null is
                // returned, which sends onPostExecute to checkInternet.
                return json.toString();
            }catch (Exception ex){
            }
            return null;
        }


        protected void onPostExecute(String data) {

            if(data != null){
                try {
                    JSONObject jsondata = new JSONObject(data);
                    // Any reply closes the progress dialog. Errcode "703" shows the server's
                    // message, and pressing OK on it closes the screen. Another reply shows its
                    // "response", if any, and the screen stays. The button is enabled again.
                    pDialog.dismiss();
                    if (jsondata.optString("errcode").equalsIgnoreCase("703"))
                    {
                        showAlert(jsondata.getString("response"),"IntentDrawer");
                    }
                    else if (jsondata.has("response")) showAlert(jsondata.getString("response"),"");
                    btn_share.setEnabled(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // The progress dialog stays up and the button disabled until a retry finishes or
                // checkInternet shows its error.
                new checkInternet().execute();
            }
        }
    }
    class communityAsk extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request starts, so a failure of this task is the
            // one checkInternet reruns.
            ButtonClick = "com";

        }

        protected String doInBackground(String... params) {
            JSONObject json = null;

            try {
                List<NameValuePair> paramss = new ArrayList<NameValuePair>();
                // params[0] is the province and params[1] the city; limit is sent empty.
                paramss.add(new BasicNameValuePair("province", params[0]));
                paramss.add(new BasicNameValuePair("city", params[1]));
                paramss.add(new BasicNameValuePair("limit", ""));
                JSONParser jsonParser = new JSONParser();
                // A null result from the parser makes toString throw, which yields null and hands
                // control to checkInternet.
                json = jsonParser.makeHttpRequest(community_ask, "POST", paramss);
                return json.toString();
            }catch (Exception ex){
            }
            return null;
        }


        protected void onPostExecute(String data) {

            if(data != null){
                try {
                    JSONObject obj = new JSONObject(data);
                    // "data" is read as text and parsed again as an array of rows.
                    JSONArray arrData = new JSONArray(obj.getString("data"));
                    String userid = "",firstname ="",sharedate="";
                    // Cleared first so a rerun after checkInternet does not duplicate rows.
                    adapter.clear();
                    for(int i = 0; i < arrData.length(); i++) {
                        JSONObject objDetail = new JSONObject(arrData.getString(i));
                        // This local userid shadows the field, so the id used for sharing is not
                        // changed.
                        userid = objDetail.getString("facebook_id");
                        sharedate = objDetail.getString("date_asked");
                        firstname = objDetail.getString("firstname");
                        adapter.add(new shareItem(userid,sharedate,firstname));
                        adapter.notifyDataSetChanged();
                    }
                    // Attached after filling; on the first run this is what makes the list show
                    // the rows.
                    shareListView.setAdapter(adapter);
                    pDialog.dismiss();

                } catch (Exception e) {
                    // A reply without a "data" array, or a row missing a field, still closes it.
                    pDialog.dismiss();
                }
            }else{
                // The rerun uses the current gpsProvince and gpsCity, which may by then hold a
                // dropdown choice.
                new checkInternet().execute();
            }
        }
    }
}
