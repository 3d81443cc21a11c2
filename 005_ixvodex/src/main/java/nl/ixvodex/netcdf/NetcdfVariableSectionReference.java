/*
 * Reads a rectangular grid of floats, or single cells of it, from one variable of a NetCDF
 * dataset; the grid may be built from a left and a right column block, each read as its own
 * section. Reads go through getDecoratedArray. It serves sections from a shared memory cache keyed
 * by URL, variable and section. On a miss it borrows a dataset from a fixed pool of open datasets,
 * reads under a per-key lock, caches the result and hands the dataset back to the pool. A
 * background executor prefetches sections and pre-opens datasets, and a thread started in the
 * static initializer closes pooled datasets that have been idle for ten seconds. Instances are
 * immutable: marshall serializes them, read rebuilds them, and slicing, flipping, relocating and
 * unit conversion each return a new instance.
 */
package nl.ixvodex.netcdf;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;

import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BytesSegment;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.ExternalFloatsReference;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntUnmodifiableList;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.IndexIterator;
import ucar.ma2.InvalidRangeException;
import ucar.ma2.Range;
import ucar.ma2.Section;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;
import ucar.nc2.iosp.hdf5.H5header;

public class NetcdfVariableSectionReference implements ExternalFloatsReference {
    private static final Logger log = LogManager.getLogger();

    /**
     * Shared by all instances and keyed by URL, variable full name and section. Holds either the
     * read array with its scaling attributes or the DELETED marker for a file that could not be
     * found. Each entry is charged at its estimated memory size when stored.
     */
    private static final Cache<TripleBox<String, String, Section>, DecoratedArray> CACHE = new Cache<>();
    public static final SpeedMonitor SPEED_MONITOR = new SpeedMonitor(10_000);
    /**
     * Group for the executor workers and the close thread; workers are cast to ExtendedThread and
     * registered while a task runs.
     */
    public static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup("_NetcdfVariableSectionReference");
    private static final LinkedBlockingQueue<Runnable> READ_SECTION_QUEUE = new LinkedBlockingQueue<>();
    /**
     * Runs background prefetch and pre-open tasks. Because the queue is unbounded, a
     * ThreadPoolExecutor never grows past its core size, so tasks run one at a time on a single
     * worker. Clearing READ_SECTION_QUEUE in getDecoratedArray drops the pending tasks.
     */
    private static final ThreadPoolExecutor READ_SECTION_IN_BACKGROUND_EXECUTOR_SERVICE = new ThreadPoolExecutor(1, 3,
            0L, TimeUnit.MILLISECONDS, READ_SECTION_QUEUE,
            ThreadUtils.newExecutorThreadFactory(THREAD_GROUP, 4, "_NetcdfVariableSectionReference"));
    /**
     * Pool of up to 20 open datasets; each slot holds the URL, variable full name, last-used time
     * in milliseconds and the dataset. A null slot is free. A caller gets sole use of a dataset by
     * swapping its slot to null with compareAndSet, and hands it back through close.
     */
    private static final AtomicReferenceArray<QuadBox<String, String, Long, NetcdfDataset>> OPEN_NETCDF_FILES = new AtomicReferenceArray<>(20);
    /**
     * Started once when the class loads; see closeFilesNotUsedForTenSecondsRunnable.
     */
    private static final Thread CLOSE_FILES_THREAD = ThreadUtils.newThread(THREAD_GROUP,
            NetcdfVariableSectionReference::closeFilesNotUsedForTenSecondsRunnable, "_close_netcdf_files_not_used_for_ten_seconds");
    /**
     * One lock per cache key, so concurrent loads of the same section read the file once; the map
     * is emptied whenever it holds more than 1000 entries.
     */
    private static final ConcurrentHashMap<TripleBox<String, String, Section>, AutoLock> LOCKS = new ConcurrentHashMap<>();
    /**
     * Keys of sections queued for background loading, so each section is queued only once; a key
     * is removed when its load finishes or fails, or when a forced load clears the map.
     */
    private static final ConcurrentHashMap<TripleBox<String, String, Section>, Boolean> SCHEDULED = new ConcurrentHashMap<>();
    /**
     * Interns Section objects by origin and size, so equal sections share one instance when used
     * as cache keys.
     */
    private static final ConcurrentHashMap<CompoundKey<IntUnmodifiableList, IntUnmodifiableList>, Section> SECTION_CACHE = new ConcurrentHashMap<>();
    /**
     * Number of getDecoratedArray loads in progress, read by isReading.
     */
    private static final AtomicInteger LOAD_COUNTER = new AtomicInteger();

    static {
        CLOSE_FILES_THREAD.start();
    }

    /**
     * True while at least one load is in progress in any thread.
     */
    public static boolean isReading() {
        return LOAD_COUNTER.get() > 0;
    }

    private final String netCdfUrl;
    private final String variableFullName;

    /**
     * Grid height and the widths of the left and right column blocks; rightCols 0 means the grid
     * is only the left block, and the right origin and size may then be null.
     */
    private final int rows;
    private final int leftCols;
    private final int rightCols;
    /**
     * Origin and size, one entry per variable dimension, of the section read for each block.
     */
    private final int[] leftOrigin;
    private final int[] leftSize;
    private final int[] rightOrigin;
    private final int[] rightSize;
    /**
     * Position of each axis among the variable's dimensions, or -1 when the variable lacks that
     * axis.
     */
    private final short timeDimensionIndex;
    private final short ensembleMemberDimensionIndex;
    private final short xDimensionIndex;
    private final short yDimensionIndex;
    /**
     * Time step and ensemble member sliced out of the read arrays; the public constructor sets
     * both to -1.
     */
    private final int timeIndex;
    private final int ensembleMemberIndex;
    /**
     * Whether columns or rows are reversed after reading.
     */
    private final boolean flipXAxis;
    private final boolean flipYAxis;
    /**
     * Applied after the file's own scale and offset, as value * multiplier + incrementer; 1 and 0
     * mean no conversion.
     */
    private final float unitConversionMultiplier;
    private final float unitConversionIncrementer;

