/*
 * Builds HTML system status tables for a report from a status-table configuration, reading task
 * runs from the data store and rows from database tables. The package-level entry point
 * createSystemStatusTables wraps one table per configured master controller, left and right, in a
 * borderless outer table. The controllers sit side by side or stacked, depending on the table
 * sub-type. Each inner table is written by createSystemStatusTable, which emits the caption and
 * headers and then dispatches on the sub-type to a builder that renders the rows. The builders
 * share the mutable extraOutputField array: each builder sets it from its query before reading it,
 * and the value stays on the instance between the left and right tables.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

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
import nl.ixvodex.fews.common.mc.ObsoleteFssStatus;
import nl.ixvodex.fews.common.mc.ObsoleteMcStatus;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssResourcesTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.common.tables.ImportStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskScheduling;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the header layout and styling read once from the configuration; the rows are regenerated
 * on every call from current run and database state.
 */
public class ReportSystemStatusTable
{
    private static final Logger log = LogManager.getLogger();
    private final String tableTitle;
    private final String itemHeader;
    private final String benchmarkHeader;
    private final String statusHeader;
    private final String[] statusSubHeader;
    private final String[] extraOutputFieldHeader;
    /**
     * Number of extra output headers configured; 0 when none, in which case extraOutputFieldHeader
     * is null and the header loops do not run.
     */
    private final int extraOutputHeaderCount;
    /**
     * Either 1 or 2; with 2, the item and benchmark headers span both rows and the status
     * sub-headers fill the second row.
     */
    private final int nrOfHeaderRows;
    /**
     * Number of columns the status header spans; the second header row writes this many entries
     * from statusSubHeader.
     */
    private final int statusHeaderSplit;
    private final boolean showOutputFieldsOnly;
    private final String tableStyle;
    /**
     * Sub-type name that selects both the header writer and the row builder; it is compared
     * case-insensitively everywhere.
     */
    private final String statusTableSubType;
    private final String leftMcId;
    private final String rightMcId;
    private final DataStore dataStore;
    private final DateFormat dateFormat;
    /**
     * Not final: row builders overwrite it from their query, and retrieveScheduledWorkflow and the
     * forecast builders read whatever was last stored.
     */
    private String[] extraOutputField;
    /**
     * When true, the header and the body are written as two tables, with the body table wrapped in
     * a div so that it can scroll separately.
     */
    private boolean scrollableTable=false;

    public ReportSystemStatusTable(final DataStore dataStore,
                                   final SystemStatusTableComplexType systemStatusTableComplexTypes,
                                   final DateFormat dateFormat, final String leftMcId, final String rightMcId)
            throws WorkflowPluginException
    {
        this.dataStore = dataStore;
        // At least one controller id is required, because each non-null id produces one table and
        // with neither there would be nothing to render.
        if (leftMcId == null && rightMcId == null)
        {
            throw new WorkflowPluginException("Check global properties file for existence of entries: " +
                "REPORTS_LEFTCOLMCID and/or REPORTS_RIGHTCOLMCID. At least REPORTS_LEFTCOLMCID should " +
                "exist and should refer to the corresponding MC-name");
        }
        this.leftMcId = leftMcId;
        this.rightMcId = rightMcId;
        this.dateFormat = dateFormat;
        this.extraOutputField = null;
        // The header row count defaults to 1; any configured value above 2 is rejected, since the
        // header writers only know how to lay out one or two rows.
        if (systemStatusTableComplexTypes.hasHeaderRows() == true)
        {
            this.nrOfHeaderRows = systemStatusTableComplexTypes.getHeaderRows();
            if (this.nrOfHeaderRows > 2)
                throw new WorkflowPluginException("Number of HeaderRows can only be 1 or 2 in " +
                    systemStatusTableComplexTypes.getId());
        }
        else
            this.nrOfHeaderRows = 1;
        // A missing split defaults to 1, so the status header covers a single column.
        this.statusHeaderSplit = systemStatusTableComplexTypes.hasStatusHeaderSplit() ?
            systemStatusTableComplexTypes.getStatusHeaderSplit() : 1;
        this.showOutputFieldsOnly = systemStatusTableComplexTypes.hasShowOutputFieldsOnly() ?
                systemStatusTableComplexTypes.getShowOutputFieldsOnly() : false ;
        this.tableTitle = systemStatusTableComplexTypes.getTableTitle();
        this.itemHeader = systemStatusTableComplexTypes.getItemHeader();
        this.benchmarkHeader = systemStatusTableComplexTypes.getBenchmarkHeader();
        this.statusHeader = systemStatusTableComplexTypes.getStatusHeader();
        this.statusSubHeader = systemStatusTableComplexTypes.getStatusSubHeader();
        // The style and the sub-type are kept as strings, because they are concatenated into CSS
        // ids and class names and compared by name later on.
        this.tableStyle = (systemStatusTableComplexTypes.getTableStyle() == null) ? null :
            systemStatusTableComplexTypes.getTableStyle().toString();
        this.statusTableSubType = (systemStatusTableComplexTypes.getStatusTableSubType() == null) ? null :
            systemStatusTableComplexTypes.getStatusTableSubType().toString();
        if (systemStatusTableComplexTypes.getExtraOutputFieldHeaderCount() > 0)
        {
            this.extraOutputHeaderCount = systemStatusTableComplexTypes.getExtraOutputFieldHeaderCount();
            this.extraOutputFieldHeader = systemStatusTableComplexTypes.getExtraOutputFieldHeader();
        }
        else
        {
            this.extraOutputHeaderCount = 0;
            this.extraOutputFieldHeader = null;
        }
        scrollableTable = systemStatusTableComplexTypes.getScrollableTable();
    }

