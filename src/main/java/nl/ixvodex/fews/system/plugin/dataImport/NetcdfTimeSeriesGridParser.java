/*
 * Imports each gridded NetCDF variable that has a time dimension as one time series, and hands the
 * content handler one coverage of values per time step. For each variable, parse sets a header,
 * finds the coordinate variable names and the row and column positions, and obtains a geometry. It
 * then reads one time slice at a time, scales it, and replaces missing values with NaN.
 * Rectangular grids are flipped so that y descends and x ascends, then passed on directly. Other
 * grids are remapped through referenceIndexes, taken from geometry labels, or through
 * cellIndexLookupTable, built by nearest-point search. rowCount, columnCount, yPos, xPos, the flip
 * flags and the lookup tables are set in parse before its time loop, and the later helpers read
 * them, so they must be called in that order.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.util.geodatum.LambertConformalConicPointFactory;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.NonGeoReferencedGridGeometry;
import nl.ixvodex.util.coverage.PointGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.PolarStereographicPointFactory;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.ma2.IndexIterator;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.Variable;

/**
 * Uses the inherited variable list, findVariable, time dimension name, and the current scale
 * factor, offset and missing value of the variable set through setCurrentVariable.
 */
public class NetcdfTimeSeriesGridParser extends NetcdfTimeSeriesAbstractParser
{
    /**
     * Symbolic logger for this class.
     */
    private final static Logger log = Logger.getLogger( NetcdfTimeSeriesGridParser.class );
    /**
     * rowCount and columnCount are set by determineRowAndColumnCountOK. A cell at row n, column m
     * sits at m + n * columnCount in a flattened time slice.
     */
    private int rowCount = 0;   //! Total number of rows
    private int columnCount = 0; //! Total number of columns
    /**
     * True when the y coordinate is absent or one-dimensional, or when no x coordinate variable
     * exists. It selects the direct write path with no remapping.
     */
    private boolean rectangularGrid = false;
    /**
     * The flip flags are applied to each slice read in readVariableDataForSingleTimeStep, and only
     * on the rectangular path.
     */
    private boolean revertYaxis = false;
    private boolean revertXaxis = false;

    /**
     * Axis values read in determineGridOrientation, used only to decide the flips.
     */
    private float[] xAxis = null;
    private float[] yAxis = null;

    /**
     * Indexed [row][column] and holding a geometry cell index, or -1 where either coordinate is
     * missing.
     */
    private int[][] cellIndexLookupTable = null;  //! Table used for matching the cell values whith the cell values in the current grid
    /**
     * Taken from the "coordinates" attribute (y first, then x) or from dimension names. Empty when
     * neither gives a name.
     */
    private String nameYCoordinate = null;
    private String nameXCoordinate = null;
    /**
     * cachedIndex is the last matched geometry index and cachedDifference is the step between the
     * last two matches. Matches at 40 and then 41 give a next guess of 42.
     */
    private int cachedIndex = 0;
    private int cachedDifference = 0;
    /**
     * Reused across time steps and reallocated only when the geometry cell count changes.
     */
    private float[] gridCellValuesBuffer = FloatArrayUtils.EMPTY_ARRAY;
    /**
     * Dimension positions of y and x in the variable's shape. xPos is -1 for a (time, Y) layout.
     */
    private int yPos = 0;
    private int xPos = 0;

    private static final String COORDINATES = "coordinates";
    /**
     * For each geometry cell, the index into the flattened NetCDF slice. Once built, it is kept
     * while it is non-null.
     */
    int[] referenceIndexes = null;

