/*
 * Builds a named, ordered set of locations from parsed configuration and then serves it as a
 * read-only view. Locations come from direct location ids, from nested sets (built recursively and
 * cached in a map shared by the caller), or from shape-file membership, and each one is filtered
 * through the set's constraint. Queries delegate to the ordered list, while the leaf list keeps
 * only the locations that were not inherited from nested sets. For export, createDbfExportColumns
 * adds the per-set flag attribute that exportToShapeFile looks up, so it has to be called first.
 * Equality, hashing and ordering use only the id.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.lib.esri.EsriShapeFileWriter;
import nl.ixvodex.lib.esri.EsriShapeType;
import nl.ixvodex.libx.geotools.DbaseFileWriter;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoSinglePoint;

import org.apache.log4j.Logger;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;

/**
 * Identity is the id alone, so two sets with the same id but different members compare equal and
 * sort together.
 */
public final class LocationSet implements Locations, Comparable {
    private static final Logger log = Logger.getLogger(LocationSet.class);
    public static final LocationSet[] EMPTY_ARRAY = new LocationSet[0];

    private final String id;
    private final String name;
    private final String description;
    /**
     * Ordered union of all accepted locations, including those inherited from nested sets; every
     * query method reads this list.
     */
    private final Locations locations;
    /**
     * Only locations added by direct id, by shape-file membership or by the implicit all-locations
     * case; locations that reach this set through nested sets are not included.
     */
    private final Locations leafLocations;
    /**
     * Only the sets this set references directly, not their own nested sets.
     */
    private final LocationSets subLocationSets;
    private final Location.Constraint constraint;
    /**
     * Lazily built display text, cached on the first toString call with a non-null name.
     */
    private String toString = null;

