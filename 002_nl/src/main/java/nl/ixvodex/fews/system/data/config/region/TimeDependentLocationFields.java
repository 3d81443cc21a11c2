/*
 * Keeps, for one location, a sorted list of change times with the point, polygon, grid and line
 * geometries, attributes and related locations that hold from each time until the next. Setup goes
 * in order: construct from the visibility period, call addPeriod to insert period boundaries, then
 * call the init methods to fill values for change times inside a period. Calling freeze clamps the
 * list to the visibility period, merges neighbouring entries with equal values and shrinks the
 * arrays. After that, getConstantFlags and clearConstantFields can drop arrays whose value never
 * changes, and lookups by time map a time to an entry index through a hinted search.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayWrapper;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongArrayWrapper;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * Tracks the change times of the time dependent (changeable) properties of a location
 * such as the point, polygon, grid and line geometries, Attributes and RelatedLocations.
 * <p/>
 * For each location change time also the values of above all properties of the location are available.
 * The range of a valid values starts at the change time of the properties and end at the next change time
 * (minus one millisecond).
 * <p/>
 *
 */
class TimeDependentLocationFields {
    /**
     * Array factory for this class; the same pattern is used below to resize arrays of the other
     * element types.
     */
    public static final Clasz<TimeDependentLocationFields> clasz = Clasz.get(TimeDependentLocationFields[]::new);

    /**
     * Bit flags returned by getConstantFlags and read by clearConstantFields, one bit per array
     * that can be dropped when its value is the same at every change time.
     */
    public static final int GEO_POINT_CONSTANT = 1;
    public static final int GRID_GEOMETRY_CONSTANT = 1 << 1;
    public static final int POLYGON_GEOMETRY_CONSTANT = 1 << 2;
    public static final int LINE_GEOMETRY_CONSTANT = 1 << 3;
    public static final int RELATED_LOCATIONS_CONSTANT = 1 << 4;
    public static final int ATTRIBUTES_CONSTANT = 1 << 5;

// ------------------------------------------------------------------------
// Instance variables
// ------------------------------------------------------------------------

    private int timeCount;
    /**
     * Index from the last search, passed back as a starting hint so that repeated lookups near the
     * same time are cheap; it may hold a negative not-found result.
     */
    private int hint = -1;

    /**
     * The start times of change periods.
     * Sorted in ascending order.
     */
    private long[] times;

    /**
     * Indicates if a the value of the corresponding position in times is the start of a period during which the property values are constant
     */
    private boolean[] markedAsStart;

    /**
     * Indicates if a the value of the corresponding position in times is the end of a period during which the property values are constant
     */
    private boolean[] markedAsEnd;

    /**
     * The property arrays run parallel to times: entry i holds the values valid from times[i] up
     * to times[i + 1] minus one millisecond. An array becomes null once clearConstantFields finds
     * its value constant.
     */
    private GeoPoint[] geoPoints;
    private PolygonGeometry[] polygonGeometries;
    private Geometry[] gridGeometries;
    private LineGeometry[] lineGeometries;
    private Attributes[] attributes;
    private RelatedLocations[] relatedLocations;

    /**
     * Set by freeze; mutating methods assert it is still false because freeze discards the start
     * and end marks.
     */
    private boolean frozen = false;

// ------------------------------------------------------------------------
// Constructor
// ------------------------------------------------------------------------

    TimeDependentLocationFields(
            GeoPoint geoPoint,
            PolygonGeometry polygonGeometry,
            Geometry gridGeometry,
            LineGeometry lineGeometry,
            Attributes attributes,
            RelatedLocations relatedLocations,
            Period visibilityPeriod) {
        // Only the geo point, attributes and related locations are required; the polygon, grid and
        // line geometries may be null.
        Arguments.require.notNull(geoPoint).notNull(attributes).notNull(relatedLocations);
        // A bounded period yields two entries: the start, and the first millisecond after the end
        // marked as an end. For example, a visibility of 0 to 4999 gives times [0, 5000].
        if (visibilityPeriod.hasEnd()) {
            this.timeCount = 2;
            this.times = new long[]{visibilityPeriod.getStartTime(), visibilityPeriod.getEndTime() + 1};
            this.markedAsStart = new boolean[]{true, false};
            this.markedAsEnd = new boolean[]{false, true};
            this.geoPoints = new GeoPoint[]{geoPoint, geoPoint};
            this.polygonGeometries = new PolygonGeometry[]{polygonGeometry, polygonGeometry};
            this.gridGeometries = new Geometry[]{gridGeometry, gridGeometry};
            this.lineGeometries = new LineGeometry[]{lineGeometry, lineGeometry};
            // The second entry gets its own attributes and related locations clones, so later
            // per-period init calls that mutate one entry leave the other alone.
            this.attributes = new Attributes[]{attributes, attributes.clone()};
            this.relatedLocations = new RelatedLocations[]{relatedLocations, relatedLocations.clone()};
        } else {
            // An unbounded period yields one entry at its start, and the values hold from there
            // on.
            this.timeCount = 1;
            this.times = new long[]{visibilityPeriod.getStartTime()};
            this.markedAsStart = new boolean[]{true};
            this.markedAsEnd = new boolean[]{false};
            this.geoPoints = new GeoPoint[]{geoPoint};
            this.polygonGeometries = new PolygonGeometry[]{polygonGeometry};
            this.gridGeometries = new Geometry[]{gridGeometry};
            this.lineGeometries = new LineGeometry[]{lineGeometry};
            this.attributes = new Attributes[]{attributes};
            this.relatedLocations = new RelatedLocations[]{relatedLocations};
        }
    }

// ------------------------------------------------------------------------
// Period
// ------------------------------------------------------------------------

