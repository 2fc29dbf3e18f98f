/*
 * Shows a help page in a WebView, loading a French or default HTML asset depending on the device
 * locale, under a bottom navigation bar and a banner ad. A string list from the "data" extra is
 * stored on resume and passed on under the same key when opening the map or settings screen.
 */
package com.dravito.ap.ezgis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

public class Howto extends Activity {

    /**
     * Starts empty, so navigating before any "data" extra arrives forwards an empty list rather
     * than nothing.
     */
    private ArrayList<String> dataArrayList = new ArrayList<String>();

    public BottomNavigationView navigation;

    public AdRequest adRequest2;
    public AdView mAdView2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howto);
        navigation = findViewById(R.id.navigation);
        // The settings item is marked before the listener is attached, so this initial selection
        // does not launch an activity.
        navigation.setSelectedItemId(R.id.navigation_settings);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        adRequest2 = new AdRequest.Builder().build();
        mAdView2 = findViewById(R.id.adView);
        mAdView2.loadAd(adRequest2);

        WebView browser = findViewById(R.id.webview);
        // Matches any locale string containing "fr", such as "fr_FR" or "fr_CA"; every other
        // locale gets the default page.
        if (Locale.getDefault().toString().contains("fr")) {
            browser.loadUrl("file:///android_asset/www/howto_fr.html");
        }
        else {
            browser.loadUrl("file:///android_asset/www/howto.html");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extras are read on every resume, so the list is refreshed each time the activity
        // returns to the foreground.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dataArrayList=extras.getStringArrayList("data");
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Intent navigationIntent;
            boolean selected = false;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    navigationIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // Clears the activities stacked above an existing main screen instead of
                    // piling a new copy on top.
                    navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(navigationIntent);
                    selected=true;
                    break;

                case R.id.navigation_dashboard:
                    navigationIntent = new Intent(getApplicationContext(), MapsActivity.class);
                    navigationIntent.putStringArrayListExtra("data",dataArrayList);
                    startActivity(navigationIntent);
                    selected=true;
                    break;

                case R.id.navigation_settings:
                    navigationIntent = new Intent(getApplicationContext(), Setting.class);
                    navigationIntent.putStringArrayListExtra("data",dataArrayList);
                    startActivity(navigationIntent);
                    selected=true;
                    break;
            }
            // Returns false for any other item id, so the bar does not show that item as selected.
            return selected;
        }
    };

}
