/*
 * Keeps one GeoDatum per distinct WKT projection text. get returns the cached datum when the text
 * matches; otherwise it registers a new metric datum named by the WKT, attaches a WktPointFactory
 * that creates its points, and interns the datum in the shared concurrent set.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import javax.annotation.Nullable;

import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

public final class WktGeoToolsGeoDatums {

    private static final ConcurrentExtendOnlyHashSet<GeoDatum> PRJ_GEO_DATUMS = new ConcurrentExtendOnlyHashSet<>(GeoDatum.clasz);

    private WktGeoToolsGeoDatums() {
    }

    public static GeoDatum get(String wkt, @Nullable String prjFileName) {
        // The lookup keys on the WKT hash, then confirms a match by comparing each candidate's
        // stored WKT text with the requested text.
        GeoDatum geoDatum = PRJ_GEO_DATUMS.getEqualValue(wkt.hashCode(), wkt, (datum, wkt1) -> TextUtils.equals(datum.getWktString(), wkt));
        if (geoDatum != null) {
            return geoDatum;
        }
        geoDatum = GeoDatum.registerMetricGeoDatum(null, wkt, true, wkt, null, Integer.MIN_VALUE);
        WktPointFactory factory = new WktPointFactory(geoDatum, wkt, prjFileName);
        GeoDatum.registerFactory(geoDatum, (java.util.function.Supplier<EditableGeoPoint>) factory::get);
        return PRJ_GEO_DATUMS.intern(geoDatum);
    }
}
