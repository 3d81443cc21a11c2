/*
 * Collects imported time series in Container objects and, on flush(), post-processes each closed
 * container (and each open one that allows incremental flushing) into arrays that go to an
 * optional consumer and are written to the TimeSeriesView; cached containers go to a separate
 * array set that is kept across flushes. Modifier containers take a separate path: createModifiers
 * builds a modifier from each container's array, addModifierDescriptors stores their descriptors,
 * detectAllModifierPlaceHolderTimeSeriesGroups records the target groups, writeMods writes one
 * modifier blob per matching header during flush, and writePlaceHolderModifiers writes empty
 * modifiers for recorded groups that got none. writeMods looks up the recorded groups and asserts
 * they exist, so the detection step has to run before the flush that writes them. The current
 * sample's state is kept in fields until flushSample either records it as overwritten, updates its
 * properties, or undoes it when its external id was rejected.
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

import javax.annotation.Nullable;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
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
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
	private static final Logger log = LogManager.getLogger();

	private final DataStore dataStore;
	private final TimeSeriesView timeSeriesView;

	/**
	 * Receives each non-empty batch of flushed arrays just before they are written; null means no
	 * consumer.
	 */
	private Consumer<TimeSeriesArrays<FewsTimeSeriesHeader>, RuntimeException> timeSeriesArraysConsumer = null;
	/**
	 * When false, flushed arrays still reach the consumer but are not written to the view, so
	 * timeSeriesWritten stays unchanged.
	 */
	private boolean writeValues = true;

	/**
	 * Supplies the forecast time that postProcessTimeSeries sets on arrays of series types with an
	 * external forecast time; a result of Long.MIN_VALUE leaves the array's forecast time as it
	 * is.
	 */
	private ExternalForecastTimeFunction externalForecastTimeFunction = ExternalForecastTimeFunction.NONE;

	/**
	 * Sum of the counts returned by timeSeriesView.write over all flushes.
	 */
	private int timeSeriesWritten = 0;
	private int acceptedTimeSeriesCount = 0;
	private int rejectedTimeSeriesCount = 0;
	/**
	 * Sum of the counts returned by timeSeriesView.clearNonOverwrittenOldSampleValues.
	 */
	private int clearedSampleValuesCount = 0;
	/**
	 * Together with debug logging, decides whether flush collects the location/parameter pairs of
	 * imported series.
	 */
	private boolean logInfoForSuccessfullyImportedTimeSeries = false;

	/**
	 * Per modifier descriptor, the (time series group, module instance id) pairs that still need a
	 * modifier; writeMods removes each pair it writes and writePlaceHolderModifiers fills the rest
	 * with empty modifiers.
	 */
	@Nullable private Map<ModifierDescriptor, Set<CompoundKey<TimeSeriesGroup, String>>> modifierPlaceHolderTimeSeriesGroups = null;

	/**
	 * Closed forecast containers whose file gave no forecast time and whose array starts before
	 * this time are rejected in flush; the default Long.MIN_VALUE rejects none.
	 */
	private long oldestAllowedExternalForecastTime = Long.MIN_VALUE;
	/**
	 * When false, flush asks the view to clear old values of overwritten samples that the new
	 * arrays do not overwrite.
	 */
	private boolean mergeWithExistingSampleData = false;

	/**
	 * Only its size is used here, as the initial capacity of the array set built in flush.
	 */
	private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<>();

	/**
	 * Containers in insertion order; flush walks it with an iterator and removes finished
	 * containers, which a LinkedList supports cheaply.
	 */
	private final List<Container> containers = new LinkedList<>();
	/**
	 * Fixed part of the memory held by unflushed data; the providers below add their current sizes
	 * on demand and both are reset at the end of flush.
	 */
	private long unflushedMemorySize = 0;
	private final ArrayList<MemorySizeProvider> unflushedMemorySizeProviders = new ArrayList<>();

	/**
	 * Start at Long.MAX_VALUE; setTime resets the start and end times to Long.MIN_VALUE.
	 */
	private long currentExternalTime = Long.MAX_VALUE;
	private long currentStartTime = Long.MAX_VALUE;
	private long currentEndTime = Long.MAX_VALUE;
	@Nullable
	private Floats[] currentInternalDomainAxes = null;

	/**
	 * Existing (not newly created) samples touched by this import, handed to
	 * clearNonOverwrittenOldSampleValues and then cleared.
	 */
	private final List<Sample> overwrittenSamples = new ArrayList<>();

	private Sample currentSample = Sample.NONE;
	/**
	 * True when the current sample was created by this import, which decides between undoing it
	 * and recording it as overwritten in flushSample.
	 */
	private boolean currentSampleNewlyCreated = false;
	private Properties currentSampleProperties = Properties.NONE;
	@Nullable
	private Set<String> rejectedExternalSampleIds = null;

	@Nullable
	private ModifierDescriptor modifierDescriptor = null;

	/**
	 * Arrays of cached containers collect here across flushes instead of being written.
	 */
	private final TimeSeriesArrays<FewsTimeSeriesHeader> cachedFlushedTimeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 0);
	/**
	 * Insertion-ordered location/parameter pairs of imported series, kept only for logging; cached
	 * series go to the second set.
	 */
	private final Set<CompoundKey<String, String>> importedLocPar = new LinkedHashSet<>();
	private final Set<CompoundKey<String, String>> importedCachedLocPar = new LinkedHashSet<>();
	private final RegionConfig regionConfig;

	public final void flush() {
		// The open container count is only a capacity hint; the set grows as arrays are added.
		TimeSeriesArrays<FewsTimeSeriesHeader> flushableArrays = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, openContainers.size());
		for (Iterator<Container> iterator = containers.iterator(); iterator.hasNext(); ) {
			Container container = iterator.next();
			assert container.fewsHeader != null;
			// Open containers stay untouched unless they allow incremental flushing.
			if (!container.closed && !container.allowIncrementalFlush)
				continue;
			try {
				TimeSeriesArrays<FewsTimeSeriesHeader> flushableArraysWhereToPut = container.cached ?
					this.cachedFlushedTimeSeriesArrays :
					flushableArrays;
				try {
					// Modifier containers are written as modifier blobs and never reach the
					// regular array set.
					if (container.modifierDescriptor != null) {
						writeMods(container);
						iterator.remove();
						continue; // finally clause below will do housekeeping
					}

					// Don't add forecasts that are too old
					if (container.closed &&
						container.fewsHeader.getTimeSeriesType().hasExternalForecastTime() &&
						container.externalHeader.getForecastTime() == Long.MIN_VALUE &&
						container.array != null &&
						container.array.getStartTime() < oldestAllowedExternalForecastTime) {
						// A forecast time of Long.MIN_VALUE in the external header means the file
						// gave none, so the array's start time is compared against the limit
						// instead.
						log.info("Forecast rejected because it is too old %tc %s", container.array.getStartTime(), container.externalHeader);
						rejectedTimeSeriesCount++;
						iterator.remove();
						continue; // finally clause below will do housekeeping
					}

					// Don't add empty sample timeseries
					if (container.closed &&
						container.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE &&
						container.array != null && container.array.isEmpty()) {
						// A closed sample series with an empty array counts as rejected and is
						// dropped.
						rejectedTimeSeriesCount++;
						iterator.remove();
						continue; // finally clause below will do housekeeping
					}

					// Optimize marshalling
					if (!container.cached &&
						container.array != null &&
						container.array.isScalar() &&
						container.finestValueResolution != 0 &&
						container.finestValueResolution != Float.POSITIVE_INFINITY) {
						// A finest resolution of Float.MAX_VALUE becomes 1; zero and positive
						// infinity leave the default, e.g. a finest resolution of 0.01 sets 0.01.
						container.array.setMarshallValueResolution(container.finestValueResolution == Float.MAX_VALUE ? 1 : container.finestValueResolution);
					}

					try {
						postProcessTimeSeries(container, flushableArraysWhereToPut);
					} catch (Exception e) {
						log.error("Failed to process imported time series %s %s", container.fewsHeader, e);
						// A closed container is removed here as rejected; an open one stays in the
						// list while its values are dropped in the finally block.
						if (container.closed) {
							rejectedTimeSeriesCount++;
							iterator.remove();
						}
						continue; // finally clause below will do housekeeping
					}

					// An open, incrementally flushed container is counted again on each flush that
					// processes it.
					acceptedTimeSeriesCount++;

					// The open container stays in the list; the finally block drops its array, so
					// values already flushed are not flushed a second time.
					if (!container.closed)
						continue; // finally clause below will do housekeeping

					// Warns only when no time was accepted and at least one exceeded the
					// tolerance.
					if (container.timeAcceptedCount == 0 && container.timeToleranceExceededCount > 0)
						logMessage(container.fewsHeader, container.timeToleranceExceededCount + " times are exceeding specified time tolerance. Check time zone of time step and tolerance in config", false);

					log.debug("Parsing of time series ended %d values parsed, %d exceeding time tolerance and %d times are " +
							"outside wanted period %s",
						container.timeAcceptedCount, container.timeToleranceExceededCount,
						container.timeOutsideWantedPeriodCount, container.fewsHeader);

					// End of parsing single time series, clear stores
					iterator.remove();

					// The determined pair is only used for logging, so it is collected only when
					// debug or the enabled info logging would print it.
					if (log.isDebugEnabled() || logInfoForSuccessfullyImportedTimeSeries && log.isInfoEnabled())
						(container.cached ? importedCachedLocPar : importedLocPar).add(determineLocParIds(container.externalHeader, container.fewsHeader));
				} finally {
					// Housekeeping
					container.array = null;
					container.modifierDescriptor = null;
				}
			} catch (Exception e) {
				// Wraps any failure and ends the loop, so later containers stay unprocessed and
				// the memory counters at the end are not reset.
				throw new RuntimeException(e);
			}
		}
		try {
			// Holds only non-cached arrays; cached ones went to cachedFlushedTimeSeriesArrays.
			if (!flushableArrays.isEmpty()) {
				log.debug("Flush %d time series (%s)", flushableArrays.size(), ByteSize.toStringLazy(getUnflushedMemorySize()));
				// Old sample values are cleared before the consumer sees the arrays and before
				// they are written.
				if (!mergeWithExistingSampleData)
					clearNonOverwrittenOldSampleValues(flushableArrays);
				if (timeSeriesArraysConsumer != null)
					timeSeriesArraysConsumer.accept(flushableArrays);
				if (writeValues)
					timeSeriesWritten += timeSeriesView.write(flushableArrays);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// Reached only after a successful flush; the unflushed memory count starts again from
		// zero.
		currentInternalDomainAxes = null;
		unflushedMemorySize = 0;
		unflushedMemorySizeProviders.clear();
	}

	/**
	 * Adds the current size of every registered provider to the fixed unflushed size.
	 */
	private long getUnflushedMemorySize() {
		long memSize = unflushedMemorySize;

		for (int i = 0, length = unflushedMemorySizeProviders.size(); i < length; i++)
			memSize += unflushedMemorySizeProviders.get(i).getMemorySize();

		return memSize;
	}

	/**
	 * Does nothing without overwritten samples; the list is emptied before the store call so each
	 * sample is passed at most once.
	 */
	private void clearNonOverwrittenOldSampleValues(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays)
		throws DataStoreException {
		if (overwrittenSamples.isEmpty())
			return;
		Sample[] overwrittenSamplesArray = (Sample[]) Sample.clasz.newArrayFrom(overwrittenSamples);
		overwrittenSamples.clear();
		clearedSampleValuesCount += timeSeriesView.clearNonOverwrittenOldSampleValues(timeSeriesArrays, overwrittenSamplesArray);
	}

	/**
	 * Clears the current sample fields first, so the next sample starts from Sample.NONE; rejected
	 * samples are undone only if this import created them, and properties are written only when
	 * they differ from the stored ones.
	 */
	private void flushSample() {
		Sample sample = currentSample;
		if (sample.isNone())
			return;
		Properties properties = currentSampleProperties;
		this.currentSample = Sample.NONE;
		this.currentSampleProperties = Properties.NONE;
		if (rejectedExternalSampleIds != null && rejectedExternalSampleIds.contains(sample.getExternalSampleId())) {
			if (currentSampleNewlyCreated)
				undoSample(sample);
			return;
		}
		if (!currentSampleNewlyCreated) // Only for existing samples
			overwrittenSamples.add(sample);
		if (sample.getProperties().fastEquals(properties))
			return;
		dataStore.getRuns().getSamples().updateProperties(
			timeSeriesView.getCreatorSystemActivityDescriptor(),
			sample, properties);
	}

	/**
	 * Removes the sample's time from the array of every sample-type container with the same
	 * location, then deletes the sample from the store if it was never saved.
	 */
	private void undoSample(Sample sample) {
		for (Container container : containers) {
			if (container.fewsHeader.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE ||
				!TextUtils.equals(container.fewsHeader.getLocationId(), sample.getLocationId()))
				continue;
			TimeSeriesArray array = container.array;
			if (array == null)
				continue;
			assert array.getTimeStep() == IrregularTimeStep.INSTANCE;
			int index = array.indexOfTime(sample.getTime());
			// indexOfTime returns -1 when the array has no value at the sample time.
			if (index == -1)
				continue;
			array.remove(index);
		}
		try {
			if (!sample.isSaved())
				dataStore.getRuns().getSamples().deleteUnsaved(sample);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a modifier from each modifier container's array and widens the descriptor's enabled
	 * period to the join of that period and the modifier's period; a failure logs and drops the
	 * container.
	 */
	private void createModifiers() {
		for (Iterator<Container> iterator = containers.iterator(); iterator.hasNext(); ) {
			Container container = iterator.next();
			if (container.modifierDescriptor == null) // not a mod
				continue;
			try {
				container.modifier = createModifier(container.array);
				container.modifierDescriptor.setEnabledPeriod(container.modifier.getPeriod().join(
					container.modifierDescriptor.getEnabledPeriod()));
			} catch (Exception e) {
				log.error("Error while creating modifier for %s %s", container.modifierDescriptor.getModType(), e);
				iterator.remove();
			}
		}
	}

	/**
	 * Rebuilds the pending-groups map for modifier types where only the last created modifier
	 * should be enabled, resolving the modifier's time series sets filtered to the container's
	 * location.
	 */
	private void detectAllModifierPlaceHolderTimeSeriesGroups() {
		modifierPlaceHolderTimeSeriesGroups = null;
		for (Container container : containers) {
			assert container.closed;
			if (container.modifierDescriptor == null) // not a mod
				continue;
			assert !container.modifierDescriptor.isTemplate();
			if (!regionConfig.getModifierTypes().onlyLastCreatedModifierShouldBeEnabled(container.modifierDescriptor.getModType()))
				continue;
			if (modifierPlaceHolderTimeSeriesGroups == null)
				modifierPlaceHolderTimeSeriesGroups = new HashMap<>();
			Set<CompoundKey<TimeSeriesGroup, String>> timeSeriesGroups = modifierPlaceHolderTimeSeriesGroups.get(container.modifierDescriptor);
			// Containers sharing a descriptor add to the same set, so its pairs accumulate across
			// them.
			if (timeSeriesGroups == null)
				timeSeriesGroups = new HashSet<>(16);
			try {
				TimeSeriesSets timeSeriesSets = resolveModifierTimeSeriesSets(getModifierSegmentNodes(container.externalHeader), container.modifierDescriptor.getModType());
				timeSeriesSets = filterForLocationId(container.fewsHeader.getLocation(), timeSeriesSets);
				FewsTimeSeriesHeaders fewsHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
				for (int i = 0, size = fewsHeaders.size(); i < size; i++) {
					FewsTimeSeriesHeader fewsHeader = fewsHeaders.get(i);
					timeSeriesGroups.add(new CompoundKey<>(fewsHeader.getTimeSeriesGroup(), fewsHeader.getModuleInstanceId()));
				}
			} catch (Exception e) {
				log.error("Can not resolve time series sets %s", e);
			}
			// Stored even when resolution failed, so writeMods finds a (possibly empty) set for
			// this descriptor.
			modifierPlaceHolderTimeSeriesGroups.put(container.modifierDescriptor, timeSeriesGroups);
		}
	}

	/**
	 * Stores each modifier descriptor once; the identity map lets every container holding the same
	 * descriptor object receive the stored descriptor returned by add.
	 */
	private void addModifierDescriptors() {
		Map<ModifierDescriptor, ModifierDescriptor> existingModifierDescriptors = new IdentityHashMap<>(16);
		for (Iterator<Container> iterator = containers.iterator(); iterator.hasNext(); ) {
			Container container = iterator.next();
			assert container.closed;
			if (container.modifierDescriptor == null) // not a mod
				continue;
			ModifierDescriptor existingModifierDescriptor = existingModifierDescriptors.get(container.modifierDescriptor);
			if (existingModifierDescriptor != null) {
				container.modifierDescriptor = existingModifierDescriptor;
				continue;
			}
			try {
				boolean autoExtendExpiryTime = regionConfig.getModifierTypes().isAutoExtendExpiryTime();
				ModifierDescriptor newModifierDescriptor = dataStore.getRuns().getModifierDescriptors().add(
					timeSeriesView.getCreatorSystemActivityDescriptor(),
					5,
					container.modifierDescriptor,
					timeSeriesView.getDefaultExpiryTimeSpanMillis(),
					autoExtendExpiryTime);
				existingModifierDescriptors.put(container.modifierDescriptor, newModifierDescriptor);
				container.modifierDescriptor = newModifierDescriptor;
			} catch (DataStoreException e) {
				log.error("Error while creating modifier descriptor for %s %s", container.modifierDescriptor.getModType(), e);
				// A container whose descriptor cannot be stored is dropped and writes no modifier.
				iterator.remove();
			}
		}
	}

	/**
	 * Keeps only the values from the index returned by indexOfNonCompletedMissing onward when that
	 * index is at least 1, then writes one modifier blob per header whose qualifiers match.
	 */
	private void writeMods(Container container)
		throws Exception {
		if (container.array != null) {
			int indexOfNonComplete = container.array.indexOfNonCompletedMissing(0);
			if (indexOfNonComplete >= 1) { // last value good enough for declaring missing completed
				Period workPeriod = new Period(container.array.getTime(indexOfNonComplete),
					container.array.getEndTime());
				container.array.remainPeriod(workPeriod);
			}
		}
		assert container.modifier != null;
		assert !container.modifierDescriptor.isTemplate();
		TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();

		Set<CompoundKey<TimeSeriesGroup, String>> timeSeriesGroups;
		if (regionConfig.getModifierTypes().onlyLastCreatedModifierShouldBeEnabled(container.modifierDescriptor.getModType())) {
			timeSeriesGroups = modifierPlaceHolderTimeSeriesGroups.get(container.modifierDescriptor);
			assert timeSeriesGroups != null;
		} else
			timeSeriesGroups = null;
		TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
		for (int i = 0, size = container.fewsHeaders.size(); i < size; i++) {
			FewsTimeSeriesHeader fewsHeader = container.fewsHeaders.get(i);
			if (!verifyQualifier(container.externalHeader, fewsHeader))
				continue;
			TimeSeriesGroup fewsTimeSeriesGroup = fewsHeader.getTimeSeriesGroup();
			if (timeSeriesGroups != null) {
				// Marks this group as written so writePlaceHolderModifiers does not add an empty
				// modifier for it.
				boolean removed = timeSeriesGroups.remove(new CompoundKey<>(fewsTimeSeriesGroup, fewsHeader.getModuleInstanceId()));
				assert removed;
			}
			// The filter copies the header's group and then forces it to a non-ensemble modifier
			// group.
			filter.apply(fewsTimeSeriesGroup);
			filter.setEnsemble(false);
			filter.setModifier(true);
			TimeSeriesGroup timeSeriesGroup = timeSeriesBlobs.getTimeSeriesGroups().getNewOrExistingTimeSeriesGroup(filter);
			TimeSeriesBlob modBlob = timeSeriesBlobs.addModifier(
				container.modifierDescriptor,
				timeSeriesGroup,
				fewsHeader.getModuleInstanceDescriptor(),
				EnsembleMember.MAIN,
				container.modifier);
			// The reference taken by addModifier is released right after, since the blob is not
			// used further here.
			timeSeriesBlobs.decrementReferenceCounter(new TimeSeriesBlob[]{modBlob});
		}
	}

	/**
	 * Returns early when the region has no modifier types or no groups are pending.
	 */
	private void writePlaceHolderModifiers() {
		if (regionConfig.getModifierTypes().getAllModifiers().length == 0)
			return;
		if (modifierPlaceHolderTimeSeriesGroups == null)
			return;
		if (modifierPlaceHolderTimeSeriesGroups.isEmpty())
			return;
		TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
		TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
		for (Map.Entry<ModifierDescriptor, Set<CompoundKey<TimeSeriesGroup, String>>> entry : modifierPlaceHolderTimeSeriesGroups.entrySet()) {
			ModifierDescriptor descriptor = entry.getKey();
			assert !descriptor.isTemplate();
			if (!regionConfig.getModifierTypes().onlyLastCreatedModifierShouldBeEnabled(descriptor.getModType()))
				continue;
			// Same set as entry.getValue(); groups removed by writeMods are no longer in it.
			Set<CompoundKey<TimeSeriesGroup, String>> timeSeriesGroupAndModulInstanceIds = modifierPlaceHolderTimeSeriesGroups.get(descriptor);
			assert timeSeriesGroupAndModulInstanceIds != null;
			if (timeSeriesGroupAndModulInstanceIds.isEmpty())
				continue;
			for (CompoundKey<TimeSeriesGroup, String> timeSeriesGroupAndModulInstanceId : timeSeriesGroupAndModulInstanceIds) {
				TimeSeriesGroup fewsTimeSeriesGroup = timeSeriesGroupAndModulInstanceId.getKey0();
				String moduleInstanceId = timeSeriesGroupAndModulInstanceId.getKey1();

				// Create empty mod
				TimeStep timeStep = fewsTimeSeriesGroup.getTimeStep();
				TimeSeriesArray array = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep);
				// The empty modifier holds one missing value at the time-step time nearest to the
				// descriptor's enabled start.
				array.putMissingValue(timeStep.nearestTime(descriptor.getEnabledPeriod().getStartTime()));
				TimeValueTimeSeriesModifier modifier = new TimeValueTimeSeriesModifier(array);

				filter.apply(fewsTimeSeriesGroup);
				filter.setEnsemble(false);
				filter.setModifier(true);
				TimeSeriesGroup timeSeriesGroup = timeSeriesBlobs.getTimeSeriesGroups().getNewOrExistingTimeSeriesGroup(filter);
				try {
					TimeSeriesBlob modBlob = timeSeriesBlobs.addModifier(
						descriptor,
						timeSeriesGroup,
						moduleInstanceId == null ? ModuleInstanceDescriptor.NONE :
							regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId),
						EnsembleMember.MAIN,
						modifier);
					timeSeriesBlobs.decrementReferenceCounter(new TimeSeriesBlob[]{modBlob});
				} catch (DataStoreException e) {
					// A failing group is logged and the others are still written.
					log.error(e);
				}
			}
		}
	}

	/**
	 * For example, header qualifiers {a, b} and external qualifiers {b} match; a header with no
	 * qualifiers always matches; external without qualifiers against {a} does not.
	 */
	private static boolean verifyQualifier(TimeSeriesHeader externalHeader, TimeSeriesHeader fewsHeader) {
		if (fewsHeader.getQualifierCount() == 0)// by default, location/parameter wide effect, no limits
			return true;
		// When there are multiple qualifiers, effect when one quantifier matches.
		for (int i = 0; i < externalHeader.getQualifierCount(); i++) {
			String externalQualifierId = externalHeader.getQualifierId(i);
			for (int j = 0; j < fewsHeader.getQualifierCount(); j++)
				if (TextUtils.equals(externalQualifierId, fewsHeader.getQualifierId(j)))
					return true;
		}
		return false;
	}

	/**
	 * Trims the array, applies the configured forecast time, then adds or merges a copy of it for
	 * every header of the container into outTimeSeriesArrays.
	 */
	private void postProcessTimeSeries(Container container,
									   TimeSeriesArrays<FewsTimeSeriesHeader> outTimeSeriesArrays) {
		if (container.array == null)
			return;

		int indexOfNonComplete = container.array.indexOfNonCompletedMissing(0);
		if (indexOfNonComplete >= 1) { // last value good enough for declaring missing completed
			Period workPeriod = new Period(container.array.getTime(indexOfNonComplete),
				container.array.getEndTime());
			container.array.remainPeriod(workPeriod);
		}
		if (!container.array.isEmpty() && container.fewsHeader.getTimeSeriesType().hasExternalForecastTime()) {
			long forecastTime = externalForecastTimeFunction.getExternalForecastTime(
				container.fewsHeader, container.array.getStartTime());
			if (forecastTime != Long.MIN_VALUE) {
				container.array.setForecastTime(forecastTime);
				if (container.externalHeader.getForecastTime() != Long.MIN_VALUE &&
					container.externalHeader.getForecastTime() != forecastTime)
					log.debug("Overrule imported external forecast time %tc overruled with configured forecast time shift %tc",
						container.externalHeader.getForecastTime(), forecastTime);
			}
		}


		// Merge multiple arrays with same FewsHeader
		for (int i = 0, size = container.fewsHeaders.size(); i < size; i++) {
			FewsTimeSeriesHeader fewsHeader = container.fewsHeaders.get(i);

			TimeSeriesArray workArray;
			// Only when a temporary time step was used and the target step is equidistant are
			// times snapped to that step.
			if (container.temporaryTimeStep != null && fewsHeader.getTimeStep() != IrregularTimeStep.INSTANCE) {
				try {
					// map to nearest time
					workArray = TimeSeriesUtils.mapToNearestTime(container.array, fewsHeader, fewsHeader.getTimeStep());
					if (container.array.size() != workArray.size())
						log.debug("Multiple times within time tolerance are mapped to single time, only closest are accepted %s", fewsHeader);
				} catch (Exception e) {
					log.error("Failed to apply time tolerance %s %s", fewsHeader, e);
					// A header whose mapping fails is skipped; the other headers are still
					// processed.
					continue;
				}
			} else {
				workArray = container.array;
			}

			// Cloning gives the array the target header so lookups by header find it.
			if (workArray.getHeader() != fewsHeader)
				workArray = workArray.clone(fewsHeader);

			// Forecasts without an external forecast time are added as separate entries without
			// merging.
			if (fewsHeader.getTimeSeriesType().hasExternalForecastTime() && fewsHeader.getExternalForecastTime() == Long.MIN_VALUE) {
				outTimeSeriesArrays.add(workArray);
			} else {
				TimeSeriesArray outArray = outTimeSeriesArrays.get(fewsHeader);

				if (outArray == null) {
					outTimeSeriesArrays.add(workArray);
				} else if (!container.cached &&
					// do not merge when the merged array would hold more than 100000 times
					workArray.getTimeStep() != IrregularTimeStep.INSTANCE &&
					workArray.getTimeStep().getNrOfTimesInPeriod(workArray.getPeriod().join(outArray.getPeriod())) > 100000) {
					// For example, hourly steps joining 2000 and 2012 periods cover about 105000
					// times, so the new array stays separate.
					outTimeSeriesArrays.add(workArray);
				} else {
					// keep apart when geometry differs
					if (outArray.getRequiredGeometry() != null && !outArray.getRequiredGeometry().equals(workArray.getRequiredGeometry())) {
						outTimeSeriesArrays.add(workArray);
					} else {
						// merge
						outArray.setMarshallValueResolution(Math.min(outArray.getMarshallValueResolution(), workArray.getMarshallValueResolution()));
						outArray.putAll(workArray);
					}
				}
			}
		}
	}

	/**
	 * Long.MAX_VALUE is stored as Long.MIN_VALUE, the value for no external time; start and end
	 * times are reset for the next values.
	 */
	@Override
	public final void setTime(long timeMills) {
		currentStartTime = Long.MIN_VALUE; // reset
		currentEndTime = Long.MIN_VALUE;
		this.currentExternalTime = timeMills == Long.MAX_VALUE ? Long.MIN_VALUE : timeMills;
	}

}