    /**
     * Creates a reference with no time or ensemble slice, no flips and no unit conversion.
     */
    public NetcdfVariableSectionReference(String netCdfUrl, String variableFullName, int rows, int leftCols, int rightCols,
                                          int[] leftOrigin, int[] leftSize, int[] rightOrigin, int[] rightSize,
                                          short timeDimensionIndex, short ensembleMemberDimensionIndex,
                                          short xDimensionIndex, short yDimensionIndex) {
        this(netCdfUrl, variableFullName, rows, leftCols, rightCols, leftOrigin, leftSize, rightOrigin, rightSize,
                timeDimensionIndex, ensembleMemberDimensionIndex, xDimensionIndex, yDimensionIndex, -1, -1, false, false, 1, 0);
    }

    private NetcdfVariableSectionReference(String netCdfUrl, String variableFullName, int rows, int leftCols, int rightCols,
                                           int[] leftOrigin, int[] leftSize, int[] rightOrigin, int[] rightSize,
                                           short timeDimensionIndex, short ensembleMemberDimensionIndex,
                                           short xDimensionIndex, short yDimensionIndex, int timeIndex, int ensembleMemberIndex,
                                           boolean flipXAxis, boolean flipYAxis, float unitConversionMultiplier,
                                           float unitConversionIncrementer) {
        this.netCdfUrl = netCdfUrl;
        this.variableFullName = variableFullName;
        this.rows = rows;
        this.leftCols = leftCols;
        this.rightCols = rightCols;
        this.leftOrigin = leftOrigin;
        this.leftSize = leftSize;
        this.rightOrigin = rightOrigin;
        this.rightSize = rightSize;
        this.timeDimensionIndex = timeDimensionIndex;
        this.ensembleMemberDimensionIndex = ensembleMemberDimensionIndex;
        this.timeIndex = timeIndex;
        this.ensembleMemberIndex = ensembleMemberIndex;
        this.xDimensionIndex = xDimensionIndex;
        this.yDimensionIndex = yDimensionIndex;
        this.flipXAxis = flipXAxis;
        this.flipYAxis = flipYAxis;
        this.unitConversionMultiplier = unitConversionMultiplier;
        this.unitConversionIncrementer = unitConversionIncrementer;
    }

    /**
     * Returns the interned Section for this origin and size. On a miss it builds a new Section
     * and, if the map already holds more than 1000 entries, clears the map first; this bounds
     * memory at the cost of re-creating sections. An invalid range becomes an
     * IllegalStateException.
     */
    private static Section createSection(int[] origin, int[] size) {
        CompoundKey<IntUnmodifiableList, IntUnmodifiableList> sectionKey = new CompoundKey<>(Clasz.ints.list(origin), Clasz.ints.list(size));
        Section section = SECTION_CACHE.get(sectionKey);
        if (section != null)
            return section;

        try {
            section = new Section(origin, size);
            if (SECTION_CACHE.size() > 1000)
                SECTION_CACHE.clear();
            SECTION_CACHE.put(sectionKey, section);
            return section;
        } catch (InvalidRangeException e) {
            throw new IllegalStateException();
        }
    }

    /**
     * True only when the left section, and the right one if there is one, are already in CACHE; it
     * never reads the file.
     */
    boolean isCached() throws IOException {
        if (getDecoratedArray(true, false, createSection(leftOrigin, leftSize), true) == null)
            return false;
        if (rightCols == 0)
            return true;
        return getDecoratedArray(true, false, createSection(rightOrigin, rightSize), true) != null;
    }

    /**
     * With index -1 this queues both whole block sections. With a cell index it queues only that
     * cell's section across the full time series, the same section readValue looks up.
     */
    void cacheInBackground(int index) throws IOException {
        if (index != -1) {
            cacheInBackground(getSection(index, -1));
            return;
        }

        cacheInBackground(createSection(leftOrigin, leftSize));
        if (rightCols == 0)
            return;

        cacheInBackground(createSection(rightOrigin, rightSize));
    }

    /**
     * Queues a load of the section unless it is already cached or already queued; SCHEDULED.put
     * returning null means this call was the first to claim it. The task registers its
     * ExtendedThread while loading and only logs read failures. Touching the pool afterwards
     * refreshes the last-used time of this URL's pooled datasets, so they do not count as idle
     * while the task waits.
     */
    private void cacheInBackground(final Section section) throws IOException {
        if (getDecoratedArray(true, false, section, true) != null)
            return; // already cached
        if (SCHEDULED.put(new TripleBox<>(netCdfUrl, variableFullName, section), true) == null) {
            READ_SECTION_IN_BACKGROUND_EXECUTOR_SERVICE.execute(() -> {
                final ExtendedThread thread = (ExtendedThread) Thread.currentThread();
                thread.register();
                try {
                    getDecoratedArray(false, false, section, true);
                } catch (IOException e) {
                    log.debug(e);
                } finally {
                    thread.unregister();
                }
            });
            touchFileUsedTimes();
        }
    }

    /**
     * Warms the pool with up to two datasets for this URL. With none pooled it queues an open
     * aiming at one; with one pooled, an open aiming at two; with two or more it does nothing. It
     * also does nothing when fewer than two slots are free or idle for five seconds.
     */
    void openFileInBackground() {
        final int usedTimes = touchFileUsedTimes();
        if (usedTimes >= 2)
            return;
        if (countFreeFileSlots() < 2)
            return;

        if (usedTimes == 0)
            READ_SECTION_IN_BACKGROUND_EXECUTOR_SERVICE.execute(() -> openFileRunnable(1));
        if (usedTimes == 1)
            READ_SECTION_IN_BACKGROUND_EXECUTOR_SERVICE.execute(() -> openFileRunnable(2));
    }

