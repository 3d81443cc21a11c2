/*
 * Expands to the table contents that the template settings provider returns for the table id given
 * as the single argument, and returns them unchanged.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class TableFunction extends AbstractFunction {

	public TableFunction(Template aTemplate) {
		super(aTemplate);
	}

	public String getKey() {
		return "TABLE";
	}

	public String parse(String[] args) throws Exception {
		String tableId = args[0];
		return template.getSettingsProvider().getTableContents(tableId);
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 1;
	}

}
