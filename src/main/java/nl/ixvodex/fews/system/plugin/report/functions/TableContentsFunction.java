/*
 * Expands to the table without its headers, as built by the template settings provider for the
 * table id given as the single argument. TABLEHEADER supplies the headers for the same id.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class TableContentsFunction extends AbstractFunction {

	public TableContentsFunction(Template aTemplate) {
		super(aTemplate);
	}

	public String getKey() {
		return "TABLECONTENT";
	}

	public String parse(String[] args) throws Exception {
		String tableId = args[0];
		return template.getSettingsProvider().getTableWithoutHeaders(tableId);
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 1;
	}

}
