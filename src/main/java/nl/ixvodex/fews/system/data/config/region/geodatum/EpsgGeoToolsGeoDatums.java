package nl.ixvodex.fews.system.data.config.region.geodatum;

import nl.ixvodex.util.geodatum.GeoDatum;

/**
 * Geo datums known by their EPSG code.
 */
public final class EpsgGeoToolsGeoDatums {
    /**
     * EPSG 27700, the British National Grid: the Ordnance Survey datum of the geo datum registry,
     * so that GeoDatum.get of its name gives this same instance.
     */
    public static final GeoDatum ORDINANCE_SURVEY_GREAT_BRITAIN_1936 = GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936;

    private EpsgGeoToolsGeoDatums() {
    }
}