    @Override
    protected void parse( TimeSeriesContentHandler timeSeriesContentHandler ) throws Exception
    {
        // Without a header factory, this one header object is reused and only its parameter id
        // changes per variable.
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        boolean anyTimeSeriesWanted = false;
        for( int i = 0; i < getVariables().size(); i++ )
        {
            Variable variable = getVariables().get( i );

            // The time coordinate variable itself is skipped; every other variable carrying the
            // time dimension is imported.
            if( !variable.getName().equals( getNameTimeDimension() ) )
            {
                int pos = variable.findDimensionIndex( getNameTimeDimension() );

                if( pos != -1 )
                {
                    if( getTimeSeriesHeaderFactory() != null )
                    {
                        // A grid variable is one series, at location index 0.
                        if( !setNewTimeSeriesHeaderFromFactory( timeSeriesContentHandler, variable, 0, null ) )
                            continue;
                    }
                    else
                    {
                        header.setParameterId( variable.getName() );
                        timeSeriesContentHandler.setNewTimeSeriesHeader( header );
                    }

                    // Skip rejected time series headers.
                    if( timeSeriesContentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected() )
                        continue;

                    anyTimeSeriesWanted = true;

                    if( log.isDebugEnabled() )
                        log.debug( "Started import of " + variable.getName() + "" );

                    setCurrentVariable( variable );

                    //Find the coordinate variables
                    determineCoordinateVariables(variable);

                    // With no x coordinate variable, the grid is treated as a plain grid, and
                    // determineGridOrientation then only flips y.
                    boolean isGridWithoutCoordinates = findVariable(nameXCoordinate) == null;

                    // Retrieve the timeZone
                    long timeZoneOffset = timeSeriesContentHandler.getDefaultTimeZone().getRawOffset();
                    long[] convertedTimeArray = createTimeArray( variable, getNameTimeDimension(), timeZoneOffset );
                    // sizeArray is later changed by readVariableDataForSingleTimeStep, which sets
                    // its time entry to 1. That is why timeSteps is read from it before the time
                    // loop.
                    int[] sizeArray = variable.getShape();

                    //Check if the dimensions can be determined ok
                    if( !determineRowAndColumnCountOK(variable, sizeArray) )
                        continue;

                    rectangularGrid = isGridRectangular() || isGridWithoutCoordinates;

                    // And the data requested from the NetCDF file.
                    int timeDimIndex = getCurrentTimeIndex();

                    if( timeDimIndex < 0 )
                        continue;

                    int timeSteps = sizeArray[timeDimIndex];

                    // use the overruling geometry if available
                    Geometry geometry = timeSeriesContentHandler.getOverrulingGeometry();
                    // The file geometry is null when getRecGeometry finds no usable
                    // one-dimensional coordinate variables, and the variable is then skipped.
                    if( geometry == null )
                        geometry = getGeometry();  // The geometry is read from the netcdf file

                    if( geometry == null )
                        continue;

                    // the geometry size is also used when dealing with regular grid geometries
                    int cellCount = geometry.size();
                    timeSeriesContentHandler.setGeometry( geometry );

                    if( gridCellValuesBuffer.length != cellCount )
                        gridCellValuesBuffer = new float[cellCount];

                    // Non-rectangular grids need a mapping from NetCDF cells to geometry cells.
                    // Labels give it directly; without labels it is built by nearest-point
                    // matching.
                    if( !rectangularGrid && ( geometry == null || !geometry.getType().isRectangularGrid() ) )
                    {
                        //  first index i.e. row count, second index i.e. column count!
                        if( geometry.getLabel( 0 ) != null && referenceIndexes == null )
                            createReferenceIndexesFromLabels( geometry );

                        if( geometry.getLabel( 0 ) == null )  // In that case we dont have a mapping in the geometry
                            createIndexMap( geometry );
                    }
                    else
                    {
                        determineGridOrientation( variable, isGridWithoutCoordinates );
                    }

                    // loop over the timesteps and start an import per time step
                    for( int timeindex = 0; timeindex < timeSteps; timeindex++ )
                    {
                        if( log.isDebugEnabled() )
                            log.debug( "Start import for timeindex:" + timeindex );

                        // The time is set before reading, so the handler's rejection check for the
                        // current time applies to this step.
                        timeSeriesContentHandler.setTime( convertedTimeArray[timeindex] );
                        float[] netcdfData = readVariableDataForSingleTimeStep( timeSeriesContentHandler, variable, sizeArray, timeindex );

                        if( netcdfData == null ) // time series is filtered
                            continue;

                        writeDataToFews(timeSeriesContentHandler, netcdfData, geometry);
                    }

                    if( log.isDebugEnabled() )
                        log.debug( "Import " + variable.getName() + " finished" );
                }
            }
        }

        if( !anyTimeSeriesWanted )
            log.info( "No wanted variables found" );
    }

