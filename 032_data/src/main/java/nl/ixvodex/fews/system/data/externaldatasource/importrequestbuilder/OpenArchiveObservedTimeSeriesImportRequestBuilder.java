/*
 * Builds observed-data import requests, one for each archive record the catalogue returns for a
 * set of historical headers and a period. An ObservedTimeSeriesOpenArchiveSearchRequest splits the
 * headers and period into download periods. Each download period has its own time series keys,
 * plus catalogue records grouped by a parameter and a string. The catalogue client is queried once
 * per group per period, and each archive record found collects the keys of that period whose
 * parameter matches the group. The shared map of record to keys then becomes the request list.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleObservedDataOpenDapImportRequest;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class OpenArchiveObservedTimeSeriesImportRequestBuilder
{
	private final DataStore dataStore;
	private final CatalogueClient catalogueClient;

	public OpenArchiveObservedTimeSeriesImportRequestBuilder(final DataStore dataStore, final CatalogueClient catalogueClient)
	{
		Arguments.require.notNull(dataStore).notNull(catalogueClient);
		this.dataStore = dataStore;
		this.catalogueClient = catalogueClient;
	}

	public List<SingleObservedDataOpenDapImportRequest> createImportRequests(final Period period, final TimeSeriesArrays<FewsTimeSeriesHeader> downloadObservedHeaders)
	{
		// A null header array gives an immutable empty list without touching the data store or the
		// catalogue.
		if (downloadObservedHeaders == null)
		{
			return Collections.emptyList();
		}

		ObservedTimeSeriesOpenArchiveSearchRequest request = new ObservedTimeSeriesOpenArchiveSearchRequest(downloadObservedHeaders, period, dataStore, TimeSeriesType.EXTERNAL_HISTORICAL);
		final Map<ArchiveTimeSeriesRecord, TimeSeriesKeys> archiveRecords = new HashMap<>();

		for (int i = 0; i < request.getPeriodCount(); i++)
		{
			final DownloadPeriod downloadPeriod = request.getPeriod(i);
			final Period searchPeriod = downloadPeriod.getPeriod();
			Map<Box<Parameter, String>, ArrayList<TimeSeriesRecord>> records = request.getTimeSeriesRecord(searchPeriod);

			// Periods without records cause no catalogue call.
			if (records.isEmpty())
			{
				continue;
			}
			for (Map.Entry<Box<Parameter, String>, ArrayList<TimeSeriesRecord>> parameterMedSourceTimeSeriesRecords : records.entrySet())
			{
				for (ArchiveTimeSeriesRecord archiveTimeSeriesRecord : catalogueClient.getObservedMetaDataRecordsFromOpenArchive(searchPeriod, parameterMedSourceTimeSeriesRecords.getValue()))
				{
					// A record returned for several periods or groups keeps one key set and
					// gathers keys from each of them.
					archiveRecords.putIfAbsent(archiveTimeSeriesRecord, new TimeSeriesKeys());
					final TimeSeriesKeys objects = downloadPeriod.getTimeSeriesKeys();
					int size = objects.size();
					for (int t = 0; t < size; t++)
					{
						// Keys of this period whose group parameter differs from the group's
						// parameter are skipped, so a record only receives keys for its own
						// parameter.
						if (TextUtils.equals(objects.getTimeSeriesGroup(t).getParameterId(), parameterMedSourceTimeSeriesRecords.getKey().getObject1().getId()))
						{
							archiveRecords.get(archiveTimeSeriesRecord).add(objects, t);
						}
					}
				}
			}
		}
		List<SingleObservedDataOpenDapImportRequest> importRequests = new ArrayList<>();
		// Request order follows HashMap iteration order, not period or header order.
		archiveRecords.forEach((k, v) -> importRequests.add(new SingleObservedDataOpenDapImportRequest(k, v)));

		return importRequests;
	}
}
