/*
 * Shows lists of recorded coordinate strings on a Google map as markers, a green polyline and/or a
 * red polygon, depending on three checkboxes. The data comes either from the "data" extra passed
 * by the previous activity, kept as the current set, or from a file chosen in the file spinner and
 * read by DataGest. A second spinner changes the map type, and a third decides whether a new file
 * selection clears the map or adds to it. All drawing goes through drawMapData, which does nothing
 * until onMapReady has stored the map, so data picked earlier is drawn once the map arrives.
 * Banner and interstitial ads are loaded at creation, and the bottom navigation bar leads to the
 * main and settings screens.
 */
package com.dravito.ap.ezgis;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dravito.ap.ezgis.gestion_donnee.DataGest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    public AdRequest adRequest;
    public AdView mAdView;
    /**
     * Interstitial shown when leaving for the home screen; it is reloaded after every close so a
     * loaded one is usually ready.
     */
    public InterstitialAd mInterstitialAd;

    private GoogleMap mMap;
    /**
     * List currently drawn on the map; selections replace the reference rather than filling the
     * list.
     */
    private ArrayList<String> dataArrayList = new ArrayList<>();
    /**
     * Data received through the intent extras; after a selection of the current entry it and
     * dataArrayList point to the same list object.
     */
    private ArrayList<String> currentDataArray = new ArrayList<>();
    private DataGest dataGest = new DataGest();
    /**
     * Prefix of marker titles, followed by the entry index, e.g. "Data Saved n°3" for the fourth
     * point.
     */
    public String markerName = "Data Saved n°";

    public BottomNavigationView navigation;

    public Spinner spinnerListFile;
    public Spinner spinnerMapType;
    public Spinner selectOrAddSpinner;
    public CheckBox checkbox_marker;
    public CheckBox checkbox_line;
    public CheckBox checkbox_polygon;
    public LinearLayout checkbox;

    public Button buttonLoadDataMap;

    /**
     * Request code sent with the storage permission request.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * INITIALISATION DE L'ACTIVITE
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);


        /**
         * -------------------------------------
         * ---- GESTION BOTTOMNAVIGATIONVIEW ---
         * -------------------------------------
         */
        navigation = findViewById(R.id.navigation);
        // Selected before the listener is attached in onResume, so highlighting the map tab here
        // does not trigger any navigation.
        navigation.setSelectedItemId(R.id.navigation_dashboard);


        /**
         * -------------------------------
         * ---- INIT PUBLICITE -----------
         * -------------------------------
         */
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        adRequest = new AdRequest.Builder().build();
        mAdView = findViewById(R.id.adViewGoogleMap);
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The first interstitial is requested now; the listener below requests a new one each time
        // the shown one is closed.
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        spinnerListFile = findViewById(R.id.spinnerListFile);
        spinnerMapType = findViewById(R.id.spinnerMapType);
        selectOrAddSpinner = findViewById(R.id.selectoradd);
        checkbox_marker = findViewById(R.id.map_checkbox_marker);
        checkbox_line = findViewById(R.id.map_checkbox_line);
        checkbox_polygon = findViewById(R.id.map_checkbox_polygon);
        checkbox = findViewById(R.id.linearCheckBox);

        // items onSelect
        spinnerListFile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (spinnerListFile.toString() != null) {
                    // Donnees courantes
                    if(spinnerListFile.getSelectedItemPosition() == 0) {
                        dataArrayList = currentDataArray;
                    }
                    // Fichiers directory
                    else
                    {
                        // The selected file name is passed to DataGest; an empty result is
                        // reported as a loading error, and the map is then cleared with nothing
                        // drawn in clear mode.
                        dataArrayList = dataGest.lireFichierData(spinnerListFile.getSelectedItem().toString());
                        if (dataArrayList.size() == 0) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.info_errorLoadingDataFile),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.info_fileDataLoaded),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Marker title prefix follows the selection, e.g. file "track" gives titles "track
                // n°0", "track n°1"…
                markerName = spinnerListFile.getSelectedItem().toString() + " n°";

                Boolean doClear = true;
                // Position 1 of the select-or-add spinner means adding to the existing drawings;
                // any other position clears the map first.
                if(selectOrAddSpinner.getSelectedItemPosition() == 1) {
                    doClear = false;
                }
                // The camera moves to the last point of the newly drawn data.
                drawMapData(doClear, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerMapType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String strMapType = spinnerMapType.toString();

                // mMap is null until onMapReady runs, so a type picked earlier throws and is
                // swallowed here; that choice is not applied later.
                try
                {
                    if (strMapType != null) {
                        // Positions 0 to 3 map to normal, satellite, terrain and hybrid; other
                        // positions leave the type unchanged.
                        if(position == 0) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                        else if(position == 1) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        }
                        else if(position == 2) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        }
                        else if(position == 3) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                    }
                }
                catch(Exception ex)
                {
                    // la map n'est peut-etre pas encore prete
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Toggling any layer always clears and redraws everything, ignoring the add mode, and
        // keeps the camera where it is.
        checkbox_marker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mMap !=null) {
                    drawMapData(true, false);
                }
            }
        });
        checkbox_line.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mMap !=null) {
                    drawMapData(true, false);
                }
            }
        });
        checkbox_polygon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mMap !=null) {
                    drawMapData(true, false);
                }
            }
        });


        // Try to obtain the map from the SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered asynchronously to onMapReady, which stores it and performs the
        // first drawing.
        mapFragment.getMapAsync(this);

    }

    /**
     * REPRISE DE L'ACTIVITE
     *
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Attached here rather than in onCreate, after the initial tab selection has been set.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Remplir le spinner des fichiers
        initSpinnerListFile();


        // Recuperer les données de l'activite precedente
        Bundle extras = getIntent().getExtras();
        // The same intent is read on every resume, so coming back to this screen replaces any
        // loaded file with the extras data and redraws it in clear mode.
        if (extras != null) {
            dataArrayList = extras.getStringArrayList("data");
            currentDataArray = dataArrayList;
            // Titles for the extras data read "n°0", "n°1"…
            markerName = "n°";

            // Dessiner les données sur la map
            drawMapData(true, true);
        }
    }

    /**
     * REMPLIR LE SPINNER AVEC LA LISTE DES FICHIERS
     *
     */
    private void initSpinnerListFileWrapper(){
        // Storage reading needs a runtime permission from Android M on; older versions grant it at
        // install, so the list is built directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Verification de la permission de lecture
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showMessageOKCancel(getResources().getString(R.string.info_permission_readdata),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(getParent(),
                                            new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            });
                    // With a rationale shown, the permission request waits for the OK button of
                    // the dialog.
                    return;
                }
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
        else {
            initSpinnerListFile();
        }
    }
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // OK runs the given listener; Cancel only dismisses the dialog.
        new AlertDialog.Builder(this.getApplicationContext())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private void initSpinnerListFile() {
        String[] listFilesTrue = dataGest.listerRepertoire();

        // One slot more than the directory listing, for the "current data" entry; a null listing
        // gives an array of length 1.
        String[] listFiles = new String[(listFilesTrue != null ? listFilesTrue.length : 0)+1];
        listFiles[0] = getResources().getString(R.string.info_listFile_Current);

        if(listFilesTrue != null) {
            // File names are shifted by one, e.g. files {a, b} give {current, a, b}.
            for(int i = 1; i < listFiles.length; i++) {
                listFiles[i] = listFilesTrue[i-1];
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, listFiles);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerListFile.setAdapter(dataAdapter);
    }

    /**
     * GESTIONNAIRE BOTTOMNAVIGTIONVIEW
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the item as selected; false for other ids leaves the selection
            // unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // The interstitial is only shown when already loaded, and navigation continues
                    // either way.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP reuses an existing MainActivity in the task and finishes the
                    // activities above it, instead of stacking a new copy.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    return true;
                case R.id.navigation_dashboard:
                    // Already on the map screen, so the tab is just kept selected.
                    return true;
                case R.id.navigation_settings:
                    Intent settingIntent = new Intent(getApplicationContext(), Setting.class);
                    // The settings screen receives whatever list is currently displayed, file or
                    // extras data.
                    settingIntent.putStringArrayListExtra("data", dataArrayList);
                    startActivity(settingIntent);
                    return true;
            }
            return false;
        }
    };


    /**
     * INITIALISATION DE LA MAP
     *
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            if (mMap != null) {
                setUpMap();
            }
        }
    }
    private void setUpMap() {
    }

    /**
     * DESSINER LES DONNEES SUR LA MAP
     * Parametre boolean 'movingCamera' si tu veux et/ou non déplacer la caméra
     * sur la position du Marqueur pendant son affichage
     */
    public void setNewMapMarker(boolean movingCamera){
        // Holds the last parsed point after the loop, so the camera ends on the last entry; the
        // zero values are only a start and are overwritten by the first entry.
        double[] latlng = new double[2];

        if(mMap !=null) {
            if(dataArrayList.size()>0) {
                // init latlng
                latlng[0] = 0;
                latlng[1] = 0;


                // creer les marqueurs
                for(int i = 0; i < dataArrayList.size(); i++){

                    // Each string entry is converted by DataGest into a latitude/longitude pair;
                    // one marker per entry, titled with its index.
                    latlng = dataGest.getLatLngFromDataArrayList(dataArrayList.get(i));
                    mMap.addMarker(new MarkerOptions().position(new LatLng(latlng[0], latlng[1])).title(markerName+i));
                }

                // Pour centrer et zoomer sur le dernier marqueur
                if(movingCamera) {
                    mapMoveCamera(latlng[0], latlng[1]);
                }
            }
        }
    }

    public void setNewLineMarker(boolean movingCamera){
        double[] latlng = new double[2];
        PolylineOptions rideLine;
        if(mMap !=null) {

            rideLine = new PolylineOptions();

            if(dataArrayList.size()>0) {
                // init latlng
                latlng[0] = 0;
                latlng[1] = 0;

                // Green, 8-pixel-wide line through all points in list order.
                rideLine.color(Color.GREEN);
                rideLine.width(8);

                // creer les marqueurs
                for(int i = 0; i < dataArrayList.size(); i++){

                    latlng = dataGest.getLatLngFromDataArrayList(dataArrayList.get(i));
                    // Only the first and last points get markers; with a single entry both
                    // conditions hold for index 0, giving one marker and a one-point line.
                    if(i == 0 || i == dataArrayList.size()-1 ) {
                        mMap.addMarker(new MarkerOptions().position(new LatLng(latlng[0], latlng[1])).title(markerName + i));
                    }
                    rideLine.add(new LatLng(latlng[0], latlng[1]));
                }

                // add polyline
                mMap.addPolyline(rideLine);

                // Pour centrer et zoomer sur le dernier marqueur
                if(movingCamera) {
                    mapMoveCamera(latlng[0], latlng[1]);
                }
            }
        }
    }

    public void setNewPolygonMarker(boolean movingCamera){
        double[] latlng = new double[2];
        PolygonOptions polygonLine;
        if(mMap !=null) {

            polygonLine = new PolygonOptions();

            if(dataArrayList.size()>0) {
                // init latlng
                latlng[0] = 0;
                latlng[1] = 0;

                // Black 4-pixel outline with red fill; Google Maps closes the outline from the
                // last point back to the first.
                polygonLine.strokeColor(Color.BLACK);
                polygonLine.strokeWidth(4);
                polygonLine.fillColor(Color.RED);

                // creer les marqueurs
                for(int i = 0; i < dataArrayList.size(); i++){

                    latlng = dataGest.getLatLngFromDataArrayList(dataArrayList.get(i));
                    // As for the line, only the endpoints are marked.
                    if(i == 0 || i == dataArrayList.size()-1 ) {
                        mMap.addMarker(new MarkerOptions().position(new LatLng(latlng[0], latlng[1])).title(markerName + i));
                    }
                    polygonLine.add(new LatLng(latlng[0], latlng[1]));
                }

                // add polygon
                mMap.addPolygon(polygonLine);

                // Pour centrer et zoomer sur le dernier marqueur
                if(movingCamera) {
                    mapMoveCamera(latlng[0], latlng[1]);
                }
            }
        }
    }

    public void mapMoveCamera(double lat, double lng) {
        if(mMap !=null) {
            // The centre jumps instantly, then the zoom to level 15 is animated.
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
            CameraUpdate zoom=CameraUpdateFactory.zoomTo(15);

            mMap.moveCamera(center);
            mMap.animateCamera(zoom);
        }
    }

    /**
     * Layers are appended in the order markers, line, polygon, so with several boxes checked the
     * endpoints get duplicate markers, e.g. markers plus line gives two markers each on the first
     * and last point.
     */
    public void drawMapData(boolean doClear, boolean movingCamera) {
        if(mMap !=null) {
            // Without clearing, the new data is drawn over what is already on the map.
            if(doClear) {
                mMap.clear();
            }
            if(checkbox_marker.isChecked()){
                setNewMapMarker(movingCamera);
            }
            if(checkbox_line.isChecked()){
                setNewLineMarker(movingCamera);
            }
            if(checkbox_polygon.isChecked()){
                setNewPolygonMarker(movingCamera);
            }
        }
    }
    /**
     * Same drawing as the overload above, after storing the map; onMapReady uses it so that later
     * calls find mMap set.
     */
    public void drawMapData(GoogleMap map, boolean doClear, boolean movingCamera) {
        mMap = map;
        if(mMap !=null) {
            if(doClear) {
                mMap.clear();
            }
            if(checkbox_marker.isChecked()){
                setNewMapMarker(movingCamera);
            }
            if(checkbox_line.isChecked()){
                setNewLineMarker(movingCamera);
            }
            if(checkbox_polygon.isChecked()){
                setNewPolygonMarker(movingCamera);
            }
        }
    }

    private void requestNewInterstitial() {
        // A fresh request is built for each load.
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The my-location layer requires one of the two location permissions; without either it is
        // left off.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        // The data is drawn with or without a location permission; only the location dot needs one.
        Boolean doClear = true;
        // Select-or-add position 1 keeps existing drawings, as in the file spinner listener.
        if(selectOrAddSpinner.getSelectedItemPosition() == 1) {
            doClear = false;
        }
        drawMapData(googleMap, doClear, true);
    }
}