    /**
     * Approximates a curvilinear grid by a regular one, using only the first and last valid
     * coordinate pairs in column-major scan order. It also marks cells with missing coordinates as
     * -1 in cellIndexLookupTable.
     */
    private Geometry getIrregGeometry(GeoDatum geoDatum) throws IOException {
        float scaleFactor = getCurrentScaleFactor();
        cellIndexLookupTable = new int[rowCount][columnCount];

        float[][] yLookupTable;
        float[][] xLookupTable;
        try
        {
            yLookupTable = (float[][])readSectionToNDArray( nameYCoordinate );
            xLookupTable = (float[][])readSectionToNDArray( nameXCoordinate );
        }
        catch( Exception e )
        {
            throw new IOException( "Error while reading x and y coordinates:" + ExceptionUtils.getMessage( e ), e );
        }

        float missingValueY = getMissingValueForVariable( nameYCoordinate );
        float missingValueX = getMissingValueForVariable( nameXCoordinate );

        // determine bounding box.
        double firstX = 0.0, lastX = 0.0;
        double firstY = 0.0, lastY = 0.0;

        int count = 0;
        for( int m = 0; m < columnCount; m++ )
            for( int n = 0; n < rowCount; n++ )
            {
                float y = yLookupTable[n][m];
                float x = xLookupTable[n][m];

                if( y != missingValueY && x != missingValueX )
                    if( ++count < 2 )
                    {
                        firstX = x;
                        firstY = y;
                    }
                    else
                    {
                        lastX = x;
                        lastY = y;
                    }
                else
                    cellIndexLookupTable[n][m] = -1;
            }

        // The span is divided by the number of intervals. For example, 5 columns from x 100 to x
        // 140 give a width of 40 / 4 = 10.
        double width = Math.abs( lastX - firstX ) / ( columnCount - 1 );
        double height = ( lastY - firstY ) / ( rowCount - 1 );
        firstX = Math.min( firstX, lastX );
        // The origin is the smallest x and the largest y, which is the top-left corner.
        firstY = Math.max( firstY, lastY );

        // NaN spacing or origin means the coordinates cannot place the grid, so an unreferenced
        // grid of the same shape is returned.
        if( Double.isNaN( width ) || Double.isNaN( height ) || Double.isNaN( firstX ) || Double.isNaN( firstY ) )
            return NonGeoReferencedGridGeometry.create( rowCount, columnCount );

        GeoPoint first = geoDatum.createXYZ( firstX, firstY, 0.0 );
        return RegularGridGeometry.create( geoDatum, first, width * scaleFactor, Math.abs( height ) * scaleFactor, rowCount, columnCount );
    }

    /**
     * Builds a regular grid from one-dimensional x and y coordinate variables. It returns null if
     * either variable is absent or is not a coordinate variable.
     */
    private Geometry getRecGeometry(GeoDatum geoDatum) throws IOException {
        Variable xVariable = findVariable( nameXCoordinate );
        Variable yVariable = findVariable( nameYCoordinate );
        if( xVariable == null || !xVariable.isCoordinateVariable() ||
            yVariable == null || !yVariable.isCoordinateVariable() ) return null;

        Array xAxis = xVariable.read();
        Array yAxis = yVariable.read();

        double scale;
        if( geoDatum.getGeoPointFactory() instanceof LambertConformalConicPointFactory || geoDatum.getGeoPointFactory() instanceof PolarStereographicPointFactory )
        {
            // For the Lambert conformal conic and polar stereographic projections the x and y
            // coordinate values in the netcdf file are in KM.
            // Fews in general expects geocoordinates in M.
            scale = 1000;
        } else
        {
            scale = 1;
        }

        // Spacing may be negative for descending axes, so its absolute value is taken when
        // creating the geometry.
        double width = getCellSize( xAxis );
        double height = getCellSize( yAxis );

        double firstX = getMin( xAxis ) * scale;
        double firstY = getMax( yAxis ) * scale;

        if( Double.isNaN( width ) || Double.isNaN( height ) || Double.isNaN( firstX ) || Double.isNaN( firstY ) )
            return NonGeoReferencedGridGeometry.create( (int)yAxis.getSize(), (int)xAxis.getSize() );

        GeoPoint first = geoDatum.createXYZ( firstX, firstY, 0.0 );
        // The km-to-m scale is applied to both the origin and the cell size. For example, x values
        // 0 to 9 km over 10 points give a width of 1 × 1000 = 1000 m.
        return RegularGridGeometry.create( geoDatum, first, Math.abs( width ) * scale, Math.abs( height ) * scale, (int)yAxis.getSize(), (int)xAxis.getSize() );
    }

