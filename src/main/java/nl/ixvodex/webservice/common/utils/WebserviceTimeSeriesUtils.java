package nl.ixvodex.webservice.common.utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamReader;

import jakarta.servlet.http.HttpSession;
import nl.ixvodex.fews.pi.PiDiagnosticsWriter;
import nl.ixvodex.fews.pi.PiLogLevel;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.security.WebServiceOpenIdConnectHeadersProvider;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;

/**
 * Checks of the time series requests of the web services, the archive upload of edited series, the
 * import of a PI time series document into the sets of a filter.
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
	 * edit is stored only in the data store. With one: IOException, no upload client
	 * of the archive is implemented.
	 */
	public static void uploadEditedDataToArchive(String user, DataStore dataStore, TimeSeriesImportContentHandler importContentHandler,
												 WebServiceOpenIdConnectHeadersProvider headersProvider) throws IOException {
		Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
		String baseUrlServer = archive == null ? null : archive.getBaseUrlServer();
		if (baseUrlServer == null || baseUrlServer.isBlank() || baseUrlServer.startsWith("$")) return;
		throw new IOException("Edits of " + user + " can not be uploaded to archive server " + baseUrlServer + ": this build has no upload client of the archive");
	}

	/**
	 * Imports the PI XML time series document (with the little-endian .bin values of its series without
	 * events, when given) into the service's data store, for the sets of the filter only, through the
	 * web service's import content handler. The user's edits are uploaded to the archive as well. Returns
	 * a PI diagnostics document with the number of import warnings. A PI JSON document can not be
	 * imported: the PI JSON parser reads the events of one known series (the edit request).
	 */
	public static String writeTimeSeriesForFilter(TimeSeriesSets sets, String piTimeSeriesXmlContent, String piTimeSeriesJsonContent,
												  byte[] byteTimeSeriesContent, boolean convertDatum, Properties properties, TimeZone timeZone,
												  String user, HttpSession session, WebServiceOpenIdConnectHeadersProvider headersProvider) throws IOException {
		if (piTimeSeriesXmlContent == null)
			throw new IOException("piTimeSeriesJsonContent can not be imported for a filter, use piTimeSeriesXmlContent");
		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
		String virtualFileName = "pi service " + user + ".xml";
		TimeSeriesImportContentHandler importContentHandler;
		try {
			importContentHandler = WebserviceInstance.getInstance().getImportContentHandler(dataStore, sets, convertDatum, properties, timeZone);
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
		uploadEditedDataToArchive(user, dataStore, importContentHandler, headersProvider);
		try {
			PiTimeSeriesParser timeSeriesParser = new PiTimeSeriesParser();
			if (byteTimeSeriesContent != null)
				timeSeriesParser.setVirtualInputDir(IOUtils.createVirtualInputDir(Map.of("pi service " + user + ".bin", byteTimeSeriesContent)));
			XMLStreamReader xmlReader = XmlUtils.createStreamReader(new LineReader(new StringReader(piTimeSeriesXmlContent), virtualFileName), virtualFileName);
			try {
				timeSeriesParser.parse(xmlReader, virtualFileName, importContentHandler);
			} finally {
				xmlReader.close();
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			importContentHandler.close();
		}
		StringWriter diagnostics = new StringWriter();
		try (PiDiagnosticsWriter diagnosticsWriter = new PiDiagnosticsWriter(diagnostics, virtualFileName)) {
			int warnings = importContentHandler.getWarningCount();
			diagnosticsWriter.writeLogEvent(warnings == 0 ? PiLogLevel.INFO : PiLogLevel.WARN, null,
					"Time series imported, " + warnings + " warnings");
		}
		return diagnostics.toString();
	}

	private static boolean isAfter(Date start, Date end) {
		return start != null && end != null && start.after(end);
	}

	/**
	 * The time series set of the request's time series set index (the position among the time
	 * series sets of all filters, see Filters.indexOfTimeSeriesSet) for the first of the locations,
	 * of the ensemble member when given.
	 */
	public static TimeSeriesSet createTimeSeriesSet(int timeSeriesSetIndex, List<String> locationIds, String ensembleId, String ensembleMemberId,
			DataStore dataStore) throws DataStoreException {
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		Location location = regionConfig.getLocations().get(locationIds.get(0));
		if (location == null) throw new DataStoreException("Location " + locationIds.get(0) + " does not exist");
		TimeSeriesSet set;
		try {
			set = regionConfig.getTimeSeriesSetBuilderFactory().getAnyLocationTimeSeriesSet(timeSeriesSetIndex).toTimeSeriesSet(location);
		} catch (IndexOutOfBoundsException e) {
			throw new DataStoreException(e.getMessage());
		}
		if (ensembleId == null) return set;
		return set.toBuilder().setEnsembleSelection(new EnsembleSelection(ensembleId, ensembleMemberId)).build();
	}
}