    private int bestIndexOfTime(long time) {
        // The result is kept in hint so the next lookup starts searching near this position.
        assert (time < 0) || time > 1000;
        hint = LocationUtils.bestIndexOfTime(times, 0, timeCount, time, hint);
        return hint;
    }

    /**
     * Only valid before freeze, because freeze sets the marks arrays to null.
     */
    boolean hasStartTime(long time) {
        assert !frozen;
        int index = LongArrayUtils.binarySearch(times, 0, timeCount, time, hint);
        hint = index;
        // A negative search result means the time is not a change time at all, so it cannot be a
        // start.
        if (index < 0) return false;
        return markedAsStart[index];
    }

    boolean hasEndTime(long time) {
        assert !frozen;
        int index = LongArrayUtils.binarySearch(times, 0, timeCount, time, hint);
        hint = index;
        if (index < 0) return false;
        return markedAsEnd[index];
    }

    /**
     * End times must end in 999 milliseconds, so end + 1 lands on a whole second, as insertTime
     * asserts.
     */
    void addPeriod(Period period) {
        assert period != Period.NEVER;
        assert period.getDuration() > 0;
        assert period.getEndTime() == Long.MAX_VALUE || DateUtils.getMillisPart(period.getEndTime()) == 999;

        // The start position is looked up before anything is inserted, so that a duplicate start
        // can be rejected before the arrays change.
        int startIndex = LongArrayUtils.binarySearch(times, 0, timeCount, period.getStartTime(), hint);
        hint = startIndex;
        if (startIndex >= 0 && markedAsStart[startIndex]) {
            throw new IllegalArgumentException("Already a period with start time (" + new Date(period.getStartTime()) + " exists");
        }

        // The end boundary is inserted before the start boundary because its index is never below
        // the start's. Inserting at or after the start insertion point therefore leaves startIndex
        // valid; when both share the same insertion point, inserting the start afterwards pushes
        // the end one place up. For example, times [0] with period 1000..1999 inserts 2000 at 1
        // and then 1000 at 1, giving [0, 1000, 2000].
        if (period.getEndTime() != Long.MAX_VALUE) {
            int endIndex = LongArrayUtils.binarySearch(times, 0, timeCount, period.getEndTime() + 1, hint);
            hint = startIndex;
            if (endIndex >= 0) {
                if (markedAsEnd[endIndex]) {
                    throw new IllegalArgumentException("Already a period with start time (" + new Date(period.getStartTime()) + " exists");
                }
            } else {
                // Turns the negative search result into its insertion point.
                endIndex = -(endIndex + 1);
                assert endIndex <= timeCount;
                insertTime(endIndex, period.getEndTime() + 1);
                // insertTime leaves the shifted flags in the new slot, so both flags of the new
                // boundary are set explicitly here and at the start boundary below.
                markedAsStart[endIndex] = false;
            }
            markedAsEnd[endIndex] = true;
        }

        if (startIndex < 0) {
            startIndex = -(startIndex + 1);
            insertTime(startIndex, period.getStartTime());
            markedAsEnd[startIndex] = false;
        }
        markedAsStart[startIndex] = true;
    }

    /**
     * Opens a slot at index and fills it with the values of the entry it splits, so a new boundary
     * does not change any value until an init method is called for its period.
     */
    private void insertTime(int index, long time) {
        assert time == Long.MIN_VALUE || time % 1000 == 0;
        ensureCapacity(timeCount + 1);
        moveOneDown(index);

        timeCount++;
        times[index] = time;
        assert LongArrayUtils.isSorted(times, 0, timeCount);

        if (timeCount==1) return; // No data available
        // A slot inserted at position 0 has no predecessor, so it copies from the entry just
        // shifted to position 1.
        int idx = index == 0 ? 1 : index - 1;
        geoPoints[index] = geoPoints[idx];
        assert ObjectArrayUtils.indexOf(geoPoints, 0, timeCount, null) == -1;
        polygonGeometries[index] = polygonGeometries[idx];
        gridGeometries[index] = gridGeometries[idx];
        lineGeometries[index] = lineGeometries[idx];
        // Attributes and related locations are cloned rather than shared, because the init methods
        // mutate them in place and must not leak changes into the neighbouring period.
        attributes[index] = attributes[idx].clone();
        relatedLocations[index] = relatedLocations[idx].clone();
    }

