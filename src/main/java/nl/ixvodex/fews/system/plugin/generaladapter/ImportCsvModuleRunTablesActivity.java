/*
 * Imports a CSV file as a module run table. A table description in config is turned into column
 * types, display names and date formats, and the CSV is converted to a dbz table in memory. The
 * bytes are then stored in the data store's module run tables under the current task run, module
 * instance and ensemble. The activity runs once, not per ensemble member, and may skip a missing
 * file with a warning.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.CsvColumnComplexType;
import nl.ixvodex.fews.castor.CsvTableMetadataComplexType;
import nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoice;
import nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.DateTimeCsvColumnComplexType;
import nl.ixvodex.fews.castor.ImportCsvModuleRunTablesActivityComplexType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunTables;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.generaladapter.csvimport.CsvImportConfiguration;
import nl.ixvodex.fews.system.plugin.generaladapter.csvimport.CsvToDbzConverter;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.DBaseColumnType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportCsvModuleRunTablesActivity extends ImportActivity {

    private static final Logger log = LogManager.getLogger();

    private final String csvImportFile;
    private final String displayName;
    private final Charset csvCharSet;
    /**
     * Column definitions from config; may be null, in which case no column mappings are set.
     */
    private final CsvTableMetadataComplexType csvTableMetaDate;
    private final TimeZone timeZone;
    /**
     * When true, a missing import file only produces a warning and the run ends early.
     */
    private final boolean onFailWarnAndContinue;

    public ImportCsvModuleRunTablesActivity(final ImportCsvModuleRunTablesActivityComplexType config,
                                            final GeneralAdapter generalAdapter) throws Exception {
        super(config.getDescription(), generalAdapter);

        this.displayName = config.getDisplayName();
        this.csvImportFile = config.getImportFile();
        this.csvTableMetaDate = config.getTable();
        this.timeZone = generalAdapter.getTimeZone();
        this.onFailWarnAndContinue = config.getOnFailWarnAndContinue();
        // Any failure to resolve the configured charset, including a missing setting, falls back
        // to ISO-8859-1.
        Charset tmp = null;
        try{
            tmp = Charset.forName(config.getCharset().toString());
        }catch (Exception e) {
            tmp = StandardCharsets.ISO_8859_1;
        }
        this.csvCharSet = tmp;
    }

    @Override
    public void run() throws Exception {
        log.debug("run started");

        // Only the warn-and-continue case returns here; otherwise the run goes on to the
        // conversion below.
        if (!getImportFile().exists()) {
            if (onFailWarnAndContinue) {
                log.warn("ImportCsvModuleRunTablesActivity: configured importFile %s doesn't exist",
                        getImportFile().getAbsolutePath());
                return;
            }
        }

        GeneralAdapter generalAdapter = getGeneralAdapter();
        TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
        Ensemble ensemble = generalAdapter.getEnsemble();
        ModuleInstanceDescriptor moduleInstanceDescriptor = generalAdapter.getModuleInstanceDescriptor();
        final CsvImportConfiguration configuration = determineColumnMappings();

        // The whole dbz output is buffered in memory. The CSV is read in the configured charset
        // and text is written as UTF-8. The stream is closed only after the table has been added
        // and flushed.
        try (ChunkedByteArrayOutputStream byteArrayOutputStream = new ChunkedByteArrayOutputStream()) {
            CsvToDbzConverter.convertCsvToDbz(this.getImportFile(), csvCharSet, StandardCharsets.UTF_8, byteArrayOutputStream, configuration);
            // Falls back to the import file's name when no display name is configured; tags are
            // resolved in either case.
            String displayName = this.displayName == null ? this.getImportFile().getName() : this.displayName;

            displayName = getGeneralAdapter().resolveTags(displayName);

            final ModuleRunTables moduleRunTables = generalAdapter.getDataStore().getRuns().getModuleRunTables();
            moduleRunTables.add(taskRunDescriptor, moduleInstanceDescriptor, ensemble, byteArrayOutputStream.toByteArray(), displayName);
            moduleRunTables.flush();
        }
        log.debug("run finished");
    }

    @Override
    public File getImportFile() {
        File file = getGeneralAdapter().resolveImportFile(csvImportFile);
        return new File(getGeneralAdapter().resolveTags(file.getAbsolutePath()));
    }

    @Override
    public FileType getImportFileType(){
        return FileType.CSV_MODULE_RUN_TABLE;
    }

    public boolean getExportPlaceholder(){
        return false;
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        return false;
    }

    @Override
    public String toString() {
        final List<Object> args = new ArrayList<>(3);
        args.add("ImportCsvModuleDataActivity:");
        // Fails fast if no import file is configured, since the file is part of the text.
        if (csvImportFile == null) {
            throw new IllegalStateException("this.csvImportFile not initialized.");
        }
        args.add(getImportFile());
        args.add(super.toString());
        return TextUtils.join(args.toArray(), ' ');
    }

    /**
     * Turns the table config into the converter's per-column settings, keyed by column name.
     * LinkedHashMaps keep the columns in config order. Null choices and items are skipped. One
     * item can define several column kinds, and a later put for the same name replaces an earlier
     * one, so the last definition of a name wins. Date formats are made only for date-time columns
     * that give a pattern. They use the adapter's time zone and US locale, so month and day names
     * are parsed in English.
     */
    private CsvImportConfiguration determineColumnMappings() {
        final Map<String, DBaseColumnType> columnTypeMapping = new LinkedHashMap<>();
        final Map<String, String> displayNameMapping = new LinkedHashMap<>();
        final Map<String, FastDateFormat> dateFormatMapping = new LinkedHashMap<>();

        if (csvTableMetaDate == null) {
            return new CsvImportConfiguration(columnTypeMapping, displayNameMapping, dateFormatMapping);
        }

        for (int index = 0; index < csvTableMetaDate.getCsvTableMetadataComplexTypeChoiceCount(); index++) {
            final CsvTableMetadataComplexTypeChoice csvTableMetadataComplexTypeChoice = csvTableMetaDate.getCsvTableMetadataComplexTypeChoice(index);

            if (csvTableMetadataComplexTypeChoice == null) {
                continue;
            }

            final CsvTableMetadataComplexTypeChoiceItem choiceItem = csvTableMetadataComplexTypeChoice.getCsvTableMetadataComplexTypeChoiceItem();

            if (choiceItem == null) {
                continue;
            }

            final DateTimeCsvColumnComplexType dateTimeColumn = choiceItem.getDateTimeColumn();
            if (dateTimeColumn != null) {
                columnTypeMapping.put(dateTimeColumn.getName(), DBaseColumnType.TIME_STAMP);
                if (dateTimeColumn.getDisplayName() != null) {
                    displayNameMapping.put(dateTimeColumn.getName(), dateTimeColumn.getDisplayName());
                }

                if (dateTimeColumn.getPattern() != null) {
                    final FastDateFormat fastDateFormat = FastDateFormat.getInstance(dateTimeColumn.getPattern(), timeZone, Locale.US, null);
                    dateFormatMapping.put(dateTimeColumn.getName(), fastDateFormat);
                }
            }

            final CsvColumnComplexType stringColumn = choiceItem.getStringColumn();
            if (stringColumn != null) {
                columnTypeMapping.put(stringColumn.getName(), DBaseColumnType.CHARACTER);
                if (stringColumn.getDisplayName() != null) {
                    displayNameMapping.put(stringColumn.getName(), stringColumn.getDisplayName());
                }
            }

            final CsvColumnComplexType doubleColumn = choiceItem.getDoubleColumn();
            if (doubleColumn != null) {
                columnTypeMapping.put(doubleColumn.getName(), DBaseColumnType.DOUBLE);
                if (doubleColumn.getDisplayName() != null) {
                    displayNameMapping.put(doubleColumn.getName(), doubleColumn.getDisplayName());
                }
            }

            final CsvColumnComplexType integerColumn = choiceItem.getIntegerColumn();
            if (integerColumn != null) {
                columnTypeMapping.put(integerColumn.getName(), DBaseColumnType.NUMERIC);
                if (integerColumn.getDisplayName() != null) {
                    displayNameMapping.put(integerColumn.getName(), integerColumn.getDisplayName());
                }
            }

            final CsvColumnComplexType booleanColumn = choiceItem.getBooleanColumn();
            if (booleanColumn != null) {
                columnTypeMapping.put(booleanColumn.getName(), DBaseColumnType.LOGICAL);
                if (booleanColumn.getDisplayName() != null) {
                    displayNameMapping.put(booleanColumn.getName(), booleanColumn.getDisplayName());
                }
            }
        }

        return new CsvImportConfiguration(columnTypeMapping, displayNameMapping, dateFormatMapping);
    }
}
