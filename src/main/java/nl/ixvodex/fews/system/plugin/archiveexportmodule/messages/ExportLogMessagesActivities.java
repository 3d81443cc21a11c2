package nl.ixvodex.fews.system.plugin.archiveexportmodule.messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.fews.castor.ExportLogMessagesActivityComplexType;
import nl.ixvodex.fews.castor.LogMessagesExportActivitiesComplexType;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes the log messages of one export period: per configured activity (area, event codes, log level) the log
 * entries of the period with one of the event codes (all without codes) at the level or higher (all without a
 * level), except the forecaster notes that ForecasterNotes.txt holds, as LogMessages.txt in the messages folder of that area and the period's first day, in the columns of the
 * forecaster notes (ForecasterNoteWriter), oldest first. An activity without entries in the period writes no file.
 */
public class ExportLogMessagesActivities {
    private static final Logger log = LogManager.getLogger();
    public static final String FILENAME = "LogMessages.txt";

    private final ExportLogMessagesActivityComplexType[] activities;
    private final LogEntriesTable logEntriesTable;
    private final File archiveFolder;
    private final Set<String> forecasterNoteAreaIds;

    private ExportLogMessagesActivities(ExportLogMessagesActivityComplexType[] activities, LogEntriesTable logEntriesTable, File archiveFolder, String[] forecasterNoteAreaIds) {
        this.activities = activities;
        this.logEntriesTable = logEntriesTable;
        this.archiveFolder = archiveFolder;
        this.forecasterNoteAreaIds = new HashSet<>(Arrays.asList(forecasterNoteAreaIds));
    }

    /**
     * @param forecasterNoteAreaIds the areas of the forecaster notes activities (ForecasterNotesWriter.getAreaIds), none without them
     */
    public static ExportLogMessagesActivities createFromCastor(LogMessagesExportActivitiesComplexType complexType, LogEntriesTable logEntriesTable, File archiveFolder, String[] forecasterNoteAreaIds) {
        return new ExportLogMessagesActivities(complexType.getLogMessagesExportActivity(), logEntriesTable, archiveFolder, forecasterNoteAreaIds);
    }

    public void exportLogMessages(Period period) throws Exception {
        for (ExportLogMessagesActivityComplexType activity : activities) {
            Set<String> eventCodes = new HashSet<>(Arrays.asList(activity.getEventCode()));
            Level level = activity.getLogLevel() == null ? null : Level.toLevel(activity.getLogLevel().toString());
            // The notes that ForecasterNotes.txt holds (log type 5 with XML fields and an area of a forecaster notes
            // activity, LogEntriesTable.getForecasterNotes) are left out: the import reads both files.
            LogEntry[] entries = logEntriesTable.getLogEntries(period, eventCodes, level).stream().filter(entry -> entry.getSynchLevel() != 5
                    || !LogEntriesTable.isXmlClobRequired(entry) || !forecasterNoteAreaIds.contains(entry.getAreaId())).toArray(LogEntry[]::new);
            if (entries.length == 0) continue;
            Arrays.sort(entries, Comparator.comparingLong(LogEntry::getCreationTime));
            write(entries, ArchiveUtil.getMessagesExportFolder(archiveFolder, period.getStartTime(), activity.getAreaId()));
        }
    }

    private static void write(LogEntry[] entries, File dir) throws Exception {
        if (!dir.exists() && !dir.mkdirs()) throw new Exception("Could not create directory " + dir);
        File file = new File(dir, FILENAME);
        log.info("writing file " + file.getAbsolutePath());
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(ForecasterNoteWriter.getHeaderLine() + "\n");
            for (LogEntry entry : entries) {
                writer.write(TextUtils.replaceAll(ForecasterNoteWriter.getLine(entry), "\n", "\\n") + "\n");
            }
        }
    }
}
