package nl.ixvodex.fews.system.plugin.archiveexportmodule.messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.fews.castor.ForecasterNotesExportActivitiesComplexType;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.util.Period;

/**
 * Writes the forecaster notes of one export period, one ForecasterNotes.txt per configured area (ForecasterNoteWriter)
 * in the messages folder of that area and day of the archive.
 */
public class ForecasterNotesWriter
{
    private final ForecasterNoteWriter[] writers;

    public ForecasterNotesWriter(ForecasterNoteWriter[] writers)
    {
        this.writers = writers;
    }

    public static ForecasterNotesWriter createFromCastor(ForecasterNotesExportActivitiesComplexType complexType)
    {
        final ForecasterNoteWriter[] writers = new ForecasterNoteWriter[complexType.getForecasterNotesExportActivityCount()];
        for (int i = 0; i < writers.length; i++)
        {
            writers[i] = ForecasterNoteWriter.createFromCastor(complexType.getForecasterNotesExportActivity(i));
        }
        return new ForecasterNotesWriter(writers);
    }

    /**
     * The areas of the configured activities, in their order.
     */
    public String[] getAreaIds()
    {
        final String[] areaIds = new String[writers.length];
        for (int i = 0; i < writers.length; i++)
        {
            areaIds[i] = writers[i].getAreaId();
        }
        return areaIds;
    }

    /**
     * Writes the notes of each configured area (sortedForecasterNotes: the notes of the period per area id) to the
     * messages folder of the period's first day. An area without notes in the period writes no file.
     */
    public void write(Map<String, ArrayList<LogEntry>> sortedForecasterNotes, File archiveFolder, Period period,
                      GeneralArchiveSettings generalArchiveSettings) throws Exception
    {
        for (ForecasterNoteWriter writer : writers)
        {
            final ArrayList<LogEntry> notes = sortedForecasterNotes.get(writer.getAreaId());
            if (notes == null || notes.isEmpty()) continue;
            final File folder = ArchiveUtil.getMessagesExportFolder(archiveFolder, period.getStartTime(), writer.getAreaId());
            ForecasterNoteWriter.write(notes.toArray(new LogEntry[notes.size()]), folder);
        }
    }
}
