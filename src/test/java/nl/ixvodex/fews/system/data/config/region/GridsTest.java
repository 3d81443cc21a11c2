/*
 * Converts a polar stereographic regular grid whose datum is built with a true scaling latitude of
 * 60 into its castor form. It checks that the projection choice carries that latitude and does not
 * set a scale at origin.
 */
package nl.ixvodex.fews.system.data.config.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexTypeChoice;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.junit.jupiter.api.Test;

class GridsTest {

    @Test
    void polarStereographicGridKeepsItsTrueScalingLatitude() {
        GeoDatum datum = GeoDatum.getPolarStereographic(GeoDatum.WGS_1984.createLatLongZ(90, 0, 0), 60, Double.NaN, 6378137, 6356752.3142);
        RegularGridGeometry grid = RegularGridGeometry.create(datum, datum.createXYZ(0, -3000000, 0), 10000, 10000, 2, 2);

        PolarStereographicGeoDatumComplexTypeChoice choice = Grids.getRegularGridCastorObject(grid)
                .getGridProjection().getPolarStereographic().getPolarStereographicGeoDatumComplexTypeChoice();

        // Only one of the two options is set in the castor choice; here the latitude is set and
        // the scale at origin is not.
        assertFalse(choice.hasScaleAtOrigin());
        assertEquals(60, choice.getTrueScalingLatitude(), 0);
    }
}
