/*
 * Expands to the status contents that the template settings provider holds for the status id given
 * as the single argument, and returns them unchanged.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class StatusFunction extends AbstractFunction {

	public StatusFunction(Template aTemplate) {
		super(aTemplate);
	}

	public String getKey() {
		return "STATUS";
	}

	public String parse(String[] args) throws Exception {
		String statusId = args[0];
		return template.getSettingsProvider().getStatusContents(statusId);
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 1;
	}

}
