/*
 * Keeps an in-memory index of every stored and unsaved time series blob, with one
 * TimeSeriesGroupAdmin per group holding parallel arrays of local int ids, periods, task run byte
 * hash codes and compactly encoded external forecast times. Queries scan these arrays into
 * LocalIntIdList results, and incrementReferenceCounter turns those into blob objects: blobs
 * already in memory are reused and the rest are fetched from the storage. New blobs enter
 * unsavedBlobs through add or addModifier, are merged by parameter, qualifier, location or
 * ensemble member, and are written by flush. Reference counters decide when a blob leaves memory,
 * while load counters and two bounded caches decide how long its bytes stay.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;
import nl.ixvodex.fews.system.data.ChangeListeners;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.EmptyIterator;
import nl.ixvodex.util.EventListeners;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;

import org.apache.log4j.Logger;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ParameterQualifierSetLocationIdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EventListener;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Keeps the unsaved blobs, the per-group admins and the load caches along with their counters. The
 * methods that change these fields are synchronized, except clear().
 *
 * Keeps one TimeSeriesGroupAdmin per time series group, stored at the group's index. Slots can be
 * null, and only indices below timeSeriesGroupAdminsSize are in use. Public queries are
 * synchronized on this instance while they read the admins.
 */
public class TimeSeriesBlobs {
    private static final Logger log = Logger.getLogger(TimeSeriesBlobs.class);
    /**
     * Estimated fixed size of a TreeSet plus a ConcurrentSkipListSet. keepBlobInMemory charges it
     * once for each of the two per-admin collections when they are created, removeBlobFromMemory
     * refunds both when they are dropped, and getCacheMemUsage counts it once per admin that has
     * referenced blobs.
     */
    private static final int BASIC_TREE_MAP_MEM_SIZE = (int) (MemorySizeUtils.getShallowSizeOfInstanceOf(TreeSet.class) + MemorySizeUtils.getShallowSizeOfInstanceOf(ConcurrentSkipListSet.class));
    /**
     * Estimated bytes per entry of an admin's sortedReferencedBlobs; it is used only in
     * getCacheMemUsage.
     */
    private static final int TREE_SET_ENTRY_MEM_SIZE = 24;
    private static final int INT_MAP_ENTRY_MEM_SIZE = 16;
    public static final int ARRAY_LIST_ENTRY_MEM_SIZE = 4;
    private static final int BLOB_REFERENCE_MEM_SIZE = 40;
    /**
     * Unit of the byte encoding of external forecast times: the delta between period start and
     * forecast time is stored as a count of these steps in one unsigned byte.
     */
    private static final long FIVE_MINUTE_MILLIS = 1000L * 60L * 5L;

    /**
     * The four external forecast time encodings are ordered from cheapest to most expensive.
     * getUpgradedExternalForecastTimeCompressionMethod depends on this order because it never
     * returns a value below the admin's current one. An admin with no forecast time stored yet
     * holds -1.
     */
    public static final int EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION = 0;
    public static final int EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION = 1;
    public static final int EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION = 2;
    public static final int EXTERNAL_FORECAST_TIME_NO_COMPRESSION = 3;
    /**
     * Returned by getAdmins when neither the group nor any of its plural groups has an admin, so
     * callers can loop over the result without a null check.
     */
    private static final TimeSeriesGroupAdmin[] EMPTY_ADMIN_ARRAY = new TimeSeriesGroupAdmin[0];

