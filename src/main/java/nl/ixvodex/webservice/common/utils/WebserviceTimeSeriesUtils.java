package nl.ixvodex.webservice.common.utils;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.webservice.common.security.WebServiceOpenIdConnectHeadersProvider;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;

/**
 * Checks of the time series requests of the web services, the archive upload of edited series.
 */
public final class WebserviceTimeSeriesUtils {

	private WebserviceTimeSeriesUtils() {
	}

	/**
	 * The reason the query (after its default request parameters are applied) can not be answered,
	 * or null: an ensemble member without an ensemble, or a start after the end of the time,
	 * forecast time or creation time range.
	 */
	public static String validateTimeSeriesQueryParameters(QueryParameters qp) {
		if (qp.getEnsembleMemberId() != null && qp.getEnsembleId() == null)
			return "When specifying an ensemble, both the ensembleId and ensembleMemberId are required parameters.";
		if (isAfter(qp.getStartTime(), qp.getEndTime())) return "startTime is after endTime";
		if (isAfter(qp.getStartForecastTime(), qp.getEndForecastTime())) return "startForecastTime is after endForecastTime";
		if (isAfter(qp.getStartCreationTime(), qp.getEndCreationTime())) return "startCreationTime is after endCreationTime";
		return null;
	}

	/**
	 * Has the series the user edits through the import content handler uploaded to the archive as
	 * well. No archive server configured (Archives.xml names no base URL): nothing to upload, the
	 * edit is stored only in the data store. With one: IOException, this build has no upload client
	 * of the archive.
	 */
	public static void uploadEditedDataToArchive(String user, DataStore dataStore, TimeSeriesImportContentHandler importContentHandler,
												 WebServiceOpenIdConnectHeadersProvider headersProvider) throws IOException {
		Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
		String baseUrlServer = archive == null ? null : archive.getBaseUrlServer();
		if (baseUrlServer == null || baseUrlServer.isBlank() || baseUrlServer.startsWith("$")) return;
		throw new IOException("Edits of " + user + " can not be uploaded to archive server " + baseUrlServer + ": this build has no upload client of the archive");
	}

	private static boolean isAfter(Date start, Date end) {
		return start != null && end != null && start.after(end);
	}

	/**
	 * The time series set of the request's time series set index (in the newer set builder factory,
	 * the index of an "any location" set) for the location and ensemble member. The built region
	 * configuration keeps no such index: IOException.
	 */
	public static TimeSeriesSet createTimeSeriesSet(int timeSeriesSetIndex, List<String> locationIds, String ensembleId, String ensembleMemberId,
			DataStore dataStore) throws IOException {
		throw new IOException("Time series set index " + timeSeriesSetIndex + " can not be resolved: this build's region configuration keeps no index of time series sets");
	}
}
