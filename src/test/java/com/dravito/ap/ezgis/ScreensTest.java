/*
 * Checks the secondary screens under Robolectric: settings saving, the compass, the how-to page,
 * navigation between screens, the rating prompt and the list layout. Each test starts with
 * permissions granted and GPS enabled. Helpers start activities from captured intents (open, nav,
 * menu) and read config.xml back through cfg(). main() stores the newest MainActivity in last, so
 * the intent that activity started can be read later.
 */
package com.dravito.ap.ezgis;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravito.ap.ezgis.gestion_boussole.BoussoleGestActivity;
import com.dravito.ap.ezgis.gestion_donnee.DataGest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Properties;

/** Jobs 7, 9, 10, 11, 12 and 14: settings, how-to, compass, navigation, rating prompt, list. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final String HOWTO = "file:///android_asset/www/howto";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Newest MainActivity built by main(); the rating test reads the store intent from it.
     */
    private MainActivity last;

    @Before
    public void grantAndEnableGps() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,
                WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void settingsAreSavedOnPauseAndTakeEffectOnMain() throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = mc.get();
        Intent toSetting = nav(m, R.id.navigation_settings);
        mc.pause().stop();
        ActivityController<Setting> sc = Robolectric.buildActivity(Setting.class, toSetting).setup();
        // After setup, config.xml already holds the defaults as mode, nummode, readmode and
        // refreshrate.
        assertEquals("latlon 0 manual 1000", cfg());
        Setting s = sc.get();
        // Choosing UTM stores mode "utm" with nummode 2.
        s.utm.performClick();
        s.readmode_automatic.performClick();
        s.automatic_refreshrate.setText("2000");
        // Settings are written when the screen pauses.
        sc.pause().stop().destroy();
        assertEquals("utm 2 automatic 2000", cfg());

        s = Robolectric.buildActivity(Setting.class, toSetting).setup().get();
        assertTrue(s.utm.isChecked() && s.readmode_automatic.isChecked());
        assertEquals("2000", s.automatic_refreshrate.getText().toString());

        mc.restart().resume();
        assertEquals("Start", m.sauvegarderPosition.getText().toString());
        assertEquals(2000, m.gps.getRefreshRate());
        fix(45, 3);
        // At 45°N, 3°E the point lies on the central meridian of UTM zone 31, so the easting is
        // exactly 500000 and the northing is 4982950.4.
        assertEquals(4982950.4, Double.parseDouble(m.latitude.getText().toString()), 1);
        assertEquals(500000, Double.parseDouble(m.longitude.getText().toString()), 1);
    }

    @Test
    public void oddConfigFallsBackAndSavingNeedsStoragePermission() throws Exception {
        Properties p = new Properties();
        p.setProperty("mode", "bogus");
        p.setProperty("readmode", "auto");
        p.setProperty("refreshrate", "3000");
        File dir = new File(new DataGest().getDirectory());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "config.xml"))) {
            p.storeToXML(out, null);
        }
        ActivityController<Setting> sc = Robolectric.buildActivity(Setting.class).setup();
        Setting s = sc.get();
        // The unknown values "bogus" and "auto" fall back to latlon and manual, while the numeric
        // rate 3000 is kept.
        assertTrue(s.readmode_manual.isChecked());
        assertEquals("3000", s.automatic_refreshrate.getText().toString());
        sc.pause();
        assertEquals("latlon 0 manual 3000", cfg());
        // Manual mode captures at 1000 whatever the stored rate.
        assertEquals(1000, main().gps.getRefreshRate());

        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        s.utm.performClick();
        sc.resume().pause();
        // Without write permission, pausing leaves config.xml as it was, even though UTM was
        // chosen.
        assertEquals("latlon 0 manual 3000", cfg());
    }

    @Test
    public void compassShowsHeadingFromSensors() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        Setting s = open(menu(main(), R.id.action_settings));
        s.buttonBoussole.performClick();
        Activity b = open(next(s));
        assertTrue(b instanceof BoussoleGestActivity);
        TextView heading = b.findViewById(R.id.heading);
        // Gravity along z means the device lies flat.
        sense(sm, acc, 0, 0, 9.81f);
        // A field along y gives heading 0. Moving it to x turns the azimuth by -90°, which is
        // shown as 270.
        sense(sm, mag, 0, 30, -40);
        assertEquals("0°", heading.getText().toString());
        sense(sm, mag, 30, 0, -40);
        assertEquals("270°", heading.getText().toString());
    }

    @Test
    public void howtoLoadsThePageOfTheLocale() throws Exception {
        Setting s = open(menu(main(), R.id.action_settings));
        s.buttonHelp.performClick();
        // The default locale loads howto.html, and a French locale loads howto_fr.html.
        assertEquals(HOWTO + ".html", url(open(next(s))));
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals(HOWTO + "_fr.html", url(open(menu(main(), R.id.action_howto))));
        } finally {
            Locale.setDefault(old);
        }
        for (String page : new String[] {".html", "_fr.html"}) {
            // Both pages exist as assets and can be read.
            assertTrue(app.getAssets().open(HOWTO.substring(22) + page).read() >= 0);
        }
    }

    @Test
    public void bottomBarAndMenuMoveBetweenScreens() throws Exception {
        MainActivity m = main();
        fix(45, 3);
        m.sauvegarderPosition.performClick();
        Intent maps = is(MapsActivity.class, nav(m, R.id.navigation_dashboard));
        Intent setting = is(Setting.class, nav(m, R.id.navigation_settings));
        // Each of the two screens gets the saved positions in the "data" extra.
        assertEquals(1, maps.getStringArrayListExtra("data").size());
        assertEquals(m.dataPos.getDataArrayList(), maps.getStringArrayListExtra("data"));
        assertEquals(m.dataPos.getDataArrayList(), setting.getStringArrayListExtra("data"));
        is(Setting.class, menu(m, R.id.action_settings));
        for (Intent i : new Intent[] {maps, setting, is(Howto.class, menu(m, R.id.action_howto))}) {
            Intent home = is(MainActivity.class, nav(open(i), R.id.navigation_home));
            // Going home sets FLAG_ACTIVITY_CLEAR_TOP, so the existing main screen is brought
            // back.
            assertNotEquals(0, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Test
    public void ratingPromptFromFifthLaunchAndRateOpensStore() {
        // Launches 1 to 4 show no dialog, and the fifth does. The count starts from zero because
        // each test begins with fresh preferences.
        assertNull(launches(4));
        AlertDialog d = launches(1);
        assertNotNull(d);
        click(d, AlertDialog.BUTTON_POSITIVE);
        Intent store = next(last);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dravito.ap.ezgis", store.getDataString());
        // After "Rate", five more launches show no new dialog, so the latest dialog is still d.
        assertSame(d, launches(5));
    }

    @Test
    public void ratingLaterAsksAgainAndNeverStops() {
        AlertDialog first = launches(5);
        click(first, AlertDialog.BUTTON_NEUTRAL);
        // "Later" resets the count: four launches show nothing new, and the fifth shows a new
        // dialog.
        assertSame(first, launches(4));
        AlertDialog again = launches(1);
        assertNotSame(first, again);
        click(again, AlertDialog.BUTTON_NEGATIVE);
        // "Never" stops the prompt for good.
        assertSame(again, launches(5));
    }

    @Test
    public void listScreenShowsSaveList() {
        Activity a = Robolectric.buildActivity(ListActivity.class).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        assertEquals(R.id.savelist, content.getChildAt(0).getId());
    }

    private MainActivity main() {
        return last = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog launches(int n) {
        for (int i = 0; i < n; i++) {
            main();
        }
        // Returns the latest dialog seen in this test, which can come from an earlier launch.
        // Callers therefore use assertSame or assertNotSame to tell whether a new dialog appeared.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent nav(Activity a, int item) {
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(item);
        return next(a);
    }

    private static Intent menu(Activity a, int item) {
        shadowOf(a).clickMenuItem(item);
        return next(a);
    }

    private static Intent is(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent i) throws Exception {
        // The activity class is taken from the intent's component, so the helper can open any
        // screen that was started.
        Class<? extends Activity> c =
                Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(c, i).setup().get();
    }

    private static String url(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sense(SensorManager sm, Sensor s, float... v) {
        // Sends the event to every registered listener, as a real sensor reading would reach the
        // activity.
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(s).setValues(v).build());
    }

    private static String cfg() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new DataGest().getDirectory() + "config.xml")) {
            p.loadFromXML(in);
        }
        // Puts the four settings in one string, in a fixed order, so a whole config can be checked
        // with one assertion.
        return p.getProperty("mode") + " " + p.getProperty("nummode") + " "
                + p.getProperty("readmode") + " " + p.getProperty("refreshrate");
    }
}
