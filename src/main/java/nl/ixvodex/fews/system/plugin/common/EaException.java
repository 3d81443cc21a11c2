/*
 * Exception for workflow plugins that can also carry the module instance descriptor of the module
 * that failed. The shorter constructors pass null for whatever they leave out, so
 * getModuleInstanceDescriptor returns null unless a descriptor was given.
 */
package nl.ixvodex.fews.system.plugin.common;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

public class EaException extends WorkflowPluginException {
    private ModuleInstanceDescriptor moduleInstanceDescriptor;

    public EaException(String message) {
        this(message, null, null);
    }

    public EaException(String message, Throwable cause) {
        this(message, cause, null);
    }

    public EaException(String message, ModuleInstanceDescriptor moduleInstanceDescriptor) {
        this(message, null, moduleInstanceDescriptor);
    }

    /**
     * All other constructors end here, so the descriptor is set in one place.
     */
    public EaException(String message, Throwable cause, ModuleInstanceDescriptor moduleInstanceDescriptor) {
        super(message, cause);
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptor;
    }
}
