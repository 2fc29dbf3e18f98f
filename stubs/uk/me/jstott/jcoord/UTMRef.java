/* Stand-in for jcoord's UTMRef (jcoord is not served here): a UTM easting/northing with its zone, made by LatLng. */
package uk.me.jstott.jcoord;

public class UTMRef {
    private final double easting;
    private final double northing;
    private final char latZone;
    private final int lngZone;

    public UTMRef(double easting, double northing, char latZone, int lngZone) {
        this.easting = easting;
        this.northing = northing;
        this.latZone = latZone;
        this.lngZone = lngZone;
    }

    public double getEasting() {
        return easting;
    }

    public double getNorthing() {
        return northing;
    }

    public char getLatZone() {
        return latZone;
    }

    public int getLngZone() {
        return lngZone;
    }
}
