/*
 * Builds a shapes cache from one layer of a GeoTools data store. It reports the host and layer
 * names, the geodatum, the extent and the shape count, and writes an extent-clipped,
 * attribute-filtered copy of the layer into a directory. Every query opens a fresh connection from
 * the factory and disposes it in a finally block. Extent and count are loaded together the first
 * time either is needed and then kept, and the datum is cached the same way. Shape types seen
 * during writes accumulate across calls, and a multi-type error is logged once until clearErrors
 * resets it.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.geodatum.WktGeoToolsGeoDatums;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.Query;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.util.factory.GeoTools;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;

public final class GeoToolsShapesCacheBuilder implements ShapesCacheBuilder {

    private static final Logger log = LogManager.getLogger();
    /**
     * ISO-8859-1 is both reported through getCharSet and handed to the writer, so the DBase text
     * is written and read with the same charset.
     */
    private static final Charset CHAR_SET = StandardCharsets.ISO_8859_1;

    private final GeoToolsConnectionFactory connectionFactory;
    private final String baseLayerName;
    /**
     * Null means no shape type is enforced, and write() then warns when more than one type is
     * found.
     */
    @Nullable private final ShapeType shapeType;
    private final String layerName;

    /**
     * Passed to the writer on every write and never cleared, so types met in earlier extents still
     * count toward the warning.
     */
    private final Set<ShapeType> foundShapeTypes = new HashSet<>();
    private boolean errorLogged = false;

    /**
     * -1 marks extent and count as not yet loaded. loadCountAndExtent always replaces it, with a
     * real count or with 100.
     */
    private int shapeCount = -1;

    /**
     * The four bounds stay NaN until loadCountAndExtent runs.
     */
    private double minX = Double.NaN;
    private double maxX = Double.NaN;
    private double minY = Double.NaN;
    private double maxY = Double.NaN;
    @Nullable private GeoDatum geoDatum = null;

    /**
     * This is Filter.INCLUDE when there are no filter properties. Other methods test for that
     * instance by identity to skip the attribute filter.
     */
    private final Filter attributeEqualsFilter;

    public GeoToolsShapesCacheBuilder(final GeoToolsConnectionFactory connFactory,
                                      final String baseLayerName,
                                      @Nullable final ShapeType shapeType,
                                      final Map<String, String> filterProperties) {
        Arguments.require.notNull(connFactory)
                         .notNull(baseLayerName)
                         .nullable(shapeType)
                         .notNull(filterProperties);
        this.connectionFactory = connFactory;
        this.baseLayerName = baseLayerName;
        this.shapeType = shapeType;
        // Base layer, shape type and filter entries are joined with underscores, so builders over
        // one base layer with different shape types or filters get different cache layer names.
        layerName = StringJoiner.newSkipMissing("_").add(baseLayerName).add(shapeType).add(filterProperties.entrySet()).toString();
        attributeEqualsFilter = createFilter(filterProperties);
    }

    // creates filter for each property and does a logical "and"
    // if only one property is specified, no "and" operator is created
    private static Filter createFilter(final Map<String, String> filterProperties) {
        // Returning the shared INCLUDE constant matters, because loadCountAndExtent and write
        // compare against it by identity.
        if(filterProperties.isEmpty()) return Filter.INCLUDE;

        final FilterFactory2 filterFactory = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());

        // Each key/value pair becomes a property-equals-literal filter. For example, {kind=river}
        // gives the single filter kind = 'river', which is returned on its own, while two pairs
        // are combined with AND.
        final Filter[] filters = Clasz.get(Filter.class).newArrayFromKeyValues(filterProperties, (propertyName, propertyValue) -> filterFactory.equals(filterFactory.property(propertyName), filterFactory.literal(propertyValue)));

        if(filters.length == 1) return filters[0];

        return filterFactory.and(Arrays.asList(filters));
    }

    @Override
    public String getHostName() {
        return connectionFactory.getId();
    }

    @Override
    public String getLayerName() {
        return layerName;
    }

    @Override
    public GeoDatum getGeoDatum() throws Exception {
        // Later calls return the cached datum without opening a connection. A failure leaves it
        // null, so the next call tries again.
        if(geoDatum != null) return geoDatum;
        final DataStore conn = connectionFactory.createConnection();
        try {
            // The datum is looked up from the WKT text of the layer's coordinate reference system.
            geoDatum = WktGeoToolsGeoDatums.get(conn.getFeatureSource(baseLayerName).getInfo().getCRS().toWKT(), null);
            return geoDatum;
        }finally{
            // The connection is disposed here even when the lookup throws.
            conn.dispose();
        }
    }

    @Override
    public Charset getCharSet() {
        return CHAR_SET;
    }

    @Override
    public long getModifiedTime() {
        return DateUtils.floorTime(System.currentTimeMillis(), 0, 86400000L);
    }

    @Override
    public double getMinX() throws Exception {
        // All four extent getters and getShapeCount share this lazy load, so whichever is called
        // first fills extent and count through one connection.
        if(shapeCount == -1) loadCountAndExtent();
        return minX;
    }

    @Override
    public double getMaxY() throws Exception {
        if(shapeCount == -1) loadCountAndExtent();
        return maxY;
    }

    @Override
    public double getMinY() throws Exception {
        if(shapeCount == -1) loadCountAndExtent();
        return minY;
    }

    @Override
    public double getMaxX() throws Exception {
        if(shapeCount == -1) loadCountAndExtent();
        return maxX;
    }

    @Override
    public int getShapeCount() throws Exception {
        if(shapeCount == -1) loadCountAndExtent();
        return shapeCount;
    }

    private void loadCountAndExtent() throws Exception {
        final DataStore conn = connectionFactory.createConnection();
        try {
            final FeatureSource featureSource = conn.getFeatureSource(baseLayerName);

            final ReferencedEnvelope extent;

            // only use the attribute filter when one is present
            if(attributeEqualsFilter == Filter.INCLUDE) extent = featureSource.getBounds();
            else {
                final Query query = new Query(baseLayerName, attributeEqualsFilter, Query.ALL_PROPERTIES);
                //this can be null when no shapes match
                final ReferencedEnvelope tmp = featureSource.getBounds(query);
                //when no shapes match, then find extent of all shapes
                extent = tmp == null ? featureSource.getBounds() : tmp;
            }
            // The bounds are stored before counting, so a failed count still leaves the extent
            // set.
            minX = extent.getMinX();
            maxX = extent.getMaxX();
            minY = extent.getMinY();
            maxY = extent.getMaxY();

            // The count uses the attribute filter only, with no extent. It therefore counts every
            // matching shape in the layer, or the whole layer when the filter is INCLUDE.
            final Query query = new Query(baseLayerName, attributeEqualsFilter);
            try {
                shapeCount = featureSource.getCount(query);
            }
            catch(final Exception e) {
                log.debug(e);
                // fall back to a fixed count
                shapeCount = 100;
            }
            // GeoTools' getCount may return -1 when it cannot count cheaply. That case ends at 100
            // like an exception does, which also keeps the -1 marker from forcing another load.
            if(shapeCount == -1) shapeCount = 100;
        }finally{
            conn.dispose();
        }
    }

    @Override
    public void write(final File outputDir, final double minX, final double maxX, final double minY, final double maxY) throws Exception {
        final DataStore conn = connectionFactory.createConnection();
        try {
            // The bounding box comes from the requested extent. With filter properties it is ANDed
            // with the attribute filter, so only matching shapes inside the box are written.
            final Filter bboxFilter = GeoToolsUtils.getExtentFilter(conn, baseLayerName, minX, maxX, minY, maxY);
            final Filter filter;
            if(attributeEqualsFilter == Filter.INCLUDE) filter = bboxFilter;
            else {
                final FilterFactory2 fact = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());
                filter = fact.and(bboxFilter, attributeEqualsFilter);
            }

            // foundShapeTypes is passed in here and read afterwards for the multi-type warning.
            GeoToolsUtils.writeSllAndDbfFile(outputDir, CHAR_SET, conn, baseLayerName, shapeType, filter, foundShapeTypes);
        }finally{
            conn.dispose();
        }
        // Warns only when no shape type is configured and more than one type has been found.
        // errorLogged keeps this to one message until clearErrors is called.
        if(!errorLogged
                && shapeType == null
                && foundShapeTypes.size() > 1
                && log.isErrorEnabled()) {
            log.error(
                    "Config.Error: Multiple shape types found for %s_%s: Configure shape type to filter for %s",
                    connectionFactory.getId(),
                    baseLayerName,
                    TextUtils.join(foundShapeTypes.toArray())
            );
            errorLogged = true;
        }
    }

    @Override
    public void clearErrors() {
        errorLogged = false;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        return o instanceof GeoToolsShapesCacheBuilder && fastEquals((GeoToolsShapesCacheBuilder)o);
    }

    private boolean fastEquals(@Nullable final GeoToolsShapesCacheBuilder that) {
        if(this ==  that) return true;
        if(that == null) return false;
        // Equality and hashCode use only the connection factory and base layer name; shape type
        // and filter properties are not compared.
        if(!connectionFactory.equals(that.connectionFactory)) return false;
        return TextUtils.equals(baseLayerName, that.baseLayerName);
    }

    @Override
    public int hashCode() {
        return  31 * connectionFactory.hashCode() + baseLayerName.hashCode();
    }

    @Override
    public String toString() {
        return String.format("layer %s from %s", baseLayerName, connectionFactory);
    }
}
