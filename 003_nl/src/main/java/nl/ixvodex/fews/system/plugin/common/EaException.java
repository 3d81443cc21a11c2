/*
 * A workflow plugin exception that can also carry the module instance descriptor the failure
 * relates to. The three shorter constructors all delegate to the full one and pass null for
 * whatever they leave out.
 */
package nl.ixvodex.fews.system.plugin.common;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

public class EaException extends WorkflowPluginException {

    /**
     * This stays null unless a descriptor-taking constructor was used, and it is only read back
     * through getModuleInstanceDescriptor.
     */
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

    public EaException(String message, Throwable throwable, ModuleInstanceDescriptor moduleInstanceDescriptor) {
        super(message, throwable);
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptor;
    }
}
