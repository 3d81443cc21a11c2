/*
 * Builds two kinds of import objects from plain arguments. createTimeSeriesImportContentHandler
 * wires a TimeSeriesImportContentHandler with the data store, view, time series sets, id map, unit
 * conversions and default time zone, and switches on its import logging. closeImportContentHandler
 * is the matching end step: it closes such a handler and then logs what it imported.
 * createWhatIfScenario assembles a castor scenario definition from an id, a description and model
 * parameter content, and converts it into a WhatIfScenario.
 */
package nl.ixvodex.fews.webservice;

import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ConfigComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioGroup;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class DelftFewsObjectFactory {
	/**
	 * The handler is returned as the general TimeSeriesContentHandler type. Only handlers of the
	 * concrete import type get closed and logged by closeImportContentHandler, so a handler made
	 * here should be ended through that method.
	 */
	public TimeSeriesContentHandler createTimeSeriesImportContentHandler(DataStore dataStore, TimeSeriesView view, TimeSeriesSets timeSeriesSets, IdMap idMap, UnitConversions unitConversions, boolean convertDatum, TimeZone defaultTimeZone) {
		TimeSeriesImportContentHandler timeSeriesContentHandler = new TimeSeriesImportContentHandler(dataStore, view);
		// The handler gets the sets returned by createWithViewPeriod(RelativePeriod.NEVER), not
		// the timeSeriesSets argument itself.
		timeSeriesContentHandler.setTimeSeriesSets(timeSeriesSets.createWithViewPeriod(RelativePeriod.NEVER));
		timeSeriesContentHandler.setConvertDatum(convertDatum);
		timeSeriesContentHandler.setIdMap(idMap);
		timeSeriesContentHandler.setUnitConversions(unitConversions);
		timeSeriesContentHandler.setDefaultTimeZone(defaultTimeZone);
		// These three flags make the handler log a warning for each location or series it cannot
		// map, and an info line for each series imported.
		timeSeriesContentHandler.setLogWarningsForUnmappableLocations(true);
		timeSeriesContentHandler.setLogWarningsForUnmappableTimeSeries(true);
		timeSeriesContentHandler.setLogInfoForSuccessfullyImportedTimeSeries(true);
		return timeSeriesContentHandler;
	}

	public void closeImportContentHandler(TimeSeriesContentHandler contentHandler) {
		// Any other handler type passes through untouched. close runs before
		// logImportedTimeSeries, so the log is written only after the handler has finished.
		if (contentHandler instanceof TimeSeriesImportContentHandler) {
			((TimeSeriesImportContentHandler) contentHandler).close();
			((TimeSeriesImportContentHandler) contentHandler).logImportedTimeSeries();
		}
	}

	/**
	 * The id is used as both the scenario id and its name. The description and model parameter
	 * content are stored on the scenario group, not on the scenario itself. Any IOException comes
	 * from WhatIfScenario.createFromCastor, the only remaining call after the castor objects are
	 * built.
	 */
	public WhatIfScenario createWhatIfScenario(final String id, String description, String piModelParametersContent) throws IOException {
		WhatIfScenarioDefinitionComplexType castorScenario = new WhatIfScenarioDefinitionComplexType();

		WhatIfScenarioGroup group = new WhatIfScenarioGroup();
		group.setDescription(description);
		castorScenario.setWhatIfScenarioGroup(group);
		
		castorScenario.setId(id);
		castorScenario.setName(id);

		ConfigComplexType config = new ConfigComplexType();
		config.setPiModelParametersContent(piModelParametersContent);
		// The parameter content reaches the scenario only through this config object on the group.
		group.setConfigFiles(config);
		
		return WhatIfScenario.createFromCastor(castorScenario);
		
	}
}
