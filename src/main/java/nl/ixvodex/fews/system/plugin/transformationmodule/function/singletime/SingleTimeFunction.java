package nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime;

import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;

/**
 * Classes implementing this interface are expected to be capable of calculating
 * for a single timestep. In case of multiple inputs or outputs correct domain management
 * becomes important since they cannot be assumed to be the same.
 */
public interface SingleTimeFunction extends Function {

    /**
     * Method to calculate
     *
     * @throws Exception
     */
    public void calculate() throws Exception;
}
