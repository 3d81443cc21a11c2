package nl.ixvodex.webservice.common.utils;

import java.util.Date;

import nl.ixvodex.webservice.data.dac.common.QueryParameters;

/**
 * Checks of the time series requests of the web services.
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

	private static boolean isAfter(Date start, Date end) {
		return start != null && end != null && start.after(end);
	}
}
