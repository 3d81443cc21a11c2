/*
 * Adapts a simulated archive metadata record to the DataSetRecord view, mostly by passing each
 * getter through to the wrapped record. Some values are reshaped for display: source ids are
 * joined into one string, a fully unbounded time range becomes Period.ANY_TIME, and the
 * description lists which kinds of content the record holds.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper.MetaDataType;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.util.Period;

public class SimulatedDataSetTableRecord implements DataSetRecord
{
    private final SimulatedMetaDataRecord simulatedMetaDataRecord;

    public SimulatedDataSetTableRecord(final SimulatedMetaDataRecord simulatedMetaDataRecord)
    {
        this.simulatedMetaDataRecord = simulatedMetaDataRecord;
    }

    public String getSourceId()
    {
        List<String> sourceIds = simulatedMetaDataRecord.getSourceId();
        StringBuilder sb = new StringBuilder(100);
        // Joins ids with commas and no spaces, e.g. [a, b] gives "a,b"; an empty list gives an
        // empty string.
        for (int i = 0; i < sourceIds.size(); i++)
        {
            if(i > 0)
            {
                sb.append(",");
            }
            sb.append(sourceIds.get(i));
        }
        return sb.toString();
    }

    public String getAreaId()
    {
        return simulatedMetaDataRecord.getAreaId();
    }

    public float getFileSize()
    {
        return simulatedMetaDataRecord.getFileSize();
    }

    public Period getPeriod()
    {
    	// An unbounded start and end time means the data set covers any time
    	if(simulatedMetaDataRecord.getStartTime() == Long.MIN_VALUE && simulatedMetaDataRecord.getEndTime() == Long.MAX_VALUE)
    	{
    		return Period.ANY_TIME;
    	}
    	else
    	{
    		// ANY_TIME applies only when both bounds are at the extremes; a range with just one
    		// open end still builds an ordinary Period.
    		return new Period(simulatedMetaDataRecord.getStartTime(), simulatedMetaDataRecord.getEndTime());
    	}
    }

    public long getForecastTime()
    {
        return simulatedMetaDataRecord.getTimeZero();
    }

    @Override
    public long getDataSetCreationTime()
    {
        return simulatedMetaDataRecord.getDataSetCreationTime();
    }

    @Override
    public MetaDataType getType()
    {
        // Reports simulated for every record, whatever contents getDataSetDescription lists.
        return MetaDataType.simulated;
    }

    @Override
    public ArrayList<String> getRelativeUrls()
    {
        return simulatedMetaDataRecord.getRelativeUrls();
    }

    public String getDataSetDescription()
    {
        return getDescription(simulatedMetaDataRecord);
    }

    private static String getDescription(SimulatedMetaDataRecord record)
    {
        StringBuilder logText = new StringBuilder(200);

        // Each non-empty content list adds its display name in fixed order, each followed by a
        // space except reports. The text may therefore end with a space, and it is empty when all
        // four lists are empty.
        if (!record.getNetcdfFiles().isEmpty())
        {
            logText.append(ArchiveDataSetsTypes.getName(MetaDataType.simulated_time_series) + " ");
        }
        if (!record.getModifiers().isEmpty())
        {
            logText.append(ArchiveDataSetsTypes.getName(MetaDataType.modifiers) + " ");
        }
        if (!record.getStates().isEmpty())
        {
            logText.append(ArchiveDataSetsTypes.getName(MetaDataType.states) + " ");
        }
        if (!record.getReports().isEmpty())
        {
            logText.append(ArchiveDataSetsTypes.getName(MetaDataType.reports));
        }
        return logText.toString();
    }
}
