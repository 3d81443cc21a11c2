/*
 * Creates rotated-pole points from a stored back centre and writes or reads that centre, plus two
 * optional poles, as a binary record. marshall and unmarshall must keep the same layout: two
 * doubles for the back centre, then for the south and then the north pole a presence flag,
 * followed by two doubles only when the flag is true. The datum is not part of the record, and get
 * hands each point whatever setType last stored.
 */
package nl.ixvodex.util.geodatum;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Creates the points of a rotated pole datum. The grid is kept by its back centre (the point that
 * y = 90 maps back to); the pole it was defined by is kept too, the north or the south pole.
 * Two factories with the same back centre are equal, so they share one datum.
 */
public final class RotatedPolePointFactory implements ParameterizedGeoPointFactory {
    private final GeoPoint backCenter;
    private final GeoPoint rotatedSouthPole;
    private final GeoPoint rotatedNorthPole;
    /**
     * Null until setType is called, and get passes it on as is, so points created before then
     * carry a null datum.
     */
    private GeoDatum type = null;

    public RotatedPolePointFactory(GeoPoint backCenter, GeoPoint rotatedSouthPole, GeoPoint rotatedNorthPole) {
        this.backCenter = backCenter;
        this.rotatedSouthPole = rotatedSouthPole;
        this.rotatedNorthPole = rotatedNorthPole;
    }

    void setType(GeoDatum type) {
        this.type = type;
    }

    public GeoPoint getRotatedNorthPole() {
        return rotatedNorthPole;
    }

    public GeoPoint getRotatedSouthPole() {
        return rotatedSouthPole;
    }

    @Override
    public EditableGeoPoint get() {
        // Only the back centre reaches the point; the two pole fields play no part in creating
        // points.
        return new RotatedPolePoint(type, backCenter.getLatitude(), backCenter.getLongitude());
    }

    @Override
    public void marshall(DataOutput dataOutput) throws IOException {
        // Latitude is written before longitude here and in writePole, matching the read order in
        // unmarshall and readPole.
        dataOutput.writeDouble(backCenter.getLatitude());
        dataOutput.writeDouble(backCenter.getLongitude());
        writePole(dataOutput, rotatedSouthPole);
        writePole(dataOutput, rotatedNorthPole);
    }

    public static RotatedPolePointFactory unmarshall(DataInput dataInput) throws IOException {
        double latitude = dataInput.readDouble();
        double longitude = dataInput.readDouble();
        GeoPoint southPole = readPole(dataInput);
        GeoPoint northPole = readPole(dataInput);
        // The rebuilt factory's type is still null; it must get one through setType before get
        // creates points with a datum.
        return new RotatedPolePointFactory(new Wgs1984Point(latitude, longitude), southPole, northPole);
    }

    private static void writePole(DataOutput dataOutput, GeoPoint pole) throws IOException {
        // The flag comes first so readPole knows whether two doubles follow; a null pole takes one
        // boolean and nothing else.
        dataOutput.writeBoolean(pole != null);
        if (pole == null) return;
        dataOutput.writeDouble(pole.getLatitude());
        dataOutput.writeDouble(pole.getLongitude());
    }

    private static GeoPoint readPole(DataInput dataInput) throws IOException {
        if (!dataInput.readBoolean()) return null;
        // Latitude is read into a local first, so it is taken before longitude, as writePole wrote
        // them.
        double latitude = dataInput.readDouble();
        return new Wgs1984Point(latitude, dataInput.readDouble());
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RotatedPolePointFactory)) return false;
        RotatedPolePointFactory other = (RotatedPolePointFactory) o;
        // Only the back centre's two coordinates are compared, with exact double equality; poles
        // and type are ignored, so factories that differ only in their poles are equal.
        return backCenter.getLatitude() == other.backCenter.getLatitude() && backCenter.getLongitude() == other.backCenter.getLongitude();
    }

    public int hashCode() {
        // Built from the same two coordinates that equals compares: 29 times the latitude hash
        // plus the longitude hash.
        return 29 * Double.hashCode(backCenter.getLatitude()) + Double.hashCode(backCenter.getLongitude());
    }
}
