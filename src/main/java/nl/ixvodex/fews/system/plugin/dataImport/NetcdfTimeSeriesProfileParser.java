/*
 * Imports profile time series from a NetCDF file whose values are laid out per node, with the node
 * names stored in a character variable named by NODENAMES. parse first builds the map from node
 * name to node position. It then handles each wanted header whose parameter names a time-dependent
 * variable. For each such header it walks every time step, reads one time slice and picks out the
 * value for each label of the header's ProfileGeometry. For each variable, parse calls
 * setCurrentVariable before it queries the current time index, missing value, scale factor and
 * offset.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Variable;

public class NetcdfTimeSeriesProfileParser extends NetcdfTimeSeriesAbstractParser
{
    private static final Logger log = Logger.getLogger(NetcdfTimeSeriesProfileParser.class);

    private static final String NODENAMES = "nodenames";

    // A TreeMap can be easily sorted
    TreeMap<String, Integer> nodeNamesMap = new TreeMap<String, Integer>();

    @Override
    void parse(TimeSeriesContentHandler timeSeriesContentHandler) throws Exception
    {
        boolean anyTimeSeriesWanted = false;

        // The map must be filled before any profile values are looked up; if the node names cannot
        // be read, the whole parse stops with an IOException.
        readAndStoreNodeNamesMap();

        Iterator iter = wantedHeadersMap.values().iterator();
        while (iter.hasNext())
        {
            DefaultTimeSeriesHeader header = (DefaultTimeSeriesHeader)iter.next();
            String parameterId = header.getParameterId();
            Variable variable = getVariable(parameterId);

            // Headers whose parameter has no variable, or whose parameter names the time variable
            // itself, are skipped without touching the handler.
            if (variable != null &&  !variable.getName().equals(getNameTimeDimension()))
            {
                // only return a variable if it is dependent on the time-dimension
                int pos = variable.findDimensionIndex(getNameTimeDimension());
                if (pos == -1)
                {
                    continue;
                }

                // The header goes to the handler first so that it can reject every time of this
                // series at once; such series are skipped before any data is read.
                timeSeriesContentHandler.setNewTimeSeriesHeader(header);
                if (timeSeriesContentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
                {
                    continue;
                }
                // Set once the handler accepts the header, even when its geometry is not a profile
                // and nothing is imported for it.
                anyTimeSeriesWanted = true;
                if (log.isDebugEnabled())
                {
                    log.debug("Started import of " + variable.getName() + "");
                }

                setCurrentVariable(variable);

                // First array of netcdf file is a list of datetime values
                // NOTE that the time is in GMT but ucar.cf.cdm handles all dates in the defaulttimezone.
                // Convert explicitly to keep control over timeZones

                long timeZoneOffset = timeSeriesContentHandler.getDefaultTimeZone().getRawOffset();
                // The raw offset of the handler's default time zone is passed in so that times are
                // converted under an explicit zone; a raw offset leaves out daylight saving.
                long[] convertedTimeArray = createTimeArray(variable,
                                                            getNameTimeDimension(),
                                                            timeZoneOffset);

                int[] sizeArray = variable.getShape();

                int timeDimIndex = getCurrentTimeIndex();
                if (timeDimIndex < 0)
                {
                    continue;
                }

                // timeSteps is taken before any read, because readVariableDataForSingleTimeStep
                // overwrites the time entry of sizeArray with 1.
                int timeSteps = sizeArray[timeDimIndex];

                Geometry geometry =  header.getGeometry();
                // Only profile geometries are imported; other accepted headers produce no output.
                if (geometry != null && (geometry instanceof ProfileGeometry))
                {
                    for (int timeindex = 0; timeindex < timeSteps; timeindex++)
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("Start import for timeindex:" + timeindex);
                        }
                        // The time must be set before the per-time rejection check, which asks
                        // about this time.
                        timeSeriesContentHandler.setTime(convertedTimeArray[timeindex]);
                        if (!timeSeriesContentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())
                        {
                            // Retrieve the data for a single time-step
                            float[] netcdfData = readVariableDataForSingleTimeStep(variable, sizeArray, timeindex);
                            if (netcdfData != null)
                            {
                                float[] values = getValuesfromProfileGeometry((ProfileGeometry)geometry, netcdfData);
                                timeSeriesContentHandler.setGeometry(geometry);
                                timeSeriesContentHandler.setCoverageValues(values);
                                timeSeriesContentHandler.applyCurrentFields();
                            }
                        }
                    }
                    if (log.isDebugEnabled())
                    {
                        log.debug("Import " + variable.getName() + " finished");
                    }
                }
            }
        }
        if (!anyTimeSeriesWanted)
        {
            // wanted-variables have been specified, but actually no variable was found!
            log.info("No wanted variables found");
        }
    }

    /**
     * Reads one time step as a flat float array, with the time entry of the origin set to
     * timeIndex and the time extent in sizeArray set to 1. For shape [24, 50] and timeIndex 3 it
     * reads origin [3, 0] with shape [1, 50], giving 50 values. sizeArray belongs to the caller
     * and stays changed after the call. A negative time index yields null.
     */
    private float[] readVariableDataForSingleTimeStep(Variable variable, int[] sizeArray, int timeIndex)
        throws IOException
    {
        int[] origin = createOrigin(variable);

        int timeDimIndex = getCurrentTimeIndex();
        if (timeDimIndex < 0)
        {
            return null;
        }
        origin[timeDimIndex] = timeIndex;
        sizeArray[timeDimIndex] = 1;

        Array array;

        try
        {
            array = variable.read(origin, sizeArray);
        }
        catch (InvalidRangeException e)
        {
            // The range error is rethrown as an IOException that carries neither its message nor
            // its cause.
            throw new IOException("Error while reading data for variable:" + variable.getName()
                + " from netcdf file");
        }

        return readDataFrom1DArray(array);
    }

    /**
     * Builds one value per profile label, in label order. A label with no node entry gives NaN,
     * and so does a raw value equal to the missing value. Any other value is scaled and then
     * shifted, so a raw 150 with scale 0.01 and offset 2 gives 3.5. Returns null when geometry is
     * null.
     */
    private float[] getValuesfromProfileGeometry(ProfileGeometry geometry, float[] netcdfData)
    {
        float[] returnVals = null;
        if (geometry != null)
        {
            returnVals = new float[geometry.size()];
            float missingValue = getCurrentMissingValue();

            for (int i = 0; i < geometry.size(); i++)
            {
                Integer nodeNr = nodeNamesMap.get(geometry.getLabel(i));
                if (nodeNr !=  null && nodeNr >= 0)
                {
                    float value = netcdfData[nodeNr];
                    if (value != missingValue)
                    {
                        returnVals[i] = value * getCurrentScaleFactor() + getCurrentOffSet();
                    }
                    else
                    {
                        returnVals[i] = Float.NaN;
                    }
                }
                else
                {
                    returnVals[i] = Float.NaN;
                }
            }
        }
        return returnVals;
    }

    /**
     * Reads the node-name character variable as one flat array laid out row by row, with nchar
     * characters per node. Each trimmed name is mapped to its row number; with nchar 4, node 1
     * uses characters 4 to 7. Both kinds of read failure are rethrown as an IOException that
     * carries the original message.
     */
    private void readAndStoreNodeNamesMap() throws IOException
    {
        char[] nodeNamesCh;
        try
        {
            nodeNamesCh = (char[]) readSectionTo1DArray(NODENAMES);
        }
        catch (IOException e)
        {
            throw new IOException("Error while reading data for variable" + NODENAMES
                + " from netcdf file: " + ExceptionUtils.getMessage(e));
        }
        catch (InvalidRangeException e)
        {
            throw new IOException("Error while reading data for variable" + NODENAMES
                + " from netcdf file: " + ExceptionUtils.getMessage(e));
        }

        Variable nodeNamesVar = findVariable(NODENAMES);
        // Dimension 0 is taken as the node count and dimension 1 as the name length; the flat
        // index j + i * nchar depends on that order.
        int nonodes = nodeNamesVar.getDimension(0).getLength();
        int nchar = nodeNamesVar.getDimension(1).getLength();

        Integer nodeNr = 0;
        for (int i = 0; i < nonodes; i++)
        {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < nchar; j++)
            {
                sb.append(nodeNamesCh[j + (i * nchar)]);
            }
            nodeNamesMap.put(sb.toString().trim(), nodeNr);
            nodeNr++;
        }
    }

}