    /**
     * Grows by ten extra slots so a run of inserts does not reallocate every time.
     */
    private void ensureCapacity(int newSize) {
        if (newSize <= times.length) return;
        setCapacity(newSize + 10);
    }

    /**
     * Resizes every parallel array to exactly size. Besides growth, freeze uses it to shrink the
     * arrays to the final entry count.
     */
    private void setCapacity(int size) {
        if (times.length == size) return;

        times = LongArrayUtils.resize(times, size);
        markedAsStart = Clasz.booleans.resizeArray(markedAsStart, size);
        markedAsEnd = Clasz.booleans.resizeArray(markedAsEnd, size);
        geoPoints = GeoPoint.clasz.resizeArray(geoPoints, size);
        polygonGeometries = PolygonGeometry.clasz.resizeArray(polygonGeometries, size);
        gridGeometries = Geometry.clasz.resizeArray(gridGeometries, size);
        lineGeometries = LineGeometry.clasz.resizeArray(lineGeometries, size);
        attributes = Attributes.clasz.resizeArray(attributes, size);
        relatedLocations = RelatedLocations.clasz.resizeArray(relatedLocations, size);
    }

    /**
     * Shifts entries index through timeCount - 1 up by one in every parallel array. The caller
     * must have ensured capacity for timeCount + 1.
     */
    private void moveOneDown(int index) {
        int length = timeCount - index;
        LongArrayUtils.arraycopy(times, index, times, index + 1, length);
        BooleanArrayUtils.arraycopy(markedAsStart, index, markedAsStart, index + 1, length);
        BooleanArrayUtils.arraycopy(markedAsEnd, index, markedAsEnd, index + 1, length);
        ObjectArrayUtils.arraycopy(geoPoints, index, geoPoints, index + 1, length);
        ObjectArrayUtils.arraycopy(polygonGeometries, index, polygonGeometries, index + 1, length);
        ObjectArrayUtils.arraycopy(gridGeometries, index, gridGeometries, index + 1, length);
        ObjectArrayUtils.arraycopy(lineGeometries, index, lineGeometries, index + 1, length);
        ObjectArrayUtils.arraycopy(attributes, index, attributes, index + 1, length);
        ObjectArrayUtils.arraycopy(relatedLocations, index, relatedLocations, index + 1, length);
    }

    void clearPeriodMarks() {
        Arrays.fill(markedAsStart, false);
        Arrays.fill(markedAsEnd, false);
    }

    /**
     * A gap starts at a time marked as an end but not as a start and runs to the next change time.
     * The last entry is never checked, so the closing end marker of the visibility period yields
     * no gap.
     */
    Period[] getGaps() {
        List<Period> result = null;
        int max = timeCount - 1;
        for (int i = 0; i < max; i++) {
            if (markedAsEnd[i] && !markedAsStart[i]) {
                if (result == null) result = new ArrayList<>();
                result.add(new Period(times[i], times[i + 1]));
            }
        }
        // Returns a shared empty array instead of null when there are no gaps.
        if (result == null) return Period.clasz.emptyArray();
        return Period.clasz.newArrayFrom(result);
    }

    int getTimeCount() {
        return timeCount;
    }

    long getTime(int index) {
        return times[index];
    }

    /**
     * Returns the range during which the entry found for time stays unchanged. With times [0,
     * 1000, 2000] and time 1500, if the lookup yields index 1, the result is 1000..1999; a time
     * found at the last entry gets an open end.
     */
    Period getConstantPeriod(long time) {
        int index = bestIndexOfTime(time);
        long start = times[index];
        // The search can return an index whose change time lies after the requested time; the span
        // up to that first change time is then returned.
        if (time < start) return new Period(time, start);
        else if (index + 1 == timeCount) return Period.create(start, Long.MAX_VALUE);
        else return Period.create(start, times[index + 1] - 1);
    }


// ------------------------------------------------------------------------
// Geometry
// ------------------------------------------------------------------------


    GeoPoint getPointGeometry(long time) {
        // A null array means the value was cleared as constant, and null is returned instead of an
        // entry.
        return geoPoints == null ? null : geoPoints[bestIndexOfTime(time)];
    }

    /**
     * Only entries whose change time falls inside the period are set. The period boundaries must
     * therefore already be inserted with addPeriod, or the entry that covers the period start
     * keeps its old value.
     */
    void initPointGeometry(Period period, GeoPoint geoPoint) {
        Arguments.require.notNull(geoPoint);
        assert !frozen;

        int max = timeCount;
        for (int i = 0; i < max; i++) {
            if (period.contains(times[i])) geoPoints[i] = geoPoint;
        }
    }

