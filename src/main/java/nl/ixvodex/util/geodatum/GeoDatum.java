/*
 * Defines the coordinate reference systems that points are created in. Each datum pairs a name
 * with a factory for editable points, plus optional WKT, proj4 and EPSG metadata. The static block
 * puts the predefined constants into a name registry. get resolves names from that registry and
 * builds UTM and EPSG datums on first request. Rotated cartesian, rotated pole and geostationary
 * datums are cached in separate maps keyed by their parameters. marshall writes the name and any
 * factory parameters, and unmarshall reads them back through get or a per-name reader. A datum
 * built without a factory needs one from registerFactory before any create method or hashCode is
 * called.
 */
package nl.ixvodex.util.geodatum;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.function.Function;

public final class GeoDatum implements MemorySizeProvider {

    /**
     * Used by getAll to turn the registry values into a GeoDatum array.
     */
    public static final Clasz<GeoDatum> clasz = Clasz.get(GeoDatum.class);

    /**
     * Compares names with String.compareTo, which is case-sensitive and goes character by
     * character. For example, "UNKNOWN" sorts before "UTM01N" because 'N' precedes 'T'.
     */
    public static int nameComparator(final GeoDatum first, final GeoDatum second) {
        return first.name.compareTo(second.name);
    }

    /**
     * createEpsg consults this resolver for names such as "EPSG:28992". Until registerEpsgResolver
     * sets it, every EPSG name resolves to null.
     */
    private static IntFunction<GeoDatum> epsgResolver = null;

    /**
     * A metric datum with no WKT or proj4 string whose EPSG code is -1.
     */
    public static final GeoDatum UNKNOWN = new GeoDatum("UNKNOWN", UnknownGeoDatumPoint::new, true, null, null, -1);

    /**
     * Among the constants, only WGS_1984 and RIJKS_DRIEHOEKSTELSEL are given WKT and proj4
     * strings. Their WKT is wrapped in a supplier, so registerWktSupplier rejects both of them.
     */
    public static final GeoDatum WGS_1984 = new GeoDatum(
        "WGS 1984",
        Wgs1984Point::new,
        false,
        "GEOGCS[\"WGS 84\",\n" +
            "DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563,AUTHORITY[\"EPSG\",\"7030\"]],AUTHORITY[\"EPSG\",\"6326\"]],\n" +
            "PRIMEM[\"Greenwich\",0,AUTHORITY[\"EPSG\",\"8901\"]],\n" +
            "UNIT[\"degree\",0.01745329251994328,AUTHORITY[\"EPSG\",\"9122\"]],\n" +
            "AUTHORITY[\"EPSG\",\"4326\"]]",
        "+proj=longlat +ellps=WGS84 +datum=WGS84 +no_defs",
        4326);

    /**
     * The third argument sets usingMeters. It is false for both WGS 1984 datums, DWD, PAK1 and
     * PAK2, and true for every other constant, UNKNOWN included.
     */
    public static final GeoDatum WGS_1984_RADIANS = new GeoDatum(
        "WGS 1984 Radians",
        Wgs1984RadiansPoint::new,
        false);

    public static final GeoDatum ORDINANCE_SURVEY_GREAT_BRITAIN_1936 = new GeoDatum(
        "Ordnance Survey Great Britain 1936",
        Osgb1936Point::new,
        true);

    public static final GeoDatum SVY21 = new GeoDatum(
        "SVY21",
        Svy21Point::new,
        true);

    public static final GeoDatum GAUSS_KRUEGER_MERIDIAN2 = new GeoDatum(
        "Gauss Krueger Meridian2",
        GK2Point::new,
        true
    );

    public static final GeoDatum GAUSS_KRUEGER_MERIDIAN3 = new GeoDatum(
        "Gauss Krueger Meridian3",
        GK3Point::new,
        true
    );

    public static final GeoDatum GAUSS_KRUEGER_AUSTRIA_M34 = new GeoDatum(
        "Gauss Krueger Austria M34",
        M34Point::new,
        true
    );

    public static final GeoDatum GAUSS_KRUEGER_AUSTRIA_M31 = new GeoDatum(
        "Gauss Krueger Austria M31",
        M31Point::new,
        true
    );

