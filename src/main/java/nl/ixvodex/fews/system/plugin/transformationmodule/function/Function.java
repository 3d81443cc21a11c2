package nl.ixvodex.fews.system.plugin.transformationmodule.function;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

/**
 * Interface methods called by the TransformationModule.
 */
public interface Function {
    /**
     * Initializes the function.
     *
     * @throws nl.ixvodex.fews.system.plugin.WorkflowPluginException
     */
    public void init() throws WorkflowPluginException;
}
