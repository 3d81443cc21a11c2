package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModifiersCreationUtil {
	/**
	 * logging
	 */
	private static final Logger log = LogManager.getLogger();

	/**
	 * Utility class with static methods only.
	 */
	private ModifiersCreationUtil() {
	}

	/**
	 * Get time series arrays
	 * @param systemActivityDescriptor the system activity descriptor
	 * @param dataStore the data store
	 * @param regionConfig the region config
	 * @param viewTime the view time
	 * @param viewPeriod the view period
	 * @param sets the time series set
	 * @param onlyModified whether modifiers are visible in the view
	 * @param displaySiUnits whether display units are used
	 * @return the read time series arrays
	 * @throws DataStoreException
	 */
	public static TimeSeriesArrays getTimeSeriesArrays(final SystemActivityDescriptor systemActivityDescriptor,
			final DataStore dataStore, final RegionConfig regionConfig, final long viewTime,
			final RelativePeriod viewPeriod, final TimeSeriesSets sets, final boolean onlyModified,
			final boolean displaySiUnits) throws DataStoreException {
		return getTimeSeriesArrays(systemActivityDescriptor, dataStore, regionConfig, viewTime, sets,
				onlyModified, displaySiUnits, viewPeriod.getPeriod(viewTime));
	}

	/**
	 * Get time series arrays
	 * @param systemActivityDescriptor the system activity descriptor
	 * @param dataStore the data store
	 * @param regionConfig the region config
	 * @param viewTime the view time
	 * @param sets the time series set
	 * @param onlyModified whether modifiers are visible in the view
	 * @param displaySiUnits whether display units are used
	 * @param viewPeriod the view period
	 * @return the read time series arrays
	 * @throws DataStoreException
	 */
	private static TimeSeriesArrays getTimeSeriesArrays(final SystemActivityDescriptor systemActivityDescriptor,
			final DataStore dataStore, final RegionConfig regionConfig, final long viewTime, final TimeSeriesSets sets,
			final boolean onlyModified, final boolean displaySiUnits, final Period viewPeriod) throws DataStoreException {
		// The overruling view period is applied always, so the read covers exactly viewPeriod
		// whatever the set's own period is.
		final TimeSeriesView timeSeriesView =  dataStore.createTimeSeriesView(systemActivityDescriptor, regionConfig, viewTime);
		timeSeriesView.setOverrulingViewPeriod(viewPeriod);
		timeSeriesView.setOverruleViewPeriodAlways(true);
		timeSeriesView.setThresholdsVisible(true);
		timeSeriesView.setDisplayUnitsUsed(displaySiUnits);
		timeSeriesView.setExtendIrregularTimeStepPeriod(true);
		// True here means the returned values include the effect of existing modifiers.
		timeSeriesView.setModifiersVisible(onlyModified);
		timeSeriesView.setExtremeValuesValidationLimitsVisible(true);

		final FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(sets);
		// Duplicates are removed before reading so one set does not yield the same series twice.
		headers.removeDuplicateTimeSeries();
		return timeSeriesView.read(headers);
	}


	private static boolean mergeTimeSeriesModifiers(final ModifierTypes modifierTypes, final ModifierDescriptor modifierDescriptor) {
		final ModifierType modifierType = modifierTypes.getModifierType(modifierDescriptor.getModType());
		// Any type that is not a time series editor type, including a type not found, never
		// merges.
		if (!(modifierType instanceof TimeSeriesModifierEditorType)) {
			return false;
		}
		return ((TimeSeriesModifierEditorType)modifierType).isMergeUnCommittedModifiers();
	}


	/**
	 * Add a TimeSeriesModifier And Merge it with existing, when configured as
	 * time series modifier.
	 * When adding to local database, ModifierDescriptor must be first ADDed, 
	 * then add this modifier.
	 * @param modifierDescriptor the modifier descriptor
	 * @param modifier the modifier
	 * @param baseTimeSeriesSet the time series set
	 * @param dataStore the data store, to fetch data
	 * @param regionConfig the region config
	 * @param displaySiUnits the si units
	 * @return the modifier descriptor or null
	 */
	public static ModifierDescriptor addAndMergeSingleTimeSeriesModifier(final ModifierDescriptor modifierDescriptor,
			final TimeSeriesModifier modifier, final TimeSeriesSet baseTimeSeriesSet, 
			final DataStore dataStore, final RegionConfig regionConfig, final boolean displaySiUnits ) {
		try {
			// Types not configured to merge uncommitted modifiers are simply added.
			if (!mergeTimeSeriesModifiers(regionConfig.getModifierTypes(), modifierDescriptor)) {
				return addTimeSeriesModifier(modifierDescriptor, modifier, 
						new TimeSeriesSets(baseTimeSeriesSet), dataStore, regionConfig, displaySiUnits ) ? modifierDescriptor : null;
			}

			// Merge path: existing modifiers of this type on the set are folded with the new one
			// into one time-value modifier over the union period. Then the old descriptors,
			// including the one passed in, are deleted.
			final Period modifierPeriod = modifier.getPeriod();
			// get all modifiers on given time series set
			final Set<ModifierDescriptor> allModifiers = getModifierDescriptors(modifierDescriptor, baseTimeSeriesSet, dataStore, regionConfig);
			// With nothing to merge with, the modifier is added as given and the same descriptor
			// returned.
			if ( allModifiers.isEmpty()) {
				addTimeSeriesModifier(modifierDescriptor, modifier, 
						new TimeSeriesSets(baseTimeSeriesSet), dataStore, regionConfig, displaySiUnits );
				return modifierDescriptor;
			}
			// create a new period
			final Period newPeriod = getPeriod(modifierPeriod, allModifiers);

			// You should get the original series
			final TimeSeriesArrays originalSeries = getTimeSeriesArrays(modifierDescriptor.getSystemActivityDescriptor(), dataStore,
					regionConfig, newPeriod.getStartTime(), new TimeSeriesSets(baseTimeSeriesSet), true, displaySiUnits , newPeriod );

			// The merged modifier is built from a single array, so a set that resolves to several
			// series cannot be merged.
			if (originalSeries.size() > 1 ) {
				throw new RuntimeException("too many time series found!");
			}
			final TimeSeriesArray tsArray = originalSeries.get(0);
			// Applying the new modifier on top of the existing ones makes the array the combined
			// result. The order matters: reading after deletion would lose the old edits.
			modifier.applyTo(tsArray, newPeriod, newPeriod.getEndTime());
			// now there should be one tsArray with correct time series.
			final ModifierDescriptor newDescriptor = getNewDescriptor(modifierDescriptor, dataStore, newPeriod);
			final TimeValueTimeSeriesModifier newModifier = new TimeValueTimeSeriesModifier(originalSeries.get(0));
			if (!addTimeSeriesModifier(newDescriptor, newModifier,
					new TimeSeriesSets(baseTimeSeriesSet), dataStore, regionConfig, displaySiUnits)) {
				return null;
			}
			// remove the modifiers in the allModifiers
			ModifiersUtil.deleteModifiers(allModifiers.toArray(new ModifierDescriptor[allModifiers.size()]),
					dataStore, regionConfig, false);
			// delete the old one for the new one.
			ModifiersUtil.deleteModifiers( new ModifierDescriptor[] {modifierDescriptor}, dataStore, regionConfig, false);


			return newDescriptor;
		} catch (DataStoreException e) {
			// Errors are only logged; the caller sees null and cannot tell which step failed.
			log.error(e);
		}
		return null;
	}

	private static ModifierDescriptor getNewDescriptor(final ModifierDescriptor desc, final DataStore dataStore, final Period newPeriod) throws DataStoreException {
		final ModifierDescriptor newDescriptor = new ModifierDescriptor(desc);
		newDescriptor.setEnabledPeriod(newPeriod);
		return dataStore.getRuns().getModifierDescriptors().add(
				desc.getSystemActivityDescriptor(), desc.getSynchLevel(),
				newDescriptor, desc.getExpiryTime());
	}

	/**
	 * Returns the union span of the new modifier period and every collected modifier period, gaps
	 * included. New modifier 10..20 with existing 5..12 and 18..30 gives 5..30. Existing periods
	 * need not overlap the new one to widen the result.
	 */
	private static Period getPeriod(final Period modifierPeriod, final Set<ModifierDescriptor> allModifiers) {
		long startTime = modifierPeriod.getStartTime();
		long endTime = modifierPeriod.getEndTime();
		// check if there are modifiers before or after the date
		for ( final ModifierDescriptor md1: allModifiers) {
			startTime = startTime > md1.getEnabledPeriod().getStartTime() ? md1.getEnabledPeriod().getStartTime() : startTime;
			endTime = endTime < md1.getEnabledPeriod().getEndTime() ? md1.getEnabledPeriod().getEndTime() : endTime;
		}
		return new Period(startTime, endTime);
	}

	/**
	 * Collects only modifiers of the same type, whose synch level is not 5, and that hold exactly
	 * one entry, which must be a TimeValueTimeSeriesModifier. Modifiers with several entries, or
	 * of other kinds, are left untouched so the merge never rewrites data it cannot rebuild. The
	 * result may be empty but is never null.
	 */
	private static Set<ModifierDescriptor> getModifierDescriptors(final ModifierDescriptor modifierDescriptor, 
			final TimeSeriesSet baseTimeSeriesSet, final DataStore dataStore, final RegionConfig regionConfig) throws DataStoreException {
		final TimeSeriesView ts = dataStore.createTimeSeriesView(modifierDescriptor.getSystemActivityDescriptor(), regionConfig, DateUtils.YEAR1000);
		ts.setGeometryAndRelationPeriod(Period.ANY_TIME);
		final Set<ModifierDescriptor> modifierDescriptors = new HashSet<>();
		// get all modifiers on given time series set
		final MultiHashMap modifierMap 
		= ts.getTimeSeriesModifiers(new TimeSeriesSets(baseTimeSeriesSet));

		// collect the modifiers of the same type that are not shared and only hold time value modifiers
		for ( final ModifierDescriptor md: (Set<ModifierDescriptor>) (Set) modifierMap.keySet()) {
			// Level 5 is the level addModifierDescriptor gives auto-committed descriptors on a
			// non-embedded database, so those are never merged.
			if ( md.getModType().equals(modifierDescriptor.getModType()) && md.getSynchLevel() != 5 ) {
				final Collection collec = modifierMap.values(md);
				if ( collec.size() > 1 ) {
					continue;
				} 
				for ( final Object key : collec ) {
					final Box key1 = (Box)key;
					// do not touch the other ones.
					if ( key1.getObject1() instanceof TimeValueTimeSeriesModifier ) {
						modifierDescriptors.add(md);
					}
				}
			}
		}
		return modifierDescriptors;
	}

	/**
	 * Add a TimeSeriesModifier to modifier descriptor
	 * @param modifierDescriptor the modifier descriptor
	 * @param modifier the modifiers
	 * @param sets the time series set
	 * @param dataStore the data store, to read data from and write to.
	 * @param regionConfig the region config
	 * @param displaySiUnits the si units
	 * @return true if success
	 */
	public static boolean addTimeSeriesModifier(final ModifierDescriptor modifierDescriptor,
			final TimeSeriesModifier modifier, final TimeSeriesSets sets,
			final DataStore dataStore, final RegionConfig regionConfig,
			final boolean displaySiUnits) {
		try {
			// The early view time and ANY_TIME geometry period keep the view from being limited to
			// a short time window when the modifier is attached.
			final TimeSeriesView readTimeSeriesView = dataStore.createTimeSeriesView(modifierDescriptor.getSystemActivityDescriptor(),
					regionConfig, DateUtils.YEAR1000);
			readTimeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
			readTimeSeriesView.setDisplayUnitsUsed(displaySiUnits);
			readTimeSeriesView.addModifier(modifierDescriptor, sets, modifier);
		} catch (DataStoreException e) {
			log.error(e);
			return false;
		}
		return true;
	}

	/**
	 * Add TimeSeriesModifiers
	 * @param modifierType the modifier type
	 * @param modifiedTimeSeriesArrays the time series arrays
	 * @param systemActivityDescriptor the system descriptor
	 * @param dataStore the data store
	 * @param regionConfig the region config
	 * @param viewTime view time
	 * @param displaySiUnits whether display units are used
	 * @return true on success
	 */
	public static boolean addTimeSeriesModifiers(final ModifierType modifierType,
			final TimeSeriesArrays modifiedTimeSeriesArrays, final SystemActivityDescriptor systemActivityDescriptor,
			final DataStore dataStore, final RegionConfig regionConfig,
			final long viewTime,
			final boolean displaySiUnits) throws DataStoreException {
		// An empty selection creates nothing.
		if (modifiedTimeSeriesArrays.size() < 1) {
			return false;
		}

		final ModifierType modifierTypeDefault = modifierType;
		final Object defaultModifierObject = modifierTypeDefault.getDefaultModifier();
		// The type's default modifier decides the supported kinds; only time-value and
		// transformation types can be created from a chart edit.
		if (!(defaultModifierObject instanceof TimeSeriesModifier)) {
			throw new IllegalStateException("Programming error : defaultModifierObject should be an instance of TimeSeriesModifier !");
		}
		final TimeSeriesModifier defaultModifier = (TimeSeriesModifier) defaultModifierObject;

		if (defaultModifier instanceof TimeValueTimeSeriesModifier
				|| defaultModifier instanceof TransformationTimeSeriesModifier) {
			return addValuesTimeSeriesModifier(systemActivityDescriptor, modifierType,
					modifiedTimeSeriesArrays, dataStore, regionConfig,
					viewTime, displaySiUnits);
		} else {
			log.warn("Creating a TimeSeriesModifier in the chart for type " + modifierTypeDefault.getId() + " and default modifier " + defaultModifier.getClass().getName() + " not supported yet !");
			return false;
		}

	}

	private static boolean addValuesTimeSeriesModifier(final SystemActivityDescriptor systemActivityDescriptor, final ModifierType modifierType,
			final TimeSeriesArrays modifiedTimeSeriesArrays, final DataStore dataStore, final RegionConfig regionConfig, final long viewTime, final boolean displaySiUnits)
			throws DataStoreException {
		// Arrays without a usable set, or without an original series, mark the result false but do
		// not stop the others.
		boolean allValid = true;
		Period[] changedPeriods = Period.clasz.emptyArray();
		final HashMap<TimeSeriesSet, TimeSeriesArray> selectedArrayMap = new HashMap<>(modifiedTimeSeriesArrays.size());
		for (int i = 0, n = modifiedTimeSeriesArrays.size(); i < n; i++) {
			final TimeSeriesArray modifiedArray = modifiedTimeSeriesArrays.get(i);
			final TimeSeriesHeader modifiedHeader = modifiedArray.getHeader();

			final TimeSeriesSet selectedSet = getUniqueTimeSeriesSet(modifiedHeader);

			if (selectedSet == null) {
				allValid = false;
				continue;
			}

			// viewPeriod is only needed to read the original TimeSeries
			final RelativePeriod viewPeriod = modifiedArray.getPeriod().toRelativePeriod(viewTime);
			final TimeSeriesSet setForViewPeriod = selectedSet.createForRelativeViewPeriod(viewPeriod);

			// Only the first array per set reads the originals and computes periods. A later array
			// for the same set replaces the stored array without recomputing.
			final TimeSeriesArray mapValue = selectedArrayMap.put(setForViewPeriod, modifiedArray);
			if (mapValue == null) {
				// Get the original TimeSeriesArrays
				final TimeSeriesArrays originalArrays = getTimeSeriesArrays(systemActivityDescriptor, dataStore, regionConfig, viewTime,
						viewPeriod, new TimeSeriesSets(setForViewPeriod), true, displaySiUnits);

				if (originalArrays.size() > 1) {
					log.warn("More original timeseries found for " + ModifiersUtil.getHeaderInfo(modifiedHeader));
				}

				if (originalArrays.isEmpty()) {
					log.warn("Can not find any original timeseries for " + ModifiersUtil.getHeaderInfo(modifiedHeader));
					allValid = false; 
					continue;
				}

				final TimeSeriesArray originalArray = originalArrays.get(0);

				// For continuous modifiers only one big modifier period will be created.
				if (modifierType instanceof TimeSeriesModifierEditorType && ((TimeSeriesModifierEditorType)modifierType).isCreateContinuousModifier()) {
					changedPeriods = mergePeriods(changedPeriods, new Period[] { TimeSeriesUtils.getChangedPeriod(modifiedArray, originalArray, true) }, true);
				} else {
					changedPeriods = mergePeriods(changedPeriods, TimeSeriesUtils.getChangedPeriods(modifiedArray, originalArray), false);
				}

			}
		}

		// Check changedPeriods
		if (changedPeriods.length == 0) {
			for (int i = 0; i < modifiedTimeSeriesArrays.size(); i++) {
				log.warn("Timeseries for  " + ModifiersUtil.getHeaderInfo(modifiedTimeSeriesArrays.get(i).getHeader())
						+ " not modified, no modifier created.");
			}
			return false;
		}

		final TimeSeriesSets selectedSets = new TimeSeriesSets(selectedArrayMap.keySet());

		// Get the unique modifier name
		final String modifierName = ModifiersUtil.createModifierName(selectedSets, modifierType, viewTime);
		// create a modifier for every period
		for (int i = 0; i < changedPeriods.length; i++) {
			// Period.NEVER entries mark no change and get no descriptor.
			if (changedPeriods[i] != Period.NEVER ) {
				final ModifierDescriptor modifierDescriptor = new ModifierDescriptor(modifierType);

				// set name
				modifierDescriptor.setName(ModifiersUtil.createNameForModifier(true, false, modifierName, changedPeriods.length, i));

				// set enabled period
				final Period enabledPeriod = changedPeriods[i];

				modifierDescriptor.setEnabledPeriod(enabledPeriod);

				// set valid time
				//special case for external forecast, select the first one, we assume that the modifier is same for all members
				final FewsTimeSeriesHeader fewsTimeSeriesHeader = getFirstFewsTimeSeriesHeader(modifiedTimeSeriesArrays);

				modifierDescriptor.setValidTime(getValidTime(regionConfig.getModifierTypes(), modifierType, fewsTimeSeriesHeader, viewTime));

				// set priority
				if (modifierType.isEnableApplyToButton()) {
					modifierDescriptor.setPriority(selectedSets.size());
				} else {
					modifierDescriptor.setPriority(1);
				}
				// add modifier descriptor
				final ModifierDescriptor addModifierDescriptor = addModifierDescriptor(systemActivityDescriptor, dataStore, regionConfig, modifierDescriptor);				
				// add modifier
				if ( selectedArrayMap.size() == 1 && changedPeriods.length == 1 ) {
					final Map.Entry<TimeSeriesSet, TimeSeriesArray> tsEntry = selectedArrayMap.entrySet().iterator().next();
					final TimeSeriesArray tsArray = tsEntry.getValue().subArray(enabledPeriod);
					return addAndMergeSingleTimeSeriesModifier(addModifierDescriptor, 
						new TimeValueTimeSeriesModifier(tsArray), tsEntry.getKey(), 
						dataStore, regionConfig, displaySiUnits) != null;
				} else {
					for (final Map.Entry<TimeSeriesSet, TimeSeriesArray> tsEntry: selectedArrayMap.entrySet()) {
						final TimeSeriesArray tsArray = tsEntry.getValue().subArray(enabledPeriod);
						final boolean addedAndMerged = addTimeSeriesModifier(addModifierDescriptor, new TimeValueTimeSeriesModifier(tsArray),
													new TimeSeriesSets(tsEntry.getKey()), dataStore, regionConfig, displaySiUnits);
						if ( !addedAndMerged ) {
							allValid =false;
						}
					}
				}
				// Committed one descriptor at a time, after all its set entries are added.
				ModifiersUtil.commitModifiers(new ModifierDescriptor[] { addModifierDescriptor }, dataStore, regionConfig, true);
			}
		}
		return allValid;

	}

	/**
	 * Add ModifierDescriptor to local database if local db, or SharedData if connected to central database.
	 * Respects if there is a local database or with central database.
	 * @param systemActivityDescriptor the activity descriptor
	 * @param dataStore the data store, the datasource can be both local and shared.
	 * @param regionConfig the region config
	 * @param modifierDescriptor the modifier descriptor
	 * @return the added modifier descriptor
	 * @throws DataStoreException
	 */
	public static ModifierDescriptor addModifierDescriptor(final SystemActivityDescriptor systemActivityDescriptor, final DataStore dataStore, final RegionConfig regionConfig, final ModifierDescriptor modifierDescriptor)
			throws DataStoreException {
		// Synch level 5 only when there is a non-embedded data source and modifier types
		// auto-commit; every other case, including a null data source, gets 98.
		final int synchLevel; 
		final ExtendedDataSource extendedDataSource = dataStore.getDataSource();
		if (extendedDataSource != null && ! extendedDataSource.getLocal().isEmbedded() && regionConfig.getModifierTypes().isAutoCommit()) {
			synchLevel = 5;
		} else {
			synchLevel = 98;
		}
		// get expiry time
		final ModifierTypes modifierTypes = regionConfig.getModifierTypes();
		final long expiryTime = modifierTypes.getExpiryTime(modifierDescriptor.getModType());
		return dataStore.getRuns().getModifierDescriptors().add(systemActivityDescriptor, synchLevel, modifierDescriptor, expiryTime);
	}

	/**
	 * Get the valid time used to apply the modifiers,
	 * Valid time is :
	 * - if the forecast time is externalforecast time,
	 * first time series header,
	 * then validity provided by ModifierType,
	 * then use the validity datetime.
	 * - if the modifier type has a time provided then use it,
	 * - else use the validity datetime.
	 * @param modifierTypes the modifier types
	 * @param modifierType the modifier type
	 * @param fewsTimeSeriesHeader the time series header
	 * @param viewTime the datetime
	 * @return valid time for the modifiers
	 */
	public static long getValidTime(final ModifierTypes modifierTypes, final ModifierType modifierType, final FewsTimeSeriesHeader fewsTimeSeriesHeader, final long viewTime) {
		// Priority for externally forecast series: header forecast time, then the type's valid
		// time, then viewTime. Long.MIN_VALUE on the header and Long.MAX_VALUE from the types both
		// mean "not set".
		final long hasTime = modifierTypes.getValidTime(modifierType.getId(), viewTime);
		if (fewsTimeSeriesHeader.getTimeSeriesType().hasExternalForecastTime()) {
			final long validTime = fewsTimeSeriesHeader.getExternalForecastTime();
			if (validTime != Long.MIN_VALUE) {
				return validTime;
			}
			if ( hasTime != Long.MAX_VALUE) {
				return hasTime;
			} else {
				return viewTime;
			}
		}
		// Other series use the type's valid date if it has one, else Long.MAX_VALUE.
		if (modifierTypes.hasValidDate(modifierType.getId())) {
			return hasTime;
		}
		return Long.MAX_VALUE;
	}

	/**
	 * Get unique TSSet from header
	 * @param header the header
	 * @return unique time series set.
	 */
	public static TimeSeriesSet getUniqueTimeSeriesSet(final TimeSeriesHeader header) {
		if (!isFewsTimeSeriesHeader(header)) {
			return null; // skip
		}
		return getUniqueTimeSeriesSet((FewsTimeSeriesHeader)header);
	}

	private static FewsTimeSeriesHeader getFirstFewsTimeSeriesHeader(final TimeSeriesArrays arrays) {
		for (int i = 0, n = arrays.size(); i < n; i++) {
			final TimeSeriesHeader header = arrays.get(i).getHeader();
			if (header instanceof FewsTimeSeriesHeader) {
				return (FewsTimeSeriesHeader) header;
			}
		}
		return null;
	}

	private static Period[] mergePeriods(final Period[] periods, final Period[] added, final boolean continuous) {
		final List<Period> list = new ArrayList<>(Arrays.asList(periods));
		for (final Period period : added) {
			if (period == Period.NEVER) {
				continue;
			}
			long start = period.getStartTime();
			long end = period.getEndTime();
			for (final Iterator<Period> it = list.iterator(); it.hasNext();) {
				final Period p = it.next();
				if (continuous || (p.getStartTime() <= end && p.getEndTime() >= start)) {
					start = Math.min(start, p.getStartTime());
					end = Math.max(end, p.getEndTime());
					it.remove();
				}
			}
			list.add(new Period(start, end));
		}
		return list.toArray(new Period[list.size()]);
	}

	private static boolean isFewsTimeSeriesHeader(final TimeSeriesHeader header) {
		if (header instanceof FewsTimeSeriesHeader) {
			return true;
		}
		log.warn("Cannot create timeseries modifier for " + ModifiersUtil.getHeaderInfo(header) + " timeseries header is not an instance of FewsTimeSeriesHeader !");
		return false;
	}

	/**
	 * Get unique TSSet from header
	 * @param fewsTimeSeriesHeader the header
	 * @return unique time series set.
	 */
	public static TimeSeriesSet getUniqueTimeSeriesSet(final FewsTimeSeriesHeader fewsTimeSeriesHeader) {

		// Narrows the header's set to the one clicked series: single module instance, single
		// original location and single ensemble member. Each narrowing applies only when the set
		// selects more than one.
		TimeSeriesSet selectedSet = fewsTimeSeriesHeader.getTimeSeriesSet();

		// In case more moduleInstanceDescriptors are select, create for the one of the clicked object
		if (selectedSet.getModuleInstanceDescriptors().size() > 1) {
			// A header without a module instance in a multi-module set has data from several
			// modules, so no set is returned.
			if (fewsTimeSeriesHeader.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE) {
				return null; // more then one module selected, so the data in this series is composed from multiple modules. Modifiers do not make any sense.
			}
			selectedSet = selectedSet.createForModuleInstance(fewsTimeSeriesHeader.getModuleInstanceDescriptor());
		}

		// In case more OriginalLocations are select, create for the one of the clicked object
		if (selectedSet.getOriginalLocations().size() > 1) {
			selectedSet = selectedSet.createForOriginalLocations(fewsTimeSeriesHeader.getOriginalLocation());
		}

		// In case an ensemble id is select, create for the one of the clicked object
		if (selectedSet.getEnsembleSelection().getEnsembleId() != null) {
			selectedSet = selectedSet.createForEnsembleSelection(fewsTimeSeriesHeader.getEnsembleMember().toSelection());
		}

		return selectedSet;
	}

	/**
	 * Check if selections is modifiable. Selections can not contain more than one
	 * selection for each location, otherwise selection is not modifiable.
	 * @param modifiedTimeSeriesArrays time series arrays
	 * @return true, if timeseries are modifiable.
	 */
	public static boolean checkIfSelectionsIsModifiable(final TimeSeriesArrays modifiedTimeSeriesArrays) {
		if (modifiedTimeSeriesArrays == null) { // time series arrays can be null
			return false;
		}
		// Empty input returns true. Headers that are not FewsTimeSeriesHeader are skipped, not
		// rejected.
		final Set<TimeSeriesSet> selectedLocationSets = new HashSet<>();
		for (int i = 0, n = modifiedTimeSeriesArrays.size(); i < n; i++) {
			final TimeSeriesHeader modifiedHeader = modifiedTimeSeriesArrays.get(i).getHeader();

			if (!(modifiedHeader instanceof FewsTimeSeriesHeader)) {
				continue;
			}
			// check that no location is selected more than once
			final FewsTimeSeriesHeader timeSeriesHeader= (FewsTimeSeriesHeader) modifiedHeader;
			final TimeSeriesSet setForLocation = timeSeriesHeader.getTimeSeriesSet().createForLocation(timeSeriesHeader.getLocation());
			// A second array mapping to the same set for its location makes the selection
			// unmodifiable.
			if (!selectedLocationSets.add(setForLocation)) {
				return false;
			}
		}
		return true;
	}


}
