package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

/**
 * Resolves parameter ids to configured parameters for template functions.
 */
public interface ParameterProvider {

 /**
  * @return A Parameter or null if the parameterId does not exist.
  */
    Parameter getParameter(String parameterId) throws WorkflowPluginException;

}
