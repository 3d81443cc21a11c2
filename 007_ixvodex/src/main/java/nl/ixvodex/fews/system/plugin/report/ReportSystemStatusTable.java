/*
 * Renders configured system-status reports as HTML table fragments. The constructor copies layout
 * settings such as titles, headers, spans, style prefix and subtype from a
 * SystemStatusTableComplexType. createSystemStatusTables then builds one table for each configured
 * MC id, left first, inside an outer borderless table. Each table gets a start tag, a caption and
 * a header chosen by subtype, then a body from a subtype-specific builder that reads task runs,
 * database tables, log entries or the file system through the DataStore. The body builders
 * overwrite the shared extraOutputField array from query configuration, and later row writers read
 * it, so a value set in one call can carry into the next.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.McStatus;
import nl.ixvodex.fews.common.mc.ObsoleteFssStatus;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.tables.ImportStatusTable;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.tables.TaskData;
import nl.ixvodex.fews.util.tables.TasksTableUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances are built once per table configuration. The same instance renders the left and right
 * MC tables, so mutable state set while rendering one table is still present when the other is
 * rendered.
 */
public class ReportSystemStatusTable {
    /**
     * Used only to log retries of recoverable SQL errors while reading log messages.
     */
    private final static Logger log = LogManager.getLogger();

    private final String tableTitle;
    private final String itemHeader;
    private final String benchmarkHeader;
    private final String statusHeader;
    /**
     * Sub-header labels for the status column. Entries 0 to statusHeaderSplit-1 are read when a
     * second header row is written.
     */
    private final String[] statusSubHeader;
    private final String[] extraOutputFieldHeader;
    /**
     * Zero when the configuration has no extra headers. It also sets how many extraOutputField
     * entries the scheduled-workflow rows read, so that array must be at least this long.
     */
    private final int extraOutputHeaderCount;
    /**
     * Either 1 or 2 after construction. It becomes the rowspan of the item and benchmark header
     * cells, and a value above 1 adds the sub-header row.
     */
    private final int nrOfHeaderRows;
    /**
     * Colspan of the status header and the number of sub-header cells. It defaults to 1, which
     * writes no colspan attribute.
     */
    private final int statusHeaderSplit;
    /**
     * When true, the item and benchmark columns are left out of headers and of most rows.
     */
    private final boolean showOutputFieldsOnly;
    /**
     * Prefix for every table id and cell class, so that a stylesheet can target one configured
     * table.
     */
    private final String tableStyle;
    /**
     * String form of the configured subtype. Dispatch in createSystemStatusTable, writeTableHeader
     * and isTableSideBySide compares it case-insensitively.
     */
    private final String statusTableSubType;
    private final String dateFormatId;
    /**
     * One of the two MC ids may be null, which drops that table, but the constructor rejects both
     * being null. The value "none" is resolved to a real id at render time.
     */
    private final String leftMcId;
    private final String rightMcId;
    private final DataStore dataStore;
    private final Locale locale;

    /**
     * Not final, because the body builders replace it from per-query configuration. Some builders
     * replace it only when the query lists extra fields, so an earlier value can remain in use.
     */
    private String[] extraOutputField;
    /**
     * Set from the configuration at the end of the constructor. When true, the header and the body
     * are split into two tables so that the body can scroll inside a div.
     */
    private boolean scrollableTable = false;

    /**
     * Reads every layout setting once. Only the MC ids, date format, locale and DataStore come
     * from the caller, and the createScrollableTable argument is not stored.
     */
    public ReportSystemStatusTable(final DataStore dataStore, final SystemStatusTableComplexType statusTableType, final Locale locale,
                                   final boolean createScrollableTable, final String dateFormatId,
                                   final String leftMcId, final String rightMcId)
        throws WorkflowPluginException {  //todo: remove createScrollableTable?
        this.dataStore = dataStore;
        this.dateFormatId = dateFormatId;
        // At least one MC id must be configured, because each rendered table belongs to one MC.
        // Failing here avoids producing an empty report later.
        if (leftMcId == null && rightMcId == null) {
            throw new WorkflowPluginException("Check global properties file for existence of entries: REPORTS_LEFTCOLMCID and/or REPORTS_RIGHTCOLMCID. " +
                                              "At least REPORTS_LEFTCOLMCID should exist and should refer to the corresponding MC-name");
        }
        this.leftMcId = leftMcId;
        this.rightMcId = rightMcId;
        this.locale = locale;
        extraOutputField = null;

        // Only values above 2 are rejected. A configured 1 or 0 passes and writes a single header
        // row, because the rowspan and sub-header logic only act on values above 1.
        if (statusTableType.hasHeaderRows()) { //todo: is nrOfHeaderRows needed?
            nrOfHeaderRows = statusTableType.getHeaderRows();
            if (nrOfHeaderRows > 2)
                throw new WorkflowPluginException("Number of HeaderRows can only be 1 or 2 in " + statusTableType.getId());
        }
        else
            nrOfHeaderRows = 1; // todo: do we need this as attributes, will adding 'nrOfHeaderRows' to getters below solve it?

        // Absent optional settings fall back to a split of 1 and to showing all columns.
        statusHeaderSplit= statusTableType.hasStatusHeaderSplit()  ? statusTableType.getStatusHeaderSplit()  : 1;
        showOutputFieldsOnly = statusTableType.hasShowOutputFieldsOnly() ? statusTableType.getShowOutputFieldsOnly() : false;
        this.tableTitle = statusTableType.getTableTitle();
        this.itemHeader = statusTableType.getItemHeader();
        this.benchmarkHeader = statusTableType.getBenchmarkHeader();
        this.statusHeader = statusTableType.getStatusHeader();
        this.statusSubHeader= statusTableType.getStatusSubHeader();
        // Enum-typed settings are stored as strings so that they can be concatenated into HTML
        // attributes and compared by name.
        this.tableStyle = statusTableType.getTableStyle() == null ? null : statusTableType.getTableStyle().toString();
        this.statusTableSubType = statusTableType.getStatusTableSubType() == null ? null : statusTableType.getStatusTableSubType().toString();

        // When the count is zero, both header fields are cleared together, and every header writer
        // checks the count before indexing the array.
        if (statusTableType.getExtraOutputFieldHeaderCount() > 0) {
            extraOutputHeaderCount = statusTableType.getExtraOutputFieldHeaderCount();
            extraOutputFieldHeader = statusTableType.getExtraOutputFieldHeader();
        } else {
            extraOutputHeaderCount = 0;
            this.extraOutputFieldHeader = null;
        }
        this.scrollableTable = statusTableType.getScrollableTable();
    }


    /**
     * Builds one complete table for a single MC: start tag, caption, header, optional scroll
     * wrapper, body and closing tags. The whole table is returned as one string.
     */
    private String createSystemStatusTable(final SystemTableQueryInstanceComplexType systemTableQueryInstanceType,
                                           final String dateFormatId, final String mcId) throws Exception {
        final StringBuilder page = new StringBuilder();

        writeTableStart(page);
        writeTableCaption(page, mcId);
        writeTableHeader(page, showOutputFieldsOnly, statusTableSubType);

        // In scrollable mode the header table is closed here. A div with id
        // tableStyle_systemstatus_scrollable is opened and a second table is started, so the
        // closing table tag below ends the body table and then the div is closed.
        if (scrollableTable) {
            page.append("</table>");
            page.append('\n').append("<div").append(" id=").append( tableStyle).append("_systemstatus_scrollable>").append('\n');
            writeTableStart(page);
        }

        // "none" is replaced by the first MC id in MasterControllersTable, or stays "none" if
        // there is none. The caption above already used the unresolved id.
        final String localMcId = mcId.equalsIgnoreCase("none") ? getMcId() : mcId;

        // A subtype that matches none of these names leaves the body empty, but the table tags are
        // still written.
        if (statusTableSubType.equalsIgnoreCase("liveSystemStatus")) {
            page.append(createLiveSystemStatusTable(systemTableQueryInstanceType, localMcId));

        } else if (statusTableSubType.equalsIgnoreCase("currentForecastStatus")) {
            page.append(createCurrentForecastStatusTable(systemTableQueryInstanceType, localMcId));

        } else if (statusTableSubType.equalsIgnoreCase("exportStatus")) {
            page.append(createExportStatusTable(systemTableQueryInstanceType, localMcId));

        } else if (statusTableSubType.equalsIgnoreCase("scheduledWorkflowStatus")) {
            page.append(createScheduledWorkflowStatusTable(systemTableQueryInstanceType, localMcId));

        } else if (statusTableSubType.equalsIgnoreCase("completedWorkflowStatus")) {
            page.append(createCompletedWorkflowStatusTable(systemTableQueryInstanceType, localMcId));

        } else if (statusTableSubType.equalsIgnoreCase("logMessageListing")) {
            page.append(createLogMessageListingTable(systemTableQueryInstanceType, localMcId));

        } else if (statusTableSubType.equalsIgnoreCase("importStatus")) {
            // Import status and forecast history take the date pattern explicitly. The other
            // builders use the dateFormatId field or do not format dates.
            page.append(createImportStatusTable(systemTableQueryInstanceType, localMcId, dateFormatId));

        } else if (statusTableSubType.equalsIgnoreCase("forecastHistory")) {
            page.append(createForecastHistoryTable(systemTableQueryInstanceType, localMcId, dateFormatId));
        }

        page.append("</table>");

        if (scrollableTable) {
            page.append('\n').append("</div>");
        }
        return page.toString();
    }