    /**
     * Recursive factory that returns null when no location survives. castorLocationSets maps set
     * ids to parsed definitions. unmarshalledLocationSets caches finished sets across calls and is
     * filled here. parentLocationSetIds is the chain of ancestors and is mutated by adding this
     * set's id.
     */
    @SuppressWarnings({
        "OverlyLongMethod"
    })
    public static LocationSet createLocationSetFromCastor(LocationSetComplexType castorLocationSet, Map castorLocationSets,
        Map<String, LocationSet> unmarshalledLocationSets, Locations locations, Set<String> parentLocationSetIds,
        ConfigFile configFile) throws Exception {
        if (castorLocationSet == null) throw new NullPointerException("argument castorLocationSet");
        if (locations == null) throw new NullPointerException("argument locations");

        String id = castorLocationSet.getId();
        String name = castorLocationSet.getName();
        String description = castorLocationSet.getDescription();
        if (description == null) description = "";

        // A LinkedHashSet keeps the first-seen order and drops a location reached a second time
        // through another entry, for example a direct id that also appears in a nested set.
        Set<Location> res = new LinkedHashSet<Location>(castorLocationSet.getLocationSetComplexTypeChoiceCount());
        Set<Location> leafLocations = new HashSet<Location>(castorLocationSet.getLocationSetComplexTypeChoiceCount());
        // Separate id sets detect entries listed twice; repeats are logged and skipped rather than
        // failing the load.
        Set<String> locationIds = new HashSet<String>(castorLocationSet.getLocationSetComplexTypeChoiceCount());
        Set<String> locationSetIds = new HashSet<String>(castorLocationSet.getLocationSetComplexTypeChoiceCount());
        Location.Constraint constraint = Location.createAllValidConstraintFromCastor(castorLocationSet.getConstraints(), id, configFile);

        // This set's own id is added before its children are processed, so a child that refers
        // back to this set is found in the chain.
        parentLocationSetIds.add(id);
        List<LocationSet> nestedLocationSets = new ArrayList<LocationSet>();
        int n = castorLocationSet.getLocationSetComplexTypeChoiceCount();
        for (int i = 0; i < n; i++) {
            LocationSetComplexTypeChoice castorChoice = castorLocationSet.getLocationSetComplexTypeChoice(i);
            LocationSetComplexTypeChoiceItem choiceItem = castorChoice.getLocationSetComplexTypeChoiceItem();
            // An item yields at most one kind of entry; when several are present, the checks below
            // give priority to the location id, then the set id, then the shape file.
            String locationId = choiceItem == null ? null : choiceItem.getLocationId();
            String locationSetId = choiceItem == null ? null : choiceItem.getLocationSetId();
            LocationSetShapeFileComplexType esriShapeFile = choiceItem == null ? null : choiceItem.getEsriShapeFile();
            if (locationId != null) {
                boolean successful = locationIds.add(locationId);
                if (!successful) {
                    log.error("Config.Error: Location Id " + locationId + " in LocationSet " + id + " is listed twice\n" + configFile);
                } else {
                    Location location = locations.get(locationId);
                    if (location == null) {
                        log.error("Config.Error: Location Id " + locationId + " in LocationSet " + id + " does not exist\n" + configFile);
                    } else if (constraint.isValid(location)) {
                        res.add(location);
                        leafLocations.add(location);
                    }
                }
            } else if (locationSetId != null) {
                // Example: with the chain A, B and set B referencing A, this logs "A->B->A" and
                // skips the entry.
                if (parentLocationSetIds.contains(locationSetId)) {
                    String parentChildTree = TextUtils.join(parentLocationSetIds.toArray(), "->") + "->" + locationSetId;
                    log.error("Config.Error: Circular reference for nested location sets : " + parentChildTree + '\n' + configFile);
                } else {
                    boolean successful = locationSetIds.add(locationSetId);
                    if (!successful) {
                        log.error("Config.Error: Location Set Id " + locationSetId + " in LocationSet " + name + " is listed twice" + '\n' + configFile);
                    } else {
                        LocationSetComplexType nestedCastorLocationSet = (LocationSetComplexType)castorLocationSets.get(locationSetId);
                        if (nestedCastorLocationSet == null) {
                            log.error("Config.Error: Location Set Id " + locationSetId + " in LocationSet " + name + " does not exist" + '\n' + configFile);
                        } else {
                            // The cache lookup means a set shared by several parents is built once
                            // and reused.
                            LocationSet locationSet = unmarshalledLocationSets.get(nestedCastorLocationSet.getId());
                            if (locationSet == null) {
                                // Each branch gets its own copy of the chain. Example: if A lists
                                // B and C, and C also lists B, a shared chain would already hold B
                                // when C is processed and would report a false cycle.
                                locationSet = createLocationSetFromCastor(nestedCastorLocationSet, castorLocationSets,
                                    unmarshalledLocationSets, locations, new LinkedHashSet<String>(parentLocationSetIds),
                                    configFile);
                                // An empty nested set is neither added nor cached, so every later
                                // reference to it rebuilds it and logs the empty-set error again.
                                if (locationSet == null) continue;
                                unmarshalledLocationSets.put(locationSet.id, locationSet);
                            }
                            nestedLocationSets.add(locationSet);
                            int m = locationSet.size();
                            for (int j = 0; j < m; j++) {
                                Location location = locationSet.get(j);
                                // Inherited locations are filtered again by this set's constraint
                                // and go into res only, never into leafLocations.
                                if (constraint.isValid(location)) res.add(location);
                            }
                        }
                    }
                }
            } else if (esriShapeFile != null) {
                // A shape-file entry takes every location whose shape-file set id equals this
                // set's id. The asserts expect such locations to pass the constraint and not to be
                // present already.
                int m = locations.size();
                for (int j = 0; j < m; j++) {
                    Location location = locations.get(j);
                    if (castorLocationSet.getId().equals(location.getShapeFileLocationSetId())) {
                        assert constraint.isValid(location);
                        boolean successful = res.add(location);
                        assert successful;
                        leafLocations.add(location);
                    }
                }
            }
        }

        // Only a definition with no entries at all means all valid locations; a definition whose
        // entries were all rejected stays empty.
        if (castorLocationSet.getLocationSetComplexTypeChoiceCount() == 0) {
            // no <locationSetChoice> siblings, that means all valid locations
            int m = locations.size();
            for (int j = 0; j < m; j++) {
                Location location = locations.get(j);
                if (constraint.isValid(location)) {
                    res.add(location);
                    leafLocations.add(location);
                }
            }
        }

        // Callers treat null as "skip this set", including the recursive call above.
        if (res.isEmpty()) {
            log.error("Config.Error: Location set is empty " + id + '\n' + configFile);
            return null;
        }

        Locations leafLocs = LocationUtils.asList(leafLocations);
        Locations list;

        // The sort uses the natural ordering of Location through Arrays.sort; otherwise the
        // insertion order of res is kept.
        if (castorLocationSet.getSortByName()) {
            Location[] sortedList = res.toArray(new Location[res.size()]);
            Arrays.sort(sortedList);
            list = LocationUtils.asList(sortedList);
        } else {
            list = LocationUtils.asList(res);
        }
        LocationSets sets = new LocationSets(nestedLocationSets.toArray(new LocationSet[nestedLocationSets.size()]));
        return new LocationSet(id, name, description, list, leafLocs, sets, constraint);
    }

