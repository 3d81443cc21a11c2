/*
 * Each variable definition is turned into a time series set once, in GMT, when the storage is
 * made. getTimeSeriesSet turns a variable reference from the configuration into a set: either its
 * own inline set, or the shared set named by its variable id, with an optional location and
 * relative view period applied on top. getTimeSeriesArrays resolves a reference the same way and
 * reads it. Configuration errors surface as ValidationException, both at construction and on every
 * lookup.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.util.HashMap;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ScadaVariableComplexType;
import nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.xml.ValidationException;

/**
 * Keeps the time series set of each variable in the scadaDisplay configuration, keyed by variable
 * id, and reads them through a time series view of the explorer at its time zero.
 * ScadaDisplay makes it from the variables of its configuration and its environment.
 */
public final class ScadaVariableStorage {

	/**
	 * Written only in the constructor, then only read, so every lookup sees the same definitions.
	 */
	private final HashMap<String, TimeSeriesSet> globalTimeSeriesSetsHashMap = new HashMap<String, TimeSeriesSet>();
	private final FewsEnvironment environment;
	private final RegionConfig regionConfig;

	public ScadaVariableStorage(ScadaVariableDefinitionComplexType[] variableDefinitionComplexTypes, FewsEnvironment environment) throws ValidationException {
		if (variableDefinitionComplexTypes == null)
			throw new IllegalArgumentException("variableDefinitionComplexTypes is null.");
		if (environment == null)
			throw new IllegalArgumentException("environment is null.");

		this.environment = environment;
		this.regionConfig = environment.getRegionConfig();
		for (ScadaVariableDefinitionComplexType variableDefinitionComplexType : variableDefinitionComplexTypes) {
			String variableId = variableDefinitionComplexType.getVariableId();
			// The check comes before put, so a second definition with the same id aborts
			// construction instead of replacing the first; ids "a", "a" throw on the second "a".
			if (globalTimeSeriesSetsHashMap.containsKey(variableId))
				throw new ValidationException("Invalid configuration: multiple variables defined with id '" + variableId + "' in scadaDisplay configuration.");
			globalTimeSeriesSetsHashMap.put(variableId, TimeSeriesSet.createFromCastor(variableDefinitionComplexType.getTimeSeriesSet(), regionConfig, DateUtils.GMT));
		}
	}

	public TimeSeriesSet getTimeSeriesSet(ScadaVariableComplexType scadaVariableComplexType) throws ValidationException {
		if (scadaVariableComplexType == null)
			throw new IllegalArgumentException("scadaVariableComplexType is null.");

		// A reference without the sequence carries its own inline set, which is built on each call
		// and skips the map, the location and the period override below.
		if (scadaVariableComplexType.getScadaVariableComplexTypeSequence() == null)
			return TimeSeriesSet.createFromCastor(scadaVariableComplexType.getTimeSeriesSet(), regionConfig, DateUtils.GMT);

		String variableId = scadaVariableComplexType.getScadaVariableComplexTypeSequence().getVariableId();
		TimeSeriesSet timeSeriesSet = globalTimeSeriesSetsHashMap.get(variableId);
		if (timeSeriesSet == null)
			throw new ValidationException("Invalid configuration: variable with id '" + variableId + "' not defined in scadaDisplay configuration.");

		// The location and then the view period are applied in turn, each to the result of the
		// step before, on a local variable only; the map entry is never reassigned, so the next
		// call starts from the plain definition again.
		String locationId = scadaVariableComplexType.getScadaVariableComplexTypeSequence().getLocationId();
		if (locationId != null) {
			Location location = regionConfig.getLocations().get(locationId);
			// An unknown location id is a configuration error; the set is not used without it.
			if (location == null)
				throw new ValidationException("Invalid configuration: location with id '" + locationId + "' not defined in Locations configuration.");
			timeSeriesSet = timeSeriesSet.createForLocation(location);
		}

		RelativePeriodComplexType relativePeriodComplexType = scadaVariableComplexType.getScadaVariableComplexTypeSequence().getOverrulingRelativeViewPeriod();
		if (relativePeriodComplexType != null)
			timeSeriesSet = timeSeriesSet.createForRelativeViewPeriod(CastorUtils.createRelativePeriodFromCastor(relativePeriodComplexType));

		return timeSeriesSet;
	}

	/**
	 * Reads the variable's set at the explorer's time zero, with its thresholds (the headers carry
	 * the threshold value set) and display units.
	 */
	public TimeSeriesArrays getTimeSeriesArrays(ScadaVariableComplexType scadaVariableComplexType) throws ValidationException, DataStoreException {
		TimeSeriesSet timeSeriesSet = getTimeSeriesSet(scadaVariableComplexType);
		// A new view is made on every call, at the explorer's time zero as it is at the moment of
		// the call.
		TimeSeriesView timeSeriesView = environment.createTimeSeriesView(environment.getTimeZero());
		// Irregular series are not extended beyond the period, an invalid start time is not moved
		// later, and an invalid end time is moved to an earlier valid time.
		timeSeriesView.setExtendIrregularTimeStepPeriod(false);
		timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(false);
		timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(true);
		timeSeriesView.setThresholdsVisible(true);
		timeSeriesView.setDisplayUnitsUsed(true);
		// Series are read from the selected runs or, failing that, the current ones.
		timeSeriesView.setViewMode(TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS);
		return timeSeriesView.read(timeSeriesSet);
	}
}
