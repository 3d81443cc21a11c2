/*
 * Reads a plain text grid forecast file. The first line holds a yyMMddHH time in GMT, followed by
 * repeated blocks, each made of a forecast time line with an hour offset and then one text row per
 * grid row. The first block's offset fixes the forecast time, which decides whether the whole file
 * falls in the wanted period, and each block becomes one grid time step sent to the content
 * handler. Grid dimensions come from the handler's overruling geometry, and the value buffer is
 * kept in a field and reused between blocks.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

/**
 * Taiwan grid file import
 */
public class TaiwanCwbAsciiForecastParser implements TimeSeriesTextParser, PeriodConsumer {
    /**
     * Reallocated only when the geometry's cell count changes, so each block overwrites the values
     * of the previous one.
     */
    private float[] buffer = null;
    private CsvReader csvReader = null;
    private TimeSeriesContentHandler contentHandler = null;
    /**
     * Until setPeriod is called, the forecast time is checked against Period.ANY_TIME.
     */
    private Period wantedPeriod = Period.ANY_TIME;

    public void setPeriod(Period period) {
        if (period == null) throw new IllegalArgumentException("period == null");
        wantedPeriod = period;
    }

    public void parse(Reader reader,
        String fileName,
        TimeSeriesContentHandler contentHandler) throws Exception {
        // skip files that do not have the txt extension
        if (!"txt".equalsIgnoreCase(FileUtils.getFileExt(fileName))) {
            contentHandler.debug(fileName + " skipped because file extension is not txt");
            return;
        }
        this.contentHandler = contentHandler;
        csvReader = new CsvReader(reader);
        csvReader.setColumnSeparatorChar(' ');
        String dateTimeText = csvReader.readLine();
        if (dateTimeText == null) {
            throw new IOException(fileName + " is empty");
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHH");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        long firstGridTime = 0;
        long forecastTime;
        try {
            firstGridTime = dateFormat.parse(dateTimeText.trim()).getTime();
            forecastTime = Long.MIN_VALUE;
        }
        catch (ParseException e) {
            throw new IOException(fileName + " has an invalid format, it should start yyMMddHH date format at first line and not " + dateTimeText);
        }
        String line;
        while((line = csvReader.readLine()) != null) {
            int hours = readHours(line);
            if (forecastTime == Long.MIN_VALUE) {
                // Only the first block sets the forecast time and does the period check, so a file
                // is either skipped or read as a whole. Example: a first-line time T and a first
                // offset of 12 hours give a forecast time of T minus 12 hours; a later block with
                // offset 24 is then stored at T plus 12 hours.
                forecastTime = firstGridTime - hours * 3600000L;
                // check whether the forecast time is in the wanted period
                if (!wantedPeriod.contains(forecastTime)) {
                    contentHandler.debug("Skip file " + fileName + " becauce " + new Date(forecastTime) + " not in wanted period " + wantedPeriod);
                    return;
                }
                contentHandler.info("Read " + fileName);
            }
            DefaultTimeSeriesHeader header =  new DefaultTimeSeriesHeader();
            header.setForecastTime(forecastTime);
            contentHandler.setTimeSeriesHeader(header);
            // The grid rows are read before the wanted-header check so the reader moves past them
            // even when the block is skipped; otherwise the next line read would not be a forecast
            // time line.
            readGrid();
            RegularGridGeometry regularGridGeometry = RegularGridGeometry.create(GeoDatum.WGS_1984,
                GeoDatum.WGS_1984.createXYZ(0,0,0),
                1.0, 1.0, 100, 100);
            if (!contentHandler.isHeaderWanted()) {
                continue;
            }
            // Each block's time is the forecast time plus that block's own offset in milliseconds.
            contentHandler.setTime(forecastTime + hours * 3600000L);
            contentHandler.setGeometry(regularGridGeometry);
            contentHandler.setCoverageValues(buffer);
            contentHandler.applyCurrentFields();
        }
    }

    private void readGrid() throws IOException {
        // The grid shape comes from the handler's overruling geometry, not from the file; without
        // one the import fails.
        Geometry geometry = contentHandler.getOverrulingGeometry();
        if (geometry == null) {
            throw new IOException("Grid geometry for CwbAsciiForecast not found (add to grids.xml)");
        }
        if (buffer == null || buffer.length != geometry.getCellCount()) {
            buffer = new float[geometry.getCellCount()];
        }

        int index = 0;
        for (int i = 0, n = geometry.getRows(); i < n; i++) {
            String[] line = csvReader.readCSVLineTrimElements();
            // Each row must have exactly the geometry's column count; values fill the buffer row
            // after row.
            if (line.length != geometry.getCols()) {
                throw new IOException("Wrong number of  cols " + line.length + " != " + geometry.getCols()
                    + " at line " + csvReader.getLineNumber());
            }
            try {
                for (int j = 0; j < line.length; j++) {
                    buffer[index++] = Float.parseFloat(line[j]);
                    // @todo convert undefined value?
                }
            }
            catch (NumberFormatException e) {
                throw new IOException("None number text at line " + csvReader.getLineNumber());
            }
        }
    }


    private static final String FORECAST_TIME = "The forecaset time is";

    /**
     * Expects the line to start with the fixed phrase and returns the integer after it; a
     * non-numeric remainder makes Integer.parseInt throw NumberFormatException.
     */
    private int readHours(String line) throws IOException {
        assert line != null;
        String trimmedLine = line.trim();
        if (!trimmedLine.startsWith(FORECAST_TIME)) {
            throw new IOException("Row that start with '" + FORECAST_TIME + "' expected and not \n" + trimmedLine);
        }
        String hoursText = trimmedLine.substring(FORECAST_TIME.length()).trim();
        if (hoursText.length() == 0) {
            throw new IOException("Hours missing after '" + FORECAST_TIME + "'");
        }
        return Integer.parseInt(hoursText);

    }
}