    PolygonGeometry getPolygonGeometry(long time) {
        return polygonGeometries == null ? null : polygonGeometries[bestIndexOfTime(time)];
    }

    void initPolygonGeometry(Period period, PolygonGeometry geometry) {
        assert !frozen;
        int max = timeCount;
        for (int i = 0; i < max; i++) {
            if (period.contains(times[i])) polygonGeometries[i] = geometry;
        }
    }

    Geometry getGridGeometry(long time) {
        return gridGeometries == null ? null : gridGeometries[bestIndexOfTime(time)];
    }

    void initGridGeometry(Period period, Geometry geometry) {
        assert !frozen;
        int max = timeCount;
        for (int i = 0; i < max; i++) {
            if (period.contains(times[i])) gridGeometries[i] = geometry;
        }
    }

    LineGeometry getLineGeometry(long time) {
        return lineGeometries == null ? null : lineGeometries[bestIndexOfTime(time)];
    }

    void initLineGeometry(Period period, LineGeometry geometry) {
        assert !frozen;
        int max = timeCount;
        for (int i = 0; i < max; i++) {
            if (period.contains(times[i])) lineGeometries[i] = geometry;
        }
    }

// ------------------------------------------------------------------------
// Attributes
// ------------------------------------------------------------------------

    void initAttributes(Period period, Attributes attributes) {
        // Each matching entry gets its own clone, so later attribute-level init calls that mutate
        // one entry affect no other.
        Arguments.require.notNull(period).notNull(attributes);
        assert !frozen;

        int max = timeCount;
        for (int i = 0; i < max; i++) {
            if (period.contains(times[i])) this.attributes[i] = attributes.clone();
        }
    }

    public Attributes getAttributes(long time) {
        return attributes == null ? null : attributes[bestIndexOfTime(time)];
    }

    public RelatedLocations getRelatedLocations(long time) {
        // This overload does not check for a cleared array, unlike the other getters.
        RelatedLocations locations = relatedLocations[bestIndexOfTime(time)];
        assert locations != null;
        return locations;
    }

    /**
     * Walks the entries covering the period and collects the locations linked by relation whose
     * visibility overlaps the period. Consecutive entries sharing one RelatedLocations instance
     * are checked only once. The result is Location.NONE for none, the single location for one, or
     * a list when more are found.
     */
    public Locations getRelatedLocations(LocationRelation relation, Period period) {
        RelatedLocations[] relatedLocations = this.relatedLocations;
        if (relatedLocations == null) return null;

        Location location = null;
        List<Location> result = null;
        RelatedLocations previous = null;
        int index = bestIndexOfTime(period.getStartTime());
        int endIndex = bestIndexOfTime(period.getEndTime());
        while (index <= endIndex) {
            RelatedLocations current = relatedLocations[index];
            if (current != previous) {
                previous = current;
                Location relationLocation = current.get(relation);
                // A candidate equal to the first location found is skipped, so a relation that
                // stays the same across entries still yields a single location.
                if (relationLocation != null && relationLocation != location && relationLocation.getVisibilityPeriod().isAnyTimeCommon(period)) {
                    if (location == null) location = relationLocation;
                    else {
                        if (result == null) {
                            result = new ArrayList<>(2);
                            result.add(location);
                        }
                        result.add(relationLocation);
                    }
                }
            }
            index++;
        }
        if (result != null) return LocationUtils.asList(result);
        if (location == null) return Location.NONE;
        return location;
    }

    /**
     * Returns the span from the first entry linking relation to relatedLocation through the end of
     * the last such entry. The last entry's span ends at the end of period; the others end one
     * millisecond before the next change time. Matching uses reference identity.
     */
    public Period getRelatedLocationPeriod(LocationRelation relation, Location relatedLocation, Period period) {
        RelatedLocations[] relatedLocationsArray = relatedLocations;
        if (relatedLocationsArray == null) return period;

        long[] lTimes = times;
        long start = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        for (int i = 0; i < relatedLocationsArray.length; i++) {
            if (relatedLocationsArray[i].get(relation) == relatedLocation) {
                if (start == Long.MAX_VALUE) start = lTimes[i];
                // This compares against the times array length, which matches the entry count
                // after freeze has trimmed the arrays.
                long periodEnd = i == lTimes.length - 1 ? period.getEndTime() : lTimes[i + 1] - 1;
                if (end == Long.MIN_VALUE || end < periodEnd) end = periodEnd;
            }
        }
        return Period.create(start, end);
    }

    void initRelatedLocations(Period period, RelatedLocations relatedLocations) {
        Arguments.require.notNull(period).notNull(relatedLocations);
        assert !frozen;

        int max = timeCount;
        for (int i = 0; i < max; i++) {
            if (period.contains(times[i])) this.relatedLocations[i] = relatedLocations.clone();
        }
    }

