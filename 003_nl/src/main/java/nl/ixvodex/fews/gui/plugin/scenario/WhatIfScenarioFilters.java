/*
 * Holds the what-if scenario filter configuration: the time series set for each variable, named
 * enumerations, the filter properties and a date-format flag. createFromCastor is the only way to
 * build an instance. It parses the configuration, checks each time series set and keys the sets by
 * corrected variable id. The private constructor then inverts the id map so that callers can go
 * from an original variable id to its corrected id.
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

public final class WhatIfScenarioFilters
{

	/**
	 * Keys are corrected ids, prefixed with "tp_" for typical-profile variables, and kept in
	 * configuration order by the LinkedHashMap.
	 */
	private final Map<String, TimeSeriesSet> mapTimeSeriesSet; // key corrected variableId
	/**
	 * Maps an original variable id to its corrected id. It is a HashMap, so getVariableNames
	 * returns ids in no fixed order.
	 */
	private final Map<String, String> names = new HashMap<>();
	private final boolean relativeT0DateFormat;
	private final WhatIfScenarioFiltersPropertiesComplexType properties;
	private final Map<String, String[]> enumerations;

	private WhatIfScenarioFilters(Map<String, TimeSeriesSet> mapTimeSeriesSet, Map<String, String> idsMap,
								  boolean relativeT0DateFormat, WhatIfScenarioFiltersPropertiesComplexType properties,
								  Map<String, String[]> enumeration)
	{
		if(mapTimeSeriesSet == null)
			throw new IllegalArgumentException("mapTimeSeriesSet == null");
		if(idsMap == null)
			throw new IllegalArgumentException("idsMap == null");
		if(enumeration == null)
			throw new IllegalArgumentException("enumerations == null");
		this.mapTimeSeriesSet = mapTimeSeriesSet;
		this.relativeT0DateFormat = relativeT0DateFormat;
		// Each corrected id has one original id, so the inverse has one entry per variable kept by
		// createFromCastor.
		for (Map.Entry<String, String> entry : idsMap.entrySet()) {
			// ids<->names change
			names.put(entry.getValue(), entry.getKey());
		}
		this.properties = properties;
		this.enumerations = enumeration;
	}

	public WhatIfScenarioFiltersPropertiesComplexType getProperties()
	{
		return properties;
	}

	public Map<String, String[]> getEnumerations()
	{
		return enumerations;
	}

	public ArrayList<String> getVariableNames()
	{
		final ArrayList<String> variableNames = new ArrayList<>(names.keySet());
		return variableNames;
	}

	public String getId(String varName)
	{
		return names.get(varName);
	}

	/**
	 * The name is looked up among the corrected-id keys, so it must be a corrected id such as a
	 * getId result, not an original variable id.
	 */
	public TimeSeriesSet getTimeSeriesSet(String varName)
	{
		if(!mapTimeSeriesSet.containsKey(varName))
			return null;
		return mapTimeSeriesSet.get(varName);
	}

	/**
	 * Throws a configuration error for an ensemble selection other than none or main only, for a
	 * missing relative view period, or for a duplicate enumeration id.
	 */
	public static WhatIfScenarioFilters createFromCastor(WhatIfScenarioFiltersComplexType whatIfScenarioFilters,
														 RegionConfig regionConfig, TimeZone timeZone,
														 ConfigFile configFile) throws Exception
	{
		Map<String, TimeSeriesSet> timeSeriesSetMap = new LinkedHashMap<>();
		Map<String, String> ids = new HashMap<>();
		final VariableSetsComplexType variableSets = whatIfScenarioFilters.getVariableSets();
		if (variableSets != null)
		{
			for (int i = 0, count = variableSets.getVariableCount(); i < count; i++)
			{
				final VariableComplexType variableI = variableSets.getVariable(i);
				String varId = variableI.getVariableId();
				String corId = WhatIfScenarioUtil.getCorrectedVariableId(varId);
				// Variables without a time series set are skipped and never appear in
				// getVariableNames.
				if (variableI.getTimeSeriesSet() != null)
				{
					final TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableI.getTimeSeriesSet(),
							regionConfig, timeZone, configFile);
					if (timeSeriesSet.getEnsembleSelection() != EnsembleSelection.NONE &&
							timeSeriesSet.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN)
					{
						throw configFile.error("WhatIfScenarioFilters do not support ensembles. Id %s Variable %s", corId, variableI.getVariableId());
					}
					if (timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.NEVER ||
							timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.ANY_TIME)
					{
						throw configFile.error("WhatIfScenarioFilters - " +
								"timeSeriesSet should have relativeViewPeriod. Id %s Variable %s", corId, variableI.getVariableId());
					}
					// The prefix lets a typical profile share a variable id with a normal variable
					// without the two replacing each other.
					if(variableI.getVariableType().equals(PredefinedVariableEnumStringType.TYPICALPROFILE))
					{
						corId="tp_"+corId;
					}
					// When two variables give the same corrected id, the first one in the
					// configuration is kept and later ones are dropped silently.
					if(!timeSeriesSetMap.containsKey(corId))
					{
						timeSeriesSetMap.put(corId, timeSeriesSet);
						ids.put(corId, varId);
					}
				}
			}
		}

		Map<String, String[]> enumerations = new HashMap<>();
		final WhatIfScenarioFiltersEnumerationsComplexType whatIfScenarioFiltersEnumerations = whatIfScenarioFilters.getEnumerations();
		if (whatIfScenarioFiltersEnumerations != null)
		{
			for (int i = 0, count = whatIfScenarioFiltersEnumerations.getStringEnumerationCount(); i < count; i++)
			{
				WhatIfScenarioFiltersStringEnumerationComplexType enumeration = whatIfScenarioFiltersEnumerations.getStringEnumeration(i);
				String itemId = enumeration.getId();
				// put returns the previous value for a repeated id, which is how the duplicate is
				// detected.
				if(enumerations.put(itemId, enumeration.getString()) != null)
					throw configFile.error("Multiple enumerations with id '%s' defined in whatIfScenarioFilters configuration file.", itemId);
			}
		}
		// The properties element is passed through unchecked, so getProperties may return null.
		return new WhatIfScenarioFilters(timeSeriesSetMap, ids, whatIfScenarioFilters.getRelativeT0DateFormat(),
				whatIfScenarioFilters.getProperties(), enumerations);
	}

	public boolean isRelativeT0DateFormat()
	{
		return relativeT0DateFormat;
	}
}
