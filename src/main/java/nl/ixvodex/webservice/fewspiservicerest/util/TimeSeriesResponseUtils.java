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
import nl.ixvodex.webservice.data.dac.common.QueryParameters;
import nl.ixvodex.webservice.serializers.util.SamplesUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExportContent;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesGridUtils;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonTimeSeriesSerializer;
import nl.ixvodex.webservice.wms.server.map.WmsBadRequestException;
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
	 * The time series of the query as a PI time series document, PI XML or PI JSON (PI XML: only
	 * the headers when the query asks for onlyHeaders; empty series left out with
	 * omitEmptyTimeSeries; times with milliseconds when asked). The plot id names the display group plot the query was made for; the query
	 * already holds its series.
	 */
	public static Response getTimeSeries(QueryParameters qp, String documentFormat, Properties properties, DataStore dataStore,
										 TimeZone timeZone, boolean archive, boolean useMilliseconds, String plotId,
										 Permissions permissions, long timeZero) {
		DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
		if (format != DocumentFormat.PI_XML && format != DocumentFormat.PI_JSON) {
			throw new BadRequestException(Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
					.entity("documentFormat " + format.getDocumentFormat() + " is not supported for time series").build());
		}
		PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer(SamplesUtils.getPiVersion(qp.getVersion()));
		if (qp.isOnlyHeaders()) serializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS);
		serializer.setSkipEmptyTimeSeries(qp.isOmitEmptyTimeSeries());
		serializer.setAlwaysUseMillisTimeFormat(useMilliseconds);
		try {
			TimeSeriesContent content = DacUtils.getTimeSeriesContent(qp, dataStore, permissions, properties, timeZone, archive, null, true, timeZero);
			if (format == DocumentFormat.PI_JSON) {
				return Response.ok().type(MediaType.APPLICATION_JSON_TYPE)
						.entity(TextUtils.toString(content, new PiJsonTimeSeriesSerializer(0, SamplesUtils.getPiVersion(qp.getVersion()), useMilliseconds), "")).build();
			}
			return WebserviceResponseUtils.getOkResponse(content, serializer, format);
		} catch (Exception e) {
			String message = "FewsPiService.Error: Error thrown while generating TimeSeries for output format " + format;
			log.warn(message, e);
			throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
		}
	}

	/**
	 * The series of the grid cell that holds the point x, y of the map's layer, read for the
	 * query's period (time zero: its end time), as a PI time series document (PI XML, or PI JSON
	 * when asked), with the export id map and missing value of the properties.
	 */
	public static Response getTimeSeriesForGrid(QueryParameters qp, long externalForecastTime, Double x, Double y, Double elevation, WmsMapSettings wmsMapSettings,
			WmsMap wmsMap, DocumentFormat format, Properties properties, DataStore dataStore, TimeZone timeZone, boolean useMilliseconds) throws WmsBadRequestException {
		FewsTimeSeriesHeaders headers = null;
		try {
			headers = WebserviceTimeSeriesGridUtils.getTimeSeriesHeadersForGrid(qp.isShowVerticalProfile(), qp.getEnsembleId(), qp.getEnsembleMemberId(), externalForecastTime,
					x, y, elevation, qp.getEndTime().getTime(), wmsMapSettings, wmsMap, dataStore);
			TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(dataStore.getConfig().unmarshalRegionConfig(), qp.getEndTime().getTime());
			TimeSeriesArrays arrays = timeSeriesView.read(headers.createCopyNewViewPeriod(getPeriod(qp.getStartTime().getTime(), qp.getEndTime().getTime())));
			float missingValue = Float.parseFloat(properties.getProperty(DacUtils.ConfigProperties.MISSING_VALUE.toString(), "NaN"));
			TimeSeriesExportContent content = new TimeSeriesExportContent(arrays, timeZone, null, null,
					DacUtils.getIdMap(dataStore, properties.getProperty(DacUtils.ConfigProperties.EXPORT_IDMAP_ID.toString(), null)), missingValue, qp.isConvertDatum(), qp.isOmitMissing());
			if (format == DocumentFormat.PI_JSON) {
				return Response.ok().type(MediaType.APPLICATION_JSON_TYPE)
						.entity(TextUtils.toString(content, new PiJsonTimeSeriesSerializer(0, SamplesUtils.getPiVersion(qp.getVersion()), useMilliseconds), "")).build();
			}
			PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer(SamplesUtils.getPiVersion(qp.getVersion()));
			if (qp.isOnlyHeaders()) serializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS);
			serializer.setSkipEmptyTimeSeries(qp.isOmitEmptyTimeSeries());
			serializer.setAlwaysUseMillisTimeFormat(useMilliseconds);
			return WebserviceResponseUtils.getOkResponse(content, serializer, format);
		} catch (WmsBadRequestException e) {
			throw e;
		} catch (Exception e) {
			String message = "FewsPiService.Error: Error thrown while generating grid TimeSeries for output format " + format;
			log.warn(message, e);
			throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
		}
	}
}
