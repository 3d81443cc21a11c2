/*
 * Imports gridded NetCDF variables, but for each time step it gives every grid cell the same
 * value, taken from a companion variable named after the grid variable's short name plus "_max".
 * parse walks the file's variables and skips coordinate variables, ancillary variables and those
 * with fewer than two dimensions. For each remaining variable it sets a header in the content
 * handler, finds the time dimension and the x/y coordinate variables, builds the import geometry
 * and collects the times. importData then, for each time, gives the handler the location of that
 * time slice together with the filled value array and applies it. Handler calls follow a fixed
 * order: header, geometry, then for each time setTime, read info, values and applyCurrentFields.
 */
package nl.ixvodex.netcdf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.GridCornerType;
import nl.ixvodex.util.GridStartPointConsumer;
import nl.ixvodex.util.NetcdfDataReadInfo;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.nc2.Variable;

public class ArchiveNetcdfGridTimeSeriesParser extends NetcdfTimeSeriesAbstractParser implements GridStartPointConsumer
{
	private final static Logger log = LogManager.getLogger();
	/** The chunk size in bytes. */
	private static final long CHUNK_SIZE_BYTES = 1024 * 1024;

	private int rowCount = 0;
	private int columnCount = 0;
	private String yVariableName = null;
	private String xVariableName = null;
	private int yPos = 0;
	private int xPos = 0;
	private int[] referenceIndexes = null;

	@Override
	public void setGridStartPoint( GridCornerType gridStartPoint )
	{
	}

	@Override
	protected void parse( TimeSeriesContentHandler handler ) throws Exception
	{
		// A NEVER period means no time can be wanted, so the file's variables are not even looked
		// at.
		if ( wantedPeriod == Period.NEVER )
		{
			log.info( "Wanted period is never. Nothing to import. Please adjust wanted period." );
			return;
		}
		boolean foundImportableVariable = false;
		boolean importStarted = false;
		for ( Variable variable : netcdfFile.getReferencedFile().getVariables() )
		{
			// Data caching is turned off on every variable before the skip test, so skipped
			// variables are affected too.
			variable.setCaching( false );
			// Only non-coordinate, non-ancillary variables with at least two dimensions count as
			// grids; for example a 1-D variable indexed by time alone is skipped.
			if ( variable.isCoordinateVariable() || NetcdfUtils.isAncillaryVariable( netcdfFile, variable ) || variable.getDimensions() == null || variable.getDimensions().size() <= 1 )
				continue;
			// This is set before the later checks, so logImportStatus can tell a file whose grid
			// variables were all rejected from one that has no grid variables.
			foundImportableVariable = true;

			Variable timeVariable = NetcdfUtils.getTimeVariableForVariable( variable, netcdfFile );
			long fRefTime = NetcdfUtils.getForecastReferenceTime( variable, netcdfFile );
			String parId = NetcdfUtils.getExternalParameterId( variable, variableIdentificationMethod );

			// The header is built with zero indices, the qualifier "none" and an empty set; a
			// false result means no header applies to this variable and it is skipped.
			if ( !timeSeriesHeaderFactory.setNewTimeSeriesHeaderInContentHandler( handler, variable, 0, 0, fRefTime, parId, "none", new HashSet<String>() ) )
			{
				continue;
			}
			if ( handler.isCurrentTimeSeriesHeaderForAllTimesRejected() )
			{
				continue;
			}
			Geometry overrulingGeometry = handler.getOverrulingGeometry();
			importStarted = true;
			if ( log.isDebugEnabled() )
				log.debug( "Started import of " + variable.getFullName() );

			// Fetch the time dimension.
			int dtDim = -1;
			if ( timeVariable != null )
			{
				dtDim = variable.findDimensionIndex( timeVariable.getFullName() );
				if ( dtDim < 0 )
				{
					log.error( "Cannot find time dimension index for variable " + variable.getFullName() + ".  This variable will be skipped." );
					continue;
				}
			}

			// object0 holds the x coordinate variable name and object1 the y name; they are kept
			// in fields and overwritten for every variable.
			Box yxName = NetcdfUtils.determineCoordinateVariables( netcdfFile, variable, dtDim );
			xVariableName = (String) yxName.getObject0();
			yVariableName = (String) yxName.getObject1();
			List<Double> longitudeValues = new ArrayList<Double>();
			List<Double> latitudeValues = new ArrayList<Double>();

			boolean isXPosSet = xPos == -1;

			Variable xVariable = netcdfFile.findVariable( xVariableName );
			Variable yVariable = netcdfFile.findVariable( yVariableName );

			boolean isCurrentTimeSeriesTemporary = handler.isCurrentTimeSeriesTemporary();

			// Read the coordinates variables and spherical coordinates
			// and add converted Euclidian coordinates to the list.
			boolean[] grid = new boolean[1];

			// The coordinate lists start empty for each variable and are passed in with the
			// current row and column counts; a null result means no geometry could be found or
			// built.
			Geometry geometry = NetcdfUtils.determineImportGeometry( netcdfFile, overrulingGeometry, variable, xVariable, yVariable, rowCount, columnCount, grid, longitudeValues, latitudeValues, isXPosSet, isCurrentTimeSeriesTemporary );

			if ( geometry == null )
			{
				log.warn( "No grid geometry configured and not possible to create grid geometry from the information in NetCDF file " + netcdfFile.getLocation() + " Variable " + variable.getFullName()
						+ " will be ignored. Please check that the grid definition in grids.xml config file is correct" + " and that the grids.xml config file was read without errors." );
				continue;
			}

			// The geometry must be set before importData, which sizes each value array by
			// geometry.size().
			handler.setGeometry( geometry );

			long[] times;

			if ( timeVariable != null )
			{
				times = NetcdfUtils.readTimes( timeVariable );
			}
			else
			{
				// Without a time variable the whole variable is imported as a single field at
				// timeZero.
				times = new long[1];
				times[0] = timeZero;
			}
			importData( handler, times, variable, dtDim, geometry );

			if ( log.isDebugEnabled() )
				log.debug( "Import " + variable.getFullName() + " finished" );
		}
		NetcdfUtils.logImportStatus( foundImportableVariable, importStarted, netcdfFile );
	}