    public static final GeoDatum RIJKS_DRIEHOEKSTELSEL = new GeoDatum(
        "Rijks Driehoekstelsel",
        RDPoint::new,
        true,
        "PROJCS[\"Amersfoort / RD New\",\n" +
            "GEOGCS[\"Amersfoort\",\n" +
            "DATUM[\"Amersfoort\",\n" +
            "SPHEROID[\"Bessel 1841\",6377397.155,299.1528128,AUTHORITY[\"EPSG\",\"7004\"]],\n" +
            "AUTHORITY[\"EPSG\",\"6289\"]],\n" +
            "PRIMEM[\"Greenwich\",0,AUTHORITY[\"EPSG\",\"8901\"]],\n" +
            "UNIT[\"degree\",0.01745329251994328,AUTHORITY[\"EPSG\",\"9122\"]],\n" +
            "AUTHORITY[\"EPSG\",\"4289\"]],\n" +
            "UNIT[\"metre\",1,AUTHORITY[\"EPSG\",\"9001\"]],\n" +
            "PROJECTION[\"Oblique_Stereographic\"],\n" +
            "PARAMETER[\"latitude_of_origin\",52.15616055555555],\n" +
            "PARAMETER[\"central_meridian\",5.38763888888889],\n" +
            "PARAMETER[\"scale_factor\",0.9999079],\n" +
            "PARAMETER[\"false_easting\",155000],\n" +
            "PARAMETER[\"false_northing\",463000],\n" +
            "AUTHORITY[\"EPSG\",\"28992\"],\n" +
            "AXIS[\"X\",EAST],\n" +
            "AXIS[\"Y\",NORTH]]",
        "+proj=sterea +lat_0=52.15616055555555 +lon_0=5.38763888888889 +k=0.999908 +x_0=155000 +y_0=463000 +ellps=bessel +units=m " +
            "+towgs84=565.4174,50.3319,465.5542,-0.398957388243134,0.343987817378283,-1.87740163998045,4.0725 +no_defs",
        28992);

    public static final GeoDatum DWD = new GeoDatum(
        "DWD",
        DwdPoint::new,
        false);

    public static final GeoDatum PAK1 = new GeoDatum(
        "PAK1",
        Pak1Point::new,
        false);

    public static final GeoDatum PAK2 = new GeoDatum(
        "PAK2",
        Pak2Point::new,
        false);

    public static final GeoDatum CH1903 = new GeoDatum(
        "CH1903",
        Ch1903Point::new,
        true);

    /// Methods for managing the static datum registry

    private static final ConcurrentHashMap<String, GeoDatum> MAP = new ConcurrentHashMap<>();
    /**
     * These caches give one instance per parameter set. Their datums never enter MAP, so get and
     * getAll do not see them.
     */
    private static final ConcurrentMap<TripleKey<GeoDatum, GeoPoint, Double>, GeoDatum> ROTATED_CARTESIAN_MAP = new ConcurrentHashMap<>();
    /**
     * Keyed by the factory itself, so lookups depend on the equals and hashCode of
     * RotatedPolePointFactory.
     */
    private static final ConcurrentMap<RotatedPolePointFactory, GeoDatum> ROTATED_POLE_MAP = new ConcurrentHashMap<>();
    /**
     * Keyed by the boxed radius, so by Double.equals NaN matches NaN while 0.0 and -0.0 are
     * different keys.
     */
    private static final ConcurrentMap<Double, GeoDatum> GEOSTATIONARY_SATELLITE_VIEW_MAP = new ConcurrentHashMap<>();
    /**
     * Holds per-name readers for datums that get cannot rebuild. The static block registers only
     * "Rotated pole".
     */
    private static final ConcurrentMap<String, Function<DataInput, ParameterizedGeoPointFactory, IOException>>
        GEO_POINT_FACTORY_UNMARSHALLERS = new ConcurrentHashMap<>();

    /**
     * Reads without a lock first. On a miss it rechecks under the class lock, so threads building
     * the same UTM or EPSG datum agree on one instance. Returns null for unknown names and when
     * the EPSG resolver yields null.
     */
    public static GeoDatum get(final String name) {
        Arguments.require.notNull(name);

        final GeoDatum geoDatum = MAP.get(name);
        if (geoDatum != null) return geoDatum;

        synchronized (GeoDatum.class) {
            final GeoDatum geoDatum2 = MAP.get(name);
            if (geoDatum2 != null) return geoDatum2;

            GeoDatum result = null;
            // At most one prefix can match. For example, "UTM31N" goes to createUtm and
            // "EPSG:4326" goes to the resolver; any other name returns null and is not stored.
            if (name.startsWith("UTM")) result = createUtm(name);
            if (name.startsWith("EPSG:")) result = createEpsg(name);
            if (result == null) return null;
            // The new datum is handed to CollectionUtils.intern with MAP and its name, and the
            // result of that call is returned.
            return CollectionUtils.intern(MAP, name, result);
        }
    }

