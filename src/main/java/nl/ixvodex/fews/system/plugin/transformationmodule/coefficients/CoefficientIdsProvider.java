package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

/**
 * Interface of the coefficient id's provider.
 * 
 */
public interface CoefficientIdsProvider {

    /**
     * Get the coefficient ids.
     * 
     * @return The coefficient ids.
     * @throws Exception Any exception that has occurred.
     */
    String[] getCoefficientIds() throws Exception;
}
