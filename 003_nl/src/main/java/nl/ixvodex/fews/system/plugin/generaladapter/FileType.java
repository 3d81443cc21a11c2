/*
 * Kinds of file an activity can produce, reported through getExportFileType; time series exports
 * report TIME_SERIES.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

public enum FileType {
	RUN_FILE,
	DATA_SET,
	POLYGON,
	PARAMETER,
	PARAMETER_MODIFIER,
	TABLE,
	STATE,
	TIME_SERIES,
	MAP_STACK,
	NETCDF,
	LONGITUDINAL_PROFILE,
	RATING_CURVE,
	PI_TABLES,
	CSV_MODULE_RUN_TABLE,
	SHAPE,
	CSV
}
