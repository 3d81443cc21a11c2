/*
 * Imports one time series from a dBase file, taking location and parameter from
 * underscore-separated parts of the input name. After the header is set and accepted, each
 * record's STAMP and WAARDE columns become one time and value passed to the content handler.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.nio.charset.StandardCharsets;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class ArcwatDbfTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler> {
    @Override
    public void parse(BufferedInputStream is, String appliedInput, TimeSeriesContentHandler contentHandler) throws Exception {
        contentHandler.addMissingValue("-999.99");

        final DefaultTimeSeriesHeader header=new DefaultTimeSeriesHeader();
        // The first part becomes the location and the second the parameter, so the name needs at
        // least two parts or pars[1] is out of range.
        final String[] pars = TextUtils.split(FileUtils.getNameWithoutExt(appliedInput),'_');
        header.setLocationId(pars[0]);
        header.setParameterId(pars[1]);

        contentHandler.setTimeSeriesHeader(header);
        // Returns before the file is opened when the handler rejects this header.
        if(contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
            return;
        }

        try (final DBaseFileReader dbfFileReader= new DBaseFileReader(is, appliedInput, 0, StandardCharsets.ISO_8859_1, contentHandler.getDefaultTimeZone())) {
            // The file must have exactly two columns, STAMP and WAARDE.
            if(dbfFileReader.getColumns()!=2) throw new Exception("Number of columns in Dbf file must be 2");
            DBaseColumn stampColumn = dbfFileReader.getColumn("STAMP");
            DBaseColumn waardeColumn = dbfFileReader.getColumn("WAARDE");
            if (stampColumn == null || waardeColumn == null) throw new Exception("Names of the columns in Dbf file must be STAMP and WAARDE");
            while(dbfFileReader.next()) {
                    final String stamp = dbfFileReader.getString(stampColumn);
                    final int dotIndex=stamp.indexOf('.');
                    // Drops anything after the first dot, so "20210315063000.5" becomes
                    // "20210315063000" to match the 14-digit pattern.
                    final String dateTimeString=dotIndex==-1?stamp:stamp.substring(0,dotIndex);
                    contentHandler.setTime(contentHandler.getDefaultTimeZone(),"yyyyMMddHHmmss",dateTimeString);
                    contentHandler.setValue(dbfFileReader.getFloat(waardeColumn));
                    // Stores this record's time and value before the next record is read.
                    contentHandler.applyCurrentFields();
            }
        }
    }
}
