/*
 * Holds the variables that a what-if scenario can filter on, each keyed by an id and mapped to a
 * time series set, plus a lookup between ids and display names. createFromCastor reads the
 * variable definitions from the parsed configuration and builds both maps, then passes them to the
 * constructor. The constructor also builds a reverse name-to-id map, so callers can go from a
 * chosen name to its id and then to its time series set.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.VariableSetsComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersComplexType;
import nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;

import org.exolab.castor.xml.ValidationException;

public class WhatIfScenarioFilters
{
	/**
	 * Keyed by variable id; the values are the TimeSeriesSet objects built in createFromCastor.
	 */
	private Map mapTimeSeriesSet;
	/**
	 * Reverse lookup from display name to id; if two ids share a name, only one of them is kept.
	 */
	private Map<String, String> names = new HashMap<String, String>();
	private Map<String, String> ids = new HashMap<String, String>();

	/**
	 * mapTimeSeriesSet must not be null; idsMap maps id to name and is copied into both lookup
	 * maps.
	 */
	public WhatIfScenarioFilters(Map mapTimeSeriesSet, Map<String, String> idsMap)
	{
		if (mapTimeSeriesSet == null)
		{
			throw new IllegalArgumentException(" Argument mapTimeSeriesSet == null");
		}
		this.mapTimeSeriesSet = mapTimeSeriesSet;

		for (String id : idsMap.keySet())
		{
			String name = idsMap.get(id);
			names.put(name, id);
		}
		ids.putAll(idsMap);
	}

	public ArrayList getVariableNames()
	{
		// A fresh copy each call, in HashMap key order, so the order is unspecified.
		return new ArrayList<String>(names.keySet());
	}

	public String getId(String name)
	{
		return names.get(name);
	}

	public String getName(String id)
	{
		return ids.get(id);
	}

	public Object getTimeSeriesSet(String id)
	{
		// Unknown ids give null.
		if (! mapTimeSeriesSet.containsKey(id))
		{
			return null;
		}
		return mapTimeSeriesSet.get(id);
	}

	public static WhatIfScenarioFilters createFromCastor(
			final WhatIfScenarioFiltersComplexType whatIfScenarioFiltersComplexType,
			final RegionConfig regionConfig,
			final TimeZone defaultTimeStepTimeZone) throws ValidationException
	{
		Map mapVariables = new LinkedHashMap();
		Map<String, String> names = new HashMap<String, String>();

		VariableSetsComplexType variableSetsComplexType = whatIfScenarioFiltersComplexType.getVariableSets();

		// Variables are read in configuration order, and the LinkedHashMap keeps that order.
		for (Enumeration enumeration = variableSetsComplexType.enumerateVariable(); enumeration.hasMoreElements();)
		{
			VariableComplexType variableComplexType = (VariableComplexType) enumeration.nextElement();
			String name = variableComplexType.getVariableId();
			String id = WhatIfScenarioUtil.getCorrectedVariableId(name);

			// Variables without a time series set are left out of both maps.
			if (variableComplexType.getTimeSeriesSet() != null)
			{
				TimeSeriesSetComplexType timeSeriesSetComplexType = variableComplexType.getTimeSeriesSet();
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig, defaultTimeStepTimeZone);
				PredefinedVariableEnumStringType type = variableComplexType.getVariableType();
				if (type.equals(PredefinedVariableEnumStringType.TYPICALPROFILE))
				{
					// The prefix keeps a typical-profile variable apart from a plain variable with
					// the same corrected id.
					id = "tp_" + id;
				}

				// If ids repeat, the first occurrence wins and later ones are dropped; the name
				// kept is the original variable id.
				if (! mapVariables.containsKey(id))
				{
					mapVariables.put(id, timeSeriesSet);
					names.put(id, name);
				}
			}
		}

		return new WhatIfScenarioFilters(mapVariables, names);
	}
}