    /**
     * Uses only the end values: (last - first) / (length - 1). The axis 5, 10, 15, 20 gives 15 / 3
     * = 5. A single-value axis gives 0/0, which is NaN.
     */
    private static double getCellSize( Array axis ) throws IOException {
        Index index = axis.getIndex();
        index.set( 0 );
        double first = axis.getDouble( index );
        int length = (int)axis.getSize();
        index.set( length - 1 );
        double last = axis.getDouble( index );
        return ( last - first ) / (length - 1);
    }

    /**
     * getMin and getMax compare only the first and last values, so for a monotonic axis they give
     * the true extremes.
     */
    private static double getMin( Array axis ) throws IOException {
        Index index = axis.getIndex();
        index.set( 0 );
        double first = axis.getDouble( index );
        int length = (int)axis.getSize();
        index.set( length - 1 );
        double last = axis.getDouble( index );
        return Math.min( first, last );
    }

    private static double getMax( Array axis ) throws IOException {
        Index index = axis.getIndex();
        index.set( 0 );
        double first = axis.getDouble( index );
        int length = (int)axis.getSize();
        index.set( length - 1 );
        double last = axis.getDouble( index );
        return Math.max( first, last );
    }

    private Geometry getGeometry() throws IOException {
        GeoDatum geoDatum = NetcdfUtils.getGeoDatumFromNetcdf( netcdfFile );

        // Chooses the geometry by the shape of the y coordinate variable. An absent y coordinate
        // variable also counts as rectangular.
        if( isGridRectangular() )
            return getRecGeometry(geoDatum);
        else
            return getIrregGeometry(geoDatum);
    }


    /**Creates the reference indexes into the netcdf data from the labels of the geometry*/
    private void createReferenceIndexesFromLabels( Geometry geometry )
    {
        referenceIndexes = new int[ geometry.size() ];

        for( int n = 0, nEnd = geometry.size(); n < nEnd; n++ )
        {
            // Each label is parsed as a number and truncated to an int index, so "12.0" becomes
            // 12.
            referenceIndexes[n] = (int)TextUtils.parseFloat( geometry.getLabel( n ) );
        }
    }

    /**
     * Maps supported layouts to y and x positions and returns false for others. The shape
     * [24,1,100,200] gives yPos 2, xPos 3, 100 rows and 200 columns. When time is not the first
     * dimension, y is taken as 0 and x as 1.
     */
    private boolean determineRowAndColumnCountOK( Variable variable, int[] sizeArray ) throws Exception
    {
        int timeDimIndex = variable.findDimensionIndex( getNameTimeDimension() );
        if( timeDimIndex == 0 )
        {
            if( sizeArray[1] == 1 && sizeArray.length == 4 ) //time,number,Y,X
            {
                yPos = 2;
                xPos = 3;
            }
            else if( sizeArray.length == 4 && sizeArray[2] == 1 )  //time,Y,number,X
            {
                yPos = 1;
                xPos = 3;
            }
            else if( sizeArray.length == 3 || ( sizeArray.length > 3 && sizeArray[3] == 1 ) )  //time,Y,X
            {
                yPos = 1;
                xPos = 2;
            }
            else if( sizeArray.length == 2 )  //time,Y
            {
                yPos = 1;
                xPos = -1;
            }
            else
                return false;

            // For (time, Y), xPos is -1, so each row holds a single column.
            if( xPos > 0 )
            {
                rowCount = sizeArray[yPos];
                columnCount = sizeArray[xPos];
            }
            else
            {
                rowCount = sizeArray[yPos];
                columnCount = 1;
            }
        }
        else
        {
            yPos = 0;
            xPos = 1;
            rowCount = sizeArray[yPos];
            columnCount = sizeArray[xPos];
        }

        return true;
    }