    /**
     * Sizes are given in MB and kept in bytes; the default 20 gives 20,971,520.
     * The MB setting is converted to bytes, e.g. 20 becomes 20,971,520. The int product only fits
     * for settings below 2048.
     * 0x100000 is one megabyte, so the default of 20 gives 20971520 bytes. A setting of 2048 or
     * more overflows int.
     * Megabytes converted to bytes, e.g. 20 gives 20971520; 2048 MB or more overflows int.
     */
    private int loadCacheSize = GlobalProperties.getInt("timeSeriesDefaultCacheSizeMB", 20) * 1048576;
    /**
     * When unsavedBlobsMemorySize exceeds this bound, the next add or addModifier flushes before
     * adding. The default of 10 MB gives 10,485,760 bytes.
     */
    private int unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10) * 1048576;
    /**
     * Bound on shallowMemorySize. Once the estimate is over it, the reference cache is cleared,
     * and saved blobs are not pinned in cachedReferencedBlobs again until the estimate is back
     * within it.
     */
    private int referenceCacheSize = 10 * 1048576;

    /** storage responsible for blobs */
    private final TimeSeriesBlobsStorage storage;
    /**
     * These four registries are passed unchanged to storage.get and storage.scanFull, so the
     * storage can resolve the descriptors of the blobs it builds.
     */
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
    private final ModifierDescriptors modifierDescriptors;

    /**
     * Blobs that were added but not yet written by flush. An admin's unsavedBlobsIndex points at
     * its group's last one. Cancelled entries become null until removeNullsUnsavedBlobsArray
     * compacts the array.
     */
    private TimeSeriesBlob[] unsavedBlobs = TimeSeriesBlob.EMPTY_ARRAY;
    // per unsaved blob the number of directly following unsaved blobs with the same location id
    private int[] unsavedBlobsLocationRepeatCounts = IntArrayUtils.EMPTY_ARRAY;
    // caches locationIds of the unsavedBlobs
    private String[] unsavedBlobsLocationIds = StringArrayUtils.EMPTY_ARRAY;
    // unsavedBlobs.length > unsavedBlobsSize is possible
    // (number of unsavedBlobs)
    private int unsavedBlobsSize = 0;
    // marks which unsaved blobs are already processed while merging
    // (one flag per unsavedBlob)
    private boolean[] unsavedBlobProcessed = BooleanArrayUtils.EMPTY_ARRAY;
    /**
     * Local int ids given up by cancelled unsaved blobs. freeUnusedLocalIntIds adds the ids of
     * relocatable unsaved blobs, sorts the whole list, hands the lowest ids to those blobs and
     * returns the rest to the storage.
     */
    private List<Integer> releasedLocalIntIds = new ArrayList<Integer>();

    /* Blobs that are kept in memory after they have been referenced */
    private int referencedBlobsCount = 0;
    // cached referenced blobs, kept in a list so their reference counters can be decremented later
    private final List<TimeSeriesBlob> cachedReferencedBlobs = new ArrayList<TimeSeriesBlob>(10000);
    /**
     * Used as indicator how many objects would be deleted from heap
     * when decrementing reference counter for saved and unsaved blobs
     */
    private int shallowMemorySize = 0;

    /* Blobs that have been loaded during a get action */
    private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<TimeSeriesBlob>(10000);
    /**
     * Parallel to cachedLoadedBlobs: entry i is the sub group of blob i whose load count the cache
     * holds. decrementLoadCounter needs both to find the sub blob index.
     */
    private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<TimeSeriesGroup>(10000);
    /**
     * Used as indicator to increment load cache size while filling load cache
     * with a limited number of not referenced time series blobs
     */
    private int additionalLoadedMemorySize = 0;
    private final long defaultExpiryTimeSpanMillis;
    public static final long DEFAULT_TEMPORARY_BLOB_EXPIRY_TIME_SPAN_MILLIS = 24L * 60L * 60L * 1000L; // 24 hrs = 1 day

    /**
     * Null only until the constructor calls createTimeSeriesGroupAdmins. The array is indexed by
     * TimeSeriesGroup.getIndex(), so a group's admin is found without a lookup.
     */
    private TimeSeriesGroupAdmin[] timeSeriesGroupAdmins = null;
    /**
     * Size of the timeSeriesGroupAdmins array.
     */
    private int timeSeriesGroupAdminsSize = 0;
    /**
     * Estimate of admin capacity that is allocated but not used. It grows by the one-slot size of
     * each new admin and of each removed last entry. When it passes 1 MB,
     * extendTimeSeriesGroupAdmin trims every admin and trimAdminToSize resets it to 0.
     */
    private int unusedAdminMemSize = 0;
    // indication for the used memory of the unsaved blobs
    private int unsavedBlobsMemorySize = 0;
    /**
     * Number of index entries over all admins. extendTimeSeriesGroupAdmin adds one,
     * removeLastBlobAdmin takes one away, and rebuildTimeSeriesAdmin restarts it from 0.
     * getAllLocalIntIds uses it as an initial capacity.
     */
    private int size = 0;

    private ChangeListeners changeListeners = new ChangeListeners();
    /** Owner-keyed listeners; they get the groups the change may concern (all stored groups). */
    private final nl.ixvodex.util.Listeners<TimeSeriesGroup[]> ownedChangeListeners = new nl.ixvodex.util.Listeners<>();
    /**
     * Fired when blobs appear or disappear: add, addModifier, removals, refresh finding new rows,
     * and clear. It is not fired when only a stored blob's size is updated.
     */
    private ChangeListeners insertOrDeleteListeners = new ChangeListeners();
    /**
     * Told of blobs that have to be fetched from elsewhere. Only notifyDownloadRequestListeners
     * fires it, and callers invoke that method themselves.
     */
    private EventListeners<TimeSeriesBlob[]> downloadRequestListeners = new EventListeners<TimeSeriesBlob[]>();

    /**
     * When true, flush adds non-temporary blobs of forecast task runs to their archive metadata,
     * and add and addModifier refuse task runs that are already completely saved.
     */
    private boolean addFlushedBlobsToArchiveMetaData = true;
    /**
     * While false, add and addModifier throw for task runs whose status is completed.
     */
    private boolean addBlobsForCompletedTaskRunsAllowed = false;
    /**
     * When true, a merged add that asks for synchLevel 9 gets level 0 instead of the level of the
     * blob it replaces.
     */
    private boolean savingTemporaryBlobs = false;

    /**
     * Sample id of the last add. A write with a different sample id first merges the unsaved blobs
     * by parameter and qualifier, and flushes if more than 1000 remain after that.
     */
    private String lastWrittenSampleId = null;
    /**
     * Modifier of the last addModifier. A different modifier first triggers the parameter,
     * qualifier and location merge passes.
     */
    private ModifierDescriptor lastWrittenModifier = null;
    /**
     * -1 means nothing is saved yet. Ids above this value were never saved, so they can be handed
     * out again.
     * -1 until a flush has saved blobs.
     */
    private int maxSavedLocalIntId = -1;
    /**
     * Period instances of unsaved blobs that the storage does not know yet. They are deduplicated
     * so equal periods share one object, and the list is cleared at the end of flush.
     */
    private UniqueList<Period> unflushedPeriods = new UniqueList<Period>(100);

    /**
     * Ensembles and members of the stored and added time series groups, one shared instance each.
     */
    private final Ensembles ensembles = new Ensembles(Ensemble.clasz.newUniqueList());
    private ExternalDataIntegrationHook externalDataIntegrationHook = null;
    /**
     * Held by preLock callers while they read a consistent state over several calls.
     */
    private final AutoLock preLock = new AutoLock();
    /**
     * Set right after storage.init returns. It stays 0 when init itself throws and the constructor
     * takes the rebuild path.
     */
    private long loadedCacheFileNanos = 0L;
    /**
     * Grows in loadFromStorage by the estimated bytes of each storage load and is never reset, so
     * the profile report works with differences.
     */
    private long reloadedBytes = 0L;

    /**
     * Counts overlapping reads marked by a display; only the first of overlapping reads starts the
     * timer, so it spans the whole batch.
     */
    private final java.util.concurrent.atomic.AtomicInteger databaseReadCounter = new java.util.concurrent.atomic.AtomicInteger(0);
    /**
     * Volatile because the mark methods change it without the instance lock, while other threads
     * read it through getDatabaseReadStartElapsedTime.
     */
    private volatile nl.ixvodex.util.ElapsedTime databaseReadElapsedTime = null;

    /**
     * Only the counter's step from 0 to 1 starts a timer. For example, marks A then B followed by
     * finishing A keep the timer started at A running until B is finished as well.
     */
    public void markDatabaseReading() {
        if (databaseReadCounter.incrementAndGet() != 1) return;
        databaseReadElapsedTime = nl.ixvodex.util.ElapsedTime.start();
    }

    /**
     * Clears the timer only when the last outstanding mark ends, so a reader sees null exactly
     * when the counter is back at 0.
     */
    public void markDatabaseReadingFinished() {
        if (databaseReadCounter.decrementAndGet() != 0) return;
        databaseReadElapsedTime = null;
    }

    /**
     * Time since the first of the reads that are still marked started, null when none is marked.
     */
    public nl.ixvodex.util.ElapsedTime getDatabaseReadStartElapsedTime() {
        return databaseReadElapsedTime;
    }

    public Ensembles getEnsembles() {
        return ensembles;
    }

    public void setExternalDataIntegrationHook(ExternalDataIntegrationHook externalDataIntegrationHook) {
        this.externalDataIntegrationHook = externalDataIntegrationHook;
    }

    public ExternalDataIntegrationHook getExternalDataIntegrationHook() {
        return externalDataIntegrationHook;
    }

    /**
     * Returns the lock still held. The caller must close it.
     */
    public AutoLock preLock() throws DataStoreException {
        // Locks the instance's AutoLock and returns it. The synchronized methods of this class do
        // not take this lock, so it only orders callers that use preLock themselves.
        return preLock.lock();
    }

    /**
     * Blobs are not gzip compressed by this storage, so no time is spent on it.
     */
    public long getGZCompressionNanos() {
        return 0L;
    }

    /**
     * The storage interface does not report the size of the cache files it loads at start up.
     */
    public long getLoadedCacheFileBytes() {
        return 0L;
    }

    /**
     * Time spent initialising the storage from its cache files at construction.
     */
    public long getLoadedCacheFileNanos() {
        return loadedCacheFileNanos;
    }

    /**
     * Bytes loaded from the storage on demand. Only the index is read at start up, so every byte
     * loaded later is loaded again from the storage (counted as requested by the queries).
     */
    public synchronized long getReloadedBytes() {
        return reloadedBytes;
    }

    /**
     * This storage has no approval of external forecasts, so every external forecast is visible
     * and no row id is added.
     */
    public void findInvisibleExternalForecastRowIds(TaskRunDescriptor taskRunDescriptor, RowIdSet result) throws DataStoreException {
        // Null arguments are rejected even though nothing is ever added to result.
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (result == null) throw new IllegalArgumentException("result == null");
    }

    /**
     * Reports the ensemble of each ensemble time series group written by the system activity of the
     * task run, stored or unsaved.
     */
    public void findEnsembleMembers(TaskRunDescriptor taskRunDescriptor, java.util.function.Consumer<Ensemble> consumer) throws DataStoreException {
        // Collects the index entries of the activity's stored rows and its unsaved blobs over all
        // groups. Only each entry's group is read afterwards, so no blob is referenced or loaded.
        final LocalIntIdList ids = getTaskRunsLocalIntIds(new SystemActivityDescriptor[]{taskRunDescriptor.getSystemActivityDescriptor()}, TimeSeriesQueries.ALL);
        final Set<Ensemble> reported = new HashSet<Ensemble>();
        for (int i = 0, n = ids.size(); i < n; i++) {
            final TimeSeriesGroup group = ids.getTimeSeriesGroup(i);
            if (!group.isEnsemble()) continue;
            // addIfAbsent returns the shared instance when an equal ensemble is already known. The
            // set therefore deduplicates by that instance, and each ensemble reaches the consumer
            // once even when many groups share it.
            final Ensemble ensemble = ensembles.addIfAbsent(new Ensemble(group.getEnsembleId(), group.getFirstEnsembleMemberIndex(), group.getLastEnsembleMemberIndex()));
            if (reported.add(ensemble)) consumer.accept(ensemble);
        }
    }

    /**
     * Null and non-ensemble groups are ignored, so callers may pass lookup results directly. It is
     * called for every stored group when the admins are built and for every group added later.
     */
    private void addEnsemble(TimeSeriesGroup group) {
        if (group == null || !group.isEnsemble()) return;
        ensembles.addIfAbsent(new Ensemble(group.getEnsembleId(), group.getFirstEnsembleMemberIndex(), group.getLastEnsembleMemberIndex()));
    }

    public IntRange getEnsembleMemberRange(final String ensembleId) {
        return storage.getTimeSeriesGroups().getEnsembleMemberRange(ensembleId);
    }

    public int getAdditionalLoadedMemorySize() {
        return additionalLoadedMemorySize;
    }

    /**
     * Iterates only blobs currently in memory, meaning the referenced blobs of the group and of
     * its plural groups, not every index entry. Each source set is already sorted, and
     * CompoundSortedIterator merges them when there is more than one.
     */
    public Iterator newToOldIterator(TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        // A group without an index is first resolved to the stored equal instance. When no such
        // instance exists there is nothing to iterate.
        if (timeSeriesGroup.getIndex() == -1) {
            timeSeriesGroup = storage.getTimeSeriesGroups().get(timeSeriesGroup);
            if (timeSeriesGroup == null)
                return EmptyIterator.EMPTY_ITERATOR;
        }
        if (timeSeriesGroup.isPlural())
            throw new IllegalArgumentException("timeSeriesGroup.isPlural()");

        TimeSeriesGroupAdmin mainAdmin = getAdmin(timeSeriesGroup);

        // One slot for the group itself and one per plural group. Sources without referenced blobs
        // are skipped, so j counts only the slots in use.
        Iterator<TimeSeriesBlob>[] res = new Iterator[1 + timeSeriesGroup.getPluralGroupsSize()];
        int j = 0;
        ConcurrentSkipListSet<TimeSeriesBlob> mainSortedReferencedBlobs = (mainAdmin == null) ? null : mainAdmin.sortedReferencedBlobs;
        if (mainSortedReferencedBlobs != null) {
            res[j++] = mainSortedReferencedBlobs.iterator();
        }
        int n = timeSeriesGroup.getPluralGroupsSize();
        for (int i = 0; i < n; i++) {
            TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(i);
            TimeSeriesGroupAdmin admin = getAdmin(pluralGroup);
            if (admin != null) {
                ConcurrentSkipListSet<TimeSeriesBlob> sortedReferencedBlobs = admin.sortedReferencedBlobs;
                if (sortedReferencedBlobs != null)
                    res[j++] = sortedReferencedBlobs.iterator();
            }
        }
        // No source gives the empty iterator and one source gives that set's own iterator.
        // Otherwise the array is trimmed to j, so the compound iterator never sees a null slot.
        if (j == 0)
            return EmptyIterator.EMPTY_ITERATOR;
        if (j == 1)
            return res[0];
        if (j != res.length)
            res = ObjectArrayUtils.resize(res, new Iterator[j]);
        return new CompoundSortedIterator(res);
    }

    public TimeSeriesGroup getInternalTimeSeriesGroup(final TimeSeriesGroup timeSeriesGroup) {
        return storage.getTimeSeriesGroups().get(timeSeriesGroup);
    }

    /**
     * Registers the group with the storage, then creates a one-slot admin at the index the storage
     * assigned, so later appends and scans find it. Any ensemble of the returned group is recorded
     * as well.
     */
    public synchronized TimeSeriesGroup addTimeSeriesGroup(final TimeSeriesGroup timeSeriesGroup) {
        TimeSeriesGroup res = storage.getTimeSeriesGroups().addTimeSeriesGroup(timeSeriesGroup);
        createNewTimeGroupAdmin(res);
        addEnsemble(res);
        return res;
    }

    /**
     * A group that already carries an index is returned as it is. Otherwise the stored equal group
     * is used, and the group is added only when no such group exists.
     */
    public TimeSeriesGroup ensureInternalTimeSeriesGroup(final TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup.getIndex() != -1)
            return timeSeriesGroup;
        TimeSeriesGroup res = getInternalTimeSeriesGroup(timeSeriesGroup);
        if (res != null)
            return res;
        return addTimeSeriesGroup(timeSeriesGroup);
    }

    public synchronized int getReferencedBlobsCount() {
        return referencedBlobsCount;
    }

    public synchronized int getCachedLoadedCount() {
        return cachedLoadedBlobs.size();
    }

    public synchronized TimeSeriesBlob getCachedLoaded(final int index) {
        return cachedLoadedBlobs.get(index);
    }

    public synchronized int getCachedReferencedCount() {
        return cachedReferencedBlobs.size();
    }

    public synchronized TimeSeriesBlob getCachedReferencedCount(final int index) {
        return cachedReferencedBlobs.get(index);
    }

    public interface PossiblyNeededCallBack {
        boolean isPossiblyNeeded(final byte hashCode);
    }

    /**
     * Index of one time series group. Entries 0 to size-1 of the parallel arrays each describe one
     * blob, in append order, and capacity is the length of every allocated array.
     * taskRunByteHashCodes is absent for external historical and annotation groups, and after any
     * encoding change at most one external forecast time array is allocated. referencedBlobs and
     * sortedReferencedBlobs hold this group's blobs that are in memory, and both are null when
     * there are none.
     */
    private static class TimeSeriesGroupAdmin {
        /**
         * Shallow size of one admin object; it is the fixed part of getMemSize.
         */
        private static final int SHALLOW_SIZE = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesGroupAdmin.class);

        final TimeSeriesGroup timeSeriesGroup;
        int[] localIntIds;
        Period[] periods;
        /**
         * -1 until the first external forecast time is stored. clear() sets it back, so the next
         * append chooses the encoding again.
         */
        int externalForecastTimeCompressionMethod = -1;
        /**
         * Used only by the constant delta encoding: period start minus forecast time, shared by
         * every entry. Long.MIN_VALUE means it is not set.
         */
        long externalForecastTimeConstantDelta = Long.MIN_VALUE;
        /**
         * Per entry, (start minus forecast time) divided by five minutes, read back as an unsigned
         * byte.
         */
        byte[] externalForecastTimeStartTimeFiveMinuteDeltas = null;
        /**
         * Per entry, (start minus forecast time) in whole seconds, read back as an unsigned 16-bit
         * value.
         */
        short[] externalForecastTimeStartTimeSecondsDeltas = null;
        /**
         * Per entry, the forecast time itself, used when no delta encoding fits.
         */
        long[] externalForecastTimes = null;
        /**
         * Per entry, the byteHashCode of the blob's task run. keepNewBlobInMemory stores 0 for
         * external forecasts that no what-if run wrote.
         */
        byte[] taskRunByteHashCodes;
        int capacity;
        int size = 0;

        ConcurrentSkipListSet<TimeSeriesBlob> sortedReferencedBlobs = null; // used in newToOldIterator
        /**
         * Referenced blobs by local int id, for the lookups in incrementReferenceCounter and
         * refresh. Every add and remove is paired with sortedReferencedBlobs, so both hold the
         * same blobs.
         */
        IntMap<TimeSeriesBlob> referencedBlobs = null;

        /**
         * Position in unsavedBlobs of this group's last blob while that blob is unsaved and can
         * still be cancelled or merged. It is -1 otherwise.
         */
        int unsavedBlobsIndex = -1;
        /**
         * Creator of the last appended entry. It is null after clear or after the last entry is
         * removed. Together with lastBlobTemporary it decides whether add may drop that entry when
         * a covering blob arrives.
         */
        SystemActivityDescriptor lastCreatorSystemActivityDescriptor = null;
        boolean lastBlobTemporary = false;

        /**
         * Allocates capacity slots for ids, periods and, where the type has them, task run codes.
         * External forecast arrays are created only when the first forecast time chooses an
         * encoding.
         */
        TimeSeriesGroupAdmin(final TimeSeriesGroup timeSeriesGroup, final int capacity) {
            this.timeSeriesGroup = timeSeriesGroup;
            this.capacity = capacity;
            localIntIds = new int[capacity];
            periods = new Period[capacity];
            // Only external historical and annotation groups carry no task run code; the scans use
            // 0 for them instead.
            if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL || timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.ANNOTATION)
                taskRunByteHashCodes = null;
            else
                taskRunByteHashCodes = new byte[capacity];
        }

        /**
         * Empties the index but keeps the arrays, the capacity and the referenced blob maps. It
         * drops the forecast encoding, so the entries appended next start again at the cheapest
         * encoding that fits.
         */
        void clear() {
            size = 0;
            externalForecastTimeCompressionMethod = -1;
            externalForecastTimeStartTimeFiveMinuteDeltas = null;
            externalForecastTimeStartTimeSecondsDeltas = null;
            externalForecastTimes = null;
            lastCreatorSystemActivityDescriptor = null;
            lastBlobTemporary = false;
        }

        /**
         * Grows to minCapacity plus 10 spare slots. For example, a full admin of capacity 5
         * receiving a sixth entry grows to 16.
         */
        void ensureCapacity(final int minCapacity) {
            if (minCapacity <= capacity)
                return;
            setCapacity(minCapacity + 10);
        }

        /**
         * Estimated bytes for an admin of the given capacity: 4 per slot for ids and 4 for period
         * references, plus 8, 1 or 2 per slot for whichever forecast time array is allocated, and
         * 1 per slot for task run codes. For example, capacity 10 with codes and byte deltas gives
         * SHALLOW_SIZE + 40 + 40 + 10 + 10.
         */
        private int getMemSize(final int capacity) {
            int res = SHALLOW_SIZE;
            res += capacity * 4; //localIntIds
            res += capacity * 4; //periods
            if (externalForecastTimes != null) //e-forecast
                res += capacity * 8;
            if (externalForecastTimeStartTimeFiveMinuteDeltas != null) //e-forecast
                res += capacity * 1;
            if (externalForecastTimeStartTimeSecondsDeltas != null) //e-forecast
                res += capacity * 2;
            if (taskRunByteHashCodes != null)
                res += capacity * 1;
            return res;
        }

        /**
         * Shrinks every array to exactly size. It runs after a rescan and whenever enough unused
         * capacity has collected.
         */
        void trimToSize() {
            setCapacity(size);
        }

        /**
         * Resizes only the arrays that exist, so an absent encoding stays absent, and returns at
         * once when the capacity is unchanged.
         */
        private void setCapacity(final int newCapacity) {
            if (newCapacity == capacity)
                return;
            localIntIds = IntArrayUtils.resize(localIntIds, newCapacity);
            periods = ObjectArrayUtils.resize(periods, newCapacity);
            if (externalForecastTimeStartTimeFiveMinuteDeltas != null)
                externalForecastTimeStartTimeFiveMinuteDeltas = ByteArrayUtils.resize(externalForecastTimeStartTimeFiveMinuteDeltas, newCapacity);
            if (externalForecastTimeStartTimeSecondsDeltas != null)
                externalForecastTimeStartTimeSecondsDeltas = ShortArrayUtils.resize(externalForecastTimeStartTimeSecondsDeltas, newCapacity);
            if (externalForecastTimes != null)
                externalForecastTimes = LongArrayUtils.resize(externalForecastTimes, newCapacity);
            if (taskRunByteHashCodes != null)
                taskRunByteHashCodes = ByteArrayUtils.resize(taskRunByteHashCodes, newCapacity);
            capacity = newCapacity;
        }

        /**
         * Appends an entry for a group without task run codes or forecast times. The asserts
         * forbid appending the same id twice in a row.
         */
        void putLocalIntIdPeriod(final int localIntId, final Period period) {
            assert localIntId >= 0;
            assert (size == 0 || localIntIds[size - 1] != localIntId);
            assert period != null;
            ensureCapacity(size + 1);
            localIntIds[size] = localIntId;
            periods[size] = period;
            size++;
        }

        /**
         * Appends an entry for a simulated group, with the code of the task run that created it.
         */
        void putLocalIntPeriodTaskRunByteHashCode(final int localIntId, final Period period, final byte taskRunByteHashCode) {
            assert localIntId >= 0;
            assert (size == 0 || localIntIds[size - 1] != localIntId);
            assert period != null;
            ensureCapacity(size + 1);
            localIntIds[size] = localIntId;
            periods[size] = period;
            taskRunByteHashCodes[size] = taskRunByteHashCode;
            size++;
        }

        /**
         * Appends an external forecast entry. The encoding is upgraded first if the new time needs
         * it, which re-encodes the size entries already stored, and then the new time is written
         * at position size before size grows.
         */
        void putLocalIntPeriodExternalForecastTime(final int localIntId, final Period period, final long externalForecastTime, final byte taskRunByteHashCode) {
            assert localIntId >= 0;
            assert (size == 0 || localIntIds[size - 1] != localIntId);
            assert period != null;
            ensureCapacity(size + 1);
            localIntIds[size] = localIntId;
            periods[size] = period;
            taskRunByteHashCodes[size] = taskRunByteHashCode;
            ensureSuitableExternalForecastTimeCompressionMethod(period, externalForecastTime);
            setExternalForecastTime(externalForecastTimeCompressionMethod, size, period, externalForecastTime);
            assert getExternalForecastTime(size) == externalForecastTime;
            size++;
        }

        /**
         * Moves the admin to the encoding the new time needs. It allocates the new array at full
         * capacity, decodes every existing entry with the old method and writes it with the new
         * one, and only then switches the method, because getExternalForecastTime reads with the
         * method still stored during the copy.
         */
        private void ensureSuitableExternalForecastTimeCompressionMethod(final Period period, final long externalForecastTime) {
            final int newMethod = getUpgradedExternalForecastTimeCompressionMethod(period, externalForecastTime);
            if (newMethod == externalForecastTimeCompressionMethod)
                return;
            switch (newMethod) {
                case EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION:
                    break;
                case EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION:
                    externalForecastTimeStartTimeFiveMinuteDeltas = new byte[capacity];
                    break;
                case EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION:
                    externalForecastTimeStartTimeSecondsDeltas = new short[capacity];
                    break;
                case EXTERNAL_FORECAST_TIME_NO_COMPRESSION:
                    externalForecastTimes = new long[capacity];
                    break;
                default:
                    throw new RuntimeException();
            }
            for (int i = 0; i < size; i++)
                setExternalForecastTime(newMethod, i, periods[i], getExternalForecastTime(i));
            externalForecastTimeCompressionMethod = newMethod;
            // The arrays of the other encodings are dropped, so getMemSize and setCapacity only
            // see the active one.
            if (newMethod != EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION)
                externalForecastTimeConstantDelta = Long.MIN_VALUE; // for safety
            if (newMethod != EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION)
                externalForecastTimeStartTimeFiveMinuteDeltas = null; // for safety
            if (newMethod != EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION)
                externalForecastTimeStartTimeSecondsDeltas = null; // for safety
            if (newMethod != EXTERNAL_FORECAST_TIME_NO_COMPRESSION)
                externalForecastTimes = null; // for safety
        }

        /**
         * Stores one forecast time with the given method. Example with the byte encoding: start
         * 12:00 and forecast 06:00 give a delta of 21,600,000 ms, stored as 72 five-minute steps,
         * and reading gives 12:00 minus 72 times 5 minutes.
         */
        private void setExternalForecastTime(final int externalForecastTimeStartCompressionMethod,
                                             final int index,
                                             final Period period,
                                             final long externalForecastTime) {
            final long delta;
            final long steps;
            switch (externalForecastTimeStartCompressionMethod) {
                case EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION:
                    delta = period.getStartTime() - externalForecastTime;
                    assert externalForecastTimeConstantDelta == Long.MIN_VALUE || externalForecastTimeConstantDelta == delta;
                    // Constant delta stores nothing per entry; every entry shares this one delta.
                    externalForecastTimeConstantDelta = delta;
                    return;
                case EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION:
                    delta = period.getStartTime() - externalForecastTime;
                    steps = delta / FIVE_MINUTE_MILLIS;
                    assert 0L <= steps && steps <= NumberType.UINT8.getMaxAllowedValue();
                    externalForecastTimeStartTimeFiveMinuteDeltas[index] = (byte) steps;
                    return;
                case EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION:
                    delta = period.getStartTime() - externalForecastTime;
                    steps = delta / 1000;
                    assert 0L <= steps && steps <= NumberType.UINT16.getMaxAllowedValue();
                    // Deltas above 32,767 s wrap to negative shorts, and the read masks them back.
                    // For example, 40,000 s is stored as -25,536 and read as 40,000.
                    externalForecastTimeStartTimeSecondsDeltas[index] = (short) steps;
                    return;
                case EXTERNAL_FORECAST_TIME_NO_COMPRESSION:
                    externalForecastTimes[index] = externalForecastTime;
                    return;
                default:
                    throw new RuntimeException();
            }
        }

        /**
         * Decodes entry index with the admin's current method. The masks undo the signed storage
         * of byte and short values; for example, a stored byte of -56 reads as 200 steps, which is
         * 1000 minutes.
         */
        private long getExternalForecastTime(final int index) {
            assert timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;
            final long delta;
            switch (externalForecastTimeCompressionMethod) {
                case EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION:
                    return periods[index].getStartTime() - (externalForecastTimeConstantDelta);
                case EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION:
                    delta = externalForecastTimeStartTimeFiveMinuteDeltas[index] & 0xFF;
                    return periods[index].getStartTime() - (delta * FIVE_MINUTE_MILLIS);
                case EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION:
                    delta = externalForecastTimeStartTimeSecondsDeltas[index] & 0xFFFFL;
                    return periods[index].getStartTime() - (delta * 1000);
                case EXTERNAL_FORECAST_TIME_NO_COMPRESSION:
                    return externalForecastTimes[index];
                default:
                    throw new RuntimeException();
            }
        }

        /**
         * Picks the cheapest encoding that can hold the new entry as well as the ones already
         * stored, and never one below the current method. Constant delta stays while the new delta
         * equals the shared one. For byte or short encoding, the existing constant delta must also
         * fit, since its entries are re-encoded. For example, a constant 6 h and a new 3 h are
         * both positive multiples of five minutes, giving 72 and 36 steps, so the admin moves to
         * the byte encoding.
         */
        private int getUpgradedExternalForecastTimeCompressionMethod(final Period period, final long externalForecastTime) {
            final long delta = period.getStartTime() - externalForecastTime;
            // Holds the shared delta only under constant encoding; under any other method it is 0.
            final long existingDelta = externalForecastTimeCompressionMethod == EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION ? externalForecastTimeConstantDelta : 0L;
            // see if we can use the cheapest compression method for all externalForecastTimes:
            if (externalForecastTimeCompressionMethod == -1)
                return EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION; // externalForecastTimeConstantDelta is not yet set
            if (externalForecastTimeCompressionMethod <= EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION && delta == externalForecastTimeConstantDelta)
                return EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION;
            if (externalForecastTimeCompressionMethod <= EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION && delta % FIVE_MINUTE_MILLIS == 0L && delta > 0L && delta / FIVE_MINUTE_MILLIS < NumberType.UINT8.getMaxAllowedValue() && existingDelta % FIVE_MINUTE_MILLIS == 0L && existingDelta > 0L && existingDelta / FIVE_MINUTE_MILLIS < NumberType.UINT8.getMaxAllowedValue())
                return EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION;
            if (externalForecastTimeCompressionMethod <= EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION && delta % 1000L == 0L && delta > 0L && delta / 1000L < NumberType.UINT16.getMaxAllowedValue() && existingDelta % 1000L == 0L && existingDelta > 0L && existingDelta / 1000L < NumberType.UINT16.getMaxAllowedValue())
                return EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION;
            return EXTERNAL_FORECAST_TIME_NO_COMPRESSION; // this was expensive: we really need to store them all
        }

        /**
         * Index estimate plus cache estimate. keepNewBlobInMemory adds it to
         * unsavedBlobsMemorySize when a group gets its first entry, and
         * cancelUnsavedTimeSeriesBlob subtracts it when a group loses its last one.
         */
        int getMemUsage() {
            return getCacheMemUsage() + getIndexMemUsage();
        }

        int getIndexMemUsage() {
            return getMemSize(capacity);
        }

        /**
         * Sums the map's own estimate, the skip list set's fixed and per-entry cost, and the
         * memory size each referenced blob reports.
         */
        int getCacheMemUsage() {
            if (referencedBlobs == null) {
                return 0;
            }
            else {
                int res = 0;
                assert referencedBlobs.size() == sortedReferencedBlobs.size();
                res += referencedBlobs.getShallowMemUsage();
                res += BASIC_TREE_MAP_MEM_SIZE + sortedReferencedBlobs.size() * TREE_SET_ENTRY_MEM_SIZE;
                for (TimeSeriesBlob blob : sortedReferencedBlobs) {
                    res += blob.getMemorySize();
                }
                return res;
            }
        }

        /**
         * Decodes exactly as getExternalForecastTime does, but its assertion admits any forecast
         * type.
         */
        long getForecastTime(final int index) {
            assert timeSeriesGroup.getTimeSeriesType().isForecast();
            final long delta;
            switch (externalForecastTimeCompressionMethod) {
                case EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION:
                    return periods[index].getStartTime() - (externalForecastTimeConstantDelta);
                case EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION:
                    delta = externalForecastTimeStartTimeFiveMinuteDeltas[index] & 0xFF;
                    return periods[index].getStartTime() - (delta * FIVE_MINUTE_MILLIS);
                case EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION:
                    delta = externalForecastTimeStartTimeSecondsDeltas[index] & 0xFFFFL;
                    return periods[index].getStartTime() - (delta * 1000);
                case EXTERNAL_FORECAST_TIME_NO_COMPRESSION:
                    return externalForecastTimes[index];
                default:
                    throw new RuntimeException();
            }
        }
    }

    /**
     * Appends one index entry, first creating the admin when its slot is missing or lies beyond
     * timeSeriesGroupAdminsSize. The append used depends on the group type: forecast time and code
     * for external forecasts, code only for simulated groups, and id and period only otherwise.
     * The creator and temporary flag of this entry become the admin's last-blob state, and the
     * total size grows by one.
     */
    private void extendTimeSeriesGroupAdmin(final TimeSeriesGroup timeSeriesGroup,
                                            final int localIntId,
                                            final Period period,
                                            final long externalForecastTime,
                                            final byte taskRunByteHashCode,
                                            final boolean blobTemporary,
                                            final SystemActivityDescriptor creatorSystemActivityDescriptor) {
        final int timeSeriesGroupIndex = timeSeriesGroup.getIndex();
        assert timeSeriesGroupIndex != -1;
        assert localIntId >= 0;
        if (timeSeriesGroupIndex < timeSeriesGroupAdminsSize && timeSeriesGroupAdmins[timeSeriesGroupIndex] != null) {
            // ok: group exists in admin
        }
        else {
            // create new admin for group
            createNewTimeGroupAdmin(timeSeriesGroup);
        }
        TimeSeriesGroupAdmin admin = getAdmin(timeSeriesGroup);
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
            admin.putLocalIntPeriodExternalForecastTime(localIntId, period, externalForecastTime, taskRunByteHashCode);
        }
        else if (timeSeriesGroup.getTimeSeriesType().isSimulated()) {
            admin.putLocalIntPeriodTaskRunByteHashCode(localIntId, period, taskRunByteHashCode);
        }
        else {
            admin.putLocalIntIdPeriod(localIntId, period);
        }
        // A temporary blob needs a creator, because isLastBlobFromAdminRemovable compares
        // creators.
        assert !blobTemporary || creatorSystemActivityDescriptor != null;
        admin.lastBlobTemporary = blobTemporary;
        admin.lastCreatorSystemActivityDescriptor = creatorSystemActivityDescriptor;
        size++;
        // Trimming every admin waits until more than 1 MB of spare capacity has collected, so a
        // run of appends does not copy the arrays again and again.
        if (unusedAdminMemSize > 1024 * 1024)
            trimAdminToSize();
    }


    /**
     * Creates a one-slot admin at the group's index. It first widens timeSeriesGroupAdminsSize to
     * index + 1 and grows the array when needed; for example, index 150 in an array of 100 grows
     * the array to at least 151 slots. The slot has to be empty, and the one-slot size is counted
     * as unused until the next trim.
     */
    private void createNewTimeGroupAdmin(final TimeSeriesGroup timeSeriesGroup) {
        int index = timeSeriesGroup.getIndex();
        assert index != -1;

        if (timeSeriesGroup.getIndex() >= timeSeriesGroupAdminsSize) {
            timeSeriesGroupAdminsSize = timeSeriesGroup.getIndex() + 1;
        }

        if (timeSeriesGroupAdminsSize > timeSeriesGroupAdmins.length) {
            timeSeriesGroupAdmins = ObjectArrayUtils.ensureCapacity(timeSeriesGroupAdmins, timeSeriesGroupAdminsSize);
        }

        TimeSeriesGroupAdmin timeSeriesGroupAdmin = new TimeSeriesGroupAdmin(timeSeriesGroup, 1);
        unusedAdminMemSize += timeSeriesGroupAdmin.getMemSize(1);
        assert timeSeriesGroupAdmins[index] == null;
        timeSeriesGroupAdmins[index] = timeSeriesGroupAdmin;
    }

    public void notifyDownloadRequestListeners(TimeSeriesBlob[] timeSeriesBlobs) {
        downloadRequestListeners.fire(timeSeriesBlobs);
    }

    /**
     * Initialises the storage and times that step, builds one admin per stored group sized to its
     * blob count, and fills them through refresh. If any of these steps throws a
     * DataStoreException, the storage rebuilds its cache files, the admins are built again and
     * filled by a full rescan, and refresh runs again. A failure on that second path propagates to
     * the caller.
     */
    public TimeSeriesBlobs(final TimeSeriesBlobsStorage storage, TaskRunDescriptors taskRunDescriptors,
                           SystemActivityDescriptors systemActivityDescriptors,
                           ModuleInstanceRunDescriptors moduleInstanceRunDescriptors,
                           ModifierDescriptors modifierDescriptors,
                           long defaultExpiryTimeSpanMillis) throws DataStoreException {
        if (storage == null) throw new NullPointerException("argument storage");
        if (systemActivityDescriptors == null) throw new NullPointerException("argument systemActivityDescriptors");
        if (moduleInstanceRunDescriptors == null) throw new NullPointerException("argument moduleInstanceRunDescriptors");
        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.taskRunDescriptors = taskRunDescriptors;
        this.moduleInstanceRunDescriptors = moduleInstanceRunDescriptors;
        this.modifierDescriptors = modifierDescriptors;
        this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;

        final long initStartNanos = System.nanoTime();
        try {
            storage.init(taskRunDescriptors);
            loadedCacheFileNanos = System.nanoTime() - initStartNanos;
            createTimeSeriesGroupAdmins();
            refresh();
        } catch (DataStoreException e) {
            log.warn("LocalDataStore.Warn: First attempt of initialising time series table failed" + '\n' + ExceptionUtils.getMessage(e), e);
            storage.rebuildCacheFiles(taskRunDescriptors);
            createTimeSeriesGroupAdmins();
            rebuildTimeSeriesAdmin();
            refresh();
        }
    }

    /**
     * Allocates at least 100 admin slots, so groups added soon after need no growth, and sets the
     * used size to the number of stored groups. Admins are created only for groups that have
     * stored blobs, sized to exactly that count, so the following scan fills them without growing;
     * empty groups keep a null slot. getAdmin asserts that slot i holds the admin of the group
     * with index i.
     */
    private void createTimeSeriesGroupAdmins() throws DataStoreException {
        TimeSeriesGroups timeSeriesGroups = storage.getTimeSeriesGroups();
        int capacity = timeSeriesGroups.size();
        if (capacity < 100) capacity = 100;
        timeSeriesGroupAdmins = new TimeSeriesGroupAdmin[capacity];
        timeSeriesGroupAdminsSize = timeSeriesGroups.size();
        TimeSeriesGroup timeSeriesGroups_[] = timeSeriesGroups.toArray();
        for (int i = 0; i < timeSeriesGroups_.length; i++) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups_[i];
            addEnsemble(timeSeriesGroup);
            final int count = storage.countBlobs(timeSeriesGroup);
            if (count != 0) {
                TimeSeriesGroupAdmin timeSeriesGroupAdmin = new TimeSeriesGroupAdmin(timeSeriesGroup, count);
                timeSeriesGroupAdmins[i] = timeSeriesGroupAdmin;
            }
        }
    }

    /**
     * (used by the forecasting shell for a partitioned task run) Task runs of this store are never
     * split into partitions (SystemActivityDescriptor.isPartitionedRun), so there are no temporary
     * blobs of other partitions to scan.
     */
    public void scanMultiPartitionTemporary(TaskRunDescriptor multiPartitionMergeTaskRunDescriptor) {
    }

    /** (used by the forecasting shell after a partitioned task run) No partitions, so no temporary indices: see scanMultiPartitionTemporary. */
    public void removeAllTemporaryIndices() {
    }

    public synchronized boolean isCompactCacheFilesRequired() throws DataStoreException {
        return storage.isCompactCacheFilesRequired();
    }

    /**
     * Once the storage has compacted its files, the admins are cleared and refilled from a full
     * rescan of the compacted storage.
     */
    public synchronized void compactCacheFiles() throws DataStoreException {
        storage.compactCacheFiles(taskRunDescriptors);
        rebuildTimeSeriesAdmin();
    }

    /**
     * (used by DeleteAndRebuildCacheFiles) The time series cache files are deleted and rebuilt from the storage, and
     * the group admins are filled again from them, as the constructor does when the cache files can not be read.
     */
    public synchronized void afterStorageReplaced() throws DataStoreException {
        storage.rebuildCacheFiles(taskRunDescriptors);
        createTimeSeriesGroupAdmins();
        rebuildTimeSeriesAdmin();
    }

    public synchronized void setMinExpiryTime(long minExpiryTime) {
        storage.setMinExpiryTime(minExpiryTime);
    }

    /**
     * Clears every admin without dropping its arrays or referenced blobs and resets the total
     * size, then lets storage.rescan report every stored row. Each row is appended as a
     * non-temporary entry with no creator, and all admins are trimmed at the end. Size updates are
     * ignored because the admins keep no sizes.
     */
    private void rebuildTimeSeriesAdmin() throws DataStoreException {
        size = 0;
        for (int i = 0; i < timeSeriesGroupAdminsSize; i++) {
            TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
            if (admin != null) admin.clear();
        }
        TimeSeriesBlobsStorage.ScanCallBack scanCallBack = new TimeSeriesBlobsStorage.ScanCallBack() {
            public void blobSizeUpdated(int localIntId, TimeSeriesGroup timeSeriesGroup, int size, long blobHandle) {
            }

            public void found(int localIntId, TimeSeriesGroup timeSeriesGroup, Period period, long externalForecastTime, byte taskRunDescriptorByteHashCode) {
                TimeSeriesBlobs.this.extendTimeSeriesGroupAdmin(timeSeriesGroup, localIntId, period, externalForecastTime, taskRunDescriptorByteHashCode, false, null);
            }
        };

        storage.rescan(taskRunDescriptors, scanCallBack);
        trimAdminToSize();
    }

    /**
     * Shrinks each admin to its entry count and resets the unused-capacity estimate to 0.
     */
    public synchronized void trimAdminToSize() {
        for (int i = 0; i < timeSeriesGroupAdminsSize; i++) {
            TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
            if (admin != null) admin.trimToSize();
        }
        unusedAdminMemSize = 0;
    }

    ///////////////////// remove expired blobs /////////////////////////

    public synchronized void removeExpired(final long currentTime) throws DataStoreException {
        // Asks the storage which stored rows have expired at currentTime, drops their entries from
        // every admin and marks matching in-memory blobs deleted. The insert-or-delete listeners
        // are fired even when nothing expired.
        final IntSet localIntIdSet = new IntSet(10);
        storage.findExpiredLocalIntIds(currentTime, localIntIdSet);
        remove(localIntIdSet);
        insertOrDeleteListeners.fireChangeEvent();
    }

    //////////////////// TASK RUN remove ///////////////////

    public synchronized void remove(final SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
        // Same removal for every stored row of the activity. Unsaved blobs of the activity are not
        // looked up here.
        final IntSet localIntIdSet = new IntSet(10);
        storage.findTaskRunLocalIntIds(systemActivityDescriptor, localIntIdSet);
        remove(localIntIdSet);
        insertOrDeleteListeners.fireChangeEvent();
    }

    /**
     * Removes the ids from every admin and marks referenced blobs with those ids deleted. The
     * set's minimum and maximum give a cheap range test before the set lookup; for example, with
     * ids 40 to 55, every entry below 40 or above 55 is kept without a lookup.
     */
    private void remove(IntSet localIntIdSet) {
        if (localIntIdSet.isEmpty()) {
            return;
        }
        int minLocalInt = localIntIdSet.getMin();
        int maxLocalInt = localIntIdSet.getMax();
        for (int i = 0; i < timeSeriesGroupAdminsSize; i++) {
            final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
            if (admin != null) {
                removeLocalIntIds(admin, localIntIdSet, minLocalInt, maxLocalInt);
                markDeleted(admin, localIntIdSet, minLocalInt, maxLocalInt);
            }
        }
    }

    /**
     * Only blobs currently in memory can be marked. Blobs that are not in memory just lose their
     * index entries in removeLocalIntIds, so index queries stop returning them.
     */
    private static void markDeleted(final TimeSeriesGroupAdmin admin, final IntSet localIntIdSet, final int minLocalInt, final int maxLocalInt) {
        SortedSet<TimeSeriesBlob> set = admin.sortedReferencedBlobs;
        if (set == null) {
            return;
        }

        for (TimeSeriesBlob blob : set) {
            int localIntId = blob.getLocalIntId();
            if (localIntId < minLocalInt || localIntId > maxLocalInt || !localIntIdSet.contains(localIntId)) {
                continue;
            }
            blob.markDeleted();
        }
    }

    /**
     * Compacts the parallel arrays in place: kept entries slide down to position j in their
     * original order, and size becomes j. Slots beyond j keep stale values, which are never read
     * because they lie past size. For example, ids [3, 7, 9] with {7} removed become [3, 9] with
     * size 2.
     */
    private static void removeLocalIntIds(final TimeSeriesGroupAdmin admin, final IntSet localIntIdSet, final int minLocalInt, final int maxLocalInt) {
        final int[] localIntIds = admin.localIntIds;
        final Period[] periods = admin.periods;
        final byte[] taskRunByteHashCodes = admin.taskRunByteHashCodes;
        final byte[] externalForecastTimeStartTimeFiveMinuteDeltas = admin.externalForecastTimeStartTimeFiveMinuteDeltas;
        final short[] externalForecastTimeStartTimeSecondsDeltas = admin.externalForecastTimeStartTimeSecondsDeltas;
        final long[] externalForecastTimes = admin.externalForecastTimes;

        int j = 0;
        for (int i = 0, n = admin.size; i < n; i++) {
            int localIntId = localIntIds[i];
            if (minLocalInt > localIntId || localIntId > maxLocalInt || !localIntIdSet.contains(localIntId)) {
                if (i != j) {
                    localIntIds[j] = localIntId;
                    periods[j] = periods[i];
                    if (externalForecastTimeStartTimeFiveMinuteDeltas != null) {
                        externalForecastTimeStartTimeFiveMinuteDeltas[j] = externalForecastTimeStartTimeFiveMinuteDeltas[i];
                    }
                    if (externalForecastTimeStartTimeSecondsDeltas != null) {
                        externalForecastTimeStartTimeSecondsDeltas[j] = externalForecastTimeStartTimeSecondsDeltas[i];
                    }
                    if (externalForecastTimes != null) {
                        externalForecastTimes[j] = externalForecastTimes[i];
                    }
                    if (taskRunByteHashCodes != null) {
                        taskRunByteHashCodes[j] = taskRunByteHashCodes[i];
                    }
                }
                j++;
            }
        }
        admin.size = j;
    }

    /**
     * Flushes first so no blob is left unsaved, then marks deleted the in-memory blobs created by
     * OC activities, limited to the given workflows when the list is not null. Only blobs
     * currently referenced are visited, and index entries and stored rows are left as they are.
     */
    public synchronized void removeLocalOcTaskRunTimeSeries(ArrayList<WorkflowDescriptor> workflowDescriptors) throws DataStoreException {
        flush();

        for (int i = 0; i < timeSeriesGroupAdminsSize; i++) {
            TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
            if (admin == null) continue;
            SortedSet<TimeSeriesBlob> set = admin.sortedReferencedBlobs;
            if (set == null) continue;

            for (TimeSeriesBlob blob : set) {
                if (blob.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.OC) {
                    continue;
                }
                WorkflowDescriptor workflowDescriptor = blob.getTaskRunDescriptor().getWorkflowDescriptor();
                if (workflowDescriptors != null && !workflowDescriptors.contains(workflowDescriptor)) {
                    continue;
                }
                blob.markDeleted();
            }
        }
    }

    /**
     * Asks the storage to continue its scan. New rows become index entries, and rows whose stored
     * size is reported update the matching in-memory blob if one is referenced. The one-element
     * arrays let the anonymous callback set flags that decide afterwards which listeners fire:
     * change listeners for any event, insert-or-delete listeners for new rows, and the modifier
     * descriptors when a modifier group was involved.
     */
    synchronized void refresh() throws DataStoreException {
        final boolean[] inserted = new boolean[]{false};
        final boolean[] changed = new boolean[]{false};
        final boolean[] modifierChanged = new boolean[]{false};

        TimeSeriesBlobsStorage.ScanCallBack scanCallBack = new TimeSeriesBlobsStorage.ScanCallBack() {
            public void found(int localIntId, TimeSeriesGroup timeSeriesGroup, Period period, long externalForecastTime, byte taskRunByteHashCode) {
                TimeSeriesBlobs.this.extendTimeSeriesGroupAdmin(timeSeriesGroup, localIntId, period, externalForecastTime, taskRunByteHashCode, false, null);
                inserted[0] = true;
                changed[0] = true;
                if (timeSeriesGroup.isModifier()) modifierChanged[0] = true;
            }

            public void blobSizeUpdated(int localIntId, TimeSeriesGroup timeSeriesGroup, int size, long blobHandle) {
                changed[0] = true;
                TimeSeriesGroupAdmin mainAdmin = TimeSeriesBlobs.this.getAdmin(timeSeriesGroup);
                if (mainAdmin == null) return;
                if (mainAdmin.referencedBlobs == null) return;
                Object obj = mainAdmin.referencedBlobs.get(localIntId);
                if (obj == null) return;
                TimeSeriesBlob blob = (TimeSeriesBlob) obj;

                // The same size reported again is ignored. Otherwise the blob must still have no
                // size, and its handle must be unset or already equal to the reported one.
                if (blob.getSize() == size) return; //already stored

                assert (blob.getSize() == -1);
                blob.setSize(size);
                assert (blob.getBlobHandle() == -1 || blobHandle == blob.getBlobHandle());
                blob.setBlobHandle(blobHandle);
                if (timeSeriesGroup.isModifier()) modifierChanged[0] = true;

            }
        };

        storage.continueScan(taskRunDescriptors, scanCallBack);

        if (changed[0]) fireChangeEvent();
        if (inserted[0]) insertOrDeleteListeners.fireChangeEvent();
        if (modifierChanged[0]) modifierDescriptors.fireChangeEvent();
    }

    ///////////////////// get local int id /////////////////

    /**
     * Groups here carry their module instance and ensemble member, so the group must match them:
     * NONE for the module instance accepts any.
     */
    public synchronized boolean isAnyBlobAvailable(TimeSeriesGroup timeSeriesGroup,
                                                   nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                   EnsembleMember ensembleMember) {
        if (moduleInstanceDescriptor != nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor.NONE
                && !TextUtils.equals(timeSeriesGroup.getModuleInstanceId(), moduleInstanceDescriptor.getId())) return false;
        if (!timeSeriesGroup.ensembleMemberEquals(ensembleMember)) return false;
        return isAnyBlobAvailable(timeSeriesGroup);
    }

    /**
     * Rejects null, unindexed and plural groups. Returns true when the group's own admin, or the
     * admin of any of its plural groups, has at least one entry.
     */
    public synchronized boolean isAnyBlobAvailable(TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup == null) {
            throw new IllegalArgumentException("timeSeriesGroup == null");
        }
        if (timeSeriesGroup.getIndex() == -1) {
            throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
        }
        if (timeSeriesGroup.isPlural()) {
            throw new IllegalArgumentException("timeSeriesGroup.isPlural()");
        }
        TimeSeriesGroupAdmin mainAdmin = getAdmin(timeSeriesGroup);
        if (mainAdmin != null && mainAdmin.size > 0) {
            return true;
        }
        int n = timeSeriesGroup.getPluralGroupsSize();
        for (int i = 0; i < n; i++) {
            TimeSeriesGroupAdmin admin = getAdmin(timeSeriesGroup.getPluralGroup(i));
            if (admin != null && admin.size > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ALL queries take a shortcut that lists every entry. For other queries, each group the
     * queries name is scanned against the queries registered for that group; registerNewPlurals is
     * called before the groups are read, as in the other query methods here.
     */
    public synchronized LocalIntIdList getLocalIntIds(TimeSeriesQueries queries) {
        if (queries == null) {
            throw new IllegalArgumentException("queries == null");
        }
        if (queries == TimeSeriesQueries.ALL) {
            return getAllLocalIntIds();
        }
        queries.registerNewPlurals();
        LocalIntIdList res = new LocalIntIdList(100);
        int n = queries.getTimeSeriesGroupCount();
        for (int i = 0; i < n; i++) {
            final TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(i);
            assert (timeSeriesGroup.getIndex() != -1);
            scanGroup(timeSeriesGroup, queries, res);
        }
        return res;
    }

    /**
     * Combines the modifiers' stored rows with unsaved blobs carrying one of the modifiers, then
     * resolves the ids through the admins, so ids that no admin holds any more are dropped.
     */
    public synchronized LocalIntIdList getModifierLocalIntIds(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
        if (modifierDescriptors == null) {
            throw new IllegalArgumentException("modifierDescriptors == null");
        }
        IntSet intSet = new IntSet(10);
        for (int i = 0; i < modifierDescriptors.length; i++) {
            storage.findModifierLocalIntIds(modifierDescriptors[i], intSet);
        }
        int n = unsavedBlobsSize;
        for (int i = 0; i < n; i++) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (blob != null && blob.getModifierDescriptor() != ModifierDescriptor.NONE && ObjectArrayUtils.contains(modifierDescriptors, blob.getModifierDescriptor())) {
                intSet.add(blob.getLocalIntId());
            }
        }
        return getLocalIntIds(intSet, TimeSeriesQueries.ALL);
    }

    /**
     * Stored rows of the activities come from the storage and unsaved ones from unsavedBlobs. The
     * union is then filtered through the admins and the queries.
     */
    public synchronized LocalIntIdList getTaskRunsLocalIntIds(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries queries) throws DataStoreException {
        if (systemActivityDescriptors == null) {
            throw new IllegalArgumentException("systemActivityDescriptors == null");
        }
        queries.registerNewPlurals();
        IntSet intSet = new IntSet(100);
        for (int i = 0; i < systemActivityDescriptors.length; i++) {
            storage.findTaskRunLocalIntIds(systemActivityDescriptors[i], intSet);
        }
        int n = unsavedBlobsSize;
        for (int i = 0; i < n; i++) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (blob != null && ObjectArrayUtils.contains(systemActivityDescriptors, blob.getSystemActivityDescriptor())) {
                intSet.add(blob.getLocalIntId());
            }
        }
        return getLocalIntIds(intSet, queries);
    }

    /**
     * Stored rows come from storage.findManualEdits for the creation period. Every unsaved blob
     * created within the period is added as well, whatever kind of blob it is.
     */
    public synchronized LocalIntIdList getManualEdits(Period blobCreationPeriod) throws DataStoreException {
        if (systemActivityDescriptors == null) {
            throw new IllegalArgumentException("systemActivityDescriptors == null");
        }
        IntSet intSet = new IntSet(100);
        storage.findManualEdits(blobCreationPeriod, intSet);
        int n = unsavedBlobsSize;
        for (int i = 0; i < n; i++) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (blob != null && blobCreationPeriod.contains(blob.getCreationTime())) {
                intSet.add(blob.getLocalIntId());
            }
        }
        return getLocalIntIds(intSet, TimeSeriesQueries.ALL);
    }

    /**
     * The row ids (local int ids) of the stored rows saved locally within the period; unsaved blobs
     * are not included.
     */
    public RowIdSet getLocalModificationPeriodSavedRowIds(Period localModificationPeriod) throws DataStoreException {
        RowIdSet rowIds = new RowIdSet(100);
        storage.findLocalModificationPeriodRowIds(localModificationPeriod, rowIds);
        return rowIds;
    }

    /**
     * The smallest period that holds the periods of the blobs of the group whose row id (local int
     * id) is allowed; NEVER when there is none.
     */
    public synchronized Period getMaxPeriod(TimeSeriesGroup timeSeriesGroup, RowIdSet allowedRowIds) {
        // Starts from NEVER and joins the period of each allowed entry; for example, allowed
        // periods 1..5 and 8..9 give 1..9. An unindexed group, or an index beyond the admins,
        // gives NEVER.
        Period res = Period.NEVER;
        TimeSeriesGroupAdmin admin = (timeSeriesGroup.getIndex() != -1 && timeSeriesGroup.getIndex() < timeSeriesGroupAdminsSize) ? getAdmin(timeSeriesGroup) : null;
        if (admin == null) return res;
        for (int i = 0, n = admin.size; i < n; i++) {
            if (allowedRowIds.contains(admin.localIntIds[i])) res = res.join(admin.periods[i]);
        }
        return res;
    }

    // (used by dispatcher TaskRun): warming the reference cache before a run, and a profile of the
    // storage use during one run.
    private long profileStartNanos = Long.MIN_VALUE;
    /**
     * Value of reloadedBytes when the recording started; the report shows the difference.
     */
    private long profileStartReloadedBytes = 0L;
    private String lastRunProfileReport = "";

    /**
     * Reads up to maxCount blobs whose period overlaps time0 - spanBeforeMillis .. time0 +
     * spanAfterMillis into the reference cache, so the run finds them without a database query.
     */
    public synchronized void cacheCurrentBlobs(long time0, long spanBeforeMillis, long spanAfterMillis, long maxCount) throws DataStoreException {
        // For example, time0 12:00 with 6 h before and 2 h after selects entries overlapping
        // 06:00..14:00, up to maxCount of them in admin order. Referencing and then immediately
        // releasing them leaves only the extra reference incrementReferenceCounter gives saved
        // blobs in cachedReferencedBlobs, so they stay in memory while the reference cache has
        // room.
        final long startTime = time0 - spanBeforeMillis;
        final long endTime = time0 + spanAfterMillis;
        final LocalIntIdList all = getAllLocalIntIds();
        // The initial capacity is capped at the entry count and at the int range.
        final LocalIntIdList selected = new LocalIntIdList(Math.min(all.size(), (int) Math.min(maxCount, Integer.MAX_VALUE)));
        for (int i = 0, n = all.size(); i < n && selected.size() < maxCount; i++) {
            if (all.getPeriod(i).isAnyTimeCommon(startTime, endTime)) selected.add(all, i);
        }
        if (selected.isEmpty()) return;
        decrementReferenceCounter(incrementReferenceCounter(selected));
    }

    /**
     * Records the start time and the loaded bytes so far; a second start before a stop restarts
     * the recording.
     */
    public synchronized void startRecordingProfileData() {
        profileStartNanos = System.nanoTime();
        profileStartReloadedBytes = reloadedBytes;
    }

    /** Ends the recording started with startRecordingProfileData; without one it does nothing. */
    public synchronized void stopRecordingProfileData() {
        // Long.MIN_VALUE means no recording is running. The report gives the cache list sizes at
        // stop time, not how much they grew.
        if (profileStartNanos == Long.MIN_VALUE) return;
        final long millis = (System.nanoTime() - profileStartNanos) / 1000000L;
        lastRunProfileReport = "time series storage: " + (reloadedBytes - profileStartReloadedBytes) + " bytes loaded in " + millis + " ms, "
                + getCachedLoadedCount() + " blobs loaded in cache, " + getCachedReferencedCount() + " referenced in cache";
        profileStartNanos = Long.MIN_VALUE;
    }

    /** The report of the last finished recording; empty when there was none. */
    public synchronized String getLastRunProfileReport() {
        return lastRunProfileReport;
    }

    /**
     * Lists every entry of every admin, in admin order and, within an admin, in append order; size
     * gives the initial capacity.
     */
    public synchronized LocalIntIdList getAllLocalIntIds() {
        LocalIntIdList res = new LocalIntIdList(size);
        for (int i = 0, n = timeSeriesGroupAdminsSize; i < n; i++) {
            TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
            if (admin != null) {
                final Period[] periods = admin.periods;
                final int[] localIntIds = admin.localIntIds;
                final TimeSeriesGroup timeSeriesGroup = admin.timeSeriesGroup;
                for (int k = 0, m = admin.size; k < m; k++) {
                    res.add(localIntIds[k], timeSeriesGroup, periods[k]);
                }
            }
        }
        return res;
    }

    /**
     * Keeps the entries whose id is in the set, in admin order, limited to groups the queries
     * contain unless the queries are ALL. Ids in the set that no admin holds are silently dropped.
     */
    public synchronized LocalIntIdList getLocalIntIds(IntSet localIntIdSet, TimeSeriesQueries queries) {
        queries.registerNewPlurals();
        LocalIntIdList res = new LocalIntIdList(localIntIdSet.size());
        if (!localIntIdSet.isEmpty()) {
            int minLocalInt = localIntIdSet.getMin();
            int maxLocalInt = localIntIdSet.getMax();
            for (int i = 0, n = timeSeriesGroupAdminsSize; i < n; i++) {
                TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
                if (admin != null && (queries == TimeSeriesQueries.ALL || queries.contains(admin.timeSeriesGroup))) {
                    final Period[] periods = admin.periods;
                    final int[] localIntIds = admin.localIntIds;
                    final TimeSeriesGroup timeSeriesGroup = admin.timeSeriesGroup;
                    for (int k = 0, m = admin.size; k < m; k++) {
                        int localIntId = localIntIds[k];
                        if (localIntId < minLocalInt || localIntId > maxLocalInt || !localIntIdSet.contains(localIntId)) {
                            continue;
                        }
                        res.add(localIntId, timeSeriesGroup, periods[k]);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Looks at sample groups only and keeps the entries whose period equals time..time.
     */
    public synchronized LocalIntIdList getSampleLocalIntIds(long time) {
        LocalIntIdList res = new LocalIntIdList(10);
        for (int i = 0, n = timeSeriesGroupAdminsSize; i < n; i++) {
            TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
            if (admin != null) {
                TimeSeriesGroup timeSeriesGroup = admin.timeSeriesGroup;
                if (timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE) {
                    final Period[] periods = admin.periods;
                    final int[] localIntIds = admin.localIntIds;
                    for (int k = 0, m = admin.size; k < m; k++) {
                        Period period = periods[k];
                        if (period.equals(time, time)) {
                            res.add(localIntIds[k], timeSeriesGroup, periods[k]);
                        }
                    }
                }
            }
        }
        return res;
    }


    //-------------------------------------------------------------------------------
    // scan index arrays
    //-------------------------------------------------------------------------------

    private void scanGroup(TimeSeriesGroup timeSeriesGroup, TimeSeriesQueries allQueries, LocalIntIdList res) {
        // Adds to res the entries of one group that its queries can match. When all queries share
        // one period, entries are first filtered by overlap with it. When they also share a
        // forecast time, a module instance run chain or a run, that filter is final and
        // TimeSeriesQuery.contains is skipped (fullCheck false); otherwise each remaining entry is
        // tested against all queries with its period and the key of its type.
        assert timeSeriesGroup != null;
        assert allQueries != null;
        assert res != null;

        final TimeSeriesQuery[] queries = allQueries.getGroupQueries(timeSeriesGroup);
        assert queries.length > 0;

        final int timeSeriesGroupIndex = timeSeriesGroup.getIndex();
        // Groups beyond the admins, or with a null slot, have no entries.
        if (timeSeriesGroupIndex >= timeSeriesGroupAdminsSize)
            return;
        final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroupIndex];
        if (admin == null)
            return;

        final Period period = TimeSeriesQuery.getCommonPeriod(queries);
        // period == null -> queries.length > 1
        assert period != null || queries.length > 1;

        final Period[] periods = admin.periods;
        final int[] localIntIds = admin.localIntIds;
        assert periods != null;
        assert localIntIds != null;

        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL || timeSeriesType == TimeSeriesType.ANNOTATION) {
            // full check if there is no single common period for all queries (which boolean fullCheck holds)
            final boolean fullCheck = period == null;
            if (fullCheck) {
                for (int i = 0, n = admin.size; i < n; i++) {
                    final Period p = periods[i];
                    if (TimeSeriesQuery.contains(queries, p))
                        res.add(localIntIds[i], timeSeriesGroup, p);
                }
            } else {
                for (int i = 0, n = admin.size; i < n; i++) {
                    final Period p = periods[i];
                    if (period.isAnyTimeCommon(p))
                        res.add(localIntIds[i], timeSeriesGroup, p);
                }
            }
        } else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            // Long.MIN_VALUE means the queries do not share one forecast time.
            final long externalForecastTime = TimeSeriesQuery.getCommonExternalForecastTime(queries);
            // full check if:
            // - there is no single common period for all queries
            // - there are multiple queries with different external forecast/start times
            final boolean fullCheck = period == null || queries.length > 1 && externalForecastTime == Long.MIN_VALUE;
            for (int i = 0, n = admin.size; i < n; i++) {
                final Period p = periods[i];
                // Without a common period every entry is considered, and the full check decides.
                if (period == null || period.isAnyTimeCommon(p)) {
                    final long adminExternalForecastTime = admin.getExternalForecastTime(i);
                    // if the query does not define a external forecast time or external forecast times are identical
                    if (externalForecastTime == Long.MIN_VALUE || adminExternalForecastTime == externalForecastTime) {
                        // if external forecast times are different (and different queries with partly equal period)
                        if (!fullCheck || TimeSeriesQuery.contains(queries, p, adminExternalForecastTime))
                            res.add(localIntIds[i], timeSeriesGroup, p);
                    }
                }
            }
        } else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
            // The common chain lists the task runs whose byte hash codes an entry may carry. NONE,
            // or no common chain, lets every code through to the next test.
            final ModuleInstanceRunChain moduleInstanceRunChain = TimeSeriesQuery.getCommonModuleInstanceRunChain(queries);
            final byte[] taskRunByteHashCodes = admin.taskRunByteHashCodes;
            assert moduleInstanceRunChain != null || queries.length > 1;
            final boolean fullCheck = period == null || moduleInstanceRunChain == null;
            for (int i = 0, n = admin.size; i < n; i++) {
                final Period p = periods[i];
                if (period == null || period.isAnyTimeCommon(p)) {
                    final byte adminTaskRunByteHashCode = taskRunByteHashCodes[i];
                    if (moduleInstanceRunChain == ModuleInstanceRunChain.NONE || moduleInstanceRunChain == null ||
                        moduleInstanceRunChain.containsTaskRunByteHashCode(adminTaskRunByteHashCode)) {
                        if (!fullCheck || TimeSeriesQuery.contains(queries, p, adminTaskRunByteHashCode))
                            res.add(localIntIds[i], timeSeriesGroup, p);
                    }
                }
            }
        } else {
            // (timeSeriesType.isSimulatedForecastingOrTemporary())
            assert timeSeriesType.isSimulatedForecastingOrTemporary();

            final byte[] taskRunByteHashCodes = admin.taskRunByteHashCodes;
            final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = TimeSeriesQuery.getCommonModuleInstanceRunDescriptor(queries);
            // With no common run, commonByteHashCode is never compared, because the null
            // descriptor lets every entry through. A byte hash code has only 256 values, so a
            // matching code selects a candidate rather than proving the run.
            final byte commonByteHashCode = moduleInstanceRunDescriptor == null ? 0 : moduleInstanceRunDescriptor.getTaskRunDescriptor().byteHashCode();
            final boolean fullCheck = period == null || moduleInstanceRunDescriptor == null;
            for (int i = 0, n = admin.size; i < n; i++) {
                final Period p = periods[i];
                if (period == null || period.isAnyTimeCommon(p)) {
                    final byte adminByteHashCode = taskRunByteHashCodes[i];
                    if (moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE || moduleInstanceRunDescriptor == null ||
                        adminByteHashCode == commonByteHashCode) {
                        if (!fullCheck || TimeSeriesQuery.contains(queries, p, adminByteHashCode))
                            res.add(localIntIds[i], timeSeriesGroup, p);
                    }
                }
            }
        }
    }

    /**
     * Returns the local int ids of all blobs of the time series groups with the specified parameter and location
     * whose period has any time in common with the specified period.
     *
     * @param period   of interest
     * @param parameterId  of interest
     * @param locationId   of interest
     * @return list of matching local int ids
     */
    public synchronized LocalIntIdList getLocalIntIds(Period period, String parameterId, String locationId) {
        // Scans every admin. The group must have the parameter id and contain the location, and
        // each entry must overlap the period. The list starts with 5000 slots and is trimmed
        // before it is returned.
        final LocalIntIdList res = new LocalIntIdList(5000);
        for (int i = 0; i < timeSeriesGroupAdminsSize; i++) {
            final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
            if (admin != null) {
                final TimeSeriesGroup timeSeriesGroup = admin.timeSeriesGroup;
                if (TextUtils.equals(timeSeriesGroup.getParameterId(), parameterId)
                    && timeSeriesGroup.containsLocationId(locationId)) {
                    final Period[] periods = admin.periods;
                    final int[] localIntIds = admin.localIntIds;
                    for (int j = 0, n = admin.size; j < n; j++) {
                        final Period p = periods[j];
                        if (period.isAnyTimeCommon(p)) {
                            final int localIntId = localIntIds[j];
                            res.add(localIntId, timeSeriesGroup, p);
                        }
                    }
                }
            }
        }
        res.trimToSize();
        return res;
    }

    public TimeSeriesGroups getTimeSeriesGroups() {
        return storage.getTimeSeriesGroups();
    }

    public TimeSeriesGroup[] getTimeSeriesGroups(String parameterId, String locationId) {
        return storage.getTimeSeriesGroups().getTimeSeriesGroups(parameterId, locationId);
    }


    // --------------------------------------------------------------------------
    // External forecasting query methods
    // --------------------------------------------------------------------------

    /**
     * Returns a unique sorted list of all forecasting start times of the specified external forecasting time series
     * that start time was contained in period and time series blob taskRun is a blob with task run descriptor matching
     * the run stage.
     *
     * @param timeSeriesGroup of interest, can have plural time series groups
     * @param period        containing forecasting start times
     * @param taskRunDescriptor of the currently running simulation
     * @return sorted list of external forecast start times
     */
    public synchronized long[] getExternalForecastTimes(TimeSeriesGroup timeSeriesGroup, Period period, TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        // Collects forecast times within the period from the group and its plural groups. Entries
        // with code 0 come straight from the index; for a what-if task run, entries with that
        // run's code are referenced and their blobs' forecast start times are read. The result is
        // sorted and free of duplicates; for example, 06:00, 00:00, 06:00 gives 00:00, 06:00.
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (period == null)
            throw new IllegalArgumentException("period == null");
        if (timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
            throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING");

        int size = 0;
        // An unindexed group is replaced by the stored equal group, and there are no times when
        // none exists.
        if (timeSeriesGroup.getIndex() == -1) {
            final TimeSeriesGroups groups = storage.getTimeSeriesGroups();
            timeSeriesGroup = groups.get(timeSeriesGroup);
            if (timeSeriesGroup == null)
                return LongArrayUtils.EMPTY_ARRAY;
        }

        // get main and plural admins
        final TimeSeriesGroupAdmin[] admins = getAdmins(timeSeriesGroup);
        long[] res = new long[10];

        // first find all non what if time series runs within the specified interval
        for (int i = 0; i < admins.length; i++) {
            final TimeSeriesGroupAdmin admin = admins[i];
            final byte[] byteHashCodes = admin.taskRunByteHashCodes; // it is faster to store locally
            for (int j = 0, n = admin.size; j < n; j++) {
                // check period
                final long externalForecastTime = admin.getExternalForecastTime(j);
                // Only entries with code 0 count here; keepNewBlobInMemory gives that code to
                // external forecasts that no what-if run wrote.
                if (period.contains(externalForecastTime))
                    if (byteHashCodes[j] == 0) {
                        if (size == res.length)
                            res = LongArrayUtils.ensureCapacity(res, size + 1);
                        res[size] = externalForecastTime;
                        size++;
                    }
            }
        }

        // check if the task run belongs to a what if scenario
        final boolean whatIf = taskRunDescriptor != TaskRunDescriptor.NONE &&
            taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null;
        if (whatIf) {
            // what if scenario, only check task runs related to the current run stage
            final LocalIntIdList localIntIdList = new LocalIntIdList(10); 
            for (int i = 0; i < admins.length; i++)
                scanAdminExternalForecasts(admins[i], localIntIdList, period, taskRunDescriptor);

            // The blobs are referenced only while their start times are read; the finally block
            // releases them even if reading fails.
            if (!localIntIdList.isEmpty()) {
                final TimeSeriesBlob[] timeSeriesBlobs = incrementReferenceCounter(localIntIdList);
                try {
                    // repack response
                    for (int i = 0; i < timeSeriesBlobs.length; i++) {
                        if (size == res.length)
                            res = LongArrayUtils.ensureCapacity(res, size + 1);
                        res[size] = timeSeriesBlobs[i].getExternalForecastingStartTime();
                        size++;
                    }
                } finally {
                    decrementReferenceCounter(timeSeriesBlobs);
                }
            }
        }

        // trim res
        res = LongArrayUtils.resize(res, size);

        // sort & remove duplicates
        Arrays.sort(res);
        res = LongArrayUtils.removeDuplicates(res);
        return res;
    }

    /**
     * Returns the latest external forecast time for the specified time series queries or Long.MIN_VALUE.
     *
     * @param timeSeriesQueries of interest
     * @return the latest external forecast time for the specified time series queries or Long.MIN_VALUE
     */
    public synchronized long getLastExternalForecastTime(TimeSeriesQueries timeSeriesQueries) {
        // Maximum forecast time over all entries of the queried external forecasting groups,
        // including what-if and modifier entries. It is Long.MIN_VALUE when there is none.
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesQueries == null");
        timeSeriesQueries.registerNewPlurals();
        long res = Long.MIN_VALUE;
        for (int i = 0, n = timeSeriesQueries.getTimeSeriesGroupCount(); i < n; i++) {
            final TimeSeriesGroup group = timeSeriesQueries.getTimeSeriesGroups(i);
            if (group.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                // The group's index is used directly, so every queried group must have an index
                // inside the admin array.
                final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[group.getIndex()];
                if (admin != null) {
                    for (int k = 0, m = admin.size; k < m; k++) {
                        final long externalForecastTime = admin.getExternalForecastTime(k);
                        if (externalForecastTime >= res)
                            res = externalForecastTime;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Returns the latest external forecast time of the non modifier external forecasting groups of the
     * specified time series queries that belongs to no what if run, or Long.MIN_VALUE.
     */
    public synchronized long getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(TimeSeriesQueries timeSeriesQueries) {
        // Same maximum, limited to non-modifier groups and to entries with code 0, searched over
        // the whole time axis.
        timeSeriesQueries.registerNewPlurals();
        long res = Long.MIN_VALUE;
        for (int i = 0, n = timeSeriesQueries.getTimeSeriesGroupCount(); i < n; i++) {
            final TimeSeriesGroup group = timeSeriesQueries.getTimeSeriesGroups(i);
            if (group.isModifier() || group.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING) continue;
            final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[group.getIndex()];
            if (admin == null) continue;
            res = Math.max(res, getLastExternalForecastTimeNonWhatIfNonModifier(admin, Period.ANY_TIME));
        }
        return res;
    }

    /**
     * Returns the latest end time for the specified time series queries or Long.MIN_VALUE.
     *
     * @param timeSeriesQueries of interest
     * @return the latest end time for the specified time series queries or Long.MIN_VALUE
     */
    public synchronized long getLastTime(TimeSeriesQueries timeSeriesQueries) {
        // Largest period end over all entries of the queried groups, whatever their type.
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesQueries == null");
        timeSeriesQueries.registerNewPlurals();
        long res = Long.MIN_VALUE;
        for (int i = 0, n = timeSeriesQueries.getTimeSeriesGroupCount(); i < n; i++) {
            final TimeSeriesGroup group = timeSeriesQueries.getTimeSeriesGroups(i);
            final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[group.getIndex()];
            if (admin != null) {
                final Period[] periods = admin.periods;
                for (int k = 0, m = admin.size; k < m; k++) {
                    // end of period
                    final long time = periods[k].getEndTime();
                    if (time >= res)
                        res = time;
                }
            }
        }
        return res;
    }

    /**
     * return the task run descriptor from the last finished run/forecast that can be found in the for time series run
     * requested time series groups.
     *
     * @param timeSeriesQueries Time series queries to get forecast for
     * @return task run descriptor from last forecast, <code>NONE</code> if none can be found
     */
    public synchronized TaskRunDescriptor getLastForecast(TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
        // Takes only the last appended entry of each non-external group, references those blobs,
        // and returns the completed task run with the latest creation time. Because of >=, a tie
        // goes to the later blob in list order. NONE is returned when no blob has a completed task
        // run.
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesQueries == null");

        timeSeriesQueries.registerNewPlurals();

        // find last for each group finished run (latest period)
        final LocalIntIdList localIntIdList = new LocalIntIdList(1);
        for (int i = 0, n = timeSeriesQueries.getTimeSeriesGroupCount(); i < n; i++) {
            final TimeSeriesGroup group = timeSeriesQueries.getTimeSeriesGroups(i);
            if (!group.getTimeSeriesType().isExternal()) {
                final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[group.getIndex()];
                // The last appended entry stands for the group's latest run.
                if (admin != null && admin.size != 0)
                    localIntIdList.add(admin.localIntIds[admin.size - 1], group, admin.periods[admin.size - 1]);
            }
        }

        // get blobs and find the completed task run descriptor with the latest creation time
        final TimeSeriesBlob[] blobs = incrementReferenceCounter(localIntIdList);
        try {
            long creationTime = Long.MIN_VALUE;
            TaskRunDescriptor res = TaskRunDescriptor.NONE;
            for (int i = 0; i < blobs.length; i++) {
                final TimeSeriesBlob blob = blobs[i];
                final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
                if (taskRunDescriptor != TaskRunDescriptor.NONE &&
                    taskRunDescriptor.getStatus().isCompleted() &&
                    taskRunDescriptor.getCreationTime() >= creationTime
                    ) {
                    creationTime = taskRunDescriptor.getCreationTime();
                    res = taskRunDescriptor;
                }
            }
            return res;
        } finally {
            decrementReferenceCounter(blobs);
        }
    }

    /**
     * Returns an array of all available TimeSeriesGroupAdmins for the specified timeSeriesGroup and all of its plural
     * time series group on their turn.  Plural groups with no available admins will not be returned.
     */
    private TimeSeriesGroupAdmin[] getAdmins(TimeSeriesGroup timeSeriesGroup) {
        // Counts first and fills second, so the array has no null slots: the main admin comes
        // first, then the plural admins in plural group order. Plural groups must have an index
        // inside the array.
        assert timeSeriesGroup.getIndex() != -1;

        int size = 0;
        final TimeSeriesGroupAdmin mainAdmin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        if (mainAdmin != null)
            size++;
        for (int i = 0, n = timeSeriesGroup.getPluralGroupsSize(); i < n; i++) {
            final TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(i);
            final TimeSeriesGroupAdmin pluralAdmin = timeSeriesGroupAdmins[pluralGroup.getIndex()];
            if (pluralAdmin != null)
                size++;
        }

        if (size == 0)
            return EMPTY_ADMIN_ARRAY;

        final TimeSeriesGroupAdmin[] res = new TimeSeriesGroupAdmin[size];
        int k = 0;
        if (mainAdmin != null)
            res[k++] = mainAdmin;
        for (int i = 0, n = timeSeriesGroup.getPluralGroupsSize(); i < n; i++) {
            final TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(i);
            final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[pluralGroup.getIndex()];
            if (admin != null)
                res[k++] = admin;
        }
        return res;
    }

    /**
     * Returns the slot at the group's index. The assertions require an indexed group within the
     * used size and a slot belonging to this very group instance.
     */
    private TimeSeriesGroupAdmin getAdmin(TimeSeriesGroup timeSeriesGroup) {
        assert timeSeriesGroup.getIndex() != -1;
        assert timeSeriesGroup.getIndex() < timeSeriesGroupAdminsSize;
        final TimeSeriesGroupAdmin res = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        if (res == null)
            return null;
        assert res.timeSeriesGroup == timeSeriesGroup;
        return res;
    }

    /**
     * Returns -1 for an unknown group or one without an admin, otherwise the admin's method, which
     * is also -1 while no forecast time is stored.
     */
    public synchronized int getExternalForecastTimeCompressionMethod(TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (timeSeriesGroup.getIndex() == -1) {
            final TimeSeriesGroups groups = storage.getTimeSeriesGroups();
            timeSeriesGroup = groups.get(timeSeriesGroup);
            if (timeSeriesGroup == null) {
                return -1;
            }
        }
        assert timeSeriesGroup.getIndex() < timeSeriesGroupAdminsSize;
        final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        if (admin == null)
            return -1;
        return admin.externalForecastTimeCompressionMethod;
    }




    //-----------------------------------------------------------------------------------------------------------------
    // Get last relevant forecast time and get relevant blobs approach
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Returns the last external forecast start time within the search period. Non what if and non modifier runs are
     * checked first, then modifier runs and finally runs of the what if task run descriptor, each only after the
     * result found so far.
     *
     * @param timeSeriesGroup             external forecasting, non modifier TimeSeriesGroup or null
     * @param modifierTimeSeriesGroup     external forecasting, modifier TimeSeriesGroup or null
     * @param searchPeriod                Period to search this forecast time
     * @param whatIfTaskRunDescriptor     Task run descriptor of the what if run
     * @return the last external forecast start time satisfying the search constraints or long min value if none
     *         available.
     * @throws DataStoreException  On error
     */
    public synchronized long getLastExternalForecastTime(TimeSeriesGroup timeSeriesGroup, TimeSeriesGroup modifierTimeSeriesGroup, Period searchPeriod, TaskRunDescriptor whatIfTaskRunDescriptor) throws DataStoreException {
        if (timeSeriesGroup != null && timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
            throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING");
        if (modifierTimeSeriesGroup != null && modifierTimeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
            throw new IllegalArgumentException("modifierTimeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING");
        if (timeSeriesGroup != null && timeSeriesGroup.getIndex() == -1)
            throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
        if (modifierTimeSeriesGroup != null && modifierTimeSeriesGroup.getIndex() == -1)
            throw new IllegalArgumentException("modifierTimeSeriesGroup.getIndex() == -1");
        if (timeSeriesGroup != null && timeSeriesGroup.isModifier())
            throw new IllegalArgumentException("timeSeriesGroup.isModifier()");
        if (modifierTimeSeriesGroup != null && !modifierTimeSeriesGroup.isModifier())
            throw new IllegalArgumentException("!modifierTimeSeriesGroup.isModifier()");

        final TimeSeriesGroupAdmin[] admins = timeSeriesGroup == null ? EMPTY_ADMIN_ARRAY : getAdmins(timeSeriesGroup);
        final TimeSeriesGroupAdmin[] modifierAdmins = modifierTimeSeriesGroup == null ? EMPTY_ADMIN_ARRAY : getAdmins(modifierTimeSeriesGroup);
        // Starts with plain forecasts, meaning non-modifier entries with code 0; it is
        // Long.MIN_VALUE when none lies in the period.
        long res = getLastExternalForecastTimeNonWhatIfNonModifier(admins, searchPeriod);
        assert res <= searchPeriod.getEndTime();

        // nothing later can be found when the end of the search period is reached
        if (res == searchPeriod.getEndTime())
            return res;

        // For example, with a search of 00:00..12:00 and a last plain forecast at 06:00, modifiers
        // are searched from 06:00 plus 1 ms to 12:00, and only a modifier time found there
        // replaces 06:00.
        if (modifierAdmins.length > 0) {
            // check modifier runs within the search period and after the last non modifier run
            final Period modifierSearchPeriod = new Period(Math.max(res + 1L, searchPeriod.getStartTime()), searchPeriod.getEndTime());
            final long modifierExternalForecastTime = getLastExternalForecastTimeWhatIfOrModifier(modifierAdmins, modifierSearchPeriod, TaskRunDescriptor.NONE);
            if (modifierExternalForecastTime != Long.MIN_VALUE)
                res = modifierExternalForecastTime;
        }
        assert res <= searchPeriod.getEndTime();

        if (res == searchPeriod.getEndTime())
            return res;

        // What-if runs are searched in the non-modifier admins only, matched by the run's byte
        // hash code.
        if (admins.length > 0 && whatIfTaskRunDescriptor != TaskRunDescriptor.NONE) {
            // check what if runs within the search period and after the result found so far
            final Period whatIfSearchPeriod = new Period(Math.max(res + 1L, searchPeriod.getStartTime()), searchPeriod.getEndTime());
            final long whatIfExternalForecastTime = getLastExternalForecastTimeWhatIfOrModifier(admins, whatIfSearchPeriod, whatIfTaskRunDescriptor);
            if (whatIfExternalForecastTime != Long.MIN_VALUE)
                res = whatIfExternalForecastTime;
        }

        return res;
    }

    /**
     * Returns the latest external forecast time for the specified task descriptor. This task descriptor can be
     * implemented in multiple time series groups.
     *
     * @param admins                      Array of admins to scan
     * @param searchPeriod                Period to search in
     * @param whatIfTaskRunDescriptor     The what if task run descriptor of the run stage
     * @return The latest external forecast time
     * @throws DataStoreException  On error
     */
    private long getLastExternalForecastTimeWhatIfOrModifier(TimeSeriesGroupAdmin[] admins, Period searchPeriod, TaskRunDescriptor whatIfTaskRunDescriptor) throws DataStoreException {
        // Collects candidate entries in the period, matched by code for a what-if run and taking
        // every entry for NONE. The blobs are then referenced and TimeSeriesBlob picks the latest
        // time among those of the right task run, since a byte code alone can also match other
        // runs.
        if (admins.length == 0)
            return Long.MIN_VALUE;

        final LocalIntIdList localIntIdList = new LocalIntIdList(10);
        for (int i = 0; i < admins.length; i++)
            scanAdminExternalForecasts(admins[i], localIntIdList, searchPeriod, whatIfTaskRunDescriptor);

        // lock blobs and check if any blob can be found
        if (localIntIdList.isEmpty())
            return Long.MIN_VALUE;
        final TimeSeriesBlob[] timeSeriesBlobs = incrementReferenceCounter(localIntIdList);
        try {
            // request the external forecast times with the correct task run descriptors from the blobs in storage
            return TimeSeriesBlob.getLastExternalForecastTime(timeSeriesBlobs, whatIfTaskRunDescriptor);
        } finally {
            decrementReferenceCounter(timeSeriesBlobs);
        }
    }

    /**
     * Adds each entry whose decoded forecast time lies in searchPeriod; for a what-if run, the
     * entry's code must also equal that run's byte hash code. Callers pass only admins of external
     * forecasting groups, which always have a code array.
     */
    private static void scanAdminExternalForecasts(TimeSeriesGroupAdmin admin, LocalIntIdList res, Period searchPeriod, TaskRunDescriptor whatIfTaskRunDescriptor) {
        assert whatIfTaskRunDescriptor == TaskRunDescriptor.NONE || whatIfTaskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null;

        final byte whatIfHashCode = whatIfTaskRunDescriptor == TaskRunDescriptor.NONE ? 0 : whatIfTaskRunDescriptor.byteHashCode();
        final byte[] byteHashCodes = admin.taskRunByteHashCodes; 
        final int[] localIntIds = admin.localIntIds;
        final Period[] periods = admin.periods;
        for (int i = 0, n = admin.size; i < n; i++) {
            final long externalForecastTime;
            if (searchPeriod.contains(externalForecastTime = admin.getExternalForecastTime(i))) {
                if (whatIfTaskRunDescriptor == TaskRunDescriptor.NONE || byteHashCodes[i] == whatIfHashCode) 
                    res.add(localIntIds[i], admin.timeSeriesGroup, periods[i]);
            }
        }
    }


    /**
     * Maximum of the per-admin results below, or Long.MIN_VALUE for no admins.
     */
    private static long getLastExternalForecastTimeNonWhatIfNonModifier(
        TimeSeriesGroupAdmin[] admins, Period searchPeriod) {

        long res = Long.MIN_VALUE;
        for (int i = 0; i < admins.length; i++) {
            TimeSeriesGroupAdmin admin = admins[i];
            long externalForecastTime = getLastExternalForecastTimeNonWhatIfNonModifier(
                admin, searchPeriod);
            if (externalForecastTime > res) {
                res = externalForecastTime;
            }
        }
        return res;
    }

    /**
     * Latest forecast time in the period among entries with code 0, the code keepNewBlobInMemory
     * gives to external forecasts not written by a what-if run.
     */
    private static long getLastExternalForecastTimeNonWhatIfNonModifier(
        TimeSeriesGroupAdmin admin, Period searchPeriod) {

        assert admin.timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;

        long res = Long.MIN_VALUE;
        byte[] byteHashCodes = admin.taskRunByteHashCodes;
        int n = admin.size;
        for (int i = 0; i < n; i++) {
            long externalForecastTime = admin.getExternalForecastTime(i);

            if (searchPeriod.contains(externalForecastTime)
                && byteHashCodes[i] == 0
                && externalForecastTime > res)
                res = externalForecastTime;
        }
        return res;
    }

    public synchronized TimeSeriesBlob[] incrementReferenceCounter(
        LocalIntIdList localIntIds) throws DataStoreException {
        return incrementReferenceCounter(
            localIntIds, TimeSeriesQueries.ALL, TimeSeriesBlob.DIRECT_LOAD_NEVER, null, null);
    }

    public synchronized TimeSeriesBlob[] incrementReferenceCounter(
        LocalIntIdList localIntIds,
        TimeSeriesQueries timeSeriesQueries,
        TimeSeriesBlob.DirectLoadCallBack directLoadCallBack,
        List<TimeSeriesBlob> loadedBlobs,
        List<TimeSeriesGroup> loadedGroups
    ) throws DataStoreException {
        return incrementReferenceCounter(
            localIntIds, timeSeriesQueries, directLoadCallBack, loadedBlobs, loadedGroups, false);
    }

    /**
     * Returns one referenced blob per listed id whose group still has an admin, with blobs already
     * in memory first and blobs newly fetched from storage.get after them. New blobs are
     * registered through keepBlobInMemory. Every returned blob carries one reference that the
     * caller must release with decrementReferenceCounter. With excludeUnsaved, referenced blobs
     * that are not saved are left out, while ids not yet in memory are still requested from the
     * storage.
     */
    public synchronized TimeSeriesBlob[] incrementReferenceCounter(
        LocalIntIdList localIntIds,
        TimeSeriesQueries timeSeriesQueries,
        TimeSeriesBlob.DirectLoadCallBack directLoadCallBack,
        List<TimeSeriesBlob> loadedBlobs,
        List<TimeSeriesGroup> loadedGroups,
        boolean excludeUnsaved
    ) throws DataStoreException {
        if (localIntIds == null)
            throw new IllegalArgumentException("localIntIds == null");
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesBlobQueries == null");
        if (directLoadCallBack == null)
            throw new IllegalArgumentException("directLoadCallBack == null");

        if (localIntIds.isEmpty()) {
            return TimeSeriesBlob.EMPTY_ARRAY;
        }

        timeSeriesQueries.registerNewPlurals();

        // -- Look for the blobs that has already a reference --

        TimeSeriesBlob[] res = new TimeSeriesBlob[localIntIds.size()];
        LocalIntIdList notYetReferencedLocalIntIds = new LocalIntIdList(localIntIds.size());

        int j = 0;
        int n = localIntIds.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesGroup timeSeriesGroup = localIntIds.getTimeSeriesGroup(i);
            TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
            // Ids whose group has no admin are dropped here, so the result can be shorter than the
            // list.
            if (admin != null) {
                int localIntId = localIntIds.getLocalIntId(i);
                IntMap<TimeSeriesBlob> referencedBlobs = admin.referencedBlobs;
                TimeSeriesBlob blob = referencedBlobs == null ? null : referencedBlobs.get(localIntId);

                if (blob == null) {
                    notYetReferencedLocalIntIds.add(localIntIds, i);
                }
                else if (!excludeUnsaved || blob.isSaved()){
                    assert blob.getReferenceCounter() > 0;
                    res[j++] = blob;
                }
            }
        }

        // Free room in the load cache, kept in an array so the callback below can lower it.
        int[] freeCacheSize = new int[]{loadCacheSize - additionalLoadedMemorySize};
        TimeSeriesBlob[] availableBlobs = ObjectArrayUtils.resize(res, j);

        List<TimeSeriesBlob> keepBlobs = new ArrayList<TimeSeriesBlob>(availableBlobs.length);
        List<TimeSeriesGroup> keepGroups = new ArrayList<TimeSeriesGroup>(availableBlobs.length);

        // The loaded bytes of the blobs already in memory are pinned with extra load counts in
        // keepBlobs while the caller's previous load is released, so that release cannot push them
        // out. keepBlobs is released at the end, or on failure.
        incrementLoadCounter(availableBlobs, timeSeriesQueries, keepBlobs, keepGroups);
        decrementLoadCounter(loadedBlobs, loadedGroups);

        // Estimated bytes still needed for the requested parts of the blobs already in memory. The
        // callback compares it with both the whole load cache and the free room.
        final int totalSize = TimeSeriesBlob.getAdditionalLoadMemorySize(availableBlobs, timeSeriesQueries);

        TimeSeriesBlob.DirectLoadCallBack loadCallBack =
            new TimeSeriesBlob.DirectLoadCallBack() {
                @Override
                public boolean load(TimeSeriesBlob blob) {
                    // The estimate is computed once, so a total above the whole load cache refuses
                    // every direct load.
                    if (totalSize > loadCacheSize)
                        return false;
                    // When the remaining free cache is used up, the earlier load cache is released.
                    if (totalSize > freeCacheSize[0]) {
                        int loadedBefore = additionalLoadedMemorySize;
                        clearLoadCache();
                        // Adds back what clearing freed. For example, 3 MB free and 5 MB loaded
                        // before clearing, with 1 MB still pinned afterwards, gives 3 + 5 - 1 = 7
                        // MB free.
                        freeCacheSize[0] += loadedBefore - additionalLoadedMemorySize;
                        if (totalSize > freeCacheSize[0])
                            return false;
                    }
                    // The caller's callback has the final say, and the loaded blob's extra size is
                    // then taken from the free room.
                    if (!directLoadCallBack.load(blob))
                        return false;
                    freeCacheSize[0] -= blob.getAdditionalLoadedMemorySize();
                    return true;
                }
            };

        TimeSeriesBlob[] newBlobs;
        try {
            newBlobs = storage.get(
                systemActivityDescriptors,
                taskRunDescriptors,
                moduleInstanceRunDescriptors,
                modifierDescriptors,
                notYetReferencedLocalIntIds,
                timeSeriesQueries, loadCallBack);
        } catch (DataStoreException e) {
            // On failure, the pins taken above are released before the exception is rethrown.
            decrementLoadCounter(keepBlobs, keepGroups);
            throw e;
        }

        // With j 0 the list of blobs already in memory was empty, so nothing was pinned and
        // returning here leaves no load count behind.
        if (j + newBlobs.length == 0) {
            return TimeSeriesBlob.EMPTY_ARRAY;
        }

        assert !ObjectArrayUtils.containsNull(newBlobs);

        // res was sized for every id, so it is replaced when some ids were dropped or not returned
        // by the storage.
        if (res.length != j + newBlobs.length) {
            TimeSeriesBlob[] timeSeriesBlobs = new TimeSeriesBlob[j + newBlobs.length];
            System.arraycopy(res, 0, timeSeriesBlobs, 0, j);
            res = timeSeriesBlobs;
        }
        if (newBlobs.length > 0)
            System.arraycopy(newBlobs, 0, res, j, newBlobs.length);

        // New blobs enter their admins' maps with reference counter 0; the counter is raised right
        // after.
        for (int i = 0; i < newBlobs.length; i++) {
            TimeSeriesBlob blob = newBlobs[i];
            keepBlobInMemory(blob);
        }

        // Gives every returned blob the caller's reference, and may pin saved blobs in the
        // reference cache. The new load counts go into the caller's lists before the pins are
        // dropped.
        incrementReferenceCounter(res);
        incrementLoadCounter(res, timeSeriesQueries, loadedBlobs, loadedGroups);
        decrementLoadCounter(keepBlobs, keepGroups);

        assert !ObjectArrayUtils.containsNull(res);
        return res;
    }

    /**
     * Follows the chain of merged blobs to the one that replaced this blob. That blob is reused if
     * it is referenced; otherwise the referenced blob with the same id is taken from the admin,
     * and otherwise it is fetched by id. Returns null when the group has no admin or the storage
     * finds no blob.
     */
    public synchronized TimeSeriesBlob incrementReferenceCounter(
        TimeSeriesBlob timeSeriesBlob) throws DataStoreException {

        while (timeSeriesBlob.getMergedBlob() != null)
            timeSeriesBlob = timeSeriesBlob.getMergedBlob();

        if (timeSeriesBlob.getReferenceCounter() > 0) {
            timeSeriesBlob.incrementReferenceCounter();
            return timeSeriesBlob;
        }

        TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
        int localIntId = timeSeriesBlob.getLocalIntId();
        TimeSeriesGroupAdmin groupAdmin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        if (groupAdmin == null)
            return null;
        TimeSeriesBlob res = groupAdmin.referencedBlobs == null ? null : groupAdmin.referencedBlobs.get(localIntId);
        if (res != null) {
            res.incrementReferenceCounter();
            return res;
        }

        LocalIntIdList localIntIds = new LocalIntIdList(1);
        localIntIds.add(localIntId, timeSeriesGroup, timeSeriesBlob.getPeriod());
        TimeSeriesBlob[] referencedBlobs = incrementReferenceCounter(localIntIds);

        if (referencedBlobs.length == 0)
            return null;
        assert referencedBlobs.length == 1;
        return referencedBlobs[0];
    }

    /**
     * Adds the caller's reference, and clears the reference cache when its estimate is over the
     * bound. Only if that brings the estimate back within the bound does each saved blob with no
     * other holder (counter 1 after the caller's increment) get one cache reference. For example,
     * a saved blob fetched for the first time ends with counter 2 and stays in memory after the
     * caller releases it, until the cache is cleared.
     */
    private void incrementReferenceCounter(TimeSeriesBlob[] blobs) {
        for (int i = 0; i < blobs.length; i++) {
            blobs[i].incrementReferenceCounter();
        }

        if (shallowMemorySize > referenceCacheSize) {
            clearReferenceCache();
        }

        if (shallowMemorySize > referenceCacheSize)
            return;

        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];

            if (blob.getReferenceCounter() <= 1 && blob.isSaved()) {
                blob.incrementReferenceCounter();
                cachedReferencedBlobs.add(blob);
            }
        }
    }

    /**
     * Drops the cache's reference from every cached blob; blobs with no other holder leave memory.
     */
    private void clearReferenceCache() {
        TimeSeriesBlob[] blobs = cachedReferencedBlobs.toArray(new TimeSeriesBlob[cachedReferencedBlobs.size()]);
        cachedReferencedBlobs.clear();
        decrementReferenceCounter(blobs);
    }

    /**
     * Releases the load counts held by the cache lists; decrementLoadCounter also empties both
     * lists.
     */
    private void clearLoadCache() {
        decrementLoadCounter(cachedLoadedBlobs, cachedLoadedGroups);
    }

    /**
     * A blob whose counter is already 0 is logged and skipped rather than going negative. A blob
     * that reaches 0 is removed from its admin's maps.
     */
    public synchronized void decrementReferenceCounter(TimeSeriesBlob[] blobs) {
        if (blobs == null)
            throw new IllegalArgumentException("blobs == null");
        if (blobs.length == 0)
            return;
        if (ObjectArrayUtils.containsNull(blobs))
            throw new IllegalArgumentException("ArrayUtils.containsNull(blobs)");

        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            if (blob.getReferenceCounter() == 0) {
                log.warn("LocalDataStore.Warn: Internal data store problem, blob reference counter is 0");
            }
            else {
                blob.decrementReferenceCounter();
                if (blob.getReferenceCounter() == 0) {
                    removeBlobFromMemory(blob);
                }
            }
        }
    }

    /**
     * Registers a blob with counter 0 in its admin's maps, creating both collections for the first
     * such blob, and adds its estimated cost to shallowMemorySize: 4 + 40 +
     * TimeSeriesBlob.SHALLOW_MEMORY_SIZE per blob, plus the fixed collection cost twice on
     * creation. The admin must already exist.
     */
    private void keepBlobInMemory(TimeSeriesBlob blob) {
        assert blob != null;
        assert blob.getReferenceCounter() == 0;
        assert blob.getLoadCounter() == 0;

        TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[blob.getTimeSeriesGroup().getIndex()];
        if (admin.referencedBlobs == null) {
            admin.referencedBlobs = new IntMap<TimeSeriesBlob>();
            shallowMemorySize += BASIC_TREE_MAP_MEM_SIZE;

            admin.sortedReferencedBlobs = new ConcurrentSkipListSet<TimeSeriesBlob>();
            shallowMemorySize += BASIC_TREE_MAP_MEM_SIZE;
        }

        boolean success = admin.sortedReferencedBlobs.add(blob);
        assert success;

        Object o = admin.referencedBlobs.put(blob.getLocalIntId(), blob);
        assert o == null;

        assert admin.sortedReferencedBlobs.size() == admin.referencedBlobs.size();

        shallowMemorySize += 4; // int value;
        shallowMemorySize += 40; // The nodes in the referencedBlobs map
        shallowMemorySize += TimeSeriesBlob.SHALLOW_MEMORY_SIZE;

        referencedBlobsCount++;
    }

    /**
     * Reverses keepBlobInMemory exactly, dropping both collections when the last blob leaves, so
     * the other methods see null again.
     */
    private void removeBlobFromMemory(TimeSeriesBlob blob) {
        assert blob.getLoadCounter() == 0;
        assert blob.getReferenceCounter() == 0;

        TimeSeriesGroupAdmin admin = getAdmin(blob.getTimeSeriesGroup());
        assert admin != null;

        Object o = admin.referencedBlobs.remove(blob.getLocalIntId());
        assert o != null;

        boolean successful = admin.sortedReferencedBlobs.remove(blob);
        assert successful;

        assert admin.sortedReferencedBlobs.size() == admin.referencedBlobs.size();
        if (admin.referencedBlobs.isEmpty()) {
            shallowMemorySize -= BASIC_TREE_MAP_MEM_SIZE;
            admin.sortedReferencedBlobs = null;

            admin.referencedBlobs = null;
            shallowMemorySize -= BASIC_TREE_MAP_MEM_SIZE;
        }

        shallowMemorySize -= 4; // int value;
        shallowMemorySize -= 40; // The nodes in the referencedBlobs map
        shallowMemorySize -= TimeSeriesBlob.SHALLOW_MEMORY_SIZE;

        referencedBlobsCount--;
    }

    /**
     * Checks the write, flushes or merges first when needed, then creates an unsaved blob and
     * returns it with one reference for the caller. When the group's last unsaved blob from the
     * same activity and sample can take the new values, they are merged over it: that blob is
     * cancelled, and the new blob takes its id and its unsavedBlobs slot. A temporary saved last
     * entry covered by the new period is dropped from the index.
     */
    public synchronized TimeSeriesBlob add(
        SystemActivityDescriptor systemActivityDescriptor,
        TaskRunDescriptor taskRunDescriptor,
        String sampleId,
        TimeSeriesGroup timeSeriesGroup,
        long creationTime,
        long expiryTime,
        int synchLevel,
        TimeSeriesArray array
    ) throws DataStoreException {
        if (systemActivityDescriptor == null)
            throw new IllegalArgumentException("systemActivityDescriptor == null");
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("taskRunDescriptor == null");
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (array == null)
            throw new IllegalArgumentException("array == null");

        if (systemActivityDescriptor == SystemActivityDescriptor.NONE) {
            throw new IllegalStateException("system activity can not be none for writing");
        }

        // Completed task runs take no new series unless this has been explicitly allowed.
        if (!addBlobsForCompletedTaskRunsAllowed && taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getStatus().isCompleted()) {
            throw new IllegalStateException("Can not write time series for a completed task run");
        }

        if (addFlushedBlobsToArchiveMetaData && taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.isCompletelySaved()) {
            throw new IllegalStateException("taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.isCompletelySaved()");
        }

        if (timeSeriesGroup.getIndex() == -1) {
            throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
        }

        if (timeSeriesGroup.isModifier())
            throw new IllegalArgumentException("timeSeriesGroup.isModifier()");

        // Simulated series must belong to a task run.
        if (taskRunDescriptor == TaskRunDescriptor.NONE && timeSeriesGroup.getTimeSeriesType().isSimulated())
            throw new IllegalArgumentException("TaskRunDescriptor.NONE not allowed for simulated");

        // A sample id is required for SAMPLE groups and forbidden for all others.
        if (timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE && sampleId == null) {
            throw new IllegalArgumentException("timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE && sampleId == null");
        }

        if (timeSeriesGroup.getValueType() != TimeSeriesValueType.SAMPLE && sampleId != null) {
            throw new IllegalArgumentException("timeSeriesGroup.getValueType() != TimeSeriesValueType.SAMPLE && sampleId != null");
        }

        // Over the memory bound, everything unsaved is flushed. Otherwise, a change of sample id
        // first merges the unsaved blobs by parameter and qualifier, then flushes if more than
        // 1000 unsaved blobs remain.
        if (unsavedBlobsMemorySize > unsavedBlobsMaxMemorySizeBeforeFlush) {
            flush();
        }
        else if (lastWrittenSampleId != null &&
                 sampleId != null &&
                 !TextUtils.equals(lastWrittenSampleId, sampleId)) {

            removeNullsUnsavedBlobsArray();
            mergeParameters();
            mergeQualifiers();

            lastWrittenSampleId = null;

            if (unsavedBlobsSize > 1000) {
                flush();
            }
        }

        if (sampleId != null)
            lastWrittenSampleId = sampleId;

        // A blob id is drawn from the storage even when the write ends up merged into an existing
        // blob.
        int blobId = storage.newBlobId(systemActivityDescriptor);

        int localIntId = -1;
        // By default the new blob is appended at the end of unsavedBlobs.
        int unsavedBlobIndex = unsavedBlobsSize;
        TimeSeriesBlob cancelableUnsavedTimeSeriesBlob = getCancelableUnsavedTimeSeriesBlob(
            timeSeriesGroup,
            systemActivityDescriptor,
            sampleId
        );
        if (cancelableUnsavedTimeSeriesBlob != null) {
            TimeSeriesArray merged = mergeTimesBlobs(array, cancelableUnsavedTimeSeriesBlob, systemActivityDescriptor);
            if (merged != null) {
                // The merged blob reuses the cancelled blob's slot and id; cancelling with false
                // keeps that id out of the released list.
                unsavedBlobIndex = getAdmin(timeSeriesGroup).unsavedBlobsIndex;
                cancelUnsavedTimeSeriesBlob(unsavedBlobIndex, false);
                localIntId = cancelableUnsavedTimeSeriesBlob.getLocalIntId();
                array = merged;

                // A merged blob keeps the later expiry time of the two.
                expiryTime = Math.max(expiryTime, cancelableUnsavedTimeSeriesBlob.getExpiryTime());

                // A requested level of 9 is replaced: by 0 while temporary blobs are being saved,
                // otherwise by the level of the cancelled blob.
                if (synchLevel == 9 && savingTemporaryBlobs)
                    synchLevel = 0;
                if (synchLevel == 9)
                    synchLevel = cancelableUnsavedTimeSeriesBlob.getSynchLevel();
            }
        }

        // A temporary, saved last entry from the same creator whose period the new one covers is
        // removed from the index, so the new blob supersedes it there.
        if (isLastBlobFromAdminRemovable(timeSeriesGroup, systemActivityDescriptor, array.getPeriod())) {
            removeLastBlobAdmin(timeSeriesGroup);
        }

        if (localIntId == -1) {
            localIntId = storage.createLocalIntId();
        }

        // simulated data never expires after the expiry time of its task run
        if (taskRunDescriptor != TaskRunDescriptor.NONE && timeSeriesGroup.getTimeSeriesType().isSimulated())
            expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());

        // guarantee that expiry time of what if runs is never
        //  bigger than the expiry time of the corresponding run
        if (taskRunDescriptor != TaskRunDescriptor.NONE
            && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null)
            expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());

        // The period passed in is a shared Period instance from the storage or from
        // unflushedPeriods, so equal periods are one object.
        TimeSeriesBlob blob = new TimeSeriesBlob(
            localIntId, systemActivityDescriptor, taskRunDescriptor, blobId, sampleId,
            array, addUnflushedPeriodIfAbsent(array.getPeriod()), timeSeriesGroup, creationTime, expiryTime, synchLevel);

        // Only non-temporary blobs mark their task run as having time series.
        if (!blob.isTemporary() && taskRunDescriptor != TaskRunDescriptor.NONE) {
            taskRunDescriptor.markTimeSeriesAvailable();
        }

        // keepNewBlobInMemory appends the index entry and registers the blob with one reference
        // for the unsaved list; the increment after it belongs to the caller.
        keepNewBlobInMemory(blob, unsavedBlobIndex);
        blob.incrementReferenceCounter();

        fireChangeEvent();
        insertOrDeleteListeners.fireChangeEvent();
        return blob;
    }

    private Period addUnflushedPeriodIfAbsent(Period period) {
        Period res = storage.getInternalPeriod(period);
        if (res != null)
            return res;
        return unflushedPeriods.addIfAbsent(period);
    }

    /** adds a modifier for a time series sets */
    public synchronized void addModifier(ModifierDescriptor modifierDescriptor, TaskRunDescriptor taskRunDescriptor, TimeSeriesSets timeSeriesSets,
                                         TimeSeriesModifier timeSeriesModifier, boolean displayUnit) throws DataStoreException {
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
        if (modifierDescriptor == null) throw new IllegalArgumentException("modifier == null");
        if (modifierDescriptor == ModifierDescriptor.NONE) throw new IllegalArgumentException("modifier == ModifierDescriptor.NONE");
        if (timeSeriesModifier == null) throw new IllegalArgumentException("array == null");

        if (timeSeriesSets.isEmpty()) return;
        long creationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        // convert time series from display unit
        UnitConversion displayUnitConversion = timeSeriesSets.get(0).getParameter().getGroup().getDisplayUnitConversion();
        if (displayUnit && displayUnitConversion != null) {
            // Inverts display = stored * multiplier + increment, giving stored = display /
            // multiplier - increment / multiplier. For example, multiplier 100 and increment 0
            // turn a display value of 250 into 2.5.
            float multiplier = 1F / displayUnitConversion.getMultiplier();
            float incrementer = -displayUnitConversion.getIncrement() / displayUnitConversion.getMultiplier();
            timeSeriesModifier = timeSeriesModifier.transform(multiplier, incrementer);
        }
        TimeSeriesGroup[] timeSeriesGroups = getModifierTimeSeriesGroups(timeSeriesSets);
        for (int i = 0; i < timeSeriesGroups.length; i++) {
            TimeSeriesBlob blob = addModifier(modifierDescriptor, taskRunDescriptor, timeSeriesGroups[i], creationTime, timeSeriesModifier);
            if (blob != null) {
                decrementReferenceCounter(new TimeSeriesBlob[]{blob});
            }
        }
    }

    /** returns the modifier time series groups for the time series sets */
    public TimeSeriesGroup[] getModifierTimeSeriesGroups(TimeSeriesSets timeSeriesSets) {
        // find time series groups
        Set<TimeSeriesGroup> res = new HashSet<TimeSeriesGroup>(16);
        // For each set and location the filter is built for the main ensemble member. With one
        // module instance, the modifier group follows directly from the set. With several, the
        // stored non-modifier group decides the module instance, and locations never written are
        // skipped with a warning. getNewOrExistingTimeSeriesGroup then yields the modifier group,
        // creating it when needed, and the set removes duplicates.
        TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();

        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet set = timeSeriesSets.get(i);
            Locations locations = set.getLocations();
            for (int j = 0, m = locations.size(); j < m; j++) {
                Location location = locations.get(j);
                TimeSeriesGroup timeSeriesGroup;

                if (set.getModuleInstanceDescriptors().size() == 1) { // optimized default case
                    filter.apply(set, location, EnsembleMember.MAIN);
                    filter.setModifier(true);
                }
                else {
                    filter.apply(set, location, EnsembleMember.MAIN);
                    filter.setModifier(false);
                    TimeSeriesGroup nonModifierGroup = storage.getTimeSeriesGroups().get(filter);
                    if (nonModifierGroup == null) {
                        log.warn("LocalDataStore.Warn: Can not add modifier for never written time series when module instance set configured in time series set: " + set.getModuleInstanceSet().getId());
                        continue;
                    }
                    filter.apply(nonModifierGroup);
                    filter.setModifier(true);
                }
                timeSeriesGroup = storage.getTimeSeriesGroups().getNewOrExistingTimeSeriesGroup(filter);
                res.add(timeSeriesGroup);
            }
        }

        return res.toArray(new TimeSeriesGroup[res.size()]);
    }

    /** Adds a modifier to the local data store, returns the created blob */
    public synchronized TimeSeriesBlob addModifier(ModifierDescriptor modifierDescriptor, TaskRunDescriptor taskRunDescriptor,
                                                   TimeSeriesGroup timeSeriesGroup, long creationTime, TimeSeriesModifier timeSeriesModifier)
            throws DataStoreException {
        // Applies the same checks and pre-write merge as add, with the location pass included, but
        // never merges into an existing blob. Instead, a second unsaved blob of the same modifier
        // for the group is refused. Creation time must be in whole seconds, and the expiry comes
        // from the descriptor, capped by a what-if run's expiry.
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (timeSeriesGroup == null) throw new IllegalArgumentException("timeSeriesGroup == null");
        if (modifierDescriptor == null) throw new IllegalArgumentException("modifier == null");
        if (modifierDescriptor == ModifierDescriptor.NONE) throw new IllegalArgumentException("modifier == ModifierDescriptor.NONE");
        if (timeSeriesModifier == null) throw new IllegalArgumentException("array == null");
        if (!addBlobsForCompletedTaskRunsAllowed && taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getStatus().isCompleted())
            throw new IllegalStateException("Can not write time series for a completed task run");
        if (addFlushedBlobsToArchiveMetaData && taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.isCompletelySaved())
            throw new IllegalStateException("taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.isCompletelySaved()");
        if (timeSeriesGroup.getIndex() == -1) throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
        if (!timeSeriesGroup.isModifier()) throw new IllegalArgumentException("!timeSeriesGroup.isModifier()");

        if (creationTime % 1000L != 0)
            throw new IllegalArgumentException("creationTime not rounded to whole seconds");

        if (unsavedBlobsMemorySize > unsavedBlobsMaxMemorySizeBeforeFlush) {
            flush();
        }
        else if (lastWrittenModifier != null && lastWrittenModifier != modifierDescriptor) {
            removeNullsUnsavedBlobsArray();
            mergeParameters();
            mergeQualifiers();
            mergeLocations();
            lastWrittenModifier = null;
            if (unsavedBlobsSize > 1000) {
                flush();
            }
        }

        // unsavedBlobsIndex names only the group's last unsaved blob, so the duplicate test looks
        // at that one.
        TimeSeriesGroupAdmin admin = (timeSeriesGroup.getIndex() != -1 && timeSeriesGroup.getIndex() < timeSeriesGroupAdminsSize) ? getAdmin(timeSeriesGroup) : null;
        //No modifier twice for the same time series and modifier descriptor
        if (admin != null && admin.unsavedBlobsIndex != -1 && unsavedBlobs[admin.unsavedBlobsIndex].getModifierDescriptor() == modifierDescriptor)
            throw new IllegalStateException("It is not allowed to add two time series modifiers for the same time series and modifier descriptor");

        int blobId = storage.newBlobId(modifierDescriptor.getSystemActivityDescriptor());
        int localIntId = storage.createLocalIntId();
        long expiryTime = modifierDescriptor.getExpiryTime();
        if (taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null) {
            //Take the minimum of the modifier descriptor expiry time and the task run expiry time
            expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());
        }

        TimeSeriesBlob blob = new TimeSeriesBlob(localIntId, modifierDescriptor.getSystemActivityDescriptor(), taskRunDescriptor, blobId, null,
                                                 modifierDescriptor, timeSeriesModifier,
                                                 addUnflushedPeriodIfAbsent(timeSeriesModifier.getPeriod()),
                                                 timeSeriesGroup, creationTime, expiryTime, modifierDescriptor.getSynchLevel());
        keepNewBlobInMemory(blob, unsavedBlobsSize);
        blob.incrementReferenceCounter();
        fireChangeEvent();
        insertOrDeleteListeners.fireChangeEvent();
        lastWrittenModifier = modifierDescriptor; 
        return blob;
    }


    /**
     * Returns all the modifierDescriptors for the time series (sets) in the archive.
     */
    public synchronized ModifierDescriptor[] getModifierDescriptors(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        // References every blob of the sets' stored modifier groups to read its modifier
        // descriptor, and releases them in finally.
        if (timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
        TimeSeriesQueries queries = getModifierQueries(timeSeriesSets);

        // find modifier descriptors
        Set<ModifierDescriptor> res = new HashSet<ModifierDescriptor>();
        LocalIntIdList localIntIds = getLocalIntIds(queries);
        TimeSeriesBlob[] blobs = incrementReferenceCounter(localIntIds);
        try {
            for (int i = 0; i < blobs.length; i++) {
                TimeSeriesBlob blob = blobs[i];
                ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
                assert modifierDescriptor != ModifierDescriptor.NONE;
                res.add(modifierDescriptor);
            }
        }
        finally {
            decrementReferenceCounter(blobs);
        }

        return res.toArray(new ModifierDescriptor[res.size()]);
    }

    /**
     * Returns the location ids of the time series (sets) that have a modifier for the given modifier descriptor.
     */
    public synchronized Set<String> getModifierLocationIds(TimeSeriesSets timeSeriesSets, ModifierDescriptor modifierDescriptor) throws DataStoreException {
        // The singular groups of each matching blob give the location ids, so a blob merged over
        // several locations reports all of them.
        if (timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
        TimeSeriesQueries queries = getModifierQueries(timeSeriesSets);

        // find location ids
        Set<String> res = new HashSet<String>();
        LocalIntIdList localIntIds = getLocalIntIds(queries);
        TimeSeriesBlob[] blobs = incrementReferenceCounter(localIntIds);
        try {
            for (int i = 0; i < blobs.length; i++) {
                TimeSeriesBlob blob = blobs[i];
                if (blob.getModifierDescriptor() == modifierDescriptor) {
                    TimeSeriesGroup group = blob.getTimeSeriesGroup();
                    for (int j = 0, n = group.getSingularGroupsSize(); j < n; j++) {
                        TimeSeriesGroup singularGroup = group.getSingularGroup(j);
                        res.add(singularGroup.getLocationId());
                    }
                }
            }
        }
        finally {
            decrementReferenceCounter(blobs);
        }

        return res;
    }

    /** Returns the time series modifier queries for all the time series (sets) in the archive */
    private TimeSeriesQueries getModifierQueries(TimeSeriesSets timeSeriesSets) {
        // Same selection as getModifierTimeSeriesGroups, but only modifier groups that are already
        // stored are queried, over all time, and nothing is created.
        TimeSeriesQueries res = new TimeSeriesQueries(10);
        TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();

        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet set = timeSeriesSets.get(i);
            Locations locations = set.getLocations();
            for (int j = 0, m = locations.size(); j < m; j++) {
                Location location = locations.get(j);
                TimeSeriesGroup timeSeriesGroup;

                if (set.getModuleInstanceDescriptors().size() == 1) { // optimized default case
                    filter.apply(set, location, EnsembleMember.MAIN);    
                    filter.setModifier(true);
                }
                else {
                    filter.apply(set, location, EnsembleMember.MAIN);
                    filter.setModifier(false);
                    TimeSeriesGroup nonModifierGroup = storage.getTimeSeriesGroups().get(filter);
                    if (nonModifierGroup == null ) continue;
                    filter.apply(nonModifierGroup);
                    filter.setModifier(true);
                }
                timeSeriesGroup = storage.getTimeSeriesGroups().get(filter);
                if (timeSeriesGroup != null) {
                    res.add(timeSeriesGroup, Period.ANY_TIME);
                }
            }
        }

        return res;
    }

    /**
     * Returns the first time series modifier found for the time series sets and modifier descriptor,
     * optionally converted to display units.
     */
    public synchronized TimeSeriesModifier getFirstTimeSeriesModifier(TimeSeriesSets timeSeriesSets, ModifierDescriptor modifierDescriptor,
                                                                      boolean convertToDisplayUnits) throws DataStoreException {
        // Walks the referenced modifier blobs. For the first blob with this descriptor, the first
        // sub group that the queries contain and whose bytes can be read is converted. Conversion
        // to display units applies multiplier and increment forward, the reverse of addModifier,
        // using the set that has the group's parameter.
        TimeSeriesQueries queries = getModifierQueries(timeSeriesSets);

        LocalIntIdList localIntIds = getLocalIntIds(queries);
        TimeSeriesBlob[] blobs = incrementReferenceCounter(localIntIds);
        try {
            for (int i = 0; i < blobs.length; i++) {
                TimeSeriesBlob blob = blobs[i];
                if (blob.getModifierDescriptor() == modifierDescriptor) {
                    TimeSeriesGroup pluralGroup = blob.getTimeSeriesGroup();
                    for (int j = 0, m = pluralGroup.size(); j < m; j++) {
                        TimeSeriesGroup group = pluralGroup.get(j);
                        if (queries.contains(group)) {
                            // getBytes loads the sub blob on demand; null means it could not be
                            // read, so the next sub group is tried.
                            byte[] bytes = getBytes(blob, j);
                            if (bytes == null) continue;

                            Geometry defaultGeometry = null;
                            TimeSeriesModifier res = blob.toTimeSeriesModifier(group, timeSeriesSets.get(0).getTimeStep(), defaultGeometry,
                                                                               bytes);

                            // convert to display units?
                            if (!convertToDisplayUnits) return res;

                            TimeSeriesSet timeSeriesSet = timeSeriesSets.getFirstWithParameter(group.getParameterId());
                            UnitConversion displayUnitConversion = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
                            if (displayUnitConversion == null) return res;

                            // make a new transformed modifier
                            return res.transform(displayUnitConversion.getMultiplier(), displayUnitConversion.getIncrement());
                        }
                    }
                }
            }
        }
        finally {
            decrementReferenceCounter(blobs);
        }

        return null;
    }

    /**
     * Finds the modifier's blobs through getModifierLocalIntIds, references them, and collects
     * their sub groups.
     */
    public synchronized TimeSeriesGroup[] getModifierTimeSeriesGroups(ModifierDescriptor modifierDescriptor) throws DataStoreException {
        LocalIntIdList localIntIds = getModifierLocalIntIds(new ModifierDescriptor[] { modifierDescriptor });
        TimeSeriesBlob[] blobs = incrementReferenceCounter(localIntIds);
        Set<TimeSeriesGroup> res = new HashSet<TimeSeriesGroup>();
        try {
            for (int i = 0; i < blobs.length; i++) {
                TimeSeriesBlob blob = blobs[i];

                assert blob.getModifierDescriptor() == modifierDescriptor;

                TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
                for (int j = 0, m = timeSeriesGroup.getSingularGroupsSize(); j < m; j++) {
                    res.add(timeSeriesGroup.get(j));
                }
            }
        }
        finally {
            decrementReferenceCounter(blobs);
        }

        return res.toArray(new TimeSeriesGroup[res.size()]);
    }

    /**
     * Returns the group's last unsaved blob only if the same activity wrote it with the same
     * sample id and isBlobCancelable holds. Otherwise it returns null, and add creates a separate
     * blob.
     */
    public synchronized TimeSeriesBlob getCancelableUnsavedTimeSeriesBlob(TimeSeriesGroup timeSeriesGroup,
                                                                          SystemActivityDescriptor creatorSystemActivityDescriptor, String sampleId) {
        if (timeSeriesGroup.getIndex() == -1) return null;
        TimeSeriesGroupAdmin admin = getAdmin(timeSeriesGroup);
        if (admin == null) return null;
        TimeSeriesBlob res = getUnsavedTimeSeriesBlob(admin);
        if (res == null) return null;
        assert admin.lastCreatorSystemActivityDescriptor != null;
        // Other creatorSystemActivityDescriptor?
        if (!admin.lastCreatorSystemActivityDescriptor.equals(creatorSystemActivityDescriptor))
            return null;
        if (!res.sampleIdEquals(sampleId))
            return null;
        if (!isBlobCancelable(res)) return null;
        // All ok, return blob

        assert res.getSystemActivityDescriptor().equals(creatorSystemActivityDescriptor);
        return res;
    }

    /** Returns the last time series blob for the timeSeriesGroup or null if the last blob is flushed or another blob has written for the timeSeriesGroup after that blob */
    private TimeSeriesBlob getUnsavedTimeSeriesBlob(TimeSeriesGroupAdmin admin) {
        if (admin.unsavedBlobsIndex == -1) return null;
        assert admin.unsavedBlobsIndex < unsavedBlobsSize;
        TimeSeriesBlob res = unsavedBlobs[admin.unsavedBlobsIndex];
        assert res != null;
        assert admin.timeSeriesGroup == res.getTimeSeriesGroup();
        assert admin.size > 0 && res.getLocalIntId() == admin.localIntIds[admin.size - 1];
        assert res.getReferenceCounter() > 0;
        assert !res.isSaved();

        return res;
    }

    /**
     * cancels the unsaved blob and decrements the size
     */
    private void cancelUnsavedTimeSeriesBlob(int index, boolean releaseLocalIntId) {
        // Empties slot index, marks the blob saved, drops the unsaved list's reference and removes
        // the blob from the admin maps. If it was the group's last entry, that entry goes too and
        // an admin left empty is dropped. With releaseLocalIntId, an id above maxSavedLocalIntId
        // is queued for reuse.
        TimeSeriesBlob blob = unsavedBlobs[index];
        unsavedBlobs[index] = null;
        assert (blob != null);
        TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
        // Blob must not be saved in archive cache
        assert !blob.isSaved();
        assert isOnlyReferencedBySaveCache(blob);
        blob.markSaved();
        blob.decrementReferenceCounter();
        removeBlobFromMemory(blob);
        if (isLast(blob)) {
            int newSize = removeLastBlobAdmin(timeSeriesGroup);
            if (releaseLocalIntId && blob.getLocalIntId() > maxSavedLocalIntId) {
                releasedLocalIntIds.add(new Integer(blob.getLocalIntId()));
            }
            if (newSize == 0) {
                unsavedBlobsMemorySize -= getAdmin(timeSeriesGroup).getMemUsage();
                removeAdmin(timeSeriesGroup);
            }
        }
        // The 40 subtracted here matches the 40 per blob that keepNewBlobInMemory adds.
        unsavedBlobsMemorySize -= blob.getMemorySize();
        unsavedBlobsMemorySize -= 40;
        assert blob.getReferenceCounter() == 0;
    }

    /**
     * True only for a saved, temporary last entry from the same creator whose period lies inside
     * the new blob's period; for example, last entry 00:00..06:00 and new blob 00:00..12:00.
     */
    private boolean isLastBlobFromAdminRemovable(TimeSeriesGroup timeSeriesGroup, SystemActivityDescriptor creatorSystemActivityDescriptor, Period newBlobPeriod) {
        assert timeSeriesGroup.getIndex() != -1;
        assert timeSeriesGroup.getIndex() < timeSeriesGroupAdminsSize;
        TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        if (admin == null) return false;

        // Last blob must not be unsaved
        if (admin.unsavedBlobsIndex != -1) return false;
        // Last blob must be temporary
        if (!admin.lastBlobTemporary) return false;
        // Must be written by the same creator
        if (!admin.lastCreatorSystemActivityDescriptor.equals(creatorSystemActivityDescriptor)) return false;

        // New period must contain existing blob's period
        assert admin.size > 0;
        Period lastBlobPeriod = admin.periods[admin.size - 1];
        return newBlobPeriod.contains(lastBlobPeriod);
    }

    /** removes/ marks as inactive the last blob for the time series group, returns remaining blob count for the time series group */
    private int removeLastBlobAdmin(TimeSeriesGroup timeSeriesGroup) {
        assert timeSeriesGroup.getIndex() != -1;
        assert timeSeriesGroup.getIndex() < timeSeriesGroupAdminsSize;
        TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        assert admin.size > 0;
        //local int ids
        admin.size--;
        //unsaved blobs
        admin.unsavedBlobsIndex = -1;
        //last blob
        admin.lastCreatorSystemActivityDescriptor = null;
        admin.lastBlobTemporary = false;
        assert size > 0;
        size--;
        // Only size shrinks; the freed slot keeps its values and is counted as one slot of unused
        // capacity.
        unusedAdminMemSize += admin.getMemSize(1);
        return admin.size;
    }

    /** removes the admin for this time series group, usually after call to removeLastBlobAdmin */
    private void removeAdmin(TimeSeriesGroup timeSeriesGroup) {
        assert timeSeriesGroup.getIndex() != -1;
        assert timeSeriesGroup.getIndex() < timeSeriesGroupAdminsSize;
        TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        assert admin.size == 0;
        // Subtracts the whole admin's estimated size from the unused-capacity estimate and empties
        // its slot.
        unusedAdminMemSize -= admin.getMemSize(admin.capacity);
        timeSeriesGroupAdmins[timeSeriesGroup.getIndex()] = null;
    }

    /**
     * Returns the values of the unsaved blob with the new array written over them, or null when
     * the two have to stay separate. That happens for a different external forecast time, a stored
     * size above 256 KB, a cycle group, a gap between the periods, or a result that would not fit
     * in 262,144 bytes. A regular array whose period covers the blob's period replaces the blob
     * outright.
     */
    private TimeSeriesArray mergeTimesBlobs(TimeSeriesArray timeSeriesArray, TimeSeriesBlob timeSeriesBlob, SystemActivityDescriptor creatorSystemActivityDescriptor) {
        assert !timeSeriesBlob.isLoadRequired(TimeSeriesQueries.ALL); // blob must be full loaded
        assert timeSeriesBlob.getSystemActivityDescriptor().equals(creatorSystemActivityDescriptor);
        
        TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
        TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();

        if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            final long timeSeriesArrayForecastStartTime = timeSeriesArray.getForecastTime();
            // An array without a forecast time uses its start time as the forecast time.
            final long forecastTime = timeSeriesArrayForecastStartTime == Long.MIN_VALUE ? timeSeriesArray.getStartTime() : timeSeriesArrayForecastStartTime;
            if (forecastTime != timeSeriesBlob.getExternalForecastingStartTime())
                return null;
        }

        if (isArrayShadowingBlob(timeSeriesArray, timeSeriesBlob))
            return timeSeriesArray;

        if (timeSeriesBlob.getSize() > 0x40000) { // 256KB
            return null;
        }
        if (timeSeriesGroup.getCycleId() != null)
            return null;

        TimeStep timeStep = timeSeriesArray.getTimeStep();
        if (containsGap(timeSeriesArray.getPeriod(), timeSeriesBlob.getPeriod(), timeStep)) {
            return null;
        }

        TimeSeriesArray res;
        // A constant blob stores no bytes; its single value and flag are rebuilt as a one-value
        // array at the blob's start time.
        if (timeSeriesBlob.getBytes(0) == ByteArrayUtils.EMPTY_ARRAY) { // constant blob without bytes

            TimeSeriesArray floatArray = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep, 1);

            // set the constant value and flag of the blob
            final float maxValue = timeSeriesBlob.getMaxValue(0);
            final byte constantFlag = timeSeriesBlob.getConstantFlag(0);
            assert maxValue != Float.NEGATIVE_INFINITY;
            assert constantFlag != -128;
            floatArray.putValue(timeSeriesBlob.getPeriod().getStartTime(), maxValue, constantFlag);
            res = floatArray;
            res.setForecastTime(timeSeriesBlob.getExternalForecastingStartTime());
        } else {

            byte[] bytes = timeSeriesBlob.getBytes(0);
            assert bytes != null;

            res = timeSeriesBlob.toTimeSeriesArray(timeSeriesGroup, timeStep, timeSeriesArray.getRequiredGeometry(), this, bytes);

            assert res != null;
        }
        // values of the time series array override the values of the blob
        res.putAll(timeSeriesArray);
        res.setDefaultValueResolution(timeSeriesArray.getDefaultValueResolution());
        res.setMarshallValueResolution(Math.min(res.getUnmarshalledValueResolution(), timeSeriesArray.getMarshallValueResolution()));
        // Splitting at 262,144 bytes shows whether the merged array still fits in one blob; more
        // than one part means no merge.
        TimeSeriesArray[] subArrays = TimeSeriesUtils.ensureMaxByteSize(res, 262144L);
        if (subArrays.length > 1)
            return null;
        return res;
    }

    /**
     * Only regular series may be replaced outright.
     */
    private static boolean isArrayShadowingBlob(TimeSeriesArray timeSeriesArray, TimeSeriesBlob timeSeriesBlob) {
        if (!timeSeriesArray.getTimeStep().isRegular())
            return false;
        return timeSeriesArray.getPeriod().contains(timeSeriesBlob.getPeriod());
    }

    /**
     * Irregular steps never count as a gap. For a regular step, the gap must be exactly one step;
     * for example, with hourly steps and a gap from 05:00 to 07:00, the step after 05:00 is 06:00,
     * so the blobs stay separate.
     */
    private static boolean containsGap(Period a, Period b, TimeStep timeStep) {
        if (!timeStep.isRegular()) {
            return false;
        }
        Period gap = a.getGap(b);
        if (gap == Period.NEVER) {
            return false;
        }
        return timeStep.nextTime(gap.getStartTime()) != gap.getEndTime();
    }

    /**
     * Writes every unsaved blob except changed modifier blobs. Beforehand it compacts the list,
     * runs the four merge passes and reassigns reusable ids, then sorts by local int id and
     * records the highest saved id. Afterwards the blobs are marked saved, added to archive
     * metadata if enabled, pinned in the load cache and, while there is room, the reference cache,
     * and released from the unsaved list.
     */
    public synchronized void flush() throws DataStoreException {
        removeNullsUnsavedBlobsArray();
        if (unsavedBlobsSize == 0) {
            return;
        }
        mergeParameters();
        mergeQualifiers();
        mergeLocations();
        mergeEnsembleMembers();

        lastWrittenSampleId = null;
        // Ids are reassigned before writing, since the written blobs carry them.
        freeUnusedLocalIntIds();

        // Changed modifier blobs stay unsaved; all other blobs are taken out of the list here.
        TimeSeriesBlob[] blobs = clearUnsavedBlobs();
        if (blobs.length == 0) {
            return;
        }
        Arrays.sort(blobs, TimeSeriesBlob.LOCAL_INT_ID_COMPARATOR);
        // For example, saved ids 12, 15 and 20 with a previous maximum of 18 give 20. Unsaved
        // blobs with ids above it may still be given other ids later.
        maxSavedLocalIntId = Math.max(blobs[blobs.length - 1].getLocalIntId(), maxSavedLocalIntId);

        // Module instance runs are flushed before the blobs are written.
        moduleInstanceRunDescriptors.flush();

        long start = System.currentTimeMillis();
        storage.addAll(blobs);
        long duration = System.currentTimeMillis() - start;
        for (int i = 0; i < blobs.length; i++) {
            blobs[i].markSaved();
        }
        if (addFlushedBlobsToArchiveMetaData) {
            addBlobsToArchiveMetaData(blobs);
        }
        // The load cache is cleared first when the written blobs would push it over its size.
        if (additionalLoadedMemorySize + TimeSeriesBlob.getMemorySize(blobs) > loadCacheSize) {
            clearLoadCache();
        }
        incrementLoadCounter(blobs, TimeSeriesQueries.ALL, null, null);
        if (shallowMemorySize > referenceCacheSize) {
            clearReferenceCache();
        }
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[blob.getTimeSeriesGroup().getIndex()];
            // No written blob is unsaved any more, so its admin's cancel slot is cleared.
            admin.unsavedBlobsIndex = -1;
            if (shallowMemorySize <= referenceCacheSize) {
                blob.incrementReferenceCounter();
                cachedReferencedBlobs.add(blob);
            }
        }
        // Drops the unsaved list's reference; pinned blobs stay in memory and the others leave it.
        decrementReferenceCounter(blobs);
        unflushedPeriods.clear();

        if (log.isDebugEnabled()) {
            log.debug(duration / 1000 + " seconds used for flushing time series blobs");
        }
    }

    /**
     * Splits unsavedBlobs. Changed modifier blobs slide to the front and stay unsaved, with their
     * admins' indices updated and their memory recounted from zero; every other blob is returned
     * for writing, and null slots are dropped.
     */
    private TimeSeriesBlob[] clearUnsavedBlobs() {
        TimeSeriesBlob[] res = new TimeSeriesBlob[unsavedBlobsSize];
        unsavedBlobsMemorySize = 0;
        int j = 0;
        int k = 0;
        for (int i = 0, n = unsavedBlobsSize; i < n; i++) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (blob != null) {
                ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
                if (modifierDescriptor != ModifierDescriptor.NONE && modifierDescriptor.isChanged()) {
                    assert modifierDescriptor != ModifierDescriptor.NONE;
                    unsavedBlobsMemorySize += 40;
                    unsavedBlobsMemorySize += blob.getMemorySize();

                    if (j == i) {// first part of the array
                        j++;
                    } else {
                        TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[blob.getTimeSeriesGroup().getIndex()];
                        if (admin.unsavedBlobsIndex == i) {
                            admin.unsavedBlobsIndex = j;
                        }
                        unsavedBlobs[j++] = blob;
                    }
                } else {
                    res[k++] = blob;
                }
            }
        }
        Arrays.fill(unsavedBlobs, j, unsavedBlobsSize, null);
        unsavedBlobsSize = j;
        return ObjectArrayUtils.resize(res, k);
    }

    /**
     * Compacts unsavedBlobs in place, keeping the order and moving each admin's unsavedBlobsIndex
     * with its blob. Each dropped slot gives back the 4 bytes keepNewBlobInMemory charged for it.
     * For example, [a, null, b] becomes [a, b], and b's admin index changes from 2 to 1.
     */
    private void removeNullsUnsavedBlobsArray() {
        if (unsavedBlobsSize == 0) {
            return;
        }
        int j = 0;
        for (int i = 0, n = unsavedBlobsSize; i < n; i++) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (blob != null) {
                if (j == i) {// first part of the array
                    j++;
                } else {
                    TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[blob.getTimeSeriesGroup().getIndex()];
                    if (admin.unsavedBlobsIndex == i) {
                        admin.unsavedBlobsIndex = j;
                    }
                    unsavedBlobs[j++] = blob;
                }
            }
        }
        Arrays.fill(unsavedBlobs, j, unsavedBlobsSize, null);
        unsavedBlobsMemorySize -= (unsavedBlobsSize - j) * 4;
        unsavedBlobsSize = j;
    }

    /**
     * Only non-temporary blobs of forecast task runs are added; a task run that is already
     * completely saved is an error.
     */
    private static void addBlobsToArchiveMetaData(TimeSeriesBlob[] blobs) throws DataStoreException {
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            if (blob.isTemporary()) {// temporary blobs are not added to the archive metadata

            } else if (blob.getTaskRunDescriptor() == TaskRunDescriptor.NONE) {// no task run

            } else {
                if (blob.getTaskRunDescriptor().isCompletelySaved()) {
                    throw new IllegalStateException("TaskRun completions and archive meta data should be flushed after flushing the time series blobs");
                }
                if (blob.getTaskRunDescriptor().isForecast()) {
                    blob.getTaskRunDescriptor().getArchiveMetaData().addTimeSeriesBlob(blob);
                }
            }
        }
    }

    /**
     * Gives unsaved blobs held only by the unsaved list the lowest free ids. First, each such blob
     * at or above maxSavedLocalIntId gives back its id and leaves the admin maps. Then the
     * collected ids, together with ids released by cancelled blobs, are sorted and handed out in
     * unsavedBlobs order, updating the admin's last entry with the old id and both maps. Leftover
     * ids go back to the storage. For example, blobs 30 and 31 after cancelled ids 25 and 27
     * receive 25 and 27, and 30 and 31 are freed.
     */
    private void freeUnusedLocalIntIds() {
        for (int i = 0, n = unsavedBlobsSize; i < n; i++) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (isLocalIntIdChangeable(blob)) {
                if (blob.getLocalIntId() >= maxSavedLocalIntId) {
                    releasedLocalIntIds.add(new Integer(blob.getLocalIntId()));
                    TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
                    TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
                    boolean successful = admin.sortedReferencedBlobs.remove(blob);
                    assert successful;
                    Object o = admin.referencedBlobs.remove(blob.getLocalIntId());
                    assert o != null;
                }
            }
        }
        if (releasedLocalIntIds.isEmpty()) {
            return;
        }
        int[] sorted = IntArrayUtils.unbox(releasedLocalIntIds.toArray(new Integer[releasedLocalIntIds.size()]));
        releasedLocalIntIds.clear();
        Arrays.sort(sorted);
        int index = 0;
        for (int i = 0, n = unsavedBlobsSize; i < n; i++) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (isLocalIntIdChangeable(blob)) {
                if (blob.getLocalIntId() >= maxSavedLocalIntId) {
                    TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
                    TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
                    int localIntIdIndex = IntArrayUtils.indexOfLast(admin.localIntIds, 0, admin.size, blob.getLocalIntId());
                    assert localIntIdIndex != -1;
                    blob.setLocalIntId(sorted[index++]);
                    admin.localIntIds[localIntIdIndex] = blob.getLocalIntId();

                    boolean successful = admin.sortedReferencedBlobs.add(blob);
                    assert successful;
                    Object o = admin.referencedBlobs.put(blob.getLocalIntId(), blob);
                    assert o == null;
                }
            }
        }
        // free rest of local int ids
        for (int i = sorted.length - 1; i >= index; i--) {
            int localIntId = sorted[i];
            // -1 is not an id, so it is never returned to the storage.
            if (localIntId != -1) {
                storage.freeLocalIntId(localIntId);
            }
        }
    }

    /**
     * A blob is cancelable when it is unsaved, still its group's last entry, held only by the
     * unsaved list, and not a modifier.
     */
    private boolean isBlobCancelable(TimeSeriesBlob blob) {
        return !blob.isSaved() && isLast(blob) && isOnlyReferencedBySaveCache(blob) && blob.getModifierDescriptor() == ModifierDescriptor.NONE;
    }

    /**
     * Compares the blob's id with the id of the group's last appended entry.
     */
    private boolean isLast(TimeSeriesBlob blob) {
        TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
        TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        assert admin != null;
        assert admin.size > 0;
        return admin.localIntIds[admin.size - 1] == blob.getLocalIntId();
    }

    private static boolean isLocalIntIdChangeable(TimeSeriesBlob blob) {
        return !blob.isSaved() && isOnlyReferencedBySaveCache(blob);
    }

    /**
     * Counter 1 means only the unsaved list holds the blob; any caller reference makes it 2 or
     * more.
     */
    private static boolean isOnlyReferencedBySaveCache(TimeSeriesBlob blob) {
        assert !blob.isSaved(); // unsaved blob
        return blob.getReferenceCounter() == 1;
    }

    /**
     * Each pass merges by one key; flush runs the parameter, qualifier, location and ensemble
     * member passes in that order.
     */
    private void mergeEnsembleMembers() {
        mergeParametersQualifiersLocationsOrEnsembleMembers(TimeSeriesBlob.ENSEMBLE_MEMBER_INDEX_COMPARATOR);
    }

    private void mergeLocations() {
        mergeParametersQualifiersLocationsOrEnsembleMembers(TimeSeriesBlob.LOCATION_ID_COMPARATOR);
    }

    private void mergeParameters() {
        mergeParametersQualifiersLocationsOrEnsembleMembers(TimeSeriesBlob.PARAMETER_ID_COMPARATOR);
    }

    private void mergeQualifiers() {
        mergeParametersQualifiersLocationsOrEnsembleMembers(TimeSeriesBlob.QUALIFIER_SET_ID_COMPARATOR);
    }

    /**
     * Merges the unsaved blobs that are mergeable for the given comparator and cancels
     * the unsaved blobs that are replaced by the merged blobs.
     */
    private void mergeParametersQualifiersLocationsOrEnsembleMembers(Comparator<TimeSeriesBlob> comparator) {
        // Marks as processed every unsaved blob that cannot take part: one not held only by the
        // list, with a stored size of 256 KB or more, not mergeable by this key, or no longer its
        // group's last entry. It then repeatedly asks for the next unprocessed blob and its
        // partners, builds merged blobs for groups of two or more, cancels the originals that are
        // not carried over, and puts the new blobs into the freed slots.
        assert comparator == TimeSeriesBlob.PARAMETER_ID_COMPARATOR
                || comparator == TimeSeriesBlob.QUALIFIER_SET_ID_COMPARATOR
                || comparator == TimeSeriesBlob.LOCATION_ID_COMPARATOR
                || comparator == TimeSeriesBlob.ENSEMBLE_MEMBER_INDEX_COMPARATOR;
        // nothing to merge when no unsaved blob has a qualifier
        if (comparator == TimeSeriesBlob.QUALIFIER_SET_ID_COMPARATOR && !TimeSeriesBlob.hasQualifier(unsavedBlobs, 0, unsavedBlobsSize)) {
            return;
        }

        // The processed flags are reused across passes and only reallocated when the array is too
        // short.
        if (unsavedBlobProcessed.length < unsavedBlobsSize) {
            unsavedBlobProcessed = new boolean[unsavedBlobsSize];
        } else {
            Arrays.fill(unsavedBlobProcessed, 0, unsavedBlobsSize, false);
        }

        // Assumes no null slots below unsavedBlobsSize. Flush compacts before merging, and
        // every merge pass compacts at its end.
        updateUnsavedBlobsLocationIds();
        calculateUnsavedBlobsLocationRepeatCounts();

        for (int i = 0; i < unsavedBlobsSize; i++) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (blob == null) {
                unsavedBlobProcessed[i] = true;
            } else {
                assert !blob.isSaved();
                if (!isOnlyReferencedBySaveCache(blob)
                        || blob.getSize() >= 262144
                        || !blob.isMergeable(comparator)
                        || !isLast(blob)) {
                    unsavedBlobProcessed[i] = true;
                }
            }
        }

        int[] mergeableBlobIndices = new int[unsavedBlobsSize];
        int firstIndex = -1;
        while (true) {
            // The search starts just after the previous first blob, so each blob starts at most
            // one group.
            int count = getMergeableBlobIndices(comparator, mergeableBlobIndices, firstIndex + 1);
            if (count == 0) {
                break;
            }
            firstIndex = mergeableBlobIndices[0];
            unsavedBlobProcessed[firstIndex] = true; // begin index of mergeableBlobIndices is processed
            // A blob without a partner is simply done.
            if (count == 1) {
                continue;
            }
            TimeSeriesBlob[] mergeableBlobs = new TimeSeriesBlob[count];
            mergeableBlobs[0] = unsavedBlobs[firstIndex];
            for (int i = 1; i < count; i++) {
                int index = mergeableBlobIndices[i];
                mergeableBlobs[i] = unsavedBlobs[index];
                unsavedBlobProcessed[index] = true;
            }
            TimeSeriesBlob[] mergedBlobs = createMergedBlobs(mergeableBlobs, comparator);

            int[] freeIndices = new int[count];
            int freeIndexCount = 0;
            for (int i = 0; i < count; i++) {
                int unsavedBlobIndex = mergeableBlobIndices[i];
                TimeSeriesBlob blob = unsavedBlobs[unsavedBlobIndex];
                // Blobs returned unchanged by createMergedBlobs keep their slot; the others are
                // cancelled and their ids queued for reuse.
                if (!ObjectArrayUtils.containsReference(mergedBlobs, blob)) {
                    cancelUnsavedTimeSeriesBlob(unsavedBlobIndex, true);
                    freeIndices[freeIndexCount++] = unsavedBlobIndex;
                }
            }
            int j = 0;
            for (int i = 0; i < mergedBlobs.length; i++) {
                TimeSeriesBlob blob = mergedBlobs[i];
                // New merged blobs still have counter 0, and each takes one freed slot; the
                // assertion allows at most one new blob per freed slot.
                if (blob.getReferenceCounter() == 0) {
                    keepNewBlobInMemory(blob, freeIndices[j++]);
                    assert j <= freeIndexCount;
                }
            }
        }
        // The merged blobs may leave freed slots empty, so the list is compacted again.
        removeNullsUnsavedBlobsArray();
    }

    /**
     * Caches each unsaved blob's location id for the scans below; the array only ever grows.
     */
    private void updateUnsavedBlobsLocationIds() {
        if (unsavedBlobsLocationIds.length < unsavedBlobsSize) {
            unsavedBlobsLocationIds = new String[unsavedBlobsSize];
        }
        String[] unsavedBlobsLocationIds = this.unsavedBlobsLocationIds;
        for (int i = 0, n = unsavedBlobsSize; i < n; i++) {
            unsavedBlobsLocationIds[i] = unsavedBlobs[i].getTimeSeriesGroup().getLocationId();
        }
    }

    /**
     * Works backward: for every unsaved blob counts how many directly following unsaved blobs
     * have the same location id (compared by reference).
     */
    private void calculateUnsavedBlobsLocationRepeatCounts() {
        if (unsavedBlobsLocationRepeatCounts.length < unsavedBlobsSize) {
            unsavedBlobsLocationRepeatCounts = new int[unsavedBlobsSize];
        }
        String[] unsavedBlobsLocationIds = this.unsavedBlobsLocationIds;
        int[] unsavedBlobsLocationRepeatCounts = this.unsavedBlobsLocationRepeatCounts;
        String locationId = null;
        int count = 0;
        // For example, location ids A, A, B, B, B give counts 1, 0, 2, 1, 0. Ids are compared by
        // reference, so equal strings held in different instances count as different locations.
        for (int i = unsavedBlobsSize - 1; i >= 0; i--) {
            String newLocationId = unsavedBlobsLocationIds[i];
            if (newLocationId == locationId) {
                count++;
            } else {
                count = 0;
                locationId = newLocationId;
            }
            unsavedBlobsLocationRepeatCounts[i] = count;
        }
    }

    /**
     * Fills res with the index of the first unprocessed blob from firstIndex onward and of every
     * later blob mergeable with it, and returns the count. For the parameter, qualifier and
     * ensemble member passes, runs of other location ids are skipped in one step. For the location
     * pass, one blob is taken per run of a location id.
     */
    private int getMergeableBlobIndices(Comparator<TimeSeriesBlob> comparator, int[] res, int firstIndex) {
        assert comparator == TimeSeriesBlob.PARAMETER_ID_COMPARATOR
                || comparator == TimeSeriesBlob.QUALIFIER_SET_ID_COMPARATOR
                || comparator == TimeSeriesBlob.LOCATION_ID_COMPARATOR
                || comparator == TimeSeriesBlob.ENSEMBLE_MEMBER_INDEX_COMPARATOR;
        int k = 0;
        TimeSeriesBlob firstBlob = null;
        String firstBlobLocationId = null;
        boolean[] unsavedBlobProcessed = this.unsavedBlobProcessed;
        TimeSeriesBlob[] unsavedBlobs = this.unsavedBlobs;
        int n = unsavedBlobsSize;
        for (int i = firstIndex; i < n; i++) {
            // When not merging on locationId, skip the blobs of a locationId other than the first one
            if (comparator != TimeSeriesBlob.LOCATION_ID_COMPARATOR
                    && firstBlobLocationId != null && firstBlobLocationId != unsavedBlobsLocationIds[i]) {
                // Jumps past the rest of this run of another location id, and the loop's i++ lands
                // on the next run.
                i += unsavedBlobsLocationRepeatCounts[i];
                continue;
            }
            if (unsavedBlobProcessed[i]) continue;
            TimeSeriesBlob blob = unsavedBlobs[i];
            assert blob != null;
            if (firstBlob == null) {
                firstBlob = blob;
                firstBlobLocationId = blob.getTimeSeriesGroup().getLocationId();
                res[k++] = i;
                // Skip ahead to the next locationId
                if (comparator == TimeSeriesBlob.LOCATION_ID_COMPARATOR)
                    i += unsavedBlobsLocationRepeatCounts[i];
                continue;
            }
            if (blob.isMergeable(firstBlob, comparator)) {
                res[k++] = i;
                // Skip ahead to the next locationId
                if (comparator == TimeSeriesBlob.LOCATION_ID_COMPARATOR)
                    i += unsavedBlobsLocationRepeatCounts[i];
            }
        }
        return k;
    }

    private TimeSeriesBlob[] createMergedBlobs(TimeSeriesBlob[] blobs, Comparator<TimeSeriesBlob> comparator) {
        if (comparator == TimeSeriesBlob.ENSEMBLE_MEMBER_INDEX_COMPARATOR) {
            return createMergedBlobsEnsembleMembers(blobs);
        } else {
            // Either merge on removing locationId, parameterId, or qualifier set.
            return createMergedBlobsParameterQualifierOrLocation(blobs, comparator);
        }
    }

    /**
     * Sorts by the key and lets TimeSeriesBlob group the sorted blobs into packed ids. For each
     * packed id it either keeps the single blob or builds one merged blob over a combined group.
     * The number of blobs taken is the combined group's size divided by the first blob's group
     * size; for example, 6 series over 2 series per group means 3 blobs.
     */
    private TimeSeriesBlob[] createMergedBlobsParameterQualifierOrLocation(TimeSeriesBlob[] blobs, Comparator<TimeSeriesBlob> comparator) {
        assert !ObjectArrayUtils.containsNull(blobs);
        // sort blobs on locationId, parameterId, or qualifierIds
        TimeSeriesBlob[] sortedBlobs = new TimeSeriesBlob[blobs.length];
        SortUtils.sort(blobs, sortedBlobs, 0, blobs.length, comparator);

        // Per packedId ...
        String[] packedIds = TimeSeriesBlob.packParameterQualifierOrLocationIds(sortedBlobs, comparator);
        TimeSeriesBlob[] res = new TimeSeriesBlob[packedIds.length];

        int k = 0; // sortedBlobs index
        for (int i = 0; i < packedIds.length; i++) {
            String packedId = packedIds[i];
            if (!ParameterQualifierSetLocationIdsCompressUtils.isPacked(packedId)) {
                res[i] = sortedBlobs[k++]; // this one can not be merged
            } else {
                TimeSeriesBlob firstBlob = sortedBlobs[k];
                TimeSeriesGroup firstTimeSeriesGroup = firstBlob.getTimeSeriesGroup();
                // merge multiple time series in to one with one or more group
                TimeSeriesGroup group = firstBlob.createTimeSeriesGroupForParameterQualifierOrLocationId(packedId, comparator);
                TimeSeriesGroup sharedTimeSeriesGroup = storage.getTimeSeriesGroups().ensureInternalTimeSeriesGroup(group);

                TimeSeriesBlob[] mergeableBlobs = new TimeSeriesBlob[sharedTimeSeriesGroup.size() / firstTimeSeriesGroup.size()];
                System.arraycopy(sortedBlobs, k, mergeableBlobs, 0, mergeableBlobs.length);
                Period joinedPeriod = addUnflushedPeriodIfAbsent(TimeSeriesBlob.getJoinedPeriod(mergeableBlobs));

                // The merged blob gets a new id from the storage and a shared joined period.
                TimeSeriesBlob mergedBlob = new TimeSeriesBlob(storage.createLocalIntId(), sharedTimeSeriesGroup, mergeableBlobs, joinedPeriod);
                res[i] = mergedBlob; // one of the new blobs with a combined time
                // series group
                k += mergeableBlobs.length; // increment k to start with the next
                // packedId
            }
        }

        assert k == sortedBlobs.length;
        return res;
    }

    /**
     * Same scheme by ensemble member ranges: a range of one member keeps its blob, and a wider
     * range gets a group created for that range of members.
     */
    private TimeSeriesBlob[] createMergedBlobsEnsembleMembers(TimeSeriesBlob[] blobs) {
        assert !ObjectArrayUtils.containsNull(blobs);
        // sort blobs on ensemble member index
        TimeSeriesBlob[] sortedBlobs = new TimeSeriesBlob[blobs.length];
        SortUtils.sort(blobs, sortedBlobs, 0, blobs.length, TimeSeriesBlob.ENSEMBLE_MEMBER_INDEX_COMPARATOR);

        // Per ensemble member range ...
        IntRange[] ensembleMemberRanges = TimeSeriesBlob.getMergeableEnsembleMemberRanges(sortedBlobs);
        TimeSeriesBlob[] res = new TimeSeriesBlob[ensembleMemberRanges.length];

        int k = 0; // sortedBlobs index
        for (int i = 0; i < ensembleMemberRanges.length; i++) {
            IntRange ensembleMemberRange = ensembleMemberRanges[i];
            if (ensembleMemberRange.size() == 1) {
                res[i] = sortedBlobs[k++]; // this one can not be merged
            } else {
                TimeSeriesBlob firstBlob = sortedBlobs[k];
                TimeSeriesGroup firstTimeSeriesGroup = firstBlob.getTimeSeriesGroup();
                // merge multiple time series in to one with one or more group
                TimeSeriesGroup group = firstBlob.getTimeSeriesGroup().createForEnsembleMemberRange(ensembleMemberRange.getMinInt(),
                        ensembleMemberRange.getMaxInt());
                TimeSeriesGroup sharedTimeSeriesGroup = storage.getTimeSeriesGroups().ensureInternalTimeSeriesGroup(group);

                TimeSeriesBlob[] mergeableBlobs = new TimeSeriesBlob[sharedTimeSeriesGroup.size() / firstTimeSeriesGroup.size()];
                System.arraycopy(sortedBlobs, k, mergeableBlobs, 0, mergeableBlobs.length);
                Period joinedPeriod = addUnflushedPeriodIfAbsent(TimeSeriesBlob.getJoinedPeriod(mergeableBlobs));
                TimeSeriesBlob mergedBlob = new TimeSeriesBlob(storage.createLocalIntId(), sharedTimeSeriesGroup, mergeableBlobs, joinedPeriod);
                res[i] = mergedBlob; // one of the new blobs with a combined time
                // series group
                k += mergeableBlobs.length; // increment k to start with the next
                // ensemble member range
            }
        }

        assert k == sortedBlobs.length;
        return res;
    }

    /**
     * Appends the index entry with the task run code for the type: 0 for external historical and
     * annotation, the what-if run's code or 0 for external forecasts, and the task run's code
     * otherwise. It then registers the blob with one reference for the unsaved list, stores it at
     * unsavedBlobIndex and charges unsavedBlobsMemorySize: 4 per new slot, 40 plus the blob's
     * size, and the admin's whole usage when this is the group's first entry.
     */
    private void keepNewBlobInMemory(TimeSeriesBlob blob, int unsavedBlobIndex) {
        TimeSeriesType timeSeriesType = blob.getTimeSeriesGroup().getTimeSeriesType();
        byte taskRunByteHashCode;
        if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL || timeSeriesType == TimeSeriesType.ANNOTATION)
            taskRunByteHashCode = 0;
        else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            TaskRunDescriptor createTaskRunDescriptor = blob.getTaskRunDescriptor();
            boolean whatIf = createTaskRunDescriptor != TaskRunDescriptor.NONE
                    && createTaskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null;
            taskRunByteHashCode = whatIf ? createTaskRunDescriptor.byteHashCode() : 0;
        } else
            taskRunByteHashCode = blob.getTaskRunDescriptor().byteHashCode();
        extendTimeSeriesGroupAdmin(blob.getTimeSeriesGroup(), blob.getLocalIntId(),
                blob.getPeriod(), blob.getExternalForecastingStartTime(), taskRunByteHashCode,
                blob.isTemporary(), blob.getSystemActivityDescriptor());
        keepBlobInMemory(blob);
        blob.incrementReferenceCounter();
        assert !blob.isLoadRequired(TimeSeriesQueries.ALL);
        assert !blob.isSaved();
        assert unsavedBlobIndex <= unsavedBlobsSize;
        TimeSeriesGroupAdmin admin = getAdmin(blob.getTimeSeriesGroup());
        // Assign to blob array
        if (unsavedBlobIndex == unsavedBlobsSize) {
            // An index equal to the current size appends; any smaller index must be a freed slot.
            unsavedBlobsSize++;
            unsavedBlobs = ObjectArrayUtils.ensureCapacity(unsavedBlobs, unsavedBlobsSize);
            unsavedBlobsMemorySize += 4;
        }
        assert unsavedBlobs[unsavedBlobIndex] == null;
        unsavedBlobs[unsavedBlobIndex] = blob;

        if (admin.size == 1) // add size of admin on first blob of each time series group
            unsavedBlobsMemorySize += admin.getMemUsage();
        admin.unsavedBlobsIndex = unsavedBlobIndex;

        unsavedBlobsMemorySize += 40;
        unsavedBlobsMemorySize += blob.getMemorySize();
    }

    /**
     * Pins the blobs' loaded bytes, releases the caller's previous load, and loads what the
     * queries still need, clearing the load cache first if the load would overflow it. It then
     * records the new load counts in the caller's lists and finally drops the pins. Every blob
     * must already be referenced by the caller.
     */
    public synchronized void load(TimeSeriesBlob[] blobs,
                                  TimeSeriesQueries timeSeriesQueries,
                                  List<TimeSeriesBlob> loadedBlobs,
                                  List<TimeSeriesGroup> loadedGroups) throws DataStoreException {
        if (blobs == null)
            throw new IllegalArgumentException("blobs == null");
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesBlobQueries == null");
        timeSeriesQueries.registerNewPlurals();
        if (blobs.length == 0) {
            decrementLoadCounter(loadedBlobs, loadedGroups);
            return;
        }
        for (int i = 0; i < blobs.length; i++) {
            if (blobs[i].getReferenceCounter() == 0)
                throw new IllegalArgumentException("Invalid reference to blob object:" + blobs[i]);
        }

        List<TimeSeriesBlob> keepBlobs = new ArrayList<TimeSeriesBlob>(blobs.length);
        List<TimeSeriesGroup> keepGroups = new ArrayList<TimeSeriesGroup>(blobs.length);
        incrementLoadCounter(blobs, timeSeriesQueries, keepBlobs, keepGroups); // keep the already loaded bytes while loading
        decrementLoadCounter(loadedBlobs, loadedGroups); // release the previously loaded bytes
        TimeSeriesBlob[] loadRequiredBlobs = TimeSeriesBlob.getLoadRequiredBlobs(blobs, timeSeriesQueries);
        int sizeStillToLoad = TimeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(loadRequiredBlobs, timeSeriesQueries, loadCacheSize);
        if (additionalLoadedMemorySize + sizeStillToLoad > loadCacheSize)
            clearLoadCache();
        try {
            loadFromStorage(loadRequiredBlobs, timeSeriesQueries);
            incrementLoadCounter(blobs, timeSeriesQueries, loadedBlobs, loadedGroups);
        } finally {
            decrementLoadCounter(keepBlobs, keepGroups);
        }
    }

    /**
     * Blobs must be LoadRequired by timeSeriesQueries
     */
    private void loadFromStorage(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
        // NOTE this method is called by load(..) from a synchronized block so
        // this method also is from a synchronized block
        // Determine bytes to be loaded from other storage

        // When loading everything for these blobs fits into the load cache, load everything now,
        // as this is likely to speed up later loading.

        int requiredBytes = TimeSeriesBlob.getAdditionalLoadMemorySize(blobs, timeSeriesQueries);
        // Extra bytes needed to load the whole blobs instead of only the queried parts; it is 0
        // when the queries are ALL.
        int extraRequiredBytesToLoadAll = timeSeriesQueries == TimeSeriesQueries.ALL
                ? 0 : TimeSeriesBlob.getAdditionalLoadMemorySize(blobs, TimeSeriesQueries.ALL) - TimeSeriesBlob.getAdditionalLoadMemorySize(blobs, timeSeriesQueries);
        TimeSeriesBlob[] loadBlobs;
        TimeSeriesQueries loadTimeSeriesQueries;
        // For example, with a load cache of 20 MB, 4 MB needed and 6 MB more for the whole blobs,
        // 10 MB fits, so everything is loaded. When more than the cache is needed over several
        // blobs, only as many blobs as fit are loaded; otherwise the queried parts are loaded as
        // asked.
        if (requiredBytes + extraRequiredBytesToLoadAll < loadCacheSize) {
            // Load all from storage
            loadBlobs = blobs;
            loadTimeSeriesQueries = TimeSeriesQueries.ALL;
        } else if (requiredBytes > loadCacheSize && blobs.length > 1) {
            // Load only the part that fits into the load cache
            loadBlobs = TimeSeriesBlob.getLoadableTillByteCount(blobs, timeSeriesQueries, loadCacheSize);
            loadTimeSeriesQueries = timeSeriesQueries;
        } else {
            loadBlobs = blobs;
            loadTimeSeriesQueries = timeSeriesQueries;
        }

        // Stage all data to memory
        reloadedBytes += TimeSeriesBlob.getAdditionalLoadMemorySize(loadBlobs, loadTimeSeriesQueries);
        storage.loadBytes(loadBlobs, loadTimeSeriesQueries);
    }

    /**
     * Only saved blobs are counted. For each sub blob whose bytes are present, the load cache
     * takes the first load count: it adds the bytes' size, the blob's shallow load size on its
     * first counted sub blob and 8 for the list entry, plus a reference and a cachedLoadedBlobs
     * entry. When result lists are given and the queries contain the sub group, another load count
     * and reference are recorded there for the caller.
     */
    private void incrementLoadCounter(TimeSeriesBlob[] blobs,
                                      TimeSeriesQueries timeSeriesQueries,
                                      List<TimeSeriesBlob> loadedBlobs,
                                      List<TimeSeriesGroup> loadedGroups) {
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            if (!blob.isSaved()) {
                continue;
            }
            TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
            int n = timeSeriesGroup.size();
            for (int j = 0; j < n; j++) {
                TimeSeriesGroup group = timeSeriesGroup.get(j);
                byte[] bytes = blob.getBytes(j);
                if (bytes == null)
                    continue;
                if (blob.getLoadCounter(j) == 0) {
                    if (blob.getLoadCounter() == 0) {
                        additionalLoadedMemorySize += blob.getAdditionalLoadShallowMemorySize();
                    }
                    additionalLoadedMemorySize += 8;
                    additionalLoadedMemorySize += MemorySizeUtils.sizeOf(blob.getBytes(j));
                    blob.incrementReferenceCounter();
                    blob.incrementLoadCounter(j);
                    cachedLoadedBlobs.add(blob);
                    cachedLoadedGroups.add(group);
                }
                if (loadedBlobs != null && timeSeriesQueries.contains(blob, group)) {
                    loadedBlobs.add(blob);
                    loadedGroups.add(group);
                    blob.incrementReferenceCounter();
                    blob.incrementLoadCounter(j);
                    additionalLoadedMemorySize += 8;
                }
            }
        }
    }

    /**
     * Undoes one load count and one reference per list entry. The bytes are subtracted when a sub
     * blob's last count goes, and the shallow size when the blob's last count goes. Blobs no
     * longer referenced are removed from memory, and both lists are emptied. A null list is
     * ignored.
     */
    private void decrementLoadCounter(List<TimeSeriesBlob> blobs, List<TimeSeriesGroup> groups) {
        if (blobs == null)
            return;
        for (int i = 0, n = blobs.size(); i < n; i++) {
            TimeSeriesBlob blob = blobs.get(i);
            int subBlobIndex = blob.getIndex(groups.get(i));
            if (blob.getLoadCounter(subBlobIndex) == 1) {
                additionalLoadedMemorySize -= MemorySizeUtils.sizeOf(blob.getBytes(subBlobIndex));
            }
            blob.decrementLoadCounter(subBlobIndex);
            if (blob.getLoadCounter() == 0) {
                additionalLoadedMemorySize -= blob.getAdditionalLoadShallowMemorySize();
            }
            blob.decrementReferenceCounter();
            if (blob.getReferenceCounter() == 0) {
                removeBlobFromMemory(blob); // free data
            }
        }
        additionalLoadedMemorySize -= 8 * blobs.size();
        blobs.clear();
        groups.clear();
    }

    /**
     * Checks without the lock, then loads under it. The estimate compares the needed bytes with
     * the whole load cache, not with its free part.
     */
    public boolean loadWhenNotExceedingCacheSize(TimeSeriesBlob[] blobs,
                                                 TimeSeriesQueries timeSeriesQueries,
                                                 List<TimeSeriesBlob> loadedBlobs,
                                                 List<TimeSeriesGroup> loadedGroups) throws DataStoreException {
        if (isExceedingCacheSize(blobs, timeSeriesQueries))
            return false;
        load(blobs, timeSeriesQueries, loadedBlobs, loadedGroups);
        return true;
    }

    public boolean isExceedingCacheSize(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries) {
        return TimeSeriesBlob.getAdditionalLoadMemorySize(blobs, timeSeriesQueries) > loadCacheSize;
    }

    public int getLoadCacheSize() {
        return loadCacheSize;
    }

    /**
     * Affects only later decisions; bytes already cached are not released.
     */
    public void setLoadCacheSize(int loadCacheSize) {
        this.loadCacheSize = loadCacheSize;
    }

    public int getReferenceCacheSize() {
        return referenceCacheSize;
    }

    public void setReferenceCacheSize(int referenceCacheSize) {
        this.referenceCacheSize = referenceCacheSize;
    }

    public int getUnsavedBlobsMaxMemorySizeBeforeFlush() {
        return unsavedBlobsMaxMemorySizeBeforeFlush;
    }

    public void setUnsavedBlobsMaxMemorySizeBeforeFlush(int unsavedBlobsMaxMemorySizeBeforeFlush) {
        this.unsavedBlobsMaxMemorySizeBeforeFlush = unsavedBlobsMaxMemorySizeBeforeFlush;
    }

    /**
     * Returns the sub blob's bytes, loading them when absent. It returns null for blobs whose load
     * failed, for deleted blobs, and when the load fails. The first read takes no lock, for the
     * common case where the bytes are present.
     */
    public byte[] getBytes(TimeSeriesBlob timeSeriesBlob, int subBlobIndex) {
        if (timeSeriesBlob.isLoadFailed())
            return null;
        if (timeSeriesBlob.isDeleted())
            return null;
        byte[] res = timeSeriesBlob.getBytes(subBlobIndex);
        if (res != null)
            return res;

        // synchronized because other thread may have replaced the cache by a newly loaded cache
        synchronized (this) {
            res = timeSeriesBlob.getBytes(subBlobIndex);
            if (res != null)
                return res;
        }
        // load single timeSeries
        TimeSeriesQueries queries = new TimeSeriesQueries(1);
        queries.add(timeSeriesBlob.getTimeSeriesGroup().get(subBlobIndex), Period.ANY_TIME);
        synchronized (this) {
            try {
                load(new TimeSeriesBlob[] { timeSeriesBlob }, queries, null, null);
                return timeSeriesBlob.getBytes(subBlobIndex);
            } catch (DataStoreException e) {
                return null;
            }
        }
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void addChangeListener(Object owner, nl.ixvodex.util.Listener<TimeSeriesGroup[]> listener) {
        ownedChangeListeners.add(owner, listener);
    }

    public int removeListeners(Object owner) {
        return ownedChangeListeners.remove(owner);
    }

    /**
     * Owned listeners get every stored group, and that array is built only when at least one owned
     * listener is registered.
     */
    private void fireChangeEvent() {
        changeListeners.fireChangeEvent();
        if (!ownedChangeListeners.isEmpty()) ownedChangeListeners.fire(getTimeSeriesGroups().toArray());
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    public void addInsertOrDeleteListener(ChangeListener listener) {
        insertOrDeleteListeners.add(listener);
    }

    public void removeInsertOrDeleteListener(ChangeListener listener) {
        insertOrDeleteListeners.remove(listener);
    }

    public void addDownloadRequestListener(EventListener<TimeSeriesBlob[]> listener) {
        downloadRequestListeners.add(listener);
    }

    public void removeDownloadRequestListener(EventListener<TimeSeriesBlob[]> listener) {
        downloadRequestListeners.remove(listener);
    }

    public synchronized int size() {
        return size;
    }

    /**
     * Counts each entry once per sub group of its group; for example, 10 entries of a group with 3
     * sub groups count 30.
     */
    public synchronized int getTimeSeriesArrayCount() {
        int res = 0;
        for (int i = 0; i < timeSeriesGroupAdminsSize; i++) {
            TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
            if (admin == null)
                continue;
            res += admin.size * admin.timeSeriesGroup.size();
        }
        return res;
    }

    /**
     * Entry count of the group's admin; 0 for unknown groups, indices outside the array, or a
     * missing admin.
     */
    public synchronized int count(TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup.getIndex() == -1) {
            timeSeriesGroup = storage.getTimeSeriesGroups().get(timeSeriesGroup);
            if (timeSeriesGroup == null)
                return 0;
        }
        if (timeSeriesGroup.getIndex() == -1 || timeSeriesGroupAdmins == null || timeSeriesGroup.getIndex() >= timeSeriesGroupAdmins.length)
            return 0;
        TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        if (admin == null)
            return 0;
        return admin.size;
    }

    public synchronized void clearCaches() {
        clearLoadCache();
        clearReferenceCache();
    }

    private long lastNewCreationTime = Long.MIN_VALUE;

    /**
     * A creation time for new blobs: now rounded to whole seconds, and later than every time this
     * method returned before.
     */
    public synchronized long newCreationTime() {
        // For example, two calls within the same second give 12:00:05 and 12:00:06.
        long res = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        if (res <= lastNewCreationTime) res = lastNewCreationTime + 1000L;
        lastNewCreationTime = res;
        return res;
    }

    /**
     * The temporary time series written by the activity are cancelled.
     */
    public void deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
        cancelTemporaryBlobs(systemActivityDescriptor);
    }

    public void deleteTemporaryRuns(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
        cancelTemporaryBlobs(systemActivityDescriptor);
    }

    /**
     * Unsaved temporary blobs of the activity are marked deleted and, when only the list holds
     * them, cancelled with their ids released; blobs held elsewhere stay in the list, marked
     * deleted. In-memory saved ones are marked deleted too, then the storage deletes the stored
     * rows. The activity is compared by reference.
     */
    public synchronized void cancelTemporaryBlobs(SystemActivityDescriptor creatorSystemActivityDescriptor) throws DataStoreException {
        for (int i = unsavedBlobsSize - 1; i >= 0; i--) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (blob != null && blob.isTemporary() && blob.getSystemActivityDescriptor() == creatorSystemActivityDescriptor) {
                blob.markDeleted();
                if (isOnlyReferencedBySaveCache(blob))
                    cancelUnsavedTimeSeriesBlob(i, true);
            }
        }
        removeNullsUnsavedBlobsArray();

        for (int i = 0, n = timeSeriesGroupAdminsSize; i < n; i++) {
            TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
            if (admin == null || admin.referencedBlobs == null)
                continue;
            for (TimeSeriesBlob timeSeriesBlob : admin.referencedBlobs.values()) {
                if (!timeSeriesBlob.isTemporary() || timeSeriesBlob.getSystemActivityDescriptor() != creatorSystemActivityDescriptor)
                    continue;
                timeSeriesBlob.markDeleted();
            }
        }
        storage.deleteTemporaryBlobs(creatorSystemActivityDescriptor);
    }

    /**
     * Deletes the temporary time series that the task run wrote for the given module instances,
     * unsaved and saved; those of other module instances stay until the whole run is cancelled.
     * The module instance id of a series is resolved in the region's module instances; a series
     * whose id the region does not know is kept.
     */
    public synchronized void deleteMultiPartitionTemporary(TaskRunDescriptor taskRunDescriptor,
            nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors moduleInstanceDescriptors,
            nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors regionModuleInstanceDescriptors) throws DataStoreException {
        final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        // A series is written for the given module instances when its group's module instance id
        // resolves in the region and that descriptor is in the given set; groups without a module
        // instance id never match.
        final java.util.function.Predicate<TimeSeriesGroup> writtenFor = group -> {
            final String moduleInstanceId = group.getModuleInstanceId();
            if (moduleInstanceId == null) return false;
            final nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor descriptor = regionModuleInstanceDescriptors.get(moduleInstanceId);
            return descriptor != null && moduleInstanceDescriptors.contains(descriptor);
        };
        // unsaved blobs: as in cancelTemporaryBlobs, for these module instances only
        for (int i = unsavedBlobsSize - 1; i >= 0; i--) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (blob == null || !blob.isTemporary() || blob.getSystemActivityDescriptor() != systemActivityDescriptor) continue;
            if (!writtenFor.test(blob.getTimeSeriesGroup())) continue;
            blob.markDeleted();
            if (isOnlyReferencedBySaveCache(blob))
                cancelUnsavedTimeSeriesBlob(i, true);
        }
        removeNullsUnsavedBlobsArray();

        // saved blobs: the stored rows of the task run for these module instances that are temporary
        final LocalIntIdList taskRunLocalIntIds = getTaskRunsLocalIntIds(new SystemActivityDescriptor[]{systemActivityDescriptor}, TimeSeriesQueries.ALL);
        final LocalIntIdList candidates = new LocalIntIdList(taskRunLocalIntIds.size());
        for (int i = 0, n = taskRunLocalIntIds.size(); i < n; i++) {
            if (writtenFor.test(taskRunLocalIntIds.getTimeSeriesGroup(i))) candidates.add(taskRunLocalIntIds, i);
        }
        if (candidates.isEmpty()) return;
        // excludeUnsaved leaves out referenced blobs that are not yet saved, which the loop above
        // already handled.
        final TimeSeriesBlob[] blobs = incrementReferenceCounter(candidates, TimeSeriesQueries.ALL, TimeSeriesBlob.DIRECT_LOAD_NEVER, null, null, true);
        final IntSet deleted = new IntSet(blobs.length);
        try {
            for (TimeSeriesBlob blob : blobs) {
                if (blob == null || !blob.isTemporary() || !blob.isSaved()) continue;
                storage.delete(blob);
                deleted.add(blob.getLocalIntId());
            }
        } finally {
            decrementReferenceCounter(blobs);
        }
        // The deleted rows are dropped from the admins and marked deleted in memory.
        remove(deleted);
        insertOrDeleteListeners.fireChangeEvent();
    }

    /**
     * Removes the modifier's unsaved blobs. A blob also held by a caller is marked deleted and
     * saved, and loses only the list's reference and its slot, while its index entry stays. Every
     * other blob is cancelled fully. A modifier that was ever saved cannot be cancelled.
     */
    public synchronized void cancelModifier(ModifierDescriptor modifierDescriptor) {
        if (modifierDescriptor.isEverSaved())
            throw new IllegalArgumentException("Can not cancel a modifier that is ever saved");
        boolean changed = false;
        for (int i = unsavedBlobsSize - 1; i >= 0; i--) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (blob == null || blob.getModifierDescriptor() != modifierDescriptor)
                continue;
            changed = true;
            blob.markDeleted();
            if (!isOnlyReferencedBySaveCache(blob)) {
                blob.markSaved();
                blob.decrementReferenceCounter();
                TimeSeriesGroupAdmin admin = getAdmin(blob.getTimeSeriesGroup());
                if (admin != null && admin.unsavedBlobsIndex == i)
                    admin.unsavedBlobsIndex = -1;
                unsavedBlobs[i] = null;
            } else {
                cancelUnsavedTimeSeriesBlob(i, false);
            }
        }
        if (changed)
            modifierDescriptors.fireChangeEvent();
    }

    public synchronized void scanFull(LocalIntIdList localIntIds,
                         TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack,
                         boolean sendBlobs) throws DataStoreException {
        storage.scanFull(systemActivityDescriptors,
                taskRunDescriptors,
                moduleInstanceRunDescriptors,
                modifierDescriptors,
                localIntIds,
                rowScanCallBack,
                sendBlobs);
    }

    /**
     * Queries the main member groups of the set's locations over the period, references their
     * blobs and returns the approved task run with the latest completion info modification time,
     * or null when there is none; the strict > keeps the first of equal times.
     */
    public synchronized TaskRunDescriptor getLatestApprovedTaskRunDescriptor(TimeSeriesSet timeSeriesSet, Period period) throws DataStoreException {
        Locations locations = timeSeriesSet.getLocations();
        TimeSeriesQueries queries = new TimeSeriesQueries(locations.size());
        TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        for (int i = 0, n = locations.size(); i < n; i++) {
            filter.apply(timeSeriesSet, locations.get(i), EnsembleMember.MAIN);
            TimeSeriesGroup timeSeriesGroup = getTimeSeriesGroups().get(filter);
            if (timeSeriesGroup != null){
                assert timeSeriesGroup.getIndex() != -1;
                queries.add(timeSeriesGroup, period);
            }
        }
        LocalIntIdList localIntIds = getLocalIntIds(queries);
        TimeSeriesBlob[] blobs = incrementReferenceCounter(localIntIds);
        try {
            // de-reference blobs to taskRunDescriptors
            TaskRunDescriptor res = null;
            long latestModificationTime = Long.MIN_VALUE;
            for (int i = 0; i < blobs.length; i++) {
                TimeSeriesBlob blob = blobs[i];
                TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
                if (taskRunDescriptor != TaskRunDescriptor.NONE &&
                        taskRunDescriptor.getStatus().isApproved() &&
                        taskRunDescriptor.getCompletionInfoModificationTime() > latestModificationTime) {
                    res = taskRunDescriptor;
                    latestModificationTime = res.getCompletionInfoModificationTime();
                }
            }
            return res;
        } finally {
            decrementReferenceCounter(blobs);
        }
    }

    public long getDefaultExpiryTimeSpanMillis() {
        return defaultExpiryTimeSpanMillis;
    }

    /**
     * Same value as DEFAULT_TEMPORARY_BLOB_EXPIRY_TIME_SPAN_MILLIS.
     */
    public long getDefaultTemporaryExpiryTimeSpanMillis() {
        return 1000L * 3600L * 24L; // 24 hour
    }

    public boolean isAddFlushedBlobsToArchiveMetaData() {
        return addFlushedBlobsToArchiveMetaData;
    }

    public void setAddFlushedBlobsToArchiveMetaData(boolean addFlushedBlobsToArchiveMetaData) {
        this.addFlushedBlobsToArchiveMetaData = addFlushedBlobsToArchiveMetaData;
    }

    public boolean isAddBlobsForCompletedTaskRunsAllowed() {
        return addBlobsForCompletedTaskRunsAllowed;
    }

    public void setAddBlobsForCompletedTaskRunsAllowed(boolean addBlobsForCompletedTaskRunsAllowed) {
        this.addBlobsForCompletedTaskRunsAllowed = addBlobsForCompletedTaskRunsAllowed;
    }

    /**
     * A fixed 8 plus the admin array, each admin's index arrays, the group registry and the stored
     * periods.
     */
    public synchronized int getIndexMemUsage() {
        int res = 8;
        res += MemorySizeUtils.getShallowSizeOf(timeSeriesGroupAdmins);
        for (int i = 0, n = timeSeriesGroupAdminsSize; i < n; i++) {
            TimeSeriesGroupAdmin groupAdmin = timeSeriesGroupAdmins[i];
            if (groupAdmin != null)
                res += groupAdmin.getIndexMemUsage();
        }
        res += storage.getTimeSeriesGroups().getMemUsage();
        res += storage.getPeriodsMemUsage();
        return res;
    }

    /**
     * The memory used by the cached blobs, as getCacheMemUsage.
     */
    public long cachedMemorySize() {
        return getCacheMemUsage();
    }

    /**
     * A fixed 8 plus every admin's cache estimate and 4 bytes per entry of each of the three cache
     * lists.
     */
    public synchronized int getCacheMemUsage() {
        int res = 8;
        res += 0;
        for (int i = 0, n = timeSeriesGroupAdminsSize; i < n; i++) {
            TimeSeriesGroupAdmin groupAdmin = timeSeriesGroupAdmins[i];
            if (groupAdmin != null)
                res += groupAdmin.getCacheMemUsage();
        }
        res += 4 * cachedLoadedBlobs.size();
        res += 4 * cachedLoadedGroups.size();
        res += 4 * cachedReferencedBlobs.size();
        return res;
    }

    /**
     * Bytes counted by the load counters, including loads held in callers' lists.
     */
    public int getCachedBytesSize() {
        return additionalLoadedMemorySize;
    }

    public synchronized Period getOverallPeriod(){
        return storage.getOverallPeriod();
    }

    /**
     * Resets every counter and cache list, drops all admins and the unsaved list without writing
     * or cancelling anything, and clears the storage's cache files, then tells the listeners.
     * Blobs still referenced by callers keep their own counters.
     */
    public void clear() throws DataStoreException {
        referencedBlobsCount = 0;
        cachedReferencedBlobs.clear();
        shallowMemorySize = 0;
        cachedLoadedBlobs.clear();
        cachedLoadedGroups.clear();
        additionalLoadedMemorySize = 0;
        timeSeriesGroupAdmins = new TimeSeriesGroupAdmin[0];
        timeSeriesGroupAdminsSize = 0;
        unusedAdminMemSize = 0;
        unsavedBlobsMemorySize = 0;
        Arrays.fill(unsavedBlobs, 0, unsavedBlobsSize, null);
        unsavedBlobsSize = 0;
        size = 0;
        storage.clearCacheFiles();
        fireChangeEvent();
        insertOrDeleteListeners.fireChangeEvent();
    }

    public boolean isSavingTemporaryBlobs() {
        return savingTemporaryBlobs;
    }

    public void setSavingTemporaryBlobs(boolean savingTemporaryBlobs) {
        this.savingTemporaryBlobs = savingTemporaryBlobs;
    }

    /**
     * Widens the period using the entries that match the run context: overlapping entries stretch
     * it to their own start and end, and a matching entry before or after it can stretch it
     * further. Simulated groups need a module instance run; external groups accept plain entries
     * and the what-if run's entries; and a given forecast time must match too. For example, period
     * 06:00..12:00 with back and forward and an overlapping entry 04:00..13:00 gives at least
     * 04:00..13:00.
     */
    public synchronized Period extendIrregularTimeStepPeriod(Period period, boolean back, boolean forward,
                                                TimeSeriesGroup timeSeriesGroup,
                                                ModuleInstanceRunDescriptor moduleInstanceRunDescriptor,
                                                TaskRunDescriptor externalWhatIfTaskRunDescriptor,
                                                long externalForecastTime) {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (period == null)
            throw new IllegalArgumentException("period == null");
        if (timeSeriesGroup.getTimeSeriesType().isSimulated() && externalWhatIfTaskRunDescriptor != TaskRunDescriptor.NONE)
            throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType().isSimulated() && externalWhatIfTaskRunDescriptor != TaskRunDescriptor.NONE");
        // Unindexed groups and the NEVER and ANY_TIME periods come back unchanged.
        if (timeSeriesGroup.getIndex() == -1)
            return period;
        if (period == Period.NEVER)
            return Period.NEVER;
        if (period == Period.ANY_TIME)
            return Period.ANY_TIME;
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        if (timeSeriesType.isSimulated() && moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE)
            return period;
        long startTime = period.getStartTime();
        long endTime = period.getEndTime();
        Period beforePeriod = Period.NEVER;
        Period afterPeriod = Period.NEVER;
        final boolean external = timeSeriesType.isExternal();
        final boolean simulatedForecasting = timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING;
        final boolean simulatedHistorical = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL;
        final byte externalWhatIfTaskRunByteHashCode = externalWhatIfTaskRunDescriptor == TaskRunDescriptor.NONE ? 0 : externalWhatIfTaskRunDescriptor.byteHashCode();
        final byte forecastTaskRunByteHashCode = simulatedForecasting ? moduleInstanceRunDescriptor.getTaskRunDescriptor().byteHashCode() : 0;
        final ModuleInstanceRunChain moduleInstanceRunChain = simulatedHistorical ? moduleInstanceRunDescriptors.getChain(moduleInstanceRunDescriptor) : null;

        TimeSeriesGroupAdmin[] admins = getAdmins(timeSeriesGroup);
        for (int i = 0; i < admins.length; i++) {
            final TimeSeriesGroupAdmin admin = admins[i];
            final Period[] periods = admin.periods;
            final byte[] taskRunByteHashCodes = admin.taskRunByteHashCodes;
            for (int j = 0, n = admin.size; j < n; j++) {
                final Period p = periods[j];
                final byte taskRunByteHashCode = taskRunByteHashCodes == null ? 0 : taskRunByteHashCodes[j];
                if ((!external || taskRunByteHashCode == 0 || taskRunByteHashCode == externalWhatIfTaskRunByteHashCode) &&
                        (!simulatedHistorical || moduleInstanceRunChain.containsTaskRunByteHashCode(taskRunByteHashCode)) &&
                        (!simulatedForecasting || taskRunByteHashCode == forecastTaskRunByteHashCode) &&
                        (externalForecastTime == Long.MIN_VALUE || admin.getExternalForecastTime(j) == externalForecastTime)) {
                    if (period.isAnyTimeCommon(p)) {
                        if (back && p.getStartTime() < startTime)
                            startTime = p.getStartTime();
                        if (forward && p.getEndTime() > endTime)
                            endTime = p.getEndTime();
                    }
                    boolean narrowest = external && taskRunByteHashCode == 0;
                    // selecting rather narrow instead of very wide
                    if (back && p.getEndTime() < startTime && narrowest
                            ? p.getEndTime() > beforePeriod.getEndTime()
                            : p.getEndTime() < beforePeriod.getEndTime())
                        beforePeriod = p;
                    if (forward && p.getStartTime() > endTime && narrowest
                            ? p.getStartTime() < afterPeriod.getStartTime()
                            : p.getStartTime() > afterPeriod.getStartTime())
                        afterPeriod = p;
                }
            }
        }
        if (beforePeriod != Period.ANY_TIME && beforePeriod.getStartTime() < startTime)
            startTime = beforePeriod.getStartTime();
        if (afterPeriod != Period.ANY_TIME && afterPeriod.getEndTime() > endTime)
            endTime = afterPeriod.getEndTime();
        return new Period(startTime, endTime);
    }

    /**
     * Among matching entries that start before time, returns time itself when one contains it,
     * otherwise the latest end; Long.MIN_VALUE when none match. For example, time 12:00 with
     * entries ending at 09:00 and 10:30 gives 10:30.
     */
    public synchronized long getLastTimeBefore(long time, TimeSeriesGroup timeSeriesGroup,
                                  ModuleInstanceRunDescriptor moduleInstanceRunDescriptor,
                                  TaskRunDescriptor externalWhatIfTaskRunDescriptor,
                                  long externalForecastTime) {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (timeSeriesGroup.getTimeSeriesType().isSimulated() && externalWhatIfTaskRunDescriptor != TaskRunDescriptor.NONE)
            throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType().isSimulated() && externalWhatIfTaskRunDescriptor != TaskRunDescriptor.NONE");
        if (timeSeriesGroup.getIndex() == -1)
            return Long.MIN_VALUE;
        if (time == Long.MIN_VALUE)
            return Long.MIN_VALUE;
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        if (timeSeriesType.isSimulated() && moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE)
            return Long.MIN_VALUE;
        final boolean external = timeSeriesType.isExternal();
        final boolean simulatedForecasting = timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING;
        final boolean simulatedHistorical = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL;
        final byte externalWhatIfTaskRunByteHashCode = externalWhatIfTaskRunDescriptor == TaskRunDescriptor.NONE ? 0 : externalWhatIfTaskRunDescriptor.byteHashCode();
        final byte forecastTaskRunByteHashCode = simulatedForecasting ? moduleInstanceRunDescriptor.getTaskRunDescriptor().byteHashCode() : 0;
        final ModuleInstanceRunChain moduleInstanceRunChain = simulatedHistorical ? moduleInstanceRunDescriptors.getChain(moduleInstanceRunDescriptor) : null;
        long res = Long.MIN_VALUE;
        TimeSeriesGroupAdmin[] admins = getAdmins(timeSeriesGroup);
        for (int i = 0; i < admins.length; i++) {
            final TimeSeriesGroupAdmin admin = admins[i];
            final Period[] periods = admin.periods;
            final byte[] taskRunByteHashCodes = admin.taskRunByteHashCodes;
            for (int j = 0, n = admin.size; j < n; j++) {
                final Period p = periods[j];
                final byte taskRunByteHashCode = taskRunByteHashCodes == null ? 0 : taskRunByteHashCodes[j];
                if ((!external || taskRunByteHashCode == 0 || taskRunByteHashCode == externalWhatIfTaskRunByteHashCode) &&
                        (!simulatedHistorical || moduleInstanceRunChain.containsTaskRunByteHashCode(taskRunByteHashCode)) &&
                        (!simulatedForecasting || taskRunByteHashCode == forecastTaskRunByteHashCode) &&
                        (externalForecastTime == Long.MIN_VALUE || admin.getExternalForecastTime(j) == externalForecastTime) &&
                        p.getStartTime() < time) {
                    if (p.contains(time))
                        return time;
                    if (p.getEndTime() >= res)
                        res = p.getEndTime();
                }
            }
        }
        return res;
    }

    public synchronized void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, byte[] bytes) {
        storage.analyzeBlobCorruption(blob, timeSeriesGroup, bytes);
    }

    public synchronized void delete(TimeSeriesBlob blob) {
        storage.delete(blob);
    }

    /**
     * Takes the task runs created within the period, gathers their blobs' index entries plus the
     * manual edits of the period, and lets the list compute a period per singular group.
     */
    public IntMap<Period> getViewPeriodsForBlobCreationPeriod(Period blobCreationPeriod) throws DataStoreException {
        SystemActivityDescriptor[] systemActivityDescriptors = new SystemActivityDescriptor[10];
        int i = 0;
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (!blobCreationPeriod.contains(taskRunDescriptor.getCreationTime()))
                continue;
            systemActivityDescriptors = ObjectArrayUtils.ensureCapacity(systemActivityDescriptors, i + 1);
            systemActivityDescriptors[i++] = taskRunDescriptor.getSystemActivityDescriptor();
        }
        systemActivityDescriptors = ObjectArrayUtils.resize(systemActivityDescriptors, i);
        LocalIntIdList blobCreationPeriodLocalIntIdList = getTaskRunsLocalIntIds(systemActivityDescriptors, TimeSeriesQueries.ALL);

        blobCreationPeriodLocalIntIdList.addAll(getManualEdits(blobCreationPeriod));
        return blobCreationPeriodLocalIntIdList.getPeriodPerSingularGroup();
    }


    /**
     * Connects the blobs to an outside archive or NetCDF storage from which time series are
     * downloaded on demand.
     */
    public interface ExternalDataIntegrationHook {
        Set<ModuleRunDescriptor> beforeSimulatedTimeSeriesRead(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxCount, RegionConfig regionConfig);

        LongArrayList getExternalForecastTimes(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxCount);

        LongArrayList getExternalForecastTimesFromNetcdfStorage(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxCount);

        Set<String> getEnsembleMembersExternalForecastsFromArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxCount);

        Set<String> getEnsembleMembersExternalForecastsFromNetcdfStorage(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxCount);

        void dispose();

        void clearCache();
    }
}
