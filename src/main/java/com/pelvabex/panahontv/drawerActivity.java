package com.pelvabex.panahontv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

/**
 * Home screen: HomeFragment in the content frame, and a side drawer with Home and My Account.
 * HomeFragment calls changeBg to colour the screen after the weather it shows.
 */
public class drawerActivity extends AppCompatActivity {

    DrawerLayout drawer_layout;
    LinearLayout drawer_menu;
    TextView drawer_home, drawer_my_account;
    HomeFragment homeFragment;
    boolean gpsChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer);

        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer_menu = (LinearLayout) findViewById(R.id.drawer_menu);
        drawer_home = (TextView) findViewById(R.id.drawer_home);
        drawer_my_account = (TextView) findViewById(R.id.drawer_my_account);

        // replace, and at once: a HomeFragment the system restored after a recreation is removed
        // before it makes its view, so homeFragment is the one on screen.
        homeFragment = new HomeFragment(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, homeFragment)
                .commitNow();

        drawer_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_layout.closeDrawer(drawer_menu);
            }
        });
        drawer_my_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(drawerActivity.this, myAccount.class);
                startActivity(intent);
            }
        });

        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The floating button lives on the activity's content view, above the drawer:
                // its menu closes and the button moves aside with the drawer.
                FloatingActionMenu menu = HomeFragment.getActionMenu();
                if (menu.isOpen()) {
                    menu.close(true);
                }
                HomeFragment.getActionButton().setTranslationX(slideOffset * drawerView.getWidth());
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's view (and the handler checkGPS posts to) exists once super.onStart has
        // run. The polling thread is started only the first time.
        if (!gpsChecking) {
            gpsChecking = true;
            homeFragment.checkGPS();
        }
    }

    /**
     * code is a weather code "1" to "11", "storm", or "13" for no forecast. Other codes leave
     * the background as it is.
     */
    public void changeBg(String code) {
        int color;
        switch (code) {
            case "1":
                color = R.color.bg_weather_1;
                break;
            case "2":
                color = R.color.bg_weather_2;
                break;
            case "3":
                color = R.color.bg_weather_3;
                break;
            case "4":
                color = R.color.bg_weather_4;
                break;
            case "5":
                color = R.color.bg_weather_5;
                break;
            case "6":
                color = R.color.bg_weather_6;
                break;
            case "7":
                color = R.color.bg_weather_7;
                break;
            case "8":
                color = R.color.bg_weather_8;
                break;
            case "9":
                color = R.color.bg_weather_9;
                break;
            case "10":
                color = R.color.bg_weather_10;
                break;
            case "11":
                color = R.color.bg_weather_11;
                break;
            case "storm":
                color = R.color.bg_storm;
                break;
            case "13":
                color = R.color.bg_no_forecast;
                break;
            default:
                return;
        }
        // The fragment's own view is coloured: it fills the content frame and would hide a
        // colour set on the frame.
        View content = homeFragment.getView();
        if (content != null) {
            content.setBackgroundColor(getResources().getColor(color));
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the GPS polling thread of the fragment.
        homeFragment.running = false;
        super.onDestroy();
    }
}
