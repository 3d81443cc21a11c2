/*
 * Defines the coordinate datums as shared instances; each pairs a name with a factory for editable
 * points and a flag saying whether coordinates are in meters. The fixed constants are indexed by
 * name when the class loads, and get resolves a name against that index, sending names that start
 * with "UTM" to a zone parser instead. The UTM, rotated cartesian, polar stereographic and
 * rotated-pole types are built on first request and cached by their parameters, so the same
 * parameters give back the cached instance. For these built types the factory is attached after
 * construction, because the factory is given the new type itself.
 */
package nl.ixvodex.util.geodatum;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.EnumUtils;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.TripleKey;

public class GeoDatumType {

    public static final GeoDatumType WGS_1984 = new GeoDatumType("WGS 1984", Wgs1984Point.getFactory(), false);

    public static final GeoDatumType ORDINANCE_SURVEY_GREAT_BRITAIN_1936 = new GeoDatumType("Ordnance Survey Great Britain 1936", Osgb1936Point.getFactory(), true);

    public static final GeoDatumType TWD_1967 = new GeoDatumType("TWD 1967", Twd1967Point.getFactory(), true);

    public static final GeoDatumType GAUSS_KRUEGER_MERIDIAN3 = new GeoDatumType("Gauss Krueger Meridian3", GK3Point.getFactory(), true);

    public static final GeoDatumType GAUSS_KRUEGER_AUSTRIA_M34 = new GeoDatumType("Gauss Krueger Austria M34", M34Point.getFactory(), true);

    public static final GeoDatumType GAUSS_KRUEGER_AUSTRIA_M31 = new GeoDatumType("Gauss Krueger Austria M31", M31Point.getFactory(), true);

    public static final GeoDatumType RIJKS_DRIEHOEKSTELSEL = new GeoDatumType("Rijks Driehoekstelsel", RDPoint.getFactory(), true);

    public static final GeoDatumType JRC = new GeoDatumType("JRC", JrcPoint.getFactory(), false);

    public static final GeoDatumType SVY21 = new GeoDatumType("SVY21", Svy21Point.getFactory(), true);

    public static final GeoDatumType DWD = new GeoDatumType("DWD", DwdPoint.getFactory(), false);

    public static final GeoDatumType KNMI_RADAR = new GeoDatumType("KNMI Radar", KnmiRadarPoint.getFactory(), true);

    public static final GeoDatumType PAK1 = new GeoDatumType("PAK1", Pak1Point.getFactory(), false);

    public static final GeoDatumType PAK2 = new GeoDatumType("PAK2", Pak2Point.getFactory(), false);

    public static final GeoDatumType CH1903 = new GeoDatumType("CH1903", Ch1903Point.getFactory(), true);

    /**
     * Filled only by the static initializer and only read afterwards; unlike the caches below it
     * is not wrapped as synchronized.
     */
    private static final Map MAP = new HashMap();
    /**
     * Each get and put on these caches is synchronized on its own; a lookup followed by a put is
     * two separate calls.
     */
    private static final Map UTM_MAP = Collections.synchronizedMap(new HashMap());
    private static final Map ROTATED_CARTESIAN_MAP = Collections.synchronizedMap(new HashMap());
    private static final Map POLAR_STEREO_GRAPHIC_MAP = Collections.synchronizedMap(new HashMap());
    private static final Map ROTATED_POLE_MAP = Collections.synchronizedMap(new HashMap());

    static {
        // Static initializers run in textual order, so the constants above and MAP already exist
        // when this block runs.
        GeoDatumType[] fields = (GeoDatumType[])EnumUtils.getEnumFields(GeoDatumType.class);
        for (int i = 0; i < fields.length; i++) {
            GeoDatumType field = fields[i];
            MAP.put(field.getName(), field);
        }
    }

    /**
     * Null throws; any name starting with "UTM" is never looked up in MAP, and an unknown name
     * returns null.
     */
    public static GeoDatumType get(String name) {
        if (name == null) throw new IllegalArgumentException("name == null");
        if ( name.startsWith("UTM") ) return getUtm(name);
        return (GeoDatumType)MAP.get(name);
    }

    /**
     * Parses names such as "UTM31N" into zone 31, northern hemisphere; a well-formed name is
     * cached under exactly the string given.
     */
    private static GeoDatumType getUtm(String name) {
        GeoDatumType res = (GeoDatumType)UTM_MAP.get(name);
        if ( res != null ) return res;

        // The expected form is six characters: "UTM", two zone digits, then a hemisphere letter.
        if ( name.length() != "UTM00N".length() ) return null; // Not an UTM
        boolean hemisphereNorth;
        char ch = name.charAt(name.length() - 1);
        if ( ch == 'N' )  hemisphereNorth = true;
        else if ( ch == 'S' ) hemisphereNorth = false;
        else return null;

        // Characters at index 3 and 4, e.g. "31" from "UTM31N".
        String zoneText = name.substring(3,5);
        if ( !Character.isDigit(zoneText.charAt(0))) return null;
        if ( !Character.isDigit(zoneText.charAt(1)) ) return null;
        int zone = Integer.parseInt(zoneText);
        assert 0 <= zone && zone <= 99;
        // Two digits allow 0 to 99; zones 61 to 99 return null here.
        if ( zone>60 ) return null;

        // Created with a null factory because UtmPoint.getFactory needs the new type as an
        // argument.
        res = new GeoDatumType(name,null,true);
        res.geoPointfactory = UtmPoint.getFactory(res,zone,hemisphereNorth);
        UTM_MAP.put(name,res);
        return res;
    }

