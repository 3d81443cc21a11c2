package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

/**
 * Interface for classes that provide domain axes values to other classes.
 */
interface DomainAxesValuesProvider {
    /**
     * Returns the domain axes values.
     */
    float[][] getDomainAxesValues();
}
