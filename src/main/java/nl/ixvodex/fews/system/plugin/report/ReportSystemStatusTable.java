/*
 * Builds HTML status tables for a system report from the run history, the task and import tables,
 * the live availability tables and the log entries of a data store. createSystemStatusTables is
 * the entry point: it records the database type, copies the table configuration into static fields
 * through init, picks a stacked or side-by-side layout and calls createSystemStatusTable once for
 * each configured MC. That method writes the table start, caption and header, then chooses a row
 * builder by the configured subtype. Header and cell writers read the same static settings that
 * init fills, and several row builders also overwrite the shared extraOutputField array. init must
 * therefore run before any table is built.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.fews.castor.BenchmarkText;
import nl.ixvodex.fews.castor.CurrentForecastQueryComplexType;
import nl.ixvodex.fews.castor.DatafeedStatusQueryComplexType;
import nl.ixvodex.fews.castor.DirectoryFileCountComplexType;
import nl.ixvodex.fews.castor.ForecastHistoryQueryComplexType;
import nl.ixvodex.fews.castor.FssStatusQueryComplexType;
import nl.ixvodex.fews.castor.LogMessageParseQueryComplexType;
import nl.ixvodex.fews.castor.LogMessageQueryComplexType;
import nl.ixvodex.fews.castor.McStatusQueryComplexType;
import nl.ixvodex.fews.castor.SingleRecordQueryComplexType;
import nl.ixvodex.fews.castor.SystemStatusTableComplexType;
import nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexType;
import nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice;
import nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.WorkflowStatusQueryComplexType;
import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;
import nl.ixvodex.fews.castor.types.StatusTableSubTypeEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.tables.ImportStatusData;
import nl.ixvodex.fews.system.data.tables.ImportStatusTable;
import nl.ixvodex.fews.system.data.tables.LiveFSSAvailabilitiesData;
import nl.ixvodex.fews.system.data.tables.LiveFSSAvailabilitiesTable;
import nl.ixvodex.fews.system.data.tables.LiveMCAvailabilitiesData;
import nl.ixvodex.fews.system.data.tables.LiveMCAvailabilitiesTable;
import nl.ixvodex.fews.system.data.tables.TaskData;
import nl.ixvodex.fews.system.data.tables.TasksTable;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;
import nl.ixvodex.util.sql.SqlFormat;

import org.apache.log4j.Level;

/**
 * All formatting settings live in static fields, so every instance reads and writes the values
 * from the most recent init call. Only mcId, the MC ids from the global properties, the scroll
 * flag and the locale belong to one instance.
 */
public class ReportSystemStatusTable {
	// properties:
	private static String tableTitle = null;
	private static String itemHeader = null;
	private static String benchmarkHeader = null;
	private static String statusHeader = null;
	/**
	 * Sub headers for the second header row, read by index from 0 up to statusHeaderSplit - 1, so
	 * the array needs at least that many entries whenever two header rows are configured.
	 */
	private static String[] statusSubHeader = null;
	/**
	 * Field names of the extra output columns. init clears it, and the forecast history, import,
	 * scheduled and current forecast builders fill it from their query configuration before
	 * rendering rows.
	 */
	private static String[] extraOutputField = null;
	private static String[] extraOutputFieldHeader = null;
	/**
	 * Number of extra header cells. The scheduled workflow rows loop over this count while
	 * indexing extraOutputField, so the field array has to be at least this long.
	 */
	private static int extraOutputHeaderCount = 0;
	/**
	 * Used as the rowspan of the item and benchmark header cells and checked to decide whether a
	 * second header row with sub headers is written.
	 */
	private static int nrOfHeaderRows = 1;
	/**
	 * Used as the colspan of the status header cell and as the number of sub headers written in
	 * the second header row.
	 */
	private static int statusHeaderSplit = 1;
	private static boolean showOutputFieldsOnly = false;
	private static String tableStyle = null;
	private static String statusTableSubType = null;
	/**
	 * MC id for the export table, which takes no MC parameter. It is set in the exportStatus
	 * branch of createSystemStatusTable and by setMcId.
	 */
	private String mcId;

	// Internal variables
	private static String dateFormatToUse = null;
	private SqlFormat dateFormatSQL = null;
	/**
	 * Read once for each instance from the global properties. A null value means no table is built
	 * for that column, and createSystemStatusTables rejects the case where both values are null.
	 */
	private final String leftMcId = GlobalProperties.get("REPORTS_LEFTCOLMCID");
	private final String rightMcId = GlobalProperties.get("REPORTS_RIGHTCOLMCID");
	/**
	 * Database type name of the data source, set in createSystemStatusTables.
	 * constructMcIdSelection reads it to choose between a LIKE and an INSTR condition, so it must
	 * be set before any log query runs.
	 */
	private static String localDataStoreFormat;
	/**
	 * True only for the log message listing. createTablesOnTop then wraps each table in a
	 * scrollable div.
	 */
	private boolean scrollableTable;
	/**
	 * Locale for every SimpleDateFormat created here, so month and day names follow the report
	 * locale.
	 */
	private Locale locale;

