package nl.ixvodex.webservice.fewspiservicerest.util;

import java.util.Properties;
import java.util.TimeZone;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.webservice.common.DacUtils;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesGridUtils;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;
import nl.ixvodex.webservice.serializers.util.SamplesUtils;
import nl.ixvodex.webservice.wms.server.map.WmsMap;
import nl.ixvodex.webservice.wms.server.map.WmsMapSettings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The response of the time series requests of the PI REST service.
 */
public final class TimeSeriesResponseUtils {

	private static final Logger log = LogManager.getLogger();

	private TimeSeriesResponseUtils() {
	}

	/**
	 * The period of a search; the caller passes Long.MIN_VALUE/Long.MAX_VALUE for an open side.
	 */
	public static Period getPeriod(long startTimeMillis, long endTimeMillis) {
		return Period.create(startTimeMillis, endTimeMillis);
	}

	/**
	 * The time series of the query as a PI time series document (only the headers when the query
	 * asks for onlyHeaders; empty series left out with omitEmptyTimeSeries; times with milliseconds
	 * when asked). The plot id names the display group plot the query was made for; the query
	 * already holds its series.
	 */
	public static Response getTimeSeries(QueryParameters qp, String documentFormat, Properties properties, DataStore dataStore,
										 TimeZone timeZone, boolean archive, boolean useMilliseconds, String plotId,
										 Permissions permissions, long timeZero) {
		DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
		if (format != DocumentFormat.PI_XML) {
			throw new BadRequestException(Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
					.entity("documentFormat " + format.getDocumentFormat() + " is not supported for time series").build());
		}
		PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer(SamplesUtils.getPiVersion(qp.getVersion()));
		if (qp.isOnlyHeaders()) serializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS);
		serializer.setSkipEmptyTimeSeries(qp.isOmitEmptyTimeSeries());
		serializer.setAlwaysUseMillisTimeFormat(useMilliseconds);
		try {
			TimeSeriesContent content = DacUtils.getTimeSeriesContent(qp, dataStore, permissions, properties, timeZone, archive, null, true, timeZero);
			return WebserviceResponseUtils.getOkResponse(content, serializer, format);
		} catch (Exception e) {
			String message = "FewsPiService.Error: Error thrown while generating TimeSeries for output format " + format;
			log.warn(message, e);
			throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
		}
	}

	/**
	 * The series of a grid cell of a WMS layer: absent in this build, as the layer's map (see
	 * WebserviceTimeSeriesGridUtils).
	 */
	public static Response getTimeSeriesForGrid(QueryParameters qp, long externalForecastTime, Double x, Double y, Double elevation, WmsMapSettings wmsMapSettings,
			WmsMap wmsMap, DocumentFormat format, Properties properties, DataStore dataStore, TimeZone timeZone, boolean useMilliseconds) {
		throw new UnsupportedOperationException(WebserviceTimeSeriesGridUtils.WMS_ABSENT);
	}
}
