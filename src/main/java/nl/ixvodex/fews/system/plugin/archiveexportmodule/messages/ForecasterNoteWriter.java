/*
 * Writes forecaster log entries as a tab-separated text file named ForecasterNotes.txt, with one
 * header line followed by one line per entry. getLine and getHeaderLine build the same thirteen
 * columns in the same order, and the private toString overloads turn unset values into empty
 * cells. An instance only holds an area id taken from castor configuration, while the writing
 * itself is static.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecasterNoteWriter
{
    private final String areaId;
    private static final Logger log = LogManager.getLogger();
    public static final String FILENAME = "ForecasterNotes.txt";

    public ForecasterNoteWriter(String areaId)
    {
        this.areaId = areaId;
    }

    /**
     * Creates the folder when needed and replaces any earlier content, since FileWriter opens the
     * file without append; an empty entries array gives a file with only the header line.
     */
    public static void write(LogEntry[] entries, File dir) throws Exception
    {
        if (!dir.exists())
        {
            if (!dir.mkdirs())
            {
                throw new Exception("Could not create directory " + dir);
            }
        }

        final File file = new File(dir, FILENAME);
        log.info("writing file " + file.getAbsolutePath());
        if (!file.exists())
        {
            if (!file.createNewFile())
            {
                throw new Exception("Could not create file " + file);
            }
        }
        try (FileWriter out = new FileWriter(file);
             BufferedWriter writer = new BufferedWriter(out))
        {
            writer.write(getHeaderLine() + "\n");
            for (int i = 0; i < entries.length; i++)
            {
                // Newlines inside an entry become the two characters backslash and n, so each
                // entry stays on one line of the file.
                writer.write(TextUtils.replaceAll(getLine(entries[i]), "\n", "\\n") + "\n");
            }
        }
    }

    public String getAreaId()
    {
        return areaId;
    }

    public static ForecasterNoteWriter createFromCastor(ForecasterNotesExportActivityComplexType archiveWriterComplexType)
    {
        return new ForecasterNoteWriter(archiveWriterComplexType.getAreaId());
    }

    public static String getLine(LogEntry logEntry)
    {
        // The column order must match getHeaderLine; the level is written as the int that
        // LogEntriesTable maps it to.
        final Object[] objects = {
                toString(logEntry.getId()),
                toString(logEntry.getDecoratedTaskRunId()),
                toString(logEntry.getModuleInstanceId()),
                toString(logEntry.getSynchLevel()),
                toString(logEntry.getCreationTime()),
                toString(LogEntriesTable.toIntLevel(logEntry.getLevel())),
                toString(logEntry.getEventCode()),
                toString(logEntry.getUserId()),
                toString(logEntry.getTopologyNodeId()),
                toString(logEntry.getAreaId()),
                toString(logEntry.getTemplateId()),
                toString(logEntry.getEventTime()),
                toString(logEntry.getMessage())
        };
        return TextUtils.join(objects, '\t', (char) 0);
    }

    private static String toString(final int value)
    {
        // MIN_VALUE marks an unset number and becomes an empty cell, so an unset id leaves two
        // tabs in a row.
        if (value == Integer.MIN_VALUE) return "";
        return Integer.toString(value);
    }
    private static String toString(final long value)
    {
        if (value == Long.MIN_VALUE) return "";
        return Long.toString(value);
    }
    private static String toString(final Object object)
    {
        // Null objects likewise give empty cells.
        if (object == null) return "";
        return object.toString();
    }
    public static String getHeaderLine()
    {
        final Object[] objects = {"LogEntryId", "TaskRunId", "ModuleInstanceId", "LogType", "LogCreationTime",
            "LogLevel", "EventCode", "UserId", "TopologyNodeId", "AreaId", "TemplateId", "EventTime", "Text"};
        return TextUtils.join(objects, '\t', (char) 0);
    }
}
