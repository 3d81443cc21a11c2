/*
 * Inserts a named table's contents into a report. The single argument is the table name, passed to
 * the template settings' getTableContents.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class ThresholdLabelTableFunction implements TemplateFunction {

	private final Template template;

	public ThresholdLabelTableFunction(Template template) {
		this.template = template;
	}

	public String getKey() {
		return "THRESHOLDLABELTABLE";
	}

	public String parse(String[] args) throws Exception {
		String tableName = args[0];
		return template.getSettingsProvider().getTableContents(tableName);
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 1;
	}
}
