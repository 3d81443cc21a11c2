/*
 * Workflow plugin exception raised by general adapter activities; the one-argument form passes a
 * null cause.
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
