/*
 * Inserts the current user's display name from SystemUtils into a report.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.SystemUtils;

final class UserNameFunction implements TemplateFunction {
	public UserNameFunction(Template template) {
	}

	public String getKey() {
		return "USERNAME";
	}

	public String parse(String[] args) throws Exception {
		String designLoginName = SystemUtils.getUserDisplayName();
		// A null name becomes an empty string, so the template never receives null.
		if (designLoginName == null)
			designLoginName = "";
		return designLoginName;
	}

	public int minArgCount() {
		return 0;
	}

	public int maxArgCount() {
		return 1;
	}
}
