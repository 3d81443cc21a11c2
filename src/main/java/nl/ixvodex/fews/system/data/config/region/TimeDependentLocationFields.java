/*
 * Keeps, for one location, a sorted list of boundary times, each carrying the point, polygon, grid
 * and line geometry, attributes and related locations that apply from that time up to the next
 * boundary. While building, addPeriod inserts boundaries with start and end marks, insertTime
 * seeds each new slot from a neighbour, and the init methods overwrite values at every boundary
 * that lies inside a period. freeze then clips the list to the location's visibility period,
 * merges consecutive boundaries with equal values, trims the arrays and drops the marks.
 * getConstantFlags and clearConstantFields can then null arrays whose value never changes, after
 * which the getters fall back to null or NONE. All searches share one cached hint index.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * All value and mark arrays run parallel to times: slot i describes the state that starts at
 * times[i]. Only the first timeCount slots are in use; before freeze the arrays can be longer
 * because ensureCapacity adds spare room.
 */
final class TimeDependentLocationFields implements MemorySizeProvider {

    public static final Clasz<TimeDependentLocationFields> clasz = Clasz.get(TimeDependentLocationFields.class);
    /**
     * One bit per value array, set in the result of getConstantFlags when that array holds one
     * value at every boundary; clearConstantFields nulls each array whose bit is set.
     */
    static final int GEO_POINT_CONSTANT = 0x0001;
    static final int GRID_GEOMETRY_CONSTANT = 0x0002;
    static final int POLYGON_GEOMETRY_CONSTANT = 0x0004;
    static final int LINE_GEOMETRY_CONSTANT = 0x0008;
    static final int RELATED_LOCATIONS_CONSTANT = 0x0010;
    static final int ATTRIBUTES_CONSTANT = 0x0020;

    /**
     * Number of used slots in every parallel array, which is not the array length until freeze
     * trims the arrays.
     */
    private int timeCount;
    /**
     * Whatever the last search returned, which may be a negative insertion result. It is passed
     * back to the next search as a starting guess and is overwritten by bestIndexOfTime,
     * hasStartTime, hasEndTime, addPeriod and binarySearch alike.
     */
    private int hint = -1;
    private long[] times; // includes times for all boundaries changes, also those outside the visiblePeriod
    /**
     * True where some added period starts exactly at times[i]. Both mark arrays are only
     * meaningful before freeze, which sets them to null.
     */
    @Nullable private boolean[] markedAsStart;
    /**
     * True where some added period ends one millisecond before times[i], because an end boundary
     * is stored as the end time plus one.
     */
    @Nullable private boolean[] markedAsEnd;
    /**
     * Null only after clearConstantFields found the array constant, or for geometries never set;
     * each slot holds the value in effect from times[i].
     */
    @Nullable private GeoPoint[] geoPoints;
    @Nullable private PolygonGeometry[] polygonGeometries;
    @Nullable private Geometry[] gridGeometries;
    @Nullable private LineGeometry[] lineGeometries;
    @Nullable private Attributes[] attributes;
    @Nullable private RelatedLocations[] relatedLocations;

    /**
     * Set at the end of freeze; the hasStartTime, hasEndTime and init methods assert it is still
     * false.
     */
    private boolean frozen = false;

