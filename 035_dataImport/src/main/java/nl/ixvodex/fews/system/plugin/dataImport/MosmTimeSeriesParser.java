package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

/**
 * This class is used to parse MoSM files into surge level and wind grids.
 */

public class MosmTimeSeriesParser implements TimeSeriesTextParser{
    public static final String readerType = "MoSM";

    private DateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH");
    private String gridStartPoint = "NW";

    // text parsing
    private FixedWidthReader reader = null;

    // Here the grid geometries are stored
    private RegularGridGeometry zGridGeometry;
    private RegularGridGeometry uGridGeometry;
    private RegularGridGeometry vGridGeometry;

    private TimeSeriesContentHandler contentHandler;

  /**
   * Constructor for MosmTimeSeriesParser. Sets the start point (NW or SW)
   * of the grid data.
   *
   * @param gridStartPoint the grid startpoint
   */

    public MosmTimeSeriesParser(String gridStartPoint){
        if (gridStartPoint == null)
            throw new IllegalArgumentException("gridStartPoint == null");
        if ( !gridStartPoint.equalsIgnoreCase("NW") && !gridStartPoint.equalsIgnoreCase("SW") ){
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
        }
        // Stored as given. Only "SW" (in any case) triggers row flipping; every other value leaves
        // rows as read.
        this.gridStartPoint = gridStartPoint;
    }

  /**
   * This method parses a text file and uses the TimeSeriesContentHandler
   * callback interface to notify the caller of the content.
   *
   * @param reader   the reader
   * @param filename the filename
   * @param contentHandler   the content handler
   *
   * @throws java.io.IOException
   */

  public void parse(Reader reader, String filename, TimeSeriesContentHandler contentHandler) throws IOException{
    if (reader == null)
        throw new IllegalArgumentException("reader == null");
    if (filename == null)
        throw new IllegalArgumentException("fileName == null");
    if (contentHandler == null)
        throw new IllegalArgumentException("contentHandler == null");

    this.contentHandler = contentHandler;
    dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
    // Closed in finally so the input is released even when parsing throws.
    this.reader = new FixedWidthReader(reader);
    try {
        parseFile();
    }
    finally {
      if (this.reader != null)
        this.reader.close();
    }
  }

    /**
     * This method reads the file.
     *
     * @throws IOException
     */
    private void parseFile() throws IOException{
        // Layout after three header lines: repeated blocks of one time line, 7 lines of surge
        // levels, 3 of u wind and 4 of v wind. Reading stops at a line starting with '*' or an
        // empty line.
        boolean finished = false;
        int nSerie = 0;
        long time = 0;
        long forecastDateInMillies = 0;
        boolean wholeHour = false;
        // Sized to the column counts in createGeometries and reused for every block. A short line
        // leaves the previous block's values in the slots it does not fill.
        float zFloatValues[] = new float [65];
        float uFloatValues[] = new float [30];
        float vFloatValues[] = new float [36];

        // values must be flipped if grid point origin is other than NW !
        createGeometries();

        // skip the header lines
        for (int i = 0; i < 3; i++){
            reader.readLine();
        }
        while ( !finished ) {
            // Reset per block. Only whole-hour blocks reach the handler, but every block is still
            // read so the line position stays aligned with the next block.
            wholeHour = false;
            nSerie++;

            String line = reader.readLine();
            // end of file ?
            if ( line.startsWith("*") || line.length() == 0) {
                finished = true;
            } else {
                // Time line: 5 fields (lead hours, hour, day, month, year), or 6 with minutes
                // last. Any other count leaves wholeHour false, so that block is read but not
                // emitted.
                String[] part = TextUtils.splitString(line, ' ');
                TextUtils.trimElements(part);

                // five or six parts
                if( part.length == 5) {
                    wholeHour = true;
                    // parts: number of hours, which hour, day of month, month, year (yyyy )
                   int nHour = Integer.parseInt(part[0]);
                   forecastDateInMillies = createStartDate2(part);
                   // Valid time is base time plus lead hours; e.g. nHour 12 adds 12 * 3600000 =
                   // 43,200,000 ms. The long literal keeps the product from overflowing int beyond
                   // 596 hours.
                   time = forecastDateInMillies + nHour * 3600000L;
                } else if (part.length == 6) {
                    // A non-zero minutes field marks a sub-hourly block, which is read but not
                    // emitted. The minutes are never added to the time.
                    if (Integer.parseInt(part[5]) == 0) {
                        wholeHour = true;
                    }
                    // parts: number of hours, which hour, day of month, month, year (yyyy ), minutes
                   int nHour = Integer.parseInt(part[0]);
                   forecastDateInMillies = createStartDate2(part);
                   time = forecastDateInMillies + nHour * 3600000L;
                }
                // 65 surge level values, 10 per line
                for (int i = 0; i < 7; i++) {
                    line = reader.readLine();
                    // split into fields of 8 characters, some are empty.
                    part = TextUtils.splitString(line, 8);
                    TextUtils.trimElements(part);
                    for( int j = 0; j < part.length; j++ ){
                        String valueString = part[j];
                        if ( valueString.length() > 0 ){
                            zFloatValues[ i*10 + j ] = Float.parseFloat( valueString);
                        } else {
                            // break from reading last incomplete line
                            break;
                        }
                    }
                }
                // update time series
                if ( wholeHour ){
                    putDataIntoTimeSeriesHandler( "SurgeLevel", "MoSM1", "m", time, forecastDateInMillies, zFloatValues, zGridGeometry);
                }
                // 30 wind u values
                for (int i = 0; i < 3; i++) {
                    line = reader.readLine();
                    part = TextUtils.splitString(line, 8);
                    TextUtils.trimElements(part);
                    for( int j = 0; j < part.length; j++ ){
                        String valueString = part[j];
                        if ( valueString.length() > 0 ){
                            uFloatValues[ i*10 + j ] = Float.parseFloat( valueString);
                        } else {
                            // break from reading last incomplete line
                            break;
                        }
                    }
                }
                // update time series
                if ( wholeHour ){
                    putDataIntoTimeSeriesHandler( "UWind", "MoSM2", "m/s", time, forecastDateInMillies, uFloatValues, uGridGeometry);
                }
                // 36 wind v values
                for (int i = 0; i < 4; i++) {
                    line = reader.readLine();
                    part = TextUtils.splitString(line, 8);
                    TextUtils.trimElements(part);
                    for( int j = 0; j < part.length; j++ ){
                        String valueString = part[j];
                        if ( valueString.length() > 0 ){
                            vFloatValues[ i*10 + j ] = Float.parseFloat( valueString);
                        } else {
                            // break from reading last incomplete line
                            break;
                        }
                    }
                }
                // update time series
                if ( wholeHour ){
                    putDataIntoTimeSeriesHandler( "VWind", "MoSM3", "m/s", time, forecastDateInMillies, vFloatValues, vGridGeometry);
                }
            }

        }
  }