	/**
	 * Reads the complete "<shortName>_max" variable once as a float array indexed like times, so
	 * it needs at least times.length entries. For each accepted time t, the read info describes
	 * one time slice: with shape [24, 100, 200] and dtDim 0, t = 5 gives shape [1, 100, 200] with
	 * origin index 0 set to 5. The values given to the handler are not read from that slice; all
	 * geometry.size() cells get maxPerTime[t].
	 */
	private void importData( TimeSeriesContentHandler handler, long[] times, Variable variable, int dtDim, Geometry geometry ) throws Exception
	{
		String maxVarName = variable.getShortName() + "_max";
		float[] maxPerTime = (float[]) NetcdfUtils.findVariableByName( netcdfFile, maxVarName ).read().get1DJavaArray( Float.class );
		for ( int t = 0; t < times.length; t++ )
		{
			handler.setTime( times[t] );
			// Times rejected for the current header are skipped before any array is built.
			if ( handler.isCurrentTimeSeriesHeaderForCurrentTimeRejected() )
				continue;
			// Define the start index and the amount to read.
			int[] origin = NetcdfUtils.createOrigin( variable );
			int[] shape = variable.getShape();
			if ( dtDim >= 0 )
			{
				origin[dtDim] = t;
				shape[dtDim] = 1;
			}
			float max = maxPerTime[t];
			NetcdfDataReadInfo readInfo = new NetcdfDataReadInfo( netcdfFile.getReferencedFile().getLocation(), variable.getShortName(), origin, shape );
			handler.setTime( times[t] );
			handler.setNetcdfReadInfo( readInfo );
			float[] values = new float[geometry.size()];
			Arrays.fill( values, max );
			handler.setNetcdfReadInfo( readInfo );
			handler.setCoverageValues( values );
			// ... and apply
			handler.applyCurrentFields();
		}
	}

}
