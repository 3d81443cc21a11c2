/*
 * Reads vertical profile time series from an open NetCDF file and passes them to a
 * TimeSeriesContentHandler, one location and one time step at a time. parse walks every variable,
 * and parseVariable first calls resolveDimensions. That call fills the shared fields (the location
 * id, z-coordinate and time variables, the layer dimension and the dimension indices, including
 * the optional length-1 CONSTIT index), so those fields describe only the variable being parsed.
 * For each accepted location and each time inside the period, the z-coordinate column and the
 * matching value column are read and handed over as domain axis values and values. Headers come
 * either from aliases built here when no timeSeriesHeaderFactory is set, or from that factory for
 * each location.
 */
package nl.ixvodex.netcdf;

import java.util.HashSet;
import java.util.List;

import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.nc2.Dimension;
import ucar.nc2.Variable;

public class NetcdfVerticalProfileTimeSeriesParser extends NetcdfTimeSeriesAbstractParser
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Used in place of alias indices when a header factory supplies the headers; the location loop
	 * then never consults it.
	 */
	private static final int[] EMPTY_ARRAY= new int[0];
	private static final String CONSTIT= "CONSTIT";

	/**
	 * Reused for every variable and location; createHeaderAliases sets its parameter-wide fields
	 * and then only the location id before creating each alias.
	 */
	private final DefaultTimeSeriesHeader header= new DefaultTimeSeriesHeader();
	private TimeSeriesContentHandler contentHandler= null;

	private int variableIdentificationMethod= 0;
	private Variable locationIdVariable= null;
	private Variable zCoordinateVariable= null;
	private Variable timeVariable= null;
	private Dimension layerDimension= null;
	private int locationIdDimensionIndex= -1;
	private int layerDimensionIndex= -1;
	private int timeDimensionIndex= -1;
	/**
	 * Position of a four-dimensional variable's length-1 CONSTIT dimension, or -1 for a
	 * three-dimensional variable; reset on every call to isDimensionSizeCorrect.
	 */
	private int CONSTITDimensionIndex= -1;
	private Period period= Period.ANY_TIME;

	/**
	 * Set once any variable passes resolveDimensions, even if none of its values are written
	 * later.
	 */
	private boolean anyVerticalProfileFound= false;

	public void setProperties(Properties properties)
	{
		variableIdentificationMethod= NetcdfUtils.getVariableIdentificationMethod(properties);
	}

	public void setPeriod(Period period)
	{
		this.period= period;
	}

	/*
	 * Parse routine for vertical profile time series NetCDF files.
	 */
	void parse(TimeSeriesContentHandler contentHandler) throws Exception
	{
		// Kept in the field because createHeaderAliases reads it there instead of taking it as a
		// parameter.
		this.contentHandler= contentHandler;

		// get list of variables
		List variables= netcdfFile.getVariables();
		int n= variables.size();

		// for all variables in a vertical profile time series file
		for (int i= 0; i < n; i++)
		{
			Variable variable= (Variable)variables.get(i);
			parseVariable(this.contentHandler, variable);
		}
	}

	private void parseVariable(TimeSeriesContentHandler contentHandler, Variable variable) throws Exception
	{
		// Fills the shared fields used below; false means the variable is not a vertical profile
		// and is skipped.
		if (!resolveDimensions(variable))
			return;

		anyVerticalProfileFound= true;
		String[] locationIds= NetcdfUtils.read2DCharVariable(locationIdVariable);

		// Without a factory, only the indices of locations whose alias is not rejected for all
		// times are kept; with a factory this filter is not used.
		int[] locationIdIndices= timeSeriesHeaderFactory == null
			? createHeaderAliases(variable, locationIdVariable, zCoordinateVariable)
			: EMPTY_ARRAY;

		// create the shape of array-data for the z-coordinate variable
		final int[] zCoordinateShape= new int[3];

		// The z-coordinate variable lacks the CONSTIT dimension, so any index after CONSTIT moves
		// down by one. For data dimensions (time, CONSTIT, location, layer), CONSTIT is 1, time
		// stays 0, location 2 becomes 1 and layer 3 becomes 2, giving a z shape of [1, 1, layers].
		final int effectiveTimeDimensionIndex;
		final int effectiveLocationIdDimensionIndex;
		final int effectiveLayerDimensionIndex;
		if (CONSTITDimensionIndex >  -1)
		{
			effectiveTimeDimensionIndex= timeDimensionIndex > CONSTITDimensionIndex ? timeDimensionIndex - 1 : timeDimensionIndex;
			effectiveLocationIdDimensionIndex= locationIdDimensionIndex > CONSTITDimensionIndex ? locationIdDimensionIndex - 1 : locationIdDimensionIndex;
			effectiveLayerDimensionIndex= layerDimensionIndex > CONSTITDimensionIndex ? layerDimensionIndex - 1 : layerDimensionIndex;
		}
		else
		{
			effectiveTimeDimensionIndex= timeDimensionIndex;
			effectiveLocationIdDimensionIndex= locationIdDimensionIndex;
			effectiveLayerDimensionIndex= layerDimensionIndex;
		}
		zCoordinateShape[effectiveTimeDimensionIndex]= 1;
		zCoordinateShape[effectiveLocationIdDimensionIndex]= 1;
		zCoordinateShape[effectiveLayerDimensionIndex]= layerDimension.getLength();

		final int[] dataArrayShape;
		// Without CONSTIT, the data shape is the same array as the z shape, and neither is changed
		// afterwards. With CONSTIT, the four-entry shape keeps the original indices, e.g. [1, 1,
		// 1, layers] for the example above.
		if (CONSTITDimensionIndex ==  -1)
			dataArrayShape= zCoordinateShape;
		else
		{
			dataArrayShape= new int[4];
			dataArrayShape[timeDimensionIndex]= 1;
			dataArrayShape[layerDimensionIndex]= layerDimension.getLength();
			dataArrayShape[locationIdDimensionIndex]= 1;
			dataArrayShape[CONSTITDimensionIndex]= 1;
		}

		// The layer and CONSTIT origins stay 0, and only the time and location entries are
		// overwritten per read, so each read returns the whole column of layers for one time and
		// location.
		final int[] zCoordinateOrigin= new int[3];
		final int[] dataArrayOrigin=CONSTITDimensionIndex == -1 ? new int[3] : new int[4];

		// read the times from the file
		long[] times= NetcdfUtils.readTimes(timeVariable);

		// Gathers problem descriptions from the header factory across all locations so they are
		// logged once, joined by '&', after the loop.
		HashSet problems = new HashSet();

		for (int locationIndex= 0; locationIndex < locationIds.length; ++locationIndex)
		{
			// Skips locations whose alias was rejected for all times.
			if (timeSeriesHeaderFactory == null)
				if (!IntArrayUtils.contains(locationIdIndices, locationIndex))
					continue;

			String locationId;
			// Selects the alias that createHeaderAliases registered under this location index.
			if (timeSeriesHeaderFactory == null)
				contentHandler.setTimeSeriesHeader(locationIndex);
			else
			{
				locationId= locationIds[locationIndex];
				// The factory creates and sets the header for this location; a false result
				// rejects the location for every time step.
				boolean isRejected= !timeSeriesHeaderFactory.setNewTimeSeriesHeaderInContentHandler(contentHandler, variable, locationIndex, -1, Long.MIN_VALUE, variable.getFullName(), locationId, problems);
				if (isRejected)
					continue;
			}
			for (int timeIndex= 0; timeIndex < times.length; ++timeIndex)
			{
				final long timeValue= times[timeIndex];
				// Times outside the configured period are never read.
				if (period.contains(timeValue))
				{
					contentHandler.setTime(timeValue);
					// setTime must come first, because the rejection check applies to the current
					// time.
					if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())
						continue;

					// read z-coordinate values
					zCoordinateOrigin[effectiveTimeDimensionIndex]= timeIndex;
					zCoordinateOrigin[effectiveLocationIdDimensionIndex]= locationIndex;
					float[] zCoordinateValues= (float[])zCoordinateVariable.read(zCoordinateOrigin, zCoordinateShape).get1DJavaArray(Float.class);

					// set the z-coordinate values
					contentHandler.setDomainAxesValues(new float[][] { zCoordinateValues });

					// read value for this time
					dataArrayOrigin[timeDimensionIndex]= timeIndex;
					dataArrayOrigin[locationIdDimensionIndex]= locationIndex;
					float[] values= (float[])variable.read(dataArrayOrigin, dataArrayShape).get1DJavaArray(Float.class);

					// Time steps whose column is entirely NaN produce no output.
					if (onlyMissings(values))
						continue;

					// set the parameter values
					contentHandler.setValues(values);

					// apply the current fields
					contentHandler.applyCurrentFields();
				}
			}
		}
		if (!problems.isEmpty())
			log.warn("Import.Warn: Problems during import of " + variable.getFullName() + " in file " + netcdfFile.getLocation() + " because " + TextUtils.join(problems, '&'));
	}

	/**
	 * True when every value is NaN; an empty array also counts as all missing.
	 */
	private static boolean onlyMissings(float[] values)
	{
		for (float value : values)
			if (!Float.isNaN(value))
				return false;
		return true;
	}

	/**
	 * A variable qualifies only if it is not a coordinate variable, has three dimensions or four
	 * with a length-1 CONSTIT, and has a location id variable (cf_role timeseries_id), a
	 * z-coordinate variable and a time variable. Each lookup returns false at the first failure.
	 */
	private boolean resolveDimensions(Variable variable)
	{
		if (variable.isCoordinateVariable())
			return false;

		List<Dimension> dimensions= variable.getDimensions();

		if (!isDimensionSizeCorrect(dimensions))
			return false;

		// find the location id variable
		locationIdVariable= NetcdfUtils.getDimensionVariableByAttributeValue(netcdfFile, variable, "cf_role", "timeseries_id");
		if (locationIdVariable == null)
			return false;

		// find z coordinate variable
		zCoordinateVariable= getZCoordinateVariable(dimensions);
		if (zCoordinateVariable == null)
			return false;

		// find associated time axis
		timeVariable= NetcdfUtils.getTimeVariableForVariable(variable, netcdfFile);
		if (timeVariable == null)
			return false;

		// get location id dimension
		locationIdDimensionIndex= variable.findDimensionIndex(locationIdVariable.getDimension(0).getShortName());
		// The location dimension is found by the short name of the location id variable's first
		// dimension.
		assert locationIdDimensionIndex != -1;

		// get layer dimension
		layerDimension= NetcdfUtils.findDimensionNotEquals(true, variable.getDimensions(), timeVariable.getDimension(0), locationIdVariable.getDimension(0));
		assert layerDimension != null;
		layerDimensionIndex= variable.findDimensionIndex(layerDimension.getShortName());

		// get time dimension
		timeDimensionIndex= variable.findDimensionIndex(timeVariable.getDimension(0).getShortName());
		assert timeDimensionIndex != -1;

		return true;
	}

	private boolean isDimensionSizeCorrect(List<Dimension> dimensions)
	{
		// Reset first, so a CONSTIT index from a previously parsed variable never carries over.
		CONSTITDimensionIndex= -1;

		if (dimensions.size() == 3)
			return true;

		if (dimensions.size() != 4)
			return false;

		// In a four-dimensional variable, the first length-1 dimension named CONSTIT is taken;
		// without one, the variable is rejected.
		for (int i= 0; i < dimensions.size(); i++)
			if (dimensions.get(i).getLength() == 1 && CONSTIT.equals(dimensions.get(i).getShortName()))
			{
				CONSTITDimensionIndex= i;
				return true;
			}

		return false;
	}

	/**
	 * Sets the parameter-wide header fields once. For each location it then sets only the location
	 * id, registers the header as an alias under the location index and selects it to ask whether
	 * it is rejected for all times. Returns the indices that are not rejected, e.g. [0, 2] when
	 * location 1 of three is rejected.
	 */
	private int[] createHeaderAliases(Variable parameter, Variable locationIdVariable, Variable zCoordinate) throws Exception
	{
		IntArrayList locationIdIndices= new IntArrayList();
		// get the location ids
		String[] locationIds= NetcdfUtils.read2DCharVariable(locationIdVariable);

		// set parameter id, units and standard name that are generic for all time series in this file. These should not be
		// overwritten in loops below.
		header.setParameterId(NetcdfUtils.getExternalParameterId(parameter, variableIdentificationMethod));
		header.setUnit(parameter.getUnitsString());
		header.setStandardName(NetcdfUtils.getStandardName(parameter));

		// set domain id
		header.setDomainParameterIds(NetcdfUtils.getExternalParameterId(zCoordinate, variableIdentificationMethod));

		// set the forecast reference time
		header.setForecastTime(NetcdfUtils.getForecastReferenceTime(parameter, netcdfFile));

		for (int locationIndex= 0; locationIndex < locationIds.length; ++locationIndex)
		{
			header.setLocationId(locationIds[locationIndex]); // sets optional location id field
			contentHandler.createTimeSeriesHeaderAlias(locationIndex, header);
			contentHandler.setTimeSeriesHeader(locationIndex);
			if (!contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
				locationIdIndices.add(locationIndex);
		}

		return locationIdIndices.toArray();
	}

	/**
	 * Returns the first variable in file order whose dimensions match and whose positive attribute
	 * is up or down, ignoring case; returns null when none matches.
	 */
	private Variable getZCoordinateVariable(List<Dimension> dimensions)
	{
		List variables= netcdfFile.getVariables();
		int n= variables.size();

		for (int i= 0; i < n; ++i)
		{
			Variable variable= (Variable)variables.get(i);
			if (!checkForMatchingDimensions(dimensions, variable.getDimensions()))
				continue;

			String positive= NetcdfUtils.getAttributeStringValue(variable, "positive");
			if ((positive != null) && (positive.equalsIgnoreCase("up") || positive.equalsIgnoreCase("down")))
				return variable;
		}

		return null;
	}

	/**
	 * Lists of equal length must be equal. Otherwise dims must have exactly one more entry, a
	 * length-1 CONSTIT (the last such entry wins), and the remaining entries must match otherDims
	 * in order with that entry skipped. Example: (time, CONSTIT, location, layer) against (time,
	 * location, layer) compares dims[2] with otherDims[1].
	 */
	private static boolean checkForMatchingDimensions(List<Dimension> dims, List<Dimension> otherDims)
	{
		if (dims.size() == otherDims.size())
			return dims.equals(otherDims);

		if (dims.size() != otherDims.size() + 1)
			return false;

		int CONSTITDimensionIndex= -1;
		for (int d= 0; d < dims.size(); d++)
			if (dims.get(d).getLength() == 1 && "CONSTIT".equals(dims.get(d).getShortName()))
				CONSTITDimensionIndex= d;

		if (CONSTITDimensionIndex == -1)
			return false;

		for (int d= 0; d < dims.size(); d++)
		{
			if (d == CONSTITDimensionIndex)
				continue;

			Dimension dim= dims.get(d);
			Dimension otherDim= d < CONSTITDimensionIndex ? otherDims.get(d) : otherDims.get(d -1);

			if (!dim.equals(otherDim))
				return false;
		}

		return true;
	}

	public boolean isAnyVerticalProfileFound()
	{
		return anyVerticalProfileFound;
	}
}
