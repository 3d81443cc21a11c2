/*
 * Handles the LOGENTRIES key, which works only when the template's settings provider is a
 * ReportSettings. It fetches the log entries for the single argument within the data filter period
 * and passes them to a RowPerLogEntryWriter, which builds the report text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.system.plugin.report.ReportGenerationUtils;
import nl.ixvodex.fews.system.plugin.report.ReportSettings;
import nl.ixvodex.fews.system.plugin.report.RowPerLogEntryWriter;
import nl.ixvodex.fews.system.plugin.report.Template;

/**
 * Writes the log entries matching the given event code within the data filter period as report rows.
 */

final class LogEntriesFunction implements TemplateFunction {
	private final Template template;

	public LogEntriesFunction(Template template) {
		this.template = template;
	}

	public String getKey() {
		return "LOGENTRIES";
	}

	public String parse(String[] args) throws Exception {
		// Any other settings provider makes the function throw, instead of producing text.
		if (!(template.getSettingsProvider() instanceof ReportSettings))
			throw new IllegalArgumentException("LOGENTRIES function not supported in SSD yet");
		final LogEntry[] eventMessages = ReportGenerationUtils.getLogEntries(args[0], ((ReportSettings) template.getSettingsProvider()).getDataFilterPeriod());
		// An empty result gives an empty string, so the row writer only ever receives at least one
		// entry.
		if (eventMessages.length < 1)
			return "";

		return new RowPerLogEntryWriter().writeRows(eventMessages, (ReportSettings) template.getSettingsProvider());
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 1;
	}
}
