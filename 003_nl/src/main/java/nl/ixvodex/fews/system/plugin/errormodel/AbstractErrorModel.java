/*
 * Defines the shape of an error model: a subclass implements runErrorModel on simulated and
 * measured values for a location, and callers read the result back through getUpdatedValues.
 */
package nl.ixvodex.fews.system.plugin.errormodel;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

import org.apache.logging.log4j.Level;

/** Base class for simulation error models. */

public abstract class AbstractErrorModel {

    protected TaskRunDescriptor taskRunDescriptor;
    /**
     * Returned as-is by getUpdatedValues; it stays null until something assigns it, since this
     * class never does.
     */
    protected double[] updated;
    private Level coefficientsInfoLogLevel = Level.DEBUG;

    public double[] getUpdatedValues() {
        return updated;
    }

    public abstract void runErrorModel(double[] simulations, double[] measurements, Location location)
    throws Exception;

    public void setCoefficientsInfoLogLevel(Level coefficientsInfoLogLevel) {
        this.coefficientsInfoLogLevel = coefficientsInfoLogLevel;
    }

    public Level getCoefficientsInfoLogLevel() {
        return coefficientsInfoLogLevel;
    }
}
