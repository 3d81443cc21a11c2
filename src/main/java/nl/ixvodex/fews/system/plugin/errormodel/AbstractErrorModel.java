/*
 * Base type for error models that take observed and simulated value arrays; getUpdatedValues hands
 * back the updated field, which callers read after runErrorModel.
 */
package nl.ixvodex.fews.system.plugin.errormodel;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

public abstract class AbstractErrorModel {
    protected TaskRunDescriptor taskRunDescriptor;
    protected double[] updated;

    public double[] getUpdatedValues() {
        return updated;
    }

    public abstract void runErrorModel(double[] observed, double[] simulated) throws WorkflowPluginException;
}