    /**
     * Writes the name with writeUTF. When the factory is a ParameterizedGeoPointFactory, the
     * factory then writes its parameters, and unmarshall reads them in the same order. A datum
     * without such a factory that reports hasParameters cannot be restored from its name alone, so
     * it is refused.
     */
    public void marshall(final DataOutput dataOutput) throws IOException {
        dataOutput.writeUTF(name);
        // With assertions off, a null factory fails the instanceof test below and is treated like
        // a factory without parameters.
        assert geoPointfactory != null;
        if (!(geoPointfactory instanceof ParameterizedGeoPointFactory)) {
            if (hasParameters) throw new UnsupportedOperationException(name + " can not be marshalled");
            return; // The factory does not have any parameter besides the datum
        }

        ((ParameterizedGeoPointFactory) geoPointfactory).marshall(dataOutput);
    }

    /**
     * Reads the name first; names that get resolves need nothing more. Otherwise the reader
     * registered for that name parses the factory parameters. For example, "Rotated pole" is
     * written for datums from getRotatedPole, which get never finds.
     */
    public static GeoDatum unmarshall(final DataInput dataInput) throws IOException {
        final String name = dataInput.readUTF();
        final GeoDatum geoDatum = get(name);
        if (geoDatum != null) return geoDatum;

        final Function<DataInput, ParameterizedGeoPointFactory, IOException> factoryUnmarshaller = GEO_POINT_FACTORY_UNMARSHALLERS.get(name);
        if (factoryUnmarshaller == null) throw new IOException("Unknown geo datum " + name);

        final ParameterizedGeoPointFactory factory;
        // Any exception from the reader, an IOException included, is rethrown wrapped in a new
        // IOException.
        try {
            factory = factoryUnmarshaller.apply(dataInput);
        } catch (final Exception e) {
            throw new IOException(e);
        }

        // Going through getRotatedPole reuses the cached datum whose factory equals the one just
        // read.
        return getRotatedPole((RotatedPolePointFactory) factory);
    }

