/*
 * Checks the map screen under Robolectric: markers, lines and polygons from the current data, the
 * map-type spinner, behaviour without location permission, and loading data files. open() starts
 * MapsActivity with the given intent and stores the GoogleMap from getMapAsync in the map field,
 * which every assertion reads. Positions arrive as "(lng lat)" strings in the "data" extra or from
 * files, and they show up as LatLng(lat, lng).
 */
package com.dravito.ap.ezgis;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;

import com.dravito.ap.ezgis.gestion_donnee.DataGest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * Set by the getMapAsync callback in open(); it is read only after the looper has been idled.
     */
    private GoogleMap map;

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    private MapsActivity open(Intent intent) {
        MapsActivity a = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map = m);
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Spinner s, int position) {
        // Passing false selects without animation. The following idle lets the spinner's selection
        // listener run before the map is checked.
        s.setSelection(position, false);
        idle();
    }

    /**
     * Reduces markers to their positions so they can be compared with a list of LatLng values.
     */
    private static List<LatLng> positions(List<MarkerOptions> markers) {
        List<LatLng> out = new ArrayList<>();
        for (MarkerOptions m : markers) {
            out.add(m.getPosition());
        }
        return out;
    }

    @Test
    public void currentDataDrawnAsMarkersLineAndPolygon() {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<LatLng> pts = Arrays.asList(new LatLng(48.1, 2.1), new LatLng(48.2, 2.2),
                new LatLng(48.3, 2.3));
        for (int i = 0; i < 3; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(pts.get(i).latitude);
            l.setLongitude(pts.get(i).longitude);
            l.setTime(1000L * (i + 1));
            // Fixes are spaced 2 s apart in elapsed time, which is more than the 1000 ms interval
            // the location shadow enforces, so none of them is dropped.
            l.setElapsedRealtimeNanos(2_000_000_000L * (i + 1));
            shadowOf(lm).simulateLocation(l);
            idle();
            main.sauvegarderPosition.performClick();
        }
        // The dashboard item starts MapsActivity. The captured intent carries the saved data into
        // the map screen.
        main.navigation.setSelectedItemId(R.id.navigation_dashboard);
        MapsActivity a = open(shadowOf(main).getNextStartedActivity());

        assertEquals(pts, positions(map.getMarkers()));
        for (int i = 0; i < 3; i++) {
            // Marker titles are markerName followed by the index of the point.
            assertEquals(a.markerName + i, map.getMarkers().get(i).getTitle());
        }
        // The camera is placed on the last point at zoom 15.
        assertEquals(pts.get(2), map.getCameraTarget());
        assertEquals(15f, map.getCameraZoom(), 0f);

        a.checkbox_line.performClick();
        a.checkbox_polygon.performClick();
        assertEquals(pts, map.getPolylines().get(0).getPoints());
        assertEquals(Color.GREEN, map.getPolylines().get(0).getColor());
        assertEquals(pts, map.getPolygons().get(0).getPoints());
        assertEquals(Color.RED, map.getPolygons().get(0).getFillColor());
        // Turning on the line and then the polygon each adds two markers, at the first and last
        // point, so the map holds 3 + 2 + 2 = 7 markers.
        assertEquals(Arrays.asList(pts.get(0), pts.get(1), pts.get(2), pts.get(0), pts.get(2),
                pts.get(0), pts.get(2)), positions(map.getMarkers()));

        a.checkbox_marker.performClick();
        a.checkbox_line.performClick();
        a.checkbox_polygon.performClick();
        // A second click on each checkbox turns its layer off; with all three off, the map holds
        // no markers, lines or polygons.
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
        assertTrue(map.getPolygons().isEmpty());
    }

    @Test
    public void mapTypeSpinnerSetsEachType() {
        MapsActivity a = open(new Intent());
        int[] types = {GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN,
                GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL};
        for (int i = 0; i < 4; i++) {
            // Spinner positions 1, 2, 3 and 0 map to satellite, terrain, hybrid and normal;
            // (i+1)%4 walks them in that order.
            select(a.spinnerMapType, (i + 1) % 4);
            assertEquals(types[i], map.getMapType());
        }
    }

    @Test
    public void dataDrawnAndTypeSetWithoutLocationPermission() {
        // Even with location permission denied, the passed data is drawn and the type spinner
        // still works. "(1 2)" is lng 1, lat 2, which gives LatLng(2, 1).
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        MapsActivity a = open(new Intent().putStringArrayListExtra("data", new ArrayList<>(Arrays.asList("(1 2)"))));
        assertEquals(Arrays.asList(new LatLng(2, 1)), positions(map.getMarkers()));
        select(a.spinnerMapType, 1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    private static void write(String dir, String name, String text) throws Exception {
        File d = new File(dir);
        d.mkdirs();
        try (FileWriter w = new FileWriter(new File(d, name))) {
            w.write(text);
        }
    }

    @Test
    public void filesListedLoadedReplacedOrAdded() throws Exception {
        DataGest exported = new DataGest();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(10);
        l.setLongitude(20);
        exported.saveNewLocation(l);
        exported.setName("trip");
        exported.ecrirefich();
        // walk.txt goes in the second data folder, with its WKT column second.
        write(Environment.getExternalStorageDirectory() + "/EZ-Localisation", "walk.txt", "id,WKT(Lng Lat)\n1,POINT(3 4)\n2,POINT(5 6)\n");
        // bad.csv has no WKT column, so reading it yields no point.
        write(new DataGest().getDirectory(), "bad.csv", "name\nx\n");
        ArrayList<String> current = new ArrayList<>(Arrays.asList("(1 2)"));
        MapsActivity a = open(new Intent().putStringArrayListExtra("data", current));

        Spinner files = a.spinnerListFile;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.getCount(); i++) {
            names.add(files.getItemAtPosition(i).toString());
        }
        assertEquals("Current data", names.get(0));
        // The "Current data" entry plus the three files gives 4 spinner entries.
        assertEquals(4, names.size());
        assertTrue(names.containsAll(Arrays.asList("trip.csv", "walk.txt", "bad.csv")));

        select(files, names.indexOf("walk.txt"));
        assertEquals("File loaded", ShadowToast.getTextOfLatestToast());
        // Selecting a file replaces the drawn points with the file's points, in order.
        assertEquals(Arrays.asList(new LatLng(4, 3), new LatLng(6, 5)), positions(map.getMarkers()));
        assertEquals("walk.txt n°1", map.getMarkers().get(1).getTitle());

        select(files, names.indexOf("bad.csv"));
        // A file that yields no point shows this toast instead of drawing anything.
        assertEquals("No point could be read from this file", ShadowToast.getTextOfLatestToast());

        select(files, 0);
        // Position 1 of selectOrAddSpinner switches to adding, so the trip.csv point is appended
        // after the current "(1 2)" point instead of replacing it.
        select(a.selectOrAddSpinner, 1);
        select(files, names.indexOf("trip.csv"));
        assertEquals(Arrays.asList(new LatLng(2, 1), new LatLng(10, 20)), positions(map.getMarkers()));
    }
}
