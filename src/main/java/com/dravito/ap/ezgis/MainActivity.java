/*
 * Shows the device's current GPS fix, records fixes into a DataGest store, and exports the
 * recorded points as CSV and KML files. Fixes arrive through the GPSGest listener, which appends
 * the fix to dataPos while automatic recording is on, and then redraws the coordinate labels and
 * updates the shared location field. Every onResume reloads config.xml from the data directory, checks
 * permissions and GPS state at most once per instance, and restarts capture when the configured
 * refresh rate has changed. The save button either stores the current fix (manual mode) or toggles
 * continuous recording (automatic mode). The recorded data is also passed to the map and settings
 * screens as a string-list extra.
 */
package com.dravito.ap.ezgis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravito.ap.ezgis.gestion_donnee.DataGest;
import com.dravito.ap.ezgis.gestion_gps.GPSGest;
import com.dravito.ap.ezgis.gestion_gps.PermissionGps;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import uk.me.jstott.jcoord.LatLng;

//Main activity where you can get your location or export file

public class MainActivity extends Activity {

    //Navigation bottom bar
    public BottomNavigationView navigation;


    /**
     * Coordinate labels; in UTM and OSGB modes they hold northing and easting instead of latitude
     * and longitude.
     */
    public TextView latitude;
    public TextView longitude;
    public TextView altitude;
    public TextView precision;

    public TextView time;

    /**
     * Most recent fix known to the activity; it starts as a placeholder whose provider is "Empty",
     * which the save and display code treat as "no signal yet".
     */
    public Location location;
    /**
     * Holds every saved fix and the export name and directory; it lives as long as this activity
     * instance.
     */
    public DataGest dataPos;

    public Button sauvegarderPosition;
    public Button buttonExportPosition;
    public Button buttonRAZ;

    /**
     * Counter label whose text before the first ':' is kept as the prefix when the count is
     * rewritten.
     */
    public TextView nbSave;

    //load data from setting
    public String configMode; //data display format
    /**
     * Selects the coordinate format in refreshDataView: 0 decimal, 1 DMS, 2 UTM, 3 OSGB, 4 WGS84,
     * any other value raw numbers.
     */
    public int configNum; //data display format
    /**
     * Compared against "automatic" and "manual"; it is only set by loadConfig, so it must run
     * before the save button or refreshButtonText reads it.
     */
    public String configReadMode; //reading mode: manual or automatic

    //Load time between update when reading the gps coordinate
    public int gpsRefreshRate =1000;//load from data or 1000 when automatic mode

    public LocationManager locationManager;

    /**
     * Created once per activity; onResume starts it lazily and its listener feeds locationChanged
     * below.
     */
    public GPSGest gps = new GPSGest();

    // A request object
    public AdRequest adRequest2;
    public AdView mAdView2;
    /**
     * Set to true by the first permission or GPS check, so those checks and the prompts they may
     * open happen only once per activity instance.
     */
    public boolean checkGPSJustAsked=false;

    /**
     * True while automatic recording is running; every fix is then saved and the back button will
     * not close the activity.
     */
    public Boolean automaticStarted=false;

    /**
     * Snapshot of the saved data taken just before the map or settings screen is opened.
     */
    public ArrayList<String> dataArrayList;