    /**
     * Sets one relation on every entry whose change time lies in the period. The shared NONE
     * instance is replaced by a new RelatedLocations first so the sentinel itself is never
     * mutated.
     */
    void initRelatedLocation(Period period, LocationRelations relations, LocationRelation relation, String propertyName, ConfigFile configFile, String relatedLocationId) {
        assert !frozen;
        int max = timeCount;
        for (int i = 0; i < max; i++) {
            if (period.contains(times[i])) {
                RelatedLocations locations = relatedLocations[i];
                if (locations == RelatedLocations.NONE) relatedLocations[i] = locations = new RelatedLocations(relations);
                locations.initRelatedLocation(relation, propertyName, configFile, relatedLocationId, true);
            }
        }
    }

    void initAttributeBoolean(AttributeDef def, Period period, int index, Boolean value, ConfigFile configFile) {
        assert !frozen;
        int max = timeCount;
        for (int i = 0; i < max; i++) {
            if (period.contains(times[i])) {
                Attributes attributes = this.attributes[i];
                // The value count is raised to index + 1 before storing, so the zero-based value
                // index always has a slot.
                attributes.updateValueCount(def, index + 1);
                attributes.initBoolean(def, index, value, configFile);
            }
        }
    }

    void initAttributeNumber(AttributeDef def, Period period, int index, double value, ConfigFile configFile) {
        assert !frozen;
        int max = timeCount;
        for (int i = 0; i < max; i++) {
            if (period.contains(times[i])) {
                Attributes attributes = this.attributes[i];
                attributes.updateValueCount(def, index + 1);
                attributes.initNumber(def, index, value, configFile);
            }
        }
    }

    void initAttributeText(AttributeDef def, Period period, int index, String value, ConfigFile configFile) {
        assert !frozen;
        int max = timeCount;
        for (int i = 0; i < max; i++) {
            if (period.contains(times[i])) {
                Attributes attributes = this.attributes[i];
                attributes.updateValueCount(def, index + 1);
                attributes.initText(def, index, value, configFile);
            }
        }
    }

    /**
     * Compares every entry in the period's range with the entry at the period start for the one
     * attribute; the first difference returns false. A cleared attributes array means the
     * attributes never change, so the answer is true.
     */
    public boolean isAttributeConstant(AttributeDef def, Period period) {
        Attributes[] lAttributes = attributes;
        if (lAttributes == null) return true;

        int index = bestIndexOfTime(period.getStartTime());
        Attributes instanceAttributes = lAttributes[index];
        int endIndex = bestIndexOfTime(period.getEndTime());
        while (++index <= endIndex) {
            if (!lAttributes[index].equals(instanceAttributes, def)) return false;
        }
        return true;
    }

    /**
     * Returns true only when every entry from the period start through the period end has the
     * attribute. It returns false at once if the first found change time lies after the period
     * end.
     */
    public boolean isAttributeAvailableAnywhereInPeriod(AttributeDef def, Period period) {
        Attributes[] lAttributes = attributes;
        if (lAttributes == null) return false;

        // Period.NEVER is answered true without looking at any entry.
        if (period == Period.NEVER) return true;

        int index = bestIndexOfTime(period.getStartTime());
        if (times[index] > period.getEndTime()) return false;

        int endIndex = bestIndexOfTime(period.getEndTime());
        while (index <= endIndex) {
            if (!lAttributes[index++].isAvailable(def)) return false;
        }
        return true;
    }

    /**
     * Adds each change time at which the given attribute differs from the previous entry. The
     * first entry is never reported because it has nothing to compare against.
     */
    public void findChangeTimes(AttributeDef def, TimeSet changeTimes) {
        Attributes[] lAttributes = attributes;
        if (lAttributes == null) return;

        Attributes previous = lAttributes[0];
        long[] lTimes = times;
        for (int i = 1; i < lAttributes.length; i++) {
            if (!lAttributes[i].equals(previous, def)) {
                changeTimes.add(lTimes[i]);
            }
            previous = lAttributes[i];
        }
    }


    /**
     * Passes the entry range covering the period to RelatedLocations as a start index and a count;
     * for example, indices 2 through 4 give a count of 3.
     */
    public boolean isRelationConstant(LocationRelation relation, Period period) {
        RelatedLocations[] lRelatedLocations = this.relatedLocations;
        if (lRelatedLocations == null) return true;

        int startIndex = bestIndexOfTime(period.getStartTime());
        return RelatedLocations.isRelationConstant(
                relation,
                lRelatedLocations,
                startIndex,
                bestIndexOfTime(period.getEndTime()) - startIndex + 1);
    }

// ------------------------------------------------------------------------
// Memory sizeof
// ------------------------------------------------------------------------