    /**
     * Strips the "EPSG:" prefix and parses the rest. "EPSG:28992" asks the resolver for 28992,
     * while "EPSG:" or "EPSG:abc" yields null through the NumberFormatException.
     */
    private static GeoDatum createEpsg(final String name) {
        if (epsgResolver == null) return null;

        try {
            return epsgResolver.apply(Integer.parseInt(name.substring("EPSG:".length())));
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    /**
     * Accepts exactly six characters: three, then two digits, then N or S. For "UTM31S" the zone
     * is 31 and northern is false. "UTM7N" has the wrong length, and "UTM31X" and "UTM61N" also
     * give null. The first three characters are not checked here; callers supply the UTM prefix.
     */
    private static GeoDatum createUtm(final String name) {
        if (name.length() != "UTM00N".length()) return null;

        final char northingChar = name.charAt(name.length() - 1);

        final boolean northern;
        if (northingChar == 'N') northern = true;
        else if (northingChar == 'S') northern = false;
        else return null;

        final String zoneName = name.substring(3, 5);
        if (!Character.isDigit(zoneName.charAt(0))) return null;
        if (!Character.isDigit(zoneName.charAt(1))) return null;

        final int zoneNumber = Integer.parseInt(zoneName);
        assert (0 <= zoneNumber && zoneNumber <= 99);
        if (zoneNumber > 60) return null;

        // The datum is built without a factory because UtmPoint.getFactory needs the datum itself;
        // the factory is then bound through a method reference.
        final GeoDatum result = new GeoDatum(name, null, true);
        result.geoPointfactory = UtmPoint.getFactory(result, zoneNumber, northern)::create;
        return result;
    }

    /**
     * Builds both hemispheres, 120 datums in all, for getAll.
     */
    private static void loadAllUtm() {
        loadAllUtm('N');
        loadAllUtm('S');
    }

    private static void loadAllUtm(final Character northingChar) {
        for (int zoneNumber = 1; zoneNumber <= 60; ++zoneNumber) {
            // Pads zone numbers to two digits, so 7 becomes "UTM07N" and matches the length that
            // createUtm demands.
            final GeoDatum next = createUtm("UTM" + TextUtils.padLeft(Integer.toString(zoneNumber), 2, '0') + northingChar);
            assert next != null;
            // putIfAbsent keeps any instance that get already handed out, so repeated loads never
            // replace a registered UTM datum.
            MAP.putIfAbsent(next.name, next);
        }
    }

    /// Methods for managing rotated grids

    public static GeoDatum getRotatedCartesian(final GeoDatum datum, final GeoPoint point0, final double angle) {
        // The key combines the base datum, the origin point and the boxed angle, so equal
        // parameters reuse one datum.
        final TripleKey<GeoDatum, GeoPoint, Double> key = new TripleKey<>(datum, point0, angle);
        final GeoDatum geoDatum = ROTATED_CARTESIAN_MAP.get(key);
        if (geoDatum != null) return geoDatum;

        // Copies usingMeters from the base datum. Every such datum shares the name "rotated
        // cartesian", so equals tells them apart only by factory.
        final GeoDatum newGeoDatum = new GeoDatum("rotated cartesian", null, datum.usingMeters);
        newGeoDatum.geoPointfactory = new RotatedCartesianPointFactory(newGeoDatum, datum, point0, angle);

        // If another thread stored a datum for this key first, that instance is returned and the
        // one built here is dropped.
        final GeoDatum geoDatumThread = ROTATED_CARTESIAN_MAP.putIfAbsent(key, newGeoDatum);
        if (geoDatumThread != null) return geoDatumThread;

        return newGeoDatum;
    }

    /**
     * The rotated north pole is the back centre itself. For example, a north pole at (40, -170)
     * converts points as a south pole at (-40, 10) does.
     */
    public static GeoDatum getRotatedNorthPole(final GeoPoint northPole) {
        final double latitude = northPole.getLatitude();
        final double longitude = northPole.getLongitude();

        // The back centre takes the north pole's own coordinates. The north pole fills the last
        // argument and the south-pole argument stays null.
        final RotatedPolePointFactory factory = new RotatedPolePointFactory(new Wgs1984Point(latitude, longitude), null, northPole);
        return getRotatedPole(factory);
    }

    /**
     * Negates the latitude and adds 180 to the longitude, with no wrapping. For example, a south
     * pole at (-40, 10) gives a back centre at (40, 190).
     */
    public static GeoDatum getRotatedSouthPole(final GeoPoint southPole) {
        final double latitude = -southPole.getLatitude();
        final double longitude = southPole.getLongitude() + 180;
        // The given south pole goes in the second argument, and the north-pole argument stays
        // null.
        final RotatedPolePointFactory factory = new RotatedPolePointFactory(new Wgs1984Point(latitude, longitude), southPole, null);
        return getRotatedPole(factory);
    }

    /**
     * Every datum made here is named "Rotated pole", which is the name marshall writes and the
     * static block maps to a reader.
     */
    public static GeoDatum getRotatedPole(final RotatedPolePointFactory factory) {
        final GeoDatum geoDatum = ROTATED_POLE_MAP.get(factory);
        if (geoDatum != null) return geoDatum;

        final GeoDatum newDatum = new GeoDatum("Rotated pole", factory, false);
        // Gives the factory its datum before the map publishes the datum to other threads.
        factory.setType(newDatum);

        final GeoDatum threadDatum = ROTATED_POLE_MAP.putIfAbsent(factory, newDatum);
        if (threadDatum != null) return threadDatum;

        return newDatum;
    }

    /**
     * Caches one datum per earth radius. The factory is set after construction because it takes
     * the datum itself, and a lost putIfAbsent race returns the stored instance.
     */
    public static GeoDatum getGeostationarySatelliteView(final double earthRadiusInMetres) {
        final GeoDatum geoDatum = GEOSTATIONARY_SATELLITE_VIEW_MAP.get(earthRadiusInMetres);
        if (geoDatum != null) return geoDatum;

        final GeoDatum newDatum = new GeoDatum("Geostationary Satellite", null, false);
        newDatum.geoPointfactory = new GeostationarySatelliteViewPointFactory(newDatum, earthRadiusInMetres);

        final GeoDatum threadDatum = GEOSTATIONARY_SATELLITE_VIEW_MAP.putIfAbsent(earthRadiusInMetres, newDatum);
        if (threadDatum != null) return threadDatum;

        return newDatum;
    }

    static {
        // Registers under its name each instance that ClassUtils.getPredefinedInstances returns
        // for GeoDatum. This block must follow the map declarations, since static initialisers run
        // in source order.
        for (final GeoDatum geoDatum : ClassUtils.getPredefinedInstances(GeoDatum.class)) {
            MAP.put(geoDatum.name, geoDatum);
        }

        GEO_POINT_FACTORY_UNMARSHALLERS.putIfAbsent("Rotated pole", input -> RotatedPolePointFactory.unmarshall(input));
    }

    private final String name;
    /**
     * Not final, because UTM, rotated cartesian and satellite datums, and datums passed to
     * registerFactory, receive their factory after construction.
     */
    private Supplier<EditableGeoPoint> geoPointfactory;
    /**
     * Zero means the hash is not computed yet, so a hash that really is zero is recomputed on
     * every call.
     */
    private transient int cachedHashCode = 0;
    private final long identityKey = IdentityKey.next();
    private final boolean usingMeters;
    private final boolean hasParameters;
    /**
     * The constructors wrap a WKT string in this supplier, and registerWktSupplier may set it only
     * while it is null.
     */
    private Supplier<String> wktSupplier;

    private final String proj4;
    private final int epsgCode;

    private GeoDatum(
        final String name,
        final Supplier<EditableGeoPoint> geoPointfactory,
        final boolean usingMeters
    ) {
        // Builds a datum with no WKT or proj4 string, hasParameters false and Integer.MIN_VALUE as
        // its EPSG code.
        this(name, geoPointfactory, usingMeters, false, null, null, Integer.MIN_VALUE);
    }

    private GeoDatum(
        final String name,
        final Supplier<EditableGeoPoint> geoPointfactory,
        final boolean usingMeters,
        final String wktString,
        final String proj4,
        final int epsgCode
    ) {
        // Only registerMetricGeoDatum calls the full constructor directly, so it is the only way
        // to get hasParameters true.
        this(name, geoPointfactory, usingMeters, false, wktString, proj4, epsgCode);
    }

    private GeoDatum(
        final String name,
        final Supplier<EditableGeoPoint> geoPointfactory,
        final boolean usingMeters,
        final boolean hasParameters,
        final String wktString,
        final String proj4,
        final int epsgCode
    ) {
        this.name = name;
        this.geoPointfactory = geoPointfactory;
        this.usingMeters = usingMeters;
        this.hasParameters = hasParameters;
        // wktString::toString turns the fixed text into a supplier, so getWktString handles both
        // kinds of source the same way.
        this.wktSupplier = wktString != null ? wktString::toString : null;
        this.proj4 = proj4;
        this.epsgCode = epsgCode;
    }

    public String toString() {
        return name;
    }

    public EditableGeoPoint createEditablePoint() {
        return geoPointfactory.get();
    }

    /**
     * x, y and z are in this datum's own coordinates, whereas createLatLongZ sets latitude,
     * longitude and z.
     */
    public EditableGeoPoint createXYZ(final double x, final double y, final double z) {
        final EditableGeoPoint point = geoPointfactory.get();
        point.setXYZ(x, y, z);
        return point;
    }

    /**
     * Reads latitude, longitude and z from a point of any datum and sets them on a point from this
     * datum's factory through setLatLongZ.
     */
    public GeoPoint create(final GeoPoint source) {
        final EditableGeoPoint point = geoPointfactory.get();
        point.setLatLongZ(source.getLatitude(), source.getLongitude(), source.getZ());
        return point;
    }

    public GeoPoint createLatLongZ(final double latitude, final double longitude, final double z) {
        final EditableGeoPoint point = geoPointfactory.get();
        point.setLatLongZ(latitude, longitude, z);
        return point;
    }

    public String getName() {
        return name;
    }

    public boolean isUsingMeters() {
        return usingMeters;
    }

    public boolean hasParameters() {
        return hasParameters;
    }

    /**
     * Returns null when the datum has neither a WKT string nor a registered supplier. A supplier
     * is asked again on every call.
     */
    public String getWktString() {
        if (wktSupplier == null) {
            return null;
        } else {
            return wktSupplier.get();
        }
    }

    public String getProj4String() {
        return proj4;
    }

    public int getEpsgCode() {
        return epsgCode;
    }

    /**
     * Two datums are equal when their names and factories are equal. usingMeters, the metadata and
     * the identity key are ignored.
     */
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GeoDatum)) {
            return false;
        }

