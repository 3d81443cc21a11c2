/*
 * Reads Delft3D-FLOW history results from NEFIS def/dat file pairs in a directory and feeds them
 * to a TimeSeriesContentHandler. setTimeSeriesHeaders must be called first. For each header, the
 * location is looked up in NAMST, the parameter id names the series element, and one value is
 * emitted per stored time index. Each time is the ITDATE start plus the ITHISC index times TUNIT
 * times DT seconds.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.lib.nefis.NefisStore;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Delft3DFlowTimeSeriesParser implements DeprecatedTimeSeriesDirParser, TimeSeriesHeadersConsumer {
    private TimeSeriesHeader[] headers;
    private static final Logger log = LogManager.getLogger();
    private File lastFile = null;
    private FastDateFormat dateFormat;

    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        this.headers = ObjectUtils.unsafe(headers);
    }

    /**
     * Only .dat files whose name contains "trih-" are read, each paired with the .def file of the
     * same base name; lastFile ends up as the last such file processed.
     */
    public void parse(File file, TimeSeriesContentHandler handler) throws IOException {
        //search for all .dat files
        File[] files = file.listFiles(FileUtils.getExtFilter("dat"));

        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().contains("trih-")) {
                File datFile = files[i];
                File defFile = FileUtils.getFileWithOtherExtension(datFile, "def");
                importPointModelResults(defFile, datFile, handler);
                this.lastFile = datFile;
            }
        }
    }

    public File getLastParsedFile() {
        return this.lastFile;
    }

    /**
     * The store is closed in the finally block, which also runs on the early return when the start
     * date cannot be parsed.
     */
    private void importPointModelResults(File defFile, File datFile, TimeSeriesContentHandler rti) throws IOException {
        //open nefis store
        NefisStore nef = new NefisStore(defFile, datFile);
        try {

        //wanted data groups
        NefisStore.Group groupConst = nef.getGroup("his-const");
        NefisStore.Group groupSeries = nef.getGroup("his-series");
        NefisStore.Group groupInfoSeries = nef.getGroup("his-info-series");

        //parse start date and time
        int[] dateTimeValue = groupConst.getElement("ITDATE").getIntegerValues();
        String dateTimeStr = String.valueOf(dateTimeValue[0]);

        // ITDATE holds the date and the time of day as two integers; the time is zero-padded to
        // six digits, e.g. 930 becomes "000930".
        if (dateTimeValue[1] > 0) {
            dateTimeStr += String.format("%06d", dateTimeValue[1]);
        }
        else {
            dateTimeStr += "000000";
        }

        // The start date is parsed in the handler's default time zone.
        dateFormat = FastDateFormat.getInstance("yyyyMMddHHmmss", rti.getDefaultTimeZone(), Locale.US, dateFormat);

        Date startDate;

        try {
            startDate = dateFormat.parse(dateTimeStr);
        } catch (ParseException e) {
            log.warn("Can not parse date time from the NEFIS file: \"%s\", skipping %s %s", dateTimeStr, defFile.getName(), e);
            return;
        }

        //get list of model locations
        String[] locationsRaw = groupConst.getElement("NAMST").getStringValues();
        int[] timeIndices = groupInfoSeries.getElement("ITHISC").getIntegerValues();

        NefisStore.Element elementSeconds = groupConst.getElement("TUNIT");
        NefisStore.Element elementTimeStep = groupConst.getElement("DT");

        // Length of one model time step in seconds, e.g. TUNIT 60 and DT 0.5 give 30.
        float secondsInTimeStep = elementSeconds.getRealValues()[0] * elementTimeStep.getRealValues()[0];

        //for each wanted series
        for (TimeSeriesHeader header : headers) {
            if (log.isInfoEnabled())
            {
                log.info("Importing " + header.getLocationId() + ", " + header.getParameterId());
            }

            //get our series element
            NefisStore.Element element = groupSeries.getElement(header.getParameterId());

            //match asking location
            int locationIndex = -1;
            int index = 0;
            // The first exact name match wins.
            for (String location : locationsRaw) {
                if (location.equals(header.getLocationId())) {
                    locationIndex = index;
                    break;
                }
                index++;
            }

            if (locationIndex < 0) {
                log.warn("Can not find location \"" + header.getLocationId() + "\" in the model results file, skipping");
                continue;
            }

            //set currrent header
            rti.setNewTimeSeriesHeader(header);

            //for each time step
            for (int timeIndex = 0; timeIndex < groupSeries.getDimensionSize(); timeIndex++) {
                float[] rawValues = element.getRealValues(timeIndex);

                long curDate = startDate.getTime();
                // The offset is the index times the step in ms, truncated to int, e.g. index 4
                // with 30 s steps adds 4 * 30000 = 120000 ms.
                curDate += (long) timeIndices[timeIndex] * (int) (secondsInTimeStep * 1000);

                rti.setTime(curDate);

                if (rawValues.length == 1) {
                    //parameter is not recorded per location, we get what we need
                    rti.setValue(rawValues[0]);
                } else {
                    //parameter is recorded per location
                    rti.setValue(rawValues[locationIndex]);
                }

                // Commits the time and value set above as one entry for the current header.
                rti.applyCurrentFields();
            }
        }
        } finally {
            nef.close();
        }
    }
}
