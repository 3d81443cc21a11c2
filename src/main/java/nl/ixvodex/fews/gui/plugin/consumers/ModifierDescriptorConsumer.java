package nl.ixvodex.fews.gui.plugin.consumers;

import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;

/**
 * A display told of the modifier chosen elsewhere (e.g. a double click in the run info panel).
 */
public interface ModifierDescriptorConsumer {
    void setModifierDescriptor(ModifierDescriptor descriptor);
}
