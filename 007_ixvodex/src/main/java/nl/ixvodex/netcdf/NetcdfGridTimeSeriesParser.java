/*
 * Reads gridded variables from a NetCDF file and delivers them to a TimeSeriesContentHandler as
 * coverage values, one grid per time step, layer and ensemble member. parse walks the file's
 * variables and sets one or more headers per variable, rejecting layers the handler does not want.
 * It then locates the y and x dimensions and coordinate variables, builds an import geometry, and
 * either flips the axes or maps cells onto geometry points through an index table. After that it
 * reads the data in time chunks or single steps and writes each 2-D slice. The dimension
 * positions, counts, flip flags and lookup tables are instance fields that are overwritten for
 * every variable, so the import methods depend on parse having set them first for the same
 * variable.
 */
package nl.ixvodex.netcdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.GridCornerType;
import nl.ixvodex.util.GridStartPointConsumer;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.Range;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Implements GridStartPointConsumer so a caller can force the grid start corner; when one is set,
 * determineGridOrientation uses it instead of inspecting the coordinate axes.
 */
public class NetcdfGridTimeSeriesParser extends NetcdfTimeSeriesAbstractParser implements GridStartPointConsumer
{
	// -------------------------------------------------------------------------
	// Fields
	// -------------------------------------------------------------------------

	private static final Logger log = LogManager.getLogger();

	/**
	 * Read budget per call of 1 MiB; importDataLoopOverTimeRanges divides it by 8 bytes per grid
	 * cell to get the number of time steps per read, e.g. a 10000-cell geometry gives 1048576 /
	 * 80000 = 13 steps.
	 */
	private static final long CHUNK_SIZE_BYTES = 1024L * 1024;

	// Variablen die bij het inlezen van de netcdf file waarden krijgen, en tijdens het inlezen niet veranderen
	private int rowCount = 0;
	/**
	 * Sizes of the y and x dimensions of the current variable, set by
	 * determineRowAndColumnCountOK; columnCount is 1 when the variable has no separate x dimension
	 * (xPos -1).
	 */
	private int columnCount = 0;
	/**
	 * True when cells are placed into the geometry through referenceIndexes or
	 * cellIndexLookupTable instead of passing the flattened array straight through.
	 */
	private boolean useIndexMap = false; // regulier of geprojecteerd
	/**
	 * Set by determineGridOrientation; a reversed axis is handled twice, by mirroring the
	 * requested index range and by flipping the array that was read.
	 */
	private boolean revertYaxis = false;
	private boolean revertXaxis = false;
	/**
	 * For each [y][x] cell, the index of the closest geometry point, or -1 when the cell's
	 * coordinates are NaN or missing; built by createIndexMap.
	 */
	private int[][] cellIndexLookupTable = null;
	/**
	 * Names of the y and x coordinate variables picked by determineCoordinateVariables; they may
	 * be dimension names, and x may be an empty string when the variable has only two dimensions.
	 */
	private String yVariableName = null;
	private String xVariableName = null;

	/**
	 * Last matched geometry index and the step from the match before it, used by
	 * createIndexMapForColumnAndRow to guess the next match; both are reset at the start of each
	 * createIndexMap.
	 */
	private int cachedIndex = 0;
	private int cachedDifference = 0;
	
	// Variablen die waarden krijgen/wijzigen tijdens het inlezen
	private float[] gridCellValuesBuffer = Clasz.floats.emptyArray();
	/**
	 * Dimension indexes of y and x in the variable; xPos -1 means there is no separate x dimension
	 * and only the y dimension spans the cells.
	 */
	private int yPos = 0;
	private int xPos = 0;
	/**
	 * For each geometry point, its position in the flattened data array, parsed from the geometry
	 * labels; null when the geometry has no labels.
	 */
	int[] referenceIndexes = null;

	/**
	 * Stays null until setGridStartPoint is called.
	 */
	private GridCornerType overrulingGridStartPoint = null;

	@Override
	public void setGridStartPoint(final GridCornerType overrulingGridStartPoint)
	{
		// Null is rejected, so once an override has been set it cannot be cleared through this
		// method.
		if (overrulingGridStartPoint == null)
			throw new IllegalArgumentException("gridCornerType == null");
		this.overrulingGridStartPoint = overrulingGridStartPoint;
	}

	@Override
	protected void parse(final TimeSeriesContentHandler contentHandler) throws Exception
	{
		// Returns before touching any variable, so the import status summary at the end is not
		// logged either.
		if (wantedPeriod == Period.NEVER)
		{
			log.info("Wanted period is never. Nothing to import. Please adjust wanted period.");
			return;
		}

		// A single header object is reused for every variable and layer; the fields set below are
		// reassigned per variable so values from the previous variable do not carry over.
		DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();

		boolean hasVariables = false;
		boolean hasImports = false;

		for (Variable variable : netcdfFile.getReferencedFile().getVariables())
		{
			// Turns off netcdf-java data caching for the variable so grids read later are not kept
			// in memory by the Variable.
			variable.setCaching(false);

			if (variable.isCoordinateVariable())
				continue;

			if (NetcdfUtils.isAncillaryVariable(netcdfFile, variable))
				continue;

			// A grid needs at least two dimensions; one-dimensional and dimensionless variables
			// are skipped.
			if (variable.getDimensions() == null || variable.getDimensions().size() <= 1)
				continue;

			hasVariables = true;

			Variable timeVariable = NetcdfUtils.getTimeVariableForVariable(variable, netcdfFile);
			long forecastReferenceTime = NetcdfUtils.getForecastReferenceTime(variable, netcdfFile);

			Variable sigmaVariable = NetcdfUtils.getDomainVariable(variable, netcdfFile, "ocean_sigma_coordinate");
			// The z axis is only looked up when there is no sigma axis and no header factory, so
			// at most one of the two layer axes is used per variable.
			Variable as3tdvariable = sigmaVariable != null || timeSeriesHeaderFactory != null ? null : NetcdfUtils.getZVariableForVariable(variable, netcdfFile);
            // A z axis with more than 1000 values is not treated as layers; the variable is then
            // imported as if it had no z axis.
            if (as3tdvariable != null && as3tdvariable.getSize() > 1000)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("False zVariable detected, zVariable contains more than 1000 layers");
                }
                as3tdvariable = null;
            }

