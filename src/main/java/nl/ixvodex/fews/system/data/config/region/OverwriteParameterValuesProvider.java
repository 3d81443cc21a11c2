/*
 * Exposes one boolean telling callers whether parameter values are overwritten.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface OverwriteParameterValuesProvider {

    boolean isOverwriteParameterValues();
}
