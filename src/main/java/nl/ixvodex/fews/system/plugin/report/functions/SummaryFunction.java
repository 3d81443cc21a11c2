/*
 * Expands to the summary contents that the template settings provider holds for the summary id
 * given as the single argument, and returns them unchanged.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class SummaryFunction extends AbstractFunction {

	public SummaryFunction(Template aTemplate) {
		super(aTemplate);
	}

	public String getKey() {
		return "SUMMARY";
	}

	public String parse(String[] args) throws Exception {
		String summaryId = args[0];
		return template.getSettingsProvider().getSummaryContents(summaryId);
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 1;
	}

}