        final GeoDatum geoDatum = (GeoDatum) o;

        if (geoPointfactory != null ? !geoPointfactory.equals(geoDatum.geoPointfactory) : geoDatum.geoPointfactory != null) {
            return false;
        }
        if (name != null ? !name.equals(geoDatum.name) : geoDatum.name != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // Uses the same two fields as equals, so equal datums hash equally. It needs a non-null
        // name and factory.
        if (cachedHashCode == 0) cachedHashCode = 29 * name.hashCode() + geoPointfactory.hashCode();
        return cachedHashCode;
    }

    public static GeoDatum registerMetricGeoDatum(
        final Supplier<EditableGeoPoint> geoPointfactory,
        final String name,
        final boolean hasParameters,
        final String wktString,
        final String proj4,
        final int epsg
    ) {
        // Any name already in MAP throws, including the constants and UTM or EPSG names that were
        // already built. A UTM or EPSG name not yet built is accepted, and get then returns this
        // datum for it.
        if (MAP.containsKey(name)) throw new IllegalStateException("Geo datum " + name + " already registered");

        final GeoDatum geoDatum = new GeoDatum(
            name,
            geoPointfactory,
            true,
            hasParameters,
            wktString,
            proj4,
            epsg);

        MAP.put(name, geoDatum);
        return geoDatum;
    }

