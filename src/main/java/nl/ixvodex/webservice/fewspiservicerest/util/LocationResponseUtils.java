package nl.ixvodex.webservice.fewspiservicerest.util;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The response of the locations request of the PI REST service.
 */
public final class LocationResponseUtils {

	private static final Logger log = LogManager.getLogger();

	private LocationResponseUtils() {
	}

	/**
	 * The locations of the content's time series (their ids already mapped by the content's id map)
	 * in the requested document version and format.
	 */
	public static Response getLocationResponseForFewsPiWebservice(TimeSeriesContent content, String version, QueryParameters qp,
																  DocumentFormat format, boolean includeLocationRelations,
																  boolean includeTimeDependency, IdMap exportIdMap) {
		try {
			return WebserviceResponseUtils.getOkResponse(content, SerializerFactory.createLocationsSerializer(version, format), format);
		} catch (WebApplicationException e) {
			throw e;
		} catch (Exception e) {
			String message = "FewsPiService.Error: Error thrown while generating Locations for output format " + format;
			log.warn(message, e);
			throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
		}
	}

	/**
	 * The archive web service takes its locations from the archive server, for which no client is
	 * implemented: 500.
	 */
	public static Response getLocationsResponseForArchivePiWebservice(DocumentFormat format) {
		return WebserviceResponseUtils.getInternalErrorResponse("FewsPiService.Error: no archive server available for locations");
	}
}
