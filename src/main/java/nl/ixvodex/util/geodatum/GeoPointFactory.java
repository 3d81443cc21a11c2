package nl.ixvodex.util.geodatum;

import java.util.function.Supplier;

/**
 * Supplies EditableGeoPoint instances through create.
 */
public interface GeoPointFactory extends Supplier<EditableGeoPoint> {
    EditableGeoPoint create();

    /**
     * S5b: a GeoDatum keeps the factory itself as its point supplier, so callers can tell its
     * kind from GeoDatum.getGeoPointFactory() (NetcdfUtils, Grids).
     */
    @Override
    default EditableGeoPoint get() {
        return create();
    }
}
