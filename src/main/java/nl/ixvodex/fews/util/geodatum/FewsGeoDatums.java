/*
 * Registers this program's extra geo datums. Four are registered through class initialization of
 * their point classes, and one named datum is built from a WKT definition.
 */
package nl.ixvodex.fews.util.geodatum;

import nl.ixvodex.util.geodatum.GeoDatum;

public class FewsGeoDatums {
    private FewsGeoDatums() {
    }

    /**
     * Reading each GEO_DATUM field is enough to run that class's static initializer. A later call
     * finds the classes already initialized, so those registrations happen once per class loader.
     */
    public static void register() {
        GeoDatum datum;

        // touching GEO_DATUM registers the datum through class initialization
        datum = JrcPoint.GEO_DATUM;

        datum = Twd1967Point.GEO_DATUM;

        datum = KnmiRadarPoint.GEO_DATUM;

        datum = Svy21Point.GEO_DATUM;

        registerWkt("GDA94", "GEOGCS[\"GDA94\",DATUM[\"D_GDA_1994\",SPHEROID[\"GRS_1980\",6378137,298.257222101]],PRIMEM[\"Greenwich\",0],UNIT[\"Degree\",0.017453292519943295]]");

    }

    private static void registerWkt(String name, String wkt) {
        // The datum is registered without a factory first because the WktPointFactory constructor
        // needs the datum. The factory is attached right after.
        final GeoDatum res = GeoDatum.registerMetricGeoDatum(null, name);
        final WktPointFactory factory = new WktPointFactory(res, wkt);
        GeoDatum.registerFactory(res, factory);
    }
}
