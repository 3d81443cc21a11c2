package nl.ixvodex.fews.system.plugin.transformationmodule.function.output;

/**
 * Function whose output series are first read from the data store, so the values it does not
 * compute keep the values already stored.
 */
public interface RetrieveExistingOutputDataBeforeCalculation
{
}
