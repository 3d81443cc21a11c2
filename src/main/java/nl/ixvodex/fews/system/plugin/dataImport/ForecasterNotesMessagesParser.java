package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.nio.charset.Charset;

import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;

/**
 * This class only supports exports of fews archives.
 * The only tricky bit here is that because there is no archive import
 * certain properties of the task need to be stored in the database
 * data source. In particular if the archive has already been loaded
 * the taskRunIxs defined in the notes messages file most likely differ
 * and we need to map the task run ids.
 */
public class ForecasterNotesMessagesParser
{
    public static final int ARCHIVE_EXPORT_FIELD_COUNT = 17;
    private static final char COLUMN_SEPARATOR_CHAR = '\t';

    private ForecasterNotesMessagesParser()
    {
    }

    public static void parse(File file, DataStore dataStore) throws Exception
    {
        try (LineReader reader = new LineReader(file.getAbsolutePath(), Charset.defaultCharset());
             nl.ixvodex.sql.ExtendedDataSource dataSource = dataStore.createLocalSqlDataSource())
        {
            final LogEntriesTable table = new LogEntriesTable(dataSource);

            // The first line is a header.
            reader.skipLines(1);
            // Reused for every line. Fields beyond the seventeenth are ignored and missing ones
            // become null.
            final String[] values = new String[ARCHIVE_EXPORT_FIELD_COUNT];

            final ArrayBuilder<LogEntry> arrayBuilder = LogEntry.clasz.newArrayBuilder();
            String line;
            while ((line = reader.readLine()) != null)
            {
                // A literal backslash-n in the file becomes a real newline, restoring multi-line
                // messages from this line-based format.
                line = TextUtils.replaceAll(line, "\\n", "\n");
                // String.split drops trailing empty fields; the loop below turns them into null.
                final String[] replacedValues = line.split(String.valueOf(COLUMN_SEPARATOR_CHAR));

                // Replace non existent and empty string fields with null
                for (int i = 0; i < values.length; i++)
                {
                    if (i < replacedValues.length && !replacedValues[i].isEmpty())
                    {
                        values[i] = replacedValues[i];
                    }
                    else
                    {
                        values[i] = null;
                    }
                }

                // Fields 0, 3, 4 and 5 must be numeric; an empty one gives null and
                // parseInt/parseLong then throw, aborting the whole file. An empty field 11 is no
                // event time, as the writer writes it.
                final int synchLevel = Integer.parseInt(values[3]);
                final String taskName = values[1];
                // Task names from the file are mapped to local descriptors. An unknown one is
                // registered as an archive import, so entries use the local id, not the run id in
                // the file.
                SystemActivityDescriptor descriptor = dataStore.getRuns().getSystemActivityDescriptors().get(taskName);
                if(descriptor == null)
                {
                    descriptor = dataStore.getRuns().getSystemActivityDescriptors().addArchiveIfAbsent(taskName, SystemActivityType.ARCHIVE_IMPORT);
                }
                final int id = Integer.parseInt(values[0]);
                final long creationTime = Long.parseLong(values[4]);

                arrayBuilder.add(new LogEntry.Builder()
                    .setId(id)
                    .setDecoratedTaskRunId(descriptor.getId())
                    .setModuleInstanceId(values[2])
                    .setSynchLevel(synchLevel)
                    .setCreationTime(creationTime)
                    .setLevel(LogEntriesTable.toLevel(Integer.parseInt(values[5])))
                    .setEventAcknowledged(false)
                    .setProcessed(false)
                    .setEventCode(values[6])
                    .setUserId(values[7])
                    .setTopologyNodeId(values[8])
                    .setAreaId(values[9])
                    .setTemplateId(values[10])
                    .setEventTime(values[11] == null ? Long.MIN_VALUE : Long.parseLong(values[11]))
                    .setMessage(values[12])
                    .setExpiryTime(Log4jToLogEntryConverter.getDefaultExpiryTime(synchLevel))
                    .setBuildNumber(App.getManifest().getBuildNumber())
                    .build());
            }

            final LogEntry[] entries = arrayBuilder.build();
            // Entries are added to the table one task run at a time.
            LogEntry.clasz.groupBy(entries, LogEntry::getTaskRunKey, table::addAll);
        }
    }
}
