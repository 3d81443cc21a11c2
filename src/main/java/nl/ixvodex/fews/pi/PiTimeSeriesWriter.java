/*
 * Wraps the arrays in a SimpleTimeSeriesContent that carries the chosen time zone and missing
 * value. It then hands that content, with a PiTimeSeriesSerializer, to FileUtils.write for the
 * fixed target file. Settings changed through the setters apply to later write calls.
 */
package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Writes scalar time series arrays to a FEWS-PI XML file.
 */
@Deprecated
public final class PiTimeSeriesWriter
{
    private final File file;
    private TimeZone timeZone = TimeZoneUtils.GMT;
    /**
     * Passed on as text through Float.toString, so the default becomes the string NaN.
     */
    private float missingValue = Float.NaN;
    private PiTimeSeriesSerializer.EventDestination eventDestination = PiTimeSeriesSerializer.EventDestination.XML_EMBEDDED;

    public PiTimeSeriesWriter(String name) throws IOException
    {
        this(new File(name));
    }

    /**
     * Only stores the file; nothing is opened or checked, so no IOException arises here.
     */
    public PiTimeSeriesWriter(File file) throws IOException
    {
        this.file = file;
    }

    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone)
    {
        Arguments.require.notNull(timeZone);
        this.timeZone = timeZone;
    }

    public float getMissingValue()
    {
        return missingValue;
    }

    public void setMissingValue(float missingValue)
    {
        this.missingValue = missingValue;
    }

    public PiTimeSeriesSerializer.EventDestination getEventDestination()
    {
        return eventDestination;
    }

    public void setEventDestination(PiTimeSeriesSerializer.EventDestination eventDestination)
    {
        this.eventDestination = eventDestination;
    }

    public void write(TimeSeriesArrays arrays) throws IOException
    {
        // Rejects null, and any array set whose common type is not SCALAR.
        Arguments.require.notNull(arrays)
            .same(TimeSeriesArray.Type.SCALAR, arrays.getCommonType());

        SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(arrays);
        content.setDefaultTimeZone(timeZone);
        content.setDefaultMissingValue(Float.toString(missingValue));

        PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer();
        serializer.setEventDestination(eventDestination);
        // IOExceptions pass through unchanged; any other exception is wrapped in an IOException
        // that keeps its message and cause.
        try
        {
            FileUtils.write(file, content, serializer);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Holds no open resource, so there is nothing to release.
     */
    public void close() throws IOException
    {
    }
}