    /**Determines the variables used for mapping the cellcoordinates*/
    private void determineCoordinateVariables( Variable variable ) throws Exception
    {
        // The first two space-separated names of the "coordinates" attribute are taken as y and
        // then x. Without that attribute, dimension names are used.
        List<Attribute> coordinatesAttributes = variable.getAttributes();
        nameYCoordinate = "";
        nameXCoordinate = "";

        for( int j = 0; j < coordinatesAttributes.size(); j++ )
            if(coordinatesAttributes.get( j ).getName().equalsIgnoreCase( COORDINATES))
            {  String coordinates = coordinatesAttributes.get(j).getStringValue();
               String[] coordinateNames = coordinates.split( " " );
                nameYCoordinate = coordinateNames[0];
                nameXCoordinate = coordinateNames[1];
                return;
            }

        int timeDimIndex = variable.findDimensionIndex( getNameTimeDimension() );
        if( timeDimIndex == 0 )
        {
            nameYCoordinate = variable.getDimension( 1 ).getName();
            // With only (time, Y) dimensions, the x name stays empty.
            if( variable.getDimensions().size() > 2 )
                nameXCoordinate = variable.getDimension( 2 ).getName();
        }
        else
        {
            nameYCoordinate = variable.getDimension( 0 ).getName();
            nameXCoordinate = variable.getDimension( 1 ).getName();
        }
    }

    /**
     * Returns null to tell parse to skip this step. Otherwise it returns the flattened slice for
     * one time index, flipped on the rectangular path.
     */
    private float[] readVariableDataForSingleTimeStep( TimeSeriesContentHandler timeSeriesContentHandler, Variable variable, int[] sizeArray, int timeIndex ) throws IOException
    {
        if( timeSeriesContentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected() )
        {
            return null;  // There should be read nothing skip this time
        }

        int[] origin = createOrigin( variable );
        Array array;
        int timeDimIndex = getCurrentTimeIndex();

        if( timeDimIndex < 0 )
            return null;//return if no valid time found

        origin[timeDimIndex] = timeIndex;
        // This writes into the array owned by parse, so every later read in that loop also
        // requests one time step.
        sizeArray[timeDimIndex] = 1;   //Only the current time of interest

        try
        {
            array = variable.read( origin, sizeArray );

            if( rectangularGrid )
            {
                // The read array keeps all dimensions, with time at size 1, so yPos and xPos are
                // still valid flip dimensions.
                if( revertYaxis )
                    array = array.flip( yPos );
                if( revertXaxis )
                    array = array.flip( xPos );
            }
        }
        catch( InvalidRangeException e )
        {
            throw new IOException( "Error while reading data for variable:" + variable.getName() + " from netcdf file" );
        }

        return readDataFrom1DArray( array );
    }

    /**
     * Scales each value as value * scaleFactor + offset, after checking for the missing value on
     * the raw data. A raw value of 120 with scale 0.1 and offset -5 gives 7.
     */
    private void writeDataToFews( TimeSeriesContentHandler timeSeriesContentHandler, float[] netcdfData, Geometry geometry ) throws IOException
    {
        // Only a slice shorter than the geometry is refused; any extra values go unused on the
        // remapped paths.
        if( netcdfData.length < geometry.size() )
            throw new IOException( "The grid definition found in the file is different than that defined in the overruling geometry in the grid configuration. Please check that these are the same." );

        float missingValue = getCurrentMissingValue();

        if( rectangularGrid || ( geometry != null && geometry.getType().isRectangularGrid() ) )
        {
            for( int i = 0; i < netcdfData.length; i++ ) // now loop over the filled in grid values
            {
                if( netcdfData[i] == missingValue )
                    netcdfData[i] = Float.NaN;
                else  // replace the values by the scaled data
                {
                    float value = netcdfData[i];
                    value = value * getCurrentScaleFactor() + getCurrentOffSet();
                    netcdfData[i] = value;
                }
            }
            timeSeriesContentHandler.setGeometry( geometry );
            timeSeriesContentHandler.setCoverageValues( netcdfData );
            timeSeriesContentHandler.applyCurrentFields();
        }
        else
        {
            if( referenceIndexes != null )
            {
                for( int i = 0; i < gridCellValuesBuffer.length; i++ ) // now loop over the filled in grid values
                {
                    // Each geometry cell pulls its value from the slice position given by its
                    // label index.
                    float value = netcdfData[referenceIndexes[i]];
                    if( value != missingValue )
                    {
                        value = value * getCurrentScaleFactor() + getCurrentOffSet();
                        gridCellValuesBuffer[i] = value;
                    }
                    else
                        gridCellValuesBuffer[i] = Float.NaN;
                }
            }
            else
                fillBufferWithGridCellValuesNonRegularGrid( netcdfData );

            timeSeriesContentHandler.setGeometry( geometry );
            timeSeriesContentHandler.setCoverageValues( gridCellValuesBuffer );
            timeSeriesContentHandler.applyCurrentFields();
        }
    }