    public long getMemorySize(IdentityHashMap<Object, Object> parsedObjects) {
        // times and relatedLocations are counted only the first time this identity map sees them,
        // because deduplicate can make several instances share the same array.
        long memorySize = clasz.getShallowMemorySize();
        if (parsedObjects.put(times, times) == null) memorySize += MemorySizeUtils.sizeOf(times);
        memorySize += MemorySizeUtils.sizeOf(markedAsStart);
        memorySize += MemorySizeUtils.sizeOf(markedAsEnd);
        memorySize += MemorySizeUtils.sizeOf(geoPoints);
        memorySize += MemorySizeUtils.sizeOf(polygonGeometries);
        memorySize += MemorySizeUtils.sizeOf(gridGeometries);
        memorySize += MemorySizeUtils.sizeOf(lineGeometries);
        // Much duplicates so we check
        if (parsedObjects.put(relatedLocations, relatedLocations) == null) memorySize += MemorySizeUtils.sizeOf(relatedLocations);
        // Only the attributes array itself is counted here; its elements are added below, once per
        // run of identical references.
        memorySize += MemorySizeUtils.getShallowSizeOf(attributes);
        memorySize += getAttributesMemorySize(parsedObjects);
        return memorySize;
    }

    /**
     * Neighbouring entries often share one Attributes instance after freeze, so each run of the
     * same reference is sized only once.
     */
    private long getAttributesMemorySize(IdentityHashMap<Object, Object> parsedObjects) {
        if (attributes == null) return 0;
        long memorySize = 0;
        Attributes previousAttributes = null;
        for (int i = 0; i < timeCount; i++) {
            Attributes attributes = this.attributes[i];
            if (attributes != previousAttributes) {
                memorySize += attributes.getMemorySize(parsedObjects);
                previousAttributes = attributes;
            }
        }
        return memorySize;
    }

    /**
     * Interns the times array and the related locations array through the pool, so instances with
     * equal arrays end up sharing one copy. Attributes are deduplicated once per run of identical
     * references.
     */
    void deduplicate(UniqueList<Object> pool) {
        if (attributes != null) {
            Attributes previousAttributes = null;
            for (int i = 0; i < timeCount; i++) {
                Attributes attributes = this.attributes[i];
                if (attributes != previousAttributes) {
                    attributes.deduplicate(pool);
                    previousAttributes = attributes;
                }
            }
        }
        times = ((LongArrayWrapper) pool.intern(new LongArrayWrapper(times))).getArray();
        if (relatedLocations != null) {
            relatedLocations = (RelatedLocations[]) ((ArrayWrapper) pool.intern(new ArrayWrapper(relatedLocations))).getArray();
        }
    }

    @Override
    public String toString() {
        // Renders only the change times, separated by semicolons, not the property values.
        final String[] strings = Clasz.strings.newArray(timeCount);
        for (int i = 0; i < timeCount; i++) strings[i] = DateUtils.toString(times[i]);
        return TextUtils.join(strings, ';');
    }

    /**
     * Rewrites the entries in place to cover only the location's visibility period. Neighbouring
     * entries with equal values share one object and are merged into a single entry. Afterwards
     * the arrays are trimmed, the marks are dropped and mutators are no longer allowed.
     */
    public void freeze(EntrySet<Location> locations, Location location) {
        Period pv = location.getVisibilityPeriod();
        assert !pv.hasEnd() || pv.getEndTime() % 1000 == 999;
        int max = timeCount;
        int count = 0;
        RelatedLocations previousRelatedLocations = null;
        Attributes previousAttributes = null;
        Geometry previousGridGeometry = null;
        PolygonGeometry previousPolygonGeometry = null;
        LineGeometry previousLineGeometry = null;
        GeoPoint previousGeoPoint = null;

        long startTime = pv.getStartTime();
        long endTime = pv.getEndTime();

        int start = 0;
        int last = timeCount - 1;
        while (start < last && times[start + 1] <= startTime) start++; // Init start to first visible index
        // Moves that entry's time up to the visibility start, so in the example above times[1]
        // becomes 1500.
        if (times[start] < startTime) times[start] = startTime;

        for (int i = start; i < max; i++) {
            long time = times[i];
            // Entries after the visibility end, such as the end + 1 marker added by the
            // constructor, are dropped.
            if (time > endTime) break;

            GeoPoint geoPoint = geoPoints[i];
            PolygonGeometry polygonGeometry = polygonGeometries[i];
            Geometry gridGeometry = gridGeometries[i];
            LineGeometry lineGeometry = lineGeometries[i];
            Attributes attributes = this.attributes[i];
            RelatedLocations relatedLocations = this.relatedLocations[i];

            assert time == Long.MIN_VALUE || time % 1000 == 0;
            attributes.freeze();
            if (relatedLocations != RelatedLocations.NONE) relatedLocations.freeze(locations, location);

            // Do sharing copy if equal to last field
            if (((Object) geoPoint).equals(previousGeoPoint)) geoPoint = previousGeoPoint;
            if (polygonGeometry != null && polygonGeometry.equals(previousPolygonGeometry)) polygonGeometry = previousPolygonGeometry;
            if (lineGeometry != null && lineGeometry.equals(previousLineGeometry)) lineGeometry = previousLineGeometry;
            if (gridGeometry != null && ((Object) gridGeometry).equals(previousGridGeometry)) gridGeometry = previousGridGeometry;
            if (attributes.equals(previousAttributes)) attributes = previousAttributes;
            if (relatedLocations.equals(previousRelatedLocations)) relatedLocations = previousRelatedLocations;

            // An entry is kept only if some field differs from the last kept entry. Writing at
            // count, which never exceeds i, compacts the arrays without overwriting unread
            // entries.
            if (geoPoint != previousGeoPoint || polygonGeometry != previousPolygonGeometry || lineGeometry != previousLineGeometry ||
                gridGeometry != previousGridGeometry || attributes != previousAttributes || relatedLocations != previousRelatedLocations) {

                previousGeoPoint = geoPoint;
                previousPolygonGeometry = polygonGeometry;
                previousGridGeometry = gridGeometry;
                previousLineGeometry = lineGeometry;
                previousAttributes = attributes;
                previousRelatedLocations = relatedLocations;

                // First entry or a field has changed
                times[count] = time;
                geoPoints[count] = geoPoint;
                polygonGeometries[count] = polygonGeometry;
                gridGeometries[count] = gridGeometry;
                lineGeometries[count] = lineGeometry;
                this.attributes[count] = attributes;
                this.relatedLocations[count] = relatedLocations;
                count++;
            }
        }
        timeCount = count;
        // Shrinks every array to the kept count, so array lengths equal timeCount from here on;
        // several later loops rely on this by iterating over array length.
        setCapacity(timeCount);
        markedAsEnd = null;
        markedAsStart = null;
        frozen = true;
    }

