/*
 * Factory interface that creates a time series import content handler bound to a data store, view,
 * sets, id map, unit conversions and time zone settings, closes such a handler, and builds a
 * what-if scenario from an id, description and file URL.
 */
package nl.ixvodex.fews.openapi;

import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public interface DelftFewsObjectFactory {

    TimeSeriesContentHandler createTimeSeriesImportContentHandler(DataStore dataStore, TimeSeriesView view, TimeSeriesSets sets,
            IdMap idMap, UnitConversions unitConversions, boolean timeZoneOnlySetting, TimeZone timeZone);

    void closeImportContentHandler(TimeSeriesContentHandler contentHandler);

    WhatIfScenario createWhatIfScenario(final String id, final String description, final String fileUrl) throws IOException;
}
