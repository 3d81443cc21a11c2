/*
 * Imports station time series from a NetCDF file whose station ids are stored in a character
 * variable named by STATIONID. parse first maps each station row number to its trimmed id. Then,
 * for each time-dependent variable and each station, it decides whether a series is wanted, either
 * through the header factory or by matching a wanted header on parameter and location. For each
 * wanted series it reads all time steps of that station in one read and passes every accepted time
 * and value to the handler. For each variable, parse calls setCurrentVariable before it queries
 * the time index, missing value, scale factor and offset.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Variable;

public class NetcdfTimeSeriesTSParser extends NetcdfTimeSeriesAbstractParser
{
    private static final Logger log = Logger.getLogger(NetcdfTimeSeriesTSParser.class);

    // A TreeMap can be easily sorted
    private static final String STATIONID = "station_id";
    /**
     * Maps each station's row number, counting from 0, to its trimmed id. The station loop in
     * parse looks ids up by position and relies on the keys running from 0 without gaps.
     */
    TreeMap<Integer,String> stationIdsMap = new TreeMap<Integer,String>();

    @Override
    void parse(TimeSeriesContentHandler timeSeriesContentHandler) throws Exception
    {
        // Station ids must be known before any variable is read; if they cannot be read, the parse
        // stops with an IOException.
        readAndStoreStationIdsMap();

        boolean anyTimeSeriesWanted = false;

        // Unlike the profile parser, this loop considers every variable of the file, not only
        // those named by wanted headers; wanted headers only filter per station.
        for (int i = 0; i < getVariables().size(); i++)
        {
            Variable variable = getVariables().get(i);
            if (!variable.getName().equals(getNameTimeDimension()))
            {
                // only return a variable if it is dependent on the time-dimension
                int pos = variable.findDimensionIndex(getNameTimeDimension());
                if (pos == -1)
                {
                    continue;
                }

                setCurrentVariable(variable);

                // First array of netcdf file is a list of datetime values
                // NOTE that the time is in GMT but ucar.cf.cdm handles all dates in the defaulttimezone.
                // Convert explicitly to keep control over timeZones

                long timeZoneOffset = timeSeriesContentHandler.getDefaultTimeZone().getRawOffset();
                long[] convertedTimeArray = createTimeArray(variable,
                                                            getNameTimeDimension(),
                                                            timeZoneOffset);

                int[] sizeArray = variable.getShape();

                int timeDimIndex = getCurrentTimeIndex();
                if (timeDimIndex < 0)
                {
                    continue;
                }
                int timeSteps = sizeArray[timeDimIndex];
                // Set as soon as a time-dependent variable with a valid time index is found,
                // whether or not any station matches later.
                anyTimeSeriesWanted = true;
                if (log.isDebugEnabled())
                {
                    log.debug("Started import of " + variable.getName() + "");
                }

                // iStation serves both as the key into stationIdsMap and as the station's position
                // in the variable.
                for (int iStation = 0; iStation < stationIdsMap.size(); iStation++)
                {
                    String locationId = stationIdsMap.get(iStation);
                    String parameterId = "";
                    boolean isTimeSeriesFound = false;

                    boolean isHeaderSet = false;
                    // When a header factory is present it alone decides: its result says whether
                    // the series is wanted, and the wanted-header search below is skipped.
                    if (getTimeSeriesHeaderFactory() != null)
                    {
                        isTimeSeriesFound = setNewTimeSeriesHeaderFromFactory(timeSeriesContentHandler, variable, iStation, locationId);
                        isHeaderSet = true;
                    }
                    Iterator iter = wantedHeadersMap.values().iterator();
                    while (!isHeaderSet && iter.hasNext())
                    {
                        DefaultTimeSeriesHeader wantedHeader = (DefaultTimeSeriesHeader)iter.next();
                        // A match needs the variable name as parameter and the station id as
                        // location; the first match wins.
                        if (wantedHeader.parameterIdEquals(variable.getName()) && wantedHeader.locationIdEquals(locationId))
                        {
                            parameterId = wantedHeader.getParameterId();
                            isTimeSeriesFound = true;
                            break;
                        }
                    }

                    if (isTimeSeriesFound)
                    {
                        if (!isHeaderSet)
                        {
                            // The handler gets a fresh header that carries only the location and
                            // the parameter, not the matched wanted header itself.
                            DefaultTimeSeriesHeader res = new DefaultTimeSeriesHeader();
                            res.setLocationId(locationId);
                            res.setParameterId(parameterId);
                            timeSeriesContentHandler.setNewTimeSeriesHeader(res);
                        }
                        // Retrieve station --  all timesteps
                        float[] netcdfData = readVariableDataForLocation(variable, sizeArray, iStation);
                        // Only reads that yield exactly one value per time step are used. For
                        // shape [24, 3, 10] the read covers [24, 3, 1], which is 72 values, so
                        // that station is skipped.
                        if (netcdfData != null && netcdfData.length == timeSteps)
                        {
                            // Fetched once per station, outside the time loop.
                            float missingValue = getCurrentMissingValue();
                            float scaleFactor = getCurrentScaleFactor();
                            float offSet = getCurrentOffSet();

                            for (int timeindex = 0; timeindex < timeSteps; timeindex++)
                            {
                                if (log.isDebugEnabled())
                                {
                                    log.debug("Start import for timeindex:" + timeindex);
                                }
                                timeSeriesContentHandler.setTime(convertedTimeArray[timeindex]);
                                if (!timeSeriesContentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())
                                {
                                    float value = netcdfData[timeindex];
                                    // A raw value equal to the missing value becomes NaN; any
                                    // other value is scaled and then shifted, so a raw 20 with
                                    // scale 0.5 and offset -1 gives 9.
                                    if (value != missingValue)
                                    {
                                        value = value * scaleFactor + offSet;
                                    }
                                    else
                                    {
                                        value = Float.NaN;
                                    }
                                    timeSeriesContentHandler.setValue(value);
                                    timeSeriesContentHandler.applyCurrentFields();
                                }
                            }
                        }
                    }
                }
                if (log.isDebugEnabled())
                {
                    log.debug("Import " + variable.getName() + " finished");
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
     * Reads the station-id character variable as one flat array laid out row by row, with nchar
     * characters per station. Each trimmed id is stored under its row number; with nchar 8,
     * station 2 uses characters 16 to 23. Both kinds of read failure are rethrown as an
     * IOException that carries the original message.
     */
    private void readAndStoreStationIdsMap() throws IOException
    {
        char[] stationIdsCh;
        try
        {
            stationIdsCh = (char[])readSectionTo1DArray(STATIONID);
        }
        catch (IOException e)
        {
            throw new IOException("Error while reading data for variable" + STATIONID + " from netcdf file:"
                + ExceptionUtils.getMessage(e));
        }
        catch (InvalidRangeException e)
        {
            throw new IOException("Error while reading data for variable" + STATIONID + " from netcdf file:"
                + ExceptionUtils.getMessage(e));
        }

        Variable stationIdsVar = findVariable(STATIONID);

        // Dimension 0 is taken as the station count and dimension 1 as the id length; the flat
        // index j + i * nchar depends on that order.
        int stations = stationIdsVar.getDimension(0).getLength();
        int nchar = stationIdsVar.getDimension(1).getLength();

        Integer stationNr = 0;
        for (int i = 0; i < stations; i++)
        {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < nchar; j++)
            {
                sb.append(stationIdsCh[j + (i * nchar)]);
            }
            stationIdsMap.put(stationNr, sb.toString().trim());
            stationNr++;
        }
    }

    /**
     * The station dimension is taken as the last one when time is first (index 1 of [time,
     * stations], index 2 of the archive writer's [time, realization, stations]), and index 0
     * otherwise. For example, shape [24, 10] with iStation 4 reads origin [0, 4] with shape [24, 1],
     * giving 24 values.
     */
    private float[] readVariableDataForLocation(Variable variable, int[] sizeArray, int iStation)
        throws IOException
    {
        int[] origin = createOrigin(variable); // zero based origin!

        // Only the position of the time dimension matters here: 0 puts the station last, and any
        // other position uses dimension 0.
        int timeDimIndex = getCurrentTimeIndex();

        int stationIndex = 0;
        if (timeDimIndex == 0)
        {
            stationIndex = variable.getRank() - 1;
        }

        origin[stationIndex] = iStation;
        // This changes the caller's sizeArray; the time extent is left whole, so all time steps
        // come back.
        sizeArray[stationIndex] = 1;

        Array array;

        try
        {
            array = variable.read(origin, sizeArray);
        }
        catch (InvalidRangeException e)
        {
            // Range errors are rethrown as an IOException that carries neither the original
            // message nor the cause.
            throw new IOException("Error while reading data for variable:" + variable.getName()
                + " from netcdf file");
        }

        return readDataFrom1DArray(array);
    }

}