    /**
     * Re-checks both conditions when the task actually runs, because other loads may have filled
     * the pool in the meantime. It then opens a dataset and passes it straight to close, which
     * puts it in the pool for later reads. An IOException is dropped, leaving the pool unwarmed.
     */
    private void openFileRunnable(int requiredUsedTimes) {
        final ExtendedThread thread = (ExtendedThread) Thread.currentThread();
        thread.register();
        try {
            if (touchFileUsedTimes() >= requiredUsedTimes)
                return;
            if (countFreeFileSlots() < 2)
                return;
            NetcdfDataset netcdfDataset = open(netCdfUrl, variableFullName, true);
            close(netCdfUrl, variableFullName, netcdfDataset, true);
        } catch (IOException ignore) {
        } finally {
            thread.unregister();
        }
    }

    /**
     * Loads both blocks with forceUpdate, which empties the background queue and SCHEDULED before
     * reading, so this load runs in the caller's thread ahead of pending prefetches. Failures are
     * logged, not thrown.
     */
    public void cache() {
        try {
            if (getDecoratedArray(false, true, createSection(leftOrigin, leftSize), true) == null)
                return;
            if (rightCols == 0)
                return;
            getDecoratedArray(false, true, createSection(rightOrigin, rightSize), true);
        } catch (Exception e) {
            log.info(e.getMessage(), e);
        }
    }

    /**
     * Reads the reference.
     *
     * @param values reference values
     * @return true if the values are read
     *         false if cachedOnly is true and the values are not yet cached
     */
    public boolean readValues(float[] values, boolean cachedOnly) throws IOException {
        // With cachedOnly, getDecoratedArray returns null on a miss, and this method returns false
        // without touching the file.
        DecoratedArray leftArray = getDecoratedArray(cachedOnly, false, createSection(leftOrigin, leftSize), true);
        if (leftArray == null)
            return false;
        // DELETED is cached for a file that was not found, so repeated reads fail at once until
        // the close thread purges the markers.
        if (leftArray == DecoratedArray.DELETED)
            throw new FileNotFoundException(netCdfUrl + " is deleted");

        if (rightCols == 0) {
            readValues(leftArray, leftCols, values);
            return true;
        }

        DecoratedArray rightArray = getDecoratedArray(cachedOnly, false, createSection(rightOrigin, rightSize), true);
        if (rightArray == null)
            return false;
        if (rightArray == DecoratedArray.DELETED)
            throw new FileNotFoundException(netCdfUrl + " is deleted");
        readValues(leftArray, rightArray, values);
        return true;
    }

    /**
     * Reads a single value from the reference.
     * In case the value is not cached, and cachedOnly is true, then the value is read from the grid.
     *
     * @param index index of the value
     * @return the value
     */
    public float readValue(int index, boolean cachedOnly) throws IOException {
        // First tries the cached whole-block array; a miss there yields the POSITIVE_INFINITY
        // sentinel instead of a read.
        float value = readValueFromGrid(index, true);
        if (value != Float.POSITIVE_INFINITY)
            return value;

        // Next looks for this cell's own section, which spans the whole time series, so reads of
        // several time steps of one cell share one load.
        DecoratedArray decoratedArray = getDecoratedArray(true, false, getSection(index, -1), false);
        // Under cachedOnly, a miss on both arrays loads the whole block through readValueFromGrid
        // rather than the single-cell section.
        if (decoratedArray == null && cachedOnly)
            return readValueFromGrid(index, false);
        if (decoratedArray == null)
            decoratedArray = getDecoratedArray(false, false, getSection(index, -1), false);
        assert decoratedArray != null;
        if (decoratedArray == DecoratedArray.DELETED)
            throw new FileNotFoundException(netCdfUrl + " is deleted");
        Array array = decoratedArray.array;
        assert array != null;
        // The cell array still spans every time step and ensemble member. Slicing at the time
        // step, offset by the left origin's time start, and at the ensemble member leaves one
        // value.
        if (timeDimensionIndex != -1)
            array = array.slice(timeDimensionIndex, leftOrigin[timeDimensionIndex] + timeIndex);
        if (ensembleMemberDimensionIndex != -1)
            array = array.slice(ensembleMemberDimensionIndex, ensembleMemberIndex);
        return convertValue(decoratedArray, array.getIndexIterator().getFloatNext());
    }

