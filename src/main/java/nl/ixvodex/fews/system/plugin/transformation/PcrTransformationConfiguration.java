/*
 * Turns the castor-bound configuration of one PCR transformation into a set of variable
 * definitions, a grid geometry and the model text. The constructor reads the area map first, then
 * the variables in a fixed order (internal, input, output), and last the model text. The read
 * methods share the instance's counters and grid fields: each definition they add bumps exactly
 * one counter, so the total matches the list size when the array is built. Rows, columns and
 * geometry come from the area map, or later from setGridDefinition. Each variable is a
 * PcrDefinition holding its role, data type, spatial type and data source.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.GeoPointComplexType;
import nl.ixvodex.fews.castor.GridDefinitionComplexType;
import nl.ixvodex.fews.castor.PcrAreaMapComplexType;
import nl.ixvodex.fews.castor.PcrDefinitionsComplexType;
import nl.ixvodex.fews.castor.PcrInputVariableComplexType;
import nl.ixvodex.fews.castor.PcrInternalVariableComplexType;
import nl.ixvodex.fews.castor.PcrOutputVariableComplexType;
import nl.ixvodex.fews.castor.PcrTransformationSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.types.PcrDataExchangeEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Instances are only built from configuration; apart from setGridDefinition, nothing changes after
 * the constructor returns.
 */
public class PcrTransformationConfiguration
{
	private static final Logger log = Logger.getLogger(PcrTransformationConfiguration.class);

	/**
	 * Also used in every validation message, so it must be set before any read method runs.
	 */
	private String id = null;

	// presently always true, i.e. exchange takes place via memory
	private boolean isDataExchangeViaMemory = true;

	private String textModel = null;

	/**
	 * Incremented by more than one reader; see readInputVariables, where constants count as
	 * internal.
	 */
	private int internalVariableCount = 0;
	private int inputVariableCount = 0;
	private int outputVariableCount = 0;
	/**
	 * Equals the sum of the three counters above and the number of entries in variables.
	 */
	private int totalVariableCount = 0;

	/**
	 * Ordered as read: internal variables first, then inputs and constants in config order, then
	 * outputs.
	 */
	private PcrDefinition[] variables = null;

	/**
	 * -999 marks "no grid known yet"; only the grid-definition and location branches of
	 * readAreaMap, or setGridDefinition, replace it.
	 */
	private int rows = -999;
	private int columns = -999;
	/**
	 * Stays null when the area map is a time series set, until setGridDefinition supplies one.
	 */
	private Geometry geometry = null;
	private boolean isAreaMapAsTimeSeries = false;

	/**
	 * Non-null only when the area map is given as a time series set.
	 */
	private PcrDefinition areaMapDefinition = null;

	private PcrTransformationConfiguration()
	{

	}