    /**
     * This method creates a time series header and sets the properties.
     *
     * @param parId     The parameter id.
     * @param locId     The location id.
     * @param unit      The unit.
     * @param externalForecastTime
     * @return The time series header.
     */

    private TimeSeriesHeader createTimeSeriesHeader(String parId, String locId, String unit, long externalForecastTime ) {
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setLocationId(locId);
        timeSeriesHeader.setParameterId(parId);
        timeSeriesHeader.setUnit(unit);
        timeSeriesHeader.setForecastTime(externalForecastTime);
        return timeSeriesHeader;
    }

    private void putDataIntoTimeSeriesHandler(String parId, String locId, String unit, long time, long forecastTime, float[] values, Geometry geometry) throws IOException {
        // Values are emitted only when the array length equals the cell count; with the fixed
        // arrays this is 65, 30 or 36 cells in one row.
        if( values.length == geometry.getCellCount()){
            if ( locId.equalsIgnoreCase("MoSM1") ){
                int stop = 0;
            }
            TimeSeriesHeader timeSeriesHeader = createTimeSeriesHeader( parId, locId, unit, forecastTime );
            contentHandler.setColumn(timeSeriesHeader);
            // The handler decides per header whether it wants the series; unwanted series are
            // skipped without an error.
            if (contentHandler.isHeaderWanted()){
                // grids starting at SW are flipped to NW order
                if ( gridStartPoint.equalsIgnoreCase("SW") ){
                    GridUtils.flipRows(values, geometry.getCols(), geometry.getRows());
                }
                Coverage gridCoverage = new Coverage(geometry, values);
                contentHandler.setTime(time);
                contentHandler.putValue(gridCoverage);
            }
        }else{
            contentHandler.error("SurgeLevel/MoSM1: number of values ("+
                        values.length+") read from the file " +
                        "is not the same as number of cells (" +
                        geometry.getCellCount()+") in the grid geometry !");
        }
    }


    /**
     * This method returns the start date in milliseconds.
     * Minutes and seconds are always set to zero.
     *
     * @return the start date
     */
    private long createStartDate2( String parts[] ) {
        int nYear;
        int nMonth;
        int nDay;
        int nHour;

        // parts[0] (lead hours) and any minutes field are not used here; the hour comes from
        // parts[1].
        nHour = Integer.parseInt(parts[1]);
        nDay = Integer.parseInt(parts[2]);
        nMonth = Integer.parseInt(parts[3]);
        nYear = Integer.parseInt(parts[4]);
        return DateUtils.getTime(nYear, nMonth, nDay, nHour, 0, 0);
    }

    private void createGeometries() {

        GeoDatum geoDatumType = GeoDatum.WGS_1984;

        //  MoSM water levels grid lon -11.916667
        //  MoSM water levels grid lat 62.944443
        GeoPoint firstCellCenter;
        double cellWidth = 1.000000;
        double cellHeight = 1.000000;
        int nrRows = 1;
        int nrCols;

        // calculate cell center from the water levels grid point:
        firstCellCenter = new Wgs1984Point( -11.916667 - cellHeight / 2, 62.944443 + cellWidth / 2 );

        nrCols = 65;
        // All three grids share this origin, 1 x 1 cells and a single row; only the column count
        // differs.
        zGridGeometry = RegularGridGeometry.create(geoDatumType, firstCellCenter, cellWidth, cellHeight, nrRows, nrCols);

        nrCols = 30;
        uGridGeometry = RegularGridGeometry.create(geoDatumType, firstCellCenter, cellWidth, cellHeight, nrRows, nrCols);

        nrCols = 36;
        vGridGeometry = RegularGridGeometry.create(geoDatumType, firstCellCenter, cellWidth, cellHeight, nrRows, nrCols);
    }

}
