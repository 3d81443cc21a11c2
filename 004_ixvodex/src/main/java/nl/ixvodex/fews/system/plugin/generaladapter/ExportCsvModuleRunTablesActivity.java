/*
 * Exports one module run table to a CSV file. It collects the data store's run tables that match
 * the configured module instance id and, optionally, the display name. From those it picks the one
 * with the latest approval time and serializes it in the configured charset. It then sets the
 * file's creation and modification time to the table's creation time. When onFailWarnAndContinue
 * is set, failures during the export are logged as warnings instead of stopping the run. The two
 * configuration checks before the try block always throw.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ExportCsvModuleRunTablesActivityComplexType;
import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.ModuleRunTable;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.dataExport.ModuleRunTableTextCsvSerializer;
import nl.ixvodex.util.io.LineWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportCsvModuleRunTablesActivity extends ExportActivity {

    private static final Logger log = LogManager.getLogger();

    private final String exportFile;
    private final CharsetEnumStringType charSet;
    private final String moduleInstanceId;
    private final String displayName;
    /**
     * When true, an exception thrown inside run's try block is logged as a warning and swallowed.
     * Errors from the configuration checks above it are still thrown.
     */
    private final boolean onFailWarnAndContinue;

    public ExportCsvModuleRunTablesActivity(final ExportCsvModuleRunTablesActivityComplexType complexType, final GeneralAdapter generalAdapter) throws Exception {
        super(complexType.getDescription(), generalAdapter);
        exportFile = complexType.getExportFile();
        charSet = complexType.getCharset();
        moduleInstanceId = complexType.getModuleInstanceId();
        displayName = complexType.getDisplayName();
        onFailWarnAndContinue = complexType.getOnFailWarnAndContinue();
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFile);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.CSV_MODULE_RUN_TABLE;
    }

    @Override
    public void run() throws Exception {
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        // These checks sit outside the try block, so a missing export file or module instance id
        // is always fatal, whatever onFailWarnAndContinue says.
        if (exportFile == null) throw new GeneralAdapterException("Config.Error: exportFile not specified for ExporCSVModuleRunTable activity !");
        if (moduleInstanceId == null) throw new GeneralAdapterException("Config.Error: ModuleInstanceID not specified for ExporCSVModuleRunTable activity !");

        try {

            // The module instance id is known to be non-null here, so only displayName can act as
            // a match-all wildcard.
            final List<ModuleRunTable> moduleRunTables = getCurrentModuleRunTables(generalAdapter.getDataStore(), moduleInstanceId, displayName);
            // Finding no matching table is raised as an error inside the try. With
            // onFailWarnAndContinue set, it therefore becomes only a warning and no file is
            // written.
            if ((moduleRunTables == null) || (moduleRunTables.size() == 0)) {
                throw new GeneralAdapterException(String.format("GA.ExportCsvModuleRunTables.Failed: Module run Table '%s (%s)' does not exist !", moduleInstanceId, displayName));
            }

            final ModuleRunTable moduleRunTable = getMostRecentRunTable(moduleRunTables);
            final ModuleRunTableTextCsvSerializer moduleRunTableTextCsvSerializer = new ModuleRunTableTextCsvSerializer(generalAdapter.getTimeZone());

            // The charset is resolved by the enum's string form. A missing charset setting fails
            // inside the try and so follows onFailWarnAndContinue.
            try (final LineWriter lineWriter = new LineWriter(getExportFile(), Charset.forName(charSet.toString()))) {
                moduleRunTableTextCsvSerializer.serialize(moduleRunTable, lineWriter, exportFile);
            }

            // The timestamps are set only after the writer is closed. If they were set while it
            // was still open, flushing on close could reset the modification time.
            setFileCreationTime(getExportFile().getAbsolutePath(), moduleRunTable.getCreationTime());

        } catch (Exception e) {
            if (onFailWarnAndContinue) {
                // Only the exception message is logged, not the stack trace, and run then returns
                // normally.
                log.warn("Failed to export Module Run Table to Csv file {} ({})", exportFile, e.getMessage());
            } else {
                throw e;
            }
        }
    }

    private void setFileCreationTime(String filePath, long fileCreationTime) throws IOException {
        final Path path = Paths.get(filePath);
        final FileTime fileTime = FileTime.fromMillis(fileCreationTime);
        Files.setAttribute(path, "creationTime", fileTime);
        // Both timestamps get the same instant, taken as epoch milliseconds from the table's
        // creation time.
        Files.setAttribute(path, "lastModifiedTime", fileTime);
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // One CSV per run, so the activity never repeats per ensemble member.
        return false;
    }

    private static List<ModuleRunTable> getCurrentModuleRunTables(final DataStore dataStore, final String moduleInstanceId, final String displayName) {
        final List<ModuleRunTable> moduleRunTables = new ArrayList<>();

        dataStore.getRuns().getModuleRunTables().forEach(moduleRunTable -> {
            // A null filter value matches every table. A non-null value must equal the table's
            // field exactly.
            if (moduleInstanceId != null && !moduleRunTable.getModuleInstanceId().equals(moduleInstanceId)) return;
            if (displayName != null && !moduleRunTable.getName().equals(displayName)) return;
            moduleRunTables.add(moduleRunTable);
        });

        return moduleRunTables;
    }

    private static ModuleRunTable getMostRecentRunTable(final List<ModuleRunTable> moduleRunTables) {
        ModuleRunTable mostRecentModuleRunTable = null;
        // Starting below every real time makes the first table the initial pick. The strict
        // comparison keeps the earliest of equal times; for example, approvals 5, 9 and 9 select
        // the first table with 9.
        long latestApprovalTime = Long.MIN_VALUE;
        for (ModuleRunTable moduleRunTable : moduleRunTables) {
            final TaskRunDescriptor taskRunDescriptor = moduleRunTable.getTaskRunDescriptor();
            if (taskRunDescriptor.getApprovedTime() > latestApprovalTime) {
                mostRecentModuleRunTable = moduleRunTable;
                latestApprovalTime = taskRunDescriptor.getApprovedTime();
            }
        }
        return mostRecentModuleRunTable;
    }
}
