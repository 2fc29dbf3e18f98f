/* Stand-in for jcoord's OSRef (jcoord is not served here): a British National Grid easting/northing, made by LatLng. */
package uk.me.jstott.jcoord;

public class OSRef {
    private final double easting;
    private final double northing;

    public OSRef(double easting, double northing) {
        this.easting = easting;
        this.northing = northing;
    }

    public double getEasting() {
        return easting;
    }

    public double getNorthing() {
        return northing;
    }
}
