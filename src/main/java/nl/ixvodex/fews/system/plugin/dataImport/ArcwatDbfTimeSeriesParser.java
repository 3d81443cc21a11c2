package nl.ixvodex.fews.system.plugin.dataImport;

import com.linuxense.javadbf.DBFReader;

import java.io.BufferedInputStream;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Parser for Arcwat dbf file containing time series.
 */
public class ArcwatDbfTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler> {
    private int timeColumn = -1;
    private int valueColumn = -1;
    private DBFReader dbfReader = null;

    /**
     * Parses given inputStream
     *
     * @param inputStream The input stream containing time series data
     * @param virtualFileName The name of the, possibly, virtual file backing the input stream.
     * Dbf file is assumed to have the following format:
     * <locationId>_<parameterId>.dbf
     * The dbf file contains 2 columns:
     * STAMP (yyyyMMddHHmmss) and WAARDE with the values
     * @param contentHandler TimeSeriesContentHandler that receives the parsed time series header and values.
     * @throws Exception In case the dbf file does not meet the requirements or reading the dbf file fails
     */
    @Override
    public void parse(BufferedInputStream inputStream, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        // Rows whose WAARDE equals -999.99 are registered as missing values rather than numbers.
        contentHandler.addMissingValue("-999.99");
        // Parse header info from virtual file name
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        // locationId and parameterId
        String[] token = TextUtils.split(FileUtils.getNameWithoutExt(virtualFileName), '_');
        // The file name without extension is split on '_': the first token is the location id and
        // the second the parameter id. A name without '_' fails here with an index error.
        header.setLocationId(token[0]);
        header.setParameterId(token[1]);
        
        contentHandler.setTimeSeriesHeader(header);
        // The dbf is not opened at all when the handler rejects this header for all times.
        if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) return;

        dbfReader = new DBFReader(inputStream);
        checkColumns();
        Object[] rowObjects;
        while ((rowObjects = dbfReader.nextRecord()) != null) {
            // STAMP is read as a Double. "%f" writes it without the exponent form that
            // Double.toString gives for a 14-digit number (2.0080101120000E13).
            String time = String.format("%f", (Double)rowObjects[timeColumn]);
            contentHandler.setTime(contentHandler.getDefaultTimeZone(), "yyyyMMddHHmmss", time);
            // WAARDE is read as text, with '.' as the decimal separator.
            contentHandler.setValue('.',  (String) rowObjects[valueColumn]);
            contentHandler.applyCurrentFields();
        }
    }

    /**
     * Requires exactly two fields, STAMP and WAARDE, in either order and in any letter case. The
     * indices are reset first so a reused instance does not keep positions from a previous file.
     */
    private void checkColumns () throws Exception {
        int numberOfFields = dbfReader.getFieldCount();
        if(numberOfFields != 2) throw new Exception("Number of columns in Dbf file must be 2");

        timeColumn = -1;
        valueColumn = -1;
        for(int i=0;i<numberOfFields;i++){
            String name = dbfReader.getField(i).getName();
            if (name.equalsIgnoreCase("STAMP")) timeColumn = i;
            if (name.equalsIgnoreCase("WAARDE")) valueColumn = i;
        }
        if (timeColumn == -1 || valueColumn == -1) throw new Exception("Names of the columns in Dbf file must be STAMP and WAARDE");
    }
}