    public static void registerEpsgResolver(final IntFunction<GeoDatum> epsgResolver) {
        // Replaces any earlier resolver, and null turns EPSG lookups off.
        GeoDatum.epsgResolver = epsgResolver;
    }

    public static void registerFactory(final GeoDatum datum, final Supplier<EditableGeoPoint> geoPointfactory) {
        // Only a datum created without a factory may receive one, and a second call throws.
        if (datum.geoPointfactory != null) throw new IllegalStateException("Factory already registered");
        datum.geoPointfactory = geoPointfactory;
    }

    public static void registerWktSupplier(final GeoDatum datum, final Supplier<String> wktSupplier) {
        if (datum.wktSupplier != null) throw new IllegalStateException("Wkt supplier already registered");
        datum.wktSupplier = wktSupplier;
    }

    public Supplier<EditableGeoPoint> getGeoPointFactory() {
        return geoPointfactory;
    }

    /**
     * Loads all 120 UTM datums for zones 01-60, so the result always contains them. Rotated and
     * satellite datums are not included.
     */
    public static GeoDatum[] getAll() {
        // Because loadAllUtm uses putIfAbsent, repeated calls keep the same UTM instances.
        loadAllUtm();
        final GeoDatum[] all = clasz.newArrayFrom(MAP.values());
        Arrays.sort(all, GeoDatum::nameComparator);
        return all;
    }

    public long getIdentityKey() {
        return identityKey;
    }

    public long getMemorySize() {
        return 0;
    }

    // (used by fews.util.geodatum.LambertConformalConicPoint): a metric datum without parameters, WKT,
    // proj4 or EPSG code whose points come from a GeoPointFactory (null: registered later)
    public static GeoDatum registerMetricGeoDatum(final GeoPointFactory geoPointFactory, final String name) {
        return registerMetricGeoDatum((Supplier<EditableGeoPoint>) geoPointFactory, name, false, null, null, Integer.MIN_VALUE);
    }

    // (used by fews.util.geodatum.LambertConformalConicPoint): registerFactory for a GeoPointFactory
    public static void registerFactory(final GeoDatum datum, final GeoPointFactory geoPointFactory) {
        registerFactory(datum, (Supplier<EditableGeoPoint>) geoPointFactory);
    }

    // S5b (NetcdfUtils): the polar stereographic datum of origin, true scaling latitude or scale
    // at origin (NaN: not given) and the earth radii (NaN: a sphere), one per parameter set
    public static GeoDatum getPolarStereographic(final GeoPoint origin, final double trueScalingLat, final double scaleAtOrigin, final double equatorRadius, final double poleRadius) {
        return nl.ixvodex.fews.system.data.config.region.geodatum.PolarStereographicPoint.getGeoDatum(origin, trueScalingLat, scaleAtOrigin, equatorRadius, poleRadius);
    }
}