    /**
     * Entry point for report generation. It returns one outer table that holds a table for each
     * non-null MC id.
     */
    String createSystemStatusTables(SystemTableQueryInstanceComplexType stqit)
        throws Exception { //todo: surpresWarning for Exception needed?

        final StringBuilder table = new StringBuilder();
        // Live system status, export status and completed workflow status are placed in one row
        // with a cell per MC. Every other subtype is stacked with one row per MC.
        final boolean tableSideBySide = isTableSideBySide(statusTableSubType);

        table.append("<table border=0>").append('\n');


        if (tableSideBySide)
            createTablesSideBySide(table, stqit, dateFormatId);
        else
            table.append(createTablesOnTop(stqit, dateFormatId));

        table.append("</table>").append('\n');

        return table.toString();
    }

    /**
     * Writes a separate row and cell for the left MC table and then for the right one. A null id
     * skips its row entirely.
     */
    private StringBuilder createTablesOnTop(final SystemTableQueryInstanceComplexType stqit,
                              final String dateFormatId) throws Exception {
        final StringBuilder table = new StringBuilder();

        if (leftMcId != null) {
            table.append("<tr>").append('\n');
            table.append("<td>").append('\n');
            table.append(createSystemStatusTable(stqit, dateFormatId, leftMcId)).append('\n');
            table.append("</td>").append('\n');
            table.append("</tr>").append('\n');
        }
        if (rightMcId != null) {
            table.append("<tr>").append('\n');
            table.append("<td>").append('\n');
            table.append(createSystemStatusTable(stqit, dateFormatId, rightMcId)).append('\n');
            table.append("</td>").append('\n');
            table.append("</tr>").append('\n');
        }
        return table;
    }

    /**
     * Appends to the caller's builder rather than returning a new one. Both MC tables go into the
     * cells of a single row, so with one null id the row holds only one cell.
     */
    private void createTablesSideBySide(final StringBuilder table,
                              final SystemTableQueryInstanceComplexType stqit,
                              final String dateFormatId) throws Exception {
        table.append("<tr>").append('\n');
        if (leftMcId != null) {
            table.append("<td>").append('\n');
            table.append(createSystemStatusTable(stqit, dateFormatId, leftMcId)).append('\n');
            table.append("</td>").append('\n');
        }
        if (rightMcId != null) {
            table.append("<td>").append('\n');
            table.append(createSystemStatusTable(stqit, dateFormatId, rightMcId)).append('\n');
            table.append("</td>").append('\n');
        }
        table.append("</tr>").append('\n');
    }

    /**
     * Compares against the enum constants' string forms, ignoring case. For example
     * "liveSystemStatus" returns true and "importStatus" returns false.
     */
    private static boolean isTableSideBySide(final String statusTableSubType) {
        if (statusTableSubType.equalsIgnoreCase(StatusTableSubTypeEnumStringType.LIVESYSTEMSTATUS.toString()))
            return true;
        else if (statusTableSubType.equalsIgnoreCase(StatusTableSubTypeEnumStringType.EXPORTSTATUS.toString()))
            return true;
        else if (statusTableSubType.equalsIgnoreCase(StatusTableSubTypeEnumStringType.COMPLETEDWORKFLOWSTATUS.toString()))
            return true;
        else
            return false;
    }

    /**
     * Lists recent successful forecast runs, newest first, one row each, with configurable columns
     * and an optional status column. It reads runs from the DataStore rather than from the MC.
     */
    private StringBuilder createForecastHistoryTable(
        final SystemTableQueryInstanceComplexType systemTableQueryInstanceType, final String mcId, final String dateFormatId) {
        final SystemTableQueryInstanceComplexTypeChoice[] choices = systemTableQueryInstanceType.getSystemTableQueryInstanceComplexTypeChoice();
        // Defaults that apply when no choice is a ForecastHistoryQuery. When several choices are,
        // the last one wins, and it also replaces the shared extraOutputField.
        int nrOfForecasts = 50;
        String statusField = "";

        for (final SystemTableQueryInstanceComplexTypeChoice choice : choices) {
            final SystemTableQueryInstanceComplexTypeChoiceItem choiceItem = choice.getSystemTableQueryInstanceComplexTypeChoiceItem();
            if (choiceItem.getForecastHistoryQuery() != null) {
                final ForecastHistoryQueryComplexType forecastHistoryQueryComplexType = choiceItem.getForecastHistoryQuery();
                nrOfForecasts = forecastHistoryQueryComplexType.getNrOfForecasts();
                statusField = forecastHistoryQueryComplexType.getStatusField();
                extraOutputField = forecastHistoryQueryComplexType.getExtraOutputField();
            }
        }
        final StringBuilder table = new StringBuilder();
        final StringBuilder statusRow = new StringBuilder();

        final WorkflowDescriptors workflowDescriptors = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
        final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatId, locale);

        final List<TaskRunDescriptor> list = new ArrayList<>();
        // Keeps only runs that are fully or partly successful before sorting, so failed or running
        // tasks never reach the row loop.
        for (final TaskRunDescriptor descriptor : dataStore.getRuns().getTaskRunDescriptors()) {
            if (descriptor.getStatus().isFullyOrPartlySuccessful()) {
                list.add(descriptor);
            }
        }
        TaskRunDescriptor[] descriptors = TaskRunDescriptor.clasz.newArrayFrom(list);
        // Sorted newest to oldest so that the first nrOfForecasts entries are the most recent
        // ones.
        Arrays.sort(descriptors, TaskRunDescriptor::newToOldComparator);
        // The limit counts successful runs before the forecast-workflow filter below. For example,
        // a limit of 50 where 10 of the newest 50 are archive or non-forecast runs yields 40 rows.
        final int min = Math.min(descriptors.length, nrOfForecasts);