	/**
	 * Throws ValidationException for unknown locations, grid-less locations or a malformed
	 * area-map time series set, and IllegalArgumentException for other invalid variables.
	 */
	public PcrTransformationConfiguration(PcrTransformationSetComplexType castor, RegionConfig regionConfig,
		TimeZone defaultTimeStepTimeZone) throws ValidationException
	{
		this();
		this.id = castor.getId();
		if (log.isDebugEnabled()) log.debug("reading PcrTransformation Config for " + this.id);

		// read the AreaMap
		PcrAreaMapComplexType castorAreaMap = castor.getAreaMap();
		// Runs after id is assigned because its error messages include the id.
		this.areaMapDefinition = readAreaMap(castorAreaMap, regionConfig, defaultTimeStepTimeZone);

		// read the Pcr Definitions
		PcrDefinitionsComplexType castorDefinitions = castor.getDefinitions();

		// read the DataExchange method
		PcrDataExchangeEnumStringType dataExchange = castorDefinitions.getDataExchange();
		// A configured FILE exchange only produces this debug message; the flag below is set to
		// memory either way.
		if (dataExchange.equals(PcrDataExchangeEnumStringType.FILE))
		{
			if (log.isDebugEnabled()) log.debug("Data Exchange is by default set to Memory");
		}
		// isDataExchangeViaMemory is set to True by Default!
		this.isDataExchangeViaMemory = true;
		String msg = "Memory";
		if (!isDataExchangeViaMemory) msg = "File";
		if (log.isDebugEnabled()) log.debug("data Exchange is set to " + msg);

		ArrayList<PcrDefinition> variableList = new ArrayList<PcrDefinition>();

		PcrDefinitionsComplexType definitionsComplexType = castor.getDefinitions();
		// read countIntVar IntVar
		readInternalVariables(definitionsComplexType, variableList);
		// read countExVar ExVar
		readInputVariables(definitionsComplexType, regionConfig, variableList, defaultTimeStepTimeZone);
		// read countOutVar TsVar

		readOutputVariables(definitionsComplexType, regionConfig, variableList, defaultTimeStepTimeZone);

		// Example: 2 internal, 3 input of which 1 is a constant, 1 output gives internal 3, input
		// 2, output 1, total 6, matching the six list entries.
		this.totalVariableCount = this.internalVariableCount + this.inputVariableCount + this.outputVariableCount;
		// create array
		this.variables = variableList.toArray(new PcrDefinition[this.totalVariableCount]);

		// read model text
		this.textModel = castor.getPcrModel().getText();

	}

