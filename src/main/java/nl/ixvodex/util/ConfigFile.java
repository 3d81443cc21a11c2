package nl.ixvodex.util;

/**
 * A configuration file that settings were read from (e.g. the table layout of a time series
 * table), kept to tell where they came from. Its members come with the callers that use them.
 */
public final class ConfigFile {
}