	public ReportSystemStatusTable(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Copies one table configuration into the shared static fields. Optional settings are
	 * overwritten only when the configuration supplies them, so a value from an earlier call stays
	 * in force when the current configuration leaves it out. extraOutputField and the extra header
	 * settings are reset on every call. statusTableSubType must be non-null by the end, from this
	 * call or an earlier one, because the scroll check dereferences it.
	 */
	public void init(SystemStatusTableComplexType config) throws WorkflowPluginException {
		// Cleared so that builders which replace the field list only when their query lists extra
		// fields do not reuse the list of a previous table.
		extraOutputField = null;

		if (config.hasHeaderRows()) {
			nrOfHeaderRows = config.getHeaderRows();
			// Values above 2 are rejected because the header writers only know a first row and an
			// optional second row of sub headers.
			if (nrOfHeaderRows > 2)
				throw new WorkflowPluginException("Number of HeaderRows can only be 1 or 2 in " + config.getId());
		}
		if (config.hasStatusHeaderSplit())
			statusHeaderSplit = config.getStatusHeaderSplit();
		if (config.hasShowOutputFieldsOnly())
			showOutputFieldsOnly = config.getShowOutputFieldsOnly();

		if (config.getTableTitle() != null)
			tableTitle = config.getTableTitle();
		if (config.getItemHeader() != null)
			itemHeader = config.getItemHeader();
		if (config.getBenchmarkHeader() != null)
			benchmarkHeader = config.getBenchmarkHeader();
		if (config.getStatusHeader() != null)
			statusHeader = config.getStatusHeader();
		if (config.getStatusSubHeader() != null)
			statusSubHeader = config.getStatusSubHeader();
		if (config.getTableStyle() != null)
			tableStyle = config.getTableStyle().toString();

		if (config.getStatusTableSubType() != null)
			statusTableSubType = config.getStatusTableSubType().toString();

		// Count and header array are taken together. Otherwise both are cleared, so the headers of
		// a previous configuration do not carry over into this table.
		if (config.getExtraOutputFieldHeaderCount() > 0) {
			extraOutputHeaderCount = config.getExtraOutputFieldHeaderCount();
			extraOutputFieldHeader = config.getExtraOutputFieldHeader();
		} else {
			extraOutputHeaderCount = 0;
			extraOutputFieldHeader = null;
		}
		// decide whether the table is shown in a scrollable block
		scrollableTable = false;
		// The subtype is compared case-insensitively with the enum text, so "LogMessageListing" in
		// any letter case enables scrolling.
		if (statusTableSubType.equalsIgnoreCase(StatusTableSubTypeEnumStringType.LOGMESSAGELISTING.toString())) {
			scrollableTable = true;
		}
	}

	/**
	 * Builds one complete HTML table for a single MC. It first writes the table start, caption and
	 * header, then appends the body rows from the builder chosen by statusTableSubType, and
	 * finally closes the table tag. The static settings from init must already be in place.
	 */
	public String createSystemStatusTable(DataStore dataStore, SystemTableQueryInstanceComplexType systemTableQueryInstance, SystemStatusTableComplexType systemStatusTableFormat, String dateFormatId, String mcId)
			throws WorkflowPluginException, SQLException {
		StringBuffer strTable = new StringBuffer();
		StringBuffer strBuffer;
		// Stored in the static field because the import, scheduled and completed workflow code
		// reads this pattern rather than the dateFormatId parameter.
		dateFormatToUse = dateFormatId;
		strBuffer = writeTableStart();
		strTable.append(strBuffer);
		// The caption is written before "none" is resolved below, so in that case it shows "none"
		// rather than the MC id that was found.
		strBuffer = writeTableCaption(mcId);
		strTable.append(strBuffer);
		strBuffer = writeTableHeader(showOutputFieldsOnly, statusTableSubType);
		strTable.append(strBuffer);
		// "none" is replaced by the MC id of the first row in the live MC availabilities table, or
		// stays "none" when that table is empty.
		if (mcId.equalsIgnoreCase("none"))
			mcId = getMcId(dataStore);
		// Subtypes are matched case-insensitively against fixed names. Each branch returns only
		// the body rows, because the header was already appended.
		if (statusTableSubType.equalsIgnoreCase("liveSystemStatus")) {
			strBuffer = createLiveSystemStatusTable(dataStore, systemTableQueryInstance, systemStatusTableFormat, dateFormatId, mcId);
		} else if (statusTableSubType.equalsIgnoreCase("currentForecastStatus")) {
			strBuffer = createCurrentForecastStatusTable(dataStore, systemTableQueryInstance, systemStatusTableFormat, dateFormatId);
		} else if (statusTableSubType.equalsIgnoreCase("exportStatus")) {
			// The export builder reads the instance field instead of a parameter, so the resolved
			// MC id has to be stored before it is called.
			this.mcId = mcId;
			strBuffer = createExportStatusTable(dataStore, systemTableQueryInstance, systemStatusTableFormat, dateFormatId);
		} else if (statusTableSubType.equalsIgnoreCase("scheduledWorkflowStatus")) {
			strBuffer = createScheduledWorkflowStatusTable(dataStore, systemTableQueryInstance, mcId);
		} else if (statusTableSubType.equalsIgnoreCase("completedWorkflowStatus")) {
			strBuffer = createCompletedWorkflowStatusTable(dataStore, systemTableQueryInstance, mcId);
		} else if (statusTableSubType.equalsIgnoreCase("logMessageListing")) {
			strBuffer = createLogMessageListingTable(dataStore, systemTableQueryInstance, mcId);
		} else if (statusTableSubType.equalsIgnoreCase("importStatus")) {
			strBuffer = createImportStatusTable(dataStore, systemTableQueryInstance, mcId, dateFormatId);
		} else if (statusTableSubType.equalsIgnoreCase("forecastHistory")) {
			strBuffer = createForecastHistoryTable(dataStore, systemTableQueryInstance, mcId, dateFormatId);
		}
		strTable.append(strBuffer);
		strTable.append("</table>");
		return strTable.toString();
	}

	/**
	 * Entry point that places one table for each configured MC inside an outer borderless table.
	 * Side-by-side placement puts both tables in one row, and stacked placement gives each table
	 * its own row. WorkflowPluginException and SQLException from the table builders pass through
	 * to the caller.
	 */
	public String createSystemStatusTables(DataStore dataStore, SystemTableQueryInstanceComplexType systemTableQueryInstance, SystemStatusTableComplexType systemStatusTableFormat, String dateFormatId,
			String mcId) throws WorkflowPluginException, SQLException {
		StringBuffer systemStatusTables = new StringBuffer();
		// Only the case where both MC properties are missing is rejected. A single missing
		// property just drops that column's table.
		if ((leftMcId == null) && (rightMcId == null)) {
			throw new WorkflowPluginException("Check global properties file for existence of entries: REPORTS_LEFTCOLMCID and/or REPORTS_RIGHTCOLMCID. "
					+ "At least REPORTS_LEFTCOLMCID should exist and should refer to the corresponding MC-name");
		}
		// Must run before init and before the tables are built, because the log queries derive
		// their MC filter syntax from this database type name.
		localDataStoreFormat = dataStore.getDataSource().getDatabaseTypeName().toString();
		init(systemStatusTableFormat);
		// init has just set statusTableSubType, and that subtype alone decides the layout.
		boolean tablesSideBySide = getTablePlacement(statusTableSubType);
		systemStatusTables.append("<table border=0>").append('\n');
		if (tablesSideBySide) {
			systemStatusTables.append(createTablesSideBySide(dataStore, systemTableQueryInstance, systemStatusTableFormat, dateFormatId, leftMcId, rightMcId));
		} else {
			systemStatusTables.append(createTablesOnTop(dataStore, systemTableQueryInstance, systemStatusTableFormat, dateFormatId, leftMcId, rightMcId));
		}

		systemStatusTables.append("</table>").append('\n');

		return systemStatusTables.toString();
	}

	/**
	 * Stacked layout: each present MC gets its own outer row and cell, with the left MC first.
	 * When scrollableTable is set, the inner table is wrapped in a div with class "scrollable" so
	 * a long log listing scrolls inside its cell.
	 */
	private StringBuffer createTablesOnTop(DataStore dataStore, SystemTableQueryInstanceComplexType systemTableQueryInstance, SystemStatusTableComplexType systemStatusTableFormat, String dateFormatId,
			String leftMcId, String rightMcId) throws SQLException, WorkflowPluginException {
		StringBuffer tableContents = new StringBuffer();

		if (leftMcId != null) {
			tableContents.append("<tr>").append('\n');
			tableContents.append("<td>").append('\n');
			if (scrollableTable) {
				tableContents.append("<div class=\"scrollable\">");
			}
			tableContents.append(createSystemStatusTable(dataStore, systemTableQueryInstance, systemStatusTableFormat, dateFormatId, leftMcId)).append('\n');
			if (scrollableTable) {
				tableContents.append("</div>");
			}
			tableContents.append("</td>").append('\n');
			tableContents.append("</tr>").append('\n');
		}
		if (rightMcId != null) {
			tableContents.append("<tr>").append('\n');
			tableContents.append("<td>").append('\n');
			if (scrollableTable) {
				tableContents.append("<div class=\"scrollable\">");
			}
			tableContents.append(createSystemStatusTable(dataStore, systemTableQueryInstance, systemStatusTableFormat, dateFormatId, rightMcId)).append('\n');
			if (scrollableTable) {
				tableContents.append("</div>");
			}
			tableContents.append("</td>").append('\n');
			tableContents.append("</tr>").append('\n');
		}
		return tableContents;
	}

	/**
	 * Side-by-side layout: a single outer row with one cell for each present MC. No scroll wrapper
	 * is added here, because the only scrollable subtype, the log listing, is never placed side by
	 * side.
	 */
	private StringBuffer createTablesSideBySide(DataStore dataStore, SystemTableQueryInstanceComplexType systemTableQueryInstance, SystemStatusTableComplexType systemStatusTableFormat, String dateFormatId,
			String leftMcId, String rightMcId) throws SQLException, WorkflowPluginException {

		StringBuffer tableContents = new StringBuffer();

		tableContents.append("<tr>").append('\n');
		if (leftMcId != null) {
			tableContents.append("<td>").append('\n');
			tableContents.append(createSystemStatusTable(dataStore, systemTableQueryInstance, systemStatusTableFormat, dateFormatId, leftMcId)).append('\n');
			tableContents.append("</td>").append('\n');
		}
		if (rightMcId != null) {
			tableContents.append("<td>").append('\n');
			tableContents.append(createSystemStatusTable(dataStore, systemTableQueryInstance, systemStatusTableFormat, dateFormatId, rightMcId)).append('\n');
			tableContents.append("</td>").append('\n');
		}
		tableContents.append("</tr>").append('\n');

		return tableContents;
	}

	/**
	 * Receives the subtype despite the parameter name. Live system status, export status and
	 * completed workflow status go side by side, and all other subtypes are stacked. For example,
	 * "exportStatus" gives true and "importStatus" gives false.
	 */
	private boolean getTablePlacement(String tableStyle) {
		boolean tablesSideBySide = false;

		if (tableStyle.equalsIgnoreCase(StatusTableSubTypeEnumStringType.LIVESYSTEMSTATUS.toString())) {
			tablesSideBySide = true;
		} else if (tableStyle.equalsIgnoreCase(StatusTableSubTypeEnumStringType.EXPORTSTATUS.toString())) {
			tablesSideBySide = true;
		} else if (tableStyle.equalsIgnoreCase(StatusTableSubTypeEnumStringType.COMPLETEDWORKFLOWSTATUS.toString())) {
			tablesSideBySide = true;
		}

		return tablesSideBySide;
	}

	/**
	 * Lists recent successful forecast runs, newest first. It reads the settings of the last
	 * ForecastHistoryQuery among the choices, with a default of 50 runs, then takes the fully
	 * successful task runs, sorts them and caps the count before filtering. For each remaining
	 * forecast run it writes the extra output fields and then an optional status cell.
	 */
	private StringBuffer createForecastHistoryTable(DataStore dataStore, SystemTableQueryInstanceComplexType systemTableQueryInstance, String mcId, String dateFormatId) {
		SystemTableQueryInstanceComplexTypeChoice[] queryChoices = systemTableQueryInstance.getSystemTableQueryInstanceComplexTypeChoice();
		int nrOfForecasts = 50;
		String statusField = "";
		for (int i = 0, n = queryChoices.length; i < n; i++) {
			SystemTableQueryInstanceComplexTypeChoiceItem queryChoiceItem = queryChoices[i].getSystemTableQueryInstanceComplexTypeChoiceItem();

			if (queryChoiceItem.getForecastHistoryQuery() != null) {
				ForecastHistoryQueryComplexType forecastHistoryQuery = queryChoiceItem.getForecastHistoryQuery();

				// A later ForecastHistoryQuery in the choices overrides the values of an earlier
				// one.
				nrOfForecasts = forecastHistoryQuery.getNrOfForecasts();
				statusField = forecastHistoryQuery.getStatusField();

				// The row loop below reads this array's length, so a ForecastHistoryQuery has to
				// supply the list before any forecast row is written.
				extraOutputField = forecastHistoryQuery.getExtraOutputField();
			}
		}

		StringBuffer tableContents = new StringBuffer();
		StringBuffer cellData = new StringBuffer();

		WorkflowDescriptors workflowDescriptors = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
		// This local formatter hides the static pattern field of the same name and uses the
		// dateFormatId parameter.
		SimpleDateFormat dateFormatToUse = new SimpleDateFormat(dateFormatId, locale);
		TaskRunDescriptor[] taskRuns = dataStore.getRuns().getTaskRunDescriptors().getFullySuccessful();
		Arrays.sort(taskRuns, TaskRunDescriptor.NEW_TO_OLD_COMPARATOR);
		// The cap applies before archive tasks and non-forecast workflows are skipped, so the
		// table can end up with fewer rows. For example, 80 successful runs with nrOfForecasts 50
		// means the 50 newest are examined, and if 10 of those are archive tasks, 40 rows remain.
		int taskRunCount = Math.min(taskRuns.length, nrOfForecasts);

		for (int i = 0; i < taskRunCount; i++) {
			TaskRunDescriptor taskRun = taskRuns[i];
			TaskProperties taskProperties = taskRun.getTaskDescriptor().getTaskProperties();

			// Runs without task properties and archive tasks are skipped. Only workflows flagged
			// as forecasts in the default region configuration produce a row.
			if (taskProperties != null && taskProperties.getArchiveTaskType() == null) {

				WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRun.getTaskDescriptor().getWorkFlowId());

				if (workflowDescriptor != null && workflowDescriptor.isForecast()) {
					tableContents.append("<tr>");

					for (int j = 0, m = extraOutputField.length; j < m; j++) {
						// Each field starts as an empty cell with only the table style as its
						// class, so an unrecognised field name still yields a cell and the columns
						// stay aligned with their headers.
						cellData = writeSingleCellContent("", "");
						if (extraOutputField[j].equalsIgnoreCase("dispatchTime")) {
							cellData = writeSingleCellContent(dateFormatToUse.format(new Date(taskRun.getDispatchTime())), "_fh_dispatchTime");
						}
						if (extraOutputField[j].equalsIgnoreCase("completionTime")) {
							cellData = writeSingleCellContent(dateFormatToUse.format(new Date(taskRun.getCompletionTime())), "_fh_completionTime");
						}
						if (extraOutputField[j].equalsIgnoreCase("t0")) {
							cellData = writeSingleCellContent(dateFormatToUse.format(new Date(taskRun.getTime0())), "_fh_T0");
						}

						if (extraOutputField[j].equalsIgnoreCase("workflowId")) {
							cellData = writeSingleCellContent(escapeHtml(workflowDescriptor.getName()), "_fh_workflow");
						}
						if (extraOutputField[j].equalsIgnoreCase("whatIfId")) {
							String name;
							WhatIfScenarioDescriptor ifScenarioDescriptor = taskRun.getTaskDescriptor().getWhatIfScenarioDescriptor();
							// Name fallback: no scenario gives an empty cell, a scenario with a
							// null or empty name shows its id, and otherwise the scenario name is
							// shown.
							if (ifScenarioDescriptor == null)
								name = "";
							else if (ifScenarioDescriptor.getName() == null || ifScenarioDescriptor.getName().length() <= 0)
								name = ifScenarioDescriptor.getId();
							else
								name = ifScenarioDescriptor.getName();
							cellData = writeSingleCellContent(escapeHtml(name), "_fh_whatif");
						}
						if (extraOutputField[j].equalsIgnoreCase("description")) {
							cellData = writeSingleCellContent(escapeHtml(taskProperties.getDescription()), "_fh_description");
						}
						if (extraOutputField[j].equalsIgnoreCase("fdoName")) {
							cellData = writeSingleCellContent(escapeHtml(taskProperties.getUserId()), "_fh_fdoName");
						}
						if (extraOutputField[j].equalsIgnoreCase("mcId")) {
							cellData = writeSingleCellContent(taskRun.getMasterControllerId(), "_fh_mcId");
						}
						if (extraOutputField[j].equalsIgnoreCase("fssId")) {
							cellData = writeSingleCellContent(taskRun.getForecastingShellId(), "_fh_fssId");
						}

						// task run status as an extra output field
						if (extraOutputField[j].equalsIgnoreCase("taskRunStatus")) {

							TaskRunStatus taskRunStatus = taskRun.getStatus();
							String statusDescription = getTaskRunStatusDescription(taskRunStatus);
							cellData = writeSingleCellContent(statusDescription, "_fh_statusDescription");
						}

						tableContents.append(cellData);
					}
					// task run status as the status field
					if (statusField.equalsIgnoreCase("taskRunStatus")) {

						TaskRunStatus taskRunStatus = taskRun.getStatus();
						String statusDescription = getTaskRunStatusDescription(taskRunStatus);
						cellData = writeSingleCellContent(statusDescription, "_fh_statusDescription");
						tableContents.append(cellData);
					}

					tableContents.append("</tr>").append('\n');
				}
			}
		}

		return tableContents;
	}

