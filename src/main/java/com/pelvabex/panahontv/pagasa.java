/*
 * A screen with a toolbar whose up arrow is on and whose title is empty, and one ImageView that an
 * ImageLoader fills from a fixed address once the layout is set.
 */
package com.pelvabex.panahontv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.pelvabex.panahontv.utils.ImageLoader;

/**
 * Shows the latest satellite image. Up and back both return RESULT_OK, which makes the home
 * screen reload its community list.
 */
public class pagasa extends AppCompatActivity {

    private static final String satelliteUrl = "http://forecast.example/weather/satellite.png";
    ImageView img_satellite;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagasa);
        // Runs after setContentView, since the toolbar it looks up lives in that layout.
        initialise();
        img_satellite = (ImageView) findViewById(R.id.img_satellite);
        imageLoader = new ImageLoader(this);
        imageLoader.DisplayImage(satelliteUrl, img_satellite);
    }

    private void initialise() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Guards setDisplayHomeAsUpEnabled and setTitle in case no action bar was installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
        }
        // Every item counts as handled, but only the up arrow sets a result and finishes.
        return true;
    }

    @Override
    public void onBackPressed() {
        // An empty intent: the caller gets only the result code, no extras.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