	/**
	 * Returns a definition only for the time-series-set form. The other two forms fill rows,
	 * columns and geometry and return null. If none of the three forms is present, nothing is set
	 * and null is returned.
	 */
	private PcrDefinition readAreaMap(PcrAreaMapComplexType castorAreaMap, RegionConfig regionConfig,
		TimeZone defaultTimeStepTimeZone) throws ValidationException
	{
		// Area map can be given in
		// 1.) GridDefinition
		// 2.) Location
		// 3.) TimeSeriesSet
		if (castorAreaMap.getGridDefinition() != null)
		{
			// Set rows and columns
			this.rows = castorAreaMap.getGridDefinition().getRows();
			// Rows and columns are taken straight from the definition, so they agree with the
			// geometry built below.
			this.columns = castorAreaMap.getGridDefinition().getColumns();

			// create geometry from grid definition
			GridDefinitionComplexType gridDefinitionComplexType = castorAreaMap.getGridDefinition();

			// An unrecognised datum name fails with IllegalArgumentException, not a
			// ValidationException.
			GeoDatum geoDatum = GeoDatum.get(gridDefinitionComplexType.getGeoDatum());
			if (geoDatum == null) throw new IllegalArgumentException("Unknown geo-datum type: "
				+ gridDefinitionComplexType.getGeoDatum());

			GeoPointComplexType northWest = gridDefinitionComplexType.getUpperLeftCorner();
			float cellWidth = gridDefinitionComplexType.getCellwidth();
			float cellHeight = gridDefinitionComplexType.getCellheight();
			// Northwest lies the upper left corner of the grid with coordinates (xMin,yMax)
			// northwest.getX() is xCoordinate of upper left corner
			// northwest.getY() is yCoordinates of upper left corner
			// ..to calculates the center of
			// the most northwestern cell...
			// ... [xMin + cellwidth/2, yMax - cellheight/2]
			GeoPoint firstCellCenter = geoDatum.createXYZ(northWest.getX() + cellWidth / 2, northWest.getY() - cellHeight
				/ 2, northWest.getZ());
			// and create the RegularGridGeometry..
			this.geometry = RegularGridGeometry.create(geoDatum, firstCellCenter, cellWidth, cellHeight,
				gridDefinitionComplexType.getRows(), gridDefinitionComplexType.getColumns());
		}
		else if (castorAreaMap.getLocationId() != null)
		{
			// location is set as areamap; check if is contained by grids then get the GridGeometry
			String locationId = castorAreaMap.getLocationId();

			// The location must exist and must also have a grid registered in the region config.
			if (!regionConfig.getLocations().containsId(locationId))
				throw new ValidationException(" PcrTransformation Configuration " + this.id + " AreaMap : Location id "
					+ locationId + " is not defined, Check configuration.");
			Location location = regionConfig.getLocations().get(locationId);
			if (!regionConfig.getGrids().contains(location))
				throw new ValidationException(" PcrTransformation Configuration " + this.id
					+ " AreaMap : No GridDefinition found for Location id " + locationId + " , Check configuration.");
			// The grid geometry is taken from the region config, and rows and columns are then
			// read back from it.
			this.geometry = regionConfig.getGrids().get(location);
			this.columns = this.geometry.getCols();
			this.rows = this.geometry.getRows();
		}
		else if (castorAreaMap.getTimeSeriesSet() != null)
		{
			// Time series set is given as the input for this area map (which is strange but possible)
			this.isAreaMapAsTimeSeries = true;
			TimeSeriesSetComplexType timeSeriesSetComplexType = castorAreaMap.getTimeSeriesSet();
			// Any value type other than grid is rejected; the castor class keeps the value type as text.
			if (!"grid".equalsIgnoreCase(String.valueOf(timeSeriesSetComplexType.getValueType()).trim()))
				throw new ValidationException(" PcrTransformation Configuration " + this.id
					+ " AreaMap : TimeSeries set should be of type 'Grid',  however found of type"
					+ timeSeriesSetComplexType.getValueType().toString());
			// More than one location id means a location set, which is rejected; exactly one id is
			// read next.
			if (timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice2().getLocationIdCount() > 1)
				throw new ValidationException(" PcrTransformation Configuration " + this.id
					+ " AreaMap : LocationSet not allowed in TimeSeriesSet");
			String locationId = timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice2().getLocationId(0);

			if (!regionConfig.getLocations().containsId(locationId))
				throw new ValidationException(" PcrTransformation Configuration " + this.id + " AreaMap : Location id "
					+ locationId + " is not defined, Check configuration.");
			Location location = regionConfig.getLocations().get(locationId);

			// The whole castor set is converted, not only the single location read above.
			TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(castorAreaMap.getTimeSeriesSet(),
				regionConfig, defaultTimeStepTimeZone);

			if (log.isDebugEnabled()) log.debug("read Area Map : Defined as TimeSeries Set : " + timeSeriesSet);

			// Uses the location id as the variable name. Rows, columns and geometry are left unset
			// in this branch.
			return new PcrDefinition(location.getId(), timeSeriesSet, /* isAreaMap = */true);
		}
		// Reached only by the grid-definition and location branches, or when the area map sets
		// none of the three forms.
		if (log.isDebugEnabled()) log.debug("read Area Map : nrRows " + this.rows + " : nrCols " + this.columns);
		return null;
	}

	private void readInternalVariables(PcrDefinitionsComplexType definitionsComplexType,
		ArrayList<PcrDefinition> variableList)
	{
		// Sets the count from the config before readInputVariables adds constants to it.
		this.internalVariableCount = definitionsComplexType.getInternalVariableCount();
		if (this.internalVariableCount > 0)
		{

			PcrInternalVariableComplexType[] pcrInternalVariableComplexTypes = definitionsComplexType
				.getInternalVariable();

			// Loops by the declared count and indexes the array with it, so both must agree.
			for (int i = 0; i < this.internalVariableCount; i++)
			{

				PcrInternalVariableComplexType internalVariableComplexType = pcrInternalVariableComplexTypes[i];
				String dataType = internalVariableComplexType.getDataType().toString();
				String variableId = internalVariableComplexType.getVariableId();

				PcrDefinition pcrDefinition = new PcrDefinition(variableId, dataType);
				variableList.add(pcrDefinition);
				if (log.isDebugEnabled()) log.debug("read Internal Variable " + pcrDefinition);
			}
		}

	}

