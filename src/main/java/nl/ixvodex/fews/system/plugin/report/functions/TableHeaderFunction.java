/*
 * Expands to only the headers of the table that the template settings provider builds for the
 * table id given as the single argument. TABLECONTENT supplies the rest of that table.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class TableHeaderFunction extends AbstractFunction {

	public TableHeaderFunction(Template aTemplate) {
		super(aTemplate);
	}

	public String getKey() {
		return "TABLEHEADER";
	}

	public String parse(String[] args) throws Exception {
		String tableId = args[0];
		return template.getSettingsProvider().getTableHeaders(tableId);
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 1;
	}

}
