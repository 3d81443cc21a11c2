package nl.ixvodex.util.geodatum;

/**
 * Supplies EditableGeoPoint instances through create.
 */
public interface GeoPointFactory {
    EditableGeoPoint create();
}
