/*
 * Exception for failures in general adapter activities, a WorkflowPluginException whose cause is
 * null unless one is given.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

public class GeneralAdapterException extends WorkflowPluginException {
    public GeneralAdapterException(String message) {
        this(message, null);
    }

    public GeneralAdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
