/*
 * Implements the WORKFLOW template function. It looks up a task run by the workflow id in the
 * second argument, then returns the value named by the first argument through the inherited
 * resolveKey, passing the optional third argument or null.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.io.IOException;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.report.ReportSettings;
import nl.ixvodex.fews.system.plugin.report.Template;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class WorkflowFunction extends TaskRunDescriptorFunction implements TemplateFunction {

	private static final Logger log = LogManager.getLogger();

	WorkflowFunction(Template template) {
		super(template);
	}

	@Override
	public String getKey() {
		return "WORKFLOW";
	}

	@Override
	public String parse(String[] args) throws Exception {
		// Only a ReportSettings provider can map workflow ids to task runs, so any other provider
		// fails with an IOException.
		if(!(template.getSettingsProvider() instanceof ReportSettings)) {
			throw new IOException("Function WORKFLOW is only supported in Report module");
		}
		TaskRunDescriptor taskRunDescriptor = ((ReportSettings)template.getSettingsProvider()).getTaskRunDescriptor(args[1]);
		if (taskRunDescriptor == null) {
			log.error("Workflow Id  '" + args[1] + "'  does not exist");
			return template.getSettingsProvider().getNoDataAvailableText();
		}
		// NONE means no run is available; unlike an unknown id, it returns the no-data text
		// without logging.
		if(taskRunDescriptor == TaskRunDescriptor.NONE) return template.getSettingsProvider().getNoDataAvailableText();
		return resolveKey(taskRunDescriptor, args[0], args.length > 2 ? args[2] : null);
	}

	@Override
	public int minArgCount() { return 2; }

	@Override
	public int maxArgCount() { return 3; }
}
