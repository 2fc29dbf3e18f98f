package com.dravito.ap.ezgis.gestion_gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.dravito.ap.ezgis.R;
import com.dravito.ap.ezgis.gestion_donnee.DataGest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Wraps a fine-accuracy provider and the network provider behind one listener. Network fixes are
 * forwarded only until the first fine fix arrives, after which network updates are removed for the
 * rest of the capture.
 */
public class GPSGest {

    // interface a implementer pour les retours des resultats
    public interface GPSListener {
        /**
         * Called on the location manager's callback thread for every forwarded fix; setGPSListener
         * must be called before startCapture, since both location listeners call it without a null
         * check.
         */
        void locationChanged(Location location);
    }

    private Context context;
    private LocationManager locationManager = null;
    private String providerGPS = null;
    private String providerNetwork = null;
    private boolean gpsWorking = false;
    /**
     * Starts true so that the first fine fix always tries to remove the network listener, even if
     * it was never registered.
     */
    private boolean networkWorking = true;
    /**
     * Holds the last forwarded fix; it keeps the "Empty" provider and no coordinates until a first
     * fix arrives.
     */
    private Location lastLocation = new Location("Empty");

    // gestion du donnee de config
    private String readmode = "manual";
    private int gpsRefreshRate = 1000;
    private Boolean isStarted = false;

    // listener retour des resultats
    private GPSListener listener = null;

    // ecouteur GPS
    private LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // The first fine fix switches the source off the network for good; later fixes
                // skip this block.
                if (networkWorking) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermission(); // gestion de la permission d'utiliser gps
                    }


                    locationManager.removeUpdates(networkListener);
                    networkWorking = false;
                }
                gpsWorking = true;
                lastLocation.set(location);
                listener.locationChanged(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                                     Toast.makeText(context,"GPS out of service" , Toast
                 .LENGTH_SHORT).show();
                    break;

                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                                     Toast.makeText(context,"GPS temporarily unavailable" ,Toast
                 .LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // ecouteur natwork
    private LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes from any other provider are ignored, so only network positions take this path.
            if (location != null && location.getProvider().equals(providerNetwork)) {
                // tant que le gps ne repond pas on utilise la position du reseau
                if (!gpsWorking) {
                    // on diplay la position et les infos pour la carte
                    Toast.makeText(context, context.getResources().getString(R.string.info_coarsesignal), Toast.LENGTH_SHORT).show();

                    lastLocation.set(location);
                    listener.locationChanged(location);

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermission(); // gestion de la permission d'utiliser gps
                    }
                    locationManager.removeUpdates(networkListener);
                    networkWorking = false;
                }

            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    // suivi GPS
    public void startCapture(Context contextAct, LocationManager service, int delay, DataGest datamain) {
        context = contextAct;
        gpsRefreshRate = delay;
        Criteria critere = new Criteria();
        critere.setAccuracy(Criteria.ACCURACY_FINE);
        locationManager = service;
        // With enabledOnly set to true, this is null when no matching provider is enabled, and
        // then nothing is registered.
        providerGPS = locationManager.getBestProvider(critere, true);
        providerNetwork = LocationManager.NETWORK_PROVIDER;


        // si un fournisseur est actif
        if (providerGPS != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission(); // gestion de la permission d'utiliser gps
            }

            // on commence le suivi
            locationManager.requestLocationUpdates(providerGPS, gpsRefreshRate, 0, gpsListener);

            // aide aussi du reseau si il est present
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                locationManager.requestLocationUpdates(providerNetwork, gpsRefreshRate, 0, networkListener);
            networkWorking = true;

        }

    }


    // verification de la permission GPS
    public void checkPermission() {
        if (providerGPS != null) {
            // Results of the permission checks are computed but nothing follows from them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        }
    }


    // periode de rafraichissement du suivi
    public int getRefreshRate() {
        return gpsRefreshRate;
    }

    // chargement de la configuration
    private void loadConfig() {

        // Reads the config from a fixed folder on external storage. If the file is missing,
        // readmode keeps its current value.
        File conf = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "EZ-Localisation" + File.separator + "config.xml");
        if (conf.exists()) {

            // propriété config
            Properties prop = new Properties();

            // chargement fichier
            try (FileInputStream input = new FileInputStream(conf)) {
                prop.loadFromXML(input);
            } catch (IOException e) {
                System.err.println("Unable to load config file.");
            }

            // mode de lecture par defaut
            if (prop.getProperty("readmode") != null)
                readmode = prop.getProperty("readmode");
            else
                readmode = "manual";


        }

    }

    // revoie la derniere localisation connu
    public Location bestLocation() {
        // Returns a copy so that callers cannot change the stored last fix; before any fix it has
        // the "Empty" provider.
        Location location = new Location("Empty");
        location.set(lastLocation);

        return location;
    }

    // arret du gps
    public void stopGPS() {

        // Cleared first so that getProvider reports null once stopped; removing both listeners is
        // harmless if one was never registered. gpsWorking is reset so that a restart shows network
        // fixes again until a fine fix arrives.
        providerGPS = null;
        gpsWorking = false;
        if (locationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission(); // gestion de la permission d'utiliser gps
            }

            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
        }
    }






    public Boolean getIsStarted() {
        return isStarted;
    }

    public void setIsStarted(Boolean isStarted) {
        this.isStarted = isStarted;
    }

    public String getProvider() {
        return providerGPS;
    }

    public void setGPSListener(GPSListener gpsListener) {
        this.listener = gpsListener;
    }
}