	private void readInputVariables(PcrDefinitionsComplexType definitionsComplexType, RegionConfig regionConfig,
		ArrayList<PcrDefinition> variableList, TimeZone defaultTimeStepTimeZone) throws ValidationException
	{
		// Kept local because each entry may count as internal or input, decided per entry below.
		int countExternalVariables = definitionsComplexType.getInputVariableCount();
		if (countExternalVariables > 0)
		{
			PcrInputVariableComplexType[] pcrExternalVariableComplexType = definitionsComplexType.getInputVariable();
			for (int i = 0; i < countExternalVariables; i++)
			{
				PcrInputVariableComplexType inputVariableCastor = pcrExternalVariableComplexType[i];
				String dataType = inputVariableCastor.getDataType().toString();
				String scalarType = null;
				// Long.MIN_VALUE + 1 is the "no reference date" value; it is kept unless an
				// elapsed-since scalar type supplies a date.
				long refDate = -9223372036854775807L;
				if (dataType.equalsIgnoreCase("scalar") && inputVariableCastor.getScalarType() != null)
				{
					scalarType = inputVariableCastor.getScalarType().toString();
					// A case-insensitive substring test, so any scalar type name containing
					// "elapsedsince" needs a reference date.
					if (scalarType.toLowerCase().indexOf("elapsedsince") >= 0)
					{
						if (inputVariableCastor.getReferenceDate() == null)
							throw new IllegalArgumentException(" Reference Date is required when Scalar Type = "
								+ scalarType);
						// Stored as milliseconds since the epoch.
						refDate = inputVariableCastor.getReferenceDate().toDate().getTime();
					}
				}
				String spatialType = null;
				if (inputVariableCastor.getSpatialType() != null)
				{
					spatialType = inputVariableCastor.getSpatialType().toString();
				}
				String variableId = inputVariableCastor.getVariableId();
				PcrDefinition pcrDefinition;
				// Exactly one source is used per input, checked in this order: constant value,
				// external file, time series set.
				if (inputVariableCastor.hasValue())
				{
					float value = inputVariableCastor.getValue();
					// treating this as a constant --> it is as an InternalVariable instead of Input!!!
					pcrDefinition = new PcrDefinition(variableId, dataType, value);
					this.internalVariableCount++;

				}
				else if ((inputVariableCastor.getExternal() != null))
				{
					String filename = inputVariableCastor.getExternal();
					// A relative name is resolved against the working directory; the absolute path
					// is stored, so later use does not depend on it.
					File externalFile = new File(filename);
					if (!externalFile.exists())
						throw new IllegalArgumentException(" No External file " + filename
							+ " present for variable = " + variableId);

					// Marks the definition as file exchange, unlike the time-series and constant
					// forms.
					pcrDefinition = new PcrDefinition(variableId, dataType, spatialType, externalFile.getAbsolutePath(),
						/* isInput = */true);

					this.inputVariableCount++;
				}
				else
				{
					// Taken as the fallback when neither a value nor an external file is given.
					TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(inputVariableCastor.getTimeSeriesSet(),
						regionConfig, defaultTimeStepTimeZone);
					boolean convertDatum = inputVariableCastor.getConvertDatum();
					// Passes the scalar type and reference date worked out above; a null spatial
					// type lets the constructor infer it.
					pcrDefinition = new PcrDefinition(variableId, timeSeriesSet, dataType, scalarType, refDate, spatialType,
						convertDatum, true);
					this.inputVariableCount++;
				}

				variableList.add(pcrDefinition);
				if (log.isDebugEnabled()) log.debug("read Input Variable " + pcrDefinition);
			}
		}
	}