    /**
     * name and subLocationSets may be null, and toString handles a null name. The other arguments
     * are checked.
     */
    public LocationSet(String id, String name, String description, Locations locations, Locations leafLocations,
        LocationSets subLocationSets, Location.Constraint constraint) {
        if (id == null) throw new NullPointerException("argument id");
        if (description == null) throw new NullPointerException("argument description");
        if (locations == null) throw new NullPointerException("argument locations");
        if (leafLocations == null) throw new IllegalArgumentException("leafLocations == null");
        if (constraint == null) throw new IllegalArgumentException("constraint == null");
        this.id = id;
        this.name = name;
        this.description = description;
        this.locations = locations;
        this.leafLocations = leafLocations;
        this.subLocationSets = subLocationSets;
        this.constraint = constraint;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    /**
     * The hash comparison is a cheap early reject. The exact class check keeps out subclasses and
     * other types before the id comparison.
     */
    public boolean equals(final Object o) {
        if(this==o) return true;
        if(o==null) return false;
        if(hashCode()!=o.hashCode()) return false;
        if(LocationSet.class!=o.getClass()) return false;
        return equals((LocationSet)o);
    }

    public boolean equals(final LocationSet o) {
        if(this==o) return true;
        if(o==null) return false;
        return TextUtils.equals(id,o.id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Example: name "Rivers" with id "R1" gives "Rivers (R1)", while a name equal to its id gives
     * just the id. A null name is not cached, so the text is recomputed until a name exists.
     */
    public String toString() {
        if(name==null) return "initializing";
        if(toString==null)
            if(name.equals(id)) toString = id;
            else toString = name + " (" + id + ')';
        return toString;
    }

    /**
     * This method and the query methods after it delegate to the full ordered list, so inherited
     * locations are included and the leaf list is not consulted.
     */
    public Location get(final String id) {
        return locations.get(id);
    }

    public Location get(final int index) {
        return locations.get(index);
    }

    public Location getFirst() {
        return locations.getFirst();
    }

    public int size() {
        return locations.size();
    }

    public boolean isEmpty() {
        return locations.isEmpty();
    }

    public boolean contains(Location location) {
        return locations.contains(location);
    }

    public boolean containsId(String id) {
        return locations.containsId(id);
    }

    /**
     * The result comes from the location list's own retainAll; this set itself is never changed.
     */
    public Locations retainAll(final Locations locations) {
        return this.locations.retainAll(locations);
    }

    public Locations retainAll(final Set<Location> locations) {
        return this.locations.retainAll(locations);
    }

    public nl.ixvodex.util.coverage.Geometry getPointsGeometry() {
        return locations.getPointsGeometry();
    }

    public nl.ixvodex.util.coverage.Geometry getPolygonsGeometry() {
        return locations.getPolygonsGeometry();
    }

    public Location[] getPolygonlessLocations() {
        return locations.getPolygonlessLocations();
    }

    public boolean isPolygonAvailableForEveryLocation() {
        return locations.isPolygonAvailableForEveryLocation();
    }

    public Location[] toArray() {
        return locations.toArray();
    }

    public Locations getSorted() {
        return locations.getSorted();
    }

    public nl.ixvodex.fews.system.data.config.region.Locations getSubSet(Location.Constraint constraint) {
        return locations.getSubSet(constraint);
    }

    public Locations getVisible(final long time) {
        return locations.getVisible(time);
    }

    public nl.ixvodex.fews.system.data.config.region.LocationSets getSubLocationSets() {
        return subLocationSets;
    }

    public nl.ixvodex.fews.system.data.config.region.Locations getLeafLocations() {
        return leafLocations;
    }

    /**
     * Orders by id with String ordering; an argument that is not a LocationSet throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        LocationSet locationSet = (LocationSet) o;
        return id.compareTo(locationSet.id);
    }

    /**
     * The first available value is the reference. Time-dependent values (a period count above
     * zero), NaN numbers and null texts are skipped. Example: 2.0, NaN, 2.0 gives true, and 2.0,
     * 3.0 gives false. An empty set or one with no available values also gives true.
     */
    private boolean isAttributeValueConstant(final LocationAttributeDef attributeDef) {
        if (locations.isEmpty()) return true;

        if (attributeDef.getType() == LocationAttributeDef.Type.NUMBER) {
            float firstValue = Float.NaN;
            for (int i = 0, n = locations.size(); i < n; i++) {
                Location location = locations.get(i);
                LocationAttributes attributes = location.getAttributes();
                if (attributes.getPeriodCount(attributeDef) > 0) continue;
                float value = attributes.getNumber(attributeDef);
                if (Float.isNaN(value)) continue;
                if (Float.isNaN(firstValue)) firstValue = value;
                if (value != firstValue) return false;
            }
        } else {
            String firstValue = null;
            for (int i = 0, n = locations.size(); i < n; i++) {
                Location location = locations.get(i);
                LocationAttributes attributes = location.getAttributes();
                if (attributes.getPeriodCount(attributeDef) > 0) continue;
                String value = attributes.getText(attributeDef);
                if (value == null) continue;
                if (firstValue == null) firstValue = value;
                if (!TextUtils.equals(value, firstValue)) return false;
            }
        }
        return true;
    }

    /**
     * Collects the attributes whose values differ across members, leaving out this set's own
     * export flag, which is "Y" for every member. The look-up needs createDbfExportColumns to have
     * run for this id.
     */
    private LocationAttributeDef[] getAttributeIndicesOfNonConstantValues() {
        LocationAttributeDef[] res = new LocationAttributeDef[LocationAttributeDefs.size()];
        LocationAttributeDef ownFlagAttribute = LocationAttributeDefs.get("DBF_EXPORT_" + id);
        int k = 0;
        for (int i = 0, n = LocationAttributeDefs.size(); i < n; i++) {
            if (i != ownFlagAttribute.getIndex()) {
                LocationAttributeDef attributeDef = LocationAttributeDefs.get(i);
                if (!isAttributeValueConstant(attributeDef)) res[k++] = attributeDef;
            }
        }
        // The array was sized for every definition; it is trimmed to the k entries filled.
        return ObjectArrayUtils.resize(res, k);
    }

    /**
     * Returns the longest encoded byte length plus one among the members that have the attribute.
     * Example: "abc" in a single-byte charset encodes to 3 bytes, giving 4. Numbers are measured
     * as formatted with a dot and at most five decimals. With no values the result is 0.
     */
    public int getMaximumFieldLength(LocationAttributeDef attributeDef, CharsetEncoder encoder) throws CharacterCodingException {
        DecimalFormat decimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(5);
        int res = 0;
        for (int i = 0, n = locations.size(); i < n; i++) {
            Location location = locations.get(i);
            if (location.getAttributes().isAvailable(attributeDef))
                try {
                    String text = attributeDef.getType() == LocationAttributeDef.Type.TEXT
                        ? location.getAttributes().getText(attributeDef)
                        : decimalFormat.format(location.getAttributes().getNumber(attributeDef));
                    if (text != null) {
                        ByteBuffer buffer = encoder.encode(CharBuffer.wrap(text));
                        int length = buffer.limit() + 1;
                        if (length >= res) res = length;
                    }
                } catch (CharacterCodingException e) {
                    // text that cannot be encoded does not count for the field length
                }
        }
        return res;
    }

    /**
     * Counts the digits after the dot in the same formatting the length uses, so the result never
     * exceeds 5. Example: 1.25 formats as "1.25", the dot is at 1 and the length is 4, giving 2. A
     * whole value such as 3.0 formats as "3", has no dot and adds nothing.
     */
    public int getMaximumNumberOfDecimals(LocationAttributeDef attributeDef) {
        DecimalFormat decimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(5);
        int res = 0;
        for (int i = 0, n = locations.size(); i < n; i++) {
            Location location = locations.get(i);
            float value = location.getAttributes().getNumber(attributeDef);
            if (Float.isNaN(value)) continue;
            String text = decimalFormat.format(value);
            int dotPos = text.lastIndexOf('.');
            if (dotPos == -1) continue;
            int maxNumberOfDecimals = text.length() - dotPos - 1;
            res = Math.max(maxNumberOfDecimals, res);
        }
        return res;
    }

    /**
     * Writes a dBase table beside the given file with the same base name, then the geometry file.
     * One row is written per location, in list order. Because the datum comes from the first
     * location, the set must not be empty.
     */
    public void exportToShapeFile(File file, Charset charset) throws Exception {
        final DbaseFileHeader header = new DbaseFileHeader();

        LocationAttributeDef[] attributeDefs = getAttributeIndicesOfNonConstantValues();
        // dBase field names allow at most ten characters. Longer names first lose these
        // characters, then are shortened in the middle if still too long.
        final char[] lessImportantChars = {'a', 'e', 'i', 'o', 'u', 'A', 'E', 'I', 'O', 'U', '_', '.', ' ', '-'};
        CharsetEncoder encoder = charset.newEncoder();
        for (LocationAttributeDef attributeDef : attributeDefs) {
            char type = attributeDef.getType() == LocationAttributeDef.Type.NUMBER ? 'N' : 'C';
            int decimalCount = attributeDef.getType() == LocationAttributeDef.Type.NUMBER ? getMaximumNumberOfDecimals(attributeDef) : 0;
            int length = getMaximumFieldLength(attributeDef, encoder);
            String fieldName = attributeDef.getId();
            // Flag columns added by createDbfExportColumns are named after the id of the set they
            // mark.
            if (fieldName.startsWith("DBF_EXPORT_")) fieldName = fieldName.substring("DBF_EXPORT_".length());
            if (fieldName.length() > 10) fieldName = TextUtils.removeCharacters(fieldName, lessImportantChars);
            if (fieldName.length() > 10) fieldName = TextUtils.truncateInTheCenter(fieldName, 10);
            header.addColumn(fieldName.toUpperCase(), type, length, decimalCount);
        }

        header.setNumRecords(locations.size());

        File dbfFile = FileUtils.getFileWithOtherExtension(file, "dbf");
        // An existing table is deleted first because RandomAccessFile in "rw" mode does not
        // truncate, so bytes from a longer earlier file would otherwise remain.
        if (dbfFile.exists()) dbfFile.delete();

        RandomAccessFile randomAccessFile = new RandomAccessFile(dbfFile, "rw");
        try {
            FileChannel channel = randomAccessFile.getChannel();
            try {
                DbaseFileWriter dbaseFileWriter = new DbaseFileWriter(header, channel, charset);
                try {
                    for (int i = 0, n = locations.size(); i < n; i++) {
                        LocationAttributes attributes = locations.get(i).getAttributes();
                        Object[] row = new Object[attributeDefs.length];
                        for (int j = 0; j < row.length; j++) {
                            LocationAttributeDef attributeDef = attributeDefs[j];
                            // An attribute a location lacks leaves a null cell in that row.
                            if (attributes.isAvailable(attributeDef)) {
                                boolean number = attributeDef.getType() == LocationAttributeDef.Type.NUMBER;
                                row[j] = number ? (Object)attributes.getNumber(attributeDef) : (Object)attributes.getText(attributeDef);
                            }
                        }
                        dbaseFileWriter.write(row);
                    }
                } finally {
                    dbaseFileWriter.close();
                }
            } finally {
                channel.close();
            }
        } finally {
            randomAccessFile.close();
        }

        // The datum of the first location is applied to all shapes.
        GeoDatum geoDatum = locations.get(0).getGeoPoint().getType();
        GeoPoint[] geoPoints = new GeoPoint[locations.size()];
        GeoMultiPoint[] shapes = new GeoMultiPoint[geoPoints.length];
        // Polygons are written only when every location has one; otherwise every location is
        // written as a point.
        EsriShapeType shapeType = locations.isPolygonAvailableForEveryLocation() ? EsriShapeType.POLYGON : EsriShapeType.POINT;
        for (int i = 0; i < shapes.length; i++) {
            Location location = locations.get(i);
            shapes[i] = shapeType.isPoint() ? new GeoSinglePoint(location.getGeoPoint()) : location.getPolygon();
        }
        EsriShapeFileWriter.write(file, shapeType, new GeoMultiPoints(geoDatum, shapes));
    }

    /**
     * Adds, if absent, a text attribute named after this set and marks each member with "Y". After
     * several sets have done this, each location carries one flag per set it belongs to, and an
     * export writes those flags as columns when they vary across the exported set.
     */
    public void createDbfExportColumns() {
        LocationAttributeDef attributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_" + id, LocationAttributeDef.Type.TEXT);
        for (int i = 0, n = locations.size(); i < n; i++) {
            Location location = locations.get(i);
            location.getAttributes().setText(attributeDef, "Y");
        }
    }

    public nl.ixvodex.fews.system.data.config.region.Location.Constraint getConstraint() {
        return constraint;
    }
}