    /**
     * Starts with every bit set and clears a flag whenever some entry differs from the first. Bits
     * outside the six defined flags stay set, and clearConstantFields ignores them.
     */
    public int getConstantFlags() {
        GeoPoint geoPoint = geoPoints[0];
        PolygonGeometry polygonGeometry = polygonGeometries[0];
        Geometry gridGeometry = gridGeometries[0];
        LineGeometry lineGeometry = lineGeometries[0];
        Attributes attributes = this.attributes[0];
        RelatedLocations relatedLocations = this.relatedLocations[0];

        int flags = ~0;
        int max = timeCount;
        for (int i = 1; i < max; i++) {
            if (!ObjectUtils.equals(geoPoints[i], geoPoint)) flags &= ~GEO_POINT_CONSTANT;
            if (!ObjectUtils.equals(polygonGeometries[i], polygonGeometry)) flags &= ~POLYGON_GEOMETRY_CONSTANT;
            if (!ObjectUtils.equals(gridGeometries[i], gridGeometry)) flags &= ~GRID_GEOMETRY_CONSTANT;
            if (!ObjectUtils.equals(lineGeometries[i], lineGeometry)) flags &= ~LINE_GEOMETRY_CONSTANT;
            if (!ObjectUtils.equals(this.relatedLocations[i], relatedLocations)) flags &= ~RELATED_LOCATIONS_CONSTANT;
            if (!ObjectUtils.equals(this.attributes[i], attributes)) flags &= ~ATTRIBUTES_CONSTANT;
        }
        return flags;
    }

    /**
     * Nulls each array whose flag is set; the getters then return null for that property.
     */
    public void clearConstantFields(int constantFlags) {
        if ((constantFlags & GEO_POINT_CONSTANT) != 0) geoPoints = null;
        if ((constantFlags & POLYGON_GEOMETRY_CONSTANT) != 0) polygonGeometries = null;
        if ((constantFlags & GRID_GEOMETRY_CONSTANT) != 0) gridGeometries = null;
        if ((constantFlags & LINE_GEOMETRY_CONSTANT) != 0) lineGeometries = null;
        if ((constantFlags & RELATED_LOCATIONS_CONSTANT) != 0) relatedLocations = null;
        if ((constantFlags & ATTRIBUTES_CONSTANT) != 0) attributes = null;
    }


    public void setGeoPoint(int index, GeoPoint geoPoint) {
        geoPoints[index] = geoPoint;
    }

    public boolean isAttributeChangedAt(long time, AttributeDef[] defs) {
        Attributes[] lAttributes = attributes;
        if (lAttributes == null) return false;

        int index = binarySearch(time);
        // At index 0 the entry is compared with Attributes.NONE, so the first change time counts
        // as a change if it carries any of the listed attributes.
        return index >= 0 && !(index == 0 ? Attributes.NONE : lAttributes[index - 1]).equals(lAttributes[index], defs);
    }

    public boolean isRelationChangedAt(long time, LocationRelation[] relations) {
        RelatedLocations[] lRelatedLocations = relatedLocations;
        if (lRelatedLocations == null) return false;

        int index = binarySearch(time);
        return index >= 0 && !(index == 0 ? RelatedLocations.NONE : lRelatedLocations[index - 1]).equals(lRelatedLocations[index], relations);
    }

