package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

/**
 * Interface for classes that receive domain axes values from other classes.
 */
interface DomainAxesValuesConsumer {
    /**
     * Sets the domain axes values.
     */
    void setDomainAxesValues(float[][] lastDomainAxesValues);
}
