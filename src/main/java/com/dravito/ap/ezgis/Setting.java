/*
 * Shows the settings screen for the coordinate display mode, the read mode and the automatic
 * refresh rate, and keeps them in a Java Properties XML file named config.xml inside the directory
 * that DataGest reports. onCreate binds every widget, builds the file path and then calls
 * initialisation, which either fills the widgets from the file or, on first run, writes the
 * layout's current state as the initial file. saveSetting reads the widgets back into a fresh
 * Properties object, from onPause and after a storage permission grant. The "data" string list
 * taken from the launching intent is passed on to the map, compass and help screens.
 */
package com.dravito.ap.ezgis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravito.ap.ezgis.gestion_boussole.BoussoleGestActivity;
import com.dravito.ap.ezgis.gestion_donnee.DataGest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class Setting extends Activity {

    EditText automatic_refreshrate;
    RadioGroup mode;
    RadioButton seconds,
            latlon,
            utm,
            osref,
            wgs84;

    int nRadioButton = 0;

    RadioButton readmode_manual,
            readmode_automatic;
    public Button    buttonBoussole,
            buttonHelp;

    /**
     * Starts empty and is replaced in onResume by the intent's "data" extra. The click listeners
     * read this field when they fire, so they pass on whatever list is current at that moment.
     */
    private ArrayList<String> dataArrayList = new ArrayList<String>();

    DataGest datagest = new DataGest();
    String  directory;
    /**
     * Holds a placeholder path until onCreate points it at config.xml, before initialisation or
     * saveSetting can use it.
     */
    File file = new File("tmp");

    /**
     * Compared against the request code in onRequestPermissionsResult; a result with any other
     * code is ignored.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    public AdRequest adRequest;
    public AdView mAdView6;

    public BottomNavigationView   navigation;


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected; an unknown item id returns false
            // and leaves the selection unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // If MainActivity is already in the task, the activities stacked above it are
                    // finished instead of a second copy being added on top.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    return true;
                case R.id.navigation_dashboard:
                    Intent mapsIntent = new Intent(getApplicationContext(), MapsActivity.class);
                    mapsIntent.putStringArrayListExtra("data", dataArrayList);
                    startActivity(mapsIntent);
                    return true;
                case R.id.navigation_settings:
                    Intent configIntent = new Intent(getApplicationContext(), Setting.class);
                    startActivity(configIntent);
                    return true;
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.georef_config);

        navigation = findViewById(R.id.navigation);
        // The selection is set before the listener is attached, so highlighting the settings tab
        // here does not start another settings screen.
        navigation.setSelectedItemId(R.id.navigation_settings);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        buttonBoussole = findViewById(R.id.boussole);
        buttonHelp = findViewById(R.id.action_howto);

        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        AdView mAdView6 = findViewById(R.id.adView6);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView6.loadAd(adRequest);

        seconds = findViewById(R.id.modeseconds);
        latlon = findViewById(R.id.modelatlon);
        utm = findViewById(R.id.modeutm);
        osref = findViewById(R.id.modeosref);
        wgs84 = findViewById(R.id.modewgs84);
        mode = findViewById(R.id.modereception);

        automatic_refreshrate = findViewById(R.id.editTextrefreshtime);
        // Digits and a decimal point are accepted. The text is saved exactly as typed, so it can
        // be empty or a fraction.
        automatic_refreshrate.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        readmode_automatic = findViewById(R.id.readmodecontinu);
        readmode_manual = findViewById(R.id.readmodepoint);

        directory = datagest.getDirectory();
        // The path is built by plain string concatenation, so config.xml lands inside the
        // directory only if getDirectory() ends with a separator.
        file = new File(directory+"config.xml");

        try {
            // This must run after every radio button and the edit text are bound, because both
            // loading and the first-run save read or set them. An IOException thrown while
            // creating the file on first run is only printed.
            initialisation();
        } catch (IOException e) {
            e.printStackTrace();
        }
        buttonBoussole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent compasIntent = new Intent(getApplicationContext(), BoussoleGestActivity.class);
                compasIntent.putStringArrayListExtra("data", dataArrayList);
                startActivity(compasIntent);
            }
        });
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent howToIntent = new Intent(getApplicationContext(), Howto.class);
                howToIntent.putStringArrayListExtra("data", dataArrayList);
                startActivity(howToIntent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras present but without a "data" key make getStringArrayList return null, and that
        // null then replaces the list.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            dataArrayList = extras.getStringArrayList("data");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // On API 23 and later, settings are written only if storage permission is already
            // granted; otherwise the changes made on this screen are not saved. Below API 23 the
            // write is attempted unconditionally.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    saveSetting();}
            }else
                {
                   saveSetting();
                }
                }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog's OK button only dismisses it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }




    private void initialisation() throws IOException {
        // When there is no file, the values written come from the layout's initial widget states,
        // not from the defaults applied below.
        if(!file.exists())
        {saveSetting();
        } else {

            Properties properties = new Properties();
            // A read or parse failure is only logged. The Properties object then stays empty, so
            // every default below applies.
            try (FileInputStream in = new FileInputStream(file)) {
                properties.loadFromXML(in);
            } catch (IOException e) {
                System.err.println("Unable to load config file.");
            }

            // A missing mode selects latlon. A present but unrecognised value matches no branch,
            // so the radio group keeps its layout state.
            if(properties.getProperty("mode") !=null) {
                if (properties.getProperty("mode").equals("latlon")) {
                    latlon.setChecked(true);
                } else if (properties.getProperty("mode").equals("seconds")) {
                    seconds.setChecked(true);
                } else if (properties.getProperty("mode").equals("utm")) {
                    utm.setChecked(true);
                } else if (properties.getProperty("mode").equals("osref")) {
                    osref.setChecked(true);
                } else if (properties.getProperty("mode").equals("wgs84")) {
                    wgs84.setChecked(true);
                }
            }else
                {
                    latlon.setChecked(true);
                }

                if(properties.getProperty("refreshrate") != null) {
                   automatic_refreshrate.setText(properties.getProperty("refreshrate"));
                }else
                    {
                       // With no stored rate the field shows 1000.
                       automatic_refreshrate.setText("1000");
                    }


                if(properties.getProperty("readmode") !=null) {
                    // Any stored value other than "automatic", including an empty string, selects
                    // manual.
                    if (properties.getProperty("readmode").equals("automatic")) {
                        readmode_automatic.setChecked(true);
                    } else {
                        readmode_manual.setChecked(true);
                    }
                }else
                    {
                        readmode_manual.setChecked(true);
                    }

        }
    }

    private void saveSetting() throws IOException {
        System.out.println("FILE PATH :: "+file.getPath());
        // mkdir creates only the last path level and its result is not checked; a missing parent
        // makes the later write fail into the catch below.
        File directoryFile = new File(directory);
        if(!directoryFile.exists())
        {
            directoryFile.mkdir();
        }
        Properties properties = new Properties();
        if(!file.exists())
        {file.createNewFile();
        }

            // save mode de réception
            if (latlon.isChecked()) {
                properties.setProperty("nummode", "0");
                properties.setProperty("mode", "latlon");
            } else if (seconds.isChecked()) {
                properties.setProperty("nummode", "1");
                properties.setProperty("mode", "seconds");
            } else if (utm.isChecked()) {
                properties.setProperty("nummode", "2");
                properties.setProperty("mode", "utm");
            } else if (osref.isChecked()) {
                properties.setProperty("nummode", "3");
                properties.setProperty("mode", "osref");
            } else if (wgs84.isChecked()) {
                properties.setProperty("nummode", "4");
                properties.setProperty("mode", "wgs84");
            } else {
                properties.setProperty("nummode", "0");
                properties.setProperty("mode", "latlon");
            }

            //save readmode
            if(readmode_automatic.isChecked())
            {
                properties.setProperty("readmode", "automatic");
            }else
            {
                properties.setProperty("readmode", "manual");
            }

            //save refresh rate
            properties.setProperty("refreshrate", automatic_refreshrate.getText().toString());


        try (FileOutputStream out = new FileOutputStream(file)) {

            // The whole file is rewritten each time, with "---config---" as the XML comment. A
            // write failure is logged and not rethrown to the caller.
            properties.storeToXML(out, "---config---");

            System.out.println("CONFIG SAVE ::: "+file.getPath()+file.getName());
            // A media scan is requested so the updated file becomes visible to other apps and to a
            // connected computer without waiting for the next system scan; no completion callback
            // is used.
            MediaScannerConnection.scanFile(this  /* Context */,
                    new String[]{file.getPath()} /* paths to scan */,
                    null /* mime types (null => inferred from extension) */,
                    null /* MediaScannerConnection.OnScanCompletedListener */  );

        } catch (IOException e) {
            System.err.println("Unable to write config file.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty grantResults array means the request was cancelled. Only the first
                // permission's result is checked before saving.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        saveSetting();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

}