        for (int i = 0; i < min; i++) {
            final TaskRunDescriptor descriptor = descriptors[i];
            final TaskProperties taskProperties = descriptor.getTaskDescriptor().getTaskProperties();
            // Runs without task properties and archive tasks are skipped, because their columns
            // such as description and user id come from TaskProperties.
            if (taskProperties != TaskProperties.NONE && taskProperties.getArchiveTaskType() == null) {
                final WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(descriptor.getTaskDescriptor().getWorkflowId());
                if (workflowDescriptor != null && workflowDescriptor.isForecast()) { //todo check if this is working always

                    table.append("<tr>");

                    // Cells follow the order of the configured field names. Names are compared
                    // ignoring case, each recognized name produces exactly one cell, and
                    // unrecognized names produce none.
                    for (String columnName : extraOutputField) {
                        if (columnName.equalsIgnoreCase("dispatchTime")) {
                            writeSingleCellContent(statusRow, dateFormat.format(new Date(descriptor.getDispatchTime())), "_fh_dispatchTime");
                        } else if (columnName.equalsIgnoreCase("completionTime")) {
                            writeSingleCellContent(statusRow, dateFormat.format(new Date(descriptor.getCompletionTime())), "_fh_completionTime");
                        } else if (columnName.equalsIgnoreCase("t0")) {
                            writeSingleCellContent(statusRow, dateFormat.format(new Date(descriptor.getTime0())), "_fh_T0");
                        } else if (columnName.equalsIgnoreCase("workflowId")) {
                            writeSingleCellContent(statusRow, workflowDescriptor.getName(), "_fh_workflow");
                        } else if (columnName.equalsIgnoreCase("whatIfId")) {
                            final WhatIfScenarioDescriptor scenario = descriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
                            final String whatIf;
                            // An empty cell when there is no scenario. Otherwise the scenario name
                            // is shown, or its user-defined id when the name is null or empty.
                            if (scenario == WhatIfScenarioDescriptor.NONE)
                                whatIf = "";
                            else if (scenario.getName() == null || scenario.getName().isEmpty())
                                whatIf = scenario.getUserDefinedId();
                            else
                                whatIf = scenario.getName();
                            writeSingleCellContent(statusRow, whatIf, "_fh_whatif");

                        } else if (columnName.equalsIgnoreCase("description")) {
                            writeSingleCellContent(statusRow, taskProperties.getDescription(), "_fh_description");

                        } else if (columnName.equalsIgnoreCase("fdoName")) {
                            writeSingleCellContent(statusRow, taskProperties.getUserId(), "_fh_fdoName");

                        } else if (columnName.equalsIgnoreCase("mcId")) {
                            writeSingleCellContent(statusRow, descriptor.getMasterControllerId(), "_fh_mcId");

                        } if (columnName.equalsIgnoreCase("fssId")) {
                            writeSingleCellContent(statusRow, descriptor.getConcatenatedForecastingShellIds(), "_fh_fssId");

                        } if (columnName.equalsIgnoreCase("taskRunStatus")) {
                            writeSingleCellContent(statusRow, getTaskRunStatusDescription(descriptor.getStatus()), "_fh_statusDescription");
                        }

                        // statusRow is a scratch buffer: each cell is written to it, copied into
                        // the row and cleared before the next field name.
                        table.append(statusRow);
                        statusRow.setLength(0);
                    }

                    // The status cell comes last, after the extra columns. This matches the
                    // forecast-history header, which writes the status header after the extra
                    // headers.
                    if (statusField.equalsIgnoreCase("taskRunStatus")) {
                        writeSingleCellContent(statusRow, getTaskRunStatusDescription(descriptor.getStatus()), "_fh_statusDescription");
                        table.append(statusRow);
                        statusRow.setLength(0);
                    }

                    table.append("</tr>").append('\n');
                }
            }
        }
        return table;
    }

    /**
     * Picks a header layout by subtype. Scheduled workflows and forecast history put the extra
     * columns before the status column, and every other subtype uses the regular layout with
     * status first.
     */
    private void writeTableHeader(final StringBuilder page, final boolean showOutputFieldsOnly,
                                  final String statusTableSubType) {
        if (statusTableSubType.equalsIgnoreCase("scheduledWorkflowStatus"))
            writeTableHeaderScheduledWorkflows(page, showOutputFieldsOnly);

        else if (statusTableSubType.equalsIgnoreCase("forecastHistory"))
            writeTableHeaderForecastHistory(page, showOutputFieldsOnly);

        else
            writeTableHeaderRegular(page, showOutputFieldsOnly);
    }

    /**
     * Writes a single header row: item and benchmark spanning nrOfHeaderRows rows when shown, then
     * the extra field headers, then the status header spanning statusHeaderSplit columns.
     */
    private void writeTableHeaderForecastHistory(final StringBuilder page,
                                                 final boolean showOutputFieldsOnly) {

        page.append("<tr>");
        if (!showOutputFieldsOnly) {
            writeTableHeaderCell(page, itemHeader, nrOfHeaderRows, 0);
        }
        if (!showOutputFieldsOnly) {
            writeTableHeaderCell(page, benchmarkHeader, nrOfHeaderRows, 0);
        }
        if (extraOutputHeaderCount > 0) {
            for (int count = 0; count < extraOutputHeaderCount; count++) {
                writeTableHeaderCell(page, extraOutputFieldHeader[count], 0, 0);
            }
        }
        writeTableHeaderCell(page, statusHeader, 0, statusHeaderSplit);
        page.append("</tr>\n");

    }

    /**
     * Same first-row order as the forecast-history header. When nrOfHeaderRows is above 1, a
     * second row adds one sub-header cell per status split.
     */
    private void writeTableHeaderScheduledWorkflows(final StringBuilder page,
                                                    final boolean showOutputFieldsOnly) {

        page.append("<tr>");
        if (!showOutputFieldsOnly)
            writeTableHeaderCell(page, itemHeader, nrOfHeaderRows, 0);

        if (!showOutputFieldsOnly)
            writeTableHeaderCell(page, benchmarkHeader, nrOfHeaderRows, 0);

        if (extraOutputHeaderCount > 0) {
            for (int count = 0; count < extraOutputHeaderCount; count++)
                writeTableHeaderCell(page, extraOutputFieldHeader[count], 0, 0);
        }

        writeTableHeaderCell(page, statusHeader, 0, statusHeaderSplit);
        page.append("</tr>");
        page.append('\n');


        // The second row only holds the status sub-headers. The item and benchmark cells above
        // reach into it through their rowspan.
        if (nrOfHeaderRows > 1) { //todo: needed?
            page.append("<tr>");
            for (int count = 0; count < statusHeaderSplit; count++)
                writeTableHeaderCell(page, statusSubHeader[count], 0, 0);

            page.append("</tr>");
            page.append('\n');
        }

    }

    /**
     * One row per distinct datafeed id that has an import record for this MC or for "none". The
     * row holds id, benchmark text, status field and the extra fields from the ImportStatus table.
     */
    private StringBuilder createImportStatusTable(final SystemTableQueryInstanceComplexType systemTableQueryInstanceType,
                                                  final String mcId, final String dateFormatId)
        throws WorkflowPluginException {

        final StringBuilder page = new StringBuilder();
        final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatId, locale);
        DatafeedStatusQueryComplexType datafeedStatusQuery = null;
        String statusField = "";

        ImportStatusData[] importStatusDatas = null;
        try {
            // Any failure while reading the import status table is rethrown unchecked, so it
            // aborts the whole report.
            importStatusDatas = new ImportStatusTable(dataStore.getDataSource()).getAll();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        final SystemTableQueryInstanceComplexTypeChoice[] datafeedQueries = systemTableQueryInstanceType.getSystemTableQueryInstanceComplexTypeChoice();
        // Exactly one choice is expected. More than one throws, and an empty array fails when
        // index 0 is read below.
        if (datafeedQueries.length > 1)
            throw new WorkflowPluginException("Number of DatafeedQueries should be equal to one");
        else {
            final SystemTableQueryInstanceComplexTypeChoiceItem datafeedQuery = datafeedQueries[0].getSystemTableQueryInstanceComplexTypeChoiceItem();
            if (datafeedQuery.getDatafeedStatusQuery() != null) {
                datafeedStatusQuery = datafeedQuery.getDatafeedStatusQuery();
                statusField = datafeedStatusQuery.getStatusField();
                // extraOutputField is replaced only when the query lists fields, so a value left
                // by an earlier render stays in use otherwise.
                if (datafeedStatusQuery.getExtraOutputFieldCount() > 0)
                    extraOutputField = datafeedStatusQuery.getExtraOutputField();
            }
        }

        // Ids are sorted and de-duplicated so that each feed appears once in a stable order, even
        // when several MCs have records for it.
        final String[] datafeedIds = getOrderedDatafeedIds(importStatusDatas);

        for (final String datafeedId : datafeedIds) {

            // Feeds with no record for this MC or for "none" are skipped instead of producing an
            // empty row.
            final int index = getImportStatusDataId(datafeedId, importStatusDatas, mcId);
            if (index == -1) {
                continue;
            }

            page.append("<tr>");

            writeSingleCellContent(page, datafeedId, "_systemstatus_item");

            writeSingleCellContent(page, getBenchmarkText(datafeedId, datafeedStatusQuery), "_systemstatus_benchmark");

            // Both the status cell and the extra cells use the _systemstatus_status class. Field
            // names that are not recognized render as n/a.
            writeSingleCellContent(page, returnFieldData(statusField, importStatusDatas[index], dateFormat), "_systemstatus_status");

            for (final String column : extraOutputField == null ? new String[0] : extraOutputField) {
                writeSingleCellContent(page, returnFieldData(column, importStatusDatas[index], dateFormat), "_systemstatus_status");

            }
            page.append("</tr>").append('\n');
        }
        return page;
    }

    /**
     * Returns the index of the first record whose feed id matches ignoring case and whose MC id
     * equals mcId or "none", or -1. For example, records [(feedA,MC2),(feedA,none)] looked up for
     * MC1 return index 1.
     */
    private static int getImportStatusDataId(final String datafeedId, final ImportStatusData[] importStatusDatas, final String mcId) {
        for (int i = 0, length = importStatusDatas.length; i < length; i++) {
            if (datafeedId.equalsIgnoreCase(importStatusDatas[i].getDataFeedId())) {
                if (importStatusDatas[i].getMcId().equalsIgnoreCase(mcId) || importStatusDatas[i].getMcId().equalsIgnoreCase("none"))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Copies every record's feed id, sorts them in natural String order and removes exact
     * duplicates. For example, b, A, b gives A, b, but a and A would both remain because distinct
     * compares case-sensitively.
     */
    private static String[] getOrderedDatafeedIds(final ImportStatusData[] importStatusDatas) {
        final String[] orderedDatafeedIds = new String[importStatusDatas.length];
        for (int i = 0, length = importStatusDatas.length; i < length; i++) {
            orderedDatafeedIds[i] = importStatusDatas[i].getDataFeedId();
        }
        Arrays.sort(orderedDatafeedIds);
        return Arrays.stream(orderedDatafeedIds).distinct().toArray(String[]::new);
    }

    /**
     * Maps a configured field name, ignoring case, to display text for one import record. Unknown
     * names give n/a.
     */
    private static String returnFieldData(final String columnName, final ImportStatusData importStatusData, final SimpleDateFormat dateFormat) {
        if (columnName.equalsIgnoreCase("lastImportTime")) {
            // With no imported and no failed files, the stored import time is not shown. For
            // example, counts 0 and 0 give an empty cell, while 3 and 0 give the formatted time.
            if ((importStatusData.getFilesImportedCount() + importStatusData.getFilesFailedCount()) == 0)
                return "";
            else {
                final long importTime = importStatusData.getLastImportTime();
                return dateFormat.format(new Date(importTime));
            }
        } else if (columnName.equalsIgnoreCase("lastFileImported"))
            return importStatusData.getLastFileImported();
        else if (columnName.equalsIgnoreCase("filesReadCount"))
            return String.valueOf(importStatusData.getFilesImportedCount());
        else if (columnName.equalsIgnoreCase("filesFailedCount"))
            return String.valueOf(importStatusData.getFilesFailedCount());
        else
            return "n/a";
    }

    /**
     * Returns the text of the first configured BenchmarkText whose id equals the datafeed id
     * ignoring case, or n/a when none matches.
     */
    private static String getBenchmarkText(final String datafeedId, final DatafeedStatusQueryComplexType datafeedStatusQuery) {
        for (int i = 0, countTo = datafeedStatusQuery.getBenchmarkTextCount(); i < countTo; i++) {
            final BenchmarkText[] benchmarkTexts = datafeedStatusQuery.getBenchmarkText();
            if (benchmarkTexts[i].getId().equalsIgnoreCase(datafeedId)) {
                return benchmarkTexts[i].getText();
            }
        }
        return "n/a";
    }

    /**
     * Reads period, level filter, event code and column choices from the single log-message query
     * and delegates to getLogMessages. A choice of another kind returns an empty body.
     */
    private StringBuilder createLogMessageListingTable(
        final SystemTableQueryInstanceComplexType systemTableQueryInstanceType,
        final String mcId) {
        StringBuilder statusTable = new StringBuilder();

        final SystemTableQueryInstanceComplexTypeChoice[] choices = systemTableQueryInstanceType.getSystemTableQueryInstanceComplexTypeChoice();
        // Only checked when assertions are enabled. The code always reads the first choice either
        // way.
        assert choices.length == 1;

        final SystemTableQueryInstanceComplexTypeChoiceItem choiceItem = choices[0].getSystemTableQueryInstanceComplexTypeChoiceItem();
        if (choiceItem.getLogMessageQuery() != null) {

            final LogMessageQueryComplexType logMessageQuery = choiceItem.getLogMessageQuery();
            final int logPeriodInHours = logMessageQuery.getLogPeriodInHours();
            final String eventCode = logMessageQuery.getLogEntryEventCode();
            final LogLevelEnumStringType[] logLevels = logMessageQuery.getLogLevelFilter();
            final String[] extraOutputFields = logMessageQuery.getExtraOutputField();
            final String statusField = logMessageQuery.getStatusField();

            try {
                statusTable = getLogMessages(logPeriodInHours, logLevels, statusField, extraOutputFields, eventCode, mcId);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return statusTable;
    }

    /**
     * Queries LogEntries for the selected levels, event code and MC, newest first, limited to the
     * last logPeriodInHours. Each result row becomes one HTML row.
     */
    private StringBuilder getLogMessages(final int logPeriodInHours, final LogLevelEnumStringType[] logLevels, final String statusField, final String[] extraOutputFields,
                                         final String eventCode, final String mcId) throws SQLException {
        // Retries without limit while the driver throws SQLRecoverableException. Each attempt
        // starts a new builder, so rows from a failed attempt are discarded, and other
        // SQLExceptions propagate.
        for (; ; ) {
            try {
                final StringBuilder table = new StringBuilder();

                // The hours are multiplied by a long constant, so the product cannot overflow int.
                // For example, 24 hours gives a cutoff 86,400,000 ms before now.
                final long oldestLogTime = System.currentTimeMillis() - logPeriodInHours * (60 * 60 * 1000L);
                final String logLevel = constructLogLevel(logLevels, eventCode);

                final String logMcId;
                // For "none" the selection is built with "_" in place of an MC id instead of a
                // real id.
                if (mcId.equalsIgnoreCase("none"))
                    logMcId = constructMcIdSelection("_");
                else
                    logMcId = constructMcIdSelection(mcId);

                final StringBuilder query = new StringBuilder();
                query.append("SELECT logLevel, [creationTime][logCreationTime], taskRunId,  logMessage  FROM LogEntries WHERE ");
                query.append(logLevel);
                query.append(" AND ");
                query.append(logMcId);
                query.append(" AND ");
                query.append("[creationTime][logCreationTime] >= ? ORDER BY [creationTime][logCreationTime] DESC");

                try (final ExtendedConnection connection = dataStore.getDataSource().getConnection();
                     ExtendedPreparedStatement statement = connection.prepareStatement(query.toString())) {
                    // The cutoff is the query's only bind parameter. The level, event code and MC
                    // filters are embedded directly in the SQL text.
                    statement.setTimestamp(1, oldestLogTime);
                    try (ExtendedResultSet resultSet = statement.executeQuery()) {
                        while (resultSet.next()) {

                            // The column mapping depends only on configuration, so every row gets
                            // the same status column and the same extra columns.
                            final String columnName = getColumnName(statusField);
                            final String[] extraOutputColumn = new String[extraOutputFields.length];
                            for (int i = 0, to = extraOutputFields.length; i < to; i++) {
                                extraOutputColumn[i] = getColumnName(extraOutputFields[i]);
                            }

                            writeLogMessageRow(table, columnName, extraOutputColumn, resultSet);
                        }
                    }
                }
                return table;

            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * Builds the SQL condition that selects log rows whose taskRunId contains the MC id. INSTR is
     * used when the database type name contains MSAccess, ignoring case, and LIKE is used
     * otherwise. For example, MC01 gives taskRunId LIKE '%MC01%'.
     */
    private String constructMcIdSelection(final String mcId) {
        final StringBuilder mcIdSelection = new StringBuilder();

        if (TextUtils.containsIgnoreCase(dataStore.getDataSource().getDatabaseTypeName(), "MSAccess")) {
            mcIdSelection.append("INSTR(")
                .append("taskRunId")
                .append(',')
                .append('\'')
                .append(mcId)
                .append('\'')
                .append(")");
        } else
            mcIdSelection.append("taskRunId LIKE '%")
                .append(mcId)
                .append("%'");
        return mcIdSelection.toString();
    }

    /**
     * Writes one row: the status cell first, unless its column is unknown, then one cell per extra
     * field, each with a class named after the field.
     */
    private static void writeLogMessageRow(final StringBuilder table,
                                           final String columnName,
                                           final String[] extraOutputField,
                                           final ExtendedResultSet resultSet) throws SQLException {

        table.append("<tr>");
        if (!columnName.equalsIgnoreCase("unknown")) {
            table.append("<td");
            // A numeric log level is shown by name and also styled by name. For example, 30000
            // gives class=logLevel_WARN and the text WARN.
            if (columnName.equalsIgnoreCase("logLevel")) {
                String logLevel = convertLogLevelNumberToName(resultSet.getInt("logLevel"));
                table.append(" class=logLevel_").append(logLevel).append(">");
                table.append(logLevel);
            } else
                table.append(">").append(resultSet.getString(columnName));
            table.append("</td>");
        }
        for (String s : extraOutputField) {
            table.append("<td class=");
            table.append(s);
            table.append(">");

            if (s.equalsIgnoreCase("logLevel"))
                table.append(convertLogLevelNumberToName(resultSet.getInt("logLevel")));
            else if (s.equalsIgnoreCase("logCreationTime") || s.equalsIgnoreCase("creationTime"))
                table.append(resultSet.getString(resultSet.findColumn("creationTime", "logCreationTime")));
            else
                table.append(resultSet.getString(s));

            table.append("</td>");
        }
        table.append("</tr>");
        table.append('\n');
    }

    /**
     * Normalizes the case of a configured field to the exact column name. For example, LOGLEVEL
     * becomes logLevel, and any other name becomes unknown, which suppresses the status cell.
     */
    private static String getColumnName(final String columnName) {
        if (columnName.equalsIgnoreCase("logLevel"))
            return "logLevel";
        else if (columnName.equalsIgnoreCase("taskRunId"))
            return "taskRunId";
        else if (columnName.equalsIgnoreCase("logCreationTime"))
            return "logCreationTime";
        else if (columnName.equalsIgnoreCase("creationTime"))
            return "creationTime";
        else if (columnName.equalsIgnoreCase("logMessage"))
            return "logMessage";
        return "unknown";
    }

    /**
     * Builds the level and event filter. For example, levels WARN and ERROR with event code E1
     * give (logLevel = w OR logLevel = e) AND eventCode = 'E1', where w and e are the
     * LogEntriesTable integer codes. An empty level array gives empty parentheses.
     */
    private static String constructLogLevel(final LogLevelEnumStringType[] logLevels, final String eventCode) {
        final StringBuilder logLevelQuery = new StringBuilder();
        logLevelQuery.append("(");
        for (int i = 0, length = logLevels.length; i < length; i++) {
            if (i > 0)
                logLevelQuery.append(" OR ");
            logLevelQuery.append("logLevel")
                .append(" = ")
                .append(LogEntriesTable.toIntLevel(Level.toLevel(logLevels[i].toString())));
        }
        logLevelQuery.append(")");
        if (eventCode != null)
            logLevelQuery.append(" AND ").append("eventCode").append(" = ")
                .append('\'').append(eventCode).append('\'');
        return logLevelQuery.toString();
    }

    /**
     * One row per choice with the item and benchmark cells and the completed and failed counts for
     * the workflow.
     */
    private StringBuilder createCompletedWorkflowStatusTable(final SystemTableQueryInstanceComplexType systemTableQueryInstanceType, final String mcId) {

        final StringBuilder statusTable = new StringBuilder();
        String item = "";
        String benchmarkText = "";
        String statusField = "";

        final SystemTableQueryInstanceComplexTypeChoice[] choices = systemTableQueryInstanceType.getSystemTableQueryInstanceComplexTypeChoice();

        for (SystemTableQueryInstanceComplexTypeChoice choice : choices) {
            final SystemTableQueryInstanceComplexTypeChoiceItem choiceItem = choice.getSystemTableQueryInstanceComplexTypeChoiceItem();
            String status = "";

            if (choiceItem.getWorkflowStatusQuery() != null) {
                WorkflowStatusQueryComplexType workflowStatusQual = choiceItem.getWorkflowStatusQuery();
                String workflowId = workflowStatusQual.getWorkflowId();
                item = workflowStatusQual.getItemText();
                benchmarkText = workflowStatusQual.getBenchmarkText();
                status = retrieveCompletedWorkflowRuns(workflowId, mcId);
            }
            // A choice that is not a workflow query reuses the item and benchmark text of the
            // previous choice, and its status is empty, so no count cells are added.
            statusTable.append(writeStatusRowContent2(item, benchmarkText, status));
        }
        return statusTable;
    }

    /**
     * Counts completed and failed runs of the workflow on this MC, or on "none", that were
     * dispatched in the last 8640 * 10000 = 86,400,000 ms. The result is two pre-built cells: the
     * completed count first, then the failed count.
     */
    private String retrieveCompletedWorkflowRuns(final String workflow, final String mcId) {

        final StringBuilder completedWorkflows = new StringBuilder();
        final TaskRunDescriptors runDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        int countTask = 0;
        int countFails = 0;
        long oldestTime = System.currentTimeMillis() - 8640 * 10000;


        final TaskRunDescriptor[] descriptors = runDescriptors.toArrayWhere(taskRunDescriptor -> {
            final String taskRunMcId = taskRunDescriptor.getMasterControllerId();
            // The MC id is compared exactly, while the workflow id is compared ignoring case.
            if (taskRunMcId.equals("none") || mcId.equals(taskRunMcId))
                if (taskRunDescriptor.getTaskDescriptor().getWorkflowId().equalsIgnoreCase(workflow))
                    return taskRunDescriptor.getDispatchTime() > oldestTime;
            return false;
        });

        for (final TaskRunDescriptor descriptor : descriptors) {
            final TaskRunStatus taskRunStatus = descriptor.getStatus();

            // The two checks are independent, so a run is counted by whichever of isCompleted and
            // isFailed its status satisfies.
            if (taskRunStatus.isCompleted())
                countTask++;

            if (taskRunStatus.isFailed())
                countFails++;
        }
        completedWorkflows.append("<td class=").append(tableStyle).append("_systemstatus>");
        completedWorkflows.append(countTask);
        completedWorkflows.append("</td>");
        completedWorkflows.append("<td class=").append(tableStyle).append("_systemstatus>");
        completedWorkflows.append(countFails);
        completedWorkflows.append("</td>");

        return completedWorkflows.toString();
    }

    /**
     * Appends the output of retrieveWorkflowStatus unchanged for each workflow query. In the
     * scheduled case that output is already a set of complete rows.
     */
    private StringBuilder createScheduledWorkflowStatusTable(final SystemTableQueryInstanceComplexType systemTableQueryInstanceType, final String mcId) {
        final StringBuilder statusTable = new StringBuilder();
        String item = "";
        String benchmarkText = "";
        String statusField = "";

        final SystemTableQueryInstanceComplexTypeChoice[] choices = systemTableQueryInstanceType.getSystemTableQueryInstanceComplexTypeChoice();

        for (SystemTableQueryInstanceComplexTypeChoice choice : choices) {
            final SystemTableQueryInstanceComplexTypeChoiceItem choiceItem = choice.getSystemTableQueryInstanceComplexTypeChoiceItem();
            String status = "";

            if (choiceItem.getWorkflowStatusQuery() != null) {
                WorkflowStatusQueryComplexType workflowStatusQual = choiceItem.getWorkflowStatusQuery();
                String workflowId = workflowStatusQual.getWorkflowId();
                item = workflowStatusQual.getItemText();
                benchmarkText = workflowStatusQual.getBenchmarkText();
                statusField = workflowStatusQual.getStatusField();
                if (workflowStatusQual.getExtraOutputFieldCount() > 0)
                    extraOutputField = workflowStatusQual.getExtraOutputField();
                boolean selectCompletedWorkflowsOnly = workflowStatusQual.getSelectCompletedWorkflowsOnly();
                status = retrieveWorkflowStatus(workflowId, selectCompletedWorkflowsOnly, statusField, mcId);
            }
            statusTable.append(status);
        }

        return statusTable;
    }

    /**
     * One row per choice. A workflow query, a directory file count and a log parse query can each
     * set the text, and when one choice holds several of them, the later kind in that order wins.
     */
    private StringBuilder createExportStatusTable(final SystemTableQueryInstanceComplexType systemTableQueryInstanceType, final String mcId)
        throws SQLException {
        final StringBuilder statusTable = new StringBuilder();
        final SystemTableQueryInstanceComplexTypeChoice[] choices = systemTableQueryInstanceType.getSystemTableQueryInstanceComplexTypeChoice();

        for (SystemTableQueryInstanceComplexTypeChoice choice : choices) {
            final SystemTableQueryInstanceComplexTypeChoiceItem choiceItem = choice.getSystemTableQueryInstanceComplexTypeChoiceItem();
            String status = "";

            String itemText = "";
            String benchmarkText = "";

            if (choiceItem.getWorkflowStatusQuery() != null) { //todo: split up in separate methods!
                WorkflowStatusQueryComplexType workflowStatusQual = choiceItem.getWorkflowStatusQuery();
                String workflowId = workflowStatusQual.getWorkflowId();
                itemText = workflowStatusQual.getItemText();
                benchmarkText = workflowStatusQual.getBenchmarkText();
                String statusField = workflowStatusQual.getStatusField();
                boolean selectCompletedWorkflowsOnly = workflowStatusQual.getSelectCompletedWorkflowsOnly();
                status = retrieveWorkflowStatus(workflowId, selectCompletedWorkflowsOnly, statusField, mcId);
            }
            if (choiceItem.getDirectoryFileCount() != null) {
                DirectoryFileCountComplexType directoryFileCount = choiceItem.getDirectoryFileCount();
                itemText = directoryFileCount.getItemText();
                benchmarkText = directoryFileCount.getBenchmarkText();
                status = getFileCount(directoryFileCount.getDirectoryNameToCount());
            }
            if (choiceItem.getLogMessageParseQuery() != null) {
                final LogMessageParseQueryComplexType parseQuery = choiceItem.getLogMessageParseQuery();
                itemText = parseQuery.getItemText();
                benchmarkText = parseQuery.getBenchmarkText();
                status = parseQuery(parseQuery.getLogEntryEventCode(), parseQuery.getKeyWord(), parseQuery.getDisplayWord(), mcId);
            }
            writeStatusRowContent(statusTable, itemText, benchmarkText, status);
        }
        return statusTable;
    }

    /**
     * Completed-only queries render the last dispatch time. Otherwise the scheduled tasks of this
     * workflow for the MC are listed.
     */
    private String retrieveWorkflowStatus(final String workflow, final boolean completedWorkflowOnly, final String statusField, final String mcId) {
        if (completedWorkflowOnly)
            return retrieveCompletedWorkflow(workflow, statusField, mcId);
        else
            return retrieveScheduledWorkflow(workflow, statusField, mcId);
    }

    /**
     * Returns the latest dispatch time among runs of the workflow on this MC or "none", formatted
     * with the configured pattern, or "not known" when there is no such run.
     */
    private String retrieveCompletedWorkflow(final String workflow, String statusField, final String mcId) {
        final TaskRunDescriptors runDescriptors = dataStore.getRuns().getTaskRunDescriptors();

        final TaskRunDescriptor[] descriptors = runDescriptors.toArrayWhere(taskRunDescriptor -> {

            final String taskRunMcId = taskRunDescriptor.getMasterControllerId();
            if (taskRunMcId.equals("none") || mcId.equals(taskRunMcId))

                return taskRunDescriptor.getTaskDescriptor().getWorkflowId().equalsIgnoreCase(workflow);
            return false;
        });

        final long[] dispatchTimes = new long[descriptors.length];
        int count = 0;
        for (final TaskRunDescriptor descriptor : descriptors) {
            dispatchTimes[count] = descriptor.getDispatchTime();
            count++;
        }

        final String dateString;
        if (dispatchTimes.length == 0)
            dateString = "not known";
        else {
            // After an ascending sort the last element is the maximum. For example, 300, 100, 200
            // gives 300.
            Arrays.sort(dispatchTimes);
            final long time = dispatchTimes[dispatchTimes.length - 1];
            final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatId, locale);
            dateString = dateFormat.format(new Date(time));
        }
        return dateString;
    }

    /**
     * One row per scheduled task of the workflow for this MC. The cells come from extraOutputField
     * entries 0 to extraOutputHeaderCount-1, followed by the rendered task status.
     */
    private String retrieveScheduledWorkflow(final String workflow, String statusField, final String mcId) {

        final TaskData[] tasks;
        final StringBuilder table = new StringBuilder();
        String column = "";
        try {
            // The list of scheduled tasks is read per MC. A database error is rethrown unchecked.
            tasks = TasksTableUtils.getScheduledTasks(dataStore.getDataSource(), mcId);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        for (final TaskData task : tasks) {
            // Workflow ids are compared ignoring case. Tasks of other workflows in the MC's
            // schedule are skipped.
            if (!task.getWorkflowId().equalsIgnoreCase(workflow))
                continue;
            table.append("<tr>");

            for (int count = 0; count < extraOutputHeaderCount; count++) {
                if (extraOutputField[count].equalsIgnoreCase("workflowId")) {
                    column = writeTableCell(task.getWorkflowId());
                }
                if (extraOutputField[count].equalsIgnoreCase("description")) {
                    column = writeTableCell(task.getDescription());
                }
                if (extraOutputField[count].equalsIgnoreCase("ownerMcId")) {
                    column = writeTableCell(task.getOwnerMCId());
                }
                if (extraOutputField[count].equalsIgnoreCase("taskRepeatTime")) {
                    column = writeTableCell(FewsUtils.relativeTimeToHHMMString(task.getRepeatTimeMillis()));
                }
                if (extraOutputField[count].equalsIgnoreCase("taskPendingSinceTime")) {
                    final long dueTime = task.getNextDueTime();
                    // Both extreme long values are treated as a due time that is not set, and the
                    // cell shows unknown instead of a date far in the past or future.
                    if (dueTime == Long.MIN_VALUE || dueTime == Long.MAX_VALUE)
                        column = writeTableCell("unknown");
                    else {
                        final Date readableTime = new Date(dueTime);
                        final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatId, locale);
                        column = writeTableCell(dateFormat.format(readableTime));
                    }
                }

                table.append(column);
            }
            // The status cell always comes last, matching the scheduled-workflow header, which
            // puts the status header after the extra headers.
            column = writeTableCell(task.renderTaskStatus());
            table.append(column);
            table.append("</tr>");
            table.append('\n');
        }
        return table.toString();
    }

    /**
     * Wraps text in a cell with no class attribute, unlike writeSingleCellContent. Only the
     * scheduled-task rows use it.
     */
    private static String writeTableCell(final String column) {
        final StringBuilder htmlCell = new StringBuilder();
        htmlCell.append("<td>");
        htmlCell.append(column);
        htmlCell.append("</td>");
        return htmlCell.toString();
    }

    /**
     * Every choice is read as a current-forecast query. Each one adds rows for the workflow's
     * current forecast runs.
     */
    private StringBuilder createCurrentForecastStatusTable(
        final SystemTableQueryInstanceComplexType systemTableQueryInstanceType,
        final String mcId) {

        final StringBuilder statusTable = new StringBuilder();
        final StringBuilder statusDetails = new StringBuilder();

        final SystemTableQueryInstanceComplexTypeChoice[] choices = systemTableQueryInstanceType.getSystemTableQueryInstanceComplexTypeChoice();

        for (SystemTableQueryInstanceComplexTypeChoice choice : choices) {
            final CurrentForecastQueryComplexType currentForecastQuery = choice.getSystemTableQueryInstanceComplexTypeChoiceItem().getCurrentForecastQuery();
            final String item = currentForecastQuery.getItemText();
            final String benchmarkText = currentForecastQuery.getBenchmarkText();
            final String workflow = currentForecastQuery.getWorkflowId();
            final String statusField = currentForecastQuery.getStatusField();
            if (currentForecastQuery.getExtraOutputFieldCount() > 0)
                extraOutputField = currentForecastQuery.getExtraOutputField();

            // A null shared field is replaced by an empty array, so the detail method always
            // receives an array to loop over.
            statusTable.append(getCurrentForecastQueryDetails(workflow, statusField, extraOutputField == null ? new String[0] : extraOutputField, mcId, dateFormatId, item, benchmarkText));
        }
        return statusTable;
    }

    /**
     * Selects runs of the workflow on this MC or "none". It writes a row only for runs that have
     * task properties and that ModuleRunDescriptors reports as the current forecast.
     */
    private StringBuilder getCurrentForecastQueryDetails(final String workflow, final String statusField, final String[] extraOutputField,
                                                         final String mcId, final String dateFormatId, final String item, final String benchmarkText) {

        final StringBuilder s = new StringBuilder();
        final StringBuilder html = new StringBuilder();
        int count = 0;
        final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatId, locale);
        final TaskRunDescriptors runDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        final ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();

        final TaskRunDescriptor[] descriptors = runDescriptors.toArrayWhere(taskRunDescriptor -> {

            final String taskRunMcId = taskRunDescriptor.getMasterControllerId();
            if (taskRunMcId.equals("none") || mcId.equals(taskRunMcId))

                return taskRunDescriptor.getTaskDescriptor().getWorkflowId().equalsIgnoreCase(workflow);
            return false;
        });

        for (final TaskRunDescriptor run : descriptors) {
            final TaskProperties taskProperties = run.getTaskDescriptor().getTaskProperties();

            if (taskProperties != TaskProperties.NONE) {
                final boolean completeCurrentForecast = moduleRunDescriptors.isForecastCurrent(run);
                // A null user id becomes an empty string for the FDO column.
                final String fdo = taskProperties.getUserId() == null ? "" : taskProperties.getUserId();

                if (completeCurrentForecast) {
                    html.append("<tr>");

                    if (!showOutputFieldsOnly)
                        writeSingleCellContent(html, item, "_workflowId");

                    if (!showOutputFieldsOnly)
                        writeSingleCellContent(html, benchmarkText, "_benchmarkText");

                    // The dispatch time cell is written only when the status field is
                    // DispatchTime, ignoring case. It goes before the extra columns and is built
                    // in the scratch buffer s.
                    if (statusField.equalsIgnoreCase("DispatchTime")) {
                        writeSingleCellContent(s, dateFormat.format(new Date(run.getDispatchTime())), "_currentForecast_dispatchTime");
                        html.append(s);
                        s.setLength(0);
                    }

                    // T0 and whatIfId form one chain and description and FDO form another. The
                    // four names differ, so each name adds at most one cell, in configured order.
                    for (final String columnName : extraOutputField) {

                        if (columnName.equalsIgnoreCase("T0"))
                            writeSingleCellContent(html, dateFormat.format(new Date(run.getTime0())), "_currentForecast_time0");
                        else if (columnName.equalsIgnoreCase("whatIfId")) {
                            final String whatif = "";
                            final String columnContent;
                            // Runs without a what-if scenario show a dash. Others show the
                            // scenario's user-defined id.
                            if (run.getTaskDescriptor().getWhatIfScenarioDescriptor() == WhatIfScenarioDescriptor.NONE)
                                columnContent = "-";
                            else
                                columnContent = run.getTaskDescriptor().getWhatIfScenarioDescriptor().getUserDefinedId();

                            writeSingleCellContent(html, columnContent, "_currentForecast_whatif");

                        }

                        if (columnName.equalsIgnoreCase("description"))
                            writeSingleCellContent(html, run.getTaskDescriptor().getDescription(), "_currentForecast_description");
                        else if (columnName.equalsIgnoreCase("FDO"))
                            writeSingleCellContent(html, fdo, "_currentForecast_fdo");
                    }
                    html.append("</tr>");
                }
            }
        }
        return html;
    }

    /**
     * Each choice can add rows from MC status, FSS status, a single-record query and a log parse
     * query, in that order, when the matching item is present.
     */
    private StringBuilder createLiveSystemStatusTable(
        final SystemTableQueryInstanceComplexType systemTableQueryInstanceType,
        final String mcId) throws Exception {
        final StringBuilder statusTable = new StringBuilder();
        String item = "";
        String benchmarkText = "";
        String statusField = "";

        final SystemTableQueryInstanceComplexTypeChoice[] choices = systemTableQueryInstanceType.getSystemTableQueryInstanceComplexTypeChoice();

        for (SystemTableQueryInstanceComplexTypeChoice choice : choices) {
            final SystemTableQueryInstanceComplexTypeChoiceItem choiceItem =
                choice.getSystemTableQueryInstanceComplexTypeChoiceItem();
            String status = "";

            if (choiceItem.getMcStatusQuery() != null) {
                final McStatusQueryComplexType mcQuery = choiceItem.getMcStatusQuery();

                item = mcQuery.getItemTextStatus();
                benchmarkText = mcQuery.getBenchmarkTextStatus();
                status = getLiveMcAvailabilities(benchmarkText, mcId);
                // The MC row label is the MC id followed by the item text. For example, MC01 and "
                // status" give "MC01 status", and the label is "MC id" when the id is "none".
                String mcItem = mcId + item;
                if (mcId.equalsIgnoreCase("none"))
                    mcItem = "MC id";

                writeStatusRowContent(statusTable, mcItem, benchmarkText, status);
            }
            if (choiceItem.getFssStatusQuery() != null) {
                final FssStatusQueryComplexType fssQuery = choiceItem.getFssStatusQuery();

                item = fssQuery.getItemTextStatus();
                benchmarkText = fssQuery.getBenchmarkTextStatus();
                statusField = fssQuery.getBenchmarkTextStatus();

                // The FSS builder writes its own rows, because one MC can have several forecasting
                // shells.
                getLiveFssAvailabilities(statusTable, item, benchmarkText, fssQuery.getItemTextSize(), fssQuery.getBenchmarkTextSize(), mcId);
            }

            if (choiceItem.getSingleRecordQuery() != null) {
                final SingleRecordQueryComplexType singleRecordQuery = choiceItem.getSingleRecordQuery();

                final String itemText = singleRecordQuery.getItemText();
                final String benchmarkTxt = singleRecordQuery.getBenchmarkText();
                final String tableName = singleRecordQuery.getTableName();
                final String statusFld = singleRecordQuery.getStatusField(); //todo: should this not be included in compiling the results???
                final String recordId = singleRecordQuery.getRecordId();

                // An empty table name leaves the status empty. A row is still written with the
                // configured texts.
                if (!tableName.isEmpty()) {
                    status = getResultOfQuery(tableName, mcId);
                }
                writeStatusRowContent(statusTable, itemText, benchmarkTxt, status);
            }
            if (choiceItem.getLogMessageParseQuery() != null) {
                final LogMessageParseQueryComplexType parseQuery = choiceItem.getLogMessageParseQuery();
                writeStatusRowContent(statusTable, parseQuery.getItemText(), parseQuery.getBenchmarkText(),
                                      parseQuery(parseQuery.getLogEntryEventCode(), parseQuery.getKeyWord(), parseQuery.getDisplayWord(), mcId));
            }
        }
        return statusTable;
    }

    /**
     * Finds the newest log message with the given event code, optionally limited to this MC, and
     * extracts one word from it through getQueryResult. A null mcId leaves out the MC filter.
     */
    private String parseQuery(final String eventCode, final String keyWord, final int displayWord, final String mcId) throws SQLException {

        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT logMessage FROM ").append("LogEntries");
        sb.append(" WHERE ").append("eventCode");
        sb.append(" = ").append('\'').append(eventCode).append('\'');

        if (mcId != null) {
            sb.append(" AND ");
            final String mcIdSelection = constructMcIdSelection(mcId);
            sb.append(mcIdSelection);
        }
        sb.append(" ORDER BY ").append("[creationTime][logCreationTime]"); //todo: works??
        sb.append(" DESC");

        return dataStore.getDataSource().parse(sb.toString(), resultSet -> getQueryResult(keyWord, resultSet, displayWord));
    }

    /**
     * Scans messages newest first. The first message where the last occurrence of keyWord starts
     * after position 0 returns its displayWord-th word, counting from 1. For example, if
     * splitToWords gives Import, of, 12, files and the word number is 3, the result is 12.
     */
    private static String getQueryResult(String keyWord, ExtendedResultSet resultSet, int displayWord) throws SQLException {
        String status = "";

        while (resultSet.next()) {
            final String logMessage = resultSet.getString("logMessage");
            final int pos = logMessage.lastIndexOf(keyWord);
            if (pos > 0) {
                return TextUtils.splitToWords(logMessage)[displayWord - 1]; //we start counting words from 1
            }
        }
        // Returned when no message contains the keyword after its first character, including when
        // there are no rows.
        return "not known"; //todo: always print in css-class of tableStyle+"_systemstatus"
    }

    /**
     * Counts the entries directly inside a directory, with files and subdirectories alike and not
     * recursing. listFiles returns null when the path is not a readable directory, which is shown
     * as 0.
     */
    private static String getFileCount(final String dirName) {
        if (dirName == null)
            return "directoryNameToCount null";

        final File directory = new File(dirName);
        final File[] files = directory.listFiles();
        final int fileCount = files == null ? 0 : files.length;
        return String.valueOf(fileCount);
    }

    /**
     * Appends a row of item, benchmark and status cells. In output-fields-only mode it writes only
     * the status cell.
     */
    private void writeStatusRowContent(final StringBuilder table, final String item, final String benchmarkText,
                                       final String status) {
        table.append("<tr>");

        if (!showOutputFieldsOnly)
            writeSingleCellContent(table, item, "_systemstatus_item");

        if (!showOutputFieldsOnly)
            writeSingleCellContent(table, benchmarkText, "_systemstatus_benchmark");

        writeSingleCellContent(table, status, "_systemstatus_status");

        table.append("</tr>\n");
    }

    /**
     * Like writeStatusRowContent, but status is inserted as ready-made cells and the row is
     * returned. The completed-workflow counts already arrive as two cells.
     */
    private StringBuilder writeStatusRowContent2(String item, String benchmarkText, String status) {
        final StringBuilder table = new StringBuilder();
        table.append("<tr>");

        if (!showOutputFieldsOnly)
            writeSingleCellContent(table, item, "_systemstatus_item");

        if (!showOutputFieldsOnly)
            writeSingleCellContent(table, benchmarkText, "_systemstatus_benchmark");

        table.append(status);
        table.append("</tr>\n");
        return table;
    }

    /**
     * The class is the table style followed by a suffix. For example, style rep and suffix _fh_T0
     * give class=rep_fh_T0, and the value is appended as is.
     */
    private void writeSingleCellContent(StringBuilder statusRow, String status, String statusid) {
        statusRow.append("<td class=");
        statusRow.append(tableStyle).append(statusid).append('>');
        statusRow.append(status);
        statusRow.append("</td>");
    }

    /**
     * Only LogEntries produces a value, the row count for this MC. Every other table name,
     * including the two named ones, returns an empty string.
     */
    private String getResultOfQuery(final String tableName, final String mcId) throws SQLException {

        final String result = new String();
        if (tableName.equalsIgnoreCase("LiveMcAvailabilities"))
            ;
        else if (tableName.equalsIgnoreCase("LiveFssAvailabilities"))
            ;
        else if (tableName.equalsIgnoreCase("LogEntries"))
            return String.valueOf(getLogTableSize(mcId));
        return result;
    }

    private int getLogTableSize(final String mcId) throws SQLException {

        // Counts log rows whose taskRunId starts with the MC id and a colon. For example, MC01
        // binds the pattern MC01:%.
        return dataStore.getDataSource().getInt("SELECT COUNT(*) FROM LogEntries WHERE taskRunId LIKE ?", statement ->
            statement.setString("taskRunId", mcId + ':' + '%'));
    }

    /**
     * Checks in order: an unknown MC or a missing MC status gives "n/a in database", and a dead MC
     * gives "Down". Otherwise the benchmark text is returned if any FSS in the MC's groups beat
     * within five minutes, else "isFailOver".
     */
    private String getLiveMcAvailabilities(String benchmarkText, String mcId) throws Exception {

        final MasterControllersTable table = new MasterControllersTable(dataStore.getDataSource());
        final McDescriptor mcDescriptor = table.get(mcId);
        if (mcDescriptor == null)
            return "n/a in database";

        McStatus mcStatus = table.getMcStatus(mcDescriptor);
        if (mcStatus == null)
            return "n/a in database";

        if (!mcStatus.isAlive())
            return "Down";

        final ForecastingShellsTable fssTable = new ForecastingShellsTable(dataStore.getDataSource());
        final FssGroupsTable fssGroupsTable = new FssGroupsTable(dataStore.getDataSource());
        final FssDescriptors fssDescriptors = fssTable.read(fssGroupsTable.getFssGroups(mcDescriptor));

        final FssStatusTable fssStatusTable = new FssStatusTable(dataStore.getDataSource());
        // Heartbeats are compared with the database server's clock rather than the local clock, so
        // only one time source is involved.
        final long currentServerTime = dataStore.getDataSource().getCurrentServerTime();
        // The liveness window is 5 * 60 * 1000 = 300,000 ms. A heartbeat at server time minus
        // 200,000 ms counts as alive, and one at minus 400,000 ms does not.
        final long oldestAliveTime = currentServerTime - (5 * 60 * 1000L);

        boolean fssAvailable = fssDescriptors.anyMatch((FssDescriptor fssDescriptor) -> fssStatusTable.getHeartBeat(fssDescriptor) > oldestAliveTime);
        if (fssAvailable)
            return benchmarkText;
        else
            return "isFailOver";
    }

    /**
     * Writes status rows into the caller's table for each FSS of the MC. Each status adds an FSS
     * row and then a data store size row.
     */
    private void getLiveFssAvailabilities(final StringBuilder table,
                                          final String item, final String benchmarkText, final String itemTextSize,
                                          final String benchmarkTextSize, final String mcId) throws Exception {
        final ForecastingShellsTable forecastingShellsTable = new ForecastingShellsTable(dataStore.getDataSource());
        final FssStatusTable fssStatusTable = new FssStatusTable(dataStore.getDataSource());
        final FssGroupsTable fssGroupsTable = new FssGroupsTable(dataStore.getDataSource());
        final MasterControllersTable mcTable = new MasterControllersTable(dataStore.getDataSource());
        final TaskRunsTable taskRunsTable = new TaskRunsTable(dataStore.getDataSource());

        final McDescriptor mcDescriptor = mcTable.get(mcId);
        // An MC that is not in the database gets a single placeholder row and no FSS rows.
        if (mcDescriptor == null) {
            writeStatusRowContent(table, "FSS id", benchmarkText, "n/a in database");
            return;
        }

        // Keeps only statuses whose MC id equals this MC exactly.
        final ObsoleteFssStatus[] fssStatuses = ObsoleteFssStatus.clasz.newArrayFromWhere(
            ObsoleteFssStatus.getFssStatus(mcDescriptor, forecastingShellsTable, fssStatusTable, fssGroupsTable, taskRunsTable),
            status -> status.getMcId().equals(mcId));

        if(fssStatuses.length == 0)
            writeStatusRowContent(table, "FSS id", benchmarkText, "n/a in LocalDataStore");

        for (final ObsoleteFssStatus fssStatus : fssStatuses) {
            String fssId;
            if (fssStatus.isAlive())
                fssId = benchmarkText;
            else
                fssId = "Down";
            // The label is the FSS id followed by the item text. Its status is the benchmark text
            // when the FSS is alive, otherwise Down.
            writeStatusRowContent(table, fssStatus.getFssId() + item, benchmarkText, fssId);
            // The size row is repeated after each FSS row, and the size is read again from the
            // data source each time.
            writeStatusRowContent(table, itemTextSize, benchmarkTextSize, getDataStoreSize(dataStore));
        }
    }

    /**
     * Reports the data source size in whole mebibytes, truncated by integer division. For example,
     * 5,000,000 bytes gives "4 Mb". A negative size or an SQLException gives an empty string.
     */
    private static String getDataStoreSize(final DataStore dataStore) {
        try {

            final long size = dataStore.getDataSource().getSize();

            if (size < 0)
                return "";
            else
                return String.valueOf(size / 1048576 + " Mb");
        } catch (SQLException e) {

            return "";
        }
    }

    /**
     * Writes item and benchmark first, spanning all header rows unless output-fields-only, then
     * the status header, then the extra headers. A second row holds the status sub-headers when
     * nrOfHeaderRows is above 1.
     */
    private void writeTableHeaderRegular(final StringBuilder page, final boolean showOutputFieldsOnly) {

        page.append("<tr>");

        if (!showOutputFieldsOnly) {
            writeTableHeaderCell(page, itemHeader, nrOfHeaderRows, 0);
            writeTableHeaderCell(page, benchmarkHeader, nrOfHeaderRows, 0);
        }

        writeTableHeaderCell(page, statusHeader, 0, statusHeaderSplit);
        if (extraOutputHeaderCount > 0) {
            for (int count = 0; count < extraOutputHeaderCount; count++) {
                writeTableHeaderCell(page, extraOutputFieldHeader[count], 0, 0);
            }
        }

        page.append("</tr>\n");

        if (nrOfHeaderRows > 1) {
            page.append("<tr>");
            for (int count = 0; count < statusHeaderSplit; count++)
                writeTableHeaderCell(page, statusSubHeader[count], 0, 0);

            page.append("</tr>\n");
        }
    }

    /**
     * The span attributes are written only for values above 1. For example, text, 2 and 0 give th
     * rowspan=2, while 0 or 1 give a plain th. The tableTitle parameter is just the cell text.
     */
    private static void writeTableHeaderCell(final StringBuilder page, final String tableTitle,
                                             final int rowSpanCount, final int colSpanCount) {

        page.append("<th");

        if (rowSpanCount > 1) {
            page.append(" rowspan=").append(rowSpanCount);
        }

        if (colSpanCount > 1) {
            page.append(" colspan=").append(colSpanCount);
        }
        page.append('>')
            .append(tableTitle)
            .append("</th>");
    }

    /**
     * The caption shows the title, a dash and the MC id as passed, so a table for "none" is
     * captioned with none even though its body uses the resolved id.
     */
    private void writeTableCaption(final StringBuilder page, final String mcId) {

        page.append("<caption>")
            .append(tableTitle)
            .append(" - " + mcId)
            .append("</caption>\n");

    }

    /**
     * The id is the table style plus _systemstatus. In scrollable mode the header table and the
     * body table both get this same id.
     */
    private void writeTableStart(StringBuilder page) {
        page.append("<table id=")
            .append(tableStyle)
            .append("_systemstatus>\n");
    }

    /**
     * Turns stored numeric levels back into log4j level names. For example, 40000 gives ERROR, and
     * a value not listed, such as 25000, gives an empty string.
     */
    private static String convertLogLevelNumberToName(final int logLevelNumber) {
        switch (logLevelNumber) {
            case 10000:
                return Level.DEBUG.toString();
            case 20000:
                return Level.INFO.toString();
            case 30000:
                return Level.WARN.toString();
            case 40000:
                return Level.ERROR.toString();
            case 50000:
                return Level.FATAL.toString();
            default:
                return "";
        }
    }

    /**
     * Returns the MC id of the first status row in MasterControllersTable. It returns "none" when
     * the table has no status rows, so the body still renders.
     */
    private String getMcId() throws Exception { //todo: deze methode ook opnemen in MasterControllerRunner???
        final MasterControllersTable mcTable = new MasterControllersTable(dataStore.getDataSource());
        final McStatus[] mcStatusses = mcTable.getMcStatus();

        for (McStatus mcStatus : mcStatusses)
            return mcStatus.getMcId();

        return "none"; //todo: test this!
    }

    /**
     * Gives display text for task run statuses. Statuses not listed here render as an empty
     * string.
     */
    private static String getTaskRunStatusDescription(final TaskRunStatus status) {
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
            default:
                return "";
        }
    }

}
