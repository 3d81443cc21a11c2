/*
 * Config view that fills itself from a module instance descriptor via load, called right after
 * construction.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

public interface ConfigLoader extends NavigatorObjectConfig {
    public void load(ModuleInstanceDescriptor moduleInstanceDescriptor);
}
