/*
 * Writes a PI run file telling an external model its run period, time zero, time zone, log level,
 * work directory, diagnostics file and properties. The run file also lists the files the adapter
 * exports to the model as inputs and the files it will import back as outputs. Properties are read
 * once in the constructor, where duplicate keys are renamed rather than dropped. Tags in string
 * values are resolved again on every run. Each date written is shifted by the adapter's external
 * time shift, while clamping time zero into the run period uses the unshifted times.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.castor.ExportRunFileActivityComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiLogLevel;
import nl.ixvodex.fews.pi.PiRunFileWriter;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportRunFileActivity extends ExportActivity {
    private final static Logger log = LogManager.getLogger();
    private final String exportFileName;
    /**
     * Not final because applyOHDDebugHack may replace it with a rebuilt set.
     */
    private Properties properties;

    public ExportRunFileActivity(final ExportRunFileActivityComplexType runFile, GeneralAdapter generalAdapter) throws Exception {
        super(runFile.getDescription(), generalAdapter);
        exportFileName = runFile.getExportFile();
        // One counter serves the whole key callback below, so it counts occurrences across all
        // keys of this run file.
        ObjectCounter counter = Clasz.objects.newCounter(1);
        properties = CastorUtils.createPropertiesFromCastor(runFile.getProperties(), Properties.NONE, generalAdapter.getConfigFile(), key -> decorateDuplicateKey(counter, key));
        applyOHDDebugHack();
    }

    /**
     * The first occurrence keeps its key; for example, a second "a" becomes "$a@!#2" and a third
     * becomes "$a@!#3", so every value survives with a distinct key.
     */
    private static String decorateDuplicateKey(ObjectCounter counter, String key) {
        int count = counter.increment(key);
        return count == 1 ? key : "$" + key + "@!#" + count; // we don't expect properties starting with $ so we can use them to identify our double key
    }

    @Override
    public void run() throws Exception {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        File exportFile = getExportFile();
        generalAdapter.ensureDirExists(exportFile.getParentFile());
        try (PiRunFileWriter writer = new PiRunFileWriter(exportFile)) {
            // The adapter's PI version is used only when it is not lower than the writer's own
            // version, so the written version is never lowered.
            if (generalAdapter.getPiVersion().getIntId() >= writer.getVersion().getIntId()) {
                writer.setVersion(generalAdapter.getPiVersion());
            }
            // The log level written follows this class's logger level name.
            writer.setLogLevel(PiLogLevel.valueOf(log.getLevel().toString()));
            writer.setTimeZone(generalAdapter.getTimeZone());
            long time0 = generalAdapter.getTaskRunDescriptor().getTime0();
            long startTime;
            long endTime;
            Period runPeriod = GeneralAdapterUtils.determineRunPeriod(generalAdapter, time0);
            startTime = runPeriod.getStartTime();
            // Time zero is clamped into the run period. Example: with a period from 10:00 to
            // 20:00, a time zero of 05:00 becomes 10:00 and one of 23:00 becomes 20:00.
            time0 = startTime > time0 ? startTime : time0;
            writer.setStartDateTime(new Date(startTime + generalAdapter.getExternalTimeShift()));
            endTime = runPeriod.getEndTime();
            time0 = endTime < time0 ? endTime : time0;
            writer.setEndDateTime(new Date(endTime + generalAdapter.getExternalTimeShift()));
            writer.setTime0(new Date(time0 + generalAdapter.getExternalTimeShift()));
            writer.setWorkDir(generalAdapter.getWorkDir());
            writer.setOutputDiagnosticFile(getGeneralAdapter().getDiagnosticFile());
            writer.setProperties(getPropertiesReplaceTags());
            // Export activities become the model's input files and import activities its output
            // files.
            addExportFiles(writer);
            addImportFiles(writer);
            long lastObsTime = getGeneralAdapter().getTaskRunDescriptor().getRunTime().getLastObservationTime();
            // Long.MIN_VALUE means no last observation time is known; otherwise it is capped at
            // the run's end time before shifting.
            if (lastObsTime != Long.MIN_VALUE) {
                writer.setLastObservationDateTime(new Date(Math.min(lastObsTime, endTime) + generalAdapter.getExternalTimeShift()));
            }
        }
    }

    /**
     * Builds a new property set in the same key order, resolving tags only in STRING values and
     * copying other types as they are; an unknown type throws.
     */
    private Properties getPropertiesReplaceTags() {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        Properties.Builder builder = new Properties.Builder();
        for (int i = 0, size = properties.size(); i < size; i++) {
            String key = properties.getKey(i);
            switch (properties.getType(i)) {
                case STRING:
                    builder.addString(key, generalAdapter.resolveTags(properties.getString(i)));
                    break;
                case INT:
                    builder.addInt(key, properties.getInt(i));
                    break;
                case FLOAT:
                    builder.addFloat(key, properties.getFloat(i));
                    break;
                case DOUBLE:
                    builder.addDouble(key, properties.getDouble(i));
                    break;
                case BOOLEAN:
                    builder.addBoolean(key, properties.getBool(i));
                    break;
                case DATE_TIME:
                    builder.addDateTime(key, properties.getDateTime(i));
                    break;
                default:
                    throw new RuntimeException("unknown switch");
            }
        }
        return builder.build();
    }

    private void addImportFiles(PiRunFileWriter writer) throws Exception {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        List<ImportActivity> importFiles = generalAdapter.getImportActivities();
        writer.setOutputDiagnosticFile(generalAdapter.getDiagnosticFile());
        for (int i = 0, size = importFiles.size(); i < size; i++) {
            ImportActivity importActivity = importFiles.get(i);
            File importFile = importActivity.getImportFile();
            // Each import type maps to its output file list; a state entry is added only when its
            // file is not null, and types not listed are ignored.
            switch (importActivity.getImportFileType()) {
                case TIME_SERIES:
                    writer.getOutputTimeSeriesFiles().add(importFile);
                    break;
                case LONGITUDINAL_PROFILE:
                    writer.getOutputLongitudinalProfilesFiles().add(importFile);
                    break;
                case MAP_STACK:
                    writer.getOutputMapStackFiles().add(importFile);
                    break;
                case NETCDF:
                    writer.getOutputNetcdfFiles().add(importFile);
                    break;
                case STATE:
                    if (importFile != null) {
                        writer.getOutputStateDescriptionFiles().add(importFile);
                    }
                    break;
                case CSV_MODULE_RUN_TABLE:
                    writer.getOutputCsvModuleRunTableFiles().add(importFile);
                    break;
            }
        }

    }

    private void addExportFiles(PiRunFileWriter writer) {
        List<ExportActivity> exportFiles = getGeneralAdapter().getExportActivities();
        for (int i = 0, size = exportFiles.size(); i < size; i++) {
            ExportActivity exportActivity = exportFiles.get(i);
            File exportFile = exportActivity.getExportFile();
            // Skipped export activities are not listed; state entries need a file, and types not
            // listed are ignored.
            if (!exportActivity.isSkipped()) {
                switch (exportActivity.getExportFileType()) {
                    case TIME_SERIES:
                        writer.getInputTimeSeriesFiles().add(exportFile);
                        break;
                    case LONGITUDINAL_PROFILE:
                        writer.getInputLongitudinalProfilesFiles().add(exportFile);
                        break;
                    case MAP_STACK:
                        writer.getInputMapStackFiles().add(exportFile);
                        break;
                    case NETCDF:
                        writer.getInputNetcdfFiles().add(exportFile);
                        break;
                    case STATE:
                        if (exportFile != null) {
                            writer.getInputStateDescriptionFiles().add(exportFile);
                        }
                        break;
                    case RATING_CURVE:
                        writer.getInputRatingCurveFiles().add(exportFile);
                        break;
                    case PI_TABLES:
                        writer.getInputPiTablesFiles().add(exportFile);
                        break;
                    case PARAMETER:
                        writer.getInputParameterFiles().add(exportFile);
                        break;
                    case SHAPE:
                        writer.getInputShapeFiles().add(exportFile);
                        break;
                    case CSV:
                        writer.getInputLocationAttributCsvFiles().add(exportFile);
                        break;
                }
            }
        }
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    @Override
    public File getExportFile() {
        // The configured name is resolved by the adapter each time it is called.
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.RUN_FILE;
    }

    @Override
    public String toString() {
        ArrayList<Object> list = new ArrayList<>(4);
        list.add("ExportRunFileActivity:");
        list.add(getExportFile());
        list.add(super.toString());
        return TextUtils.join(list, ' ');
    }

    /**
     * When debug logging is enabled and an INT property print_debug_info equals 0, it is rebuilt
     * with the value 1 and placed first, and the other properties follow. Every other case leaves
     * the properties untouched.
     */
    private void applyOHDDebugHack() {
        if (properties.isEmpty())
            return;
        if (!log.isDebugEnabled())
            return;

        log.debug((String) null);
        int index = properties.indexOf("print_debug_info");
        if (index == -1) {
            return;
        }
        if (properties.getType(index) != PropertyType.INT) {
            return;
        }
        if (properties.getInt(index) != 0) {
            return;
        }
        properties = new Properties.Builder().addInt("print_debug_info", 1).addWhenKeyNotExists(properties).build();
    }
}
