package nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay;

/**
 * The kinds of edits of a time series that a time series display action allows its user: values,
 * comments and labels, each under the permission the time series display options name for it.
 */
public enum TimeSeriesEditPermissionType {
	VALUE,
	COMMENT,
	LABEL
}