			// Position of the layer dimension among the variable's dimensions, or -1 when the
			// variable is imported without layer selection.
			int zDimIndex = -1;
			if (as3tdvariable != null)
			{
				Dimension zDim = as3tdvariable.getDimension(0);
				zDimIndex = variable.findDimensionIndex(zDim.getShortName());
			}
			if (sigmaVariable != null && timeSeriesHeaderFactory == null)
			{
				Dimension zDim = sigmaVariable.getDimension(0);
				zDimIndex = variable.findDimensionIndex(zDim.getShortName());
			}

			double[] as3tdvalues = null;
			if (as3tdvariable != null)
			{
				as3tdvalues = NetcdfUtils.readZCoordinates(as3tdvariable);

				// Unreadable z coordinates make the whole variable skipped.
				if (as3tdvalues == null)
				{
					if (log.isDebugEnabled())
						log.debug("Cannot read z coordinates in netcdf file " + netcdfFile.getLocation() + " for variable " + variable.getFullName() + ", this variable will be ignored.");
					continue;
				}
			}
			// All sigma values are read at once, one entry per sigma layer.
			double[] sigmaValues = sigmaVariable == null ? null : (double[])sigmaVariable.read().get1DJavaArray(Double.class);

			// Layer indexes the handler accepted; -1 is the marker for a variable imported without
			// selecting a layer.
			IntArrayList wantedLayers = new IntArrayList();
			Geometry overruledGeometry;
			// With a header factory the factory builds the header itself for layer 0 and ensemble
			// member 0, and layers are never selected.
			if (timeSeriesHeaderFactory != null)
			{
				assert (zDimIndex == -1);
				String id = NetcdfUtils.getExternalParameterId(variable, variableIdentificationMethod);
				boolean success = timeSeriesHeaderFactory.setNewTimeSeriesHeaderInContentHandler(
					contentHandler, variable, 0, 0, forecastReferenceTime, id, "none", new HashSet<>());
				// A failed factory call or a header rejected for all times skips the variable.
				if (!success || contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
					continue;

				wantedLayers.add(-1);
				overruledGeometry = contentHandler.getOverrulingGeometry();
			}
			else
			{
				timeSeriesHeader.setParameterId(NetcdfUtils.getExternalParameterId(variable, variableIdentificationMethod));
				timeSeriesHeader.setUnit(variable.getUnitsString());
				timeSeriesHeader.setStandardName(NetcdfUtils.getStandardName(variable));
				timeSeriesHeader.setForecastTime(forecastReferenceTime);
				timeSeriesHeader.setGeometry(null);
				timeSeriesHeader.setLayerSigmaCoordinate(Double.NaN);

				// Each z value is offered as a header whose geometry is a point with only z set;
				// each accepted layer is kept together with the overruling geometry the handler
				// returns for it.
				if (as3tdvariable != null) // Do not read geometry, overrule with 3d geometry specified in grids.xml
				{
                    ArrayList<Geometry> geometries = new ArrayList<Geometry>();
					for (int index = 0; index < as3tdvalues.length; index++)
					{
						double as3tdvalue = as3tdvalues[index];

						GeoDatum ptDatum = GeoDatum.WGS_1984;
						timeSeriesHeader.setGeometry(ptDatum.createXYZ(Double.NaN, Double.NaN, as3tdvalue));
						contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);
						if (!contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
						{
							wantedLayers.add(index);
                            geometries.add(contentHandler.getOverrulingGeometry());
						}
                    }
                    // No accepted layer means nothing to import for this variable.
                    if (wantedLayers.isEmpty())
                        continue;

                    // validate if geometries are all equal
                    assert wantedLayers.size() == geometries.size();
                    // One import geometry and one index map serve every layer, so all accepted
                    // layers must share the same overruling geometry.
                    if (!validateGeometries(geometries))
                    {
                        log.error("Config error: All wanted z layers for variable " + variable.getFullName() +
                                " must have the same geometry definition in grids.xml config file. This variable will be ignored.");
                        continue;
                    }
                    overruledGeometry = geometries.get(0);
                } else if (sigmaVariable != null)
                {
					ArrayList<Geometry> geometries = new ArrayList<Geometry>();
					// Same selection as for z layers, but each layer is identified by its sigma
					// coordinate instead of a point geometry.
					for (int index = 0; index < sigmaValues.length; index++)
					{
						timeSeriesHeader.setLayerSigmaCoordinate(sigmaValues[index]);
						contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);
						if (!contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
                        {
							wantedLayers.add(index);
                            geometries.add(contentHandler.getOverrulingGeometry());
						}
					}
					if (wantedLayers.isEmpty())
						continue;

                    assert wantedLayers.size() == geometries.size();
                    overruledGeometry = geometries.get(0);

                    if (!validateGeometries(geometries))
                    {
                        log.error("Config error: All wanted sigma layers for variable " + variable.getFullName() +
                                " must have the same geometry definition in grids.xml config file. This variable will be ignored.");
                        continue;
                    }
                } else
                {
					// Plain grid without layers: one header, and -1 as the only layer marker.
					contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);
                    if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
                        continue;
					wantedLayers.add(-1);
                    overruledGeometry = contentHandler.getOverrulingGeometry();
                }
			}
			// Set as soon as a header is accepted, even if the variable is skipped by a later
			// check below.
			hasImports = true;

			if (log.isDebugEnabled())
				log.debug("Started import of " + variable.getFullName());

			int timeDimIndex = -1;

			if(timeVariable != null)
			{
				// The time variable's full name is used as the dimension name to find the time
				// axis in this variable.
				timeDimIndex = variable.findDimensionIndex(timeVariable.getFullName());
				if(timeDimIndex < 0)
				{
					log.error("Cannot find time dimension index for variable " + variable.getFullName() + ".  This variable will be skipped.");
					continue;
				}
			}

			// -1 when the variable has no ensemble dimension.
			int ensembleDimIndex = NetcdfUtils.findEnsembleDimensionIndex(variable);

			// Coordinate names must be known before the geometry is built;
			// determineRowAndColumnCountOK sets xPos, yPos, rowCount and columnCount, and false
			// skips the variable.
			determineCoordinateVariables(this.netcdfFile, variable, timeDimIndex);
			if (!determineRowAndColumnCountOK(variable, timeDimIndex, zDimIndex, ensembleDimIndex))
				continue;

			// True exactly when determineRowAndColumnCountOK set xPos to -1, i.e. the cells run
			// along the y dimension alone.
			boolean areYAndXDimensionsAdjacent = xPos == -1;
			Variable xVariable = netcdfFile.findVariable(xVariableName);
			Variable yVariable = netcdfFile.findVariable(yVariableName);