    /**
     * Full-screen ad shown on export, reset and map navigation, but only when one has already
     * finished loading.
     */
    public InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.georef_main2);

        //navigation = find the navigation bar id
        navigation = findViewById(R.id.navigation);
        // Must be registered before onResume calls setSelectedItemId, so that selecting the home
        // item goes through this listener.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


        latitude = findViewById(R.id.latitude);
        longitude = findViewById(R.id.longitude);
        precision = findViewById(R.id.precision);
        altitude = findViewById(R.id.altitude);
        time = findViewById(R.id.time);

        nbSave = findViewById(R.id.TextNbPos);

        sauvegarderPosition = findViewById(R.id.SavePos);
        buttonExportPosition = findViewById(R.id.exportpos);
        buttonRAZ = findViewById(R.id.ButtonClearPos);

        //ads
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        adRequest2 = new AdRequest.Builder()
                .build();


        mAdView2 = findViewById(R.id.adView);
        mAdView2.loadAd(adRequest2);
        //end ads

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Starts loading the first interstitial right away, so one may be ready by the time the
        // user first exports.
        requestNewInterstitial();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a new ad as soon as one is closed means the next isLoaded() check can
                // succeed again.
                requestNewInterstitial();
            }
        });


        dataPos = new DataGest();

        // Placeholder fix with provider "Empty", so that pressing save before any GPS fix shows
        // the no-signal message instead of storing a meaningless point.
        location = new Location("Empty");

        // Get the location manager and status

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        //LISTENERS//////////////////////////////////////////////////////////

        sauvegarderPosition.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                // Manual mode: one press stores one fix, and only when a real fix (not null, not
                // the "Empty" placeholder) has arrived.
                if (!configReadMode.equals("automatic")) {
                    if ((location == null) || (location.getProvider().equals("Empty"))) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_nosignal_error), Toast.LENGTH_SHORT).show();
                    } else {
                        dataPos.saveNewLocation(location); //simple save when manual mode
                        updateNbData();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_position_saved), Toast.LENGTH_SHORT).show();
                    }
                }

                // Automatic mode: the button toggles recording; actual saving happens in the GPS
                // listener, and stopping also tells gps it is no longer started.
                if (configReadMode.equals("automatic")) {
                    if (!automaticStarted) {
                        automaticStarted = true;
                    } else if (automaticStarted) {
                        automaticStarted = false;
                        gps.setIsStarted(false);

                    }

                    updateNbData();
                    // Switches the label between start and stop to match the new automaticStarted
                    // value.
                    refreshButtonText();
                }

            }
        });


        buttonExportPosition.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Export only makes sense with data, so the filename dialog and the ad appear only
                // when dataPos holds something; otherwise an error toast is shown.
                if (!dataPos.isNull()) {
                    AskFileName(v);
                    //advertisement//
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_export_error), Toast.LENGTH_SHORT).show();
                }
            }
        });


        buttonRAZ.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The confirmation dialog is shown only when there is data to clear, but the
                // interstitial below is tried on every press.
                if (!dataPos.isNull()) {
                    areYouSure(v);
                }

                //advertisement//
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });




        // In automatic mode every fix is appended to dataPos right away; refreshDataView then puts
        // the new fix into the shared location, so manual saves always use the fix on screen.
        gps.setGPSListener(new GPSGest.GPSListener() {

            @Override
            public void locationChanged(Location location) {
                //save it in dataPos if automaticstarted

                if (automaticStarted) {
                    dataPos.saveNewLocation(location);
                    updateNbData();
                }

                // Redraws the labels from gps.bestLocation(), which GPSGest has already set to the
                // fix just received.
                refreshDataView();
            }
        });


        // Called on every creation so the rating helper can count launches.
        AppRater.app_launched(this);

    }


    @Override
    protected void onResume(){
        super.onResume();
        // Keeps the home tab highlighted when returning from the map or settings screen.
        navigation.setSelectedItemId(R.id.navigation_home);

        // Runs before the GPS checks so that configReadMode and gpsRefreshRate are current when
        // capture is (re)started below.
        loadConfigWrapper();//load configuration file

        // On API 23 and up, loadConfigWrapper has usually already run checkPermissions and set the
        // flag, so this mainly runs the GPS check on older versions, once.
        if (!checkGPSJustAsked) {
            checkActiveGPSWrapper(); //simply really check if gps is enabled
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {//continu if there is a provider

            // A mode change to manual made in settings while recording was running stops the
            // recording here.
            if (configReadMode.equals("manual") & automaticStarted) {
                automaticStarted = false;
                gps.setIsStarted(false);
            }

            // A new refresh rate from settings stops the running capture, so that when
            // getProvider() then reports null the block below restarts it with the new rate.
            if(gps.getRefreshRate()!=gpsRefreshRate){
                gps.stopGPS();
            }

            if (gps.getProvider() == null) {
                // Starts capture only when no provider is active, which keeps repeated onResume
                // calls from starting a second capture.
                gps.startCapture(this, locationManager, gpsRefreshRate, dataPos);
            }


        } else {// if gps is disable
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_activategps), Toast.LENGTH_LONG).show();
        }

        // Refreshes the count, which settings or the map screen may have changed.
        updateNbData();

    }

    //pause
    @Override
    protected void onPause() {
        super.onPause();


    }

    //stop the program
    @Override
    protected void onStop() {

        super.onStop();
        // Capture keeps running only while recording; onResume starts it again.
        if (!automaticStarted) {
            gps.stopGPS();
        }

    }


    //exit when press back if automated not activate
    @Override
    public void onBackPressed() {
        // Leaving during automatic recording would end it, so back only shows a toast while
        // recording is on.
        if (!automaticStarted) {
            finish();
        } else {
            //keep open
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_exit), Toast.LENGTH_SHORT).show();
        }
    }

    //Listener navigation menu
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Handled items return true so the tab is shown as selected; unknown ids return false.
            boolean returnV = true;
            switch (item.getItemId()) {
                case R.id.navigation_dashboard:
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                    // The list is taken fresh on every tap so the map shows the points saved so
                    // far.
                    dataArrayList = dataPos.getDataArrayList();
                    Intent mapsIntent = new Intent(getApplicationContext(),
                            MapsActivity.class);
                    mapsIntent.putStringArrayListExtra("data", dataArrayList);
                    startActivity(mapsIntent);
                    return returnV;

                case R.id.navigation_home:
                    return returnV;

                case R.id.navigation_settings:
                    dataArrayList = dataPos.getDataArrayList();
                    Intent settingIntent = new Intent(getApplicationContext(),
                            Setting.class);
                    settingIntent.putStringArrayListExtra("data", dataArrayList);
                    startActivity(settingIntent);
                    return returnV;

            }
            return false;
        }
    };




    //Menu which appear when clicking on option at the top right of the screen
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.georef_menu, menu);

        return true;
    }

    //If options menu selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_howto:
                startActivity(new Intent(this, Howto.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, Setting.class));
                return true;
            default:
                // Unknown items are also reported as handled.
                return true;
        }
    }

    /**
     * Only acts on API 23 and up, and only the first time per instance. With all four permissions
     * missing it asks for all of them; with only location or only storage missing it asks for that
     * pair; when everything is granted it goes straight to the GPS check and the config load.
     */
    public void checkPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //you get here if sdk version is >=23 ie: marshmallow

            if (!checkGPSJustAsked) {
                checkGPSJustAsked = true;
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_CODE_ASK_PERMISSIONS);

                } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_CODE_ASK_PERMISSIONS_GPS); //Demande des permissions GPS
                } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_PERMISSIONS_FILE); //Demande des permissions écriture
                } else {
                    checkActiveGPS(); //Verification que le gps est actif
                    loadConfig(); //load default

                }
            }

        }
    }

    /**
     * Request codes that tell onRequestPermissionsResult which of the three requests is answering.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private final int REQUEST_CODE_ASK_PERMISSIONS_GPS = 124;
    private final int REQUEST_CODE_ASK_PERMISSIONS_FILE = 125;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only grantResults[0] is examined, meaning the first permission in each request: write
        // storage for the combined request, fine location for the GPS one, write storage for the
        // file one.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkActiveGPS(); //Verification que le gps est actif et demander de l'activer
                    // Once storage access is granted, the config file can be read, so settings are
                    // loaded again.
                    loadConfig();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.allow_ezgis_both), Toast.LENGTH_LONG).show();
                }

                break;

            case REQUEST_CODE_ASK_PERMISSIONS_GPS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkActiveGPS(); //Verification que le gps est actif et demander de l'activer
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.allow_ezgis_location), Toast.LENGTH_LONG).show();
                }
                break;

            case REQUEST_CODE_ASK_PERMISSIONS_FILE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadConfig();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.allow_ezgis_data), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * Shows message in a dialog whose single OK button just closes it.
     */
    private void showMessageOKCancel(String message) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }


    //Check if gps is enabled, check also permissions if needed
    public boolean checkActiveGPSWrapper() {

        // On API 23 and up this stays true, because GPS state is then checked inside
        // checkPermissions and not returned here.
        boolean isGPSEnabled = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            // Older versions have no runtime permissions, so the flag is set here and only the GPS
            // state is checked.
            checkGPSJustAsked = true;
            isGPSEnabled = checkActiveGPS();
        }

        return (isGPSEnabled);
    }

    //check if gps is enabled
    public boolean checkActiveGPS() {

        boolean isGPSEnabled = true;

        // Gets the manager again, so this also works when it runs from a permission callback.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //Si n'est pas actif --> envoi sur la page pour l'activer
            Intent gpsIntent = new Intent(MainActivity.this, PermissionGps.class);
            // When the GPS provider is off, the PermissionGps screen is opened in a new task to
            // ask the user to turn it on, and false is returned.
            gpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(gpsIntent);
            isGPSEnabled = false;
        }

        return (isGPSEnabled);
    }

    private void AskFileName(View v) {

        // get prompt view
        LayoutInflater li = LayoutInflater.from(v.getContext());
        // The filename prompt is built from its own layout; the dialog cannot be dismissed by
        // tapping outside it, only by OK or cancel.
        View promptsView = li.inflate(R.layout.promptfilename, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                v.getContext());
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = promptsView
                .findViewById(R.id.editTextDialogUserInput);


        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.info_filename_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // get user input and use it as file name
                                dataPos.setName(userInput.getText().toString());
                                dialog.cancel();
                                exportFile();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.info_filename_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    private void exportFile() {
        // Writes the CSV file and then the KML files, using the current name and directory in
        // dataPos; the single & runs both, and written is false if either could not be written.
        boolean written = dataPos.ecrirefich() & dataPos.ecrireFichierKML();

        // Paths are plain concatenations: with the name "trip" the three files end in trip.csv,
        // trip_Poly.kml and trip_Line.kml inside the data directory.
        String dirFile = dataPos.getDirectory() + dataPos.getName() + ".csv";
        // Asks the media scanner to index each new file so other apps and USB hosts can see it
        // without a reboot.
        MediaScannerConnection
                .scanFile(
                        this,
                        new String[]{dataPos.getDirectory() + dataPos.getName() + ".csv"},
                        null, null);

        MediaScannerConnection
                .scanFile(
                        this,
                        new String[]{dataPos.getDirectory() + dataPos.getName() + "_Poly.kml"},
                        null, null);

        MediaScannerConnection
                .scanFile(
                        this,
                        new String[]{dataPos.getDirectory() + dataPos.getName() + "_Line.kml"},
                        null, null);

        Toast.makeText(
                getApplicationContext(), written ? getResources().getString(R.string.info_export)
                        + dirFile + " + .kml" : getResources().getString(R.string.info_export_failed), Toast.LENGTH_SHORT
        ).show();


    }

    /**
     * On API 23 and up the permission request runs first; loadConfig still runs right away and
     * uses defaults when the file cannot be read yet.
     */
    private void loadConfigWrapper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
            loadConfig(); //load configuration file
        } else {
            loadConfig();
        }
    }

    private void loadConfig() {

        // config.xml is a java.util.Properties XML file stored next to the exported data.
        File settingFile = new File(dataPos.getDirectory() + "/config.xml");
        if (settingFile.exists()) {//read the file
            Properties pr = new Properties();
            try (FileInputStream in = new FileInputStream(settingFile)) {
                pr.loadFromXML(in);
            } catch (IOException e) {
                System.err.println("Unable to load config file.");

            }

            if (pr.getProperty("mode") != null) {
                configMode = pr.getProperty("mode");
            } else {
                configMode = "latlon";
            }

            if (pr.getProperty("nummode") != null) {
                configNum = Integer.parseInt(pr.getProperty("nummode"));
            } else {
                configNum = 0;
            }

            if (pr.getProperty("readmode") != null) {
                configReadMode = pr.getProperty("readmode");
            } else {
                configReadMode = "manual";
            }

            // Manual mode always uses a rate of 1000; only automatic mode reads "refreshrate",
            // falling back to 1000 when it is missing or does not parse, for example "fast".
            if (configReadMode.equals("manual")) {
                gpsRefreshRate = 1000;
            } else //gpsrate automatic
            {
                if (pr.getProperty("refreshrate") != null) {
                    try {
                        gpsRefreshRate = Integer.parseInt(pr.getProperty("refreshrate"));
                    } catch (Exception e) {
                        gpsRefreshRate = 1000;
                    }
                } else {
                    gpsRefreshRate = 1000;
                }
            }

        } else {//set default values
            configMode = "latlon";
            configNum = 0; //degree moins decimal
            configReadMode = "manual"; //manual or automatic
            gpsRefreshRate = 1000;
        }

        // Keeps the save button label in step with the mode that was just loaded.
        refreshButtonText();
    }

    private void updateNbData() {
        // Keeps the text before the first ':' and appends the count; with the label "Saved: 3" and
        // 5 points it becomes "Saved: 5".
        nbSave.setText(nbSave.getText().toString().split(":")[0] + ": " + dataPos.getNbData());
    }

    //update the button text depend of the reading mode selected
    private void refreshButtonText() {

        if (configReadMode.equals("automatic")) {
            if (automaticStarted) {
                sauvegarderPosition.setText(getResources().getString(R.string.main_button_stop));
            } else {
                sauvegarderPosition.setText(getResources().getString(R.string.main_button_start));
            }

        } else {
            sauvegarderPosition.setText(getResources().getString(R.string.main_button_savepos));
        }
    }

    //refresh data when new gps location is found
    private void refreshDataView() {

        Date date = new Date();
        // Only the time of day of the fix is displayed, not its date.
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss");


        Location newLocation = gps.bestLocation();

        // No usable fix yet: every label shows the no-signal text and a toast is raised.
        if ((newLocation == null) || (newLocation.getProvider().equals("Empty"))) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_nosignal_error), Toast.LENGTH_SHORT).show();
            latitude.setText(getResources().getString(R.string.info_nosignal));
            longitude.setText(getResources().getString(R.string.info_nosignal));
            time.setText(getResources().getString(R.string.info_nosignal));
            altitude.setText(getResources().getString(R.string.info_nosignal));
            precision.setText(getResources().getString(R.string.info_nosignal));
        } else {

            // Redraws only when the timestamp of the best fix differs from the stored one;
            // otherwise a no-new-signal toast is shown.
            if (location.getTime() != newLocation.getTime()) {// execute only is new signal

                location = newLocation;

                // jcoord LatLng is needed only for the UTM, OSGB and WGS84 conversions below.
                LatLng latLon = new LatLng(location.getLatitude(), location.getLongitude());

                date.setTime(location.getTime());//set the date /hours from the gps signal


                //set text in the gui for coordinates depending of the reading style
                switch (configNum) {

                    // Having default first does not change matching; every case breaks, so only
                    // configNum values outside 0–4 reach it.
                    default:
                        latitude.setText(Double.toString(location.getLatitude()));
                        longitude.setText(Double.toString(location.getLongitude()));
                        break;

                    case 0: //Décimal

                        latitude.setText(Double.toString(location.getLatitude()) + "°");
                        longitude.setText(Double.toString(location.getLongitude()) + "°");
                        break;

                    case 1: //DMS

                        // Location.convert with FORMAT_SECONDS yields "degrees:minutes:seconds";
                        // 48.5 gives "48:30:0", shown as 48° 30' 0".
                        String[] dms = Location.convert(location.getLatitude(), Location.FORMAT_SECONDS).split(":");

                        latitude.setText(dms[0] + "° " + dms[1] + "' " + dms[2] + "\"");

                        dms = Location.convert(location.getLongitude(), Location.FORMAT_SECONDS).split(":");

                        longitude.setText(dms[0] + "° " + dms[1] + "' " + dms[2] + "\"");
                        break;

                    case 2: //UTM

                        // Northing goes in the latitude label and easting in the longitude label.
                        latitude.setText(Double.toString(latLon.toUTMRef().getNorthing()));
                        longitude.setText(Double.toString(latLon.toUTMRef().getEasting()));
                        break;

                    case 3: //OSGB

                        // Like the CSV export, moves the fix to the OSGB36 datum before taking the
                        // grid reference.
                        latLon.toOSGB36();
                        latitude.setText(Double.toString(latLon.toOSRef().getNorthing()));
                        longitude.setText(Double.toString(latLon.toOSRef().getEasting()));
                        break;

                    case 4: //Wgs84
                        // GPS fixes are already WGS84, so no datum shift is applied.
                        latitude.setText(Double.toString(latLon.getLat()));
                        longitude.setText(Double.toString(latLon.getLng()));
                        break;
                }


                //get metadata
                date.setTime(location.getTime()); //set time
                time.setText(formatter.format(date)); //set date
                altitude.setText(Double.toString(location.getAltitude()));//set altitude
                precision.setText(Float.toString(location.getAccuracy()));//set precision


            } else {
                //no new signal
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_nonewsignal_error), Toast.LENGTH_SHORT).show();
            }

        }

    }

    //window are aou sure you want to forget data???
    private void areYouSure(View v) {

        // get prompt view
        LayoutInflater li = LayoutInflater.from(v.getContext());
        // Dialog that cannot be dismissed by tapping outside; only the yes button clears the data.
        View promptsView = li.inflate(R.layout.prompt_areyousure, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                v.getContext());

        alertDialogBuilder.setView(promptsView);


        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.info_raz_oui),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //remove all data
                                dataPos.razPosition();
                                updateNbData();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.info_raz_non),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * Each call starts a new load into the same interstitial object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
