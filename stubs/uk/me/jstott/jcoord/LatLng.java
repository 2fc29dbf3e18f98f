/* Stand-in for jcoord's LatLng (jcoord is not served here): conversions are handed on to proj4j. */
package uk.me.jstott.jcoord;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LatLng {
    private static final CRSFactory CRS = new CRSFactory();
    private static final CoordinateTransformFactory CTF = new CoordinateTransformFactory();
    private static final CoordinateReferenceSystem WGS84 =
            CRS.createFromParameters("WGS84", "+proj=longlat +datum=WGS84");
    private static final CoordinateReferenceSystem OSGB36 = CRS.createFromParameters("OSGB36",
            "+proj=longlat +ellps=airy +towgs84=446.448,-125.157,542.060,0.1502,0.2470,0.8421,-20.4894");
    private static final CoordinateReferenceSystem BNG = CRS.createFromParameters("BNG",
            "+proj=tmerc +lat_0=49 +lon_0=-2 +k=0.9996012717 +x_0=400000 +y_0=-100000 +ellps=airy +units=m");
    private static final CoordinateTransform WGS84_TO_OSGB36 = CTF.createTransform(WGS84, OSGB36);
    private static final CoordinateTransform OSGB36_TO_BNG = CTF.createTransform(OSGB36, BNG);
    private static final Map<String, CoordinateTransform> UTM = new ConcurrentHashMap<>();
    private static final String LAT_ZONES = "CDEFGHJKLMNPQRSTUVWX";

    private double latitude;
    private double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLat() {
        return latitude;
    }

    public double getLng() {
        return longitude;
    }

    public UTMRef toUTMRef() {
        int zone = (int) Math.floor((longitude + 180) / 6) % 60 + 1;
        if (latitude >= 56 && latitude < 64 && longitude >= 3 && longitude < 12) {
            zone = 32;
        } else if (latitude >= 72 && latitude < 84 && longitude >= 0 && longitude < 42) {
            zone = longitude < 9 ? 31 : longitude < 21 ? 33 : longitude < 33 ? 35 : 37;
        }
        int band = Math.max(0, Math.min(LAT_ZONES.length() - 1, (int) Math.floor((latitude + 80) / 8)));
        String params = "+proj=utm +zone=" + zone + (latitude < 0 ? " +south" : "") + " +datum=WGS84 +units=m";
        CoordinateTransform t = UTM.computeIfAbsent(params,
                key -> CTF.createTransform(WGS84, CRS.createFromParameters("UTM", key)));
        ProjCoordinate p = t.transform(new ProjCoordinate(longitude, latitude), new ProjCoordinate());
        return new UTMRef(p.x, p.y, LAT_ZONES.charAt(band), zone);
    }

    public OSRef toOSRef() {
        ProjCoordinate p = OSGB36_TO_BNG.transform(new ProjCoordinate(longitude, latitude), new ProjCoordinate());
        return new OSRef(p.x, p.y);
    }

    public void toOSGB36() {
        ProjCoordinate p = WGS84_TO_OSGB36.transform(new ProjCoordinate(longitude, latitude), new ProjCoordinate());
        longitude = p.x;
        latitude = p.y;
    }
}
