/*
 * Declares a single callback through which an implementing function receives a
 * CoefficientSetProvider, and may reject it by throwing WorkflowPluginException.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;

public interface CoefficientSetProviderConsumer {
    public void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider) throws WorkflowPluginException;
}