	/**
	 * Picks the header layout by subtype. The scheduled and forecast history headers put the extra
	 * columns before the status column, and every other subtype uses the regular layout with the
	 * extra columns after the status column.
	 */
	private StringBuffer writeTableHeader(boolean showOutputFieldsOnly, String statusTableSubType) {
		StringBuffer tableHeader = new StringBuffer();
		if (statusTableSubType.equalsIgnoreCase("scheduledWorkflowStatus")) {
			tableHeader = writeTableHeaderScheduledWorkflows(showOutputFieldsOnly);
		} else if (statusTableSubType.equalsIgnoreCase("forecastHistory")) {
			tableHeader = writeTableHeaderForecastHistory(showOutputFieldsOnly);
		} else { // all other types
			tableHeader = writeTableHeaderRegular(showOutputFieldsOnly);
		}
		return tableHeader;
	}

	/**
	 * The qualified name below reads the static field, not the parameter of the same name. The
	 * item and benchmark cells span nrOfHeaderRows rows, and the status header spans
	 * statusHeaderSplit columns.
	 */
	private StringBuffer writeTableHeaderForecastHistory(boolean showOutputFieldsOnly) {
		// single header row; extra output field headers come before the status header
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("<tr>");
		if (!ReportSystemStatusTable.showOutputFieldsOnly)
			strBuffer.append(writeTableHeaderCell(itemHeader, nrOfHeaderRows, 0));
		if (!ReportSystemStatusTable.showOutputFieldsOnly)
			strBuffer.append(writeTableHeaderCell(benchmarkHeader, nrOfHeaderRows, 0));
		// additional header fields:
		if (extraOutputHeaderCount > 0) {
			for (int i = 0, n = extraOutputHeaderCount; i < n; i++) {
				strBuffer.append(writeTableHeaderCell(extraOutputFieldHeader[i], 0, 0));
			}
		}
		strBuffer.append(writeTableHeaderCell(statusHeader, 0, statusHeaderSplit));

		strBuffer.append("</tr>"); // 1st row: inserting short headers
		strBuffer.append('\n');

		return strBuffer;
	}

	/**
	 * With nrOfHeaderRows 2 and statusHeaderSplit 3, the first row holds the item and benchmark
	 * cells with rowspan=2, then the extra headers, then the status header with colspan=3. The
	 * second row holds three sub headers.
	 */
	private StringBuffer writeTableHeaderScheduledWorkflows(boolean showOutputFieldsOnly) {
		// extra output field headers come before the status header; status subheaders appear in the 2nd header row
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("<tr>");
		if (!ReportSystemStatusTable.showOutputFieldsOnly)
			strBuffer.append(writeTableHeaderCell(itemHeader, nrOfHeaderRows, 0));
		if (!ReportSystemStatusTable.showOutputFieldsOnly)
			strBuffer.append(writeTableHeaderCell(benchmarkHeader, nrOfHeaderRows, 0));
		// additional header fields:
		if (extraOutputHeaderCount > 0) {
			for (int i = 0, n = extraOutputHeaderCount; i < n; i++) {
				strBuffer.append(writeTableHeaderCell(extraOutputFieldHeader[i], 0, 0));
			}
		}
		strBuffer.append(writeTableHeaderCell(statusHeader, 0, statusHeaderSplit));

		strBuffer.append("</tr>"); // 1st row: inserting short headers
		strBuffer.append('\n');
		// The second row is written only for two header rows and reads statusSubHeader[0] up to
		// statusSubHeader[statusHeaderSplit - 1].
		if (nrOfHeaderRows > 1) {
			strBuffer.append("<tr>"); // 2nd row: inserting short headers
			for (int i = 0, n = statusHeaderSplit; i < n; i++) {
				strBuffer.append(writeTableHeaderCell(statusSubHeader[i], 0, 0));
			}
			strBuffer.append("</tr>");
			strBuffer.append('\n');
		}
		return strBuffer;
	}

	/**
	 * Writes one row for each distinct datafeed id in the import status table, in sorted order,
	 * using the first status row that belongs to this MC or to "none". The cells are the datafeed
	 * id, its benchmark text, the configured status field and then each extra field. Datafeeds
	 * without a row for this MC are left out.
	 */
	private StringBuffer createImportStatusTable(DataStore dataStore, SystemTableQueryInstanceComplexType systemTableQueryInstance, String mcId, String dateFormatId) throws WorkflowPluginException {

		StringBuffer strTableContents = new StringBuffer();
		// Uses the static pattern set by createSystemStatusTable, which holds the same
		// dateFormatId value.
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatToUse, locale);
		String statusField = "";
		// importStatus init
		ImportStatusData[] importStatusData;
		try {
			ImportStatusTable importStatusTable = new ImportStatusTable(dataStore.getDataSource());
			importStatusData = importStatusTable.getAll();
		} catch (DataStoreException e) {
			// Data store failures are rethrown unchecked, so they pass through the declared
			// WorkflowPluginException signature.
			throw new RuntimeException(e);
		}

		SystemTableQueryInstanceComplexTypeChoice[] queryChoices = systemTableQueryInstance.getSystemTableQueryInstanceComplexTypeChoice();
		// check:
		if (queryChoices.length > 1)
			throw new WorkflowPluginException("Number of DatafeedQueries should be equal to one");
		SystemTableQueryInstanceComplexTypeChoiceItem queryChoiceItem = queryChoices[0].getSystemTableQueryInstanceComplexTypeChoiceItem();
		DatafeedStatusQueryComplexType datafeedStatusQuery = null;
		if (queryChoiceItem.getDatafeedStatusQuery() != null) {
			datafeedStatusQuery = queryChoiceItem.getDatafeedStatusQuery();
			statusField = datafeedStatusQuery.getStatusField();
			// The extra field list is replaced only when the query names fields. Otherwise it
			// keeps the value init left, null, which the length guard in the cell loop treats as
			// no extra columns.
			if (datafeedStatusQuery.getExtraOutputFieldCount() > 0) {
				extraOutputField = datafeedStatusQuery.getExtraOutputField();
			}
		}
		String[] datafeeds = getOrderedDatafeedIds(importStatusData);
		for (int i = 0, n = datafeeds.length; i < n; i++) { // process each datafeed type
			String datafeedId = datafeeds[i];
			int importStatusDataId = getImportStatusDataId(datafeedId, importStatusData, mcId);
			// -1 signals that no status row belongs to this MC, and the datafeed then gets no row.
			if (importStatusDataId != -1) {
				strTableContents.append("<tr>");
				StringBuffer cellData = writeSingleCellContent(datafeedId, "_systemstatus_item");
				strTableContents.append(cellData);
				String benchmarkText = getBenchmarkText(datafeedId, datafeedStatusQuery);
				cellData = writeSingleCellContent(benchmarkText, "_systemstatus_benchmark");
				strTableContents.append(cellData);
				String cellText = returnFieldData(statusField, importStatusData[importStatusDataId], dateFormat);
				cellData = writeSingleCellContent(cellText, "_systemstatus_status");
				strTableContents.append(cellData);
				for (int j = 0, m = (extraOutputField == null) ? 0 : extraOutputField.length; j < m; j++) {
					cellText = returnFieldData(extraOutputField[j].toString(), importStatusData[importStatusDataId], dateFormat);
					cellData = writeSingleCellContent(cellText, "_systemstatus_status");
					strTableContents.append(cellData);
				}

				strTableContents.append("</tr>").append('\n');
			}
		}

		for (int i = 0, n = importStatusData.length; i < n; i++) {

		}

