package nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay;

/**
 * The kinds of edits of a time series that a time series display action allows its user. No
 * caller names a kind, so this build has none: the SSD actions are absent (see
 * TimeSeriesDialogUtils).
 */
public enum TimeSeriesEditPermissionType {
}
