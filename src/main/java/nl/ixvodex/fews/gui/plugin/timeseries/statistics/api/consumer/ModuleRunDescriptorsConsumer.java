/*
 * Takes a ModuleRunDescriptors object through a single setter, leaving its use to the implementing
 * class.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;

public interface ModuleRunDescriptorsConsumer {

    public void setModuleRunDescriptors(ModuleRunDescriptors moduleRunDescriptors );
}
