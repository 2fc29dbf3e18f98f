/*
 * Checks the main screen's export and clear buttons, and the DataGest file writing and reading
 * behind them, under Robolectric. screen() grants permissions, enables GPS, feeds simulated fixes
 * and presses save, leaving a MainActivity with N saved positions. twoFixes() builds a DataGest
 * directly for the file-level checks, and read/write handle UTF-8 text files. DataGest instances
 * made in one test share the same directory, which the naming and listing checks rely on.
 */
package com.dravito.ap.ezgis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.dravito.ap.ezgis.gestion_donnee.DataGest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import uk.me.jstott.jcoord.LatLng;
import uk.me.jstott.jcoord.UTMRef;

/** Export (CSV + KML) and clear from the main screen, and the DataGest rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * The altitude of 35.5 and accuracy of 4 are fixed, so they can be matched literally in the
     * CSV and KML assertions below.
     */
    private static Location fix(double lat, double lng, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(35.5);
        l.setAccuracy(4f);
        l.setTime(time);
        return l;
    }

    /** Main screen with as many fixes fed and saved with the save button. */
    private static MainActivity screen(int saves) {
        // Location and storage permissions are granted up front, so the activity neither asks for
        // them nor shows the GPS-off prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 1; i <= saves; i++) {
            // Each fix differs (lat 48.5+i, lng 2.25+i, time i seconds), so every press of save
            // stores a new position.
            shadowOf(lm).simulateLocation(fix(48.5 + i, 2.25 + i, 1000L * i));
            // Idling the main looper delivers the simulated fix before save is pressed; without it
            // the click would find no fix.
            shadowOf(Looper.getMainLooper()).idle();
            a.sauvegarderPosition.performClick();
        }
        return a;
    }

    private static DataGest twoFixes() {
        DataGest d = new DataGest();
        // These coordinates are the ones the CSV and KML expectations are worked out from. The
        // second fix adds a negative latitude to the output.
        d.saveNewLocation(fix(48.51254, 2.34567, 0));
        d.saveNewLocation(fix(-21.1, 55.4, 1000));
        return d;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    private static void write(String path, String text) throws Exception {
        // Creates the parent folders first, because Files.write does not create missing
        // directories.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void exportButtonAsksANameAndWritesCsvAndKml() throws Exception {
        MainActivity a = screen(0);
        a.buttonExportPosition.performClick();
        // With nothing saved, export only shows an error toast and opens no name dialog.
        assertEquals(a.getString(R.string.info_export_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        a = screen(2);
        a.buttonExportPosition.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("trip");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String base = a.dataPos.getDirectory() + "trip";
        for (String end : new String[] {".csv", "_Poly.kml", "_Line.kml", "_Point.kml"}) {
            assertTrue(end, new File(base + end).exists());
        }
        // One header line and one row per saved fix gives 3 lines.
        assertEquals(3, read(base + ".csv").split("\n").length);
        assertEquals(a.getString(R.string.info_export) + base + ".csv + .kml", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportThatCannotWriteShowsAnError() throws Exception {
        MainActivity a = screen(1);
        // a plain file where the data folder should be
        assertTrue(new File(a.dataPos.getDirectory()).createNewFile());
        a.buttonExportPosition.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.info_export_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearButtonAsksAndOnlyYesEmptiesTheData() {
        MainActivity a = screen(2);
        a.buttonRAZ.performClick();
        // The negative button leaves both saved positions in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved positions: 2", a.nbSave.getText().toString());

        a.buttonRAZ.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved positions: 0", a.nbSave.getText().toString());
        // Only the positive button empties the data, and isNull then reports the cleared state.
        assertTrue(a.dataPos.isNull());
    }

    @Test
    public void csvHeaderAndOneRowPerDisplayMode() throws Exception {
        String[] expectedYX = new String[5];
        LatLng ll = new LatLng(48.51254, 2.34567);
        UTMRef utm = ll.toUTMRef();
        expectedYX[0] = "Degree,48.51254,2.34567";
        // Seconds format for 48.51254: 0.51254×60 = 30.7524 gives 30 minutes, and 0.7524×60 =
        // 45.144 seconds. For 2.34567: 0.34567×60 = 20.7402 gives 20 minutes, and 0.7402×60 =
        // 44.412 seconds.
        expectedYX[1] = "Seconds,48 30 45.144,2 20 44.412";
        expectedYX[2] = "UTM," + utm.getNorthing() + "," + utm.getEasting();
        // The mode-3 expectation is taken from ll after toOSGB36() has been called on it, so that
        // call must stay before the toOSRef calls.
        ll.toOSGB36();
        expectedYX[3] = "OSGB36," + ll.toOSRef().getNorthing() + "," + ll.toOSRef().getEasting();
        expectedYX[4] = "WSG84,48.51254,2.34567";

        Locale before = Locale.getDefault();
        // A French default locale would print decimal commas. Since the expected rows use dots,
        // the output has to be locale-independent.
        Locale.setDefault(Locale.FRANCE);
        try {
            for (int mode = 0; mode <= 4; mode++) {
                DataGest d = twoFixes();
                // config.xml is written before ecrirefich with the mode under test, so each pass
                // writes its rows in that display mode.
                write(d.getDirectory() + "config.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
                        + "<properties><entry key=\"nummode\">" + mode + "</entry></properties>");
                d.setName("m" + mode);
                d.ecrirefich();
                String[] lines = read(d.getDirectory() + "m" + mode + ".csv").split("\n");
                // The header ends with a space after UTMZoneLon; the comparison is exact, so that
                // space is part of the expected line.
                assertEquals("Format, Y (Latitude),X (Longitude),WKT(Lng Lat),Altitude,Precision,Time,"
                        + "UTMZoneLat,UTMZoneLon ", lines[0]);
                assertEquals(3, lines.length);
                assertTrue(lines[1], lines[1].startsWith(expectedYX[mode] + ",POINT(2.34567 48.51254),35.5,4.0,"));
                assertTrue(lines[2], lines[2].contains(",POINT(55.4 -21.1),"));
                // Only the UTM mode (2) adds two columns, the zone letter and number. For 48.5°N,
                // 2.3°E these are U and 31, which gives 9 fields instead of 7.
                assertEquals(mode == 2 ? 9 : 7, lines[1].split(",").length);
                assertEquals(mode == 2, lines[1].endsWith(",U,31"));
            }
        } finally {
            // Restores the default locale so the French setting does not leak into later tests in
            // the same JVM.
            Locale.setDefault(before);
        }
    }

    @Test
    public void kmlDocumentsHoldLngLatAltAndTheEscapedName() throws Exception {
        DataGest d = twoFixes();
        // The name contains all the XML special characters. It is kept as-is in the file names but
        // must be entity-escaped inside the KML <name> element.
        d.setName("Tom & Jerry's <map>");
        d.ecrireFichierKML();
        for (String kind : new String[] {"Poly", "Line", "Point"}) {
            String kml = read(d.getDirectory() + "Tom & Jerry's <map>_" + kind + ".kml");
            assertTrue(kml, kml.contains("<name>Tom &amp; Jerry&apos;s &lt;map&gt;</name>"));
            // KML puts longitude first, then latitude, then altitude, with one fix per line.
            assertTrue(kml, kml.contains("<coordinates>\n2.34567,48.51254,35.5\n55.4,-21.1,35.5\n</coordinates>"));
            assertTrue(kml, kml.contains(kind.equals("Poly") ? "<Polygon>" : kind.equals("Line") ? "<LineString>" : "<Point id='ID'>"));
        }
    }

    @Test
    public void blankNameIsDefaultTakenNameGetsSuffixNoDataWritesNothing() throws Exception {
        DataGest empty = new DataGest();
        empty.setName("none");
        empty.ecrirefich();
        empty.ecrireFichierKML();
        // With no data nothing is written. The list is empty rather than null, so the data folder
        // exists and holds no files.
        assertArrayEquals(new String[0], new File(empty.getDirectory()).list());

        // Every pass gets a blank name. The first export takes DefaultName, and later ones find
        // the earlier files and get suffixes (0), then (1).
        for (String name : new String[] {"DefaultName", "DefaultName(0)", "DefaultName(1)"}) {
            DataGest d = twoFixes();
            d.setName("  ");
            d.ecrirefich();
            d.ecrireFichierKML();
            assertEquals(name, d.getName());
            assertTrue(new File(d.getDirectory() + name + ".csv").exists());
            assertTrue(new File(d.getDirectory() + name + "_Point.kml").exists());
        }
    }

    @Test
    public void exportedFileReadsBackFirstFolderWinsAndListingKeepsCsvTxt() throws Exception {
        DataGest d = twoFixes();
        d.setName("same");
        d.ecrirefich();
        d.ecrireFichierKML();
        String dir2 = Environment.getExternalStorageDirectory() + "/EZ-Localisation/";
        // The same file name in the second folder holds other points. The assertion below shows
        // that the copy in the first folder is the one read.
        write(dir2 + "same.csv", "WKT(Lng Lat)\nPOINT(9 9)\n");
        // The WKT column is found by its header, here the third column. The short row with no
        // third value adds no point.
        write(dir2 + "other.txt", "id,x,WKT(Lng Lat)\n1,2,POINT(3 4)\n1,2\n");
        write(dir2 + "skip.kml", "");

        List<String> points = d.lireFichierData("same.csv");
        assertEquals(Arrays.asList("POINT(2.34567 48.51254)", "POINT(55.4 -21.1)"), points);
        // getLatLngFromDataArrayList turns "POINT(lng lat)" into {lat, lng}, so "POINT(55.4
        // -21.1)" gives {-21.1, 55.4}.
        assertArrayEquals(new double[] {-21.1, 55.4}, d.getLatLngFromDataArrayList(points.get(1)), 0);
        assertEquals(Arrays.asList("POINT(3 4)"), d.lireFichierData("other.txt"));

        List<String> listed = Arrays.asList(d.listerRepertoire());
        // Both folders together hold four .kml files, yet only three entries are listed, so .kml
        // files are left out of the listing.
        assertEquals(3, listed.size());
        assertTrue(listed.containsAll(Arrays.asList("same.csv", "other.txt")));
    }
}
