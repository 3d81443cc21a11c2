/*
 * Writes one module run table to a CSV file. Among the current run tables that match the
 * configured module instance id, and the display name if one is set, it picks the one with the
 * latest approved time and serializes it in the adapter's time zone and the configured charset.
 * The checks for export file and module instance id happen before the try block, so they throw
 * even when onFailWarnAndContinue is set. Any failure inside the try, including a missing table,
 * becomes a warning when that flag is set.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.nio.charset.Charset;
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
    private final boolean onFailWarnAndContinue;

    public ExportCsvModuleRunTablesActivity(ExportCsvModuleRunTablesActivityComplexType xmlExportActivity, GeneralAdapter generalAdapter)
            throws Exception {
        super(xmlExportActivity.getDescription(), generalAdapter);

        this.exportFile = xmlExportActivity.getExportFile();
        this.charSet = xmlExportActivity.getCharset();
        this.moduleInstanceId = xmlExportActivity.getModuleInstanceId();
        this.displayName = xmlExportActivity.getDisplayName();
        this.onFailWarnAndContinue = xmlExportActivity.getOnFailWarnAndContinue();
    }

    /* ==================================================================================================================================================================
     * public interface Activity
     * ================================================================================================================================================================== */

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
        GeneralAdapter generalAdapter = getGeneralAdapter();

        // These checks sit outside the try, so a missing export file or module instance id always
        // fails the run.
        if (exportFile == null) {
            throw new GeneralAdapterException("Config.Error: exportFile not specified for ExporCSVModuleRunTable activity !");
        }
        if (moduleInstanceId == null) {
            throw new GeneralAdapterException("Config.Error: ModuleInstanceID not specified for ExporCSVModuleRunTable activity !");
        }

        try {
            // moduleInstanceId is non-null by this point. A null displayName matches tables of any
            // name.
            List<ModuleRunTable> moduleRunTables = getCurrentModuleRunTables(generalAdapter.getDataStore(), moduleInstanceId, displayName);
            if (moduleRunTables.isEmpty()) {
                // A missing table is thrown inside the try, so with onFailWarnAndContinue it is
                // only logged.
                throw new GeneralAdapterException(String.format("GA.ExportCsvModuleRunTables.Failed: Module run Table '%s (%s)' does not exist !", moduleInstanceId, displayName));
            }

            ModuleRunTableTextCsvSerializer serializer = new ModuleRunTableTextCsvSerializer(generalAdapter.getTimeZone());
            // The charset comes from the configured enum's string form. The try-with-resources
            // block closes the writer even when serialization fails.
            try (LineWriter writer = new LineWriter(getExportFile(), Charset.forName(charSet.toString()))) {
                serializer.serialize(getMostRecentRunTable(moduleRunTables), writer, exportFile);
            }
        } catch (Exception e) {
            if (!onFailWarnAndContinue) {
                throw e;
            }
            // The warning records the export file name and the exception message only, and the
            // method then returns normally.
            log.warn("Failed to export Module Run Table to Csv file {} ({})", exportFile, e.getMessage());
        }
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // This export never repeats per ensemble member.
        return false;
    }

    /**
     * Each null filter matches every table. The result keeps the order in which the data store
     * returns its current tables.
     */
    private static List<ModuleRunTable> getCurrentModuleRunTables(DataStore dataStore, String moduleInstanceId, String displayName) {
        List<ModuleRunTable> result = new ArrayList<ModuleRunTable>();

        // get all current ModuleRunTables matching the module instance id and display name
        for (ModuleRunTable moduleRunTable : dataStore.getRuns().getModuleRunTables().getCurrentModuleRunTables()) {
            if ((moduleInstanceId == null || moduleRunTable.getModuleInstanceId().equals(moduleInstanceId)) && (displayName == null || moduleRunTable.getName().equals(displayName))) {
                result.add(moduleRunTable);
            }

        }
        return result;
    }

    /**
     * The comparison is strictly greater, so among equal approved times the first table in list
     * order wins. For times 5, 9, 9 the second table is chosen. If every approved time equals
     * Long.MIN_VALUE, null is returned.
     */
    private static ModuleRunTable getMostRecentRunTable(List<ModuleRunTable> moduleRunTables) {
        ModuleRunTable mostRecentRunTable = null;
        long highestApprovedTime = Long.MIN_VALUE;
        for (ModuleRunTable moduleRunTable : moduleRunTables) {
            TaskRunDescriptor taskRunDescriptor = moduleRunTable.getTaskRunDescriptor();
            if (taskRunDescriptor.getApprovedTime() > highestApprovedTime) {
                mostRecentRunTable = moduleRunTable;
                highestApprovedTime = taskRunDescriptor.getApprovedTime();
            }
        }
        return mostRecentRunTable;
    }
}