			// The ranges start at the full extent of each axis; the asserts after
			// determineImportGeometry expect at most two x ranges and exactly one y range.
			List<Range> xRanges = new ArrayList<Range>();
			List<Range> yRanges = new ArrayList<Range>();

			// No x range is created when xPos is -1, since there is no x dimension to select on.
			if (xPos > 0)
				xRanges.add(new Range(0, variable.getShape(xPos) - 1));
			yRanges.add(new Range(0, variable.getShape(yPos) - 1));

			// One-element array used as an output argument of determineImportGeometry; it is
			// passed on to determineGridOrientation.
			boolean[] xReversed = new boolean[1];
			
			boolean currentTimeSeriesTemporary = contentHandler.isCurrentTimeSeriesTemporary();

			Geometry importGeometry = NetcdfUtils.determineImportGeometry(
				netcdfFile, overruledGeometry, variable, xVariable, yVariable, rowCount, columnCount, xReversed, xRanges, yRanges, areYAndXDimensionsAdjacent, currentTimeSeriesTemporary);

			assert xRanges.size() < 3;
			assert yRanges.size() == 1;
			Range yRange = yRanges.get(0);

			// Without a geometry the values cannot be placed, so the variable is skipped.
			if (importGeometry == null)
			{
				log.warn("No grid geometry configured and not possible to create grid geometry from the information in NetCDF file " + netcdfFile.getLocation() +
					" Variable " + variable.getFullName() + " will be ignored. Please check that the grid definition in grids.xml config file is correct and that the grids.xml config file was read without errors.");
				continue;
			}

			boolean xVariableIsNull = xVariable == null;
			boolean geometryIsQuadrilateral = importGeometry.getType().isQuadrilateral();
			// The index map is only used for a curvilinear grid: x and y on separate dimensions, a
			// y coordinate that is not rectangular, an x variable present and a geometry that is
			// not quadrilateral.
			useIndexMap = !areYAndXDimensionsAdjacent && !NetcdfUtils.isGridRectangular(yVariable) && !xVariableIsNull && !geometryIsQuadrilateral;

			if(!useIndexMap)
			{
				boolean rectangularGeometry = importGeometry.getType().isRectangularGrid();

				determineGridOrientation(variable, xVariableIsNull, rectangularGeometry, xReversed, areYAndXDimensionsAdjacent);

				// A reversed y axis mirrors the requested window to the other end of the axis so
				// the later flip restores order; e.g. rowCount 100 and range 10..29 give first =
				// 100 - 30 = 70 and last = 89.
				if (revertYaxis)
				{
					int first = rowCount - (yRange.first() + yRange.length());
					int last = first + yRange.length() - 1;
					yRange = new Range(first, last);
				}

				if (xPos > 0)
				{
					if (revertXaxis)
					{
						// Each x range is mirrored the same way, so split x ranges stay consistent
						// with the x flip applied after reading.
						for (int i = 0; i < xRanges.size(); i++)
						{
							Range xRange = xRanges.get(i);
							int first = columnCount - (xRange.first() + xRange.length());
							int last = first + xRange.length() - 1;
							xRanges.set(i, new Range(first, last));
						}
					}
				}
			} else
			{
				// they are irrelevant in this mode
				revertYaxis = false;
				// Axis flips are irrelevant when cells are mapped individually, so both flags are
				// cleared for this variable.
				revertXaxis = false;
				
				// Cleared first so labels from a previous variable are not reused when this
				// geometry has none.
				referenceIndexes = null;
				
				// A labelled geometry supplies the data positions directly; an unlabelled one is
				// matched by coordinates through createIndexMap, and the two checks cannot both be
				// true.
				if (importGeometry.getLabel(0) != null )
					createReferenceIndexesFromLabels(importGeometry);
				
				if(importGeometry.getLabel(0) == null)
					createIndexMap(importGeometry, yVariable.getFullName(), xVariable.getFullName());
			}

			// Without a time variable the grid is imported once, stamped with timeZero.
			long[] times;
			if (timeVariable != null)
				times = NetcdfUtils.readTimes(timeVariable);
			else
			{
				times = new long[1];
				times[0] = timeZero;
			}
			// Ascending times allow selecting a contiguous index range for the wanted period and
			// reading it in chunks; otherwise each step is offered to the handler one by one.
			boolean areTimesAscending = LongArrayUtils.isAscending(times);

			for (int zIndex = 0; zIndex < wantedLayers.size(); zIndex++)
			{
				int zIndexInNetcdf = wantedLayers.get(zIndex);
				// For layered variables the header is updated with this layer's z point or sigma
				// value and set again so the values that follow are written to that layer's
				// series.
				if (zDimIndex >= 0)
				{
					if (as3tdvalues != null)
					{
						double z = as3tdvalues[zIndexInNetcdf];
						GeoDatum ptDatum = GeoDatum.WGS_1984;
						timeSeriesHeader.setGeometry(ptDatum.createXYZ(Double.NaN, Double.NaN, z));

						if (log.isDebugEnabled())
							log.debug("Started import of layer with internal z coordinate " + z + " for variable " + variable.getFullName());
					} else
					{
						double z = sigmaValues[zIndexInNetcdf];
						timeSeriesHeader.setLayerSigmaCoordinate(z);

						if (log.isDebugEnabled())
							log.debug("Started import of layer with internal layer sigma coordinate " + TextUtils.format(z, '.', 0, 4, new char[10]) + " for variable " + variable.getFullName());
					}

					contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);
				}