    /**
     * With an end time, two boundaries are made: the start, and the end plus one. For example, a
     * period ending at a time whose millisecond part is 999 gets its second boundary on the next
     * whole second. The second slot repeats the geometries but holds empty attributes and related
     * locations, so times after the period report none. Without an end, a single open boundary is
     * made. Both marks start set, so the constructor's own period counts as already added.
     */
    TimeDependentLocationFields(GeoPoint geoPoint, @Nullable PolygonGeometry polygonGeometry, @Nullable Geometry gridGeometry, @Nullable LineGeometry lineGeometry, Attributes attributes, RelatedLocations relatedLocations, Period visibilityPeriod) {
        Arguments.require.notNull(geoPoint).notNull(attributes).notNull(relatedLocations);
        
        if (visibilityPeriod.hasEnd()) {
            this.timeCount = 2;
            this.times = new long[]{visibilityPeriod.getStartTime(), visibilityPeriod.getEndTime() + 1};
            this.markedAsStart = new boolean[]{true, false};
            this.markedAsEnd = new boolean[]{false  , true};
            this.geoPoints = new GeoPoint[]{geoPoint, geoPoint};
            this.polygonGeometries = new PolygonGeometry[]{polygonGeometry, polygonGeometry};
            this.gridGeometries = new Geometry[]{gridGeometry, gridGeometry};
            this.lineGeometries = new LineGeometry[]{lineGeometry, lineGeometry};
            this.attributes = new Attributes[]{attributes, attributes.createEmpty()};
            this.relatedLocations = new RelatedLocations[]{relatedLocations, relatedLocations.createEmpty()};
        }
        else {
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

    int bestIndexOfTime(long time) {
        assert time < 0 || time > 1000; // time = 0,..., 999 marks the start of boundary period and only visible for times between 0 and 999
        // The result is stored in hint so that the next lookup, which is often for a nearby time,
        // can start from it.
        hint = LocationUtils.bestIndexOfTime(times, 0, timeCount, time, hint);
        return hint;
    }

    /**
     * Exact search only: a time that is not itself a boundary returns false, even if it lies
     * inside a period.
     */
    boolean hasStartTime(long time) {
        assert !frozen;
        hint = LongArrayUtils.binarySearch(times,  0, timeCount, time, hint);
        if (hint < 0) {
            return false;
        }
        assert markedAsStart != null;
        return markedAsStart[hint];
    }

    boolean hasEndTime(long time) {
        assert !frozen;
        hint = LongArrayUtils.binarySearch(times, 0, timeCount, time, hint);
        if(hint < 0){
            return false;
        }
        assert markedAsEnd != null;
        return markedAsEnd[hint];
    }

    /**
     * Registers a period by making sure boundaries exist at its start and at its end plus one,
     * then marking them. The end boundary is handled first: it never lies before the start's
     * insertion point, so inserting it leaves startIndex valid. Example: times [0, 100000]; adding
     * 50000 to 59999 inserts 60000 at index 1, copied from index 0 and marked as an end. It then
     * inserts 50000 at index 1, marked as a start, giving [0, 50000, 60000, 100000].
     */
    void addPeriod(Period period) {
        assert period != Period.NEVER;
        assert period.getDuration() > 0;
        assert period.getEndTime() == Long.MAX_VALUE || DateUtils.getMillisPart(period.getEndTime()) == 999;

        // A non-negative result means a boundary already sits at the start time; that is rejected
        // only if it is already a start.
        int startIndex = LongArrayUtils.binarySearch(times, 0, timeCount, period.getStartTime(), hint);
        hint = startIndex;
        if (startIndex >= 0) {
            assert markedAsStart != null;
            if (markedAsStart[startIndex]) {
                throw new IllegalArgumentException(
                        String.format("Already a period with start time (%tc exists", period.getStartTime()));
            }
        }
        // Open-ended periods need no end boundary; their values run to the last boundary.
        if( period.getEndTime() != Long.MAX_VALUE) {
            //Check for overlapping boundary
            int endIndex = LongArrayUtils.binarySearch(times, 0, timeCount, period.getEndTime()+1, hint);
            hint = startIndex;
            if (endIndex >= 0) {
                assert markedAsEnd != null;
                // An existing boundary at end + 1 that is already an end mark is rejected.
                if (markedAsEnd[endIndex]) {
                    throw new IllegalArgumentException(
                            String.format("Already a period with start time (%tc exists", period.getStartTime()));
                }
            } else {
                // Turns the negative search result into its insertion index, for example -2
                // becomes 1.
                endIndex = -(endIndex+1);
                assert endIndex <= timeCount;
                insertTime(endIndex, period.getEndTime()+1);
                // The inserted slot still holds the shifted neighbour's start flag, so it has to be
                // cleared. An existing boundary at end + 1 keeps its start mark.
                assert markedAsStart != null;
                markedAsStart[endIndex] = false;
            }
            assert markedAsEnd != null;
            markedAsEnd[endIndex] = true;
        }

        // Runs only when no boundary existed at the start time; otherwise the existing boundary is
        // simply marked as a start below.
        if (startIndex < 0){
            startIndex = -(startIndex+1);
            insertTime(startIndex, period.getStartTime());
            assert markedAsEnd != null;
            // The inserted slot still holds the end flag of the neighbour shifted out of it, so it
            // is cleared here.
            markedAsEnd[startIndex] = false;
        }
        assert markedAsStart != null;

        markedAsStart[startIndex] = true;
    }

    /**
     * Opens slot i at the given whole-second time and seeds it with the values of the previous
     * slot, or of the next one when i is 0, so that adding a boundary does not change any value
     * yet. Geometries are shared, but attributes and related locations are duplicated. This lets a
     * later init call on one boundary leave its neighbours untouched. Mark flags are left as
     * shifted, and addPeriod sets them afterwards.
     */
    private void insertTime(int i, long time) {
        assert geoPoints != null;
        assert polygonGeometries != null;
        assert gridGeometries != null;
        assert lineGeometries != null;
        assert attributes != null;
        assert relatedLocations != null;
        assert time == Long.MIN_VALUE || (time % 1000) == 0;

        ensureCapacity(timeCount + 1);
        moveOneDown(i);
        timeCount++;
        times[i] = time;
        assert LongArrayUtils.isSorted(times, 0, timeCount);

        // With a single slot there is no neighbour to copy from.
        if (timeCount == 1) {
            return;
        }
        int j = i == 0 ? i + 1 : i - 1;
        geoPoints[i] = geoPoints[j];
        assert ObjectArrayUtils.indexOf(geoPoints, 0, timeCount, null) == -1;
        polygonGeometries[i] = polygonGeometries[j];
        gridGeometries[i] = gridGeometries[j];
        lineGeometries[i] = lineGeometries[j];
        attributes[i] = attributes[j].duplicate();
        relatedLocations[i] = relatedLocations[j].duplicate();
    }

    /**
     * Grows by ten slots more than needed, so that a run of insertions does not resize every array
     * each time.
     */
    private void ensureCapacity(int capacity) {
        if (capacity <= times.length) {
            return;
        }

        setCapacity(capacity + 10);
    }

    /**
     * Resizes all nine parallel arrays to exactly this capacity. freeze uses it to trim the arrays
     * to timeCount, which can also shrink them.
     */
    private void setCapacity(int capacity) {
        if (times.length == capacity) {
            return;
        }

        assert geoPoints != null;
        assert polygonGeometries != null;
        assert gridGeometries != null;
        assert lineGeometries != null;
        assert attributes != null;
        assert relatedLocations != null;
        times = LongArrayUtils.resize(times, capacity);
        markedAsStart = Clasz.booleans.resizeArray(markedAsStart, capacity);
        markedAsEnd = Clasz.booleans.resizeArray(markedAsEnd, capacity);
        geoPoints = GeoPoint.clasz.resizeArray(geoPoints, capacity);
        polygonGeometries = PolygonGeometry.clasz.resizeArray(polygonGeometries, capacity);
        gridGeometries = Geometry.clasz.resizeArray(gridGeometries, capacity);
        lineGeometries = LineGeometry.clasz.resizeArray(lineGeometries, capacity);
        attributes = Attributes.clasz.resizeArray(attributes, capacity);
        relatedLocations = RelatedLocations.clasz.resizeArray(relatedLocations, capacity);
    }

    /**
     * Shifts slots i to timeCount - 1 up by one in every parallel array. Slot i keeps its old
     * contents until the caller overwrites it, and the caller must have ensured room for one more
     * slot.
     */
    private void moveOneDown(int i) {
        int count = timeCount - i;
        LongArrayUtils.arraycopy(times, i, times, i + 1, count);
        BooleanArrayUtils.arraycopy(markedAsStart, i, markedAsStart, i + 1, count);
        BooleanArrayUtils.arraycopy(markedAsEnd, i, markedAsEnd, i + 1, count);
        ObjectArrayUtils.arraycopy(geoPoints, i, geoPoints, i + 1, count);
        ObjectArrayUtils.arraycopy(polygonGeometries, i, polygonGeometries, i + 1, count);
        ObjectArrayUtils.arraycopy(gridGeometries, i, gridGeometries, i + 1, count);
        ObjectArrayUtils.arraycopy(lineGeometries, i, lineGeometries, i + 1, count);
        ObjectArrayUtils.arraycopy(attributes, i, attributes, i + 1, count);
        ObjectArrayUtils.arraycopy(relatedLocations, i, relatedLocations, i + 1, count);
    }

    /**
     * Clears the marks over the whole arrays, spare capacity included. Afterwards addPeriod no
     * longer rejects periods at existing boundaries, and getGaps reports nothing.
     */
    void clearPeriodMarks() {
        assert markedAsStart != null;
        assert markedAsEnd != null;
        Arrays.fill(markedAsStart, false);
        Arrays.fill(markedAsEnd, false);
    }

    /**
     * A boundary that ends a period but starts none begins a stretch that no added period covers,
     * lasting until the next boundary. Example: periods 0 to 9999 and 20000 to 29999 give
     * boundaries 0 (start), 10000 (end), 20000 (start) and 30000 (end), so one gap from 10000 to
     * 20000 is reported. The last boundary is skipped because no time follows it.
     */
    Period[] getGaps() {
        assert markedAsStart != null;
        assert markedAsEnd != null;
        ArrayBuilder<Period> arrayBuilder = null;

        for (int i = 0, n = timeCount - 1; i < n; i++) {
            if (markedAsEnd[i] && !markedAsStart[i]) {
                if (arrayBuilder == null){
                    arrayBuilder = Period.clasz.newArrayBuilder();
                }
                arrayBuilder.add(new Period(times[i], times[i + 1]));
            }
        }
        if (arrayBuilder == null) {
            return Period.clasz.emptyArray();
        }
        return arrayBuilder.build();
    }

    int getTimeCount() {
        return timeCount;
    }

    long getTime(int i) {
        return times[i];
    }


    /**
     * Returns null once clearConstantFields has dropped the array.
     */
    @Nullable GeoPoint getPointGeometry(long time) {
        if (geoPoints == null) {
            return null;
        }
        return geoPoints[bestIndexOfTime(time)];
    }

    /**
     * Only boundary slots are written, so the value changes exactly at the boundaries addPeriod
     * created inside the period. Values between boundaries follow from the slot before them.
     */
    void initPointGeometry(Period period, GeoPoint geoPoint) {
        Arguments.require.notNull(geoPoint);
        assert !frozen;
        assert geoPoints != null;
        for (int i = 0, n = timeCount; i < n; i++) {
            if (period.contains(times[i])) {
                geoPoints[i] = geoPoint;
            }
        }
    }

    @Nullable PolygonGeometry getPolygonGeometry(long time) {
        if (polygonGeometries == null) {
            return null;
        }
        return polygonGeometries[bestIndexOfTime(time)];
    }

    /**
     * Same boundary-wise overwrite as initPointGeometry, but the polygon may be null.
     */
    void initPolygonGeometry(Period period, PolygonGeometry polygonGeometry) {
        assert !frozen;
        assert polygonGeometries != null;
        for (int i = 0, n = timeCount; i < n; i++) {
            if (period.contains(times[i])) {
                polygonGeometries[i] = polygonGeometry;
            }
        }
    }


    @Nullable Geometry getGridGeometry(long time) {
        if (gridGeometries == null) {
            return null;
        }
        return gridGeometries[bestIndexOfTime(time)];
    }

    /**
     * Same boundary-wise overwrite as initPointGeometry, for the grid geometry.
     */
    void initGridGeometry(Period period, Geometry gridGeometry) {
        assert !frozen;
        assert gridGeometries != null;
        for (int i = 0, n = timeCount; i < n; i++) {
            if (period.contains(times[i])) {
                gridGeometries[i] = gridGeometry;
            }
        }
    }

    @Nullable LineGeometry getLineGeometry(long time) {
        if (lineGeometries == null) {
            return null;
        }
        return lineGeometries[bestIndexOfTime(time)];
    }

    /**
     * Same boundary-wise overwrite as initPointGeometry, for the line geometry.
     */
    void initLineGeometry(Period period, LineGeometry lineGeometry) {
        assert !frozen;
        assert lineGeometries != null;
        for (int i = 0, n = timeCount; i < n; i++) {
            if (period.contains(times[i])) {
                lineGeometries[i] = lineGeometry;
            }
        }
    }

    /**
     * Each boundary gets its own duplicate, so a later initAttribute call on one boundary does not
     * leak into another.
     */
    void initAttributes(Period period, Attributes attributes) {
        Arguments.require.notNull(period).notNull(attributes);
        assert !frozen;
        assert this.attributes != null;
        for (int i = 0, n = timeCount; i < n; i++) {
            if (period.contains(times[i])) {
                this.attributes[i] = attributes.duplicate();
            }
        }
    }

    public @Nullable Attributes getAttributes(long time) {
        if (attributes == null) {
            return null;
        }
        return attributes[bestIndexOfTime(time)];
    }

    /**
     * Falls back to RelatedLocations.NONE rather than null once the array has been cleared as
     * constant.
     */
    RelatedLocations getRelatedLocations(long time) {
        if (relatedLocations == null) {
            return RelatedLocations.NONE;
        }
        RelatedLocations relatedLocations = this.relatedLocations[bestIndexOfTime(time)];
        assert relatedLocations != null;
        return relatedLocations;
    }

    /**
     * Walks the boundaries that cover the visible period and evaluates only boundaries whose
     * RelatedLocations instance differs from the previous one. From each it collects related
     * locations whose own visibility overlaps the period. It returns Location.NONE when none
     * match, the single Location itself when only one is collected, and otherwise a list built
     * from all of them.
     */
    Locations getRelatedLocations(LocationRelation locationRelation, Period visiblePeriod) {
        if (relatedLocations == null) {
            return Location.NONE;
        }
        ArrayBuilder<Location> arrayBuilder = null;
        Location location = null;
        RelatedLocations currentRelatedLocations = null;
        int startIndex = bestIndexOfTime(visiblePeriod.getStartTime());
        int endIndex = bestIndexOfTime(visiblePeriod.getEndTime());
        for (int i = startIndex; i <= endIndex; i++) {
            RelatedLocations relatedLocationsRef = relatedLocations[i];
            if (relatedLocationsRef != currentRelatedLocations) {
                // Only compute related locations when the related locations for the previous time are different
                currentRelatedLocations = relatedLocationsRef;
                Locations locations = currentRelatedLocations.getAll(locationRelation);
                if (locations != null) {
                    //noinspection ForLoopReplaceableByForEach
                    for (int j = 0, n = locations.size(); j < n; j++) {
                        Location relatedLocation = locations.get(j);
                        if (relatedLocation != location) { // only add location that are changed
                            if (relatedLocation.getVisibilityPeriod().isAnyTimeCommon(visiblePeriod)) {
                                if (location == null) {
                                    location = relatedLocation;
                                }
                                else {
                                    if (arrayBuilder == null) {
                                        arrayBuilder = Location.clasz.newArrayBuilder();
                                        arrayBuilder.add(location);
                                    }
                                    arrayBuilder.add(relatedLocation);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (arrayBuilder != null) {
            return LocationUtils.asList(arrayBuilder);
        }
        if (location == null) {
            return Location.NONE;
        }
        return location;
    }

    /**
     * Spans from the first boundary whose relation holds the location to the end of the last such
     * segment. A segment ends one millisecond before the next boundary, and the final one ends at
     * the visible period's end. Example: with times [0, 10000, 20000] and the location related at
     * indices 0 and 1, the result covers 0 to 19999.
     */
    Period getRelatedLocationPeriod(LocationRelation locationRelation, Location location, Period visiblePeriod) {
        if (relatedLocations == null) {
            return visiblePeriod;
        }
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;
        long[] localTimes = times;
        // Iterates the full array length, which equals timeCount only after freeze has trimmed the
        // arrays.
        for (int i = 0; i < relatedLocations.length; i++) {
            Locations locations = relatedLocations[i].getAll(locationRelation);
            if (locations == null || !locations.contains(location)) {
                continue;
            }
            if (startTime == Long.MAX_VALUE) {
                startTime = localTimes[i];
            }
            long endTimeEnd = i == localTimes.length - 1
                    ? visiblePeriod.getEndTime()
                    : localTimes[i + 1] - 1;
            if (endTime == Long.MIN_VALUE || endTime < endTimeEnd) {
                endTime = endTimeEnd;
            }
        }
        return Period.create(startTime, endTime);
    }

    /**
     * Duplicates per boundary for the same reason as initAttributes.
     */
    void initRelatedLocations(Period visiblePeriod, RelatedLocations relatedLocations) {
        Arguments.require.notNull(visiblePeriod).notNull(relatedLocations);
        assert !frozen;
        assert this.relatedLocations != null;
        for (int i = 0, n = timeCount; i < n; i++) {
            if (visiblePeriod.contains(times[i])) {
                this.relatedLocations[i] = relatedLocations.duplicate();
            }
        }
    }

    /**
     * A boundary that holds no relations gets its own new RelatedLocations before the relation is
     * added, so the entry is not written into the empty placeholder.
     */
    void initRelatedLocation(Period visibilityPeriod, LocationRelations relations, LocationRelation locationRelation, @Nullable String parentLocationId, String childLocationId) {
        assert !frozen;
        for (int i = 0, n = timeCount; i < n; i++) {
            if (visibilityPeriod.contains(times[i])) {
                assert relatedLocations != null;
                RelatedLocations currentRelatedLocations = this.relatedLocations[i];
                if (currentRelatedLocations.isNone()) {
                    currentRelatedLocations = new RelatedLocations(relations);
                    this.relatedLocations[i] = currentRelatedLocations;
                }
                currentRelatedLocations.initRelatedLocation(locationRelation, parentLocationId, childLocationId);
            }
        }
    }

    /**
     * Before writing value number index, passes index + 1 as the value count, so index 2 passes 3.
     * The four initAttribute methods share this pattern and differ only in the value type.
     */
    void initAttributeDateTime(AttributeDef attributeDef, Period visiblePeriod, int index, long dateTime) {
        assert !frozen;
        assert this.attributes != null;
        for (int i = 0, n = timeCount; i < n; i++) {
            if (visiblePeriod.contains(times[i])) {
                Attributes attributes = this.attributes[i];
                attributes.updateValueCount(attributeDef, index + 1);
                attributes.initDateTime(attributeDef, index, dateTime);
            }
        }
    }

    void initAttributeBoolean(AttributeDef attributeDef, Period visiblePeriod, int index, @Nullable Boolean value) {
        assert !frozen;
        assert this.attributes != null;
        for (int i = 0, n = timeCount; i < n; i++) {
            if (visiblePeriod.contains(times[i])) {
                Attributes attributes = this.attributes[i];
                attributes.updateValueCount(attributeDef, index + 1);
                attributes.initBoolean(attributeDef, index, value);
            }
        }
    }

    void initAttributeNumber(AttributeDef attributeDef, Period visiblePeriod, int index, double value) {
        assert !frozen;
        assert this.attributes != null;
        for (int i = 0, n = timeCount; i < n; i++) {
            if (visiblePeriod.contains(times[i])) {
                Attributes attributes = this.attributes[i];
                attributes.updateValueCount(attributeDef, index + 1);
                attributes.initNumber(attributeDef, index, value);
            }
        }
    }

    void initAttributeText(AttributeDef attributeDef, Period visiblePeriod, int index, @Nullable CharSequence value) {
        assert !frozen;
        for (int i = 0, n = timeCount; i < n; i++) {
            if (visiblePeriod.contains(times[i])) {
                assert this.attributes != null;
                Attributes attributes = this.attributes[i];
                attributes.updateValueCount(attributeDef, index + 1);
                attributes.initText(attributeDef, index, value);
            }
        }
    }

    /**
     * Compares, for this one definition, the attributes of every boundary up to the one in effect
     * at the period end against those in effect at its start. Returns true when the array has been
     * cleared as constant.
     */
    boolean isAttributeConstant(AttributeDef attributeDef, Period visiblePeriod) {
        if (attributes == null) {
            return true;
        }
        int startIndex = bestIndexOfTime(visiblePeriod.getStartTime());
        Attributes startAttributes = attributes[startIndex];
        int endIndex = bestIndexOfTime(visiblePeriod.getEndTime());
        for (int i = startIndex + 1; i <= endIndex; i++) {
            if (!attributes[i].equals(startAttributes, attributeDef)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the time of each boundary whose value for the definition differs from the last
     * differing one; the first boundary is never added. It scans the full array length, so it
     * relies on freeze having trimmed the arrays.
     */
    void findChangeTimes(AttributeDef attributeDef, TimeSet resultTimes) {
        if (attributes == null) {
            return;
        }
        Attributes reference = attributes[0];
        long[] times = this.times;
        for (int i = 1; i < attributes.length; i++) {
            if (!attributes[i].equals(reference, attributeDef)) {
                resultTimes.add(times[i]);
                reference = attributes[i];
            }
        }
    }

    boolean isRelationConstant(LocationRelation locationRelation, Period visiblePeriod) {
        if (relatedLocations == null) {
            return true;
        }
        int beginIndex = bestIndexOfTime(visiblePeriod.getStartTime());
        // The last argument is a slot count: for start index 2 and end index 4 it passes 3.
        return RelatedLocations.isRelationConstant(locationRelation, relatedLocations, beginIndex, bestIndexOfTime(visiblePeriod.getEndTime()) - beginIndex + 1);
    }

    /**
     * Uses equals rather than identity, so equal points at separate boundaries still count as
     * constant.
     */
    boolean isGeoPointConstant(long fromTime, long toTime) {
        if (geoPoints == null) {
            return true;
        }
        int beginIndex = bestIndexOfTime(fromTime);
        GeoPoint first = geoPoints[beginIndex];
        int endIndex = bestIndexOfTime(toTime);
        for (int i = beginIndex + 1; i <= endIndex; i++) {
            if (!geoPoints[i].equals(first)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Skips a point that is the same instance as the one just checked, which freeze makes common
     * for unchanged neighbours.
     */
    boolean isAnyZAvailable() {
        assert geoPoints != null;
        GeoPoint previous = null;
        for (GeoPoint geoPoint : geoPoints) {
            if (geoPoint != previous) {
                if (geoPoint.isZAvailable()) {
                    return true;
                }
                previous = geoPoint;
            }
        }
        return false;
    }

    @Override
    public long getMemorySize() {
        // Returns zero for an instance that the size walk has already visited.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }

        // The attribute and related-location arrays are counted shallowly, and their elements are
        // counted through the helpers below, which skip repeats.
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(times) +
                MemorySizeUtils.sizeOf(markedAsStart) +
                MemorySizeUtils.sizeOf(markedAsEnd) +
                MemorySizeUtils.sizeOf(geoPoints) +
                MemorySizeUtils.sizeOf(polygonGeometries) +
                MemorySizeUtils.sizeOf(gridGeometries) +
                MemorySizeUtils.sizeOf(lineGeometries) +
                MemorySizeUtils.getShallowSizeOf(relatedLocations) +
                getRelatedLocationsMemorySize() +
                MemorySizeUtils.getShallowSizeOf(attributes) +
                getAttributesMemorySize();
    }

    /**
     * Counts each run of consecutive identical instances once, because freeze makes unchanged
     * neighbours share one object.
     */
    private long getRelatedLocationsMemorySize() {
        if (relatedLocations == null) {
            return 0;
        }
        long memorySize = 0;
        RelatedLocations prev = null;
        for (RelatedLocations next : relatedLocations) {
            if (next != prev) {
                memorySize += next.getMemorySize();
                prev = next;
            }
        }
        return memorySize;
    }

    /**
     * Same run-wise counting as getRelatedLocationsMemorySize, but limited to the first timeCount
     * slots.
     */
    private long getAttributesMemorySize() {
        if (attributes == null) {
            return 0;
        }
        long memorySize = 0;
        Attributes prev = null;
        for (int i = 0; i < timeCount; i++) {
            Attributes next = attributes[i];
            if (next != prev) {
                memorySize += next.getMemorySize();
                prev = next;
            }
        }
        return memorySize;
    }

    /**
     * Deduplicates each distinct consecutive attribute and related-location instance first. It
     * then interns the times and related-location arrays, so the arrays may afterwards be shared
     * with other holders and should not be changed in place.
     */
    void deduplicate(Deduplicator deduplicator) {
        if (attributes != null) {
            Attributes prev = null;
            for (int i = 0; i < timeCount; i++) {
                Attributes next = attributes[i];
                if (next != prev) {
                    next.deduplicate(deduplicator);
                    prev = next;
                }
            }
        }
        if (relatedLocations != null) {
            RelatedLocations prev = null;
            for (int i = 0; i < timeCount; i++) {
                RelatedLocations next = relatedLocations[i];
                if (next != prev) {
                    next.deduplicate(deduplicator);
                    prev = next;
                }
            }
        }
        times = deduplicator.internArray(times);
        if (relatedLocations != null) {
            relatedLocations = deduplicator.internArray(relatedLocations, RelatedLocations.clasz);
        }
    }

    @Override
    public String toString() {
        // Renders the used boundary times, separated by semicolons.
        String[] v = Clasz.strings.newArray(timeCount);
        for (int i = 0; i < timeCount; i++) {
            v[i] = DateUtils.toString(times[i]);
        }
        return TextUtils.join(v, ';');
    }

    /**
     * Clips the boundaries to the location's visibility period and compacts them in place. Equal
     * values are first replaced by the previous kept instance, and a boundary survives only if
     * some field then differs by identity from the last kept one. Afterwards the arrays are
     * trimmed to timeCount, the marks are dropped and further init calls are ruled out.
     */
    public void freeze(RegionLocations regionLocations, Location locationIn) {
        assert geoPoints != null;
        assert polygonGeometries != null;
        assert gridGeometries != null;
        assert lineGeometries != null;
        assert attributes != null;
        assert relatedLocations != null;
        Period visibilityPeriod = locationIn.getVisibilityPeriod();
        assert !visibilityPeriod.hasEnd() || visibilityPeriod.getEndTime() % 1000 == 999;
        long startTime = visibilityPeriod.getStartTime();
        long endTime = visibilityPeriod.getEndTime();
        int i = 0;
        int n = timeCount - 1;
        // Skips to the last boundary at or before the visibility start. Example: times [0, 5000,
        // 10000] with start 7000 stop at index 1, whose time is then raised to 7000.
        while (i < n && times[i+1] <= startTime) {
            i++;
        }
        if (times[i] < startTime) {
            times[i] = startTime;
        }
        int count = 0;
        RelatedLocations previousRelatedLocations = null;
        GeoPoint previousGeoPoint = null;
        LineGeometry previousLineGeometry = null;
        PolygonGeometry previousPolygonGeometry = null;
        Geometry previousGridGeometry = null;
        Attributes previousAttributes = null;
        for (n = timeCount; i < n; i++) {
            long time = times[i];
            if (time > endTime) {
                break; // No more locations that are visible. Note boundary times can be significantly after endtime.
            }
            GeoPoint geoPoint = geoPoints[i];
            PolygonGeometry polygonGeometry = polygonGeometries[i];
            Geometry gridGeometry = gridGeometries[i];
            LineGeometry lineGeometry = lineGeometries[i];
            Attributes attributes = this.attributes[i];
            RelatedLocations relatedLocations = this.relatedLocations[i];
            assert time == Long.MIN_VALUE || time % 1000 == 0;
            attributes.freeze();
            if (!relatedLocations.isNone()) {
                relatedLocations.freeze(regionLocations, locationIn);
            }
            // On the first boundary the previous point is null, so nothing is replaced and the
            // boundary is always kept.
            if (geoPoint.equals(previousGeoPoint)){
                geoPoint = previousGeoPoint;
            }
            if (polygonGeometry != null && polygonGeometry.equals(previousPolygonGeometry)){
                polygonGeometry = previousPolygonGeometry;
            }
            if (lineGeometry != null && lineGeometry.equals(previousLineGeometry)){
                lineGeometry = previousLineGeometry;
            }
            if (gridGeometry != null && gridGeometry.equals(previousGridGeometry)){
                gridGeometry = previousGridGeometry;
            }
            // Replacing an equal value by the earlier instance makes the identity test below treat
            // it as unchanged, and lets runs share one object.
            if (attributes.fastEquals(previousAttributes)){
                attributes = previousAttributes;
            }
            if (relatedLocations.fastEquals(previousRelatedLocations)){
                relatedLocations = previousRelatedLocations;
            }

            // Writes the kept boundary to slot count, which never exceeds i, so no unread slot is
            // overwritten.
            if ((geoPoint != previousGeoPoint) ||
                    (polygonGeometry != previousPolygonGeometry) ||
                    (lineGeometry != previousLineGeometry) ||
                    (gridGeometry != previousGridGeometry)	||
                    (attributes != previousAttributes) ||
                    (relatedLocations != previousRelatedLocations)){
                previousGeoPoint = geoPoint;
                previousPolygonGeometry = polygonGeometry;
                previousGridGeometry = gridGeometry;
                previousLineGeometry = lineGeometry;
                previousAttributes = attributes;
                previousRelatedLocations = relatedLocations;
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
        // Trims every array to the kept boundaries; this must run while the mark arrays still
        // exist, since they are resized too.
        setCapacity(timeCount);
        markedAsEnd = null;
        markedAsStart = null;
        frozen = true;
    }

    /**
     * Starts from -1, with every bit on, and clears a field's bit as soon as any boundary differs
     * from the first under null-safe equality. With a single boundary, every flag stays set. Bits
     * beyond the six flags stay on, and clearConstantFields ignores them.
     */
    int getConstantFlags() {
        assert geoPoints != null;
        assert polygonGeometries != null;
        assert gridGeometries != null;
        assert lineGeometries != null;
        assert attributes != null;
        assert relatedLocations != null;
        // First initialize with all flags on. When a value changes set its appropriate flag to off
        GeoPoint geoPoint = geoPoints[0];
        PolygonGeometry polygonGeometry = polygonGeometries[0];
        Geometry gridGeometry = gridGeometries[0];
        LineGeometry lineGeometry = lineGeometries[0];
        Attributes attributes = this.attributes[0];
        RelatedLocations relatedLocations = this.relatedLocations[0];
        int flags = -1;
        for (int i = 1, n = timeCount; i < n; i++) {
            if (!ObjectUtils.equals(geoPoints[i], geoPoint))                { flags &= ~GEO_POINT_CONSTANT;}
            if (!ObjectUtils.equals(polygonGeometries[i], polygonGeometry)) { flags &= ~POLYGON_GEOMETRY_CONSTANT;}
            if (!ObjectUtils.equals(gridGeometries[i], gridGeometry))       { flags &= ~GRID_GEOMETRY_CONSTANT;}
            if (!ObjectUtils.equals(lineGeometries[i], lineGeometry))       { flags &= ~LINE_GEOMETRY_CONSTANT;}
            if (!ObjectUtils.equals(this.relatedLocations[i], relatedLocations)) { flags &= ~RELATED_LOCATIONS_CONSTANT;}
            if (!ObjectUtils.equals(this.attributes[i], attributes))        { flags &= ~ATTRIBUTES_CONSTANT;}
        }
        return flags;
    }

    /**
     * After this, the getters for each cleared field return null or NONE, and the is-constant
     * checks report true. The methods that assert non-null arrays, such as freeze and
     * getConstantFlags, can no longer be used.
     */
    void clearConstantFields(int constantFlags) {
        if ((constantFlags & GEO_POINT_CONSTANT) != 0) { geoPoints = null;}
        if ((constantFlags & POLYGON_GEOMETRY_CONSTANT) != 0) { polygonGeometries = null;}
        if ((constantFlags & GRID_GEOMETRY_CONSTANT) != 0) { gridGeometries = null;}
        if ((constantFlags & LINE_GEOMETRY_CONSTANT) != 0) { lineGeometries = null;}
        if ((constantFlags & RELATED_LOCATIONS_CONSTANT) != 0) { relatedLocations = null;}
        if ((constantFlags & ATTRIBUTES_CONSTANT) != 0) { attributes = null;}
    }

    /**
     * Also re-centres the polygon and line geometries of the same slot on the new point via
     * forCentroid.
     */
    void setGeoPoint(int i, GeoPoint geoPoint) {
        assert geoPoints != null;
        geoPoints[i] = geoPoint;
        if (polygonGeometries != null && polygonGeometries[i] != null) {
            polygonGeometries[i] = polygonGeometries[i].forCentroid(geoPoint);
        }
        if (lineGeometries != null && lineGeometries[i] != null) {
            lineGeometries[i] = lineGeometries[i].forCentroid(geoPoint);
        }
    }

    /**
     * Finds the boundary at the time, or one millisecond before it, and compares its attributes
     * for the given definitions with those of the previous boundary. Before the first boundary it
     * compares with Attributes.NONE.
     */
    boolean isAttributeChangedAt(long time, AttributeDef[] attributeDefs) {
        if (attributes == null){
            return false;
        }
        int index = binarySearch(time);
        if (index < 0) {
            return false;
        }
        Attributes attributesBefore = index == 0 ? Attributes.NONE : attributes[index-1];
        Attributes attributesAt = attributes[index];
        return !attributesBefore.equals(attributesAt, attributeDefs);
    }

    /**
     * Same lookup and comparison as isAttributeChangedAt, for the given relations.
     */
    boolean isRelationChangedAt(long time, LocationRelation[] locationRelations) {
        if(relatedLocations == null){
            return false;
        }
	    int index = binarySearch(time);
	    if (index < 0) {
	        return false;
	    }
	    RelatedLocations relatedLocationsBefore = index == 0 ? RelatedLocations.NONE : relatedLocations[index -1];
	    RelatedLocations relatedLocationsAt = relatedLocations[index];
	    return !relatedLocationsBefore.equals(relatedLocationsAt, locationRelations);
    }

    /**
     * Returns the index of a boundary at the time, or else at time - 1, so a lookup at 10001 still
     * finds a boundary at 10000. The result is negative when neither exists.
     */
    private int binarySearch(long time) {
        hint = LongArrayUtils.binarySearch(times, 0, timeCount, time, hint);
        if (hint >= 0) {
            return hint;
        }
        // not an exact match of time with boundaryTime, possibly the start of a new period (except for boundary times)
        hint = LongArrayUtils.binarySearch(times, 0, timeCount, time-1, hint);
        return hint;
    }

    /**
     * Starts from Attributes.NONE, so the first boundary is reported when its attributes differ
     * from none. Open-start boundaries at Long.MIN_VALUE and instances identical to the previous
     * one are skipped.
     */
    void findAttributeChangeTimes(Period period, AttributeDef[] attributeDefs, TimeSet timeSet) {
        if (attributes == null) {
            return;
        }
        Attributes previous = Attributes.NONE;
        long[] times = this.times;
        for (int i = 0; i < attributes.length; i++) {
            Attributes attributes = this.attributes[i];
            long time = times[i];
            if ((attributes != previous) && (time != Long.MIN_VALUE) && period.contains(time) && !attributes.equals(previous, attributeDefs)){
                timeSet.add(time);
            }
            previous = attributes;
        }
    }

    /**
     * For each boundary in the period whose instance differs from the previous one, adds the
     * indices of definitions whose values changed, as reported by findChanged. The first boundary
     * is compared with Attributes.NONE.
     */
    void findTimeDependentAttributeDefs(Period period, IntSet attributeDefIndices) {
        if(attributes == null){
            return;
        }
        Attributes previous = Attributes.NONE;
        long[] localTimes = times;
        for (int i = 0; i < attributes.length; i++) {
            Attributes attributesAti = attributes[i];
            long time = localTimes[i];
            if (attributesAti != previous && period.contains(time)){
                attributesAti.findChanged(previous, attributeDefIndices);
            }
            previous = attributesAti;
        }
    }

    /**
     * Same scan as findTimeDependentAttributeDefs, collecting the indices of relations that
     * changed.
     */
    void findTimeDependentLocationRelations(Period period, IntSet relationIndices) {
        if(relatedLocations == null){
            return;
        }
        RelatedLocations previous = RelatedLocations.NONE;
        long[] localTimes = times;
        for (int i = 0; i < relatedLocations.length; i++) {
            RelatedLocations relatedLocationsAt = relatedLocations[i];
            long time = localTimes[i];
            if (relatedLocationsAt != previous && period.contains(time)){
                relatedLocationsAt.findChanged(previous, relationIndices);
            }
            previous = relatedLocationsAt;
        }
    }

    /**
     * Same rules as findAttributeChangeTimes, applied to related locations for the given
     * relations.
     */
    void findRelationChangeTimes(Period period, LocationRelation[] relations, TimeSet timeSet) {
        if(relatedLocations == null){
            return;
        }
        RelatedLocations previous = RelatedLocations.NONE;
        long[] times = this.times;
        for (int i = 0; i < relatedLocations.length; i++) {
            RelatedLocations relatedLocationsAt = relatedLocations[i];
            long time = times[i];
            if ((relatedLocationsAt != previous) && (time != Long.MIN_VALUE) && period.contains(time) && !relatedLocationsAt.equals(previous, relations)) {
                timeSet.add(time);
            }
            previous = relatedLocationsAt;
        }
    }

    /**
     * Falls back to Attributes.NONE once the array has been cleared as constant.
     */
    Attributes getFirstAttributes() {
        if(attributes == null){
            return Attributes.NONE;
        }
        return attributes[0];
    }

    Attributes getLastAttributes() {
        if(attributes == null){
            return Attributes.NONE;
        }
        // Uses timeCount - 1 rather than the array length, so it also works before freeze has
        // trimmed the arrays.
        return attributes[timeCount -1];
    }

    RelatedLocations getFirstRelatedLocations() {
        if(relatedLocations == null){
            return RelatedLocations.NONE;
        }
        return relatedLocations[0];
    }

    /**
     * Falls back to RelatedLocations.NONE once the array has been cleared as constant.
     */
    RelatedLocations getLastRelatedLocations() {
        if(relatedLocations == null){
            return RelatedLocations.NONE;
        }
        return relatedLocations[timeCount -1];
    }

    /**
     * Visits every array element, so a shared instance is asked once for each slot that holds it.
     */
    void findAllAttributeDefIndices(IntSet attributeDefIndices) {
        if(attributes == null){
            return;
        }
        for (Attributes attributesAti : attributes) {
            attributesAti.findAllDefIndices(attributeDefIndices);
        }
    }

    /**
     * Visits every array element, including repeated shared instances.
     */
    void findAllRelationIndices(IntSet relationIndices) {
        if(relatedLocations == null){
            return;
        }
        for (RelatedLocations relatedLocationsAti : relatedLocations) {
            relatedLocationsAti.findAllRelationIndices(relationIndices);
        }
    }
}
