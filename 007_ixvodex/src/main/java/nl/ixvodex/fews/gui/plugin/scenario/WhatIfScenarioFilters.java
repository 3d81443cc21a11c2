/*
 * Turns a what-if scenario filter configuration into a lookup of variable time series sets,
 * display ids and string enumerations. createFromCastor validates each variable's time series set
 * and keys it by a corrected id, with a "tp_" prefix for typical profiles. It also collects the
 * enumerations, then hands everything to the private constructor, which builds a reverse id map.
 * Instances are read-only after construction.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.VariableSetsComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersEnumerationsComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertiesComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType;
import nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.RelativePeriod;

import org.exolab.castor.xml.ValidationException;

public final class WhatIfScenarioFilters {
	/**
	 * Keyed by the corrected (and possibly "tp_"-prefixed) variable key. It is a LinkedHashMap, so
	 * it keeps configuration order.
	 */
	private final Map<String,TimeSeriesSet> mapTimeSeriesSet;
	/**
	 * Inverse of the idsMap passed in: original variable id to corrected key. If two keys share
	 * one original id (for example "x" and "tp_x"), only one survives, and which one depends on
	 * HashMap iteration order.
	 */
	private final Map<String,String> names = new HashMap<String,String>();

	private final boolean relativeT0DateFormat;

	private final WhatIfScenarioFiltersPropertiesComplexType properties;
	/**
	 * Enumeration id to its string values; ids are unique because createFromCastor rejects
	 * duplicates.
	 */
	private final Map<String,String[]> enumerations;

	private WhatIfScenarioFilters(Map<String, TimeSeriesSet> mapTimeSeriesSet, Map<String,String> idsMap, boolean relativeT0DateFormat,
	                              WhatIfScenarioFiltersPropertiesComplexType properties, Map<String, String[]> enumerations) {
		if (mapTimeSeriesSet == null)
			throw new IllegalArgumentException("mapTimeSeriesSet == null");
		if (idsMap == null)
			throw new IllegalArgumentException("idsMap == null");
		if (enumerations == null)
			throw new IllegalArgumentException("enumerations == null");

		this.mapTimeSeriesSet = mapTimeSeriesSet;
		this.relativeT0DateFormat = relativeT0DateFormat;

		// Reverses key to id into id to key, so callers can look up by the id as written in the
		// configuration.
		for (Map.Entry<String, String> value : idsMap.entrySet())
			names.put(value.getValue(), value.getKey());

		this.properties = properties;
		this.enumerations = enumerations;
	}

	public WhatIfScenarioFiltersPropertiesComplexType getProperties() {
		return properties;
	}

	public Map<String, String[]> getEnumerations() {
		return enumerations;
	}

	/**
	 * Returns a fresh copy of the original variable ids in unspecified order; changing it does not
	 * affect this object.
	 */
	public ArrayList<String> getVariableNames() {
		return new ArrayList<String>(names.keySet());
	}

	/**
	 * Maps an original variable id back to its corrected key, or null when the id had no time
	 * series set.
	 */
	public String getId(String name) {
		return names.get(name);
	}

	/** @return TimeSeriesSet for a variableName. TimeSeriesSet is null when no timeseries selection is needed
	 *  @param variableName name of variable */
	public TimeSeriesSet getTimeSeriesSet(String variableName) {

		// The argument must be a key of mapTimeSeriesSet (corrected, and "tp_"-prefixed for
		// typical profiles), not an original id.
		if ( ! mapTimeSeriesSet.containsKey(variableName))
			return null;

		return mapTimeSeriesSet.get(variableName);
	}

	/**
	 * Throws ValidationException on ensemble selections, on a missing relative view period, or on
	 * duplicate enumeration ids; variables without a time series set are skipped entirely.
	 */
	public static WhatIfScenarioFilters createFromCastor(WhatIfScenarioFiltersComplexType castor, RegionConfig config, TimeZone timeZone) throws ValidationException {

		Map<String,TimeSeriesSet> mapTimeSeriesSet = new LinkedHashMap<String,TimeSeriesSet>();
		Map<String,String> idsMap = new HashMap<String,String>();


		VariableSetsComplexType variableSets = castor.getVariableSets();

		if (variableSets != null) {
			int variables = variableSets.getVariableCount();

			for (int j = 0; j < variables; j++) {
				VariableComplexType variable = variableSets.getVariable(j);
				String id = variable.getVariableId();
				String key = WhatIfScenarioUtil.getCorrectedVariableId(id);

				if (variable.getTimeSeriesSet() != null) {
					TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variable.getTimeSeriesSet(), config, timeZone, ConfigFile.NONE);
					// Only NONE and ONLY_MAIN pass, so each filter refers to a single,
					// non-ensemble series.
					if (timeSeriesSet.getEnsembleSelection() != EnsembleSelection.NONE && timeSeriesSet.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN)
						throw new ValidationException("Config.Error: WhatIfScenarioFilters do not support ensembles. Id " + key + " Variable " + variable.getVariableId());
					// NEVER and ANY_TIME both mean no concrete relative window, so a fixed period
					// relative to T0 is required.
					if (timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.NEVER || timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.ANY_TIME)
						throw new ValidationException("Config.Error: WhatIfScenarioFilters - timeSeriesSet should have relativeViewPeriod. Id " + key + " Variable " + variable.getVariableId());

					// The prefix keeps a typical profile and a normal series with the same
					// corrected id from sharing one key.
					if (variable.getVariableType().equals(PredefinedVariableEnumStringType.TYPICALPROFILE)) {
						key = "tp_" + key;
					} // else normal time series

					// The first variable with a given key wins; later duplicates are ignored
					// without error.
					if (!mapTimeSeriesSet.containsKey(key)) {
						mapTimeSeriesSet.put(key, timeSeriesSet);
						idsMap.put(key, id);
					}
				} // else no TimeSeriesSet
			}
		}

		Map<String,String[]> enumerations = new HashMap<String,String[]>();
		WhatIfScenarioFiltersEnumerationsComplexType enumerationsCastor =  castor.getEnumerations();
		if (enumerationsCastor != null) {
			for (int i = 0; i < enumerationsCastor.getStringEnumerationCount(); i++) {
				WhatIfScenarioFiltersStringEnumerationComplexType stringEnumeration = enumerationsCastor.getStringEnumeration(i);
				String id = stringEnumeration.getId();
				// put returns the previous value, so a non-null result means the id was already
				// present.
				if (enumerations.put(id, stringEnumeration.getString()) != null)
					throw new ValidationException("Config.Error: Multiple enumerations with id '" + id + "' defined in whatIfScenarioFilters configuration file.");
			}
		}

		// Properties may be null here; the constructor checks only the two maps and the
		// enumerations.
		return new WhatIfScenarioFilters(mapTimeSeriesSet, idsMap, castor.getRelativeT0DateFormat(), castor.getProperties(), enumerations);
	}

	public boolean isRelativeT0DateFormat() {
		return relativeT0DateFormat;
	}
}