		return strTableContents;
	}

	/**
	 * Linear scan in which the first row with the same datafeed id, compared case-insensitively,
	 * and an MC id equal to mcId or "none" wins. For example, rows (A, mc1) and (A, none) searched
	 * for mc2 return index 1. Returns -1 when nothing matches.
	 */
	private int getImportStatusDataId(String datafeed, ImportStatusData[] importStatusData, String mcId) {
		int importStatusDataId = 0;
		for (int i = 0, n = importStatusData.length; i < n; i++) {
			if (datafeed.equalsIgnoreCase(importStatusData[i].getDataFeedId())) {
				if (importStatusData[i].getMcId().equalsIgnoreCase(mcId) || importStatusData[i].getMcId().equalsIgnoreCase("none")) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Collects the datafeed ids of all rows, sorts them and drops repeats. Because distinct keeps
	 * the first occurrence, the sorted order stays intact: [B, A, B] becomes [A, B].
	 */
	private String[] getOrderedDatafeedIds(ImportStatusData[] importStatusData) {
		String[] datafeeds = new String[importStatusData.length];
		for (int i = 0, n = importStatusData.length; i < n; i++) {
			datafeeds[i] = importStatusData[i].getDataFeedId();
		}
		Arrays.sort(datafeeds); // order
		return Arrays.stream(datafeeds).distinct().toArray(String[]::new);
	}

	/**
	 * Maps a configured field name, compared case-insensitively, to text from one import status
	 * row. Unknown names give "n/a".
	 */
	private String returnFieldData(String fieldname, ImportStatusData importStatusData, SimpleDateFormat dateFormat) {

		if (fieldname.equalsIgnoreCase("lastImportTime")) {
			// A datafeed with no imported and no failed files, 0 + 0, shows an empty cell instead
			// of a formatted last import time.
			if (importStatusData.getFilesImportedCount() + importStatusData.getFilesFailedCount() == 0)
				return "";
			else {
				long lastImportTime = importStatusData.getLastImportTime();
				Date lastImportDate = new Date(lastImportTime);
				return dateFormat.format(lastImportDate);
			}
		}
		if (fieldname.equalsIgnoreCase("lastFileImported"))
			return escapeHtml(importStatusData.getLastFileImported());

		if (fieldname.equalsIgnoreCase("filesReadCount"))
			return String.valueOf(importStatusData.getFilesImportedCount());

		if (fieldname.equalsIgnoreCase("filesFailedCount"))
			return String.valueOf(importStatusData.getFilesFailedCount());
		return "n/a";
	}

	/**
	 * Returns the text of the first benchmark entry whose id equals the datafeed id, ignoring
	 * case, or "n/a" when no entry matches.
	 */
	private String getBenchmarkText(String dataFeedId, DatafeedStatusQueryComplexType datafeedStatusQuery) {
		for (int i = 0, n = datafeedStatusQuery.getBenchmarkTextCount(); i < n; i++) {
			BenchmarkText[] benchmarkDetails = datafeedStatusQuery.getBenchmarkText();
			if (benchmarkDetails[i].getId().equalsIgnoreCase(dataFeedId)) {
				return benchmarkDetails[i].getText();
			}
		}
		return "n/a";
	}

	/**
	 * Only the first query choice is read. When it carries a log message query, its period, level
	 * filter, event code and output fields drive getLogMessages, and otherwise the table body
	 * stays empty. SQL failures are rethrown unchecked.
	 */
	private StringBuffer createLogMessageListingTable(DataStore dataStore, SystemTableQueryInstanceComplexType systemTableQueryInstance, String mcId) {
		StringBuffer strTableContents = new StringBuffer();
		String itemText = "";
		String benchmarkText = "";
		String statusText = "";
		statusText = "";

		SystemTableQueryInstanceComplexTypeChoice[] queryChoices = systemTableQueryInstance.getSystemTableQueryInstanceComplexTypeChoice();
		// Java checks this assertion only when assertions are enabled at run time.
		assert queryChoices.length == 1;

		SystemTableQueryInstanceComplexTypeChoiceItem queryChoiceItem = queryChoices[0].getSystemTableQueryInstanceComplexTypeChoiceItem();
		if (queryChoiceItem.getLogMessageQuery() != null) {
			LogMessageQueryComplexType logMessageQuery = queryChoiceItem.getLogMessageQuery();

			int logPeriodinHours = logMessageQuery.getLogPeriodInHours();
			String eventCode = logMessageQuery.getLogEntryEventCode();
			LogLevelEnumStringType[] logLevels = logMessageQuery.getLogLevelFilter();
			String[] extraOutputFields = logMessageQuery.getExtraOutputField();
			String statusField = logMessageQuery.getStatusField();
			try {
				strTableContents = getLogMessages(dataStore, logPeriodinHours, logLevels, statusField, extraOutputFields, eventCode, mcId);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return strTableContents;
	}

	/**
	 * Builds one SELECT on LogEntries that filters by log level and optional event code, by MC and
	 * by creation time, newest first. Each result row becomes one HTML row through
	 * writeLogMessageRow.
	 */
	private StringBuffer getLogMessages(DataStore dataStore, int logPeriodinHours, LogLevelEnumStringType[] logLevels, String statusField, String[] extraOutputFields, String eventCode, String mcId)
			throws SQLException {
		StringBuffer strLogMessages = new StringBuffer();
		// The long literal keeps the product in long arithmetic. For a period of 6 hours the start
		// lies 6 * 3600000 = 21,600,000 ms before now.
		long nowMinus24hrs = System.currentTimeMillis() - logPeriodinHours * 3600000L;
		String begSqlDateString = null;
		// The start time is formatted by the data source's own SQL value format, so the literal
		// matches the database dialect.
		begSqlDateString = dataStore.getDataSource().getSqlValueFormat().formatDateTime(new Date(nowMinus24hrs));
		String logLevelClause = constructLogLevel(logLevels, eventCode);

		String mcIdClause;

		// For "none" the filter text is "_". In a Firebird LIKE pattern "_" matches any single
		// character, so '%_%' accepts any non-empty taskRunId, while INSTR searches for a literal
		// underscore.
		if (mcId.equalsIgnoreCase("none")) {
			mcIdClause = constructMcIdSelection("_");
		} else {
			mcIdClause = constructMcIdSelection(mcId);
		}

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append("LogEntries");
		sql.append(" WHERE ");
		sql.append(logLevelClause);
		sql.append(" AND ");
		sql.append(mcIdClause);
		sql.append(" AND ");
		sql.append("logCreationTime" + " >= " + begSqlDateString);
		sql.append(" ORDER BY ").append("logCreationTime");

		sql.append(" DESC");
		ExtendedConnection connection = dataStore.getDataSource().getConnection();
		try {
			ExtendedStatement statement = connection.createStatement();
			try {
				ExtendedResultSet resultSet = statement.executeQuery(sql.toString());
				try {
					while (resultSet.next()) {
						String statusFieldColumnName = getColumnName(statusField);
						// conversion of extra output fields to column names
						String[] extraOutputFieldsColumns = new String[extraOutputFields.length];
						for (int i = 0, n = extraOutputFields.length; i < n; i++) {
							extraOutputFieldsColumns[i] = getColumnName(extraOutputFields[i]);
						}
						// the print:
						String logMessageRow = writeLogMessageRow(statusFieldColumnName, extraOutputFieldsColumns, resultSet);
						strLogMessages.append(logMessageRow);
					}
				} finally {
					resultSet.close();
				}
				// The return runs inside the nested try blocks. The finally blocks still close the
				// result set, the statement and the connection, in that order, whether the query
				// succeeds or throws.
				return strLogMessages;
			}

			finally {
				statement.close();
			}
		} finally {
			connection.close();
		}

	}

	/**
	 * Builds the SQL condition that selects log entries whose taskRunId contains the MC id. The
	 * syntax is chosen by a case-insensitive substring of the database type name. For "MC01",
	 * Firebird gives taskRunId LIKE '%MC01%' and MS Access gives INSTR(taskRunId,'MC01'), where a
	 * non-zero position counts as true. Any other database type throws an unchecked exception.
	 */
	private String constructMcIdSelection(String mcId) {
		StringBuffer selectedMcId = new StringBuffer();

		if (TextUtils.containsIgnoreCase(localDataStoreFormat, "Firebird")) {
			selectedMcId.append("taskRunId");
			selectedMcId.append(" LIKE ");
			selectedMcId.append('\'');
			selectedMcId.append("%");
			selectedMcId.append(mcId);
			selectedMcId.append("%");
			selectedMcId.append('\'');
		} else if (TextUtils.containsIgnoreCase(localDataStoreFormat, "MSAccess")) {
			selectedMcId.append("INSTR(");
			selectedMcId.append("taskRunId");
			selectedMcId.append(',').append('\'');
			selectedMcId.append(mcId);
			selectedMcId.append('\'');
			selectedMcId.append(")");
		} else {
			try {
				throw new WorkflowPluginException("LocalDatastoreType not implemented");
			} catch (WorkflowPluginException e) {
				throw new RuntimeException(e);
			}
		}

		return selectedMcId.toString();
	}

	/**
	 * Writes one table row for the current result set row. The status cell comes first unless the
	 * status field maps to "unknown", followed by one cell for each extra column, each classed by
	 * its column name. Log levels are stored as numbers and shown as names, and every other value
	 * is HTML-escaped.
	 */
	private String writeLogMessageRow(String statusFieldColumnName, String[] extraOutputFieldsColumns, ExtendedResultSet resultSet) throws SQLException {
		StringBuffer logMessageRow = new StringBuffer();

		long logLevelValue;
		String logLevelValueString;

		logMessageRow.append("<tr>");
		if (!statusFieldColumnName.equalsIgnoreCase("unknown")) { // could be "unknown"
			logMessageRow.append("<td");
			// A numeric level of 30000 shows as "WARN" in a cell with class logLevel_WARN, so the
			// style sheet can colour each level separately.
			if (statusFieldColumnName.equalsIgnoreCase("logLevel")) {
				logLevelValue = resultSet.getLong("logLevel");
				logLevelValueString = convertLogLevelNumberToName(logLevelValue);
				logMessageRow.append(" class=logLevel_" + logLevelValueString + ">");
				logMessageRow.append(logLevelValueString);
			} else {
				logMessageRow.append(escapeHtml(resultSet.getString(statusFieldColumnName)));
			}
			logMessageRow.append("</td>");

		}

		for (int i = 0, n = extraOutputFieldsColumns.length; i < n; i++) {
			logMessageRow.append("<td class=");
			logMessageRow.append(extraOutputFieldsColumns[i]);
			logMessageRow.append(">");
			if (extraOutputFieldsColumns[i].equalsIgnoreCase("logLevel")) {
				logLevelValue = resultSet.getLong("logLevel");
				logLevelValueString = convertLogLevelNumberToName(logLevelValue);
				logMessageRow.append(logLevelValueString);
			} else {
				logMessageRow.append(escapeHtml(resultSet.getString(extraOutputFieldsColumns[i])));
			}
			logMessageRow.append("</td>");
		}

		logMessageRow.append("</tr>"); // Closes each row
		logMessageRow.append('\n');

		return logMessageRow.toString();
	}

	/**
	 * Only the four LogEntries columns logLevel, taskRunId, logCreationTime and logMessage are
	 * recognised, case-insensitively, and returned in their exact column spelling. Any other name
	 * becomes "unknown".
	 */
	private String getColumnName(String configField) {// convert fieldname used in config file to columname used in
		// dataStore
		String columnName = "unknown";
		if (configField.equalsIgnoreCase("logLevel")) {
			return "logLevel";
		}
		if (configField.equalsIgnoreCase("taskRunId")) {
			return "taskRunId";
		}
		if (configField.equalsIgnoreCase("logCreationTime")) {
			return "logCreationTime";
		}
		if (configField.equalsIgnoreCase("logMessage")) {
			return "logMessage";
		}
		return columnName;
	}

	/**
	 * ORs the numeric levels inside parentheses and optionally ANDs an event code. For [WARN,
	 * ERROR] with event code X, the result is (logLevel = 30000 OR logLevel = 40000) AND eventCode
	 * = 'X'.
	 */
	private String constructLogLevel(LogLevelEnumStringType[] logLevels, String eventCode) {// construct SQL string
		// based on list of logLevels in
		// config file
		StringBuffer logLevelString = new StringBuffer();
		logLevelString.append("(");

		for (int i = 0, n = logLevels.length; i < n; i++) {
			if (i > 0)
				logLevelString.append(" OR ");
			logLevelString.append("logLevel");
			logLevelString.append(" = ");
			logLevelString.append(convertLOGLEVELNameToNumber(logLevels[i].toString()));
		}
		logLevelString.append(")"); // closes loglevel clause
		// clause on eventcode
		if (eventCode != null) {
			logLevelString.append(" AND ");
			logLevelString.append("eventCode");
			logLevelString.append(" = ");
			logLevelString.append("'");
			logLevelString.append(eventCode);
			logLevelString.append("'");
		}
		return logLevelString.toString();
	}

	/**
	 * Writes one row for each query choice, with the item and benchmark cells followed by the two
	 * count cells from retrieveCompletedWorkflowRuns. Status is reset for each choice, but item
	 * and benchmark texts are not, so a choice without a workflow query repeats the previous
	 * labels with an empty status.
	 */
	private StringBuffer createCompletedWorkflowStatusTable(DataStore dataStore, SystemTableQueryInstanceComplexType systemTableQueryInstance, String mcId) {
		StringBuffer strTableContents = new StringBuffer();
		String itemText = "";
		String benchmarkText = "";
		String statusText = "";

		SystemTableQueryInstanceComplexTypeChoice[] queryChoices = systemTableQueryInstance.getSystemTableQueryInstanceComplexTypeChoice();

		for (int i = 0, n = queryChoices.length; i < n; i++) {
			SystemTableQueryInstanceComplexTypeChoiceItem queryChoiceItem = queryChoices[i].getSystemTableQueryInstanceComplexTypeChoiceItem();
			statusText = "";

			if (queryChoiceItem.getWorkflowStatusQuery() != null) {
				WorkflowStatusQueryComplexType workflowStatusQuery = queryChoiceItem.getWorkflowStatusQuery();

				String workflowId = workflowStatusQuery.getWorkflowId();
				itemText = workflowStatusQuery.getItemText();
				benchmarkText = workflowStatusQuery.getBenchmarkText();
				statusText = retrieveCompletedWorkflowRuns(dataStore, workflowId);
			}
			StringBuffer strBuffer = writeStatusRowContent2(itemText, benchmarkText, statusText);
			strTableContents.append(strBuffer);
		}
		return strTableContents;
	}

	/**
	 * Counts the runs of one workflow, matched by case-insensitive workflow id, that were
	 * dispatched within the last 24 hours. It returns two ready-made cells, the number of
	 * completed runs followed by the number of failed runs, both with the table's systemstatus
	 * class.
	 */
	private String retrieveCompletedWorkflowRuns(DataStore dataStore, final String workflowId) {

		StringBuffer statusCellsContent = new StringBuffer();
		TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
		ArrayList<TaskRunDescriptor> selectedTaskRunDescriptors = new ArrayList<TaskRunDescriptor>();
		ArrayList<TaskRunDescriptor> selectedTaskRunDescriptors24 = new ArrayList<TaskRunDescriptor>();
		TaskRunDescriptors.TaskRunSelector selector = new TaskRunDescriptors.TaskRunSelector() {
			@Override
			public boolean isSelected(TaskRunDescriptor taskRunDescriptor) {
				return taskRunDescriptor.getTaskDescriptor().getWorkFlowId().equalsIgnoreCase(workflowId);
			}
		};

		selectedTaskRunDescriptors.addAll(taskRunDescriptors.find(selector));
		// 86,400,000 ms is 24 hours. The comparison below is strict, so a run dispatched exactly
		// 24 hours ago is not counted.
		long nowMinus24hrs = System.currentTimeMillis() - 86400000L;
		Iterator i = selectedTaskRunDescriptors.iterator();
		while (i.hasNext()) {
			TaskRunDescriptor taskRunDescriptor = (TaskRunDescriptor) i.next();
			if (taskRunDescriptor.getDispatchTime() > nowMinus24hrs) {
				selectedTaskRunDescriptors24.add(taskRunDescriptor);
			}
		}
		int total = 0;
		int failed = 0;

		Iterator selectedIterator24 = selectedTaskRunDescriptors24.iterator();
		while (selectedIterator24.hasNext()) {
			TaskRunDescriptor taskRunDescriptor = (TaskRunDescriptor) selectedIterator24.next();
			TaskRunStatus taskRunStatus = taskRunDescriptor.getStatus();
			// Completed and failed are tested independently, so each counter follows its own
			// TaskRunStatus check.
			if (taskRunStatus.isCompleted())
				total++;
			if (taskRunStatus.isFailed())
				failed++;
		}

		statusCellsContent.append("<td class=").append(tableStyle).append("_systemstatus>");
		statusCellsContent.append(total);
		statusCellsContent.append("</td>");

		statusCellsContent.append("<td class=").append(tableStyle).append("_systemstatus>");
		statusCellsContent.append(failed);
		statusCellsContent.append("</td>");

		return statusCellsContent.toString();
	}

	/**
	 * Appends the output of retrieveWorkflowStatus for every choice that carries a workflow query.
	 * For scheduled queries that output is already a set of complete rows. The extra field list is
	 * replaced only when a query lists fields, so otherwise the list from an earlier choice stays
	 * in effect.
	 */
	private StringBuffer createScheduledWorkflowStatusTable(DataStore dataStore, SystemTableQueryInstanceComplexType systemTableQueryInstance, String mcId) {
		StringBuffer strTableContents = new StringBuffer();
		String itemText = "";
		String benchmarkText = "";
		String statusText = "";

		SystemTableQueryInstanceComplexTypeChoice[] queryChoices = systemTableQueryInstance.getSystemTableQueryInstanceComplexTypeChoice();

		for (int i = 0, n = queryChoices.length; i < n; i++) {
			SystemTableQueryInstanceComplexTypeChoiceItem queryChoiceItem = queryChoices[i].getSystemTableQueryInstanceComplexTypeChoiceItem();
			statusText = "";

			if (queryChoiceItem.getWorkflowStatusQuery() != null) {
				WorkflowStatusQueryComplexType workflowStatusQuery = queryChoiceItem.getWorkflowStatusQuery();
				String workflowId = workflowStatusQuery.getWorkflowId();
				itemText = workflowStatusQuery.getItemText();
				benchmarkText = workflowStatusQuery.getBenchmarkText();
				String statusField = workflowStatusQuery.getStatusField();
				if (workflowStatusQuery.getExtraOutputFieldCount() > 0) {
					extraOutputField = workflowStatusQuery.getExtraOutputField();
				}
				boolean completedWorkflowsOnly = workflowStatusQuery.getSelectCompletedWorkflowsOnly();

				statusText = retrieveWorkflowStatus(dataStore, workflowId, completedWorkflowsOnly, statusField, mcId);
			}
			strTableContents.append(statusText); //already processed
		}

		return strTableContents;
	}

	/**
	 * Writes one status row for each query choice. A choice may carry a workflow query, which
	 * gives the latest dispatch time or scheduled rows, a directory file count or a log message
	 * parse result. When a choice carries several of these, the one handled last sets the texts. A
	 * choice with none of them repeats the previous labels with an empty status.
	 */
	private StringBuffer createExportStatusTable(DataStore dataStore, SystemTableQueryInstanceComplexType systemTableQueryInstance, SystemStatusTableComplexType systemStatusTableFormat, String dateFormatId)
			throws SQLException {
		StringBuffer strTableContents = new StringBuffer();
		String itemText = "";
		String benchmarkText = "";
		String statusText = "";

		SystemTableQueryInstanceComplexTypeChoice[] queryChoices = systemTableQueryInstance.getSystemTableQueryInstanceComplexTypeChoice();

		for (int i = 0, n = queryChoices.length; i < n; i++) {
			SystemTableQueryInstanceComplexTypeChoiceItem queryChoiceItem = queryChoices[i].getSystemTableQueryInstanceComplexTypeChoiceItem();
			statusText = "";

			if (queryChoiceItem.getWorkflowStatusQuery() != null) {
				WorkflowStatusQueryComplexType workflowStatusQuery = queryChoiceItem.getWorkflowStatusQuery();
				String workflowId = workflowStatusQuery.getWorkflowId();
				itemText = workflowStatusQuery.getItemText();
				benchmarkText = workflowStatusQuery.getBenchmarkText();
				String statusField = workflowStatusQuery.getStatusField();

				boolean completedWorkflowsOnly = workflowStatusQuery.getSelectCompletedWorkflowsOnly();
				// mcId here is the instance field, set by createSystemStatusTable to the MC of the
				// table being built.
				statusText = retrieveWorkflowStatus(dataStore, workflowId, completedWorkflowsOnly, statusField, mcId);
			}

			if (queryChoiceItem.getDirectoryFileCount() != null) {
				DirectoryFileCountComplexType directoryFileCount = queryChoiceItem.getDirectoryFileCount();
				itemText = directoryFileCount.getItemText();
				benchmarkText = directoryFileCount.getBenchmarkText();
				statusText = getFileCount(directoryFileCount.getDirectoryNameToCount());
			}

			if (queryChoiceItem.getLogMessageParseQuery() != null) {
				LogMessageParseQueryComplexType logMessageParseQuery = queryChoiceItem.getLogMessageParseQuery();
				itemText = logMessageParseQuery.getItemText();
				benchmarkText = logMessageParseQuery.getBenchmarkText();
				statusText = parseQuery(dataStore, logMessageParseQuery.getLogEntryEventCode(), logMessageParseQuery.getKeyWord(), logMessageParseQuery.getDisplayWord());
			}
			StringBuffer strBuffer = writeStatusRowContent(itemText, benchmarkText, statusText);
			strTableContents.append(strBuffer);
		}

		return strTableContents;
	}

	private String countFilesInDirectory(String directory) {
		long filesInDirectory = 0;
		// TODO not coded yet
		return String.valueOf(filesInDirectory); //dummy
	}

	/**
	 * Completed-only queries report the latest dispatch time. Otherwise the scheduled tasks are
	 * listed, for this workflow only.
	 */
	private String retrieveWorkflowStatus(DataStore dataStore, String workflowId, boolean completedWorkflowsOnly, String statusField, String mcId) {
		String workflowStatus = new String();
		if (completedWorkflowsOnly) {
			workflowStatus = retrieveCompletedWorkflow(dataStore, workflowId, statusField, mcId);
		} else {
			workflowStatus = retrieveScheduledWorkflow(dataStore, workflowId, statusField, mcId);
		}
		return workflowStatus;
	}

	/**
	 * Selects runs by workflow id alone, compared case-insensitively, sorts their dispatch times
	 * and formats the latest one with the static date pattern. It returns "not known" when the
	 * workflow has no runs.
	 */
	private String retrieveCompletedWorkflow(DataStore dataStore, final String workflowId, String statusField, String mcId) {
		String workflowStatus;
		TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();

		TaskRunDescriptors.TaskRunSelector selector = new TaskRunDescriptors.TaskRunSelector() {
			@Override
			public boolean isSelected(TaskRunDescriptor taskRunDescriptor) {
				return taskRunDescriptor.getTaskDescriptor().getWorkFlowId().equalsIgnoreCase(workflowId);
			}
		};

		List<TaskRunDescriptor> taskRunSelection = taskRunDescriptors.find(selector);

		long[] selectedTaskRunsTimes = new long[taskRunSelection.size()];
		int j = 0;
		Iterator i = taskRunSelection.iterator();
		while (i.hasNext()) {
			TaskRunDescriptor taskRunDescriptor = (TaskRunDescriptor) i.next();
			selectedTaskRunsTimes[j] = taskRunDescriptor.getDispatchTime();
			j++;
		}

		if (selectedTaskRunsTimes.length == 0) {
			workflowStatus = "not known";
		} else {
			Arrays.sort(selectedTaskRunsTimes); // ascending, so the most recent dispatch time is last
			long mostRecent = selectedTaskRunsTimes[selectedTaskRunsTimes.length - 1];
			SimpleDateFormat dateFormatMostRecent = new SimpleDateFormat(dateFormatToUse, locale);
			workflowStatus = dateFormatMostRecent.format(new Date(mostRecent));
		}

		return workflowStatus;
	}

	/**
	 * Returns one row per scheduled task of this workflow on this MC, extra output fields first and
	 * the task status last.
	 */
	private String retrieveScheduledWorkflow(DataStore dataStore, String workflowId, String statusField, String mcId) {
		StringBuffer tableRow = new StringBuffer();
		String cellData = "";

		//init scheduledTask
		TaskData[] taskData;
		try {
			TasksTable tasksTable = new TasksTable(dataStore.getDataSource());
			// Only tasks scheduled on this MC are loaded, and the loop below keeps those of the
			// requested workflow.
			taskData = tasksTable.getScheduledTasks(mcId);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// process each entry
		for (int i = 0, n = taskData.length; i < n; i++) {
			if (!taskData[i].getWorkflowId().equalsIgnoreCase(workflowId)) continue;
			tableRow.append("<tr>");

			// Loops over the extra header count while indexing the field list, so the field list
			// must have at least as many entries as there are extra headers.
			for (int j = 0, m = extraOutputHeaderCount; j < m; j++) {
				if (extraOutputField[j].equalsIgnoreCase("workflowId")) {
					cellData = writeTableCell(taskData[i].getWorkflowId());
				}
				if (extraOutputField[j].equalsIgnoreCase("description")) {
					cellData = writeTableCell(escapeHtml(taskData[i].getDescription()));
				}
				if (extraOutputField[j].equalsIgnoreCase("ownerMcId")) {
					cellData = writeTableCell(taskData[i].getOwnerMCId());
				}
				if (extraOutputField[j].equalsIgnoreCase("taskRepeatTime")) {
					long repeatTimeInSecs = taskData[i].getRepeatTime();
					// The repeat time is stored in seconds and converted to milliseconds for the
					// formatter, so 3600 s becomes 3,600,000 ms.
					String repeatTimeString = DateUtils.relativeTimeToHHMMString(repeatTimeInSecs * 1000);
					cellData = writeTableCell(repeatTimeString);

				}
				if (extraOutputField[j].equalsIgnoreCase("taskPendingSinceTime")) {

					long nextDueTime = taskData[i].getNextDueTime();
					// Long.MIN_VALUE and Long.MAX_VALUE mark a task without a real next due time,
					// and these are shown as "unknown" instead of an extreme date.
					if (nextDueTime == Long.MIN_VALUE || nextDueTime == Long.MAX_VALUE) {
						cellData = writeTableCell("unknown");
					} else {
						Date dueDate = new Date(nextDueTime);
						SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatToUse, locale);
						cellData = writeTableCell(dateFormat.format(dueDate));
					}
				}
				tableRow.append(cellData);
			}
			// add data of status column
			cellData = writeTableCell(taskData[i].renderTaskStatus());
			tableRow.append(cellData);

			tableRow.append("</tr>"); // Closes each row
			tableRow.append('\n');
		}
		return tableRow.toString();
	}

	/**
	 * Plain cell without a class. The content is inserted as given, so callers escape free text
	 * first.
	 */
	private String writeTableCell(String cellContent) {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("<td>");
		strBuffer.append(cellContent);
		strBuffer.append("</td>");

		return strBuffer.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities and returns null for null input. For
	 * example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0, n = text.length(); i < n; i++) {
			char c = text.charAt(i);
			// Each character is replaced on its own, so an existing "&amp;" becomes "&amp;amp;".
			switch (c) {
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '&':
				escaped.append("&amp;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Every query choice is expected to carry a CurrentForecastQuery, since it is dereferenced
	 * without a check. Each choice contributes the rows built by getCurrentForecastQueryDetails,
	 * and the shared extra field list is replaced only when the query names fields.
	 */
	private StringBuffer createCurrentForecastStatusTable(DataStore dataStore, SystemTableQueryInstanceComplexType systemTableQueryInstance, SystemStatusTableComplexType systemStatusTableFormat, String dateFormatId) {
		StringBuffer strTableContents = new StringBuffer();
		StringBuffer strBuffer = new StringBuffer();
		String statusText = "";

		SystemTableQueryInstanceComplexTypeChoice[] queryChoices = systemTableQueryInstance.getSystemTableQueryInstanceComplexTypeChoice();

		for (int i = 0, n = queryChoices.length; i < n; i++) {
			SystemTableQueryInstanceComplexTypeChoiceItem queryChoiceItem = queryChoices[i].getSystemTableQueryInstanceComplexTypeChoiceItem();
			statusText = "";

			CurrentForecastQueryComplexType currentForecastQuery = queryChoiceItem.getCurrentForecastQuery();
			String itemText = currentForecastQuery.getItemText();
			String benchmarkText = currentForecastQuery.getBenchmarkText();
			String workFlowId = currentForecastQuery.getWorkflowId();
			String statusField = currentForecastQuery.getStatusField();
			if (currentForecastQuery.getExtraOutputFieldCount() > 0) {
				extraOutputField = currentForecastQuery.getExtraOutputField();
			}

			strBuffer = getCurrentForecastQueryDetails(dataStore, workFlowId, statusField, extraOutputField, dateFormatId, itemText, benchmarkText);

			strTableContents.append(strBuffer);
		}

		return strTableContents;
	}

	/**
	 * Writes one row for each run of the workflow that the module instance run descriptors report
	 * as the current forecast, skipping runs without task properties. Columns are item and
	 * benchmark unless only output fields are shown, then the dispatch time when it is the status
	 * field, then the extra fields. The FDO column shows the task's user id, or an empty string
	 * when there is none. These rows have no trailing newline.
	 */
	private StringBuffer getCurrentForecastQueryDetails(DataStore dataStore, final String workflowId, String statusField, String[] extraOutputField, String dateFormat, String itemText, String benchmarkText) {
		StringBuffer strRowBuffer = new StringBuffer();
		StringBuffer strBuffer = new StringBuffer();
		boolean isCurrent = false;

		// init for (extra) output values
		SimpleDateFormat dateFormatToUse = new SimpleDateFormat(dateFormat, locale);

		TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
		ModuleInstanceRunDescriptors modDescriptors = dataStore.getRuns().getModuleInstanceRunDescriptors();

		TaskRunDescriptors.TaskRunSelector selector = new TaskRunDescriptors.TaskRunSelector() {
			@Override
			public boolean isSelected(TaskRunDescriptor taskRunDescriptor) {
				return taskRunDescriptor.getTaskDescriptor().getWorkFlowId().equalsIgnoreCase(workflowId);
			}
		};

		List<TaskRunDescriptor> taskRunSelection = taskRunDescriptors.find(selector);
		Iterator i = taskRunSelection.iterator();
		while (i.hasNext()) {
			TaskRunDescriptor taskRunDescriptor = (TaskRunDescriptor) i.next();

			TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
			if (taskProperties == null)
				continue;

			String fdoName = "";
			try {
				// isCurrent is recomputed for every run, so a result never carries over to the
				// next run. Data store errors are rethrown unchecked.
				isCurrent = modDescriptors.isForecastCurrent(taskRunDescriptor);
				WorkflowDescriptors workflowDescriptors = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
				workflowDescriptors.get(workflowId);

				fdoName = (taskProperties.getUserId() == null) ? "" : taskProperties.getUserId();
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}

			if (isCurrent) {
				strRowBuffer.append("<tr>");
				if (!showOutputFieldsOnly) {
					strBuffer = writeSingleCellContent(itemText, "_workflowId");
					strBuffer.append(writeSingleCellContent(benchmarkText, "_benchmarkText"));
					strRowBuffer.append(strBuffer);
				}
				// The status field is matched case-insensitively against "DispatchTime". Any other
				// value adds no status cell.
				if (statusField.equalsIgnoreCase("DispatchTime")) {
					strBuffer = writeSingleCellContent(dateFormatToUse.format(new Date(taskRunDescriptor.getDispatchTime())).toString(), "_currentForecast_dispatchTime");
					strRowBuffer.append(strBuffer);
				}
				for (int j = 0, n = (extraOutputField == null) ? 0 : extraOutputField.length; j < n; j++) {
					// Starts from an empty cell so that unrecognised field names still fill their
					// column.
					strBuffer = writeSingleCellContent("", "");
					if (extraOutputField[j].equalsIgnoreCase("T0"))
						strBuffer = writeSingleCellContent(dateFormatToUse.format(new Date(taskRunDescriptor.getTime0())).toString(), "_currentForecast_time0");
					if (extraOutputField[j].equalsIgnoreCase("whatIfId")) {
						String whatIfText = "";
						// Shows the scenario id, or "-" when the run has no what-if scenario.
						if (taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null)
							whatIfText = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getId();
						else
							whatIfText = "-";
						strBuffer = writeSingleCellContent(escapeHtml(whatIfText), "_currentForecast_whatif");
					}
					if (extraOutputField[j].equalsIgnoreCase("description"))
						strBuffer = writeSingleCellContent(escapeHtml(taskRunDescriptor.getTaskDescriptor().getDescription()), "_currentForecast_description");
					if (extraOutputField[j].equalsIgnoreCase("FDO"))
						strBuffer = writeSingleCellContent(escapeHtml(fdoName), "_currentForecast_fdo");

					strRowBuffer.append(strBuffer);
				}
				strRowBuffer.append("</tr>"); // Closes each row
			}
		}

		return strRowBuffer;
	}

	/**
	 * Builds the live status rows for one MC from MC availability, FSS availability, single record
	 * and log parse queries. Each choice overwrites strBuffer, and the buffer is appended once at
	 * the end of the choice. An FSS query contributes two rows for each matching FSS.
	 */
	private StringBuffer createLiveSystemStatusTable(DataStore dataStore, SystemTableQueryInstanceComplexType systemTableQueryInstance, SystemStatusTableComplexType systemStatusTableFormat, String dateFormatId,
			String mcId) throws SQLException {
		StringBuffer strTableContents = new StringBuffer();
		StringBuffer strBuffer = new StringBuffer();
		String itemText = "";
		String benchmarkText = "";
		String statusText = "";
		SystemTableQueryInstanceComplexTypeChoice[] queryChoices = systemTableQueryInstance.getSystemTableQueryInstanceComplexTypeChoice();
		for (int i = 0, n = queryChoices.length; i < n; i++) {
			SystemTableQueryInstanceComplexTypeChoiceItem queryChoiceItem = queryChoices[i].getSystemTableQueryInstanceComplexTypeChoiceItem();

			statusText = "";
			if (queryChoiceItem.getMcStatusQuery() != null) {
				McStatusQueryComplexType mcStatusQuery = queryChoiceItem.getMcStatusQuery();
				itemText = mcStatusQuery.getItemTextStatus();
				benchmarkText = mcStatusQuery.getBenchmarkTextStatus();
				statusText = getLiveMcAvailabilities(dataStore, benchmarkText, mcId);
				// The MC id is prefixed to the item text, so MC01 with the item text " status"
				// shows "MC01 status". For "none" the label becomes "MC id".
				itemText = mcId + itemText;
				if (mcId.equalsIgnoreCase("none")) {
					itemText = "MC id";
				}
				strBuffer = writeStatusRowContent(itemText, benchmarkText, statusText);
			}
			if (queryChoiceItem.getFssStatusQuery() != null) {
				FssStatusQueryComplexType fssStatusQuery = queryChoiceItem.getFssStatusQuery();
				String itemTextStatus = fssStatusQuery.getItemTextStatus();
				String benchmarkTextStatus = fssStatusQuery.getBenchmarkTextStatus();
				String itemTextSize = fssStatusQuery.getItemTextSize();
				String benchmarkTextSize = fssStatusQuery.getBenchmarkTextSize();
				strBuffer = getLiveFssAvailabilities(dataStore, itemTextStatus, benchmarkTextStatus, itemTextSize, benchmarkTextSize, mcId);
			}
			if (queryChoiceItem.getSingleRecordQuery() != null) {
				SingleRecordQueryComplexType singleRecordQuery = queryChoiceItem.getSingleRecordQuery();
				itemText = singleRecordQuery.getItemText();
				benchmarkText = singleRecordQuery.getBenchmarkText();
				String tableName = singleRecordQuery.getTableName();
				String inputField = singleRecordQuery.getStatusField();
				String recordId = singleRecordQuery.getRecordId();
				singleRecordQuery.getStatusField();
				// The record query runs only for a non-empty table name. Otherwise the row shows
				// an empty status.
				if (tableName.length() > 0) {
					statusText = getResultOfQuery(dataStore, tableName, inputField, recordId, benchmarkText);
				}
				strBuffer = writeStatusRowContent(itemText, benchmarkText, statusText);
			}
			if (queryChoiceItem.getLogMessageParseQuery() != null) {
				LogMessageParseQueryComplexType logMessageParseQuery = queryChoiceItem.getLogMessageParseQuery();
				itemText = logMessageParseQuery.getItemText();
				benchmarkText = logMessageParseQuery.getBenchmarkText();
				statusText = parseQuery(dataStore, logMessageParseQuery.getLogEntryEventCode(), logMessageParseQuery.getKeyWord(), logMessageParseQuery.getDisplayWord());
				strBuffer = writeStatusRowContent(itemText, benchmarkText, statusText);
			}
			strTableContents.append(strBuffer);
		}
		return strTableContents;
	}

	/**
	 * Runs the log parse without an MC filter, so log entries from every MC are considered.
	 */
	private String parseQuery(DataStore dataStore, String logEntryEventCode, String keyWord, int displayWord) throws SQLException {

		return parseQuery(dataStore, logEntryEventCode, keyWord, displayWord, null);
	}

	/**
	 * Selects the log entries with the given event code, optionally filtered by MC, newest first.
	 * getQueryResult then picks a word from the first matching message, and all three database
	 * resources are closed in finally blocks.
	 */
	private String parseQuery(DataStore dataStore, String logEntryEventCode, String keyWord, int displayWord, String mcId) throws SQLException {

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append("LogEntries");
		sql.append(" WHERE ");
		sql.append("eventCode");
		sql.append(" = ");
		sql.append('\'');
		sql.append(logEntryEventCode);
		sql.append('\'');
		if (mcId != null) {
			sql.append(" AND ");
			sql.append(constructMcIdSelection(mcId));
		}
		sql.append(" ORDER BY ").append("logCreationTime");
		sql.append(" DESC");
		ExtendedConnection connection = dataStore.getDataSource().getConnection();
		try {
			ExtendedStatement statement = connection.createStatement();
			try {
				ExtendedResultSet resultSet = statement.executeQuery(sql.toString());
				try {
					return getQueryResult(keyWord, resultSet, displayWord);
				} finally {
					resultSet.close();
				}
			}

			finally {
				statement.close();
			}
		} finally {
			connection.close();
		}
	}

	/**
	 * Walks the messages newest first and stops at the first one whose text contains the keyword
	 * after its first character. That message is split into words, and the word at position
	 * displayWord is returned escaped. displayWord counts from 1, so 13 reads array index 12.
	 * Returns "not known" when no message matches.
	 */
	private String getQueryResult(String keyWord, ExtendedResultSet resultSet, int displayWord) throws SQLException {
		long maxTime = 0L;
		String logMessage = "";
		String[] splittedLogMessage;
		while (resultSet.next()) {
			logMessage = resultSet.getString("logMessage");
			if ((logMessage.lastIndexOf(keyWord)) > 0) {
				splittedLogMessage = TextUtils.splitToWords(logMessage);
				return escapeHtml(splittedLogMessage[displayWord - 1]);
			}
		}
		return "not known";
	}

	/**
	 * Returns the number of entries that File.listFiles reports, which includes subdirectories. It
	 * returns -1 when the path is not a readable directory.
	 */
	private String getFileCount(String directoryNameToCount) {
		if (directoryNameToCount == null)
			return directoryNameToCount + " does not exist";
		File directory = new File(directoryNameToCount);
		if (directory == null)
			return String.valueOf(-1);
		File[] files = directory.listFiles();
		// missing or unreadable directory
		if (files == null)
			return String.valueOf(-1);
		int fileCount = files.length;
		return String.valueOf(fileCount);
	}

	/**
	 * Writes item, benchmark and status cells, leaving out the first two when only output fields
	 * are shown. None of the texts is escaped here.
	 */
	private StringBuffer writeStatusRowContent(String itemText, String benchmarkText, String statusText) {
		StringBuffer rowContent = new StringBuffer();
		rowContent.append("<tr>");
		if (!showOutputFieldsOnly)
			rowContent.append(writeSingleCellContent(itemText, "_systemstatus_item"));
		if (!showOutputFieldsOnly)
			rowContent.append(writeSingleCellContent(benchmarkText, "_systemstatus_benchmark"));
		rowContent.append(writeSingleCellContent(statusText, "_systemstatus_status"));
		rowContent.append("</tr>"); // Closes each row
		rowContent.append('\n');
		return rowContent;
	}

	/**
	 * Like writeStatusRowContent, but the rest of the row is inserted as it is, so it must already
	 * consist of complete td cells.
	 */
	private StringBuffer writeStatusRowContent2(String itemText, String benchmarkText, String restString) {

		StringBuffer rowContent = new StringBuffer();

		rowContent.append("<tr>");
		if (!showOutputFieldsOnly)
			rowContent.append(writeSingleCellContent(itemText, "_systemstatus_item"));
		if (!showOutputFieldsOnly)
			rowContent.append(writeSingleCellContent(benchmarkText, "_systemstatus_benchmark"));
		rowContent.append(restString);
		rowContent.append("</tr>"); // Closes each row
		rowContent.append('\n');

		return rowContent;
	}

	/**
	 * The class joins the table style with a suffix: style blue and suffix _systemstatus_status
	 * give class=blue_systemstatus_status. The text is inserted unescaped.
	 */
	private StringBuffer writeSingleCellContent(String text, String style) {
		StringBuffer cellContent = new StringBuffer();
		cellContent.append("<td class=");
		cellContent.append(tableStyle);
		cellContent.append(style);
		cellContent.append('>');
		cellContent.append(text);
		cellContent.append("</td>");

		return cellContent;
	}

	private String getResultOfQuery(DataStore dataStore, String tableName, String inputField, String recordId, String benchmarkText) throws SQLException {
		// only the LogEntries table is supported: returns its record count
		String resultOfQuery = new String();
		// The whole condition holds exactly when the table name equals LogEntries, ignoring case.
		// Every other table gives an empty string.
		if (!tableName.equalsIgnoreCase("LiveMcAvailabilities") && !tableName.equalsIgnoreCase("LiveFssAvailabilities")
				&& tableName.equalsIgnoreCase("LogEntries")) {
			resultOfQuery = String.valueOf(getLogTableSize(dataStore, benchmarkText, inputField, recordId));
		}
		return resultOfQuery;
	}

	/**
	 * Counts every row of LogEntries. The count is not filtered by the benchmark text, field or
	 * record id. A result set without a row is reported as an SQLException.
	 */
	private int getLogTableSize(DataStore dataStore, String benchmarkText, String inputField, String recordId) throws SQLException {
		ExtendedConnection connection = dataStore.getDataSource().getConnection();
		try {
			Statement statement = connection.createStatement();
			try {
				ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM LogEntries");
				try {
					boolean hasRow = resultSet.next();
					if (!hasRow)
						throw new SQLException();
					return resultSet.getInt(1);
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}
	}

	/**
	 * Finds this MC's row in the live MC availabilities table. An alive MC that is not in failover
	 * shows the benchmark text, an alive MC in failover shows "isFailOver", and an MC that is not
	 * alive shows "Down". No matching row gives an empty string, and with several matches the last
	 * one wins.
	 */
	private String getLiveMcAvailabilities(DataStore dataStore, String benchmarkText, String mcId) throws SQLException {
		String recordText = new String();

		LiveMCAvailabilitiesTable liveMCAvailabilitiesTable = null;
		try {
			liveMCAvailabilitiesTable = new LiveMCAvailabilitiesTable(dataStore.getDataSource());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		LiveMCAvailabilitiesData[] liveMCAvailabilitiesData = liveMCAvailabilitiesTable.getLiveMCAvailabilities();
		// handle an empty table
		if (liveMCAvailabilitiesTable.getLiveMCAvailabilities().length == 0) {
			return recordText = "n/a in LocalDataStore";
		}

		for (int i = 0, n = liveMCAvailabilitiesTable.getLiveMCAvailabilities().length; i < n; i++) {
			LiveMCAvailabilitiesData liveMCAvailabilitiesDataSet = liveMCAvailabilitiesData[i];
			if (liveMCAvailabilitiesDataSet.getMcId().equalsIgnoreCase(mcId)) {
				boolean isAlive = liveMCAvailabilitiesDataSet.isAlive();
				if (isAlive) {
					boolean isFailOver = liveMCAvailabilitiesDataSet.isFailover();
					if (isFailOver) {
						recordText = "isFailOver";
					} else {
						recordText = benchmarkText;
					}
				} else
					recordText = "Down";
			}
		}
		return recordText;
	}

	/**
	 * For each FSS whose MC id equals this MC or "none", writes a status row and a row with the
	 * local data store size parsed from the log entries. An alive FSS shows the benchmark text as
	 * its status, and one that is not alive shows "Down". An empty table gives a single "n/a in
	 * LocalDataStore" row labelled "FSS id".
	 */
	private StringBuffer getLiveFssAvailabilities(DataStore dataStore, String itemTextStatus, String benchmarkTextStatus, String itemTextSize, String benchmarkTextSize, String mcId) throws SQLException {
		StringBuffer fssRecords = new StringBuffer();
		String statusText = new String();
		LiveFSSAvailabilitiesTable liveFSSAvailabilitiesTable = null;

		try {
			liveFSSAvailabilitiesTable = new LiveFSSAvailabilitiesTable(dataStore.getDataSource());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		LiveFSSAvailabilitiesData[] liveFSSAvailabilitiesData = liveFSSAvailabilitiesTable.getLiveFSSAvailabilities();
		// handle an empty table
		if (liveFSSAvailabilitiesTable.getLiveFSSAvailabilities().length == 0) {
			statusText = "n/a in LocalDataStore";
			fssRecords.append(writeStatusRowContent("FSS id", benchmarkTextStatus, statusText));
		}

		for (int i = 0, n = liveFSSAvailabilitiesTable.getLiveFSSAvailabilities().length; i < n; i++) {
			LiveFSSAvailabilitiesData liveFSSAvailabilitiesDataSet = liveFSSAvailabilitiesData[i];
			if (liveFSSAvailabilitiesDataSet.getMcId().equalsIgnoreCase(mcId) || liveFSSAvailabilitiesDataSet.getMcId().equalsIgnoreCase("none")) {
				boolean isAlive = liveFSSAvailabilitiesDataSet.isAlive();

				if (isAlive) {
					statusText = benchmarkTextStatus;
				} else {
					statusText = "Down";
				}
				String fssName = liveFSSAvailabilitiesDataSet.getFssId();
				fssRecords.append(writeStatusRowContent(fssName + itemTextStatus, benchmarkTextStatus, statusText));

				// local datastore size is read from the 13th word of the latest matching log message
				statusText = parseQuery(dataStore, "RollingBarrel.LocalDataStoreSize", fssName, 13, mcId);
				fssRecords.append(writeStatusRowContent(itemTextSize, benchmarkTextSize, statusText));
			}
		}
		return fssRecords;
	}

	/**
	 * Regular layout: item, benchmark, then the status header spanning statusHeaderSplit columns,
	 * then the extra headers. Here the extra columns follow the status column, the reverse of the
	 * scheduled and forecast history headers, so row builders for these subtypes put the status
	 * first.
	 */
	private StringBuffer writeTableHeaderRegular(boolean showOutputFieldsOnly) {
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("<tr>");
		if (!ReportSystemStatusTable.showOutputFieldsOnly)
			strBuffer.append(writeTableHeaderCell(itemHeader, nrOfHeaderRows, 0));
		if (!ReportSystemStatusTable.showOutputFieldsOnly)
			strBuffer.append(writeTableHeaderCell(benchmarkHeader, nrOfHeaderRows, 0));

		strBuffer.append(writeTableHeaderCell(statusHeader, 0, statusHeaderSplit));

		// additional header fields:
		if (extraOutputHeaderCount > 0) {
			for (int i = 0, n = extraOutputHeaderCount; i < n; i++) {
				strBuffer.append(writeTableHeaderCell(extraOutputFieldHeader[i], 0, 0));
			}
		}

		strBuffer.append("</tr>"); // 1st row: inserting short headers
		strBuffer.append('\n');
		if (nrOfHeaderRows > 1) {
			strBuffer.append("<tr>"); // 2nd row: inserting short headers
			for (int i = 0, n = statusHeaderSplit; i < n; i++) {
				strBuffer.append(writeTableHeaderCell(statusSubHeader[i], 0, 0));
			}
			strBuffer.append("</tr>");
			strBuffer.append('\n');
		}
		return strBuffer;
	}

	/**
	 * Spans are written only for values above 1, so 0 and 1 both mean a single cell. For example,
	 * ("Item", 2, 0) gives <th rowspan=2>Item</th>.
	 */
	private String writeTableHeaderCell(String cellContent, int rowSpan, int colSpan) {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("<th");
		if (rowSpan > 1) {
			strBuffer.append(" rowspan=");
			strBuffer.append(rowSpan);
		}
		if (colSpan > 1) {
			strBuffer.append(" colspan=");
			strBuffer.append(colSpan);
		}
		strBuffer.append('>');
		strBuffer.append(cellContent);
		strBuffer.append("</th>");

		return strBuffer.toString();
	}

	/**
	 * Caption is the table title, " - " and the MC id. A null title appears as the text "null", as
	 * StringBuffer.append does for a null String.
	 */
	private StringBuffer writeTableCaption(String mcId) {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("<caption>");
		strBuffer.append(tableTitle);
		strBuffer.append(" - " + mcId);

		strBuffer.append("</caption>");
		strBuffer.append('\n');

		return strBuffer;
	}

	/**
	 * Opens the table with the id <tableStyle>_systemstatus. The closing tag is appended by
	 * createSystemStatusTable after the body rows.
	 */
	private StringBuffer writeTableStart() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("<table id=");
		strBuffer.append(tableStyle);
		strBuffer.append("_systemstatus>");
		strBuffer.append('\n');

		return strBuffer;
	}

	/**
	 * Uses log4j's Level.toLevel, which maps unrecognised names to DEBUG. For example, "WARN"
	 * gives 30000, the number the log clause compares logLevel against.
	 */
	public int convertLOGLEVELNameToNumber(String name) {
		return Level.toLevel(name).toInt();
	}

	/**
	 * Reverses the log4j level numbers for the five named levels, so 40000 gives "ERROR". Any
	 * other value gives an empty string, which also shows up in the logLevel_ class of a log row.
	 */
	public String convertLogLevelNumberToName(long value) {
		String LogLevelValueString = "";
		if (value == 10000L) {
			LogLevelValueString = Level.DEBUG.toString();
		}
		if (value == 20000L) {
			LogLevelValueString = Level.INFO.toString();
		}
		if (value == 30000L) {
			LogLevelValueString = Level.WARN.toString();
		}
		if (value == 40000L) {
			LogLevelValueString = Level.ERROR.toString();
		}
		if (value == 50000L) {
			LogLevelValueString = Level.FATAL.toString();
		}
		return LogLevelValueString;
	}

	/**
	 * These static getters return whatever the most recent init call left in the shared settings.
	 */
	public static int getNrOfHeaderRows() {
		return nrOfHeaderRows;
	}

	public static int getStatusHeaderSplit() {
		return statusHeaderSplit;
	}

	public static boolean isShowOutputFieldsOnly() {
		return showOutputFieldsOnly;
	}

	public static String getTableTitle() {
		return tableTitle;
	}

	public static String getItemHeader() {
		return itemHeader;
	}

	public static String getBenchmarkHeader() {
		return benchmarkHeader;
	}

	public static String getStatusHeader() {
		return statusHeader;
	}

	public static String[] getStatusSubHeader() {
		return statusSubHeader;
	}

	public static String getTableStyle() {
		return tableStyle;
	}

	public static String getStatusTableSubType() {
		return statusTableSubType;
	}

	public static String[] getExtraOutputField() {
		return extraOutputField;
	}

	public static String[] getExtraOutputFieldHeader() {
		return extraOutputFieldHeader;
	}

	public static int getExtraOutputHeaderCount() {
		return extraOutputHeaderCount;
	}

	/**
	 * Sets the MC id read by the export table. createSystemStatusTable overwrites it with the
	 * resolved MC whenever it builds an export table.
	 */
	public void setMcId(String mcId) {
		this.mcId = mcId;
	}

	/**
	 * Returns the MC id of the first row in the live MC availabilities table, or "none" when the
	 * table is empty.
	 */
	private String getMcId(DataStore dataStore) throws SQLException {

		String mcId = "none"; // if only one MC present and value was "none"
		LiveMCAvailabilitiesTable liveMCAvailabilitiesTable = null;
		try {
			liveMCAvailabilitiesTable = new LiveMCAvailabilitiesTable(dataStore.getDataSource());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		LiveMCAvailabilitiesData[] liveMCAvailabilitiesData = liveMCAvailabilitiesTable.getLiveMCAvailabilities();
		for (int i = 0, n = liveMCAvailabilitiesTable.getLiveMCAvailabilities().length; i < n; i++) { //NB works only for
			// one remaining MC
			LiveMCAvailabilitiesData liveMCAvailabilitiesDataSet = liveMCAvailabilitiesData[i];
			return liveMCAvailabilitiesDataSet.getMcId();
		}
		return mcId;
	}

	/**
	 * Returns the first run whose dispatch time equals the given time exactly, or null when none
	 * does.
	 */
	private TaskRunDescriptor getForecastTaskRun(TaskRunDescriptor[] forecastTaskRun, long time) {
		for (int i = 0, n = forecastTaskRun.length; i < n; i++) {
			TaskRunDescriptor taskRun = forecastTaskRun[i];
			if (taskRun.getDispatchTime() == time)
				return taskRun;
		}
		return null;
	}

	/**
	 * Maps seven run statuses to display text. Any other status gives an empty string, which
	 * leaves the status cell blank.
	 */
	private String getTaskRunStatusDescription(TaskRunStatus status) {

		switch (status) {
		case APPROVED:
			return "Approved";
		case APPROVED_PARTLY_SUCCESSFUL:
			return "Approved Partly Successful";
		case COMPLETED_FULLY_SUCCESSFUL:
			return "Completed Fully Successful";
		case COMPLETED_PARTLY_SUCCESSFUL:
			return "Completed Partly Successful";
		case INVALID:
			return "Invalid";
		case FAILED:
			return "Failed";
		case RUNNING:
			return "Running";
		}
		return "";
	}
}