    /**
     * Looks for an exact change time and, failing that, for a change time one millisecond earlier;
     * a negative result means neither exists.
     */
    private int binarySearch(long time) {
        int index = LongArrayUtils.binarySearch(times, 0, timeCount, time, hint);
        hint = index;
        if (index >= 0) return index;
        index = LongArrayUtils.binarySearch(times, 0, timeCount, time - 1, hint);
        hint = index;
        return index;
    }

    ConfigFile[] getConfigFiles() {
        // The linked set keeps first-seen order and drops duplicate config files; consecutive
        // identical references are skipped to avoid repeated calls.
        LinkedHashSet<ConfigFile> configFiles = new LinkedHashSet<>(1);
        if (attributes != null) {
            Attributes previous = null;
            for (Attributes a : attributes) {
                if (a != previous) Collections.addAll(configFiles, a.getConfigFiles());
                previous = a;
            }
        }
        if (relatedLocations != null) {
            RelatedLocations previous = null;
            for (RelatedLocations r : relatedLocations) {
                if (r != previous) Collections.addAll(configFiles, r.getConfigFiles());
                previous = r;
            }
        }

        return ConfigFile.clasz.newArrayFrom(configFiles);
    }

    void findAttributeChangeTimes(Period period, AttributeDef[] attributeDefs, TimeSet changeTimes) {
        Attributes[] lAttributes = attributes;
        if (lAttributes == null) return;

        // Starting from NONE lets the first entry count as a change when it differs from an empty
        // attribute set. Times equal to Long.MIN_VALUE are never reported.
        Attributes previousAttributes = Attributes.NONE;
        long[] lTimes = times;
        for (int i = 0; i < lAttributes.length; i++) {
            Attributes a = lAttributes[i];
            long time = lTimes[i];
            if (a != previousAttributes && time != Long.MIN_VALUE && period.contains(time) && !a.equals(previousAttributes, attributeDefs)) {
                changeTimes.add(time);
            }
            previousAttributes = a;
        }
    }

    /**
     * Collects the ids of the attributes that change at each distinct entry inside the period,
     * compared with the entry before it, starting from NONE.
     */
    void findTimeDependentAttributeDefs(Period period, IntSet attributeIds) {
        Attributes[] lAttributes = attributes;
        if (lAttributes == null) return;

        Attributes previousAttributes = Attributes.NONE;
        long[] lTimes = times;
        for (int i = 0; i < lAttributes.length; i++) {
            Attributes a = lAttributes[i];
            long time = lTimes[i];
            if (a != previousAttributes && period.contains(time)) {
                a.findChanged(previousAttributes, attributeIds);
            }
            previousAttributes = a;
        }
    }

    /**
     * Like findTimeDependentAttributeDefs, but collects the ids of relations that change, starting
     * from RelatedLocations.NONE.
     */
    void findTimeDependentLocationRelations(Period period, IntSet relationIds) {
        RelatedLocations[] lRelatedLocations = relatedLocations;
        if (lRelatedLocations == null) return;

        RelatedLocations previousRelatedLocations = RelatedLocations.NONE;
        long[] lTimes = times;
        for (int i = 0; i < lRelatedLocations.length; i++) {
            RelatedLocations r = lRelatedLocations[i];
            long time = lTimes[i];
            if (r != previousRelatedLocations && period.contains(time)) {
                r.findChanged(previousRelatedLocations, relationIds);
            }
            previousRelatedLocations = r;
        }
    }

    /**
     * Adds the times at which the listed relations differ from the previous entry, skipping times
     * equal to Long.MIN_VALUE and times outside the period.
     */
    void findRelationChangeTimes(Period period, LocationRelation[] relationsToCompare, TimeSet changeTimes) {
        RelatedLocations[] lRelatedLocations = relatedLocations;
        if (lRelatedLocations == null) return;

        RelatedLocations previousRelatedLocations = RelatedLocations.NONE;
        long[] lTimes = times;
        for (int i = 0, max = lRelatedLocations.length; i < max; i++) {
            RelatedLocations r = lRelatedLocations[i];
            long time = lTimes[i];
            if (r != previousRelatedLocations && time != Long.MIN_VALUE && period.contains(time) && !r.equals(previousRelatedLocations, relationsToCompare)) {
                changeTimes.add(time);
            }
            previousRelatedLocations = r;
        }
    }

    public Attributes getFirstAttributes() {
        return attributes[0];
    }

    public Attributes getLastAttributes() {
        // Uses timeCount - 1 rather than the array length, so it also works before freeze trims
        // the arrays.
        return attributes[timeCount - 1];
    }

    public RelatedLocations getFirstRelatedLocations() {
        return relatedLocations[0];
    }

    public RelatedLocations getLastRelatedLocations() {
        return relatedLocations[timeCount - 1];
    }
}