    /**
     * Renders one complete table for one controller. The table start, caption and header come
     * first. With scrolling on, the header table is closed and a div with a second table is
     * opened. The rows come from the sub-type builder, and the final closing tags close whichever
     * table is open. An unrecognised sub-type leaves the table with headers only.
     */
    private String createSystemStatusTable(final SystemTableQueryInstanceComplexType systemTableDescriptions,
                                           final DateFormat dateFormat, final String mcId) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        writeTableStart(sb);
        // The caption shows the id as passed in, so a table for "none" is captioned with "none"
        // even though its rows use the resolved id.
        writeTableCaption(sb, mcId);
        writeTableHeader(sb, showOutputFieldsOnly, statusTableSubType);
        if (scrollableTable)
        {
            sb.append("</table>");
            sb.append('\n').append("<div").append(" id=").append(tableStyle).append("_systemstatus_scrollable>").append('\n');
            writeTableStart(sb);
        }
        // For "none", the first controller found in the database is used instead; if getMcId also
        // finds none, "none" is kept and builders apply their own "none" handling.
        String masterControllerId = mcId;
        if (masterControllerId.equalsIgnoreCase("none"))
            masterControllerId = getMcId();
        if (statusTableSubType.equalsIgnoreCase("liveSystemStatus"))
            sb.append(createLiveSystemStatusTable(systemTableDescriptions, masterControllerId));
        else if (statusTableSubType.equalsIgnoreCase("currentForecastStatus"))
            sb.append(createCurrentForecastStatusTable(systemTableDescriptions, masterControllerId));
        else if (statusTableSubType.equalsIgnoreCase("exportStatus"))
            sb.append(createExportStatusTable(systemTableDescriptions, masterControllerId));
        else if (statusTableSubType.equalsIgnoreCase("scheduledWorkflowStatus"))
            sb.append(createScheduledWorkflowStatusTable(systemTableDescriptions, masterControllerId));
        else if (statusTableSubType.equalsIgnoreCase("completedWorkflowStatus"))
            sb.append(createCompletedWorkflowStatusTable(systemTableDescriptions, masterControllerId));
        else if (statusTableSubType.equalsIgnoreCase("logMessageListing"))
            sb.append(createLogMessageListingTable(systemTableDescriptions, masterControllerId));
        else if (statusTableSubType.equalsIgnoreCase("importStatus"))
            sb.append(createImportStatusTable(systemTableDescriptions, masterControllerId, dateFormat));
        else if (statusTableSubType.equalsIgnoreCase("forecastHistory"))
            sb.append(createForecastHistoryTable(systemTableDescriptions, masterControllerId, dateFormat));
        sb.append("</table>");
        if (scrollableTable)
            sb.append('\n').append("</div>");
        return sb.toString();
    }

    /**
     * Entry point: wraps the per-controller tables in a borderless outer table, placing them in
     * one row for side-by-side sub-types and in one row each otherwise.
     */
    String createSystemStatusTables(final SystemTableQueryInstanceComplexType systemTableDescriptions)
            throws Exception
    {
        StringBuilder sb = new StringBuilder();
        boolean tablesSideBySide = isTableSideBySide(statusTableSubType);

        sb.append("<table border=0>").append('\n');
        if (tablesSideBySide)
            createTablesSideBySide(sb, systemTableDescriptions, dateFormat);
        else
            sb.append(createTablesOnTop(systemTableDescriptions, dateFormat));
        sb.append("</table>").append('\n');
        return sb.toString();
    }

    /**
     * Stacks the tables: each non-null controller id gets its own outer row, left first, so a
     * missing id simply leaves out its row.
     */
    private StringBuilder createTablesOnTop(final SystemTableQueryInstanceComplexType systemTableDescriptions,
                                            final DateFormat dateFormat) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        if (leftMcId != null)
        {
            sb.append("<tr>").append('\n');
            sb.append("<td>").append('\n');
            sb.append(createSystemStatusTable(systemTableDescriptions, dateFormat, leftMcId)).append('\n');
            sb.append("</td>").append('\n');
            sb.append("</tr>").append('\n');
        }
        if (rightMcId != null)
        {
            sb.append("<tr>").append('\n');
            sb.append("<td>").append('\n');
            sb.append(createSystemStatusTable(systemTableDescriptions, dateFormat, rightMcId)).append('\n');
            sb.append("</td>").append('\n');
            sb.append("</tr>").append('\n');
        }
        return sb;
    }

    /**
     * Places both tables as cells of a single outer row; a null id leaves out its cell, so the row
     * may hold only one table.
     */
    private void createTablesSideBySide(final StringBuilder sb, final SystemTableQueryInstanceComplexType
            systemTableDescriptions, final DateFormat dateFormat) throws Exception
    {
        sb.append("<tr>").append('\n');
        if (leftMcId != null)
        {
            sb.append("<td>").append('\n');
            sb.append(createSystemStatusTable(systemTableDescriptions, dateFormat, leftMcId)).append('\n');
            sb.append("</td>").append('\n');
        }
        if (rightMcId != null)
        {
            sb.append("<td>").append('\n');
            sb.append(createSystemStatusTable(systemTableDescriptions, dateFormat, rightMcId)).append('\n');
            sb.append("</td>").append('\n');
        }
        sb.append("</tr>").append('\n');
    }

    /**
     * Only the live system, export and completed workflow sub-types are laid out side by side;
     * every other sub-type, including unknown names, is stacked.
     */
    private static boolean isTableSideBySide(final String statusTableSubType)
    {
        if (statusTableSubType.equalsIgnoreCase(StatusTableSubTypeEnumStringType.LIVESYSTEMSTATUS.toString()))
            return true;
        else if (statusTableSubType.equalsIgnoreCase(StatusTableSubTypeEnumStringType.EXPORTSTATUS.toString()))
            return true;
        else if (statusTableSubType.equalsIgnoreCase(StatusTableSubTypeEnumStringType.COMPLETEDWORKFLOWSTATUS.toString()))
            return true;
        return false;
    }

    /**
     * Lists recent successful forecast runs, newest first, one row per run, with the columns
     * picked by the configured extra output fields. The cap on the number of runs is applied
     * before the archive and non-forecast filters. For example, with a cap of 50 where 10 of the
     * 50 newest runs are archive tasks, only 40 rows result.
     */
    private StringBuilder createForecastHistoryTable(final SystemTableQueryInstanceComplexType
                                                             systemTableDescriptions, final String masterControllerId,
                                                     final DateFormat dateFormat)
    {
        SystemTableQueryInstanceComplexTypeChoice[] systemTableQueryInstanceComplexTypeChoice =
            systemTableDescriptions.getSystemTableQueryInstanceComplexTypeChoice();
        // Defaults used when no forecast history query is configured; if several are configured,
        // the loop keeps the settings of the last one.
        int nrOfForecasts = 50;
        String statusField = "";
        for (SystemTableQueryInstanceComplexTypeChoice stqictc : systemTableQueryInstanceComplexTypeChoice)
        {
            SystemTableQueryInstanceComplexTypeChoiceItem type = stqictc.getSystemTableQueryInstanceComplexTypeChoiceItem();
            if (type.getForecastHistoryQuery() != null)
            {
                ForecastHistoryQueryComplexType forecastHistoryQueryComplexType = type.getForecastHistoryQuery();
                nrOfForecasts = forecastHistoryQueryComplexType.getNrOfForecasts();
                statusField = forecastHistoryQueryComplexType.getStatusField();
                this.extraOutputField = forecastHistoryQueryComplexType.getExtraOutputField();
            }
        }
        StringBuilder sb = new StringBuilder();
        WorkflowDescriptors workflowDescriptors = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
        List<TaskRunDescriptor> taskRuns = new ArrayList<>();
        for (TaskRunDescriptor taskRunDescriptor : dataStore.getRuns().getTaskRunDescriptors())
        {
            TaskRunStatus taskStatus = taskRunDescriptor.getStatus();
            // Only fully or partly successful runs are kept, so failed and running tasks never
            // enter the history.
            if (taskStatus.isFullyOrPartlySuccessful())
                taskRuns.add(taskRunDescriptor);
        }
        TaskRunDescriptor[] taskRunDescriptors = TaskRunDescriptor.clasz.newArrayFrom(taskRuns);
        // Sorting with the run's own newest-to-oldest comparator puts the most recent run first,
        // so the cap below keeps the latest ones.
        Arrays.sort(taskRunDescriptors, TaskRunDescriptor::newToOldComparator);
        // The cap is taken as the smaller of the run count and the limit, so fewer runs than the
        // limit are all shown.
        int maxElements = Math.min(taskRunDescriptors.length, nrOfForecasts);
        for (int i = 0; i < maxElements; ++i)
        {
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];
            TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
            // Runs without task properties and archive tasks are skipped; the workflow lookup then
            // drops runs whose workflow is unknown or is not a forecast workflow.
            if ((taskProperties != TaskProperties.NONE) && (taskProperties.getArchiveTaskType() == null))
            {
                WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(
                    taskRunDescriptor.getTaskDescriptor().getWorkflowId());
                if ((workflowDescriptor != null) && (workflowDescriptor.isForecast()))
                {
                    sb.append("<tr>");
                    // One cell per configured field, in configured order; a field name that
                    // matches none of the cases adds no cell, so the columns then shift against
                    // the headers.
                    for (String field : extraOutputField)
                    {
                        StringBuilder sbCell = new StringBuilder(100);
                        if (field.equalsIgnoreCase("dispatchTime"))
                            writeSingleCellContent(sbCell, dateFormat.format(new Date(taskRunDescriptor.getDispatchTime())),
                                "_fh_dispatchTime");
                        else if (field.equalsIgnoreCase("completionTime"))
                            writeSingleCellContent(sbCell, dateFormat.format(new Date(taskRunDescriptor.getCompletionTime())),
                                "_fh_completionTime");
                        else if (field.equalsIgnoreCase("t0"))
                            writeSingleCellContent(sbCell, dateFormat.format(new Date(taskRunDescriptor.getTime0())),
                                "_fh_T0");
                        else if (field.equalsIgnoreCase("workflowId"))
                            writeSingleCellContent(sbCell, workflowDescriptor.getName(),
                                "_fh_workflow");
                        else if (field.equalsIgnoreCase("whatIfId"))
                        {
                            String whatIfId;
                            WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
                            // A run with no what-if scenario shows an empty cell; otherwise the
                            // scenario name is shown, falling back to its user-defined id when the
                            // name is null or empty.
                            if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE)
                                whatIfId = "";
                            else if ((whatIfScenarioDescriptor.getName() == null) || (whatIfScenarioDescriptor.getName().isEmpty()))
                                whatIfId = whatIfScenarioDescriptor.getUserDefinedId();
                            else
                                whatIfId = whatIfScenarioDescriptor.getName();
                            writeSingleCellContent(sbCell, whatIfId, "_fh_whatif");
                        }
                        else if (field.equalsIgnoreCase("description"))
                            writeSingleCellContent(sbCell, taskProperties.getDescription(),
                                "_fh_description");
                        else if (field.equalsIgnoreCase("fdoName"))
                            writeSingleCellContent(sbCell, taskProperties.getUserId(),
                                "_fh_fdoName");
                        else if (field.equalsIgnoreCase("mcId"))
                            writeSingleCellContent(sbCell, taskRunDescriptor.getMasterControllerId(),
                                "_fh_mcId");
                        if (field.equalsIgnoreCase("fssId"))
                            writeSingleCellContent(sbCell, taskRunDescriptor.getConcatenatedForecastingShellIds(),
                                "_fh_fssId");
                        if (field.equalsIgnoreCase("taskRunStatus"))
                            writeSingleCellContent(sbCell, getTaskRunStatusDescription(taskRunDescriptor.getStatus()),
                                "_fh_statusDescription");
                        sb.append(sbCell);
                    }
                    // With the status field set to taskRunStatus, the status description is
                    // appended after the extra fields as the final cell of the row.
                    if (statusField.equalsIgnoreCase("taskRunStatus"))
                    {
                        StringBuilder sbStatus = new StringBuilder(100);
                        TaskRunStatus taskRunStatus = taskRunDescriptor.getStatus();
                        writeSingleCellContent(sbStatus, getTaskRunStatusDescription(taskRunStatus),
                            "_fh_statusDescription");
                        sb.append(sbStatus);
                    }
                    sb.append("</tr>").append('\n');
                }
            }
        }
        return sb;
    }

    /**
     * Chooses the header layout by sub-type: scheduled workflows and forecast history have their
     * own writers, and every other sub-type uses the regular layout.
     */
    private void writeTableHeader(final StringBuilder sb, final boolean showOutputFieldsOnly,
                                  final String statusTableSubType)
    {
        if (statusTableSubType.equalsIgnoreCase("scheduledWorkflowStatus"))
            writeTableHeaderScheduledWorkflows(sb, showOutputFieldsOnly);
        else if (statusTableSubType.equalsIgnoreCase("forecastHistory"))
            writeTableHeaderForecastHistory(sb, showOutputFieldsOnly);
        else
            writeTableHeaderRegular(sb, showOutputFieldsOnly);
    }

    /**
     * Writes the single forecast history header row: item and benchmark (unless output fields
     * only), then the extra field headers, then the status header. No second row is written,
     * whatever the configured header row count.
     */
    private void writeTableHeaderForecastHistory(final StringBuilder sb, final boolean showOutputFieldsOnly)
    {
        sb.append("<tr>");
        if (!showOutputFieldsOnly)
            writeTableHeaderCell(sb, itemHeader, nrOfHeaderRows, 0);
        if (!showOutputFieldsOnly)
            writeTableHeaderCell(sb, benchmarkHeader, nrOfHeaderRows, 0);
        if (extraOutputHeaderCount > 0)
            for (int i = 0; i < extraOutputHeaderCount; ++i)
                writeTableHeaderCell(sb, extraOutputFieldHeader[i], 0, 0);
        writeTableHeaderCell(sb, statusHeader, 0, statusHeaderSplit);
        sb.append("</tr>\n");
    }

    /**
     * Same first row as the forecast history header; with two header rows, a second row adds
     * statusHeaderSplit sub-headers under the status header.
     */
    private void writeTableHeaderScheduledWorkflows(final StringBuilder sb,
                                                     final boolean showOutputFieldsOnly)
    {
        sb.append("<tr>");
        if (!showOutputFieldsOnly)
            writeTableHeaderCell(sb, itemHeader, nrOfHeaderRows, 0);
        if (!showOutputFieldsOnly)
            writeTableHeaderCell(sb, benchmarkHeader, nrOfHeaderRows, 0);
        if (extraOutputHeaderCount > 0)
            for (int i = 0; i < extraOutputHeaderCount; ++i)
                writeTableHeaderCell(sb, extraOutputFieldHeader[i], 0, 0);
        writeTableHeaderCell(sb, statusHeader, 0, statusHeaderSplit);
        sb.append("</tr>");
        sb.append('\n');
        // The second row is filled from statusSubHeader by index, so that array must hold at least
        // statusHeaderSplit entries.
        if (nrOfHeaderRows > 1)
        {
            sb.append("<tr>");
            for (int i = 0; i < statusHeaderSplit; ++i)
                writeTableHeaderCell(sb, statusSubHeader[i], 0, 0);
            sb.append("</tr>");
            sb.append('\n');
        }
    }

    /**
     * Writes one row per datafeed of this controller, in sorted id order: the id, its benchmark
     * text, the configured status field and then each extra field. All values come from the import
     * status records loaded from the database.
     */
    private StringBuilder createImportStatusTable(final SystemTableQueryInstanceComplexType systemTableDescriptions,
                                                  final String masterControllerId, final DateFormat dateFormat)
            throws WorkflowPluginException
    {
        StringBuilder sb = new StringBuilder();
        String statusField = "";
        ImportStatusData[] ids;
        try
        {
            // Any failure while loading the import status records is rethrown unchecked, so the
            // table is not built from partial data.
            ids = new ImportStatusTable(dataStore.getDataSource()).getAll();
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
        SystemTableQueryInstanceComplexTypeChoice[] systemTableQueryInstanceComplexTypeChoice =
            systemTableDescriptions.getSystemTableQueryInstanceComplexTypeChoice();
        // Only one query entry is accepted; the first entry is then read directly.
        if (systemTableQueryInstanceComplexTypeChoice.length > 1)
            throw new WorkflowPluginException("Number of DatafeedQueries should be equal to one");
        SystemTableQueryInstanceComplexTypeChoiceItem systemTableQueryInstanceComplexTypeChoiceItem =
            systemTableQueryInstanceComplexTypeChoice[0].getSystemTableQueryInstanceComplexTypeChoiceItem();
        DatafeedStatusQueryComplexType datafeedStatusQuery = null;
        if (systemTableQueryInstanceComplexTypeChoiceItem.getDatafeedStatusQuery() != null)
        {
            datafeedStatusQuery = systemTableQueryInstanceComplexTypeChoiceItem.getDatafeedStatusQuery();
            statusField = datafeedStatusQuery.getStatusField();
            // An empty array rather than null is stored when no extra fields are configured, so
            // the extra-field loop below just writes nothing.
            if (datafeedStatusQuery.getExtraOutputFieldCount() > 0)
                this.extraOutputField = datafeedStatusQuery.getExtraOutputField();
            else
                this.extraOutputField = new String[0];
        }
        String[] datafeedIds = getOrderedDatafeedIds(ids, masterControllerId);
        // iterate through all the datafeeds of this master controller
        for (String datafeedId : datafeedIds)
        {
            int importStatusDataId = getImportStatusDataId(datafeedId, ids, masterControllerId);
            // A datafeed with no matching record gets no row at all.
            if (importStatusDataId != -1)
            {
                sb.append("<tr>");
                // write datafeed name
                writeSingleCellContent(sb, datafeedId, "_systemstatus_item");
                // write datafeed description
                writeSingleCellContent(sb, getBenchmarkText(datafeedId, datafeedStatusQuery), "_systemstatus_benchmark");
                // for each Datafeed write selected fields
                writeSingleCellContent(sb,
                    returnFieldData(statusField, ids[importStatusDataId], dateFormat), "_systemstatus_status"); // default

                for (String optional : extraOutputField)
                    writeSingleCellContent(sb,
                        returnFieldData(optional, ids[importStatusDataId], dateFormat), "_systemstatus_status");

                sb.append("</tr>").append('\n');
            }
        }
        return sb;
    }

    /**
     * Returns the index of the first record whose datafeed id matches case-insensitively and whose
     * controller is the given one or "none", or -1 when none matches. With duplicate ids, every
     * lookup returns that same first record.
     */
    private static int getImportStatusDataId(final String dataFeedId, final ImportStatusData[] importStatusData,
                                             final String masterControllerId)
    {
        int importStatusDataId = -1;
        for (int i = 0, n = importStatusData.length; i < n; ++i)
            if (dataFeedId.equalsIgnoreCase(importStatusData[i].getDataFeedId()) &&
                ((importStatusData[i].getMcId().equalsIgnoreCase(masterControllerId)) ||
                (importStatusData[i].getMcId().equalsIgnoreCase("none"))))
            {
                return i;
            }
        return importStatusDataId;
    }

    /**
     * Collects the datafeed ids of records belonging to this controller or to "none" and sorts
     * them in natural String order, which is case-sensitive. Duplicates are kept, so two records
     * with the same id give two rows that both show the first matching record.
     */
    private static String[] getOrderedDatafeedIds(final ImportStatusData[] importStatusData,
                                                  final String masterControllerId)
    {
        List<String> datafeedIds = new ArrayList<String>();
        for (ImportStatusData data : importStatusData)
            if ((data.getMcId().equalsIgnoreCase(masterControllerId) ||
                (data.getMcId().equalsIgnoreCase("none"))))
            {
                datafeedIds.add(data.getDataFeedId());
            }
        String[] ids = datafeedIds.toArray(Clasz.strings.emptyArray());
        Arrays.sort(ids);
        return ids;
    }

    /**
     * Maps a configured field name, case-insensitively, to the text for one import record; an
     * unrecognised name yields "n/a".
     */
    private static String returnFieldData(final String field, final ImportStatusData importStatusData,
                                          final DateFormat dateFormat)
    {
        if (field.equalsIgnoreCase("lastImportTime"))
        {
            // With no files imported and none failed, the stored last import time is not shown;
            // for example, counts of 0 and 0 give an empty cell instead of a formatted date.
            if (importStatusData.getFilesImportedCount() + importStatusData.getFilesFailedCount() == 0)
                return "";
            long time = importStatusData.getLastImportTime();
            return dateFormat.format(new Date(time));
        }
        else if (field.equalsIgnoreCase("lastFileImported"))
            return importStatusData.getLastFileImported();
        else if (field.equalsIgnoreCase("filesReadCount"))
            return String.valueOf(importStatusData.getFilesImportedCount());
        else if (field.equalsIgnoreCase("filesFailedCount"))
            return String.valueOf(importStatusData.getFilesFailedCount());
        else
            return "n/a";
    }

    /**
     * Linear search, case-insensitive on id, through the query's benchmark texts; returns "n/a"
     * when no entry matches the id.
     */
    private static String getBenchmarkText(final String id, final DatafeedStatusQueryComplexType datafeedStatusQuery)
    {
        int benchmarkTextCount = datafeedStatusQuery.getBenchmarkTextCount();
        for (int i = 0; i < benchmarkTextCount; ++i)
        {
            BenchmarkText[] benchmarkText = datafeedStatusQuery.getBenchmarkText();
            if (benchmarkText[i].getId().equalsIgnoreCase(id))
                return benchmarkText[i].getText();
        }
        return "n/a";
    }

    /**
     * Lists recent log entries as rows using the single log message query; without such a query,
     * the table body is empty. SQL errors are rethrown unchecked.
     */
    private StringBuilder createLogMessageListingTable(final SystemTableQueryInstanceComplexType systemTableDescriptions,
                                                       final String masterControllerId)
    {
        StringBuilder sb = new StringBuilder();
        SystemTableQueryInstanceComplexTypeChoice[] systemTableQueryInstanceComplexTypeChoice =
            systemTableDescriptions.getSystemTableQueryInstanceComplexTypeChoice();
        // The single-entry rule is only asserted, so with assertions off, any further entries are
        // silently ignored.
        assert (systemTableQueryInstanceComplexTypeChoice.length == 1);
        SystemTableQueryInstanceComplexTypeChoiceItem logMessageItem =
            systemTableQueryInstanceComplexTypeChoice[0].getSystemTableQueryInstanceComplexTypeChoiceItem();
        if (logMessageItem.getLogMessageQuery() != null)
        {
            LogMessageQueryComplexType logMessageQueryComplexType = null;
            logMessageQueryComplexType = logMessageItem.getLogMessageQuery();
            int logPeriodInHours = logMessageQueryComplexType.getLogPeriodInHours();
            String eventCode = logMessageQueryComplexType.getLogEntryEventCode();
            LogLevelEnumStringType[] logLevel = logMessageQueryComplexType.getLogLevelFilter();
            String[] extraOutputFields = logMessageQueryComplexType.getExtraOutputField();
            String statusField = logMessageQueryComplexType.getStatusField();
            try
            {
                sb = getLogMessages(logPeriodInHours, logLevel, statusField,
                    extraOutputFields, eventCode, masterControllerId);
            }
            catch (SQLException sqle)
            {
                throw new RuntimeException(sqle);
            }
        }
        return sb;
    }

    /**
     * Builds and runs the log entry query, selecting by level, event code, controller and age,
     * newest first, and renders one row per entry. A recoverable SQL error restarts the whole
     * attempt, with the query rebuilt and the time window recomputed, for as long as such errors
     * occur. Any other SQLException propagates to the caller.
     */
    private StringBuilder getLogMessages(int logPeriodInHours,
                                         LogLevelEnumStringType[] logLevel, String statusField,
                                         String[] extraOutputFields, String eventCode, String masterControllerId) throws SQLException
    {
        while (true)
            try
            {
                // A fresh buffer on every attempt keeps rows from a failed attempt out of the
                // result.
                StringBuilder sb = new StringBuilder();
                long currentTime = System.currentTimeMillis();
                // The long literal keeps the product in long arithmetic; for example, 24 hours
                // gives 24 × 3,600,000 = 86,400,000 ms before now.
                long oldTime = currentTime - (logPeriodInHours * 3_600_000L);
                String logLevelStatement = constructLogLevel(logLevel, eventCode);
                String masterControllerIdStatement;
                // For "none", the pattern "_" is used; in the LIKE form this matches any taskRunId
                // containing at least one character, so entries of every controller are listed.
                if (masterControllerId.equalsIgnoreCase("none"))
                    masterControllerIdStatement = constructMcIdSelection("_");
                else
                    masterControllerIdStatement = constructMcIdSelection(masterControllerId);

                StringBuilder selectStatement = new StringBuilder().
                    append("SELECT logLevel, [creationTime][logCreationTime], taskRunId,  logMessage " +
                        " FROM LogEntries WHERE ").
                    append(logLevelStatement).append(" AND ").append(masterControllerIdStatement).
                    append(" AND ").
                    append("[creationTime][logCreationTime]").append(" >= ?").
                    append(" ORDER BY ").
                    append("[creationTime][logCreationTime]").append(" DESC");

                try (ExtendedConnection connection = dataStore.getDataSource().getConnection();
                     ExtendedPreparedStatement execute = connection.prepareStatement(selectStatement.toString()))
                {
                    // The cutoff time is bound as a parameter rather than written into the SQL
                    // text.
                    execute.setTimestamp(1, oldTime);

                    try (ExtendedResultSet set = execute.executeQuery())
                    {
                        while (set.next())
                        {
                            String timeColumnName = getColumnName(statusField);
                            String[] optional = new String[extraOutputFields.length];
                            for (int i = 0, n = extraOutputFields.length; i < n; ++i)
                                optional[i] = getColumnName(extraOutputFields[i]);
                            writeLogMessageRow(sb, timeColumnName, optional, set);
                        }
                    }
                }
                return sb;
            }
            catch (SQLRecoverableException ex)
            {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + ex.getMessage());
            }
    }

    /**
     * Builds the SQL condition that picks log entries whose taskRunId contains the controller id.
     * MS Access gets an INSTR expression, whose non-zero position counts as true; other databases
     * get LIKE '%id%'.
     */
    private String constructMcIdSelection(String masterControllerId)
    {
        // quotes are doubled so the id stays inside the SQL string literal
        String escapedId = masterControllerId.replace("'", "''");
        StringBuilder sb = new StringBuilder();
        if (TextUtils.containsIgnoreCase(dataStore.getDataSource().getDatabaseTypeName(), "MSAccess"))
            sb.append("INSTR(").append("taskRunId").
                append(',').append('\'').append(escapedId).append('\'').append(")");
        else
            sb.append("taskRunId LIKE '%").append(escapedId).append("%'");
        return sb.toString();
    }

    /**
     * Renders one log entry row: an optional status cell followed by one cell per optional column,
     * each classed by its column name. The status cell is left out when the status field mapped to
     * "unknown".
     */
    private static void writeLogMessageRow(final StringBuilder sb,
                                           final String timeColumnName, final String[] optionalColumnNames,
                                           ExtendedResultSet set)
            throws SQLException
    {

        sb.append("<tr>");

        // status column
        if (!timeColumnName.equalsIgnoreCase("unknown"))
        {
            sb.append("<td");
            // For the logLevel column, the stored number is turned into a level name, which also
            // becomes part of the cell's CSS class, for example logLevel_ERROR.
            if (timeColumnName.equalsIgnoreCase("logLevel"))
            {
                String type = convertLogLevelNumberToName(set.getInt("logLevel"));
                sb.append(" class=logLevel_" + type + ">");
                sb.append(type);
            }
            else
                sb.append(set.getString(timeColumnName));
            sb.append("</td>");
        }

        // optional optionalColumnNames
        for (String columnName : optionalColumnNames)
        {
            sb.append("<td class=");
            sb.append(columnName);
            sb.append(">");
            if (columnName.equalsIgnoreCase("logLevel"))
                sb.append(convertLogLevelNumberToName(set.getInt("logLevel")));
            else if ((columnName.equalsIgnoreCase("logCreationTime")) ||
                    (columnName.equalsIgnoreCase("creationTime")))
                sb.append(set.getString(set.findColumn("creationTime", "logCreationTime")));
            else
                sb.append(set.getString(columnName));
            sb.append("</td>");
        }
        sb.append("</tr>");
        sb.append('\n');
    }

    /**
     * Normalises a configured field to its canonical column name, matching case-insensitively; any
     * other name becomes "unknown".
     */
    private static String getColumnName(final String columnName)
    {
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
     * Builds the level and event code filter, for example "(logLevel = n1 OR logLevel = n2) AND
     * eventCode = 'X'" for two levels and event code X. Each n is the stored number that
     * LogEntriesTable gives for the level name, and quotes in the event code are doubled to keep
     * it inside the literal.
     */
    private static String constructLogLevel(LogLevelEnumStringType[] logLevel, String eventCode)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (int i = 0, n = logLevel.length; i < n; ++i)
        {
            if (i > 0)
                sb.append(" OR ");
            sb.append("logLevel = ");
            sb.append(LogEntriesTable.toIntLevel(Level.toLevel(logLevel[i].toString())));
        }
        sb.append(")");
        if (eventCode != null)
        {
            sb.append(" AND eventCode = '");
            sb.append(eventCode.replace("'", "''"));
            sb.append("'");
        }
        return sb.toString();
    }

    /**
     * Writes one row per query entry: the item and benchmark cells followed by two prerendered
     * cells, counting the runs completed and the runs failed in the last 24 hours.
     */
    private StringBuilder createCompletedWorkflowStatusTable(final SystemTableQueryInstanceComplexType systemTableDescriptions,
                                                             final String masterControllerId)
    {
        StringBuilder sb = new StringBuilder();
        String workflowId;
        String benchmarkText = "";
        String statusField;
        String itemText = "";
        String result;
        SystemTableQueryInstanceComplexTypeChoice[] systemTableQueryInstanceComplexTypeChoices =
            systemTableDescriptions.getSystemTableQueryInstanceComplexTypeChoice();
        for (SystemTableQueryInstanceComplexTypeChoice systemTableQueryInstanceComplexTypeChoice : systemTableQueryInstanceComplexTypeChoices)
        {
            SystemTableQueryInstanceComplexTypeChoiceItem type =
                systemTableQueryInstanceComplexTypeChoice.getSystemTableQueryInstanceComplexTypeChoiceItem();
            statusField = "";
            result = "";
            if (type.getWorkflowStatusQuery() != null)
            {
                WorkflowStatusQueryComplexType wfsqt = type.getWorkflowStatusQuery();
                workflowId = wfsqt.getWorkflowId();
                itemText = wfsqt.getItemText();
                benchmarkText = wfsqt.getBenchmarkText();
                result = retrieveCompletedWorkflowRuns(workflowId, masterControllerId);
            }
            // A row is written for every entry, including entries without a workflow query; such
            // an entry has an empty result and keeps the texts of the previous entry.
            sb.append(writeStatusRowContent2(itemText, benchmarkText, result));
        }
        return sb;
    }

    /**
     * Counts, among runs of the given workflow dispatched in the last 24 hours, those that
     * completed and those that failed. Only runs of this controller or of "none" are counted, and
     * the two counts are returned as two table cells.
     */
    private String retrieveCompletedWorkflowRuns(String workflowId, final String masterControllerId)
    {
        StringBuilder sbStatus = new StringBuilder();
        TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        // 24 × 3,600,000 = 86,400,000 ms, which still fits in int, so the product does not
        // overflow before it is subtracted.
        final long todayTaskRuns = System.currentTimeMillis() - 24 * 3_600_000;
        TaskRunDescriptor[] todayTaskRunDescriptors = taskRunDescriptors.toArrayWhere(taskRunDescriptor ->
        {
            // A run owned by "none" is accepted for every controller; any other run must belong to
            // the requested controller.
            if (!taskRunDescriptor.getMasterControllerId().equals("none") &&
                    !masterControllerId.equals(taskRunDescriptor.getMasterControllerId()))
                return false;
            else if (!taskRunDescriptor.getTaskDescriptor().getWorkflowId().
                    equalsIgnoreCase(workflowId))
            {
                return false;
            }
            return (taskRunDescriptor.getDispatchTime()> todayTaskRuns);
        });
        int countCompleted = 0;
        int countError = 0;
        for (TaskRunDescriptor taskRunDescriptor : todayTaskRunDescriptors)
        {
            TaskRunStatus taskRunStatus = taskRunDescriptor.getStatus();
            // The two tests are separate, so each count is taken independently from the status.
            if (taskRunStatus.isCompleted())
                countCompleted++;
            if (taskRunStatus.isFailed())
                countError++;
        }
        sbStatus.append("<td class=").append(tableStyle).append("_systemstatus>");
        sbStatus.append(countCompleted);
        sbStatus.append("</td>");
        sbStatus.append("<td class=").append(tableStyle).append("_systemstatus>");
        sbStatus.append(countError);
        sbStatus.append("</td>");
        return sbStatus.toString();
    }

    /**
     * Collects the rows returned by the workflow status lookup for each workflow query entry; the
     * entry's extra output fields are stored first, because the scheduled lookup reads them from
     * the instance field.
     */
    private StringBuilder createScheduledWorkflowStatusTable(final SystemTableQueryInstanceComplexType
                                                                     systemTableDescriptions,
                                                             final String masterControllerId)
    {
        StringBuilder sb = new StringBuilder();
        String workflowId;
        String itemText;
        String benchmarkText;
        String statusField;
        SystemTableQueryInstanceComplexTypeChoice[] systemTableQueryInstanceComplexTypeChoices =
            systemTableDescriptions.getSystemTableQueryInstanceComplexTypeChoice();
        for (SystemTableQueryInstanceComplexTypeChoice systemTableQueryInstanceComplexTypeChoice :
            systemTableQueryInstanceComplexTypeChoices)
        {
            SystemTableQueryInstanceComplexTypeChoiceItem type =
                systemTableQueryInstanceComplexTypeChoice.getSystemTableQueryInstanceComplexTypeChoiceItem();
            itemText = "";
            benchmarkText = "";
            statusField = "";
            String result = "";
            if (type.getWorkflowStatusQuery() != null)
            {
                WorkflowStatusQueryComplexType wfsqt = type.getWorkflowStatusQuery();
                workflowId = wfsqt.getWorkflowId();
                itemText = wfsqt.getItemText();
                benchmarkText = wfsqt.getBenchmarkText();
                statusField = wfsqt.getStatusField();
                // When an entry configures no extra fields, the array from an earlier query or an
                // earlier table stays in place.
                if (wfsqt.getExtraOutputFieldCount() > 0)
                    this.extraOutputField = wfsqt.getExtraOutputField();
                boolean selectCompletedWorkflowsOnly = wfsqt.getSelectCompletedWorkflowsOnly();
                result = retrieveWorkflowStatus(workflowId, selectCompletedWorkflowsOnly, statusField, masterControllerId);
            }
            sb.append(result);
        }
        return sb;
    }

    /**
     * Writes one status row per query entry, with the result taken from a workflow status lookup,
     * a directory file count or a log message parse. If an entry carries more than one kind, the
     * later kind's item text, benchmark and result override the earlier ones.
     */
    private StringBuilder createExportStatusTable(final SystemTableQueryInstanceComplexType systemTableDescriptions,
                                                  final String masterControllerId) throws SQLException
    {
        StringBuilder sb = new StringBuilder();
        String workflowId;
        String itemText;
        String benchmarkText;
        String statusField;
        SystemTableQueryInstanceComplexTypeChoice[] systemTableQueryInstanceComplexTypeChoices =
            systemTableDescriptions.getSystemTableQueryInstanceComplexTypeChoice();
        for (SystemTableQueryInstanceComplexTypeChoice systemTableQueryInstanceComplexTypeChoice :
            systemTableQueryInstanceComplexTypeChoices)
        {
            SystemTableQueryInstanceComplexTypeChoiceItem type =
                systemTableQueryInstanceComplexTypeChoice.getSystemTableQueryInstanceComplexTypeChoiceItem();
            String result = "";
            itemText = "";
            benchmarkText = "";
            if (type.getWorkflowStatusQuery() != null)
            {
                WorkflowStatusQueryComplexType wfsqt = type.getWorkflowStatusQuery();
                workflowId = wfsqt.getWorkflowId();
                itemText = wfsqt.getItemText();
                benchmarkText = wfsqt.getBenchmarkText();
                statusField = wfsqt.getStatusField();
                boolean selectCompletedWorkflowsOnly = wfsqt.getSelectCompletedWorkflowsOnly();
                result = retrieveWorkflowStatus(workflowId, selectCompletedWorkflowsOnly, statusField, masterControllerId);
            }
            if (type.getDirectoryFileCount() != null)
            {
                DirectoryFileCountComplexType dfct = type.getDirectoryFileCount();
                itemText = dfct.getItemText();
                benchmarkText = dfct.getBenchmarkText();
                result = getFileCount(dfct.getDirectoryNameToCount());
            }
            if (type.getLogMessageParseQuery() != null)
            {
                LogMessageParseQueryComplexType parseQuery = type.getLogMessageParseQuery();
                itemText = parseQuery.getItemText();
                benchmarkText = parseQuery.getBenchmarkText();
                result = parseQuery(parseQuery.getLogEntryEventCode(),
                                    parseQuery.getKeyWord(), parseQuery.getDisplayWord(), masterControllerId);
            }
            writeStatusRowContent(sb, itemText, benchmarkText, result);
        }
        return sb;
    }

    /**
     * Completed-only queries return the latest completion time as text; the others return
     * prerendered rows of scheduled tasks.
     */
    private String retrieveWorkflowStatus(String workflowId, boolean selectCompletedWorkflowsOnly, String statusField,
                                          String masterControllerId)
    {
        if (selectCompletedWorkflowsOnly)
            return retrieveCompletedWorkflow(workflowId, statusField, masterControllerId);
        return retrieveScheduledWorkflow(workflowId, statusField, masterControllerId);
    }

    /**
     * Finds completed runs of the workflow for this controller or "none" and returns the latest
     * dispatch time, formatted. It returns "not known" when there are none.
     */
    private String retrieveCompletedWorkflow(String workflowId, String statusField, String masterControllerId)
    {
        TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        TaskRunDescriptor[] karFiles = taskRunDescriptors.toArrayWhere(taskRunDescriptor ->
        {
            TaskRunStatus taskStatus = taskRunDescriptor.getStatus();
            if (!taskStatus.isCompleted())
                return false;
            else if (!taskRunDescriptor.getMasterControllerId().equals("none") &&
                !masterControllerId.equals(taskRunDescriptor.getMasterControllerId()))
                return false;
            return taskRunDescriptor.getTaskDescriptor().getWorkflowId().
                equalsIgnoreCase(workflowId);
        });
        final long[] dispatchTimes = new long[karFiles.length];
        int counter = 0;
        for (final TaskRunDescriptor taskRunDescriptor : karFiles)
            dispatchTimes[counter++] = taskRunDescriptor.getDispatchTime();
        // Dispatch times equal to Long.MIN_VALUE are removed before sorting, so they can never
        // count as the latest time.
        long[] times = LongArrayUtils.removeAll(dispatchTimes, Long.MIN_VALUE);
        if (times.length == 0)
            return "not known";
        // After an ascending sort the last element is the maximum, for example times 100, 300 and
        // 200 give 300.
        Arrays.sort(times);
        long lastTime = times[times.length - 1];
        return dateFormat.format(new Date(lastTime));
    }

    /**
     * Renders one row per task scheduled or suspended for the controller. The row has one cell per
     * configured extra field, up to extraOutputHeaderCount, followed by a final cell with the task
     * status. extraOutputField must hold at least that many entries, so the caller has to set it
     * first.
     */
    private String retrieveScheduledWorkflow(final String workflowId,
                                             final String statusField,
                                             final String masterControllerId)
    {
        StringBuilder sb = new StringBuilder();
        String statusResult = "";
        for (TaskDescriptor taskDescriptor : dataStore.getRuns().getTaskDescriptors().getScheduledOrSuspendedForMc(masterControllerId))
        {
            sb.append("<tr>");
            // statusResult is not cleared between fields, so a field name matching no case repeats
            // the previous cell, or the last cell of the previous task.
            for (int i = 0; i < extraOutputHeaderCount; ++i)
            {
                if (extraOutputField[i].equalsIgnoreCase("workflowId"))
                    statusResult = writeTableCell(taskDescriptor.getWorkflowId());
                if (extraOutputField[i].equalsIgnoreCase("description"))
                    statusResult = writeTableCell(taskDescriptor.getDescription());
                if (extraOutputField[i].equalsIgnoreCase("ownerMcId"))
                    statusResult = writeTableCell(taskDescriptor.getOwnerMcId());
                TaskScheduling scheduling = taskDescriptor.getScheduling();
                if (extraOutputField[i].equalsIgnoreCase("taskRepeatTime"))
                    statusResult = writeTableCell(toRepeatString(scheduling.getRepeatTimeStep()));
                if (extraOutputField[i].equalsIgnoreCase("taskPendingSinceTime"))
                {
                    long nextDueTime = scheduling.getNextDueTime();
                    // Both extreme long values are shown as "unknown" rather than formatted as
                    // dates.
                    if (nextDueTime == Long.MIN_VALUE || nextDueTime == Long.MAX_VALUE)
                        statusResult = writeTableCell("unknown");
                    else
                    {
                        Date date = new Date(nextDueTime);
                        statusResult = writeTableCell(dateFormat.format(date));
                    }
                }
                sb.append(statusResult);
            }
            statusResult = writeTableCell(taskDescriptor.getStatus().toString());
            sb.append(statusResult);
            sb.append("</tr>");
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Turns a repeat time step into display text: "-" for the irregular step and an
     * hours-and-minutes string for relative equidistant steps. Any other step uses its own
     * toString.
     */
    private static String toRepeatString(TimeStep repeatTimeStep)
    {
        if (repeatTimeStep == IrregularTimeStep.INSTANCE)
            return "-";
        else if (repeatTimeStep instanceof RelativeEquidistantTimeStep)
            return FewsUtils.relativeTimeToHHMMString(repeatTimeStep.getStepMillis());
        return repeatTimeStep.toString();
    }

    private static String writeTableCell(String entry)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<td>");
        sb.append(entry);
        sb.append("</td>");
        return sb.toString();
    }

    /**
     * For each current forecast query, appends the rows of the matching runs that are current
     * forecasts. The query's extra fields replace the stored array, or an empty array is stored
     * when nothing is set yet.
     */
    private StringBuilder createCurrentForecastStatusTable(final SystemTableQueryInstanceComplexType
                                                                   systemTableDescriptions,
                                                           final String masterControllerId)
    {
        StringBuilder sb = new StringBuilder();
        StringBuilder currentForecast = new StringBuilder();
        String workflowId;
        String itemText;
        String benchmarkText;
        String statusField;
        SystemTableQueryInstanceComplexTypeChoice[] systemTableQueryInstanceComplexTypeChoices =
            systemTableDescriptions.getSystemTableQueryInstanceComplexTypeChoice();
        for (SystemTableQueryInstanceComplexTypeChoice systemTableQueryInstanceComplexTypeChoice : systemTableQueryInstanceComplexTypeChoices)
        {
            SystemTableQueryInstanceComplexTypeChoiceItem item = systemTableQueryInstanceComplexTypeChoice.
                getSystemTableQueryInstanceComplexTypeChoiceItem();
            // The current forecast query is read without a null check, so every entry is expected
            // to be of that kind.
            CurrentForecastQueryComplexType queryComplexType = item.getCurrentForecastQuery();
            itemText = queryComplexType.getItemText();
            benchmarkText = queryComplexType.getBenchmarkText();
            workflowId = queryComplexType.getWorkflowId();
            statusField = queryComplexType.getStatusField();
            if (queryComplexType.getExtraOutputFieldCount() > 0)
                this.extraOutputField = queryComplexType.getExtraOutputField();
            else if (this.extraOutputField == null)
                this.extraOutputField = new String[0];
            sb.append(getCurrentForecastQueryDetails(workflowId, statusField, extraOutputField,
                                                     masterControllerId, dateFormat, itemText,
                                                     benchmarkText));
        }
        return sb;
    }

    /**
     * Selects the runs of the workflow for this controller or "none", skips runs without task
     * properties, and writes a row for each run that the module run descriptors call current. Each
     * row holds the item and benchmark cells (unless output fields only), an optional dispatch
     * time cell and one cell per recognised extra field.
     */
    private StringBuilder getCurrentForecastQueryDetails(final String workflowId, final String statusField,
                                                         final String[] extraOutputField,
                                                         final String masterControllerId,
                                                         final DateFormat dateFormat, final String itemText,
                                                         final String benchmarkText)
    {
        StringBuilder sb = new StringBuilder();
        StringBuilder sbDispatch = new StringBuilder();
        int currentForecastCount = 0;

        TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors.toArrayWhere(taskRunDescriptor ->
        {
            if (!taskRunDescriptor.getMasterControllerId().equals("none") &&
                !masterControllerId.equals(taskRunDescriptor.getMasterControllerId()))
                return false;
            else if (!taskRunDescriptor.getTaskDescriptor().getWorkflowId().
                equalsIgnoreCase(workflowId))
                return false;
            return true;
        }))
        {
            TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
            if (taskProperties != TaskProperties.NONE)
            {
                boolean isCurrent = moduleRunDescriptors.isForecastCurrent(taskRunDescriptor);
                // A missing user id is shown as an empty string.
                String fdo = (taskProperties.getUserId() == null) ? "" : taskProperties.getUserId();
                if (isCurrent)
                {
                    sb.append("<tr>");
                    if (!showOutputFieldsOnly)
                    {
                        writeSingleCellContent(sb, itemText, "_workflowId");
                        writeSingleCellContent(sb, benchmarkText, "_benchmarkText");
                    }
                    if (statusField.equalsIgnoreCase("DispatchTime"))
                    {
                        // The dispatch buffer is cleared on every row, so each row gets only its
                        // own dispatch time cell.
                        sbDispatch.setLength(0);
                        writeSingleCellContent(sbDispatch, dateFormat.format(new Date(taskRunDescriptor.getDispatchTime())),
                                               "_currentForecast_dispatchTime");
                        sb.append(sbDispatch);
                    }
                    for (String field : extraOutputField)
                    {
                        if (field.equalsIgnoreCase("T0"))
                            writeSingleCellContent(sb, dateFormat.format(new Date(taskRunDescriptor.getTime0())),
                                                   "_currentForecast_time0");
                        else if (field.equalsIgnoreCase("whatIfId"))
                        {
                            String whatIfId = "";
                            // Runs without a what-if scenario show "-"; otherwise the scenario's
                            // user-defined id is shown.
                            if (taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() == WhatIfScenarioDescriptor.NONE)
                                whatIfId = "-";
                            else
                                whatIfId = taskRunDescriptor.
                                    getTaskDescriptor().getWhatIfScenarioDescriptor().getUserDefinedId();
                            writeSingleCellContent(sb, whatIfId, "_currentForecast_whatif");
                        }
                        if (field.equalsIgnoreCase("description"))
                            writeSingleCellContent(sb, taskRunDescriptor.getTaskDescriptor().getDescription(),
                                                   "_currentForecast_description");
                        else if (field.equalsIgnoreCase("FDO"))
                            writeSingleCellContent(sb, fdo, "_currentForecast_fdo");
                    }
                    sb.append("</tr>");
                }
            }
        }
        return sb;
    }

    /**
     * Writes availability rows for the controller. A single query entry may carry several query
     * kinds, and each present kind adds its own rows in this order: controller status, forecasting
     * shell status, single record, log parse.
     */
    private StringBuilder createLiveSystemStatusTable(final SystemTableQueryInstanceComplexType systemTableDescriptions,
                                                      final String masterControllerId) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        String itemText = "";
        String benchmarkText = "";
        String name = "";
        final String statusResult = "";
        SystemTableQueryInstanceComplexTypeChoice[] systemTableQueryInstanceComplexTypeChoice =
            systemTableDescriptions.getSystemTableQueryInstanceComplexTypeChoice();
        for (SystemTableQueryInstanceComplexTypeChoice systemTableQueryInstanceComplexTypeChoic :
            systemTableQueryInstanceComplexTypeChoice)
        {
            SystemTableQueryInstanceComplexTypeChoiceItem type = systemTableQueryInstanceComplexTypeChoic.
                getSystemTableQueryInstanceComplexTypeChoiceItem();
            String statusResult2 = "";
            if (type.getMcStatusQuery() != null)
            {
                McStatusQueryComplexType mcStatusQueryComplexType = type.getMcStatusQuery();
                itemText = mcStatusQueryComplexType.getItemTextStatus();
                benchmarkText = mcStatusQueryComplexType.getBenchmarkTextStatus();
                statusResult2 = getLiveMcAvailabilities(benchmarkText, masterControllerId);
                // The row name is the controller id followed by the item text, for example id MC01
                // with text " status" gives "MC01 status"; for "none" the fixed name "MC id" is
                // used.
                name = masterControllerId + itemText;
                if (masterControllerId.equalsIgnoreCase("none"))
                    name = "MC id";
                writeStatusRowContent(sb, name, benchmarkText, statusResult2);
            }
            if (type.getFssStatusQuery() != null)
            {
                FssStatusQueryComplexType fssStatusQueryComplexType = type.getFssStatusQuery();
                itemText = fssStatusQueryComplexType.getItemTextStatus();
                benchmarkText = fssStatusQueryComplexType.getBenchmarkTextStatus();
                final String itemTextSize = fssStatusQueryComplexType.getItemTextSize();
                final String benchmarkTextSize = fssStatusQueryComplexType.getBenchmarkTextSize();
                getLiveFssAvailabilities(sb, itemText, benchmarkText, itemTextSize, benchmarkTextSize, masterControllerId);
            }
            if (type.getSingleRecordQuery() != null)
            {
                SingleRecordQueryComplexType singleRecordQueryComplexType = type.getSingleRecordQuery();
                itemText = singleRecordQueryComplexType.getItemText();
                benchmarkText = singleRecordQueryComplexType.getBenchmarkText();
                name = singleRecordQueryComplexType.getTableName();
                String status = singleRecordQueryComplexType.getStatusField();
                String recordId = singleRecordQueryComplexType.getRecordId();
                // An empty table name skips the query and leaves the status cell empty.
                if (!name.isEmpty())
                    statusResult2 = getResultOfQuery(name, masterControllerId);
                writeStatusRowContent(sb, itemText, benchmarkText, statusResult2);
            }
            if (type.getLogMessageParseQuery() != null)
            {
                LogMessageParseQueryComplexType parseQuery = type.getLogMessageParseQuery();
                itemText = parseQuery.getItemText();
                benchmarkText = parseQuery.getBenchmarkText();
                statusResult2 = parseQuery(parseQuery.getLogEntryEventCode(), parseQuery.getKeyWord(),
                                           parseQuery.getDisplayWord(), masterControllerId);
                writeStatusRowContent(sb, itemText, benchmarkText, statusResult2);
            }
        }
        return sb;
    }

    /**
     * Reads log messages with the given event code, newest first, optionally limited to this
     * controller, and returns one word from the first message that contains the keyword. The word
     * is picked through getQueryResult.
     */
    private String parseQuery(String eventCode, String keyWord, int displayWord, final String masterControllerId)
            throws SQLException
    {
        String statusResult = "";
        StringBuilder selectStatement = new StringBuilder().
            append("SELECT logMessage FROM ").
            append("LogEntries").
            append(" WHERE ").
            append("eventCode").append(" = ").append('\'').
            append(eventCode == null ? null : eventCode.replace("'", "''")).append('\'');
        if (masterControllerId != null)
            selectStatement.append(" AND ").append(constructMcIdSelection(masterControllerId));
        selectStatement.append(" ORDER BY ").
            append("[creationTime][logCreationTime]").append(" DESC");
        statusResult = dataStore.getDataSource().parse(selectStatement.toString(), set -> getQueryResult(keyWord, set, displayWord));
        return statusResult;
    }

    /**
     * Scans messages newest first and, for the first message that contains the keyword after its
     * first character, returns word number displayWord counting from 1. For example, displayWord 3
     * of "Export done 42 files" gives "42". It returns "not known" when no message matches.
     */
    private static String getQueryResult(final String keyWord, final ExtendedResultSet set, final int displayWord)
            throws SQLException
    {
        String statusResult = "";
        while (set.next())
        {
            String message = set.getString("logMessage");
            if (message.lastIndexOf(keyWord) > 0)
            {
                String[] splits = TextUtils.splitToWords(message);
                statusResult = splits[displayWord - 1];
                return statusResult;
            }
        }
        return "not known";
    }

    /**
     * Counts the entries, files and directories alike, directly inside the directory. When
     * listFiles returns null, as for a path that is not a directory, the count is 0.
     */
    private static String getFileCount(final String directoryNameToCount)
    {
        if (directoryNameToCount == null)
            return "directoryNameToCount null";
        File directory = new File(directoryNameToCount);
        File[] files = directory.listFiles();
        return String.valueOf(files == null ? 0 : files.length);
    }

    /**
     * Appends a status row of item, benchmark and status cells; the first two are left out when
     * only output fields are shown, which matches the regular header.
     */
    private void writeStatusRowContent(final StringBuilder sb, final String itemText, final String benchmarkText,
                                       final String statusResult)
    {
        sb.append("<tr>");
        if (!showOutputFieldsOnly)
            writeSingleCellContent(sb, itemText, "_systemstatus_item");
        if (!showOutputFieldsOnly)
            writeSingleCellContent(sb, benchmarkText, "_systemstatus_benchmark");
        writeSingleCellContent(sb, statusResult, "_systemstatus_status");
        sb.append("</tr>\n");
    }

    /**
     * Like writeStatusRowContent, but the status part is already rendered as one or more cells and
     * is inserted as is, which lets a row carry several status columns.
     */
    private StringBuilder writeStatusRowContent2(final String itemText, final String benchmarkText,
                                                 final String statusResult)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<tr>");
        if (!showOutputFieldsOnly)
            writeSingleCellContent(sb, itemText, "_systemstatus_item");
        if (!showOutputFieldsOnly)
            writeSingleCellContent(sb, benchmarkText, "_systemstatus_benchmark");
        sb.append(statusResult);
        sb.append("</tr>\n");
        return sb;
    }

    /**
     * Writes one cell whose CSS class is the table style plus the column suffix, for example style
     * "blue" with "_systemstatus_item" gives class=blue_systemstatus_item.
     */
    private void writeSingleCellContent(final StringBuilder sb, final String statusResult, final String column)
    {
        sb.append("<td class=");
        sb.append(tableStyle);
        sb.append(column);
        sb.append('>');
        sb.append(statusResult);
        sb.append("</td>");
        return;
    }

    /**
     * Only the "LogEntries" table name produces a value, the count of that controller's log
     * entries; the other names give an empty string.
     */
    private String getResultOfQuery(final String name, final String masterControllerId) throws SQLException
    {
        String statusResult = new String();
        if (name.equalsIgnoreCase("LiveMcAvailabilities"))
            ;
        else if (name.equalsIgnoreCase("LiveFssAvailabilities"))
            ;
        else if (name.equalsIgnoreCase("LogEntries"))
            statusResult = String.valueOf(getLogTableSize(masterControllerId));
        return statusResult;
    }

    /**
     * Counts log entries whose taskRunId starts with the controller id followed by a colon, for
     * example the pattern "MC01:%" for MC01.
     */
    private int getLogTableSize(final String masterControllerId) throws SQLException
    {
        return dataStore.getDataSource().getInt("SELECT COUNT(*) FROM " +
                                                "LogEntries" + " WHERE " + "taskRunId" + " LIKE ?",
                                                st -> st.setString("taskRunId", masterControllerId + ':' + '%'));
    }

    /**
     * Reports a controller's state: "n/a in database" when the controller or its status is
     * missing, and "Down" when the controller is not alive. When it is alive, the result is the
     * benchmark text if any of its forecasting shells sent a heartbeat within the last five
     * minutes, and "isFailOver" otherwise.
     */
    private String getLiveMcAvailabilities(final String benchmarkText, final String masterControllerId) throws Exception
    {
        MasterControllersTable masterControllersTable = new MasterControllersTable(dataStore.getDataSource());
        McDescriptor mcDescriptor = masterControllersTable.get(masterControllerId);
        if (mcDescriptor == null)
            return "n/a in database";
        ObsoleteMcStatus status = masterControllersTable.getMcStatus(mcDescriptor);
        if (status == null)
            return "n/a in database";
        if (!status.isAlive())
            return "Down";
        else
        {
            FssDescriptors fssDescriptors =
                new ForecastingShellsTable(dataStore.getDataSource())
                    .read(new FssGroupsTable(dataStore.getDataSource()).getFssGroups(mcDescriptor));
            FssStatusTable fssStatusTable = new FssStatusTable(dataStore.getDataSource());
            // 5 × 60,000 = 300,000 ms, taken from the database server's current time, so the
            // heartbeats are compared on the server's clock.
            long cutoffTime =
                dataStore.getDataSource().getCurrentServerTime() - (5 * 60_000);
            boolean notAlive = fssDescriptors.anyMatch(fssDescriptor ->
                                                           fssStatusTable.getHeartBeat(fssDescriptor) > cutoffTime);
            return (notAlive) ? benchmarkText : "isFailOver";
        }
    }

    /**
     * Appends shell availability rows for the controller. An unknown controller gives one "n/a in
     * database" row, and no shells for this controller give one "n/a in LocalDataStore" row. Each
     * shell then gets a status row, "Down" unless alive, followed by a data store size row.
     */
    private void getLiveFssAvailabilities(StringBuilder sb, final String itemTextStatus, final String benchmarkTextStatus,
                                          final String itemTextSize, final String benchmarkTextSize,
                                          final String masterControllerId) throws Exception
    {
        ForecastingShellsTable fssTable = new ForecastingShellsTable(dataStore.getDataSource());
        FssStatusTable fssStatusTable = new FssStatusTable(dataStore.getDataSource());
        FssGroupsTable fssGroupsTable = new FssGroupsTable(dataStore.getDataSource());
        FssResourcesTable fssResourcesTable = new FssResourcesTable(dataStore.getDataSource());
        MasterControllersTable masterControllersTable = new MasterControllersTable(dataStore.getDataSource());
        TaskRunsTable taskRunsTable = new TaskRunsTable(dataStore.getDataSource());
        McDescriptor mcDescriptor = masterControllersTable.get(masterControllerId);
        if (mcDescriptor == null)
        {
            writeStatusRowContent(sb,
                                  "FSS id", benchmarkTextStatus, "n/a in database");
            return;
        }

        // Shell statuses are read for the controller and then filtered to those whose controller
        // id equals the requested one exactly.
        ObsoleteFssStatus[] statuses = ObsoleteFssStatus.clasz.newArrayFromWhere(
            ObsoleteFssStatus.getFssStatus(mcDescriptor, fssTable, fssStatusTable,
                                           fssResourcesTable, fssGroupsTable, taskRunsTable, true),
            status -> status.getMcId().equals(masterControllerId));
        if (statuses.length == 0)
            writeStatusRowContent(sb, "FSS id",
                                  benchmarkTextStatus, "n/a in LocalDataStore");
        for (ObsoleteFssStatus status : statuses)
        {
            String liveStatus = "";
            String fssId = status.getFssId();
            if (status.isAlive())
                liveStatus = benchmarkTextStatus;
            else
                liveStatus = "Down";
            String name = fssId + itemTextStatus;
            writeStatusRowContent(sb, name, benchmarkTextStatus, liveStatus);
            // The size row shows the whole data store size, so it repeats the same value under
            // every shell.
            writeStatusRowContent(sb, itemTextSize,
                                  benchmarkTextSize, getDataStoreSize(dataStore));
        }
    }

    /**
     * Returns the data source size in whole megabytes, using integer division by 1,048,576. For
     * example, 5,000,000 bytes gives "4 Mb". A negative size or an SQLException gives an empty
     * string.
     */
    private static String getDataStoreSize(final DataStore dataStore)
    {
        try
        {
            long size = dataStore.getDataSource().getSize();
            if (size < 0)
                return "";
            else
                return String.valueOf(size / 1048576 + (" Mb"));
        }
        catch (SQLException ex)
        {
            return "";
        }
    }

    /**
     * Writes the header used by every sub-type without its own layout: item and benchmark unless
     * output fields only, then the status header, then the extra field headers. With two header
     * rows, a second row carries the status sub-headers.
     */
    private void writeTableHeaderRegular(final StringBuilder sb, final boolean showOutputFieldsOnly)
    {
        sb.append("<tr>");
        if (!showOutputFieldsOnly)
        {
            writeTableHeaderCell(sb, itemHeader, nrOfHeaderRows, 0);
            writeTableHeaderCell(sb, benchmarkHeader, nrOfHeaderRows, 0);
        }
        writeTableHeaderCell(sb, statusHeader, 0, statusHeaderSplit);
        if (extraOutputHeaderCount > 0)
            for (int i = 0; i < extraOutputHeaderCount; ++i)
                writeTableHeaderCell(sb, extraOutputFieldHeader[i], 0, 0);
        sb.append("</tr>\n");
        if (nrOfHeaderRows > 1)
        {
            sb.append("<tr>");
            for (int i = 0; i < statusHeaderSplit; ++i)
                writeTableHeaderCell(sb, statusSubHeader[i], 0, 0);
            sb.append("</tr>\n");
        }
    }

    /**
     * Writes one header cell; rowspan and colspan are written only for values above 1, so passing
     * 0 or 1 gives a plain single cell.
     */
    private static void writeTableHeaderCell(final StringBuilder sb,
                                             final String text, final int rowSpan, final int colSpan)
    {
        sb.append("<th");
        if (rowSpan > 1)
        {
            sb.append(" rowspan=");
            sb.append(rowSpan);
        }
        if (colSpan > 1)
        {
            sb.append(" colspan=");
            sb.append(colSpan);
        }
        sb.append('>');
        sb.append(text);
        sb.append("</th>");
    }

    private void writeTableCaption(final StringBuilder sb, final String masterControllerId)
    {
        sb.append("<caption>");
        sb.append(tableTitle);
        sb.append(" - " + masterControllerId);
        sb.append("</caption>\n");
    }

    private void writeTableStart(final StringBuilder sb)
    {
        sb.append("<table id=");
        sb.append(tableStyle);
        sb.append("_systemstatus>\n");
    }

    /**
     * Maps the stored numeric log level to a log4j level name; any number not listed gives an
     * empty string.
     */
    private static String convertLogLevelNumberToName(int logLevel)
    {
        switch (logLevel)
        {
            case 10000:
                return Level.DEBUG.toString();
            case 20000:
                return Level.INFO.toString();
            case 30000:
                return Level.ERROR.toString();
            case 40000:
                return Level.FATAL.toString();
            case 50000:
                return Level.DEBUG.toString();
            default:
                return "";
        }
    }

    /**
     * Returns the id of the first controller whose status is not null, in the order the table
     * returns them, or "none" when there is none.
     */
    private String getMcId() throws Exception
    {
        MasterControllersTable masterControllersTable = new MasterControllersTable(dataStore.getDataSource());
        for (ObsoleteMcStatus status : masterControllersTable.getMcStatus())
            if (status != null)
                return status.getMcId();
        return "none";
    }

    /**
     * Maps a run status to display text; statuses not listed give an empty string.
     */
    private static String getTaskRunStatusDescription(TaskRunStatus status)
    {
        switch (status)
        {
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
