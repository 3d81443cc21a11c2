/*
 * Holds one configured location: id, names, description, tooltip, a point geometry and a
 * visibility period fixed at construction, plus icon, polygon, grid and profile geometries and
 * parent and child links that package-level init methods each set once afterwards.
 * getLocationFromCastor turns a parsed config element into a Location and hands its parent id back
 * through the caller's map instead of linking it. Static factories build composable Constraint
 * predicates on the id or on text attributes, and createConstraintFromCastor maps a config
 * constraint tree onto them. Equality and hashing use only the id, while compareTo orders by name.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.Icon;

import nl.ixvodex.fews.castor.LocationAttributeExistsComplexType;
import nl.ixvodex.fews.castor.LocationAttributeTextContainsComplexType;
import nl.ixvodex.fews.castor.LocationAttributeTextEndsWithComplexType;
import nl.ixvodex.fews.castor.LocationAttributeTextEqualsComplexType;
import nl.ixvodex.fews.castor.LocationAttributeTextStartsWithComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationConstraintChoice;
import nl.ixvodex.fews.castor.LocationConstraintComplexType;
import nl.ixvodex.fews.castor.LocationConstraintsComplexType;
import nl.ixvodex.fews.castor.LocationIdContainsComplexType;
import nl.ixvodex.fews.castor.LocationIdEndsWithComplexType;
import nl.ixvodex.fews.castor.LocationIdStartsWithComplexType;
import nl.ixvodex.fews.castor.LocationVisibilityPeriodComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.apache.log4j.Logger;

public final class Location implements Comparable<Location> {

	/**
	 * Also the sentinel that initIcon compares against by reference to tell whether an icon was
	 * already set.
	 */
	public static final Icon DEFAULT_ICON = FewsIcons.getSystemIcon("location/default.gif");
	/**
	 * Built with the unchecked single-id constructor, so it has no point geometry and is visible
	 * at any time.
	 */
	public static final Location NONE = new Location("none");

	private static final Logger log = Logger.getLogger(Location.class);

	public static final Location[] EMPTY_ARRAY = new Location[0];

	private final String id;
	private final String name;
	private final String description;
	private final String toolTipText;
	private final String shortName;
	private final String shapeFileLocationSetId;
	private final PointGeometry pointGeometry;
	/**
	 * Stays DEFAULT_ICON until initIcon replaces it once.
	 */
	private Icon icon = DEFAULT_ICON;
	private PolygonGeometry polygonGeometry = null;
	private Geometry gridGeometry = null;
	private ProfileGeometry profileGeometry = null;
	private final Period visibilityPeriod;
	/**
	 * One mutable attribute container per location; the attribute constraints below read it
	 * through LocationAttributeDef keys.
	 */
	private final LocationAttributes attributes = new LocationAttributes();
	private Location parentLocation = null;
	private Locations childLocations = null;
	/**
	 * Every descendant in depth-first order, or the very same object as childLocations when no
	 * child has children of its own; null until initAllLevelChildLocations runs.
	 */
	private Locations allLevelChildLocations = null;
	/**
	 * Lazily built single-element list returned by asList.
	 */
	private Locations asList = null;
	/**
	 * Cache for toString; transient, so it is not serialized.
	 */
	private transient String cachedToString = null;

	// ------------------------------------------------------------------------

	public static Location getLocationFromCastor(LocationComplexType castor, GeoDatum geoDatum, ConfigFile configFile, TimeZone timeZone, Map<Location, String> parentLocationIds) {
		// Returns null instead of a Location when the id holds a disallowed character; callers
		// must skip null results.
		if (castor == null) throw new NullPointerException("argument castor");

		String id = TextUtils.intern(castor.getId());
		assert id != null;
		if (ParameterQualifierSetLocationIdsCompressUtils.containsSpecialChar(id)) {
			log.error("Config.Error: @#$ are not allowed in location id " + id + '\n' + configFile);
			return null;
		}

		// Defaults cascade: a missing name falls back to the id, a missing short name to the
		// resolved name, and a missing description to the empty string.
		String name = TextUtils.intern(castor.getName(), id);
		String description = TextUtils.intern(castor.getDescription(), "");
		String shortName = TextUtils.intern(castor.getShortName(), name);

		String toolTipText = castor.getToolTip();
		// Turns the escaped sequence backslash-n in the configured tooltip into real line breaks.
		if (toolTipText != null) toolTipText = TextUtils.replaceAll(castor.getToolTip(), "\\n", "\n").intern();

		double x = castor.getX();
		double y = castor.getY();
		double z = castor.getZ();
		GeoPoint geoPoint = geoDatum.createXYZ(x, y, z);
		String parentLocationId = castor.getParentLocationId();
		// A location cannot be its own parent; the id is logged and dropped so the location is
		// created without a parent.
		if (id.equals(parentLocationId)) {
			parentLocationId = null;
			log.error("Config.Error: location id " + id + " and parent location id are not allowed to be the same\n" + configFile);
		}

		// An absent start or end leaves that side open, so a location with no visibility period is
		// visible at every time.
		long startTime = Long.MIN_VALUE;
		long endTime = Long.MAX_VALUE;
		if (castor.getVisibilityPeriod() != null) {
			LocationVisibilityPeriodComplexType visibilityPeriodComplexType = castor.getVisibilityPeriod();
			if (visibilityPeriodComplexType.getStartDateTime() != null) {
				startTime = CastorUtils.getDateTime(visibilityPeriodComplexType.getStartDateTime(), timeZone);
			}
			if (visibilityPeriodComplexType.getEndDateTime() != null) {
				endTime = CastorUtils.getDateTime(visibilityPeriodComplexType.getEndDateTime(), timeZone);
			}
		}
		Period visibilityPeriod = Period.create(startTime, endTime);
		// Config locations get no shape-file set id; that constructor argument stays null here.
		Location res = new Location(id, name, description, shortName, geoPoint, toolTipText, null, visibilityPeriod);
		if (parentLocationId != null) {
			// Only the id is recorded, keyed by the new location; no parent link is made on this
			// object here.
			parentLocationIds.put(res, parentLocationId);
		}
		return res;
	}
	/**
	 * Created on first call and cached, so repeated calls return the same instance.
	 */
	public Locations asList() {
		Locations res = asList;
		if (res != null) return res;
		res = new SingleLocationList(this);
		asList = res;
		return res;
	}

	// ------------------------------------------------------------------------

 	public interface Constraint {
		 boolean isValid(Location location);
	}

	/**
	 * Returned wherever a config constraint names an unknown or non-text attribute, so nothing
	 * matches it.
	 */
	public static final Constraint NEVER_VALID_CONSTRAINT = new Constraint() {
		public boolean isValid(Location location) { return false; }
	};
	public static final Constraint ALWAYS_VALID_CONSTRAINT = new Constraint() {
		public boolean isValid(Location location) { return true; }
	};

	public static Constraint createAllValidConstraint(final Constraint[] constraints) {
		// An empty list is treated as no restriction. The returned predicate stops at the first
		// constraint that fails.
		if (constraints.length == 0) return ALWAYS_VALID_CONSTRAINT;
		return new Constraint() {
			public boolean isValid(Location location) {
				for (int i = 0; i < constraints.length; i++) {
					if (!constraints[i].isValid(location)) return false;
				}
				return true;
			}
		};
	}

	public static Constraint createAnyValidConstraint(final Constraint[] constraints) {
		// An empty list also yields ALWAYS_VALID_CONSTRAINT rather than a constraint that rejects
		// everything. Otherwise it stops at the first constraint that passes.
		if (constraints.length == 0) return ALWAYS_VALID_CONSTRAINT;
		return new Constraint() {
			public boolean isValid(Location location) {
				for (int i = 0; i < constraints.length; i++) {
					 if (constraints[i].isValid(location)) return true;
				}
				return false;
			}
		};
	}

	public static Constraint createNotConstraint(final Constraint constraint) {
		return new Constraint() {
			public boolean isValid(Location location) {
				return !constraint.isValid(location);
			}
		};
	}

	public static Constraint createAttributeExistsConstraint(final LocationAttributeDef attributeDef) {
		return new Constraint() {
			public boolean isValid(Location location) {
				// Reads the attributes field of the tested location directly; true only when that
				// location has a value for attributeDef.
				return location.attributes.isAvailable(attributeDef);
			}
		};
	}
	public static Constraint createIdStartWithConstraint(final String prefix) {
		return new Constraint() {
			public boolean isValid(Location location) {
				return location.id.startsWith(prefix);
			}
		};
	}

	public static Constraint createIdEndsWithConstraint(final String postfix) {
		return new Constraint() {
			public boolean isValid(Location location) {
				return location.id.endsWith(postfix);
			}
		};
	}

	public static Constraint createIdContainsConstraint(final String contains) {
		return new Constraint() {
			public boolean isValid(Location location) {
				return location.id.contains(contains);
			}
		};
	}

	public static Constraint createAttributeTextStartsWithConstraint(final String prefix, final LocationAttributeDef attributeDef) {
		return new Constraint() {
			public boolean isValid(Location location) {
				String text = location.attributes.getText(attributeDef);
				// A location without this attribute never matches, whatever the prefix.
				return text != null && text.startsWith(prefix);
			}
		};
	}

	public static Constraint createAttributeTextEndsWithConstraint(final String postFix, final LocationAttributeDef attributeDef) {
		return new Constraint() {
			public boolean isValid(Location location) {
				String text = location.attributes.getText(attributeDef);
				// As with the prefix test, a missing attribute fails.
				return text != null && text.endsWith(postFix);
			}
		};
	}

	public static Constraint createAttributeTextEqualsConstraint(final String equals, final LocationAttributeDef attributeDef) {
		return new Constraint() {
			public boolean isValid(Location location) {
				String text = location.attributes.getText(attributeDef);
				// Unlike the other text tests, a missing attribute counts as empty text, so equals
				// "" matches locations that lack the attribute.
				if (text == null) text = "";
				return text.equals(equals);
			}
		};
	}

	public static Constraint createAttributeTextContainsConstraint(final String contains, final LocationAttributeDef attributeDef) {
		return new Constraint() {
			public boolean isValid(Location location) {
				String text = location.attributes.getText(attributeDef);
				// A missing attribute fails.
				return text != null && text.contains(contains);
			}
		};
	}

	public static Constraint createAllValidConstraintFromCastor(LocationConstraintsComplexType constraints, String setId, ConfigFile configFile) {
		// A null constraints element means the set is not restricted at all.
		if (constraints == null) return ALWAYS_VALID_CONSTRAINT;
		return  Location.createAllValidConstraint(createConstraintsFromCastor(constraints, setId, configFile));
	}

	/*package*/
	static Constraint createConstraintsFromCastor(LocationConstraintComplexType constraint, String setId, ConfigFile configFile) {
		// A null element again imposes no restriction.
		if (constraint == null) return ALWAYS_VALID_CONSTRAINT;
		return createConstraintFromCastor(constraint.getLocationConstraintChoice(), setId, configFile);
	}

	/*package*/
	static Constraint[] createConstraintsFromCastor(LocationConstraintsComplexType castorSequence, String setId, ConfigFile configFile) {
		// One constraint per choice, in config order; this array feeds createAllValidConstraint or
		// createAnyValidConstraint.
		Constraint[] res = new Constraint[castorSequence.getLocationConstraintChoiceCount()];
		int n = castorSequence.getLocationConstraintChoiceCount();
		for (int i = 0; i < n; ++i) {
			LocationConstraintChoice choice = castorSequence.getLocationConstraintChoice(i);
			res[i] = createConstraintFromCastor(choice, setId, configFile);
		}
		return res;
	}

	/*package*/
	static Constraint createConstraintFromCastor(LocationConstraintChoice complexType, String setId, ConfigFile configFile) {
		LocationIdStartsWithComplexType idStartsWith = complexType.getIdStartsWith();
		LocationIdEndsWithComplexType idEndsWith = complexType.getIdEndsWith();
		LocationIdContainsComplexType idContains = complexType.getIdContains();
		LocationAttributeExistsComplexType attributeExists = complexType.getAttributeExists();
		LocationAttributeTextStartsWithComplexType attributeTextStartsWith = complexType.getAttributeTextStartsWith();
		LocationAttributeTextEndsWithComplexType attributeTextEndsWith = complexType.getAttributeTextEndsWith();
		LocationAttributeTextContainsComplexType attributeTextContains = complexType.getAttributeTextContains();
		LocationAttributeTextEqualsComplexType attributeTextEquals = complexType.getAttributeTextEquals();
		LocationConstraintComplexType notConstraint = complexType.getNot();
		LocationConstraintsComplexType allValidConstraint = complexType.getAllValid();
		LocationConstraintsComplexType anyValidConstraint = complexType.getAnyValid();

		// Composite choices are checked first and recurse into their nested elements, then id
		// tests; only when none is set does the code fall through to the attribute tests. If more
		// than one element were set, the earliest in this order wins.
		if (notConstraint != null) return createNotConstraint(createConstraintFromCastor(notConstraint.getLocationConstraintChoice(), setId, configFile));
		if (allValidConstraint != null) return createAllValidConstraint(createConstraintsFromCastor(allValidConstraint, setId, configFile));
		if (anyValidConstraint != null) return createAnyValidConstraint(createConstraintsFromCastor(anyValidConstraint, setId, configFile));
		if (idStartsWith != null) return createIdStartWithConstraint(idStartsWith.getPrefix());
		if (idEndsWith != null) return createIdEndsWithConstraint(idEndsWith.getPostfix());
		if (idContains != null) return createIdContainsConstraint(idContains.getContains());

		// Every attribute test shares the same id lookup, so the id is taken from whichever
		// attribute element is present, in the same order as the dispatch below.
		String attributeId;
		if (attributeExists != null) attributeId = attributeExists.getId();
		else if (attributeTextStartsWith != null) attributeId = attributeTextStartsWith.getId();
		else if (attributeTextEndsWith != null) attributeId = attributeTextEndsWith.getId();
		else if (attributeTextContains != null) attributeId = attributeTextContains.getId();
		else {
			// When none of the earlier elements is set, the remaining case is attributeTextEquals.
			assert attributeTextEquals != null;
			attributeId = attributeTextEquals.getId();
		}

		// Looks the id up in the global LocationAttributeDefs registry, which has to be populated
		// before constraints are built.
		LocationAttributeDef attributeDef = LocationAttributeDefs.get(attributeId);
		if (attributeDef == null){
			log.error("Config.Error: " + attributeId + " attribute specified in constraints in set " + setId + " not exist\n" + configFile);
			return NEVER_VALID_CONSTRAINT;
		} else if (attributeDef.getType() != LocationAttributeDef.Type.TEXT) {
			log.error("Config.Error: " + attributeId + " attribute specified in constraints in set " + setId
					+ " is not a text attribute");
			return NEVER_VALID_CONSTRAINT;
		}

		if (attributeExists != null) {
			return Location.createAttributeExistsConstraint(attributeDef);
		}else if (attributeTextStartsWith != null) {
			return Location.createAttributeTextStartsWithConstraint(attributeTextStartsWith.getPrefix(), attributeDef);
		} else if (attributeTextEndsWith != null) {
			return Location.createAttributeTextEndsWithConstraint(attributeTextEndsWith.getPostfix(), attributeDef);
		} else if (attributeTextContains != null) {
			return Location.createAttributeTextContainsConstraint(attributeTextContains.getContains(), attributeDef);
		} else {
			return Location.createAttributeTextEqualsConstraint(attributeTextEquals.getEquals(), attributeDef);
		}
	}

	// ------------------------------------------------------------------------

	Location(String id, String name, String description, String shortName, GeoPoint geoPoint,
								  String toolTipText, String shapeFileLocationSetId, Period visibilityPeriod) {
		// This constructor rejects null id, name, description and period; shortName and
		// toolTipText may be null, and shapeFileLocationSetId may be null but not empty.
		if (id == null) throw new IllegalArgumentException("id == null");
		if (name == null) throw new IllegalArgumentException("name == null");
		if (description == null) throw new IllegalArgumentException("description == null");
		if (shapeFileLocationSetId != null && shapeFileLocationSetId.length() == 0) throw new IllegalArgumentException("creatorLocationSetId.length() == 0");
		if (visibilityPeriod == null) throw new IllegalArgumentException("visibilityPeriod is null");

		this.id = id;
		this.name = name;
		this.description = description;
		this.shortName = shortName;
		this.toolTipText = toolTipText;
		// The single point is wrapped in a PointGeometry; getGeoPoint reads it back as point 0.
		this.pointGeometry = new PointGeometry(geoPoint);
		this.shapeFileLocationSetId = shapeFileLocationSetId;
		this.visibilityPeriod = visibilityPeriod;
	}

	void initParentLocation(Location parentLocation) {
		// Each init method below may succeed only once per location; a second call throws
		// IllegalStateException.
		if (this.parentLocation != null) throw new IllegalStateException("this.parentLocation already set");

		this.parentLocation = parentLocation;
	}

	void initChildLocations(Locations childLocations) {
		if (this.childLocations != null) throw new IllegalStateException("this.childLocations already set");

		this.childLocations = childLocations;
	}

	/**
	 * Requires initChildLocations to have run on this location and on its children, because
	 * hasDeepChildren reads each child's childLocations.
	 */
	void initAllLevelChildLocations() {
		if (allLevelChildLocations != null) throw new IllegalStateException("this.deepChildLocations already set");
		if (!hasDeepChildren()) {
			// With no grandchildren the direct child list serves as the full list, and stays null
			// when there are no children.
			allLevelChildLocations = childLocations;
			return;
		}
		List<Location> children = new ArrayList<Location>();
		// Example: A has children B and C, and B has child D; the list becomes B, D, C.
		scanChildren(children);
		assert !children.isEmpty();
		allLevelChildLocations = LocationUtils.asList(children);
	}

	/**
	 * True as soon as any direct child has its own child list.
	 */
	private boolean hasDeepChildren() {
		if (childLocations == null) return false;
		int n = childLocations.size();
		for (int i = 0; i < n; ++i) {
			if (childLocations.get(i).childLocations != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pre-order walk: each child is added before its own descendants, recursing through every
	 * level.
	 */
	private void scanChildren(List<Location> res) {
		if (childLocations == null) return;
		int n = childLocations.size();
		for (int i = 0; i < n; ++i) {
			Location child = childLocations.get(i);
			res.add(child);
			child.scanChildren(res);
		}
	}

	void initGridGeometry(Geometry gridGeometry) {
		if (this.gridGeometry != null) throw new IllegalStateException("grid geometry already initialized");

		if (gridGeometry == null) throw new IllegalArgumentException("gridGeometry == null");
		// A grid geometry needs at least two cells; one cell is rejected.
		if (gridGeometry.size() < 2) throw new IllegalArgumentException("gridGeometry.getCellCount() < 2");

		this.gridGeometry = gridGeometry;
	}

	void initIcon(Icon icon) {
		// The reference check against DEFAULT_ICON allows a single replacement of the default.
		if (this.icon != DEFAULT_ICON) throw new IllegalStateException("icon already initialized");

		if (icon == null) throw new IllegalArgumentException("icon == null");

		this.icon = icon;
	}

	void initPolygonGeometry(PolygonGeometry polygonGeometry) {
		if (this.polygonGeometry != null) throw new IllegalStateException("polygon geometry already initialized");

		if (polygonGeometry == null) throw new IllegalArgumentException("polygonGeometry == null");

		this.polygonGeometry = polygonGeometry;
	}

	void initProfileGeometry(ProfileGeometry profileGeometry) {
		if (this.profileGeometry != null) throw new IllegalStateException("profile geometry already initialized");

		if (profileGeometry == null) throw new IllegalArgumentException("profileGeometry == null");

		this.profileGeometry = profileGeometry;
	}

	/**
	 * Public constructor with no argument checks; the location has no point geometry, an empty
	 * tooltip and is visible at any time.
	 */
	public Location(String id) {
		this.id = id;
		name = id;
		description = "";
		shortName = id;
		toolTipText = "";
		pointGeometry = null;
		shapeFileLocationSetId = null;
		visibilityPeriod = Period.ANY_TIME;
	}

	// ------------------------------------------------------------------------

	public String getId() {
		return id;
	}

	public boolean idEquals(String id) {
		return TextUtils.equals(this.id, id);
	}

	public String getDescription() {
		return description;
	}

	public String getShortName() {
		return shortName;
	}

	public String getName() {
		return name;
	}

	public LocationAttributes getAttributes() {
		return attributes;
	}

	public GeoPoint getGeoPoint() {
		// Reads point 0 of the point geometry.
		return pointGeometry.getPoint(0);
	}

	public String getParentLocationId() {
		// Returns the id of the linked parent object, or null for a top-level location.
		if (parentLocation == null) return null;
		return parentLocation.id;
	}

	public Location getParentLocation() {
		return parentLocation;
	}

	public String getShapeFileLocationSetId() {
		return shapeFileLocationSetId;
	}

	/**
	 * Null when no polygon geometry was initialized; otherwise the first polygon.
	 */
	public GeoMultiPoint getPolygon() {
		if (polygonGeometry == null) return null;
		return polygonGeometry.getPolygon(0);
	}

	public boolean isChild() {
		return parentLocation != null;
	}

	public Locations getChildLocations() {
		return childLocations;
	}

	public Locations getAllLevelChildLocations() {
		return allLevelChildLocations;
	}

	public String getToolTipText() {
		return toolTipText;
	}

	public Icon getIcon() {
		return icon;
	}

	public PointGeometry getPointGeometry() {
		return pointGeometry;
	}

	public PolygonGeometry getPolygonGeometry() {
		return polygonGeometry;
	}

	public Geometry getGridGeometry() {
		return gridGeometry;
	}

	public ProfileGeometry getProfileGeometry() {
		return profileGeometry;
	}

	@SuppressWarnings({"BooleanMethodIsAlwaysInverted"})
	public boolean isVisible(long time) {
		// Visible only when this location's period and the period of every ancestor, checked
		// recursively up the parent chain, contain the time.
		if (!visibilityPeriod.contains(time)) return false;
		if (parentLocation != null && !parentLocation.isVisible(time)) return false;
		return true;
	}

	// ----------------------------------------------------------------------------------------------------------------

	public boolean equals(Object o) {
		if (this == o) return true;	// same object
		if (o == null) return false;
		// Both hash codes derive from the id, so differing hashes reject quickly before the class
		// check and the id comparison.
		if (hashCode() != o.hashCode()) return false;
		if (Location.class != o.getClass()) return false;
		//noinspection CastToConcreteClass
		return equals((Location)o);
	}

	public boolean equals(Location o) {
		if (this == o) return true;	// same object
		if (o == null) return false;
		// Identity is the id alone: names, geometry and attributes are ignored.
		return TextUtils.equals(id, o.id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		if (cachedToString == null) {
			// Example: name "Dam" with id "L1" gives "Dam (L1)"; when the name equals the id only
			// the id is shown.
			if (name.equals(id)) cachedToString = id;
			else cachedToString = name + " (" + id + ')';
		}
		return cachedToString;
	}

	/**
	 * Scalar, sample and rating-curve series use the point geometry; profile and grid series get
	 * their geometries, which are null until initialized; any other value type gives null.
	 */
	public Geometry getDefaultGeometry(TimeSeriesValueType valueType) {
		if (valueType == TimeSeriesValueType.SCALAR) return pointGeometry;
		else if (valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) return profileGeometry;
		else if (valueType == TimeSeriesValueType.GRID) return gridGeometry;
		else if (valueType == TimeSeriesValueType.SAMPLE) return pointGeometry;
		else if (valueType == TimeSeriesValueType.RATING_CURVE) return pointGeometry;
		else return null;
	}

	// ------------------------------------------------------------------------

	public static Location createTempLocation(String id, String name, String description, String shortName, GeoPoint geoPoint, String toolTipText, Icon icon) {
		// Gets no shape-file set id and is visible at any time; initIcon requires a non-null icon.
		Location res = new Location(id, name, description, shortName, geoPoint, toolTipText, null, Period.ANY_TIME);
		res.initIcon(icon);
		return res;
	}

	public static Location createForUnitTest(String id) { return createForUnitTest(id, id); }

	public static Location createForUnitTest(String id, String name) {
		if (id == null) throw new IllegalArgumentException("id == null");
		if (name == null) throw new IllegalArgumentException("name == null");

		// Test locations sit at the origin of WGS 1984 and use the id as short name.
		GeoPoint point = GeoDatum.WGS_1984.createXYZ(0, 0, 0);
		return new Location(id, name, "", id, point, null, null, Period.ANY_TIME);
	}

	// ------------------------------------------------------------------------

	public int compareTo(Location loc) {
		// Orders by name only, so two locations with different ids but equal names compare as 0
		// while equals reports them as different.
		return name.compareTo(loc.name);
	}

	// ------------------------------------------------------------------------

	public static boolean isAwaysVisible(Location[] locations) {
		for (int i = 0; i < locations.length; i++) {
			Location location = locations[i];
			// Compares by reference against Period.ANY_TIME; an empty array returns true.
			if (location.visibilityPeriod != Period.ANY_TIME) return false;
		}
		return true;
	}
}
