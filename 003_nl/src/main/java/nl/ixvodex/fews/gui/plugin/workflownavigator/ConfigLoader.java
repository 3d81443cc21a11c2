/*
 * Navigator object configuration that fills itself from a workflow plugin class via load.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.plugin.WorkflowPlugin;

public interface ConfigLoader extends NavigatorObjectConfig
{
    void load(Class<? extends WorkflowPlugin> workflowPluginClass);
}