    /**
     * Every instance from here has the name "rotated cartesian", so equals tells them apart only
     * through their factories; the angle is boxed to a Double for the key.
     */
    public static GeoDatumType getRotatedCartesian(GeoDatumType geoDatumType, GeoPoint rotationPoint, double counterClockwiseAngle) {
        TripleKey<GeoDatumType,GeoPoint,Double> key = new TripleKey<GeoDatumType,GeoPoint,Double>(geoDatumType,rotationPoint,counterClockwiseAngle);
        GeoDatumType res = (GeoDatumType) ROTATED_CARTESIAN_MAP.get(key);
        if ( res != null ) return res;

        res  = new GeoDatumType("rotated cartesian",null,false);
        res.geoPointfactory = RotatedCartesianPoint.getFactory(res,geoDatumType,rotationPoint,counterClockwiseAngle);
        ROTATED_CARTESIAN_MAP.put(key,res);
        return res;
    }

    /**
     * Cached per combination of origin, true-scale latitude and the two radii; these types are
     * flagged as not using meters.
     */
    public static GeoDatumType getPolarStereographic(GeoPoint origin, double trueScalingLat, double equatorRadius, double poleRadius) {
        QuadKey<GeoPoint,Double,Double,Double> key = new QuadKey<GeoPoint,Double,Double,Double>(origin,trueScalingLat,equatorRadius,poleRadius);
        GeoDatumType res = (GeoDatumType) POLAR_STEREO_GRAPHIC_MAP.get(key);
        if ( res != null ) return res;

        res = new GeoDatumType("Polar stereographic",null,false);
        res.geoPointfactory =  PolarStereographicPoint.getFactory(res,origin,trueScalingLat,equatorRadius,poleRadius);
        POLAR_STEREO_GRAPHIC_MAP.put(key,res);
        return res;
    }

    /**
     * The key is the back center, with the longitude shifted by 180 and not normalized: latitude
     * 40, longitude -170 gives key (40, 10), while longitude 170 gives (40, 350).
     */
    public static GeoDatumType getRotatedNorthPole(double latitude, double longitude) {
        double backCenterLat = latitude;
        double backCenterLon = longitude+180.0;
        CompoundKey<Double,Double> key = new CompoundKey<Double,Double>(backCenterLat,backCenterLon);
        GeoDatumType res = (GeoDatumType) ROTATED_POLE_MAP.get(key);
        if ( res != null ) return res;

        res = new GeoDatumType("Rotated pole",null,true);
        res.geoPointfactory = RotatedPolePoint.getFactory(res,backCenterLat,backCenterLon);
        ROTATED_POLE_MAP.put(key,res);
        return res;
    }

    /**
     * The latitude is negated and the longitude kept, and the cache is shared with
     * getRotatedNorthPole: south (30, 20) and north (-30, -160) both give key (-30, 20) and so the
     * same instance.
     */
    public static GeoDatumType getRotatedSouthPole(double latitude, double longitude) {
        double backCenterLat = - latitude;
        double backCenterLon = longitude;
        CompoundKey<Double,Double> key = new CompoundKey<Double,Double>(backCenterLat,backCenterLon);
        GeoDatumType res = (GeoDatumType) ROTATED_POLE_MAP.get(key);
        if ( res != null ) return res;

        res = new GeoDatumType("Rotated pole",null,true);
        res.geoPointfactory = RotatedPolePoint.getFactory(res,backCenterLat,backCenterLon);
        ROTATED_POLE_MAP.put(key,res);
        return res;
    }

    /**
     * Covers only the constants registered in MAP, not UTM or other built types; HashMap gives no
     * defined order.
     */
    public static Iterator iterator() {
        return MAP.values().iterator();
    }

    private final String name;
    /**
     * Not final, so the factory methods can attach a factory that refers back to this instance.
     */
    private GeoPointFactory geoPointfactory;
    /**
     * Zero marks "not yet computed"; a hash that is really zero is recomputed on each call.
     */
    private transient int cachedHashCode = 0;
    private final boolean usingMeters;

    private GeoDatumType(String name, GeoPointFactory geoPointFactory, boolean usingMeters) {
        this.name = name;
        this.geoPointfactory = geoPointFactory;
        this.usingMeters = usingMeters;
    }

    public String toString() {
        return name;
    }

    public EditableGeoPoint createEditablePoint() {
        return geoPointfactory.create();
    }

    public EditableGeoPoint createCoordinateFromXYHeight(double x, double y, double height) {
        EditableGeoPoint res = geoPointfactory.create();
        res.putXYHeight(x, y, height);
        return res;
    }

    /**
     * Arguments are taken in the order latitude, longitude, height and passed through unchanged.
     */
    public EditableGeoPoint createCoordinateFromLatLongHeight(double lantitude, double longitude, double height) {
        EditableGeoPoint res = geoPointfactory.create();
        res.putLatLongHeight(lantitude, longitude, height);
        return res;
    }

    public String getName() {
        return name;
    }

    public boolean isUsingMeters() {
        return usingMeters;
    }

    /**
     * Compares factory and name only; usingMeters takes no part.
     */
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( !( o instanceof GeoDatumType ) ) {
            return false;
        }

        GeoDatumType geoDatumType = (GeoDatumType)o;

        if ( geoPointfactory != null ? !geoPointfactory.equals( geoDatumType.geoPointfactory ) : geoDatumType.geoPointfactory != null ) {
            return false;
        }
        if ( name != null ? !name.equals( geoDatumType.name ) : geoDatumType.name != null ) {
            return false;
        }

        return true;
    }

    /**
     * Built from the same two fields as equals, as 29 times the name hash plus the factory hash.
     */
    public int hashCode() {
        if ( cachedHashCode == 0 ) {
            int h = name.hashCode();
            h = 29 * h + geoPointfactory.hashCode();
            cachedHashCode = h;
        }
        return cachedHashCode;
    }

}
