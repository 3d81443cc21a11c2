/*
 * Turns a parsed spatial interpolation configuration into a flat array of 22 numeric option slots,
 * plus distance parameters, debug settings and a coordinate file name, and records a readable
 * description line for each setting it reads. The constructor runs the loaders in a fixed order,
 * with interpolation options first, and any unknown or incomplete setting aborts construction with
 * an Exception. After construction, loadBasinData and setGeoDatum overwrite slots 20, 21 and 14 in
 * place. getInterpolationOptions returns that same array, so callers see those changes, and
 * getMessages returns the collected description lines.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.DebugComplexType;
import nl.ixvodex.fews.castor.DistanceGeographicComplexType;
import nl.ixvodex.fews.castor.SpatialInterpolationComplexType;
import nl.ixvodex.fews.castor.VariogramComplexType;
import nl.ixvodex.fews.castor.types.InterpolationEnumStringType;
import nl.ixvodex.fews.castor.types.SpatialExtrapolationOptionEnumStringType;
import nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType;
import nl.ixvodex.fews.castor.types.ValuesEnumStringType;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SpatialInterpolationOptions
{
	private static final Logger log = LogManager.getLogger();
	private final SpatialInterpolationComplexType castor;
	private float[] interpolationOptions;
	private float[] distanceParameters;
	private int debugLevel;
	private String debugFile;
	private String coordFile;
	/**
	 * Description lines appended while loading interpolation options; getMessages turns them into
	 * an array.
	 */
	private ArrayList stringBuffer;


	/**
	 * The debug defaults are set before loadDebugInfo runs, so they remain when the configuration
	 * has no debug element.
	 */
	public SpatialInterpolationOptions( SpatialInterpolationComplexType castor ) throws Exception
	{
		this.castor = castor;
		debugFile = "Interpolation.dbg";
		debugLevel = 0;
		stringBuffer = new ArrayList();
		loadInterpolationOptions();
		loadDistanceParameters();
		loadDebugInfo();
		loadCoordinateFile();
	}

	/**
	 * Rejects a null configuration before the constructor would dereference it.
	 */
	public static SpatialInterpolationOptions createFromCastor( final SpatialInterpolationComplexType castor ) throws Exception
	{
		if ( castor == null )
		{
			throw new IllegalArgumentException( "Argument 'castor' missing" );
		}
		return new SpatialInterpolationOptions( castor );
	}

	public float[] getInterpolationOptions()
	{
		return interpolationOptions;
	}

	/**
	 * An index at or past the array length gives NaN instead of an exception; a negative index
	 * still throws.
	 */
	public float getInterpolationOption( int i )
	{
		if ( i < interpolationOptions.length )
		{
			return interpolationOptions[ i ];
		}
		else
		{
			return Float.NaN;
		}
	}

	/**
	 * Slot 4 holds the interpolation code as a float; for example, kriging stores 6.0f, which
	 * becomes 6.
	 */
	public int getInterpolationType()
	{
		return ( (int)getInterpolationOption( 4 ) );
	}

	public boolean isWGS84Required()
	{
		float interpOption = getInterpolationType();
		// Only codes 6, 7 and 9 need WGS84; codes 10, 11, 20 and 21 return false.
		if ( interpOption == 6f || interpOption == 7f || interpOption == 9f )
		{
			// Kriging, Linear Regression and kriging or Linear Regression and Bi-Linear
			return true;
		}
		else
		{
			return false;
		}
	}

	public String getInterpolationTypeName()
	{
		String interpolationTypeName;
		// Maps the slot-4 code to a display name; codes 20 and 21 share one name, and any other
		// code gives "unknown ".
		switch ( (int)getInterpolationOption( 4 ) )
		{
			case 10:
				interpolationTypeName = "Inverse distance";
				break;
			case 6:
				interpolationTypeName = "Kriging";
				break;
			case 9:
				interpolationTypeName = "Linear Regression and Bi-Linear";
				break;
			case 7:
				interpolationTypeName = "Linear Regression and kriging";
				break;
			case 11:
				interpolationTypeName = "Renka and Cline Thiessen Triangulation";
				break;
			case 21:
			case 20:
				interpolationTypeName = "Grid Cell Average";
				break;
			default:
				interpolationTypeName = "unknown ";
		}
		return interpolationTypeName;
	}

	public float[] getDistanceParameters()
	{
		return distanceParameters;
	}

	public int getDebugLevel()
	{
		return debugLevel;
	}

	public String getDebugFile()
	{
		return debugFile;
	}

	public String getCoordFile()
	{
		return coordFile;
	}

	private void loadCoordinateFile()
	{
		coordFile = castor.getCoordinateFile();
	}

	private void loadDebugInfo()
	{
		// When a debug element is present, both the level and the file are taken from it.
		final DebugComplexType debugComplexType = castor.getDebug();
		if ( debugComplexType != null )
		{
			debugLevel = debugComplexType.getLevel();
			debugFile = debugComplexType.getFile();
		}
	}

	public String[] getMessages()
	{
		// Returns a new array holding the lines collected so far.
		String[] msg = new String[ stringBuffer.size() ];
		stringBuffer.toArray( msg );
		return msg;
	}

	private void loadDistanceParameters()
	{
		final DistanceGeographicComplexType distanceGeographicComplexType = castor.getDistanceParameters();
		// G1 to G4 fill slots 0 to 3 in that order; with no element the defaults are 1, 1, 0, 0.
		if ( distanceGeographicComplexType != null )
		{
			distanceParameters = new float[ 4 ];
			distanceParameters[ 0 ] = distanceGeographicComplexType.getG1();
			distanceParameters[ 1 ] = distanceGeographicComplexType.getG2();
			distanceParameters[ 2 ] = distanceGeographicComplexType.getG3();
			distanceParameters[ 3 ] = distanceGeographicComplexType.getG4();
		}
		else
		{
			distanceParameters = new float[]{1.0f, 1.0f, 0.0f, 0.0f};
		}
	}

	/**
	 * Slots 0 to 2 are fixed at 1, slot 3 holds the series type, slot 4 the interpolation code and
	 * slot 5 the value mode. Slots 6 to 9 hold variogram settings, and slots 10 to 19 hold
	 * elevation, station count, minimum value, power, coordinate system, search settings,
	 * extrapolation and scaling.
	 */
	private void loadInterpolationOptions() throws Exception
	{

		final SpatialInterpolationOptionEnumStringType interpolationOption;
		final ValuesEnumStringType values;
		String interpolationTypeName = "";
		String variogramTypeName = "";
		String variogramParameterName = "";

		// Slots that no branch sets keep Java's default of 0.
		interpolationOptions = new float[ 22 ]; // 0 - 21
		interpolationOptions[ 0 ] = 1.0f;
		interpolationOptions[ 1 ] = 1.0f;
		interpolationOptions[ 2 ] = 1.0f;

		final InterpolationEnumStringType interpolation = castor.getInterpolationType();
		// Interpolation type 0 becomes 1.0 (series filling), type 1 becomes 2.0 (series
		// generation), and any other type throws.
		switch ( interpolation.getType() )
		{
			case 0:
				interpolationOptions[ 3 ] = 1.0f;
				interpolationTypeName = "series filling";
				break;
			case 1:
				interpolationOptions[ 3 ] = 2.0f;
				interpolationTypeName = "series generation";
				break;
			default:
				throw new Exception( "Unknown type on interpolation: " + interpolation );
		}
		stringBuffer.add( " Type of Interpolation : " + interpolationTypeName );
		// options that set no name of their own report the interpolation type name
		String interpolationOptionName = interpolationTypeName;

		// Variogram slots are zeroed so that non-kriging options pass zeros.
		interpolationOptions[ 6 ] = 0.0f;
		interpolationOptions[ 7 ] = 0.0f;
		interpolationOptions[ 8 ] = 0.0f;
		interpolationOptions[ 9 ] = 0.0f;

		interpolationOption = castor.getInterpolationOption();
		values = castor.getValueOption();

		// A missing value option or type 0 gives 1 and type 1 gives 2; any other type leaves 0
		// here, though kriging with type 2 later sets it to 1.
		if ( values == null || values.getType() == 0 )
		{
			interpolationOptions[ 5 ] = 1.0f;
		}
		else if ( values.getType() == 1 )
		{
			interpolationOptions[ 5 ] = 2.0f;
		}

		// -999.99 is the sentinel for an absent regression elevation.
		interpolationOptions[ 10 ] = ( castor.hasRegressionElevation() ? castor.getRegressionElevation() : -999.99f ); //regression elevation
		if ( log.isDebugEnabled() )
		{
			log.debug( "elevation above which Regression is required : " + interpolationOptions[ 10 ] );
		}

		// Option to slot-4 code: 0 gives 6 or 7, 1 gives 9, 2 gives 20, 3 gives 21, 4 gives 10 and
		// 9 gives 11; any other option throws.
		switch ( interpolationOption.getType() )
		{
			case 0:
				interpolationOptions[ 4 ] = 6.0f;
				if ( values == null || values.getType() == 0 )
				{
					interpolationOptionName = "kriging";
				}
				else if ( values.getType() == 1 )
				{
					interpolationOptionName = "linear regression and kriging";
				}
				else if ( values.getType() == 2 )
				{
					// Value type 2 switches kriging from code 6 to code 7 and forces slot 5 back
					// to 1.
					interpolationOptions[ 4 ] = 7.0f;
					interpolationOptions[ 5 ] = 1.0f;
					interpolationOptionName =
						"linear regression above elevation and kriging below elevation " + interpolationOptions[ 10 ];
				}
				if ( castor.getVariogram() != null )
				{
					final VariogramComplexType variogramComplexType = castor.getVariogram();
					// Variogram types 0 to 4 map to slot-6 codes 1 to 5; the linear type (5) must
					// supply a slope, which goes into slot 8.
					switch ( variogramComplexType.getType().getType() )
					{
						case 0:
							interpolationOptions[ 6 ] = 1.0f;
							variogramTypeName = "spherical";
							break;
						case 1:
							interpolationOptions[ 6 ] = 2.0f;
							variogramTypeName = "exponential";
							break;
						case 2:
							interpolationOptions[ 6 ] = 3.0f;
							variogramTypeName = "gaussian";
							break;
						case 3:
							interpolationOptions[ 6 ] = 4.0f;
							variogramTypeName = "power";
							break;
						case 4:
							interpolationOptions[ 6 ] = 5.0f;
							if ( variogramComplexType.getVariogramComplexTypeChoice().hasSlope() )
							{
								interpolationOptions[ 8 ] = variogramComplexType.getVariogramComplexTypeChoice().getSlope();
								variogramTypeName = "linear";
								variogramParameterName = "Slope ";
							}
							else
							{
								throw new Exception( "For Variogram type Linear, Slope has to be defined." );
							}
							break;
						default:
							throw new Exception( "Unknown variogram type: " + variogramComplexType.getType() );

					}

					// Codes 1 to 4 need a sill in slot 8, while linear already stored its slope
					// there; every variogram type stores nugget in slot 7 and range in slot 9.
					if ( interpolationOptions[ 6 ] < 5f )
					{
						if ( variogramComplexType.getVariogramComplexTypeChoice().hasSill() )
						{
							interpolationOptions[ 8 ] = variogramComplexType.getVariogramComplexTypeChoice().getSill();
							variogramParameterName = "Sill ";
						}
						else
						{
							throw new Exception( "ForVariogram type other than Linear, Sill has to be defined." );
						}
					}
					interpolationOptions[ 7 ] = variogramComplexType.getNugget();
					interpolationOptions[ 9 ] = variogramComplexType.getRange();
				}
				else
				{
					throw new Exception( "Variogram is to be defined when using Kriging type Interpolation." );
				}
				break;
			case 1:
				interpolationOptions[ 4 ] = 9.0f;
				if ( values == null || values.getType() == 0 )
				{
					interpolationOptionName = "bi-linear";
				}
				else if ( values.getType() == 1 )
				{
					interpolationOptionName = "linear regression and bi-linear";
				}
				break;
			case 2:
				interpolationOptions[ 4 ] = 20.0f;
				interpolationOptionName = "grid cell averaging (Using Coordinate File)";
				break;
			case 3:
				interpolationOptions[ 4 ] = 21.0f;
				interpolationOptionName = "grid cell averaging";
				break;
			case 4:
				interpolationOptions[ 4 ] = 10.0f;
				// Power defaults to 0 when absent; a configured 2 gives the name "inverse distance
				// with power of 2.0".
				float power = 0.0f;
				if ( castor.hasInversDistancePower() )
				{
					power = castor.getInversDistancePower();
				}
				interpolationOptions[ 13 ] = power;
				interpolationOptionName = "inverse distance with power of " + interpolationOptions[ 13 ];
				break;
			case 9:
				interpolationOptions[ 4 ] = 11.0f;
				// Code 11 also sets slot 17 to 2.
				interpolationOptions[ 17 ] = 2.0f;
				break;
			default:
				throw new Exception( "Unknown interpolation option: " + interpolationOption.getType() );
		}
		stringBuffer.add( " Interpolation Option : " + interpolationOptionName );
		// Variogram lines are reported only for the kriging option, the only branch that fills
		// them.
		if ( interpolationOption.getType() == 0 )
		{
			stringBuffer.add( " Type of Variogram : " + variogramTypeName );
			stringBuffer.add( "            Nugget : " + interpolationOptions[ 7 ] );
			stringBuffer.add( "             " + variogramParameterName + " : " + interpolationOptions[ 8 ] );
			stringBuffer.add( "             Range : " + interpolationOptions[ 9 ] );
		}

		interpolationOptions[ 11 ] = 8.0f; //use 8 support stations as default
		if ( castor.hasNumberOfStations() )
		{
			interpolationOptions[ 11 ] = castor.getNumberOfStations();
		}
		stringBuffer.add( " Number of support stations : " + interpolationOptions[ 11 ] );

		interpolationOptions[ 12 ] = ( castor.hasMinimumValue() ? castor.getMinimumValue() : -999.99f ); //minium value
		stringBuffer.add( " Minimum value : " + interpolationOptions[ 12 ] );
		// The message reports 2 as "projected in m" and any other value as "geographical";
		// setGeoDatum may later replace this slot with 1 or 2.
		interpolationOptions[ 14 ] = 2f; //default coordinate system is projected (in meters)
		if ( castor.hasCoordinateSytem() )
		{
			interpolationOptions[ 14 ] = castor.getCoordinateSytem();
		}
		stringBuffer.add(
			" Coordinate System : " +
			( interpolationOptions[ 14 ] == 2 ? "projected in m" : "geographical" ) );
		interpolationOptions[ 15 ] = 1f; //nearest distance
		if ( castor.hasSearchCriteria() )
		{
			interpolationOptions[ 15 ] = castor.getSearchCriteria();
		}
		// Out-of-range criteria fall back to 1; for example, 0 or 3 become 1. A value such as 1.5
		// passes and is reported as "nearest per quadrant" because it is not 1.
		if ( interpolationOptions[ 15 ] <= 0 || interpolationOptions[ 15 ] > 2 )
		{
			interpolationOptions[ 15 ] = 1f;
		}

		stringBuffer.add(
			" Search Criteria  : " + ( interpolationOptions[ 15 ] == 1 ? "nearest distance " : "nearest per quadrant" ) );

		interpolationOptions[ 16 ] = 100000000; //default search radius, in meters
		if ( castor.hasSearchRadius() )
		{
			interpolationOptions[ 16 ] = castor.getSearchRadius();
		}
		stringBuffer.add( " Search Raduis  :" + interpolationOptions[ 16 ] );

		final SpatialExtrapolationOptionEnumStringType extrapolationOption = castor.getExtrapolationOption();
		assert extrapolationOption != null;
		// Extrapolation values 0, 1 and 2 become 1, 2 and 3 in slot 18; any other value leaves 0.
		if ( extrapolationOption == SpatialExtrapolationOptionEnumStringType.VALUE_0 )
		{
			interpolationOptions[ 18 ] = 1;
		}
		else if ( extrapolationOption == SpatialExtrapolationOptionEnumStringType.VALUE_1 )
		{
			interpolationOptions[ 18 ] = 2;
		}
		else if ( extrapolationOption == SpatialExtrapolationOptionEnumStringType.VALUE_2 )
		{
			interpolationOptions[ 18 ] = 3;
		}
		stringBuffer.add(
			" extrapolation option :" + castor.getExtrapolationOption() + " (" + interpolationOptions[ 18 ] + ")" );

		// The scaling factor is read with no presence check.
		interpolationOptions[ 19 ] = castor.getCoordinateScalingFactor();
		stringBuffer.add( " Coordinate scaling factor  :" + interpolationOptions[ 19 ] );

		//interpolationOptions[20] (# of basins) & interpolationOptions[21] (current basinId) are set by loadBasinData
	}

	/**
	 * Acts only for grid cell averaging (code 21); for any other code the call changes nothing.
	 */
	public void loadBasinData( final int basinIndex, final int basinCount )
	{
		if ( interpolationOptions[ 4 ] == 21f )
		{
			// grid cell averaging
			interpolationOptions[ 20 ] = basinCount;
			interpolationOptions[ 21 ] = basinIndex;
		}
	}

	public void setGeoDatum( final GeoDatum geoDatum )
	{
		// WGS 1984 gives 1, which is reported as geographical; any other datum gives 2, projected.
		// Either overwrites the configured coordinate system.
		interpolationOptions[ 14 ] = geoDatum == GeoDatum.WGS_1984 ? 1f : 2f;
	}
}