	private void readOutputVariables(PcrDefinitionsComplexType definitionsComplexType, RegionConfig regionConfig,
		ArrayList<PcrDefinition> variableList, TimeZone defaultTimeStepTimeZone) throws ValidationException
	{
		// Unlike inputs, every output entry counts as output, so the config count is final.
		this.outputVariableCount = definitionsComplexType.getOutputVariableCount();
		if (this.outputVariableCount > 0)
		{
			PcrOutputVariableComplexType[] pcrExternalVariableComplexType = definitionsComplexType.getOutputVariable();
			for (int i = 0; i < this.outputVariableCount; i++)
			{
				PcrOutputVariableComplexType externalVariableComplexType = pcrExternalVariableComplexType[i];
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(externalVariableComplexType
					.getTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
				boolean convertDatum = externalVariableComplexType.getConvertDatum();

				// output variables must be of data type Scalar
				String dataType = externalVariableComplexType.getDataType().toString();
				// Case-insensitive substring test: "Scalar" passes, and any other data type name
				// throws.
				if (dataType.toLowerCase().indexOf("scalar") < 0)
				{
					throw new IllegalArgumentException(
						" Presently only 'Scalar' datatype is supported for all Output Variables!");
				}

				String variableId = externalVariableComplexType.getVariableId();
				// The short memory constructor leaves the scalar type null and the reference date
				// at its sentinel, and infers the spatial type.
				PcrDefinition pcrDefinition = new PcrDefinition(variableId, timeSeriesSet, dataType, convertDatum,
					/* isInputVariable = */false);
				variableList.add(pcrDefinition);

				if (log.isDebugEnabled()) log.debug("read Output Variable " + pcrDefinition);

			}
		}
	}

	public boolean isDataExchangeViaMemory()
	{
		return this.isDataExchangeViaMemory;
	}

	public String getId()
	{
		return id;
	}

	public int getRows()
	{
		return this.rows;
	}

	public int getColumns()
	{
		return this.columns;
	}

	public int getInputVariableCount()
	{
		return this.inputVariableCount;
	}

	public int getInternalVariableCount()
	{
		return this.internalVariableCount;
	}

	public int getOutputVariableCount()
	{
		return this.outputVariableCount;
	}

	public int getVariableCount()
	{
		return this.totalVariableCount;
	}

	public boolean isAreaMapGivenAsTimeSeries()
	{
		return this.isAreaMapAsTimeSeries;
	}

	public PcrDefinition getVariable(int index)
	{
		// Indexes at or beyond the total give null rather than throwing.
		if (index < this.totalVariableCount) return this.variables[index];
		else return null;
	}

	public String getTextModel()
	{
		return textModel;
	}

	/**
	 * Inner class, one per variable or area map. Which constructor is used fixes its role flags
	 * and its source: a time series set, an external file, a constant value, or none for a plain
	 * internal variable.
	 */
	public class PcrDefinition
	{
		private String variableName = null;

		private String dataType = null;

		private String scalarType = null;

		private boolean isInternalVariable = false;

		private boolean isInputVariable = false;

		private boolean isOutputVariable = false;

		private boolean isAreaMap = false;

		private boolean isDataExchangeViaMemory = true;

		private TimeSeriesSet timeSeriesSet = null;

		private boolean convertDatum = false;

		/**
		 * Stays NaN unless the constant constructor sets it together with hasValue.
		 */
		private float value = Float.NaN;

		private boolean hasValue = false;

		/**
		 * Defaults to Spatial; the memory constructor may replace it by inference, and
		 * setSpatialType when a type is given.
		 */
		private String spatialType = SPATIAL;

		/**
		 * Same sentinel as in readInputVariables; toString prints a date only for positive values.
		 */
		private long refDate = -9223372036854775807L;

		private static final String SPATIAL = "Spatial";

		private static final String NON_SPATIAL = "NonSpatial";

		private String externalFile = null;

		/**
		 * True only for definitions made through the full time-series constructor, including the
		 * delegating ones.
		 */
		private boolean hasTimeSeriesSet = false;

		private PcrDefinition()
		{
		}

		/**
		 * this constructor is called while reading the ExternalVariable( isInput = true) or OutputVariable( isInput = false) in
		 * MEMORY mode of DataExchange
		 *
		 * @param variableName
		 * @param timeSeriesSet
		 * @param dataType
		 * @param convertDatum
		 * @param isInputVariable
		 */
		public PcrDefinition(String variableName, TimeSeriesSet timeSeriesSet, String dataType, boolean convertDatum,
			boolean isInputVariable)
		{
			// Null scalar and spatial types make the full constructor infer the spatial type from
			// the time series set.
			this(variableName, timeSeriesSet, dataType, null, -9223372036854775807L, null, convertDatum, isInputVariable);
		}

		/**
		 * this constructor is called while reading the ExternalVariable( isInput = true) or OutputVariable( isInput = false) in
		 * FILE mode of DataExchange
		 *
		 * @param variableName
		 * @param dataType
		 * @param spatialType
		 * @param externalFile
		 * @param isInputVariable
		 */
		public PcrDefinition(String variableName, String dataType, String spatialType, String externalFile,
			boolean isInputVariable)
		{
			this();
			this.variableName = variableName;
			this.dataType = dataType;
			// Without a given type, the Spatial default stays.
			if (spatialType != null) setSpatialType(spatialType);
			// Only this constructor marks file exchange; all others keep or set memory.
			this.isDataExchangeViaMemory = false;
			this.isInputVariable = isInputVariable;
			this.isOutputVariable = !isInputVariable;
			this.isInternalVariable = false;
			this.externalFile = externalFile;
		}

		/**
		 * this constructor is called while reading as AreaMap read in FILE or MEMORY mode of DataExchange
		 *
		 * @param variableName
		 * @param timeSeriesSet
		 * @param isAreaMap
		 */
		public PcrDefinition(String variableName, TimeSeriesSet timeSeriesSet, boolean isAreaMap)
		{
			// the area map is registered with isInputVariable = false
			this(variableName, timeSeriesSet, "Scalar", null, -9223372036854775807L, SPATIAL, false, false);
			// The area map goes in with isInputVariable false, so isOutputVariable also reports
			// true; isAreaMap is what identifies it.
			this.isAreaMap = isAreaMap;
		}

		public PcrDefinition(String variableName, TimeSeriesSet timeSeriesSet, String dataType, String scalarType,
			long refDate, String spatialType, boolean convertDatum, boolean isInputVariable)
		{
			// timeSeriesSet is dereferenced unconditionally below, so it must not be null.
			this();
			this.variableName = variableName;
			this.dataType = dataType;
			this.scalarType = scalarType;
			this.refDate = refDate;
			this.isDataExchangeViaMemory = true;
			this.timeSeriesSet = timeSeriesSet;
			this.hasTimeSeriesSet = true;

			if (spatialType == null)
			{
				// Grid value types are spatial; scalar ones depend on how many locations the set
				// covers; any other value type keeps the Spatial default.
				if (timeSeriesSet.getValueType().getName().toLowerCase().indexOf("grid") >= 0)
				{
					this.spatialType = SPATIAL;
				}
				else if (timeSeriesSet.getValueType().getName().toLowerCase().indexOf("scalar") >= 0)
				{
					// Example: a scalar set over 3 locations is Spatial, over 1 location
					// NonSpatial.
					if (timeSeriesSet.getLocations().size() > 1)
					{
						this.spatialType = SPATIAL;
					}
					else
					{
						this.spatialType = NON_SPATIAL;
					}
				}
			}
			else
			{
				setSpatialType(spatialType);
			}

			// very important to strictly follow the SPATIAL AND NON_ETC..
			if (timeSeriesSet.getLocations().size() > 1 && this.spatialType.equalsIgnoreCase(NON_SPATIAL))
			{
				throw new IllegalArgumentException(" For Variable " + variableName
					+ " Combination of TimeSeriesSet with 'LocationSet' and SpatialType as " + NON_SPATIAL
					+ " not allowed!");
			}

			this.isInputVariable = isInputVariable;
			this.isOutputVariable = !isInputVariable;
			this.isInternalVariable = false;
			this.convertDatum = convertDatum;
		}

		// internal along with spatialType
		public PcrDefinition(String variableName, String dataType)
		{
			// Plain internal variable: no time series, no file and no value; memory exchange and
			// the Spatial default apply.
			this();
			this.variableName = variableName;
			this.dataType = dataType;
			this.isInternalVariable = true;
		}

		/**
		 * Constant form; readInputVariables uses it for inputs with a value, which then count as
		 * internal.
		 */
		public PcrDefinition(String variableName, String dataType, float value)
		{
			this();
			this.variableName = variableName;
			this.dataType = dataType;
			this.isInternalVariable = true;
			this.value = value;
			this.hasValue = true;
		}

		public String getVariableName()
		{
			return variableName;
		}

		public String getDataType()
		{
			return dataType;
		}

		public boolean isInternalVariable()
		{
			return isInternalVariable;
		}

		public boolean isInputVariable()
		{
			return isInputVariable;
		}

		public boolean isOutputVariable()
		{
			return isOutputVariable;
		}

		public boolean isDataExchangeViaMemory()
		{
			return this.isDataExchangeViaMemory;
		}

		public TimeSeriesSet getTimeSeriesSet()
		{
			return timeSeriesSet;
		}

		public boolean isConvertDatum()
		{
			return convertDatum;
		}

		public float getValue()
		{
			return this.value;
		}

		public boolean hasValue()
		{
			return this.hasValue;
		}

		public String getSpatialType()
		{
			return this.spatialType;
		}

		public String getScalarType()
		{
			return this.scalarType;
		}

		public long getRefDate()
		{
			return this.refDate;
		}

		public String getExternalFile()
		{
			return this.externalFile;
		}

		public boolean hasTimeSeriesSet()
		{
			return this.hasTimeSeriesSet;
		}

		public boolean isAreaMap()
		{
			return this.isAreaMap;
		}

		private void setSpatialType(String spatialType)
		{
			// Any text containing "non" in any case, such as "nonSpatial", maps to NonSpatial;
			// everything else maps to Spatial.
			if (spatialType.toLowerCase().indexOf("non") >= 0) this.spatialType = NON_SPATIAL;
			else this.spatialType = SPATIAL;
		}

		@Override
		public String toString()
		{
			String s = "Variable = " + variableName + " ; DataType = " + dataType + " SpatialType = " + spatialType;
			if (isInputVariable() && scalarType != null)
			{
				s += " " + scalarType;
				// Keeps the sentinel, or any date at or before the epoch, out of the text.
				if (refDate > 0)
				{
					s += " " + new Date(refDate);
				}
			}
			if (isDataExchangeViaMemory()) s += " Data Transfer via Memory ";
			else s += " Data Transfer via File ";
			return s;

		}

	}

	public Geometry getGridDefinition()
	{
		// Fails when the area map was a time series set and no grid has been supplied through
		// setGridDefinition.
		if (this.geometry == null) throw new RuntimeException("grid geometry == null");
		return this.geometry;
	}
	public void setGridDefinition(Geometry geometry)
	{
		if (geometry == null) throw new IllegalArgumentException ("gridDefinition == null");
		this.geometry = geometry;
		// Rows and columns are refreshed so that getRows and getColumns stay consistent with the
		// new geometry.
		this.columns = this.geometry.getCols();
		this.rows = this.geometry.getRows();
	}

	public PcrDefinition getAreaMapDefinition()
	{
		return this.areaMapDefinition;
	}

}
