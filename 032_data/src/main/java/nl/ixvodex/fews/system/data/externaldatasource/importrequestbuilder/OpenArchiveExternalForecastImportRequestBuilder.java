/*
 * Turns time series headers into external forecast import requests, one for each archive record
 * the catalogue returns. The method only acts on headers of type EXTERNAL_FORECASTING that are
 * marked for archive download. Each such header is converted to a catalogue record, and the
 * catalogue client is queried with that record and the header's external forecast time. Every
 * archive record that comes back collects the header's time series keys in a shared map, and the
 * map is then turned into the request list.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleExternalForecastImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;

public class OpenArchiveExternalForecastImportRequestBuilder
{
	private final CatalogueClient catalogueClient;

	/**
	 * Instantiates a new open archive forecast import request builder.
	 *
	 * @param catalogueClient the catalogue client
	 */
	public OpenArchiveExternalForecastImportRequestBuilder(final CatalogueClient catalogueClient)
	{
		Arguments.require.notNull(catalogueClient);
		this.catalogueClient = catalogueClient;
	}

	/**
	 * Creates the import requests.
	 *
	 * @param fewsTimeSeriesHeaders the fews time series headers
	 * @return the list
	 */
	public List<SingleExternalForecastImportRequest> createImportRequests(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders)
	{
		// The map is keyed by archive record, so a record returned for several headers yields a
		// single request whose keys come from all of those headers. That merging depends on the
		// record's equals and hashCode.
		final Map<ArchiveTimeSeriesRecord, TimeSeriesKeys> archiveRecords = new HashMap<>();

		for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++)
		{
			final FewsTimeSeriesHeader header = fewsTimeSeriesHeaders.get(i);

			if (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING)
			{
				if (header.isDownloadFromArchive())
				{
					final TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromHeader(header);
					// The catalogue is called once per matching header; headers of other types, or
					// not marked for download, cause no call.
					final List<ArchiveTimeSeriesRecord> externalForecastMetaDataRecords = catalogueClient.getExternalForecastMetaDataRecords(timeSeriesRecord, header.getExternalForecastTime());
					for (ArchiveTimeSeriesRecord archiveTimeSeriesRecord : externalForecastMetaDataRecords)
					{
						// The key set is created the first time a record is seen, so the add below
						// always has a target.
						if (!archiveRecords.containsKey(archiveTimeSeriesRecord))
						{
							archiveRecords.put(archiveTimeSeriesRecord, new TimeSeriesKeys());
						}
						// Use a wildcard module instance when the header has none
						final String moduleInstance = header.getModuleInstanceId() != null ? header.getModuleInstanceId() : "*";
						archiveRecords.get(archiveTimeSeriesRecord).add(header.getTimeSeriesGroup(), moduleInstance, header.getEnsembleMember());
					}
				}
			}
		}
		List<SingleExternalForecastImportRequest> importRequests = new ArrayList<>();
		// Request order follows HashMap iteration, not header order, and input with no matching
		// headers gives an empty list.
		archiveRecords.forEach((k, v) -> importRequests.add(new SingleExternalForecastImportRequest(k, v)));
		return importRequests;
	}


}