    /**Fills the grid cell values buffer with the scaled values of the netcdf file, using the cell index lookup table*/
    private void fillBufferWithGridCellValuesNonRegularGrid( float[] netcdfDataArray )
    {
        float missingValue = getCurrentMissingValue();
        // The buffer is filled with NaN first, so geometry cells that no NetCDF cell maps to stay
        // NaN.
        Arrays.fill( gridCellValuesBuffer, Float.NaN );
        // If two NetCDF cells map to the same geometry index, the one reached later wins. The scan
        // runs columns ascending and, within each column, rows descending.
        for( int m = 0; m <= columnCount - 1; m++ )
            for( int n = rowCount - 1; n >= 0; n-- )
            {
                int index = cellIndexLookupTable[n][m];
                if( index != -1 )
                {
                    // the missing value applies to the unscaled data
                    float rawValue = netcdfDataArray[m + n * columnCount];
                    if( rawValue == missingValue )
                    {
                        gridCellValuesBuffer[index] = Float.NaN;
                    }
                    else
                        gridCellValuesBuffer[index] = retrieveValue( netcdfDataArray, n, m );


                }

            }
    }


    /**Returns the value to be entered in the gridcellvalue buffer from the netcdf file*/
    private float retrieveValue( float[] targetDataArray, int n, int m )
    {
        return targetDataArray[m + n * columnCount] * getCurrentScaleFactor() + getCurrentOffSet();
    }


    /**
     * FEWS handles y only as descending, so an ascending y axis is flipped, as is a non-ascending
     * x axis. Grids without coordinates always get y flipped and x kept.
     */
    private void determineGridOrientation( Variable variable, boolean gridWithoutCoordinates ) throws Exception
    {
        if(gridWithoutCoordinates) {
            revertYaxis = true;
            revertXaxis = false;
            return;
        }

        //Read the x- and y-axis arrays
        xAxis = createAxisArray( variable, xPos );
        yAxis = createAxisArray( variable, yPos );

        // These asserts are checked only when assertions are enabled. createAxisArray returns an
        // empty array when the dimension has no coordinate variable.
        assert xAxis.length > 0;
        assert yAxis.length > 0;

        revertYaxis = FloatArrayUtils.isAscending( yAxis );  //In Fews only descending y-dimensions are supported
        revertXaxis = !FloatArrayUtils.isAscending( xAxis );
    }

    private boolean isGridRectangular()
    {
        Variable yVar = findVariable( nameYCoordinate );
        if( yVar == null )
            return true;  // grid without coordinates variables
        if( yVar.getDimensions().size() > 1 )//If the y coordinate variable has more than one dimension, the grid is not rectangular
            return false;
        else
            return true;
    }


    /**
     * Reads the coordinate variable of the dimension at pos into floats, converting Double values.
     * Other element types throw.
     */
    private float[] createAxisArray( Variable variable, int pos ) throws Exception
    {
        float[] axis = new float[0];

        //Determine the dimension at the given position
        Dimension dim = variable.getDimensions().get( pos );
        Variable dimVar = findVariable( dim.getName() );

        if( dimVar == null || !dimVar.isCoordinateVariable() )
            return axis;

        Array axisArray = dimVar.read();
        int[] shape = axisArray.getShape();
        axis = new float[shape[0]];
        IndexIterator indexIterator = axisArray.getIndexIterator();
        int index = 0;
        while( indexIterator.hasNext() )
        {
            Object value = indexIterator.next();
            if( value instanceof Float )
                axis[index++] = (Float)value;
            else if( value instanceof Double )
                axis[index++] = ( (Double)value ).floatValue();
            else
                throw new Exception( "Unknown format for one of the axis arrays found, only float and double are supported" );
        }

        return axis;
    }

