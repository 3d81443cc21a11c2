/*
 * Kinds of files general adapter activities import or export, as returned by their file-type
 * getters.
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
    CSV_MODULE_RUN_TABLE,
    CSV
}
