/*
 * Turns a row-per-location table configuration into separator-separated text. First the configured
 * column choices are expanded into two parallel arrays, the columns and the time period each
 * column covers, plus a set of location ids whose rows are left out. A repeating column group adds
 * one copy of its columns for each time in a reference time series. A header line is then written
 * from the expanded columns with the row writer's separator. The row writer writes the body from
 * the same arrays and the two row filter flags.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.castor.FunctionColumnComplexType;
import nl.ixvodex.fews.castor.RepeatingFunctionColumnGroupComplexType;
import nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexType;
import nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2;
import nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2Item;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Pojo that can create a table in separator separated format
 */
public class ReportRowPerLocationCsvTable
{
    private static final Logger log = LogManager.getLogger();

    private ReportRowPerLocationCsvTable()
    {
    }

    /**
     * Throws IllegalArgumentException when either argument is null. Exceptions raised while
     * resolving reference time series or relative periods reach the caller unchanged.
     */
    public static String createTable(RowPerLocationCsvTableComplexType rowPerLocationCsvTableConfig, final ReportSettings settings)
            throws Exception
    {
        if (rowPerLocationCsvTableConfig == null)
        {
            throw new IllegalArgumentException("config == null");
        }

        if (settings == null)
        {
            throw new IllegalArgumentException("settings == null");
        }

        if (log.isDebugEnabled()) log.debug("Start creating RowPerLocationCsvTable ...");

        RowPerLocationWriter rowWriter = new RowPerLocationWriter();

        List<FunctionColumnComplexType> localColumnList = new ArrayList<>();
        List<Period> localPeriodList = new ArrayList<>();
        Set<String> locationIdsToSkip = new HashSet<>();

        // This must run before anything is written, because both the header and the rows use the
        // expanded lists. Index i of columns always pairs with index i of periods.
        getColumnsAndPeriods(rowPerLocationCsvTableConfig, settings, localColumnList, localPeriodList, locationIdsToSkip);

        FunctionColumnComplexType[] columns = localColumnList.toArray(new FunctionColumnComplexType[localColumnList.size()]);
        Period [] periods = localPeriodList.toArray(new Period[localPeriodList.size()]);

        // write the headers
        StringBuffer csvTable = writeHeaders(columns, rowWriter.getCsvSeparator());

        // write the rows
        boolean omitRowsWithOnlyMissingValues=false;
        // Without the optional choice, rows with only missing values are kept and only rows with
        // crossed thresholds are written. When the choice is present, it sets both flags.
        boolean onlyWriteRowsWithCrossedThresholds=true;
        if (rowPerLocationCsvTableConfig.getRowPerLocationCsvTableComplexTypeChoice()!=null)
        {
            omitRowsWithOnlyMissingValues = rowPerLocationCsvTableConfig.getRowPerLocationCsvTableComplexTypeChoice().getOmitRowsWithOnlyMissingValues();
            onlyWriteRowsWithCrossedThresholds = rowPerLocationCsvTableConfig.getRowPerLocationCsvTableComplexTypeChoice().getOnlyWriteRowsWithCrossedThresholds();
        }
        csvTable.append(rowWriter.writeRows(columns, periods, locationIdsToSkip, onlyWriteRowsWithCrossedThresholds, omitRowsWithOnlyMissingValues, settings));

        if (log.isDebugEnabled()) log.debug("RowPerLocationCsvTable finished");

        return csvTable.toString();
    }

    /**
     * Each header is padded on the left to the column width when one is set. Headers are joined by
     * the separator, and the last one is followed by a newline, so headers A and B with separator
     * ';' give "A;B\n". With no columns nothing is written, not even a newline.
     */
    private static StringBuffer writeHeaders(FunctionColumnComplexType[] columns, char separator)
    {
        int length = columns.length;

        StringBuffer headerBuffer = new StringBuffer();
		for (int columnNr = 0; columnNr < length; columnNr++)
		{
			String header = columns[columnNr].hasWidth() ? TextUtils.padLeft(columns[columnNr].getHeader(), columns[columnNr].getWidth()) : columns[columnNr].getHeader();
			headerBuffer.append(header);

            if (columnNr < length - 1)
            {
                headerBuffer.append(separator);
            }
            else
            {
                headerBuffer.append('\n');
            }
		}
        return headerBuffer;
    }