    /**
     * Fills cellIndexLookupTable by matching each valid coordinate pair to its nearest geometry
     * point. The scan order follows the geometry's order so that the cached next-index guess in
     * createIndexMapForMN usually hits.
     */
    private void createIndexMap( Geometry geometry ) throws IOException
    {
        float missingValueY = getMissingValueForVariable( nameYCoordinate );
        float missingValueX = getMissingValueForVariable( nameXCoordinate );

        cellIndexLookupTable = new int[rowCount][columnCount];

        float[][] yLookupTable;
        float[][] xLookupTable;
        try
        {
            yLookupTable = (float[][])readSectionToNDArray( nameYCoordinate );
            xLookupTable = (float[][])readSectionToNDArray( nameXCoordinate );
        }
        catch( Exception e )
        {
            throw new IOException( "Error while reading x and y coordinates:" + ExceptionUtils.getMessage( e ), e );
        }

        int count = 0;
        // Determine if the grid is row or column oriented.
        boolean rowOriented = isRowOriented( geometry, missingValueY, missingValueX, yLookupTable, xLookupTable, count );

        if( rowOriented ) {
            for( int m = 0; m < columnCount; m++ )
                for( int n = 0; n < rowCount; n++ )
                   createIndexMapForMN( geometry, missingValueY, missingValueX, yLookupTable, xLookupTable, m, n );
        }
        else
        {
            for( int n = 0; n < rowCount; n++ )
                for( int m = 0; m < columnCount; m++ )
                    createIndexMapForMN( geometry, missingValueY, missingValueX, yLookupTable, xLookupTable, m, n );
        }
    }

    /**
     * Scans column-major, advancing rows first. If the second valid point's nearest geometry cell
     * is index 1, the geometry follows that order and the method returns true. Fewer than two
     * valid points give false. It marks cells with missing coordinates -1 as it passes them.
     */
    private boolean isRowOriented( Geometry geometry, float missingValueY, float missingValueX, float[][] yLookupTable, float[][] xLookupTable, int count )
    {
        for( int m = 0; m < columnCount; m++ )
            for( int n = 0; n < rowCount; n++ )
            {
                float y = yLookupTable[n][m];
                float x = xLookupTable[n][m];

                if( y != missingValueY && x != missingValueX )
                {
                    if( ++count >= 2 ) {
                        GeoPoint geoPoint = geometry.getGeoDatum().createXYZ(x, y, 0.0);
                        int index = geometry.getClosestDistanceIndexMap(new PointGeometry(geoPoint), Double.POSITIVE_INFINITY) .getMinSrcIndex();
                        return index == 1;
                    }
                }
                else
                    cellIndexLookupTable[n][m] = -1;
            }
        return false;
    }

    /**
     * First tries the index predicted from the last step and accepts it only if the coordinates
     * match exactly; index 0 is never tried this way. Otherwise it runs an unbounded nearest-point
     * search. Either way it updates the cache.
     */
    private void createIndexMapForMN(Geometry geometry, float missingValueY, float missingValueX, float [][] yLookupTable, float [][] xLookupTable, int m, int n )
    {
        int cellCount = geometry.size();
        float y = yLookupTable[n][m];
        float x = xLookupTable[n][m];

        if( y != missingValueY && x != missingValueX )
        {
            EditableGeoPoint editableGeoPoint = geometry.getGeoDatum().createEditablePoint();
            editableGeoPoint.setXYZ( x, y, 0.0 );

            int index = cachedIndex + cachedDifference;

            if( index > 0 && index < cellCount )
            {
                GeoPoint guessedPoint = geometry.getPoint( index );
                if( guessedPoint.getX() == x && guessedPoint.getY() == y )
                {
                    cellIndexLookupTable[n][m] = index;
                    cachedDifference = index - cachedIndex;
                    cachedIndex = index;
                    return;
                }
            }

            GeoPoint geoPoint = geometry.getGeoDatum().createXYZ(x, y, 0.0);
            index = geometry.getClosestDistanceIndexMap( new PointGeometry(geoPoint), Double.POSITIVE_INFINITY).getMinSrcIndex();
            cellIndexLookupTable[n][m] = index;

            cachedDifference = index - cachedIndex;
            cachedIndex = index;
        }
        else
            cellIndexLookupTable[n][m] = -1;
    }


}
