/*
 * Imports every cataloged record of a HEC-DSS file into a time series content handler, or only the
 * pathnames in dssPaths when that set is given. The public parse opens the file, walks its catalog
 * and passes each pathname to the private parse, which reads the record, builds a header from the
 * pathname parts, reports the guessed period and then streams time/value pairs if the handler
 * wants that header. The open DSSFile, the handler, the time zone offset and the reused HecTime
 * and DSSPathname objects live in fields, so the public parse must set them before any per-record
 * method runs.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.heclib.util.Heclib;
import hec.hecmath.DSS;
import hec.hecmath.DSSFile;
import hec.hecmath.HecMath;
import hec.hecmath.HecMathException;
import hec.io.DataContainer;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.Vector;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesFileParser;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class HecDssTimeSeriesParser implements TimeSeriesFileParser {
    private static final Logger log = Logger.getLogger(HecDssTimeSeriesParser.class);

    private TimeSeriesContentHandler contentHandler;
    private DSSFile dssFile;
    /**
     * When null every cataloged pathname is parsed; otherwise only pathnames contained in the set
     * are read.
     */
    private Set<String> dssPaths = null;
    /**
     * Scratch objects reused by toMillis and createHeader and overwritten on each call.
     */
    private HecTime hecTime = new HecTime();
    private DSSPathname dssPathName = new DSSPathname();
    /**
     * Raw offset of the handler's default zone in milliseconds, subtracted from every converted
     * time in toMillis.
     */
    private long timeZoneOffset;

    public void parse(
            final File file,
            final TimeSeriesContentHandler timeSeriesContentHandler)
            throws IOException
    {
        this.contentHandler = timeSeriesContentHandler;

        // A fixed raw offset is applied, so a zone with daylight saving would shift part of the
        // year by an hour; the check runs only with assertions enabled.
        assert !timeSeriesContentHandler.getDefaultTimeZone().useDaylightTime();
        timeZoneOffset = timeSeriesContentHandler.getDefaultTimeZone().getRawOffset();

        dssFile = DSS.open(file.getPath());
        try {
            final Vector<String> pathnames = dssFile.getCatalogedPathnames();
            for (final String pathname : pathnames)
                try {
                    // A failure in one record is reported to the handler and the loop continues
                    // with the next pathname.
                    if ((dssPaths == null) || dssPaths.contains(pathname))
                        parse(pathname);
                }
                catch (final Exception e) {
                    timeSeriesContentHandler.error(e.getMessage());
                }
        }
        finally {
            dssFile.close();
            // Both steps run even when parsing throws: the DSS file is closed and the sibling file
            // with the dsc extension is deleted.
            FileUtils.getFileWithOtherExtension(file, "dsc").delete();
        }
    }

    private void parse(
            final String dssPath)
            throws IOException, HecMathException
    {
        final HecMath hecMath = dssFile.read(dssPath);
        final DataContainer container = hecMath.getData();
        if (container instanceof TimeSeriesContainer) {
            final TimeSeriesContainer timeSeriesContainer = (TimeSeriesContainer) hecMath.getData();
            final TimeSeriesHeader header = createHeader(dssPath, timeSeriesContainer);
            // The guessed period is given to the handler before the header it belongs to.
            contentHandler.setGuessedPeriod(getPeriod(timeSeriesContainer));
            contentHandler.setHeader(header);

            // If the handler rejects the header, no values of this record are read.
            if (!contentHandler.isHeaderWanted())
                return;

            for (int i = 0; i < timeSeriesContainer.numberValues; ++i) {
                contentHandler.setTime(toMillis(timeSeriesContainer.times[i]));
                final double doubleValue = timeSeriesContainer.values[i];
                // The values -901 and -902 become NaN; everything else is narrowed to float.
                final float value = ((doubleValue == -901.) || (doubleValue == -902.))? Float.NaN : (float) doubleValue;
                contentHandler.putValue(value);
            }
        }
        else if (container instanceof PairedDataContainer) {
            // Paired data records are only logged and produce no time series.
            log.debug("TODO: import paired data container here, " + dssPath);
        }
        else
            throw new IOException("Unsupported DSS data container found: " + container.getClass());
    }

    private TimeSeriesHeader createHeader(
            final String dssPath,
            final TimeSeriesContainer container)
    {
        dssPathName.setPathname(dssPath);

        final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        // For UNSTEADY records the location joins the A and B parts with a space, e.g. "RIVER" and
        // "STA1" give "RIVER STA1", and no qualifier is set; otherwise the B part is the location
        // and the F part becomes the qualifier.
        if (container.version.startsWith("UNSTEADY")) {
            header.setLocationId(dssPathName.getAPart() + " " + dssPathName.getBPart());
            header.setParameterId(dssPathName.getCPart());
            header.setTimeStep(getTimeStep(container));
        }
        else {
            header.setLocationId(dssPathName.getBPart());
            header.setParameterId(dssPathName.getCPart());
            header.setParameterQualifier(dssPathName.getFPart());
            header.setTimeStep(getTimeStep(container));
        }

        // The unit is left unset when it is null, empty or the literal "undef".
        if ((container.units != null) && (container.units.length() > 0) && !container.units.equals("undef"))
            header.setUnit(container.units);

        return header;
    }

    private Period getPeriod(
            final TimeSeriesContainer container)
    {
        // An empty container yields Period.NEVER instead of reading start and end times.
        if (container.numberValues == 0)
            return Period.NEVER;

        return new Period(toMillis(container.startTime), toMillis(container.endTime));
    }

    private TimeStep getTimeStep(
            final TimeSeriesContainer container)
    {
        // An interval of 0 marks an irregular series.
        if (container.interval == 0)
            return NoneEquidistantTimeStep.INSTANCE;
        // The interval is in minutes, e.g. 60 gives 3,600,000 ms.
        final long timeStepMillis = container.interval * 60000L;
        // Java's remainder keeps the dividend's sign, so this lies in (-step, 0]; a series
        // starting 30 minutes past the hour with an hourly step gives -1,800,000. Empty series use
        // 0.
        final long timeZoneOffsetMillis = container.numberValues == 0 ? 0 : -toMillis(container.startTime) % timeStepMillis;
        return SimpleEquidistantTimeStep.getInstance(timeStepMillis, timeZoneOffsetMillis);
    }

    private long toMillis(
            final int hecTime) {
        // Subtracting the raw offset moves the reading by the zone, e.g. with +3,600,000 ms a
        // reading of 12:00 becomes 11:00.
        this.hecTime.set(hecTime);
        return this.hecTime.getTimeInMillis() - timeZoneOffset;
    }


    static {
        // Sets the HEC library's MLEVEL to 0 once when the class loads, before any DSS file is
        // opened.
        Heclib.zset("MLEVEL", "", 0);
    }


}