				// Both loops read the same grid slices and differ only in how the time indexes to
				// read are chosen.
				if (areTimesAscending)
					importDataLoopOverTimeRanges(contentHandler, timeSeriesHeader, variable, timeDimIndex, xPos, yPos, zDimIndex, ensembleDimIndex, importGeometry, times, wantedPeriod, xRanges, yRange, zIndexInNetcdf, forecastReferenceTime);
				else
					importDataLoopOverTimeSteps(contentHandler, timeSeriesHeader, variable, timeDimIndex, xPos, yPos, zDimIndex, ensembleDimIndex, importGeometry, times, xRanges, yRange, zIndexInNetcdf, forecastReferenceTime);
			}
			if (log.isDebugEnabled())
				log.debug("Import " + variable.getFullName() + " finished");
		}

		// Reports whether any grid variable was found and whether anything was imported.
		NetcdfUtils.logImportStatus(hasVariables, hasImports, netcdfFile);
	}

	/**
	 * Each label is parsed as a float and truncated to an int, e.g. label "12" means the geometry
	 * point takes the value at position 12 of the flattened data array.
	 */
	private void createReferenceIndexesFromLabels(Geometry importGeometry)
	{
		// find indexes to place high res data to low res grid
		referenceIndexes = new int[importGeometry.size()];
		
		for (int i = 0, size = importGeometry.size(); i < size; i++)
			referenceIndexes[i] = (int)TextUtils.parseFloat(importGeometry.getLabel(i));
	}
	
	/**
	 * Decides where y and x sit in the shape. With time first, the size-1 or z dimension is
	 * skipped, e.g. [t, z, y, x] with zDimIndex 1 gives yPos 2 and xPos 3, and [t, n] gives yPos
	 * 1, xPos -1. Otherwise, or with time elsewhere, dimensions with latitude and longitude units
	 * are used, defaulting to 0 and 1. Returns false for shapes it cannot place.
	 */
	private boolean determineRowAndColumnCountOK(Variable variable, int timeDimIndex, int zDimIndex, int ensembleDimIndex) throws Exception
	{
		int[] shape = variable.getShape();

		int dimOffset0 = timeDimIndex == -1 ? 0 : 1;
		int dimOffset1 = timeDimIndex == -1 ? 1 : 2;
		int dimOffset2 = timeDimIndex == -1 ? 2 : 3;
		if (timeDimIndex == 0)
		{
			// Four dimensions with a z axis: y and x are the two dimensions after time that are
			// not the z dimension.
			if (zDimIndex != -1 && shape.length == 4)
			{
				if (zDimIndex == 1)
				{
					yPos = dimOffset1;
					xPos = dimOffset2;
				} else if (zDimIndex == 2)
				{
					yPos = dimOffset0;
					xPos = dimOffset2;
				} else
				{
					assert (zDimIndex == 3);
					yPos = dimOffset0;
					xPos = dimOffset1;
				}
			} else if (zDimIndex != -1 && shape.length == 3)
			{
				if (zDimIndex == 1)
				{
					yPos = dimOffset1;
					xPos = -1;
				} else
				{
					assert (zDimIndex == 2);
					yPos = dimOffset0;
					xPos = -1;
				}
			} else
			{
				// Without a z axis a size-1 dimension plays the layer role, e.g. [t, 1, y, x]
				// gives yPos 2, xPos 3 and [t, y, 1, x] gives yPos 1, xPos 3.
				if (shape[1] == 1 && shape.length == 4)
				{
					yPos = dimOffset1;
					xPos = dimOffset2;
				} else if (shape.length == 4 && shape[2] == 1)
				{
					yPos = dimOffset0;
					xPos = dimOffset2;
				} else if (shape.length == 3 || (shape.length > 3 && shape[3] == 1))
				{
					yPos = dimOffset0;
					xPos = dimOffset1;
				} else
				{
					if (shape.length == 2)
					{
						yPos = dimOffset0;
						xPos = -1;
					} else
					{
						// Four dimensions with an ensemble axis: y and x are searched by axis
						// attribute first, then by units, and each helper also sets rowCount and
						// columnCount.
						if (shape.length == 4 && ensembleDimIndex != -1)
						{
							if (findXYIndicesByAxisAttribute(variable, shape))
								return true;
							if (findXYIndicesByUnitAttribute(variable, shape))
								return true;

							log.warn("Unsupported format detected for variable in netcdf file " + netcdfFile.getLocation() + " for variable " + variable.getFullName() + ", ensemble grids not supported");
							return false;
						}

						if (log.isDebugEnabled())
							log.debug("Unsupported format detected for coordinates in netcdf file " + netcdfFile.getLocation() + " for variable " + variable.getFullName() + ", this variable will be ignored.");
						return false;
					}
				}
			}

			// With no x dimension the grid is a single column of rowCount cells.
			if (xPos > 0)
			{
				rowCount = shape[yPos];
				columnCount = shape[xPos];
			} else
			{
				rowCount = shape[yPos];
				columnCount = 1;
			}
		} else
		{
			// Used when time is absent or not the first dimension.
			int lat_dim_index = NetcdfUtils.findDimensionIndexByUnitForVariable(variable, netcdfFile, NetcdfUtils.ALLOWED_LATITUDE_UNITS);
			yPos = lat_dim_index == -1 ? 0 : lat_dim_index;

			int lon_dim_index = NetcdfUtils.findDimensionIndexByUnitForVariable(variable, netcdfFile, NetcdfUtils.ALLOWED_LONGITUDE_UNITS);
			xPos = lon_dim_index == -1 ? 1 : lon_dim_index;

			rowCount = shape[yPos];
			columnCount = shape[xPos];
		}
		return true;
	}

	/**
	 * Finds y and x through latitude and longitude units; yPos is already assigned when false is
	 * returned because no longitude dimension was found.
	 */
	private boolean findXYIndicesByUnitAttribute(Variable variable, int[] shape)
	{
		int lat_dim_index = NetcdfUtils.findDimensionIndexByUnitForVariable(variable, netcdfFile, NetcdfUtils.ALLOWED_LATITUDE_UNITS);
		if (lat_dim_index == -1)
			return false;

		yPos = lat_dim_index;

		int lon_dim_index = NetcdfUtils.findDimensionIndexByUnitForVariable(variable, netcdfFile, NetcdfUtils.ALLOWED_LONGITUDE_UNITS);
		if (lon_dim_index == -1)
			return false;

		xPos = lon_dim_index;

		rowCount = shape[yPos];
		columnCount = shape[xPos];

		return true;
	}

	/**
	 * Same search as findXYIndicesByUnitAttribute but matching the axis attribute values "Y" and
	 * "X".
	 */
	private boolean findXYIndicesByAxisAttribute(Variable variable, int[] shape)
	{
		int lat_dim_index = NetcdfUtils.findDimensionIndexByAxisForVariable(variable, netcdfFile, "Y");
		if (lat_dim_index == -1)
			return false;

		yPos = lat_dim_index;

		int lon_dim_index = NetcdfUtils.findDimensionIndexByAxisForVariable(variable, netcdfFile, "X");
		if (lon_dim_index == -1)
			return false;

		xPos = lon_dim_index;

		rowCount = shape[yPos];
		columnCount = shape[xPos];

		return true;
	}

	/**
	 * Picks the y and x coordinate names by trying, in order and stopping at the first complete
	 * pair: latitude/longitude units, the latitude/longitude standard names,
	 * grid_latitude/grid_longitude, projection_y/x_coordinate, the coordinates attribute, and
	 * finally the dimension names themselves.
	 */
	private void determineCoordinateVariables(final NetcdfFile netcdfFile, final Variable variable, final int timeDimIndex) throws Exception
	{
		Variable latVarByUnit = NetcdfUtils.findVariable1DByDimensionAndUnitForVariable(variable, netcdfFile, NetcdfUtils.ALLOWED_LATITUDE_UNITS);
		Variable lonVarByUnit = NetcdfUtils.findVariable1DByDimensionAndUnitForVariable(variable, netcdfFile, NetcdfUtils.ALLOWED_LONGITUDE_UNITS);

		if (latVarByUnit != null && lonVarByUnit != null)
		{
			yVariableName = latVarByUnit.getFullName();
			xVariableName = lonVarByUnit.getFullName();
			return;
		}

		Variable latVarByStandardName = NetcdfUtils.findVariable1DByDimensionAndStandardNameForVariable(variable, netcdfFile, "latitude");
		Variable lonVarByStandardName = NetcdfUtils.findVariable1DByDimensionAndStandardNameForVariable(variable, netcdfFile, "longitude");

		if (latVarByStandardName != null && lonVarByStandardName != null)
		{
			yVariableName = latVarByStandardName.getFullName();
			xVariableName = lonVarByStandardName.getFullName();
			return;
		}

		Variable gridLatVar = NetcdfUtils.findVariable1DByDimensionAndStandardNameForVariable(variable, netcdfFile, "grid_latitude");
		Variable gridLonVar = NetcdfUtils.findVariable1DByDimensionAndStandardNameForVariable(variable, netcdfFile, "grid_longitude");

		if (gridLatVar != null && gridLonVar != null)
		{
			yVariableName = gridLatVar.getFullName();
			xVariableName = gridLonVar.getFullName();
			return;
		}

		Variable projYVar = NetcdfUtils.findVariable1DByDimensionAndStandardNameForVariable(variable, netcdfFile, "projection_y_coordinate");
		Variable projXVar = NetcdfUtils.findVariable1DByDimensionAndStandardNameForVariable(variable, netcdfFile, "projection_x_coordinate");

		if (projYVar != null && projXVar != null)
		{
			yVariableName = projYVar.getFullName();
			xVariableName = projXVar.getFullName();
			return;
		}
		String coordinatesAttStr = NetcdfUtils.getAttributeStringValue(variable, "coordinates");
		if (coordinatesAttStr != null)
		{
			// E.g. a coordinates attribute "lat lon" splits into two names; if the
			// latitude/longitude lookups fail, the first name is taken as y and the second as x as
			// they stand.
			String[] coordinateNames = TextUtils.split(coordinatesAttStr, ' ');
			if (coordinateNames.length >= 2)
			{
				Variable latitudeCoordinateVariable = NetcdfUtils.getLatitudeCoordinateVariable(netcdfFile, coordinateNames);
				Variable longitudeCoordinateVariable = NetcdfUtils.getLongitudeCoordinateVariable(netcdfFile, coordinateNames);

				if (latitudeCoordinateVariable != null && longitudeCoordinateVariable != null)
				{
					yVariableName = latitudeCoordinateVariable.getFullName();
					xVariableName = longitudeCoordinateVariable.getFullName();
					return;
				} else
				{
					if (log.isDebugEnabled())
						log.debug("Coordinates for variable " + variable.getFullName() + " in netcdf file " + netcdfFile.getLocation() + " are not compliant with CF-1.6 conventions. This data might be imported incorrectly without further notice.");
					yVariableName = coordinateNames[0];
					xVariableName = coordinateNames[1];
					return;
				}
			}
		}

		//not compliant with CF unit conventions ==> guess coordinate variables
		if (log.isDebugEnabled())
			log.debug("Coordinates for variable " + variable.getFullName() + " in netcdf file " + netcdfFile.getLocation() + " are not compliant with CF-1.6 conventions. This data might be imported incorrectly without further notice.");
		// Last resort: the dimensions after time, or the first two when time is not first, are
		// taken as y and x by position.
		if (timeDimIndex == 0)
		{
			yVariableName = variable.getDimension(1).getName();
			xVariableName = variable.getDimensions().size() > 2 ? variable.getDimension(2).getName() : "";
		} else
		{
			yVariableName = variable.getDimension(0).getName();
			xVariableName = variable.getDimension(1).getName();
		}
	}

	private void importDataLoopOverTimeRanges(TimeSeriesContentHandler contentHandler, DefaultTimeSeriesHeader timeSeriesHeader, Variable variable, int timeDimIndex, int xPos, int yPos, int zDimIndex, int ensembleDimIndex, Geometry importGeometry, long[] times, Period wantedPeriod, List<Range> xRanges, Range yRange, int zIndexInNetcdf, long forecastReferenceTime) throws Exception
	{
		// A null range means no time falls in the wanted period, so nothing is read for this
		// layer.
		Range timeIndexRange = NetcdfUtils.determineWantedTimeIndexRange(times, wantedPeriod);

		if (timeIndexRange == null)
		{
			if (log.isDebugEnabled())
				log.debug("No wanted times found for variable " + variable.getFullName());
			return;
		}

		// The multiplication is done in long so large geometries do not overflow int, and the
		// minimum of 1 keeps the loop advancing when one grid alone exceeds the budget.
		int chunkSize = (int) Math.max(1L, NetcdfGridTimeSeriesParser.CHUNK_SIZE_BYTES / (importGeometry.size() * 8L));  //number of timesteps that fit in CHUNK_SIZE_BYTES, at least one
		
		// E.g. wanted indexes 0..29 with chunkSize 13 are read as 0..12, 13..25 and 26..29, the
		// last chunk being capped by lastTimeIdx.
		for(int firstTimeIdx = timeIndexRange.first(), lastTimeIdx = timeIndexRange.last(); firstTimeIdx <= lastTimeIdx; firstTimeIdx += chunkSize)
		{
			int lastTimeIdxInLoop = Math.min(firstTimeIdx + chunkSize - 1, lastTimeIdx);    //limit the last timestep of this loop (for the last timestep of the import)
			if (log.isDebugEnabled())
				log.debug("Start import for time index range [" + firstTimeIdx  + ":" + lastTimeIdxInLoop + "]");
			Range timeRange = new Range(firstTimeIdx, lastTimeIdxInLoop);

			// The times passed are the slice matching timeRange, which importGridData checks by
			// length.
			importGridData(contentHandler, timeSeriesHeader, variable, timeDimIndex, xPos, yPos, zDimIndex, ensembleDimIndex, importGeometry, Clasz.longs.copyOfArrayRange(times, timeRange.first(), timeRange.length()), contentHandler, timeRange, xRanges, yRange, zIndexInNetcdf, forecastReferenceTime);
		}
	}

	private void importDataLoopOverTimeSteps(TimeSeriesContentHandler contentHandler, DefaultTimeSeriesHeader timeSeriesHeader, Variable variable, int timeDimIndex, int xPos, int yPos, int zDimIndex, int ensembleDimIndex, Geometry importGeometry, long[] times, List<Range> xRanges, Range yRange, int zIndexInNetcdf, long forecastReferenceTime) throws Exception
	{
		for (int timeIndex = 0; timeIndex < times.length; timeIndex++)
		{
			if (log.isDebugEnabled())
				log.debug("Start import for time index: " + timeIndex);

			// The time is set before reading so a step the handler rejects is skipped without
			// touching the file.
			contentHandler.setTime(times[timeIndex]);
			if (!contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())
				importGridData(contentHandler, timeSeriesHeader, variable, timeDimIndex, xPos, yPos, zDimIndex, ensembleDimIndex, importGeometry, new long[]{times[timeIndex]}, contentHandler, new Range(timeIndex, timeIndex), xRanges, yRange, zIndexInNetcdf, forecastReferenceTime);
		}
	}

	/**
	 * Reads one block of the variable for the given time range, y range, x ranges and layer,
	 * undoes any axis reversal and hands the block to writeGridDataToFews.
	 */
	private void importGridData(TimeSeriesContentHandler importContentHandler, DefaultTimeSeriesHeader timeSeriesHeader, Variable variable, int timeDimIndex, int xPos, int yPos, int zDimIndex, int ensembleDimIndex, Geometry importGeometry, long[] times, TimeSeriesContentHandler contentHandler, Range timeRange, List<Range> xRanges, Range yRange, int zIndexInNetcdf, long forecastReferenceTime) throws IOException
	{
		int timeCount = timeRange.length();
		if (times == null || times.length != timeCount)
			throw new IllegalArgumentException("times array length must equal the number of times to read from the netcdf file.");

		// Starts from the full shape and narrows time, y and z; the x selection is applied inside
		// readGridData through xRanges.
		int[] origin = NetcdfUtils.createOrigin(variable);
		int[] shape = variable.getShape();

		if (timeDimIndex != -1)
		{
			origin[timeDimIndex] = timeRange.first();
			shape[timeDimIndex] = timeRange.length();
		}

		origin[yPos] = yRange.first();
		shape[yPos] = yRange.length();

		// Layered reads fix the z dimension to one layer; the -1 marker reads the whole extent of
		// the z dimension, if any.
		if (zDimIndex != -1 && zIndexInNetcdf != -1)
		{
			origin[zDimIndex] = zIndexInNetcdf;
			shape[zDimIndex] = 1;
		}

		Array data = NetcdfUtils.readGridData(variable, origin, shape, xPos, xRanges, revertXaxis);
		// A null read writes nothing for this block.
		if (data == null)
			return;

		// The reversed range read earlier is flipped here so rows and columns come out in the
		// order the geometry expects.
		if (revertYaxis)
			data = data.flip(yPos);

		if (xPos > 0 && revertXaxis)
			data = data.flip(xPos);

		// The ensemble dimension is never narrowed, so its full size in shape is the member count.
		writeGridDataToFews(data, contentHandler, timeSeriesHeader, variable, importGeometry, timeDimIndex, ensembleDimIndex, times, timeCount, ensembleDimIndex == -1 ? 1 : shape[ensembleDimIndex], forecastReferenceTime);
	}

	/**
	 * Splits the block along time and ensemble into single 2-D grids. Slicing drops a dimension,
	 * so after slicing time an ensemble dimension after it moves down by one, e.g. [t, e, y, x]
	 * has ensemble index 1 before and 0 after the time slice.
	 */
	private void writeGridDataToFews(Array gridData, TimeSeriesContentHandler contentHandler, DefaultTimeSeriesHeader timeSeriesHeader, Variable variable, Geometry importGeometry, int timeDimIndex, int ensembleDimIndex, long[] times, int timeCount, int ensembleCount, long forecastReferenceTime) throws IOException
	{
		if (timeDimIndex == -1 && ensembleDimIndex == -1)
		{
			writeGridDataToFewsForSingleTimeStep(variable, contentHandler, gridData, importGeometry, times[0]);
		} else if (ensembleDimIndex == -1)
		{
			for (int tIndex = 0; tIndex < timeCount; tIndex++)
				writeGridDataToFewsForSingleTimeStep(variable, contentHandler, gridData.slice(timeDimIndex, tIndex), importGeometry, times[tIndex]);
		} else if (timeDimIndex == -1)
		{
			for (int eIndex = 0; eIndex < ensembleCount; eIndex++)
			{
				Array gridSlice = gridData.slice(ensembleDimIndex, eIndex);

				// Without a time dimension each member only needs its ensemble index set on the
				// shared header before the grid is written.
				timeSeriesHeader.setEnsembleMemberIndex(eIndex);
				contentHandler.setTimeSeriesHeader(timeSeriesHeader);
				writeGridDataToFewsForSingleTimeStep(variable, contentHandler, gridSlice, importGeometry, times[0]);
			}
		} else
		{
			int effectiveEnsembleDimIndex = ensembleDimIndex > timeDimIndex ? ensembleDimIndex - 1 : ensembleDimIndex;
			for (int tIndex = 0; tIndex < timeCount; tIndex++)
			{
				Array gridSlice0 = gridData.slice(timeDimIndex, tIndex);
				for (int eIndex = 0; eIndex < ensembleCount; eIndex++)
				{
					Array gridSlice = gridSlice0.slice(effectiveEnsembleDimIndex, eIndex);
					// Without a factory the shared header gets the member index; with one the
					// header is rebuilt per member, and a failure logs and skips just that member.
					if (timeSeriesHeaderFactory == null)
					{
						timeSeriesHeader.setEnsembleMemberIndex(eIndex);
						contentHandler.setTimeSeriesHeader(timeSeriesHeader);
					}
					else
					{
						try
						{
							String id = NetcdfUtils.getExternalParameterId(variable, variableIdentificationMethod);
							timeSeriesHeaderFactory.setNewTimeSeriesHeaderInContentHandler(
								contentHandler,variable, 0, eIndex, forecastReferenceTime,
								id,"none", new HashSet<>());
						}
						catch (Exception e)
						{
							log.error("Cannot set time series header for ensemble member " + eIndex + " of variable " + variable.getFullName() + ": " + ExceptionUtils.getMessage(e), e);
							continue;
						}
					}
					writeGridDataToFewsForSingleTimeStep(variable, contentHandler, gridSlice, importGeometry, times[tIndex]);
				}
			}
		}
	}

	/**
	 * Flattens one grid and hands it to the handler with geometry and time. A flattened array
	 * shorter than the geometry raises an IOException. Values are converted with the variable's
	 * missing value, scale factor and offset, either in place for a direct grid or into
	 * gridCellValuesBuffer when cells are mapped.
	 */
	private void writeGridDataToFewsForSingleTimeStep(Variable variable, TimeSeriesContentHandler contentHandler, Array array, Geometry importGeometry, long time) throws IOException
	{	
		float[] coverageValues = (float[])array.get1DJavaArray(Float.class);

		if(coverageValues.length < importGeometry.size())
			throw new IOException("The grid definition found in the file is different than that defined in the overruling geometry in the grid configuration. Please check that these are the same.");

		float missingValue = NetcdfUtils.getMissingValueFloat(variable);
		float scaleFactor = NetcdfUtils.getScaleFactor(variable);
		float offSet = NetcdfUtils.getOffSet(variable);

		// The value resolution is read from the variable for every grid written.
		contentHandler.setValueResolution(NetcdfUtils.getValueResolution(variable, netcdfFile));

		if (!useIndexMap)
		{
			// Direct grids are converted in place and passed on in data order; the flips done
			// earlier make that order match the geometry.
			NetcdfUtils.convertFloatValuesFromNetcdf(coverageValues, missingValue, scaleFactor, offSet);
			contentHandler.setCoverageValues(coverageValues);
		} else
		{
			int size = importGeometry.size();

			// The buffer is reused across grids and only reallocated when the geometry size
			// changes.
			if (gridCellValuesBuffer.length != size)
				gridCellValuesBuffer = new float[size];
			if(referenceIndexes != null)
			{
				for (int i = 0; i < gridCellValuesBuffer.length; i++)
				{
					float value = coverageValues[referenceIndexes[i]];

					// Missing values become NaN; others are scaled, e.g. a stored 100 with scale
					// 0.01 and offset 273.15 becomes 274.15.
					if (value == missingValue)
						gridCellValuesBuffer[i] = Float.NaN;
					else
						gridCellValuesBuffer[i] = value * scaleFactor + offSet;
				}
			}
			else
				fillBufferWithGridCellValuesNonRegularGrid(coverageValues, missingValue, scaleFactor, offSet);

			contentHandler.setCoverageValues(gridCellValuesBuffer);
		}

		// Geometry and time are set last, then applyCurrentFields commits the grid for the current
		// header.
		contentHandler.setGeometry(importGeometry);
		contentHandler.setTime(time);
		contentHandler.applyCurrentFields();
	}

	/**
	 * Geometry points no cell maps to stay NaN. Cells mapping to the same point overwrite each
	 * other in loop order, so the cell with the largest x, and within it the smallest y, wins.
	 */
	private void fillBufferWithGridCellValuesNonRegularGrid(float[] coverageValues, float missingValue, float scaleFactor, float offSet)
	{
		assert coverageValues.length == rowCount * columnCount;

		Arrays.fill(gridCellValuesBuffer,Float.NaN);

		for (int x = 0; x <= columnCount - 1; x++)
		{
			for (int y = rowCount - 1; y >= 0; y--)
			{
				int cellIndex = cellIndexLookupTable[y][x];
				if (cellIndex != -1)
				{
					// The flattened array is row-major, e.g. with columnCount 50 the cell y 2, x 3
					// sits at 3 + 2 * 50 = 103.
					if (coverageValues[x + y * columnCount] == missingValue)
						gridCellValuesBuffer[cellIndex] = Float.NaN;
					else
						gridCellValuesBuffer[cellIndex] = retrieveValue(coverageValues, y, x, scaleFactor, offSet);
				}
			}
		}
	}

	private float retrieveValue(float[] coverageValues, int y, int x, float scaleFactor, float offSet)
	{
		return coverageValues[x + y * columnCount] * scaleFactor + offSet;
	}

	/**
	 * Sets the flip flags. An override flips y only for SW on a rectangular grid; with no x
	 * variable a rectangular grid is flipped in y. Otherwise a rectangular grid with ascending y
	 * is flipped so the first row has the largest y, and descending x is flipped so x ascends.
	 * Non-rectangular grids are read as stored.
	 */
	private void determineGridOrientation(Variable variable, boolean xVariableIsNull, boolean isRectangularGrid, boolean[] xReversed, boolean areYAndXDimensionsAdjacent) throws Exception
	{
		if (overrulingGridStartPoint != null)
		{
			revertYaxis = overrulingGridStartPoint == GridCornerType.SW && isRectangularGrid;
			revertXaxis = false;
			return;
		}
			
		if (xVariableIsNull)
		{
			revertYaxis = isRectangularGrid;
			return;
		}

		if (isRectangularGrid)
		{
			// in case of rectangular we need to inspect the direction of coordinate axes
			float[] xs = createAxisArray(variable, xPos);
			float[] ys = createAxisArray(variable, yPos);
			if (xs.length > 0 && ys.length > 0)
			{
				revertYaxis = FloatArrayUtils.isAscending(ys);
				revertXaxis = !FloatArrayUtils.isAscending(xs);
			}
			else
			{
				// When either axis has no readable coordinate values a flipped y and unflipped x
				// are assumed.
				revertYaxis = true;
				revertXaxis = false;
				return;
			}
		} else
		{
			// When data was already set in this reading order,
			// we can proceed to fetch it without reordering.
			if (areYAndXDimensionsAdjacent)
			{
				revertYaxis = false;
				revertXaxis = false;
			}
			else
				revertYaxis = false;
			revertXaxis = false;
		}
	}

	/**
	 * Reads the values of the 1-D coordinate variable named after the given dimension, or returns
	 * an empty array when there is none, it is not a one-dimensional coordinate variable, or it
	 * holds no values.
	 */
	private float[] createAxisArray(Variable variable, int dimension) throws Exception
	{
		Dimension dim = variable.getDimensions().get(dimension);
		Variable coordinateVariable = netcdfFile.findVariable(dim.getName());
		if (coordinateVariable != null)
		{
			if (coordinateVariable.isCoordinateVariable() && coordinateVariable.getDimensions().size() == 1)
			{
				Array coordinateArray = coordinateVariable.read();

				if (coordinateArray != null && coordinateArray.getSize() != 0)
				{
					float[] values = (float[])coordinateArray.get1DJavaArray(Float.class);
					return values;
				} else
					return Clasz.floats.emptyArray();
			}
		}
		return Clasz.floats.emptyArray();
	}

	/**
	 * Fills cellIndexLookupTable by matching each cell's 2-D y and x coordinates to the closest
	 * geometry point. Guesses are accepted within 10 for a datum in meters and 0.0001 otherwise.
	 * The scan order is chosen by isRowOriented so consecutive cells tend to match consecutive
	 * geometry points and the cheap guess in createIndexMapForColumnAndRow succeeds more often.
	 */
	private void createIndexMap(Geometry importGeometry, String yVariableName, String xVariableName) throws IOException
	{
		double yMissingValue = NetcdfUtils.getMissingValueDoubleForVariableName(netcdfFile, yVariableName);
		double xMissingValue = NetcdfUtils.getMissingValueDoubleForVariableName(netcdfFile, xVariableName);

		cellIndexLookupTable = new int[rowCount][columnCount];

		double[][] yCoordinates;
		double[][] xCoordinates;

		try
		{
			yCoordinates = NetcdfUtils.readVariable2DArray(netcdfFile, yVariableName);
			xCoordinates = NetcdfUtils.readVariable2DArray(netcdfFile, xVariableName);
		} catch (Exception e)
		{
			// Any failure reading the coordinate arrays is rethrown as an IOException with the
			// original as cause.
			throw new IOException("Error while reading x and y coordinates:" + ExceptionUtils.getMessage(e), e);
		}
		
		double precision;
		if (importGeometry.getGeoDatum().isUsingMeters())
			precision = 10d;
		else
			precision = 0.0001;

		// Reset so a guess from the previous variable's map is not used as the first estimate
		// here.
		cachedIndex = 0;
		cachedDifference = 0;
		
		if (isRowOriented(importGeometry, yMissingValue, xMissingValue, yCoordinates, xCoordinates))
		{
			for (int x = 0; x < columnCount; x++)
				for (int y = 0; y < rowCount; y++)
					createIndexMapForColumnAndRow(importGeometry, yMissingValue, xMissingValue, yCoordinates, xCoordinates, x, y, precision);
		} else {
			for (int y = 0; y < rowCount; y++)
				for (int x = 0; x < columnCount; x++)
					createIndexMapForColumnAndRow(importGeometry, yMissingValue, xMissingValue, yCoordinates, xCoordinates, x, y, precision);
		}
	}

	/**
	 * Scans column by column (x outer, y inner) to the second cell with valid coordinates and
	 * returns true when its closest geometry point has index 1, i.e. the geometry follows that
	 * scan order. Returns false when fewer than two cells are valid.
	 */
	private boolean isRowOriented(Geometry importGeometry, double yMissingValue, double xMissingValue, double[][] yCoordinates, double[][] xCoordinates)
	{
		int validCoordinateCount = 0;
		for (int x = 0; x < columnCount; x++)
		{
			for (int y = 0; y < rowCount; y++)
			{
				double yPt = yCoordinates[y][x]; // lookup the relevant yPt
				double xPt = xCoordinates[y][x]; // lookup the relevant xPt

				if (!Double.isNaN(yPt) && !Double.isNaN(xPt) && yPt != yMissingValue && xPt != xMissingValue)
				{
					validCoordinateCount ++;
					if (validCoordinateCount >= 2)
					{
						int foundIndex = importGeometry.indexOfClosestPoint(importGeometry.getGeoDatum().createXYZ(xPt, yPt, 0));
						return foundIndex == 1;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Guesses the match as the last index plus the last step, e.g. matches 40 then 41 give the
	 * guess 42. A guess within precision of the cell's coordinates is taken; otherwise a full
	 * closest-point search runs. A guess of 0 is never tried, and cells with NaN or missing
	 * coordinates get -1.
	 */
	private void createIndexMapForColumnAndRow(Geometry importGeometry, double yMissingValue, double xMissingValue, double[][] yCoordinates, double[][] xCoordinates, int x, int y, double precision)
	{
		int indexInFews = -1;

		int size = importGeometry.size();
		double yPt = yCoordinates[y][x];                            // lookup the relevant yPt
		double xPt = xCoordinates[y][x];                            // lookup the relevant xPt

		if (!Double.isNaN(yPt) && !Double.isNaN(xPt) && yPt != yMissingValue && xPt != xMissingValue)
		{
			// two-point iteration method scheme: make use of previous cell to find grid point
			int estimatedIndex = cachedIndex + cachedDifference;
			if (estimatedIndex > 0 && estimatedIndex < size)
			{
				GeoPoint estimatedPoint = GeometryUtils.getPoint(importGeometry, estimatedIndex);
				if (MathUtils.almostEquals(estimatedPoint.getX(), xPt, precision) && MathUtils.almostEquals(estimatedPoint.getY(), yPt, precision))
				{
					indexInFews = estimatedIndex;
					cellIndexLookupTable[y][x] = indexInFews;
					// The step and index are updated on either path so the next guess follows the
					// latest match.
					cachedDifference = indexInFews - cachedIndex;
					cachedIndex = indexInFews;
					return;
				}
			}

			indexInFews = importGeometry.indexOfClosestPoint(importGeometry.getGeoDatum().createXYZ(xPt, yPt, 0));
			cellIndexLookupTable[y][x] = indexInFews;
			cachedDifference = indexInFews - cachedIndex;
			cachedIndex = indexInFews;
		} else
			cellIndexLookupTable[y][x] = -1;
	}

    /**
     * True when every geometry equals the first one per ObjectUtils.equals; the first is compared
     * with itself, so a single geometry passes.
     */
    private static boolean validateGeometries(ArrayList<Geometry> geometries)
    {
        assert !geometries.isEmpty();
        Geometry geometry = geometries.get(0);
        for (Geometry otherGeometry : geometries)
            if (!ObjectUtils.equals(otherGeometry, geometry))
                return false;
        return true;
    }
}
