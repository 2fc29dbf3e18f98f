/*
 * Covers the main screen's start-up, live position display, manual saving and automatic recording
 * under Robolectric. fix() pushes a simulated fix 2 s after the previous one and idles the looper
 * so the activity sees it. config() writes config.xml as a Properties XML file, and a pause/resume
 * of the stored controller makes MainActivity load it again. The later tests also drive GPSGest
 * directly to check its provider switching.
 */
package com.dravito.ap.ezgis;

import static android.Manifest.permission.*;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.dravito.ap.ezgis.gestion_donnee.DataGest;
import com.dravito.ap.ezgis.gestion_gps.GPSGest;
import com.dravito.ap.ezgis.gestion_gps.PermissionGps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/** Issue 3: start, live position, manual save and automatic recording on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PositionScreenTest {

    private static final String[] PERMS =
            {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * config.xml lives in the DataGest directory, which is where MainActivity loads its settings
     * from.
     */
    private final File conf = new File(new DataGest().getDirectory(), "config.xml");
    private LocationManager lm;
    private ActivityController<MainActivity> ctl;
    /**
     * Base timestamp in ms. Each fix() adds 2000, so successive fixes are always 2 s apart.
     */
    private long time = 1_600_000_000_000L;

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Arguments alternate key, value; an odd count would read past the end of the array.
     */
    private void config(String... kv) throws Exception {
        conf.getParentFile().mkdirs();
        Properties p = new Properties();
        for (int i = 0; i < kv.length; i += 2) p.setProperty(kv[i], kv[i + 1]);
        try (FileOutputStream out = new FileOutputStream(conf)) {
            p.storeToXML(out, null);
        }
    }

    private MainActivity start() {
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        return ctl.get();
    }

    private Location fix(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(35);
        l.setAccuracy(5);
        l.setTime(time += 2000);
        l.setElapsedRealtimeNanos(time * 1_000_000); // the shadow keeps the 1000 ms interval
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }

    private static String[] shown(MainActivity a) {
        return new String[]{a.latitude.getText().toString(), a.longitude.getText().toString(),
                a.altitude.getText().toString(), a.precision.getText().toString(), a.time.getText().toString()};
    }

    @Test
    public void startAsksForPermissionsWhenNotGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        // With permissions denied, start-up requests all four at once.
        List<String> asked = Arrays.asList(shadowOf(start()).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(PERMS)));
    }

    @Test
    public void gpsOffOpensPermissionGpsWhoseButtonsOpenSettingsOrClose() {
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        // With GPS disabled, start-up launches PermissionGps instead of waiting for fixes.
        Intent prompt = shadowOf(start()).getNextStartedActivity();
        assertEquals(PermissionGps.class.getName(), prompt.getComponent().getClassName());
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // A fresh PermissionGps is built for each button, because every choice finishes the
            // activity.
            PermissionGps p = Robolectric.buildActivity(PermissionGps.class, prompt).setup().get();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(p).getNextStartedActivity();
            // Only the positive button opens the location-source settings. The negative button
            // starts nothing, and both finish the screen.
            assertEquals(button == AlertDialog.BUTTON_POSITIVE ? Settings.ACTION_LOCATION_SOURCE_SETTINGS : null,
                    next == null ? null : next.getAction());
            assertTrue(p.isFinishing());
        }
    }

    @Test
    public void gpsFixIsShownWhenItArrives() {
        MainActivity a = start();
        Location l = fix(GPS_PROVIDER, 48.858222, 2.2945);
        String hms = new SimpleDateFormat("HH:mm:ss").format(new Date(l.getTime()));
        // Latitude and longitude get a degree sign. Altitude and accuracy are shown as plain
        // floats, and the time in local HH:mm:ss.
        assertArrayEquals(new String[]{"48.858222°", "2.2945°", "35.0", "5.0", hms}, shown(a));
    }

    @Test
    public void networkFixIsShownUntilTheFirstGpsFix() {
        MainActivity a = start();
        fix(NETWORK_PROVIDER, 45.5, 4.25);
        // A network fix is shown with a coarse-signal toast while no GPS fix has arrived.
        assertEquals(app.getString(R.string.info_coarsesignal), ShadowToast.getTextOfLatestToast());
        assertEquals("45.5°", a.latitude.getText().toString());
        fix(GPS_PROVIDER, 48.858222, 2.2945);
        // The first GPS fix removes the network request, so later network fixes do not replace the
        // display.
        assertTrue(shadowOf(lm).getLocationRequests(NETWORK_PROVIDER).isEmpty());
        fix(NETWORK_PROVIDER, 45.5, 4.25);
        assertEquals("48.858222°", a.latitude.getText().toString());
    }

    @Test
    public void fiveDisplayFormats() throws Exception {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            MainActivity a = start();
            List<String[]> out = new ArrayList<>();
            for (int mode = 0; mode < 5; mode++) {
                config("nummode", "" + mode);
                // The pause/resume cycle makes the activity reload config.xml with the new
                // nummode.
                ctl.pause().resume();
                if (mode < 3) fix(GPS_PROVIDER, 48.858222, 2.2945);
                // Ordnance Survey's worked example, 651409.903 E, 313177.270 N, moved from OSGB36 to
                // WGS84 by the Helmert transform
                else fix(GPS_PROVIDER, 52.6579786, 1.7160519);
                out.add(shown(a));
            }
            assertEquals("48.858222°", out.get(0)[0]);
            assertEquals("2.2945°", out.get(0)[1]);
            // DMS for 48.858222: 0.858222×60 = 51.49332 gives 51', and 0.49332×60 = 29.5992". For
            // 2.2945: 0.2945×60 = 17.67 gives 17', and 0.67×60 = 40.2".
            assertEquals("48° 51' 29.5992\"", out.get(1)[0]);
            assertEquals("2° 17' 40.2\"", out.get(1)[1]);
            // UTM shows northing then easting in metres for the Paris fix, within 1 m.
            assertNear(5411935.1, 448251.8, 1, out.get(2));
            assertNear(313177.270, 651409.903, 1, out.get(3));
            // Mode 4 shows the raw decimals with no degree sign.
            assertEquals("52.6579786", out.get(4)[0]);
            assertEquals("1.7160519", out.get(4)[1]);
        } finally {
            Locale.setDefault(saved);
        }
    }

    private static void assertNear(double lat, double lng, double delta, String[] shown) {
        assertEquals(lat, Double.parseDouble(shown[0]), delta);
        assertEquals(lng, Double.parseDouble(shown[1]), delta);
    }

    @Test
    public void manualSaveWithoutFixShowsNoSignal() {
        MainActivity a = start();
        a.sauvegarderPosition.performClick();
        // Saving before any fix only shows the no-signal toast; nothing is stored.
        assertEquals(app.getString(R.string.info_nosignal_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.dataPos.getNbData());
    }

    @Test
    public void twoManualSavesStoreTheTwoFixes() {
        MainActivity a = start();
        fix(GPS_PROVIDER, 48.858222, 2.2945);
        a.sauvegarderPosition.performClick();
        fix(GPS_PROVIDER, 52.5, -1.25);
        a.sauvegarderPosition.performClick();
        assertEquals("Saved positions: 2", a.nbSave.getText().toString());
        // Saved positions are stored as "(lng lat)", in save order.
        assertEquals(Arrays.asList("(2.2945 48.858222)", "(-1.25 52.5)"), a.dataPos.getDataArrayList());
    }

    @Test
    public void automaticRecordingStoresFixesOnlyWhileStarted() throws Exception {
        config("readmode", "automatic");
        MainActivity a = start();
        // In automatic mode the save button toggles recording, and its label shows the next
        // action.
        assertEquals("Start", a.sauvegarderPosition.getText().toString());
        a.sauvegarderPosition.performClick();
        assertEquals("Stop", a.sauvegarderPosition.getText().toString());
        // Fixes arriving while the activity is stopped are still recorded, because recording is
        // on.
        ctl.pause().stop();
        fix(GPS_PROVIDER, 48.858222, 2.2945);
        fix(GPS_PROVIDER, 52.5, -1.25);
        ctl.restart().resume();
        assertEquals(Arrays.asList("(2.2945 48.858222)", "(-1.25 52.5)"), a.dataPos.getDataArrayList());
        a.onBackPressed();
        // While recording, back does not close the screen.
        assertFalse(a.isFinishing());
        a.sauvegarderPosition.performClick();
        assertEquals("Start", a.sauvegarderPosition.getText().toString());
        fix(GPS_PROVIDER, 45.5, 4.25);
        // After recording stops, the new fix is not stored, so the count stays at 2.
        assertEquals(2, a.dataPos.getNbData());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingWhileNotRecordingStopsGpsUntilResumed() {
        start();
        ctl.pause().stop();
        // Leaving while not recording removes the GPS request; resuming registers it again.
        assertTrue(shadowOf(lm).getLocationRequests(GPS_PROVIDER).isEmpty());
        ctl.restart().resume();
        assertFalse(shadowOf(lm).getLocationRequests(GPS_PROVIDER).isEmpty());
    }

    @Test
    public void gpsGestStartsEmptyAndDropsTheNetworkOnceGpsWorked() {
        GPSGest g = new GPSGest();
        List<Location> got = new ArrayList<>();
        g.setGPSListener(got::add);
        // Before any fix, bestLocation returns a placeholder whose provider is "Empty", not null.
        assertEquals("Empty", g.bestLocation().getProvider());
        g.startCapture(app, lm, 1000, null);
        assertEquals(GPS_PROVIDER, g.getProvider());
        fix(GPS_PROVIDER, 48.858222, 2.2945);
        g.stopGPS();
        // stopGPS clears the provider and removes the GPS request.
        assertNull(g.getProvider());
        assertTrue(shadowOf(lm).getLocationRequests(GPS_PROVIDER).isEmpty());
        // a restart forwards network fixes again until the next GPS fix
        g.startCapture(app, lm, 1000, null);
        fix(NETWORK_PROVIDER, 45.5, 4.25);
        // got holds the GPS fix from before the stop and the network fix after the restart.
        assertEquals(2, got.size());
        assertEquals(NETWORK_PROVIDER, g.bestLocation().getProvider());
        assertFalse(shadowOf(lm).getLocationRequests(NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void loadConfigFallsBackToDefaults() throws Exception {
        config("readmode", "automatic", "refreshrate", "2500");
        MainActivity a = start();
        assertEquals(2500, a.gps.getRefreshRate());
        // The refresh rate "fast" is not a number, so the rate falls back to 1000.
        config("readmode", "automatic", "refreshrate", "fast", "nummode", "3", "mode", "utm");
        ctl.pause().resume();
        assertEquals(1000, a.gps.getRefreshRate());
        conf.delete();
        ctl.pause().resume();
        // Without a config file, every setting takes its default: nummode 0, manual, latlon, 1000
        // ms.
        assertEquals(0, a.configNum);
        assertEquals("manual", a.configReadMode);
        assertEquals("latlon", a.configMode);
        assertEquals(1000, a.gpsRefreshRate);
    }
}
