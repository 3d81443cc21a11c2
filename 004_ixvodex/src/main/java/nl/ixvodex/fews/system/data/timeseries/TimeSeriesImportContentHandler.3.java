/*
 * Buffers imported time series in containers and writes them to the data store in batches,
 * including modifier data built from the imported values. flush walks the containers in insertion
 * order and skips those that are neither closed nor marked for incremental flushing. Modifier
 * containers are written directly through writeMods. Other containers are filtered, post-processed
 * into either a write batch or the cached arrays, and the batch goes out through timeSeriesView.
 * Modifier containers need createModifiers, addModifierDescriptors and
 * detectAllModifierPlaceHolderTimeSeriesGroups to have run before flush, because writeMods asserts
 * a built modifier and reads the placeholder map. writePlaceHolderModifiers then writes a
 * missing-value modifier for each group that no imported series covered.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private static final Logger log = LogManager.getLogger();

    private final DataStore dataStore;
    private final TimeSeriesView timeSeriesView;

    /**
     * Applied in postProcessTimeSeries to series whose type has an external forecast time; a
     * result of Long.MIN_VALUE leaves the series' forecast time unchanged.
     */
    private ExternalForecastTimeFunction externalForecastTimeFunction = ExternalForecastTimeFunction.NONE;
    /**
     * Sum of the counts returned by timeSeriesView.write over all flushes.
     */
    private int timeSeriesWritten = 0;
    /**
     * Raised once per container per flush pass that post-processes without error, so a container
     * flushed incrementally can be counted more than once.
     */
    private int acceptedTimeSeriesCount = 0;
    /**
     * Raised for closed forecasts older than oldestAllowedExternalForecastTime and for closed
     * sample series left empty.
     */
    private int rejectedTimeSeriesCount = 0;
    private int clearedSampleValuesCount = 0;

    private boolean logInfoForSuccessfullyImportedTimeSeries = false;
    /**
     * Null until detectAllModifierPlaceHolderTimeSeriesGroups runs. For each descriptor it maps to
     * the (group, module instance id) pairs that need a modifier. writeMods removes the pairs it
     * writes, and writePlaceHolderModifiers fills in whatever is left.
     */
    private Map<ModifierDescriptor, Set<CompoundKey<TimeSeriesGroup, String>>> modifierPlaceHolderTimeSeriesGroups = null;

    /**
     * At Long.MIN_VALUE no start time can be smaller, so the age check in flush never rejects a
     * forecast.
     */
    private long oldestAllowedExternalForecastTime = Long.MIN_VALUE;

    /**
     * When false, flush first clears values of overwritten samples that the new batch does not
     * replace.
     */
    private boolean mergeWithExistingSampleData = false;

    /**
     * Only its size is read here, as a capacity hint for the write batch in flush.
     */
    private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<TimeSeriesHeader, Container>();
    /**
     * Iterated in flush, which removes closed containers once they are handled; incremental
     * containers stay in the list for later passes.
     */
    private final List<Container> containers = new LinkedList<Container>();

    /**
     * Together with the providers below, gives the size reported in the flush debug log; flush
     * resets both.
     */
    private long unflushedMemorySize = 0;
    private final ArrayList<MemorySizeProvider> unflushedMemorySizeProviders = new ArrayList<MemorySizeProvider>();

    private long currentExternalTime = Long.MAX_VALUE;
    /**
     * Starts at Long.MAX_VALUE; setTime resets both the start and end time to Long.MIN_VALUE.
     */
    private long currentStartTime = Long.MAX_VALUE;
    private long currentEndTime = Long.MAX_VALUE;
    private Floats[] currentInternalDomainAxes = null;

    /**
     * Samples that already existed before this import. They are collected by flushSample and
     * handed, once, to clearNonOverwrittenOldSampleValues.
     */
    private final List<Sample> overwrittenSamples = new ArrayList<Sample>();
    /**
     * The sample being filled. Sample.NONE means flushSample has nothing to do.
     */
    private Sample currentSample = Sample.NONE;
    private boolean currentSampleNewlyCreated = false;
    private Properties currentSampleProperties = Properties.NONE;
    private Set<String> rejectedExternalSampleIds = null;

    private ModifierDescriptor modifierDescriptor = null;

    /**
     * Cached containers post-process into these arrays; flush never writes them to timeSeriesView.
     */
    private final TimeSeriesArrays<FewsTimeSeriesHeader> cachedFlushedTimeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 0);

    /**
     * Filled only when debug logging is on, or when info logging is on and
     * logInfoForSuccessfullyImportedTimeSeries is set.
     */
    private final Set<CompoundKey<String, String>> importedLocPar = new LinkedHashSet<CompoundKey<String, String>>();
    private final Set<CompoundKey<String, String>> importedCachedLocPar = new LinkedHashSet<CompoundKey<String, String>>();

    private final RegionConfig regionConfig;

    public void flush() {
        // The number of open containers is only a capacity hint; the batch may end up with more or
        // fewer arrays.
        TimeSeriesArrays<FewsTimeSeriesHeader> flushedTimeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, openContainers.size());
        for (final Iterator<Container> iterator = containers.iterator(); iterator.hasNext(); ) {
            final Container container = iterator.next();
            assert container.fewsHeader != null;
            // A container that is still open and not marked for incremental flushing is kept
            // unchanged for a later pass.
            if (!container.closed && !container.allowIncrementalFlush) continue; // not yet ready to write and write not needed

            try {
                try {
                    TimeSeriesArrays<FewsTimeSeriesHeader> targetTimeSeriesArrays = container.cached ? cachedFlushedTimeSeriesArrays : flushedTimeSeriesArrays;
                    // Modifier containers bypass the filters and the batch and are removed after
                    // writing, whether or not they were closed.
                    if (container.modifierDescriptor != null) {
                        writeMods(container);
                        iterator.remove();
                        continue; // with main loop
                    }
                    // Rejects a closed forecast whose imported header had no forecast time and
                    // whose data starts before the oldest allowed time. For example, with the
                    // limit at 12:00 and data starting at 11:00, the container is dropped.
                    if (container.closed
                            && container.fewsHeader.getTimeSeriesType().hasExternalForecastTime()
                            && container.externalHeader.getForecastTime() == Long.MIN_VALUE
                            && container.array != null
                            && container.array.getStartTime() < oldestAllowedExternalForecastTime
                            ) {
                        log.info("Forecast rejected because it is too old %tc %s", container.array.getStartTime(), container.externalHeader);
                        rejectedTimeSeriesCount++;
                        iterator.remove();
                        continue;  //with next container
                    }
                    // A closed sample-valued series with no values left, for example after
                    // undoSample removed its times, is rejected instead of being written.
                    if (container.closed
                            && container.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE
                            && container.array != null
                            && container.array.isEmpty()
                            ) {
                        rejectedTimeSeriesCount++;
                        iterator.remove();
                        continue;  //with next container
                    }

                    // Only non-cached scalar arrays get the finest resolution; 0 and positive
                    // infinity mean no resolution was found.
                    if (!container.cached && container.array != null && container.array.isScalar() && container.finestValueResolution != 0 && container.finestValueResolution != Float.POSITIVE_INFINITY) {
                        container.array.setMarshallValueResolution(container.finestValueResolution);
                    }

                    try {
                        postProcessTimeSeries(container, targetTimeSeriesArrays);
                    } catch (Exception e) {
                        log.error("Failed to process imported time series %s %s", container.fewsHeader, e);
                        continue; //with main loop
                    }
                    acceptedTimeSeriesCount++;

                    if (container.closed) {
                        // Warns only when every parsed time failed the tolerance check, which
                        // usually points to a time zone or tolerance setting.
                        if (container.timeAcceptedCount == 0 && container.timeToleranceExceededCount > 0) {
                            logMessage(container.fewsHeader, container.timeToleranceExceededCount + " times are exceeding specified time tolerance. Check time zone of time step and tolerance in config", false);
                        }
                        log.debug("Parsing of time series ended %d values parsed, %d exceeding time tolerance and %d times are outside wanted period %s",
                                container.timeAcceptedCount,
                                container.timeToleranceExceededCount,
                                container.timeOutsideWantedPeriodCount,
                                container.fewsHeader
                        );

                        // Only closed containers leave the list; incrementally flushed ones stay
                        // to receive more values.
                        iterator.remove();

                        // Reads as debug enabled, or both the info flag and info logging enabled.
                        if (log.isDebugEnabled() || logInfoForSuccessfullyImportedTimeSeries && log.isInfoEnabled()) {
                            (container.cached ? importedCachedLocPar : importedLocPar).add(determineLocParIds(container.externalHeader, container.fewsHeader));
                        }
                    }
                } finally {
                    // Runs on every path, including continue. The array has been handed to the
                    // batch or is no longer needed, and an incremental container starts its next
                    // pass with an empty array.
                    container.array = null;
                    container.modifierDescriptor = null;
                }
            } catch (Exception e) {
                // Stops the pass. Containers after this one are untouched and nothing collected so
                // far is written.
                throw new RuntimeException(e);
            }
        }
        try {
            if (!flushedTimeSeriesArrays.isEmpty()) {
                log.debug("Flush %d time series (%s)", flushedTimeSeriesArrays.size(), ByteSize.toStringLazy(getUnflushedMemorySize()));
                if (!mergeWithExistingSampleData) {
                    // Done before the write so that old values of re-imported samples are cleared
                    // against the new arrays.
                    clearNonOverwrittenOldSampleValues(flushedTimeSeriesArrays);
                }
                timeSeriesWritten += timeSeriesView.write(flushedTimeSeriesArrays);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Reached only when no exception was thrown. It resets the per-batch state whether or not
        // anything was written.
        currentInternalDomainAxes = null;
        unflushedMemorySize = 0;
        unflushedMemorySizeProviders.clear();
    }

    private long getUnflushedMemorySize() {
        // Adds each provider's current size to the base counter; for example, a base of 1000 with
        // providers of 200 and 300 gives 1500.
        long unflushedMemorySize = this.unflushedMemorySize;
        for (int i = 0, size = unflushedMemorySizeProviders.size(); i < size; i++) {
            unflushedMemorySize += unflushedMemorySizeProviders.get(i).getMemorySize();
        }
        return unflushedMemorySize;
    }

    private void clearNonOverwrittenOldSampleValues(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) throws DataStoreException {
        // Nothing to clear when no existing sample was reused since the last flush.
        if (overwrittenSamples.isEmpty()) return;

        final Sample[] overwrittenSampleArray = Sample.clasz.newArrayFrom(overwrittenSamples);
        // Cleared right after the copy, so each overwritten sample is passed to the view only
        // once.
        overwrittenSamples.clear();

        clearedSampleValuesCount += timeSeriesView.clearNonOverwrittenOldSampleValues(arrays, overwrittenSampleArray);
    }

    private void flushSample() {
        // The fields are reset before any further step, so a return or exception below still
        // leaves no current sample.
        final Sample currentSample = this.currentSample;
        if (currentSample.isNone()) return;

        final Properties currentSampleProperties = this.currentSampleProperties;
        this.currentSample = Sample.NONE;
        this.currentSampleProperties = Properties.NONE;

        // A sample whose external id was rejected is discarded. If this import created it, its
        // values and record are undone; an existing sample is left untouched.
        if (rejectedExternalSampleIds != null && rejectedExternalSampleIds.contains(currentSample.getExternalSampleId())) {
            if (currentSampleNewlyCreated) undoSample(currentSample);
            return;
        }

        // Reused samples are recorded so that their old values can be cleared at the next flush.
        if (!currentSampleNewlyCreated) overwrittenSamples.add(currentSample);

        // The properties are written only when they differ from the stored ones.
        if (currentSample.getProperties().equals(currentSampleProperties)) return;

        dataStore.getRuns().getSamples().updateProperties(timeSeriesView.getCreatorSystemActivityDescriptor(), currentSample, currentSampleProperties);
    }

    private void undoSample(Sample sample) {
        // Removes the sample's time from every sample-valued container at the same location that
        // still holds an array. Containers without that time (index -1) are skipped.
        for (Container container : containers) {
            if (container.fewsHeader.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE) continue;
            if (!TextUtils.equals(container.fewsHeader.getLocationId(), sample.getLocationId())) continue;
            TimeSeriesArray<FewsTimeSeriesHeader> array = container.array;
            if (array == null) continue;

            assert array.getTimeStep() == IrregularTimeStep.INSTANCE;
            int index = array.indexOfTime(sample.getTime());
            if (index == -1) continue;

            array.remove(index);
        }
        
        try {
            // Only a sample that was never saved is deleted; a saved one keeps its record.
            if (!sample.isSaved()) dataStore.getRuns().getSamples().deleteUnsaved(sample);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    private void createModifiers() {
        // Builds each modifier from the container's current array, so this must run before flush
        // clears the arrays.
        for (Iterator<Container> iterator = containers.iterator(); iterator.hasNext(); ) {
            final Container container = iterator.next();
            if (container.modifierDescriptor == null) continue;
            try {
                container.modifier = createModifier(container.array);

                // Widens the descriptor's enabled period so that it also covers the modifier's own
                // period.
                container.modifierDescriptor.setEnabledPeriod(
                        container.modifier.getPeriod().join(container.modifierDescriptor.getEnabledPeriod()));
            } catch (Exception e) {
                log.error("Error while creating modifier for %s %s", container.modifierDescriptor.getModType(), e);
                // A container whose modifier cannot be built is dropped, so writeMods never sees
                // one without a modifier.
                iterator.remove();
            }
        }
    }

    private void detectAllModifierPlaceHolderTimeSeriesGroups() {
        // Rebuilt from scratch on each call; it stays null when no container's modifier type wants
        // only the last created modifier enabled.
        this.modifierPlaceHolderTimeSeriesGroups = null;
        for (final Container container : containers) {
            assert container.closed;
            if (container.modifierDescriptor == null) continue;
            assert !container.modifierDescriptor.isTemplate();
            if (!regionConfig.getModifierTypes().onlyLastCreatedModifierShouldBeEnabled(container.modifierDescriptor.getModType())) continue;

            if (modifierPlaceHolderTimeSeriesGroups == null) modifierPlaceHolderTimeSeriesGroups = new HashMap<ModifierDescriptor, Set<CompoundKey<TimeSeriesGroup, String>>>();

            Set<CompoundKey<TimeSeriesGroup, String>> set = modifierPlaceHolderTimeSeriesGroups.get(container.modifierDescriptor);
            // Containers sharing a descriptor add to the same set, since the set is looked up
            // before being put back.
            if (set == null) set = new HashSet<CompoundKey<TimeSeriesGroup, String>>(16);

            try {
                // The modifier's time series sets are narrowed to the container's location before
                // headers are created. Each resulting (group, module instance id) pair starts out
                // as a placeholder candidate.
                TimeSeriesSets timeSeriesSets = resolveModifierTimeSeriesSets(getModifierSegmentNodes(container.externalHeader), container.modifierDescriptor.getModType());
                timeSeriesSets = filterForLocationId(container.fewsHeader.getLocation(), timeSeriesSets);

                FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
                for (int i = 0, size = timeSeriesHeaders.size(); i < size; i++) {
                    final FewsTimeSeriesHeader timeSeriesHeader = timeSeriesHeaders.get(i);
                    set.add(new CompoundKey<TimeSeriesGroup, String>(timeSeriesHeader.getTimeSeriesGroup(), timeSeriesHeader.getModuleInstanceId()));
                }
            } catch (Exception e) {
                // On failure the set, possibly empty or partial, is still stored below, so
                // writeMods finds an entry for this descriptor.
                log.error("Can not resolve time series sets %s",e);
            }

            modifierPlaceHolderTimeSeriesGroups.put(container.modifierDescriptor, set);
        }
    }

    private void addModifierDescriptors() {
        // Keyed by identity, so a descriptor object shared by several containers is stored only
        // once and each of those containers gets the same stored descriptor.
        final Map<ModifierDescriptor, ModifierDescriptor> addedModifierDescriptors =
                new IdentityHashMap<ModifierDescriptor, ModifierDescriptor>(16);

        for (final Iterator<Container> iterator = containers.iterator(); iterator.hasNext(); ) {
            final Container container = iterator.next();
            assert container.closed;
            if (container.modifierDescriptor == null) continue;

            ModifierDescriptor modifierDescriptor = addedModifierDescriptors.get(container.modifierDescriptor);
            if (modifierDescriptor != null) {
                // A later container with the same descriptor object reuses the stored result
                // instead of adding a second one.
                container.modifierDescriptor = modifierDescriptor;
                continue;
            }

            try {
                final long expiryTimeSpanInMillis = timeSeriesView.getDefaultExpiryTimeSpanMillis();
                modifierDescriptor = dataStore.getRuns().getModifierDescriptors().add(timeSeriesView.getCreatorSystemActivityDescriptor(),
                        5, container.modifierDescriptor, expiryTimeSpanInMillis);

                addedModifierDescriptors.put(container.modifierDescriptor, modifierDescriptor);
                container.modifierDescriptor = modifierDescriptor;
            } catch(DataStoreException e) {
                log.error("Error while creating modifier descriptor for %s %s", container.modifierDescriptor.getModType(), e);
                // If storing fails, the container is dropped so that no modifier is written
                // without a stored descriptor.
                iterator.remove();
            }
        }
    }

    private void writeMods(Container container) throws Exception {
        if (container.array != null) {
            // Leading completed-missing values are trimmed. If the first other value is at index
            // 3, the period starts at the time of index 3; an index of 0 or below leaves the array
            // as it is.
            int i = container.array.indexOfNonCompletedMissing(0);

            if (i >= 1) // Keep only the period from the first non-completed-missing value onward
                container.array.remainPeriod(new Period(container.array.getTime(i), container.array.getEndTime()));
        }
        assert container.modifier != null;
        assert !container.modifierDescriptor.isTemplate();

        final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();

        Set<CompoundKey<TimeSeriesGroup, String>> set;
        if (regionConfig.getModifierTypes().onlyLastCreatedModifierShouldBeEnabled(container.modifierDescriptor.getModType())) {
            // For types where only the last created modifier is enabled, the placeholder map must
            // already hold this descriptor. It is read with the container's current descriptor, so
            // it must be built after addModifierDescriptors.
            set = modifierPlaceHolderTimeSeriesGroups.get(container.modifierDescriptor);
            assert set != null;
        } else {
            set = null;
        }

        final TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
        for (int i = 0, size = container.fewsHeaders.size(); i < size; i++) {
            final FewsTimeSeriesHeader fewsHeader = container.fewsHeaders.get(i);
            // Headers whose qualifiers do not match the imported series' qualifiers get no
            // modifier.
            if (!verifyQualifier(container.externalHeader, fewsHeader)) continue;

            final TimeSeriesGroup timeSeriesGroup = fewsHeader.getTimeSeriesGroup();
            if (set != null) {
                // Removing the pair marks this group and module instance as covered, so
                // writePlaceHolderModifiers skips it.
                boolean removed = set.remove(new CompoundKey<TimeSeriesGroup, String>(timeSeriesGroup, fewsHeader.getModuleInstanceId()));
                assert removed;
            }

            // Copies the group's settings, then forces a non-ensemble modifier group, which is
            // looked up or created.
            timeSeriesGroupFilter.apply(timeSeriesGroup);
            timeSeriesGroupFilter.setEnsemble(false);
            timeSeriesGroupFilter.setModifier(true);
            TimeSeriesGroup modifierTimeSeriesGroup = timeSeriesBlobs.getTimeSeriesGroups().getNewOrExistingTimeSeriesGroup(timeSeriesGroupFilter);

            TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs.addModifier(
                    container.modifierDescriptor,
                    modifierTimeSeriesGroup, fewsHeader.getModuleInstanceDescriptor(),
                    EnsembleMember.MAIN,
                    container.modifier);

            // Gives back the reference taken when the blob was added.
            timeSeriesBlobs.decrementReferenceCounter(new TimeSeriesBlob[]{timeSeriesBlob});
        }
    }

    private void writePlaceHolderModifiers() {
        // Nothing to do when no modifier types are configured or no placeholder map was built.
        if (regionConfig.getModifierTypes().getAllModifiers().length == 0) return;
        if (modifierPlaceHolderTimeSeriesGroups == null) return;
        if (modifierPlaceHolderTimeSeriesGroups.isEmpty()) return;

        final TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
        final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        for (Map.Entry<ModifierDescriptor, Set<CompoundKey<TimeSeriesGroup, String>>> entry : modifierPlaceHolderTimeSeriesGroups.entrySet()) {
            final ModifierDescriptor modifierDescriptor = entry.getKey();
            assert !modifierDescriptor.isTemplate();
            if (!regionConfig.getModifierTypes().onlyLastCreatedModifierShouldBeEnabled(modifierDescriptor.getModType())) continue;

            final Set<CompoundKey<TimeSeriesGroup, String>> set = modifierPlaceHolderTimeSeriesGroups.get(modifierDescriptor);
            assert set != null;
            // An empty set means writeMods wrote real modifiers for every group of this
            // descriptor.
            if (set.isEmpty()) continue;

            for (CompoundKey<TimeSeriesGroup, String> compoundKey : set) {
                final TimeSeriesGroup timeSeriesGroup = compoundKey.getKey0();
                final String fewsHeaderModuleInstanceId = compoundKey.getKey1();

                TimeStep timeStep = TimeStepUtils.decode(timeSeriesGroup.getEncodedTimeStep());
                TimeSeriesArray<TimeSeriesHeader> timeSeriesArray = new TimeSeriesArray<TimeSeriesHeader>(TimeSeriesHeader.NONE, timeStep);
                // The placeholder holds a single missing value at the step time nearest to the
                // start of the descriptor's enabled period.
                timeSeriesArray.putMissingValue(timeStep.nearestTime(modifierDescriptor.getEnabledPeriod().getStartTime()));
                final TimeValueTimeSeriesModifier modifier = new TimeValueTimeSeriesModifier(timeSeriesArray);

                timeSeriesGroupFilter.apply(timeSeriesGroup);
                timeSeriesGroupFilter.setEnsemble(false);
                timeSeriesGroupFilter.setModifier(true);
                TimeSeriesGroup modifierTimeSeriesGroup = timeSeriesBlobs.getTimeSeriesGroups().getNewOrExistingTimeSeriesGroup(timeSeriesGroupFilter);
                try {
                    // A null module instance id maps to ModuleInstanceDescriptor.NONE; otherwise
                    // the descriptor is looked up in the region config.
                    TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs.addModifier(modifierDescriptor, modifierTimeSeriesGroup, fewsHeaderModuleInstanceId == null ? ModuleInstanceDescriptor.NONE : regionConfig.getModuleInstanceDescriptors().get(fewsHeaderModuleInstanceId), EnsembleMember.MAIN, modifier);

                    timeSeriesBlobs.decrementReferenceCounter(new TimeSeriesBlob[]{timeSeriesBlob});
                } catch (DataStoreException e){
                    // A failure is logged for this pair only, and the loop continues with the
                    // others.
                    log.error(e);
                }
            }
        }
    }

    private static boolean verifyQualifier(TimeSeriesHeader externalHeader, TimeSeriesHeader fewsHeader) {
        // A header without qualifiers accepts any series. Otherwise one shared id is enough:
        // external {a, b} against header {b} gives true, against {c} gives false, and an external
        // series without qualifiers gives false.
        if (fewsHeader.getQualifierCount() == 0) return true;

        for (int i = 0; i < externalHeader.getQualifierCount(); i ++) {
            final String externalQualifierId = externalHeader.getQualifierId(i);
            for (int j = 0; j < fewsHeader.getQualifierCount(); j ++) {
                if (externalQualifierId.equals(fewsHeader.getQualifierId(j))) return true;
            }
        }
        return false;
    }

    private void postProcessTimeSeries(Container container, TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        if (container.array == null) return;

        // Leading completed-missing values are trimmed here, the same way as in writeMods.
        int index = container.array.indexOfNonCompletedMissing(0);
        if (index >= 1) // Keep only the period from the first non-completed-missing value onward
            container.array.remainPeriod(new Period(container.array.getTime(index), container.array.getEndTime()));

        if (!container.array.isEmpty() && container.fewsHeader.getTimeSeriesType().hasExternalForecastTime()) {
            // Only non-empty series of a type with an external forecast time get a forecast time,
            // derived from the header and the first time of the data.
            long externalForecastTime = externalForecastTimeFunction.getExternalForecastTime(container.fewsHeader, container.array.getStartTime());
            if (externalForecastTime != Long.MIN_VALUE) {
                container.array.setForecastTime(externalForecastTime);
                // Logged when a forecast time read from the import is replaced by the configured
                // one.
                if (container.externalHeader.getForecastTime() != Long.MIN_VALUE &&
                        container.externalHeader.getForecastTime() != externalForecastTime
                        ) {
                    log.debug("Overrule imported external forecast time %tc overruled with configured forecast time shift %tc", container.externalHeader.getForecastTime(), externalForecastTime);
                }
            }
        }

        for (int i = 0, size = container.fewsHeaders.size(); i < size; i++) {
            final FewsTimeSeriesHeader fewsHeader = container.fewsHeaders.get(i);
            // A header with such a type but no fixed forecast time marks a series that is always
            // added as its own array below, never merged.
            final boolean isExternalForecastFilter = fewsHeader.getTimeSeriesType().hasExternalForecastTime() &&
                    fewsHeader.getExternalForecastTime() == Long.MIN_VALUE;
            TimeSeriesArray<FewsTimeSeriesHeader> newSeries;
            // The array is used as it is when no temporary time step was used or the target step
            // is irregular; otherwise times are snapped to the header's time step.
            if (container.temporaryTimeStep == null || fewsHeader.getTimeStep() == IrregularTimeStep.INSTANCE) {
                newSeries = container.array;
            } else {
                try {
                    newSeries = TimeSeriesUtils.mapToNearestTime(container.array, fewsHeader, fewsHeader.getTimeStep());
                    if (log.isDebugEnabled() && container.array.size() != newSeries.size()) {
                        log.debug("Multiple times within time tolerance are mapped to single time, only closest are accepted %s", fewsHeader);
                    }
                } catch (Exception e) {
                    log.error("Failed to apply time tolerance %s %s", fewsHeader, e);
                    // If snapping fails, only this header is skipped; the remaining headers are
                    // still processed.
                    continue;
                }
            }
            // The array is cloned when its header differs, so that each target header owns an
            // array with its own header.
            if (newSeries.getHeader() != fewsHeader) {
                newSeries = newSeries.clone(fewsHeader);
            }

            if (isExternalForecastFilter) {
                arrays.add(newSeries);
                continue;
            }

            // An existing array for the same header is merged into unless its required geometry
            // differs, in which case the new array is added separately.
            final TimeSeriesArray<FewsTimeSeriesHeader> oldSeries = arrays.get(fewsHeader);
            if (oldSeries == null) {
                arrays.add(newSeries);
            } else if (oldSeries.getRequiredGeometry() != null && !((Object) oldSeries.getRequiredGeometry()).equals(newSeries.getRequiredGeometry())) {
                arrays.add(newSeries);
            } else {
                // The merged array keeps the finer resolution; for example, 0.01 and 0.1 give
                // 0.01.
                oldSeries.setMarshallValueResolution(Math.min(oldSeries.getMarshallValueResolution(), newSeries.getMarshallValueResolution()));
                oldSeries.putAll(newSeries);
            }
        }
    }

    @Override
    public void setTime(long time) {
        currentStartTime = Long.MIN_VALUE;
        currentEndTime = Long.MIN_VALUE;
        // Long.MAX_VALUE is stored as Long.MIN_VALUE, so both extremes leave the same external
        // time.
        if (time == Long.MAX_VALUE) time = Long.MIN_VALUE;
        currentExternalTime = time;
    }

}
