/*
 * Declares an empty package-private class with no fields or methods.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

class EaTimeSeriesParser$1 {
}