    /**
     * Fills the three output collections in place, in configuration order. A plain column adds
     * itself with Period.ANY_TIME. A repeating group adds all of its columns once for each
     * reference time, each with the period its relative time window gives at that time. Three
     * reference times and two group columns thus give six columns with periods p1, p1, p2, p2, p3,
     * p3.
     */
    private static void getColumnsAndPeriods(RowPerLocationCsvTableComplexType config, final ReportSettings settings, List<FunctionColumnComplexType> localColumnList, List<Period> localPeriodList,
                                             Set<String> locationIdsToSkip)
            throws Exception
    {
        RowPerLocationCsvTableComplexTypeChoice2[] columnChoices = config.getRowPerLocationCsvTableComplexTypeChoice2();
        for (RowPerLocationCsvTableComplexTypeChoice2 columnChoice : columnChoices)
        {
            RowPerLocationCsvTableComplexTypeChoice2Item columnChoiceItem = columnChoice.getRowPerLocationCsvTableComplexTypeChoice2Item();
            if(columnChoiceItem.getColumn() != null)
            {
                localColumnList.add(columnChoiceItem.getColumn());
                localPeriodList.add(Period.ANY_TIME);
            }
            else
            {
                assert columnChoiceItem.getRepeatingColumnGroup() != null;

                RepeatingFunctionColumnGroupComplexType repeatingColumnGroup = columnChoiceItem.getRepeatingColumnGroup();
                TimeSeriesArray referenceTimesVariable = getReferenceTimesVariable(repeatingColumnGroup, settings);
                // An empty reference series only logs a warning. Its size is then zero, so the
                // loop adds no columns for this group, but the reference location below is still
                // handled.
                if(referenceTimesVariable.isEmpty())
                {
                    log.warn("No times present in the configured referenceTimesVariable with id '"
                            + repeatingColumnGroup.getReferenceTimesVariableId()+ "' for the configured relativeViewPeriod. "
                            + "This repeatingColumnGroup will be skipped. Please adjust configuration.");
                }

                int size = referenceTimesVariable.size();
                if (log.isDebugEnabled()) log.debug("Number of groups for repeatingColumnGroup = " + size
                        + " = number of times in referenceTimesVariableId with id " + repeatingColumnGroup.getReferenceTimesVariableId());

                // The relative window is built once per group and anchored to each reference time
                // inside the loop.
                RelativePeriod referencePeriod = CastorUtils.createRelativePeriodFromCastor(repeatingColumnGroup.getRelativeTimeWindow(), "relativeTimeWindow", ConfigFile.NONE);

                for(int ind=0; ind<size; ind++)
                {
                    long time = referenceTimesVariable.getTime(ind);
                    Period relativePeriod = referencePeriod.getPeriod(time);
                    for (FunctionColumnComplexType functionColumn : repeatingColumnGroup.getColumn())
                    {
                        localColumnList.add(functionColumn);
                        localPeriodList.add(relativePeriod);
                    }
                }

                // Unless the group asks to include it, the location of the reference series is
                // added to the skip set, so the row writer leaves that row out.
                if (!repeatingColumnGroup.getIncludeRowForReferenceLocation())
                {
                    locationIdsToSkip.add(referenceTimesVariable.getHeader().getLocationId());
                }
            }
        }
    }

    /**
     * Looks up the series for the group's reference times variable and requires exactly one. Zero
     * or several series raise a ValidationException, so the caller always receives a single array.
     */
    private static TimeSeriesArray getReferenceTimesVariable(RepeatingFunctionColumnGroupComplexType config, ReportSettings settings) throws Exception
    {
        String referenceTimesVariableId = config.getReferenceTimesVariableId();
        TimeSeriesArrays arrays = settings.getTimeSeriesArrays(referenceTimesVariableId);
        if(arrays.size()!=1)
        {
            throw new ValidationException("Invalid configuration: In repeatingColumnGroup the configured referenceTimesVariable with id '"
                    + referenceTimesVariableId + "' contains zero or multiple time series. "
                    + "This should contain only one time series with the reference times of the reference location.");
        }
        return arrays.get(0);
    }

}