    /**
     * Reads a single value from the grid.
     * Returns positive infinity when cachedOnly is true and the grid is not cached.
     */
    private float readValueFromGrid(int index, boolean cachedOnly) throws IOException {
        // Chooses the block by the column the index falls in. With leftCols 3 and rightCols 2,
        // index 7 is column 7 % 5 = 2, so the left section is used.
        DecoratedArray decoratedArray = getDecoratedArray(cachedOnly, false, index % (leftCols + rightCols) < leftCols
                ? createSection(leftOrigin, leftSize)
                : createSection(rightOrigin, rightSize), true);
        if (decoratedArray == null)
            return Float.POSITIVE_INFINITY;
        if (decoratedArray == DecoratedArray.DELETED)
            throw new FileNotFoundException(netCdfUrl + " is deleted");
        assert decoratedArray.array != null;

        // getSection with the configured timeIndex gives a one-cell origin and shape, which is cut
        // out of the block array.
        Section section = getSection(index, timeIndex);
        try {
            return convertValue(decoratedArray,
                    decoratedArray.array.section(section.getOrigin(), section.getShape()).getIndexIterator().getFloatNext());
        } catch (InvalidRangeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Missing values become NaN; other values get the file's scale factor and offset, then the
     * unit conversion. Example: raw 10 with scale 0.5, offset 1, multiplier 2 and incrementer -1
     * gives (10 * 0.5 + 1) * 2 - 1 = 11.
     */
    private float convertValue(DecoratedArray decoratedArray, float value) {
        if (value == decoratedArray.missingValue)
            return Float.NaN;
        return (value * decoratedArray.scaleFactor + decoratedArray.offSet) * unitConversionMultiplier + unitConversionIncrementer;
    }

    /**
     * Maps a flat row-major grid index to a one-cell section. The column is index % (leftCols +
     * rightCols) and the row is index / that width; each is mirrored when its axis is flipped, and
     * the column is made relative to the right block when it lies past leftCols. Example with rows
     * 4, leftCols 3, rightCols 2 and no flips: index 7 gives column 2 and row 1, so the left
     * origin plus 2 on x and plus 1 on y, with size 1 on both. The origin and size arrays are
     * copied because they are changed in place.
     */
    private Section getSection(int index, int timeIndex) {
        int colIndex = index % (leftCols + rightCols);
        final int[] origin = Clasz.ints.copyOfArray(colIndex < leftCols ? leftOrigin : rightOrigin);
        final int[] size = Clasz.ints.copyOfArray(colIndex < leftCols ? leftSize : rightSize);

        if (flipXAxis)
            colIndex = leftCols + rightCols - 1 - colIndex;
        int rowIndex = index / (leftCols + rightCols);
        if (flipYAxis)
            rowIndex = rows - 1 - rowIndex;
        if (colIndex >= leftCols)
            colIndex -= leftCols;

        // timeIndex -1 asks for the whole time series: origin 0 and size Integer.MAX_VALUE, a
        // sentinel that readArray replaces with the variable's real length.
        if (timeDimensionIndex != -1)
            origin[timeDimensionIndex] = timeIndex == -1 ? 0 : timeIndex;
        if (timeDimensionIndex != -1)
            size[timeDimensionIndex] = timeIndex == -1 ? Integer.MAX_VALUE : 1;
        if (xDimensionIndex != -1)
            origin[xDimensionIndex] += colIndex;
        if (xDimensionIndex != -1)
            size[xDimensionIndex] = 1;
        if (yDimensionIndex != -1)
            origin[yDimensionIndex] += rowIndex;
        if (yDimensionIndex != -1)
            size[yDimensionIndex] = 1;
        return createSection(origin, size);
    }

    /**
     * Reads each block into its own buffer, then interleaves them row by row. Example with rows 2,
     * leftCols 3 and rightCols 2: row 1 copies left values 3..5 into values 5..7 and right values
     * 2..3 into values 8..9.
     */
    public void readValues(DecoratedArray leftArray, DecoratedArray rightArray, float[] values) throws IOException {
        float[] leftValues = new float[rows * leftCols];
        readValues(leftArray, leftCols, leftValues);

        float[] rightValues = new float[rows * rightCols];
        readValues(rightArray, rightCols, rightValues);

        int totalCols = leftCols + rightCols;
        for (int r = 0; r < rows; r++) {
            FloatArrayUtils.arraycopy(leftValues, r * leftCols, values, r * totalCols, leftCols);
            FloatArrayUtils.arraycopy(rightValues, r * rightCols, values, r * totalCols + leftCols, rightCols);
        }
    }

    /**
     * For callers that supply an open dataset themselves. It bypasses CACHE, the pool and the
     * locks, and instead keeps the last array read for each block in the given references, so
     * consecutive references to the same section reuse it.
     */
    public void readValues(NetcdfDataset netcdfDataset, float[] values,
                           AtomicReference<QuadBox<String, String, Section, DecoratedArray>> leftReference,
                           AtomicReference<QuadBox<String, String, Section, DecoratedArray>> rightReference)
            throws IOException {
        DecoratedArray leftArray = getDecoratedArray(netcdfDataset, createSection(leftOrigin, leftSize), leftReference);
        if (rightCols == 0) {
            readValues(leftArray, leftCols + rightCols, values);
        } else {
            DecoratedArray rightArray = getDecoratedArray(netcdfDataset, createSection(rightOrigin, rightSize), rightReference);
            readValues(leftArray, rightArray, values);
        }
    }

    /**
     * Fills values with rows * cols floats for one block and converts them in place. Touching the
     * pool first keeps this URL's pooled datasets from counting as idle.
     */
    private void readValues(DecoratedArray decoratedArray, int cols, float[] values) throws IOException {
        touchFileUsedTimes();
        Array array = decoratedArray.array;
        assert array != null;
        // The array's time axis starts at the block origin, so timeIndex counts from there;
        // readValue, whose cell section starts at time 0, adds the origin instead.
        if (timeDimensionIndex != -1)
            array = array.slice(timeDimensionIndex, timeIndex);
        if (ensembleMemberDimensionIndex != -1)
            array = array.slice(ensembleMemberDimensionIndex, ensembleMemberIndex);

        int index = 0;
        // When x comes after y in the dimension order, the iterator already walks row by row, so
        // values are copied in order. Otherwise y varies fastest and each value is transposed:
        // with rows 2 and cols 3, iterator positions 0, 1, 2 and 3 land at 0, 3, 1 and 4. Both
        // parts of the target index see the same index, because the increment sits in the second
        // part.
        if (xDimensionIndex > yDimensionIndex)
            for (IndexIterator indexIterator = array.getIndexIterator(); indexIterator.hasNext(); )
                values[index++] = indexIterator.getFloatNext();
        else
            for (IndexIterator indexIterator = array.getIndexIterator(); indexIterator.hasNext(); )
                values[(index % rows) * cols + index++ / rows] = indexIterator.getFloatNext();

        // A count other than rows * cols means the section shape in the file differs from the
        // configured grid.
        if (index != rows * cols)
            throw new IOException("The grid definition found in the file is different than that defined in the overruling " +
                    "geometry in the grid configuration. Please check that these are the same.");

        // Flips work on the row-major layout just built, before any value conversion.
        if (flipXAxis)
            GridUtils.reverseOrderCols(values, rows, cols);
        if (flipYAxis)
            GridUtils.reverseOrderRows(values, rows, cols);

        // The file's missing value, scale and offset are passed on first and the unit conversion
        // runs last, in the same order as in convertValue.
        NetcdfUtils.convertFloatValuesFromNetcdf(values, rows * cols,
                decoratedArray.missingValue, decoratedArray.scaleFactor, decoratedArray.offSet);
        FloatArrayUtils.applyUnitConversion(values, 0, rows * cols, unitConversionMultiplier, unitConversionIncrementer);
    }

    /**
     * Returns the cached array, or null when cachedOnly is set and there is none; otherwise loads
     * the section. A load borrows a dataset through open and takes the key's lock. It then checks
     * the cache again, so a thread that waited on another thread's read returns that result
     * instead of reading twice. The new array is cached, charged at key size plus array size, and
     * the dataset goes back through close. A missing file, or a failure whose message contains
     * "not a valid URL", caches DELETED for the key and throws FileNotFoundException.
     */
    private DecoratedArray getDecoratedArray(boolean cachedOnly, boolean forceUpdate, Section section, boolean useFileServer) throws IOException {
        TripleBox<String, String, Section> key = new TripleBox<>(netCdfUrl, variableFullName, section);
        DecoratedArray decoratedArray = CACHE.get(key);
        if (decoratedArray != null)
            return decoratedArray;
        if (cachedOnly)
            return null;
        // A forced load drops every pending prefetch so it does not wait behind them; clearing
        // SCHEDULED as well lets the dropped sections be queued again.
        if (forceUpdate) {
            READ_SECTION_QUEUE.clear();
            SCHEDULED.clear();
        }

        // Counted while loading so isReading reports it; the decrement in finally covers every
        // exit.
        LOAD_COUNTER.incrementAndGet();
        try {
            NetcdfDataset netcdfDataset = open(netCdfUrl, variableFullName, useFileServer);
            if (LOCKS.size() > 1000)
                LOCKS.clear();
            try {
                // lockInterruptibly lets an interrupted waiter give up instead of blocking.
                try (AutoLock lock = LOCKS.computeIfAbsent(key, k -> new AutoLock()).lockInterruptibly()) {
                    decoratedArray = CACHE.get(key);
                    if (decoratedArray != null)
                        return decoratedArray;
                    DecoratedArray newValue = readArray(netcdfDataset, section);
                    return CACHE.cache(key, newValue, MemorySizeUtils.sizeOf(key) + newValue.getMemorySize());
                }
            } finally {
                // The dataset goes back to the pool, or is closed, whether or not the read
                // succeeded.
                close(netCdfUrl, variableFullName, netcdfDataset, useFileServer);
            }
        } catch (FileNotFoundException e) {
            CACHE.cache(key, DecoratedArray.DELETED, MemorySizeUtils.sizeOf(key));
            throw e;
        } catch (IOException e) {
            if (ExceptionUtils.messageContains(e, "not a valid URL")) {
                CACHE.cache(key, DecoratedArray.DELETED, MemorySizeUtils.sizeOf(key));
                throw new FileNotFoundException(netCdfUrl);
            }
            throw e;
        } finally {
            LOAD_COUNTER.decrementAndGet();
            // Removing the key lets the section be queued again later, for example after a failed
            // load.
            SCHEDULED.remove(key);
        }
    }

    /**
     * Single-slot cache: the reference holds the last URL, variable, section and array. A match
     * returns the stored array; a miss reads the section and replaces the entry.
     */
    private DecoratedArray getDecoratedArray(NetcdfDataset netcdfDataset, Section section,
                                             AtomicReference<QuadBox<String, String, Section, DecoratedArray>> decoratedArrayReference)
            throws IOException {
        QuadBox<String, String, Section, DecoratedArray> decoratedArrayEntry = decoratedArrayReference.get();
        if (decoratedArrayEntry != null
                && decoratedArrayEntry.getValue0().equals(netCdfUrl)
                && decoratedArrayEntry.getValue1().equals(variableFullName)
                && decoratedArrayEntry.getValue2().equals(section)) {
            return decoratedArrayEntry.getValue3();
        }

        DecoratedArray decoratedArray = readArray(netcdfDataset, section);
        decoratedArrayReference.set(null);
        decoratedArrayReference.set(new QuadBox<>(netCdfUrl, variableFullName, section, decoratedArray));
        return decoratedArray;
    }

    /**
     * Reads from the dataset's referenced file when it has one, otherwise from the dataset itself.
     * Interruption is checked before the read and again before an IOException is rethrown.
     */
    private DecoratedArray readArray(NetcdfDataset netcdfDataset, Section section) throws IOException {
        ThreadUtils.checkInterrupted();

        NetcdfFile netcdfFile = (NetcdfFile) ObjectUtils.ignoreCloseable(
                (NetcdfFile) ObjectUtils.defaultIfNull(netcdfDataset.getReferencedFile(), netcdfDataset));
        final Variable variable = netcdfFile.findVariable(variableFullName);
        try {
            // extend time section to full time series
            if (timeDimensionIndex != -1 && section.getShape(timeDimensionIndex) == Integer.MAX_VALUE) {
                // The Section is copied before setRange because sections are interned in
                // SECTION_CACHE and shared as cache keys.
                section = new Section(section);
                section.setRange(timeDimensionIndex, new Range(0, variable.getShape(timeDimensionIndex) - 1));
            }
            final Array array = variable.read(section);
            SPEED_MONITOR.logBytes(array.getSizeBytes());
            return new DecoratedArray(variable, array);
        } catch (IOException e) {
            ThreadUtils.checkInterrupted();
            throw e;
        } catch (InvalidRangeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Layout: type byte 2, format version byte 1, URL and variable name as UTF strings, then rows
     * and both widths. Next come the left origin and size as length-prefixed int arrays, and the
     * right ones only when rightCols > 0. Last come the four dimension indexes as shorts, the time
     * and ensemble indexes, both flip flags and the two conversion floats. read must consume the
     * fields in exactly this order.
     */
    @Override
    public byte[] marshall() {
        try {
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            FastDataOutputStream out = new FastDataOutputStream(s);
            out.writeByte(2);
            out.writeByte(1);
            out.writeUTF(netCdfUrl);
            out.writeUTF(variableFullName);
            out.writeInt(rows);
            out.writeInt(leftCols);
            out.writeInt(rightCols);
            writeArray(out, leftOrigin);
            writeArray(out, leftSize);
            if (rightCols > 0)
                writeArray(out, rightOrigin);
            if (rightCols > 0)
                writeArray(out, rightSize);
            out.writeShort(timeDimensionIndex);
            out.writeShort(ensembleMemberDimensionIndex);
            out.writeShort(xDimensionIndex);
            out.writeShort(yDimensionIndex);
            out.writeInt(timeIndex);
            out.writeInt(ensembleMemberIndex);
            out.writeBoolean(flipXAxis);
            out.writeBoolean(flipYAxis);
            out.writeFloat(unitConversionMultiplier);
            out.writeFloat(unitConversionIncrementer);
            return s.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("impossible for byte array output stream");
        }
    }

    /**
     * Total cells: rows times both block widths together.
     */
    @Override
    public int getValueCount() {
        return rows * (leftCols + rightCols);
    }

    /**
     * Only one conversion is allowed: an instance whose multiplier is not 1 or whose incrementer
     * is not 0 throws, so conversions never stack.
     */
    @Override
    public NetcdfVariableSectionReference applyUnitConversion(float multiplier, float incrementer) {
        if (unitConversionMultiplier != 1)
            throw new IllegalStateException("Unit conversion already applied");
        if (unitConversionIncrementer != 0)
            throw new IllegalStateException("Unit conversion already applied");
        return new NetcdfVariableSectionReference(netCdfUrl, variableFullName, rows, leftCols, rightCols,
                leftOrigin, leftSize, rightOrigin, rightSize, timeDimensionIndex, ensembleMemberDimensionIndex,
                xDimensionIndex, yDimensionIndex, timeIndex, ensembleMemberIndex, flipXAxis, flipYAxis,
                multiplier, incrementer);
    }

    @Override
    public BytesSegmentResource toResource(byte[] marshalled) {
        return new NetcdfBytesSegmentResource(marshalled);
    }

    /**
     * Same reference pointing at another URL; every other field is kept.
     */
    public ExternalFloatsReference relocate(String newName) {
        return new NetcdfVariableSectionReference(newName, variableFullName, rows, leftCols, rightCols,
                leftOrigin, leftSize, rightOrigin, rightSize, timeDimensionIndex, ensembleMemberDimensionIndex,
                xDimensionIndex, yDimensionIndex, timeIndex, ensembleMemberIndex, flipXAxis, flipYAxis,
                unitConversionMultiplier, unitConversionIncrementer);
    }

    /**
     * Sets the flag rather than toggling it, so calling it twice still flips once.
     */
    NetcdfVariableSectionReference flipXAxis() {
        return new NetcdfVariableSectionReference(netCdfUrl, variableFullName, rows, leftCols, rightCols,
                leftOrigin, leftSize, rightOrigin, rightSize, timeDimensionIndex, ensembleMemberDimensionIndex,
                xDimensionIndex, yDimensionIndex, timeIndex, ensembleMemberIndex, true, flipYAxis,
                unitConversionMultiplier, unitConversionIncrementer);
    }

    /**
     * Same as flipXAxis, but for rows.
     */
    NetcdfVariableSectionReference flipYAxis() {
        return new NetcdfVariableSectionReference(netCdfUrl, variableFullName, rows, leftCols, rightCols,
                leftOrigin, leftSize, rightOrigin, rightSize, timeDimensionIndex, ensembleMemberDimensionIndex,
                xDimensionIndex, yDimensionIndex, timeIndex, ensembleMemberIndex, flipXAxis, true,
                unitConversionMultiplier, unitConversionIncrementer);
    }

    /**
     * Replaces the ensemble member slice and carries over everything else.
     */
    public NetcdfVariableSectionReference sliceEnsembleMember(int ensembleMemberIndex) {
        return new NetcdfVariableSectionReference(netCdfUrl, variableFullName, rows, leftCols, rightCols,
                leftOrigin, leftSize, rightOrigin, rightSize, timeDimensionIndex, ensembleMemberDimensionIndex,
                xDimensionIndex, yDimensionIndex, timeIndex, ensembleMemberIndex, flipXAxis, flipYAxis,
                unitConversionMultiplier, unitConversionIncrementer);
    }

    /**
     * Replaces the time step slice and carries over everything else.
     */
    public NetcdfVariableSectionReference sliceTimeStep(int timeIndex) {
        return new NetcdfVariableSectionReference(netCdfUrl, variableFullName, rows, leftCols, rightCols,
                leftOrigin, leftSize, rightOrigin, rightSize, timeDimensionIndex, ensembleMemberDimensionIndex,
                xDimensionIndex, yDimensionIndex, timeIndex, ensembleMemberIndex, flipXAxis, flipYAxis,
                unitConversionMultiplier, unitConversionIncrementer);
    }

    /**
     * Writes the length, then each element; readArray below reads the same layout.
     */
    private static void writeArray(FastDataOutputStream out, int[] values) throws IOException {
        out.writeInt(values.length);
        for (int value : values)
            out.writeInt(value);
    }

    private static int[] readArray(FastDataInputStream in) throws IOException {
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++)
            values[i] = in.readInt();
        return values;
    }

    /**
     * Same chunk means same URL and variable and identical origins and sizes for both blocks, so
     * both references read the same cached sections. Time and ensemble slices, flips and
     * conversion may still differ.
     */
    public boolean isStoredInSameChunk(NetcdfVariableSectionReference p) {
        if (!TextUtils.equals(netCdfUrl, p.netCdfUrl))
            return false;
        if (!TextUtils.equals(variableFullName, p.variableFullName))
            return false;
        if (!Arrays.equals(leftOrigin, p.leftOrigin))
            return false;
        if (!Arrays.equals(rightOrigin, p.rightOrigin))
            return false;
        if (!Arrays.equals(leftSize, p.leftSize))
            return false;
        if (!Arrays.equals(rightSize, p.rightSize))
            return false;
        return true;
    }

    /**
     * Compares only the URL.
     */
    public boolean isStoredInSameFile(NetcdfVariableSectionReference p) {
        if (!TextUtils.equals(netCdfUrl, p.netCdfUrl))
            return false;
        return true;
    }

    /**
     * Checks the type byte at the segment position without consuming it, then moves the stream
     * past it and checks the version. The right-block arrays are read only when rightCols is
     * nonzero, mirroring marshall, and stay null otherwise.
     */
    public static NetcdfVariableSectionReference read(BytesSegment segment) throws IOException {
        if (segment.bytes[segment.pos] != 2)
            throw new IOException("Not a netcdf variable section reference");
        try (FastDataInputStream in = new FastDataInputStream(segment.bytes)) {
            in.move(segment.pos + 1);
            byte version = in.readByte();
            if (version != 1)
                throw new IOException("Unknown version " + version);
            String netCdfUrl = in.readUTF();
            String variableFullName = in.readUTF();
            int rows = in.readInt();
            int leftCols = in.readInt();
            int rightCols = in.readInt();
            int[] leftOrigin = readArray(in);
            int[] leftSize = readArray(in);
            int[] rightOrigin = rightCols == 0 ? null : readArray(in);
            int[] rightSize = rightCols == 0 ? null : readArray(in);
            short timeDimensionIndex = in.readShort();
            short ensembleMemberDimensionIndex = in.readShort();
            short xDimensionIndex = in.readShort();
            short yDimensionIndex = in.readShort();
            int timeIndex = in.readInt();
            int ensembleMemberIndex = in.readInt();
            boolean flipXAxis = in.readBoolean();
            boolean flipYAxis = in.readBoolean();
            float unitConversionMultiplier = in.readFloat();
            float unitConversionIncrementer = in.readFloat();
            return new NetcdfVariableSectionReference(netCdfUrl, variableFullName, rows, leftCols, rightCols,
                    leftOrigin, leftSize, rightOrigin, rightSize, timeDimensionIndex, ensembleMemberDimensionIndex,
                    xDimensionIndex, yDimensionIndex, timeIndex, ensembleMemberIndex, flipXAxis, flipYAxis,
                    unitConversionMultiplier, unitConversionIncrementer);
        }
    }

    /**
     * Returns a pooled dataset for the same URL and variable if one can be claimed, taking it out
     * of the pool so no other thread uses it meanwhile; otherwise it opens a new one. With
     * useFileServer, an http URL first has "/dodsC/" replaced by "/fileServer/". close applies the
     * same rewrite, so the pooled entry is stored under the same URL.
     */
    private static NetcdfDataset open(String netCdfUrl, String variableFullName, boolean useFileServer) throws IOException {
        if (useFileServer && netCdfUrl.startsWith("http"))
            netCdfUrl = netCdfUrl.replace("/dodsC/", "/fileServer/");
        int size = OPEN_NETCDF_FILES.length();
        for (int i = 0; i < size; i++) {
            QuadBox<String, String, Long, NetcdfDataset> netCdfFile = OPEN_NETCDF_FILES.get(i);
            if (netCdfFile != null
                    && TextUtils.equals(netCdfFile.getValue0(), netCdfUrl)
                    && TextUtils.equals(netCdfFile.getValue1(), variableFullName)
            ) {
                if (OPEN_NETCDF_FILES.compareAndSet(i, netCdfFile, null)) {
                    return netCdfFile.getValue3();
                }
            }
        }

        log.debug("open %s", netCdfUrl);
        // For the duration of this open, installs a filter on H5header that accepts the listed
        // coordinate names and the requested variable. The finally block removes it, so it does
        // not carry over to later opens.
        H5header.VARIABLE_NAME_FILTER.set(variableName -> {
            switch (variableName) {
                case "x":
                case "y":
                case "z":
                case "lat":
                case "lon":
                case "latitude":
                case "longitude":
                case "time":
                    return true;
                default:
                    return TextUtils.equals(variableName, variableFullName);
            }
        });
        try {
            ElapsedTime elapsedTime = ElapsedTime.start();
            // Opened without enhancement, with a 32768-byte buffer and a NetcdfInterruptedMonitor
            // as the cancel task.
            NetcdfDataset netcdfDataset = NetcdfDataset.openDataset(netCdfUrl, false, 32768,
                    new NetcdfInterruptedMonitor(), null);
            log.info("Opening %s took %d ms", netCdfUrl, elapsedTime.toMillis());
            return netcdfDataset;
        } finally {
            H5header.VARIABLE_NAME_FILTER.remove();
        }
    }

    /**
     * Hands a dataset back to the pool, stamped with the current time. If every slot is taken, it
     * evicts pooled datasets idle for 9 s, then 8 s, and so on down to 0 s, retrying after each
     * pass; the 0 s pass closes every dataset then in the pool. Only if a slot is still not won is
     * this dataset itself closed.
     */
    private static void close(String netCdfUrl, String variableFullName, NetcdfDataset netcdfDataset, boolean useFileServer) {
        if (useFileServer && netCdfUrl.startsWith("http"))
            netCdfUrl = netCdfUrl.replace("/dodsC/", "/fileServer/");
        final QuadBox<String, String, Long, NetcdfDataset> openNetCdfFile = new QuadBox<>(
                netCdfUrl, variableFullName, System.currentTimeMillis(), netcdfDataset);
        if (putFile(openNetCdfFile))
            return;
        for (int i = 9; i >= 0; i--) {
            closeNotUsedFor(i * 1000L);
            if (putFile(openNetCdfFile))
                return;
        }

        try {
            log.debug("close %s", netCdfUrl);
            netcdfDataset.close();
        } catch (IOException e) {
            log.info(e.getMessage());
        }
    }

    /**
     * Claims the first null slot atomically; returns false when all 20 are taken.
     */
    private static boolean putFile(QuadBox<String, String, Long, NetcdfDataset> netCdfFile) {
        int size = OPEN_NETCDF_FILES.length();
        for (int i = 0; i < size; i++) {
            if (OPEN_NETCDF_FILES.compareAndSet(i, null, netCdfFile))
                return true;
        }
        return false;
    }

    /**
     * Every 10 seconds closes pooled datasets unused for 10 seconds. Through a Scheduler built
     * with 60000 ms, it also removes DELETED markers from CACHE, so a file reported missing is
     * tried again on the next read. Stops on Interruption.
     */
    private static void closeFilesNotUsedForTenSecondsRunnable() {
        Scheduler scheduler = new Scheduler(60000, 60000);
        while (!Thread.currentThread().isInterrupted()) {
            try {
                ThreadUtils.sleep(10000);
                closeNotUsedFor(10000);
                scheduler.runIfDue(() -> CACHE.removeAll((k, v) -> v == DecoratedArray.DELETED));
            } catch (Interruption interruption) {
                return;
            }
        }
    }

    /**
     * Closes pooled datasets whose last-used time is at least millis ago. The compareAndSet leaves
     * alone a slot that another thread claimed or touched in between, since touching swaps in a
     * new box.
     */
    private static void closeNotUsedFor(long millis) {
        final long currentTimeMillis = System.currentTimeMillis();
        int size = OPEN_NETCDF_FILES.length();
        for (int i = 0; i < size; i++) {
            QuadBox<String, String, Long, NetcdfDataset> netCdfFile = OPEN_NETCDF_FILES.get(i);
            if (netCdfFile != null && currentTimeMillis - netCdfFile.getValue2() >= millis) {
                if (OPEN_NETCDF_FILES.compareAndSet(i, netCdfFile, null)) {
                    try {
                        log.debug("close not %s used for %d ms", netCdfFile.getValue0(), millis);
                        netCdfFile.getValue3().close();
                    } catch (IOException e) {
                        log.info(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Empties each pool slot and closes the dataset it took out; a slot changed concurrently is
     * skipped.
     */
    public static void closeOpenNetCdfFiles() {
        int size = OPEN_NETCDF_FILES.length();
        for (int i = 0; i < size; i++) {
            QuadBox<String, String, Long, NetcdfDataset> netCdfFile = OPEN_NETCDF_FILES.get(i);
            if (OPEN_NETCDF_FILES.compareAndSet(i, netCdfFile, null) && netCdfFile != null) {
                try {
                    netCdfFile.getValue3().close();
                } catch (IOException e) {
                    log.info(e.getMessage());
                }
            }
        }
    }

    /**
     * Refreshes the last-used time of every pooled dataset for this URL, whatever its variable,
     * and returns how many there are. The time is updated by swapping in a new box; a swap that
     * fails because another thread changed the slot still counts.
     */
    private int touchFileUsedTimes() {
        final long currentTimeMillis = System.currentTimeMillis();
        int count = 0;
        int length = OPEN_NETCDF_FILES.length();
        for (int i = 0; i < length; i++) {
            QuadBox<String, String, Long, NetcdfDataset> netCdfFile = OPEN_NETCDF_FILES.get(i);
            if (netCdfFile != null && TextUtils.equals(netCdfFile.getValue0(), netCdfUrl)) {
                OPEN_NETCDF_FILES.compareAndSet(i, netCdfFile,
                        new QuadBox<>(netCdfFile.getValue0(), netCdfFile.getValue1(), currentTimeMillis, netCdfFile.getValue3()));
                count++;
            }
        }
        return count;
    }

    /**
     * Counts slots that are empty or whose dataset has been idle for at least 5 seconds, treating
     * idle slots as free.
     */
    private static int countFreeFileSlots() {
        final long currentTimeMillis = System.currentTimeMillis();
        int count = 0;
        int length = OPEN_NETCDF_FILES.length();
        for (int i = 0; i < length; i++) {
            QuadBox<String, String, Long, NetcdfDataset> netCdfFile = OPEN_NETCDF_FILES.get(i);
            if (netCdfFile == null || currentTimeMillis - netCdfFile.getValue2() >= 5000) {
                count++;
            }
        }
        return count;
    }
}
