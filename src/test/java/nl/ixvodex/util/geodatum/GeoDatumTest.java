/*
 * Checks coordinate conversion between datums against fixed reference coordinates. Points built
 * from grid x and y in one datum are read back as latitude and longitude. The reverse path goes
 * through GeoDatum.create with a WGS 1984 point. The tests also cover UTM datum lookup by name, a
 * round trip in the DWD datum, rotated pole datums built from either pole, and a marshall followed
 * by unmarshall that yields the very same instance.
 */
package nl.ixvodex.util.geodatum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Reference values computed with PROJ 9 (cs2cs EPSG:28992 / EPSG:326xx / EPSG:327xx to EPSG:4326).
 */
class GeoDatumTest {

    /**
     * Used only for the national grid checks; the UTM and rotated pole checks pass their own
     * tighter bounds.
     */
    private static final double DEGREE_TOLERANCE = 2e-5; // about 2 m

    @Test
    void rdToWgs1984AndBack() {
        GeoPoint amsterdam = GeoDatum.RIJKS_DRIEHOEKSTELSEL.createXYZ(121000, 487000, 0);
        assertEquals(52.36982621, amsterdam.getLatitude(), DEGREE_TOLERANCE);
        assertEquals(4.88797076, amsterdam.getLongitude(), DEGREE_TOLERANCE);

        GeoPoint maastricht = GeoDatum.RIJKS_DRIEHOEKSTELSEL.createXYZ(190000, 320000, 0);
        assertEquals(50.86874209, maastricht.getLatitude(), DEGREE_TOLERANCE);
        assertEquals(5.88437377, maastricht.getLongitude(), DEGREE_TOLERANCE);

        // The inverse direction: a WGS 1984 point converted into the grid must land within 2 m of
        // the Maastricht grid coordinates it was computed from.
        GeoPoint back = GeoDatum.RIJKS_DRIEHOEKSTELSEL.create(GeoDatum.WGS_1984.createLatLongZ(50.86874209, 5.88437377, 0));
        assertEquals(190000, back.getX(), 2.0);
        assertEquals(320000, back.getY(), 2.0);
    }

    @Test
    void utmZonesByName() {
        GeoPoint north = GeoDatum.get("UTM31N").createXYZ(700000, 5500000, 0);
        assertEquals(49.61941719, north.getLatitude(), 1e-5);
        assertEquals(5.76905775, north.getLongitude(), 1e-5);

        GeoPoint south = GeoDatum.get("UTM33S").createXYZ(300000, 6200000, 0);
        assertEquals(-34.32200505, south.getLatitude(), 1e-5);
        assertEquals(12.82622924, south.getLongitude(), 1e-5);

        // Lookup by name returns one shared instance per name, so repeated calls compare by
        // identity.
        assertSame(GeoDatum.get("UTM31N"), GeoDatum.get("UTM31N"));
        // Names the lookup does not accept, here zone 7, zone 61 and hemisphere letter X, yield
        // null rather than an exception.
        assertNull(GeoDatum.get("UTM7N"));
        assertNull(GeoDatum.get("UTM61N"));
        assertNull(GeoDatum.get("UTM31X"));
    }

    @Test
    void dwdPointReadsBackToItsLatitudeAndLongitude() {
        GeoPoint dwd = GeoDatum.DWD.create(GeoDatum.WGS_1984.createLatLongZ(52, 5, 0));
        // The tolerance of 1e-9 requires the DWD forward and inverse transforms to undo each other
        // almost exactly, not just within metres.
        GeoPoint back = GeoDatum.DWD.createXYZ(dwd.getX(), dwd.getY(), 0);
        assertEquals(52, back.getLatitude(), 1e-9);
        assertEquals(5, back.getLongitude(), 1e-9);
    }

    /**
     * Rotated pole grid with its south pole at 40S 10E, or its north pole at 40N 170W (reference:
     * PROJ ob_tran, o_lat_p=40, lon_0=10); a marshalled datum reads back as the same datum.
     */
    @Test
    void rotatedPoleDatumConvertsAndReadsBack() throws Exception {
        GeoDatum rotated = GeoDatum.getRotatedSouthPole(new Wgs1984Point(-40, 10));
        GeoPoint point = rotated.createXYZ(5, 3, 0);
        assertEquals(52.72373774, point.getLatitude(), 1e-7);
        assertEquals(18.26230569, point.getLongitude(), 1e-7);
        // A north pole at 40N 170W is the antipode of the south pole at 40S 10E, so both factories
        // must describe the same grid and give the same coordinates.
        GeoPoint fromNorthPole = GeoDatum.getRotatedNorthPole(new Wgs1984Point(40, -170)).createXYZ(5, 3, 0);
        assertEquals(52.72373774, fromNorthPole.getLatitude(), 1e-7);
        assertEquals(18.26230569, fromNorthPole.getLongitude(), 1e-7);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        rotated.marshall(new DataOutputStream(bytes));
        GeoDatum back = GeoDatum.unmarshall(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // assertSame rather than assertEquals: unmarshalling must return the existing rotated
        // datum instance.
        assertSame(rotated, back);
    }
}
