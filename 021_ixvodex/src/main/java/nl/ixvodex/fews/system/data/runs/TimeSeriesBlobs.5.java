/*
 * Keeps an in-memory write cache of time series blobs and lets callers add, look up and cancel
 * time series modifiers, which are blobs tied to a ModifierDescriptor. Writes go through
 * addModifier, which may first compact and merge the unsaved array or flush to storage. The new
 * blob is then parked in unsavedBlobs and recorded in a per-group admin indexed by
 * TimeSeriesGroup.getIndex(). Reads build queries from TimeSeriesSets, resolve local int ids and
 * pin the matching blobs with reference counting, releasing them in a finally block. Public
 * methods that touch the shared arrays and counters are synchronized; the private helpers rely on
 * being called from inside them.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import nl.ixvodex.fews.system.data.ChangeListeners;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 * Shared state lives in three linked structures: the unsavedBlobs array with its count, the admins
 * array indexed by group index, and the memory and blob counters. Cancelling or adding a blob must
 * update all three together.
 */
public class TimeSeriesBlobs {

    private static final Logger log = Logger.getLogger(TimeSeriesBlobs.class);

    /**
     * Flush threshold in bytes. The default of 10 MB gives 10 * 1048576 = 10485760 bytes.
     * addModifier flushes once unsavedBlobsMemorySize exceeds it.
     */
    private int unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10) * (1024 * 1024);

    /** storage responsible for blobs */
    private final TimeSeriesBlobsStorage storage;

    /**
     * Blobs not yet written to storage. Only the first unsavedBlobsSize slots are in use, and
     * cancelled blobs leave null slots until the array is compacted.
     */
    private TimeSeriesBlob[] unsavedBlobs = TimeSeriesBlob.EMPTY_ARRAY;
    private int unsavedBlobsSize = 0; // number of unsavedBlobs
    /**
     * Local int ids of cancelled blobs that were above maxSavedLocalIntId when cancelled.
     */
    private List<Integer> releasedLocalIntIds = new ArrayList<>();
    
    /**
     * One admin per time series group, found at the group's index. A slot is null once the group's
     * last blob has been removed.
     */
    private TimeSeriesGroupAdmin[] timeSeriesGroupAdmins = null;
    private int timeSeriesGroupAdminsSize = 0;
    /**
     * Memory held by admin entries that are no longer in use. It grows by one entry per removed
     * blob and shrinks by the full capacity when an admin is dropped.
     */
    private int unusedAdminMemSize = 0;

    /**
     * Estimated memory of the unsaved blobs plus admin usage. Cancelling a blob subtracts its
     * memory size and a fixed 40 on top.
     */
    private int unsavedBlobsMemorySize = 0;
    /**
     * Total live blob entries across all admins; removeLastBlobAdmin decrements it.
     */
    private int size = 0;
    private ChangeListeners changeListeners = new ChangeListeners();
    /**
     * Fired together with changeListeners whenever addModifier inserts a blob.
     */
    private ChangeListeners insertOrDeleteListeners = new ChangeListeners();
    /**
     * While true, addModifier refuses task runs that are already completely saved.
     */
    private boolean addFlushedBlobsToArchiveMetaData = true;
    private boolean addBlobsForCompletedTaskRunsAllowed = false;

    /**
     * Descriptor of the most recent addModifier call. When a different descriptor arrives, the
     * cache is compacted and merged before writing.
     */
    private ModifierDescriptor lastWrittenModifier = null;
    /**
     * Highest local int id known to be saved; -1 means none. Cancelled blobs with a higher id get
     * their id put in releasedLocalIntIds.
     */
    private int maxSavedLocalIntId = -1;

    /** adds a modifier for a time series sets */
    public synchronized void addModifier(ModifierDescriptor modifierDescriptor, TaskRunDescriptor taskRunDescriptor, TimeSeriesSets timeSeriesSets,
                                         TimeSeriesModifier timeSeriesModifier, boolean displayUnit) throws DataStoreException {
        // All five arguments are required. NONE is rejected because a modifier blob must carry a
        // real descriptor.
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
        if (modifierDescriptor == null) throw new IllegalArgumentException("modifier == null");
        if (modifierDescriptor == ModifierDescriptor.NONE) throw new IllegalArgumentException("modifier == ModifierDescriptor.NONE");
        if (timeSeriesModifier == null) throw new IllegalArgumentException("array == null");

        // Return before get(0) below, which would fail on an empty collection.
        if (timeSeriesSets.isEmpty()) return;
        // Rounded to whole seconds because the per-group addModifier rejects any creationTime that
        // is not a multiple of 1000 ms.
        long creationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        // convert time series from display unit
        UnitConversion displayUnitConversion = timeSeriesSets.get(0).getParameter().getGroup().getDisplayUnitConversion();
        if (displayUnit && displayUnitConversion != null) {
            // Inverts the display conversion that getFirstTimeSeriesModifier applies with
            // (multiplier, increment). For a multiplier of 2 and an increment of 10, the pair here
            // is 0.5 and -10/2 = -5, so 30 maps back to 30*0.5-5 = 10, and 10*2+10 gives 30 again.
            float multiplier = 1F / displayUnitConversion.getMultiplier();
            float incrementer = -displayUnitConversion.getIncrement() / displayUnitConversion.getMultiplier();
            timeSeriesModifier = timeSeriesModifier.transform(multiplier, incrementer);
        }
        // The same creationTime is shared by all blobs written in this call.
        TimeSeriesGroup[] timeSeriesGroups = getModifierTimeSeriesGroups(timeSeriesSets);
        for (int i = 0; i < timeSeriesGroups.length; i++) {
            TimeSeriesBlob blob = addModifier(modifierDescriptor, taskRunDescriptor, timeSeriesGroups[i], creationTime, timeSeriesModifier);
            // The per-group overload returns the blob with an extra reference. This caller keeps
            // nothing, so it releases that reference straight away.
            if (blob != null) {
                decrementReferenceCounter(new TimeSeriesBlob[]{blob});
            }
        }
    }

    /** returns the modifier time series groups for the time series sets */
    public TimeSeriesGroup[] getModifierTimeSeriesGroups(TimeSeriesSets timeSeriesSets) {
        // find time series groups
        Set<TimeSeriesGroup> res = new HashSet<TimeSeriesGroup>(16);
        TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();

        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet set = timeSeriesSets.get(i);
            Locations locations = set.getLocations();
            for (int j = 0, m = locations.size(); j < m; j++) {
                Location location = locations.get(j);
                TimeSeriesGroup timeSeriesGroup;

                // With one module instance descriptor, the modifier group can be built directly
                // from the set and location with the modifier flag on.
                if (set.getModuleInstanceDescriptors().size() == 1) { // optimized default case
                    filter.apply(set, location, EnsembleMember.MAIN);
                    filter.setModifier(true);
                }
                else {
                    // With several module instances, the concrete non-modifier group must already
                    // exist in storage. Its attributes are copied into the filter before the
                    // modifier flag is switched on.
                    filter.apply(set, location, EnsembleMember.MAIN);
                    filter.setModifier(false);
                    TimeSeriesGroup nonModifierGroup = storage.getTimeSeriesGroups().get(filter);
                    if (nonModifierGroup == null) {
                        // Locations whose plain time series was never written are skipped with a
                        // warning rather than failing the whole call.
                        log.warn("LocalDataStore.Warn: Can not add modifier for never written time series when module instance set configured in time series set: " + set.getModuleInstanceSet().getId());
                        continue;
                    }
                    filter.apply(nonModifierGroup);
                    filter.setModifier(true);
                }
                // Unlike getModifierQueries, this uses getNewOrExistingTimeSeriesGroup, not get,
                // so the result is not restricted to groups already present.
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
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (timeSeriesGroup == null) throw new IllegalArgumentException("timeSeriesGroup == null");
        if (modifierDescriptor == null) throw new IllegalArgumentException("modifier == null");
        if (modifierDescriptor == ModifierDescriptor.NONE) throw new IllegalArgumentException("modifier == ModifierDescriptor.NONE");
        if (timeSeriesModifier == null) throw new IllegalArgumentException("array == null");
        // Completed task runs are refused unless addBlobsForCompletedTaskRunsAllowed is set.
        // TaskRunDescriptor.NONE is always accepted.
        if (!addBlobsForCompletedTaskRunsAllowed && taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getStatus().isCompleted())
            throw new IllegalStateException("Can not write time series for a completed task run");
        if (addFlushedBlobsToArchiveMetaData && taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.isCompletelySaved())
            throw new IllegalStateException("taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.isCompletelySaved()");
        // The group must be indexed, because its index addresses the admin array.
        if (timeSeriesGroup.getIndex() == -1) throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
        if (!timeSeriesGroup.isModifier()) throw new IllegalArgumentException("!timeSeriesGroup.isModifier()");

        // For example, 1500 is rejected and 2000 is accepted.
        if (creationTime % 1000L != 0)
            throw new IllegalArgumentException("creationTime not rounded to whole seconds");

        // Memory pressure takes priority. Otherwise, a change of modifier descriptor triggers
        // compaction of null slots and the three merge steps, and then a flush if more than 1000
        // unsaved blobs remain.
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

        // The admin is looked up only when the index falls inside the admin array; a newer group
        // has no admin yet.
        TimeSeriesGroupAdmin admin = (timeSeriesGroup.getIndex() != -1 && timeSeriesGroup.getIndex() < timeSeriesGroupAdminsSize) ? getAdmin(timeSeriesGroup) : null;
        //No modifier twice for the same time series and modifier descriptor
        if (admin != null && admin.unsavedBlobsIndex != -1 && unsavedBlobs[admin.unsavedBlobsIndex].getModifierDescriptor() == modifierDescriptor)
            throw new IllegalStateException("It is not allowed to add two time series modifiers for the same time series and modifier descriptor");

        // A blob id and a local int id are both taken from storage for every new blob, even before
        // it is saved.
        int blobId = storage.newBlobId(modifierDescriptor.getSystemActivityDescriptor());
        int localIntId = storage.createLocalIntId();
        long expiryTime = modifierDescriptor.getExpiryTime();
        // For what-if scenario task runs the earlier expiry wins. A modifier expiring at 5000 with
        // a task run expiring at 3000 gets 3000.
        if (taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null) {
            //Take the minimum of the modifier descriptor expiry time and the task run expiry time
            expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());
        }

        TimeSeriesBlob blob = new TimeSeriesBlob(localIntId, modifierDescriptor.getSystemActivityDescriptor(), taskRunDescriptor, blobId, null,
                                                 modifierDescriptor, timeSeriesModifier,
                                                 addUnflushedPeriodIfAbsent(timeSeriesModifier.getPeriod()),
                                                 timeSeriesGroup, creationTime, expiryTime, modifierDescriptor.getSynchLevel());
        // The blob is placed at the current end of the unsaved array.
        keepNewBlobInMemory(blob, unsavedBlobsSize);
        // This reference belongs to the caller and must be released with
        // decrementReferenceCounter.
        blob.incrementReferenceCounter();
        changeListeners.fireChangeEvent();
        insertOrDeleteListeners.fireChangeEvent();
        lastWrittenModifier = modifierDescriptor; 
        return blob;
    }


    /**
     * Returns all the modifierDescriptors for the time series (sets) in the archive.
     */
    public synchronized ModifierDescriptor[] getModifierDescriptors(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        // Results are collected in a set, so a descriptor used by many blobs appears once.
        if (timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
        TimeSeriesQueries queries = getModifierQueries(timeSeriesSets);

        // find modifier descriptors
        Set<ModifierDescriptor> res = new HashSet<ModifierDescriptor>();
        LocalIntIdList localIntIds = getLocalIntIds(queries);
        // The blobs are pinned while their descriptors are read. The finally block unpins them
        // even if reading fails.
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
        if (timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
        // Only groups that already exist are queried, so sets without modifiers contribute
        // nothing.
        TimeSeriesQueries queries = getModifierQueries(timeSeriesSets);

        // find location ids
        Set<String> res = new HashSet<String>();
        LocalIntIdList localIntIds = getLocalIntIds(queries);
        TimeSeriesBlob[] blobs = incrementReferenceCounter(localIntIds);
        try {
            for (int i = 0; i < blobs.length; i++) {
                TimeSeriesBlob blob = blobs[i];
                // Descriptors are compared by identity, not equals.
                if (blob.getModifierDescriptor() == modifierDescriptor) {
                    TimeSeriesGroup group = blob.getTimeSeriesGroup();
                    // A blob may cover a plural group, so the location ids come from each of its
                    // singular groups.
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
        // No null check here. Null timeSeriesSets reaches getModifierQueries directly.
        TimeSeriesQueries queries = getModifierQueries(timeSeriesSets);

        LocalIntIdList localIntIds = getLocalIntIds(queries);
        TimeSeriesBlob[] blobs = incrementReferenceCounter(localIntIds);
        try {
            for (int i = 0; i < blobs.length; i++) {
                TimeSeriesBlob blob = blobs[i];
                if (blob.getModifierDescriptor() == modifierDescriptor) {
                    TimeSeriesGroup pluralGroup = blob.getTimeSeriesGroup();
                    // Only members of a plural blob group that were part of the query are decoded,
                    // so another location's data in the same blob is skipped.
                    for (int j = 0, m = pluralGroup.size(); j < m; j++) {
                        TimeSeriesGroup group = pluralGroup.get(j);
                        if (queries.contains(group)) {
                            byte[] bytes = getBytes(blob, j);
                            // A member with no bytes is skipped and the search continues with the
                            // next member.
                            if (bytes == null) continue;

                            Geometry defaultGeometry = null;
                            // The time step always comes from the first set, whichever member
                            // matched.
                            TimeSeriesModifier res = blob.toTimeSeriesModifier(group, timeSeriesSets.get(0).getTimeStep(), defaultGeometry,
                                                                               bytes);

                            // convert to display units?
                            if (!convertToDisplayUnits) return res;

                            // The conversion is taken from the first set with the matched group's
                            // parameter, not from set 0 as addModifier does.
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

        // Null when no blob with this descriptor has readable bytes for any queried group.
        return null;
    }

    /**
     * Collects the singular groups of every blob written with this descriptor, each group once,
     * pinning the blobs while they are read.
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
                    res.add(timeSeriesGroup.getSingularGroup(j));
                }
            }
        }
        finally {
            decrementReferenceCounter(blobs);
        }

        return res.toArray(new TimeSeriesGroup[res.size()]);
    }

    /**
     * Returns the group's unsaved blob only if it came from the same creator, has the same sample
     * id and passes isBlobCancelable. Otherwise it returns null.
     */
    public synchronized TimeSeriesBlob getCancelableUnsavedTimeSeriesBlob(TimeSeriesGroup timeSeriesGroup,
                                                                          SystemActivityDescriptor creatorSystemActivityDescriptor, String sampleId) {
        // An unindexed group can have no admin, so there is nothing to cancel.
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
        // Clearing the slot leaves a null hole. The array is compacted later via
        // removeNullsUnsavedBlobsArray in addModifier.
        TimeSeriesBlob blob = unsavedBlobs[index];
        unsavedBlobs[index] = null;
        assert (blob != null);
        TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
        // Blob must not be saved in archive cache
        assert !blob.isSaved();
        // The blob must be referenced only by the save cache. After markSaved and one decrement
        // its counter must reach 0, as the final assert checks.
        assert isOnlyReferencedBySaveCache(blob);
        blob.markSaved();
        blob.decrementReferenceCounter();
        removeBlobFromMemory(blob);
        // Admin bookkeeping is unwound only when this blob is the group's last entry.
        if (isLast(blob)) {
            int newSize = removeLastBlobAdmin(timeSeriesGroup);
            // Only ids above maxSavedLocalIntId are recorded. With maxSavedLocalIntId 41, id 42 is
            // recorded and id 40 is not.
            if (releaseLocalIntId && blob.getLocalIntId() > maxSavedLocalIntId) {
                releasedLocalIntIds.add(new Integer(blob.getLocalIntId()));
            }
            if (newSize == 0) {
                // The admin must be read before removeAdmin, because removeAdmin nulls its slot.
                unsavedBlobsMemorySize -= getAdmin(timeSeriesGroup).getMemUsage();
                removeAdmin(timeSeriesGroup);
            }
        }
        unsavedBlobsMemorySize -= blob.getMemorySize();
        unsavedBlobsMemorySize -= 40;
        assert blob.getReferenceCounter() == 0;
    }

    /**
     * True only when the admin's last blob is already out of the unsaved array, is temporary,
     * comes from the same creator, and its period lies within the new one. For example, a new
     * period covering hours 0 to 10 contains a last blob covering hours 2 to 5.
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
        unusedAdminMemSize += admin.getMemSize(1);
        return admin.size;
    }

    /** removes the admin for this time series group, usually after call to removeLastBlobAdmin */
    private void removeAdmin(TimeSeriesGroup timeSeriesGroup) {
        assert timeSeriesGroup.getIndex() != -1;
        assert timeSeriesGroup.getIndex() < timeSeriesGroupAdminsSize;
        TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        assert admin.size == 0;
        unusedAdminMemSize -= admin.getMemSize(admin.capacity);
        timeSeriesGroupAdmins[timeSeriesGroup.getIndex()] = null;
    }

}
