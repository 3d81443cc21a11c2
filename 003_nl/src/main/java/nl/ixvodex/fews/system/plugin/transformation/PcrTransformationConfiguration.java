/*
 * Builds a ready-to-use description of one Pcr transformation from its parsed XML configuration:
 * the area grid, the model text and an ordered array of variable definitions. The constructor
 * resolves the area map first. It then appends internal, input and output variables to one list
 * and copies that list into the array that getVariable indexes. The nested PcrDefinition instances
 * read the enclosing object's task run descriptor to evaluate locations at time zero, so that
 * descriptor is set before any definition is built. Rows, columns and geometry are shared state,
 * filled either by readAreaMap or later through setGridDefinition.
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
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class PcrTransformationConfiguration {
	
	private static final Logger log = LogManager.getLogger();

	private String id = null;
	private String textModel = null;
	/**
	 * Counts the configured internal variables plus every input variable that has a fixed value,
	 * because those inputs are built as internal definitions.
	 */
	private int internalVariableCount = 0;
	private int inputVariableCount = 0;
	private int outputVariableCount = 0;
	/**
	 * Sum of the three counts, which equals the number of entries in variables; getVariable uses
	 * it as its upper bound.
	 */
	private int totalVariableCount = 0;
	private PcrDefinition variables[] = null;
	/**
	 * -999 marks that no grid is known yet. It stays so for a time-series area map or a missing
	 * area map until setGridDefinition is called.
	 */
	private int rows = -999; 
	private int columns = -999;
	private Geometry geometry = null;
	/**
	 * Set only by the time-series branch of readAreaMap; in that case geometry is left null by the
	 * constructor.
	 */
	private boolean isAreaMapAsTimeSeries  = false;
	/**
	 * Non-null only for a time-series area map; it is kept outside variables and is not included
	 * in any count.
	 */
	private PcrDefinition areaMapDefinition = null;
	private TaskRunDescriptor taskRunDescriptor;

	private PcrTransformationConfiguration() {
	}

	public PcrTransformationConfiguration(PcrTransformationSetComplexType pcrTrnsSetCastor, 
			                                 RegionConfig regionConfig,
			                                 TimeZone timeZone, TaskRunDescriptor taskRunDescriptor) throws Exception  { 	
		// Must be assigned first: readAreaMap and the PcrDefinition constructors read time zero
		// from it through the enclosing instance. The id is also needed by readAreaMap for its
		// error messages.
		this.taskRunDescriptor = taskRunDescriptor;
		id = pcrTrnsSetCastor.getId();
		
		if(log.isDebugEnabled()){
			log.debug("reading PcrTransformation Config for " + id);
		}
		
		areaMapDefinition = readAreaMap(pcrTrnsSetCastor.getAreaMap(), regionConfig, timeZone);
		
		String dataExchange = "Memory";

		if (pcrTrnsSetCastor.getDefinitions().getDataExchange().equals(PcrDataExchangeEnumStringType.FILE)){
			if(log.isDebugEnabled()){
				log.debug("Data Exchange is by default set to Memory");
			}
		}
		
		if(log.isDebugEnabled()){
			log.debug("data Exchange is set to " + dataExchange);
		}

		ArrayList<PcrDefinition> pcrDefinitions = new ArrayList<PcrDefinition>();

		PcrDefinitionsComplexType pcrDefs = pcrTrnsSetCastor.getDefinitions();

		// The order matters twice. It fixes the array indices (internal first, then input, then
		// output). Also, readInternalVariables assigns internalVariableCount while
		// readInputVariables increments it for fixed-value inputs, so swapping the calls would
		// lose those increments.
		readInternalVariables(pcrDefs,pcrDefinitions);
		readInputVariables(pcrDefs,regionConfig,pcrDefinitions,timeZone);
		readOutputVariables(pcrDefs,regionConfig,pcrDefinitions,timeZone);
				
		// Matches the list size, because every added definition is counted once in exactly one
		// counter. With 2 internal variables, 3 inputs of which 1 has a value, and 1 output, the
		// counts are internal 3, input 2, output 1, total 6.
		totalVariableCount = internalVariableCount + inputVariableCount + outputVariableCount;
		variables = new PcrDefinition[totalVariableCount];
		// The array is pre-sized to the list size, so toArray fills it in list order.
		variables = pcrDefinitions.toArray(variables);
						
		textModel = pcrTrnsSetCastor.getPcrModel().getText();
	
	}
	
	/**
	 * Resolves the model grid from the first of three configured forms: an explicit grid
	 * definition, a location whose grid geometry is taken at time zero, or a grid time series set.
	 * The first two forms fill geometry, rows and columns and return null. The third returns an
	 * area-map definition and leaves the grid unset. If none is present it returns null with
	 * nothing set.
	 */
	private PcrDefinition readAreaMap(PcrAreaMapComplexType areaMap, RegionConfig regionConfig, TimeZone timeZone) throws Exception {
		
		if(areaMap.getGridDefinition() != null){
		
			rows = areaMap.getGridDefinition().getRows();
			columns = areaMap.getGridDefinition().getColumns();
			
			GridDefinitionComplexType gridDefinitionComplexType = areaMap.getGridDefinition();
			// An unrecognised datum name yields null, which is rejected before any geometry is
			// built.
			GeoDatum geoDatum = GeoDatum.get(gridDefinitionComplexType.getGeoDatum());
			if(geoDatum == null){
				throw new IllegalArgumentException("Unknown geo-datum type: " + gridDefinitionComplexType.getGeoDatum());
			}
			GeoPointComplexType upperLeftCorner = gridDefinitionComplexType.getUpperLeftCorner();
			float cellwidth = gridDefinitionComplexType.getCellwidth();
			float cellheight = gridDefinitionComplexType.getCellheight();
			
			// The geometry is anchored at the centre of the upper-left cell, half a cell right of
			// and below the configured corner. With corner (1000, 5000), cellwidth 100 and
			// cellheight 50, the anchor is (1050, 4975).
			geometry = RegularGridGeometry.create(geoDatum, // geoDatum
					geoDatum.createXYZ(upperLeftCorner.getX() + cellwidth / 2,upperLeftCorner.getY() - cellheight / 2,upperLeftCorner.getZ()), // geoPoint 
					cellwidth, // dx
					cellheight, // dy
					gridDefinitionComplexType.getRows(),
					gridDefinitionComplexType.getColumns());
		
		}
		else if(areaMap.getLocationId() != null){
			
		   String locationIdString = areaMap.getLocationId();
		   
		   Location location = regionConfig.getLocations().get(locationIdString);
		   if (location == null) {
				throw new ValidationException(" PcrTransformation Configuration " + id 
						+ " AreaMap : Location id " + locationIdString + " is not defined, Check configuration.");
			}
		   
		   // The grid attached to a location is looked up for a point in time, here the task run's
		   // time zero; a location without one is rejected.
		   Geometry geo = location.getGridGeometry(taskRunDescriptor.getTime0());
		   if (geo == null) {
				throw new ValidationException(" PcrTransformation Configuration " + id 
						+ " AreaMap : No GridDefinition found for Location id " + locationIdString  
						+ " , Check configuration.");
			}
		   
		   geometry = geo;
		   columns = geometry.getCols();
		   rows = geometry.getRows();
		   
		}
		else if(areaMap.getTimeSeriesSet() != null){
			
			isAreaMapAsTimeSeries = true; 
			
			TimeSeriesSetComplexType timeSeriesSetComplexType= areaMap.getTimeSeriesSet();
			
			if(!TextUtils.equals(timeSeriesSetComplexType.getValueType() ,"grid")) {
				throw new ValidationException(" PcrTransformation Configuration " + id 
						+ " AreaMap : TimeSeries set should be of type 'Grid',  however found of type" 
						+ timeSeriesSetComplexType.getValueType());
			}
			
			// More than one location id is refused, so location 0 stands for the whole area map.
			if(timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice2().getLocationIdCount() > 1 ) {
				throw new ValidationException(" PcrTransformation Configuration " + id 
						+ " AreaMap : LocationSet not allowed in TimeSeriesSet");
			}
			
			String locationIdString = timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice2().getLocationId(0);
			   
			Location location = regionConfig.getLocations().get(locationIdString);
			if (location == null) {
				throw new ValidationException(" PcrTransformation Configuration " + id 
						+ " AreaMap : Location id " + locationIdString + " is not defined, Check configuration.");
			}
			
			// The set is built with the region config and time zone like any other variable's set;
			// rows, columns and geometry are not touched in this branch.
			TimeSeriesSet areaMapTimeSeries = TimeSeriesSet.createFromCastor(areaMap.getTimeSeriesSet(),regionConfig, timeZone, ConfigFile.NONE);
			
			if(log.isDebugEnabled()){
				log.debug("read Area Map : Defined as TimeSeries Set : " + areaMapTimeSeries);
			}
			
			// Returns early, so the grid-size debug message below is not logged for this form.
			return new PcrDefinition(location.getId(),areaMapTimeSeries,true);
		}
		
		if(log.isDebugEnabled()){
			log.debug("read Area Map : nrRows " + rows + " : nrCols " + columns);
		}
		
		return null;
	}

	/**
	 * Appends one internal definition per configured internal variable and assigns
	 * internalVariableCount to the configured count, so it has to run before readInputVariables.
	 */
	private void readInternalVariables(PcrDefinitionsComplexType pcrDefs, ArrayList<PcrDefinition> pcrDefinitions) {
		
		internalVariableCount = pcrDefs.getInternalVariableCount();
		
		if (internalVariableCount > 0) {
			PcrInternalVariableComplexType[] pIntVars = pcrDefs.getInternalVariable();
			for (int iVar = 0; iVar < internalVariableCount; iVar++) {
				PcrInternalVariableComplexType pIntVar = pIntVars[iVar];
				String dataType = pIntVar.getDataType().toString();
				String variableName = pIntVar.getVariableId();
				PcrDefinition pcrDef = new PcrDefinition(variableName,dataType);
				pcrDefinitions.add(pcrDef);
				if(log.isDebugEnabled()){
					log.debug("read Internal Variable " + pcrDef);
				}
			}
		}
	}

	/**
	 * Classifies each input. A fixed value becomes an internal definition counted as internal, an
	 * external file becomes a file-exchange input, and anything else becomes a memory-exchange
	 * input backed by a time series set. The checks run in that order, so a value wins over an
	 * external file.
	 */
	private void readInputVariables(PcrDefinitionsComplexType pcrDefs, RegionConfig regionConfig, ArrayList<PcrDefinition> pcrDefinitions,
			TimeZone timeZone) throws Exception {

		int count = pcrDefs.getInputVariableCount();
		if (count > 0) {
			PcrInputVariableComplexType[] castorPcrInputVariables = pcrDefs.getInputVariable();
			for (int iVar = 0; iVar < count; iVar++) {
				PcrInputVariableComplexType castorPcrInputVar = castorPcrInputVariables[iVar];
				String dataType = castorPcrInputVar.getDataType().toString();
				String scalarType = null;
				// Sentinel for no reference date; toString prints a date only when the value is
				// above zero.
				long referenceDate = Long.MIN_VALUE+1;
				if(dataType.equalsIgnoreCase("scalar") && castorPcrInputVar.getScalarType() != null){
					scalarType = castorPcrInputVar.getScalarType().toString();
					// Case-insensitive substring match, so any scalar type containing elapsedsince
					// requires a reference date. The date is stored as milliseconds since the
					// epoch.
					if (scalarType.toLowerCase().indexOf("elapsedsince") >= 0) {
						if (castorPcrInputVar.getReferenceDate() == null) {
							throw new IllegalArgumentException(
									" Reference Date is required when Scalar Type = " + scalarType);
						}
						// Reference date is present
						referenceDate = castorPcrInputVar.getReferenceDate().toDate().getTime();
					}
				}
				String spatialType = null;
				// Left null when not configured, which lets the time-series constructor derive it
				// from the set.
				if(castorPcrInputVar.getSpatialType() != null){
					spatialType = castorPcrInputVar.getSpatialType().toString();
				}
				String variableName = castorPcrInputVar.getVariableId();
				PcrDefinition pcrDefinition;
				if (castorPcrInputVar.hasValue()) {
					float value = castorPcrInputVar.getValue();
					pcrDefinition = new PcrDefinition(variableName, dataType, value);
					internalVariableCount++;
				} else if (castorPcrInputVar.getExternal() != null) {
					String externalFile = castorPcrInputVar.getExternal();
					// A relative name is resolved against the current working directory. The file
					// must exist when the configuration is read, and its absolute path is what
					// gets stored.
					File inputFile = new File(externalFile);
					if (!inputFile.exists()) {
						throw new IllegalArgumentException(
								" No External file " + externalFile + " present for variable = " + variableName);
					}
					pcrDefinition = new PcrDefinition(variableName, dataType, spatialType, inputFile.getAbsolutePath(),true);
					inputVariableCount++;
				} else {
					TimeSeriesSet timeseries = TimeSeriesSet.createFromCastor(castorPcrInputVar.getTimeSeriesSet(),
							regionConfig, timeZone, ConfigFile.NONE);
					boolean convertDatum = castorPcrInputVar.getConvertDatum();
					pcrDefinition = new PcrDefinition(variableName,timeseries,dataType,scalarType,referenceDate,spatialType,convertDatum,true);
					inputVariableCount++;
				}
				pcrDefinitions.add(pcrDefinition);
				if(log.isDebugEnabled()){
					log.debug("read Input Variable " + pcrDefinition);
				}

			}
		}
	}

	/**
	 * Every output must have a data type containing scalar, in any case, and the first other one
	 * aborts construction. Each output becomes a memory-exchange, time-series definition whose
	 * spatial type is derived from its set.
	 */
	private void readOutputVariables(PcrDefinitionsComplexType pcrDefs, RegionConfig regionConfig, ArrayList<PcrDefinition> pcrDefinitions,
			TimeZone timeZone) throws Exception {
		
		// Assigned rather than incremented; nothing else adds to it.
		outputVariableCount = pcrDefs.getOutputVariableCount();
		if (outputVariableCount > 0) {
			PcrOutputVariableComplexType[] castorOutputPcrVariables = pcrDefs.getOutputVariable();
			for (int iVar = 0; iVar < outputVariableCount; iVar++) {
				PcrOutputVariableComplexType castorPcrOutputVar = castorOutputPcrVariables[iVar];
				TimeSeriesSet timeseries = TimeSeriesSet.createFromCastor(castorPcrOutputVar.getTimeSeriesSet(), regionConfig,
						timeZone, ConfigFile.NONE);
				boolean convertDatum = castorPcrOutputVar.getConvertDatum();
				String dataType = castorPcrOutputVar.getDataType().toString();
				if (dataType.toLowerCase().indexOf("scalar") < 0) {
					throw new IllegalArgumentException(
							" Presently only 'Scalar' datatype is supported for all Output Variables!");
				}
				String variableName = castorPcrOutputVar.getVariableId();
				PcrDefinition pcrDefinition = new PcrDefinition(variableName,timeseries,dataType,convertDatum,false);
				pcrDefinitions.add(pcrDefinition);
				if(log.isDebugEnabled()){
					log.debug("read Output Variable " + pcrDefinition);
				}
			}
		}
	}

	public String getId(){
		return id;
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	public int getInputVariableCount() {
		return inputVariableCount;
	}

	public int getInternalVariableCount() {
		return internalVariableCount;
	}

	public int getOutputVariableCount() {
		return outputVariableCount;
	}

	public int getVariableCount() {
		return totalVariableCount;
	}
	
	public boolean isAreaMapGivenAsTimeSeries(){
		return isAreaMapAsTimeSeries;
	}
	
	/**
	 * Indices follow construction order. An index at or past the total returns null, while a
	 * negative one throws from the array access.
	 */
	public PcrDefinition getVariable(int iVar){
		if (iVar < totalVariableCount){
			return variables[iVar];
		}
		return null;
	}
	
	public String getTextModel(){
		return textModel;
	}
	
	/**
	 * Throws while the grid is unset, as after a time-series area map or a missing area map until
	 * setGridDefinition is called.
	 */
	public Geometry getGridDefinition() {
	    if (geometry == null)
		    throw new RuntimeException("grid geometry == null");
		return geometry;
	}

	/**
	 * Replaces the geometry and keeps rows and columns consistent with it; null is refused before
	 * anything changes.
	 */
	public void setGridDefinition(Geometry gridGeometry) {
		 if (gridGeometry == null)
			   throw new IllegalArgumentException("gridDefinition == null");
		     this.geometry = gridGeometry;
		     columns = gridGeometry.getCols();
		     rows = gridGeometry.getRows();
	}

	public PcrDefinition getAreaMapDefinition() {
		return areaMapDefinition;
	}

	/**
	 * Description of one variable of a Pcr transformation
	 * <p>
	 */
	
	public class PcrDefinition{
		
		private String variableName = null;
		private String dataType = null;
		private String scalarType = null;
		private boolean isInternalVariable = false;
		private boolean isInputVariable = false;
		private boolean isOutputVariable = false;
		private boolean isAreaMap = false;
		/**
		 * Stays true unless the definition is built by the external-file constructor.
		 */
		private boolean isDataExchangeViaMemory = true;
		private TimeSeriesSet timeSeriesSet = null;
		private boolean convertDatum = false;
		/**
		 * Meaningful only when hasValue is true.
		 */
		private float value = Float.NaN;
		private boolean hasValue = false;
		/**
		 * Kept when a time series set's value type names neither grid nor scalar, and for external
		 * files given no spatial type.
		 */
		private String spatialType = SPATIAL;
		private long refDate = Long.MIN_VALUE+1;
		private static final String SPATIAL = "Spatial";
		private static final String NON_SPATIAL = "NonSpatial";
		private String externalFile = null; 
		private boolean hasTimeSeriesSet = false;
		
		private PcrDefinition(){ }
		
		/**
		 * Used for output variables: no scalar type, the no-reference-date sentinel, and a spatial
		 * type derived from the set.
		 */
		public PcrDefinition(String variableName, TimeSeriesSet timeseries, String dataType, boolean convertDatum, boolean isInputVariable) {
			this(variableName,timeseries,dataType,null,Long.MIN_VALUE+1,null,convertDatum,isInputVariable);						
		}
		
		/**
		 * External-file definition: data goes through the file, no time series set is attached,
		 * and the spatial type stays Spatial unless one is given.
		 */
		public PcrDefinition(String variableName, String dataType, String spatialType, String external, boolean isInputVariable){
			this();
			this.variableName = variableName;
			this.dataType = dataType;
			if(spatialType != null) {
				setSpatialType(spatialType);
			}
			isDataExchangeViaMemory = false;
			this.isInputVariable = isInputVariable;
			this.isOutputVariable = !isInputVariable;
			this.isInternalVariable = false;
			this.externalFile = external;
		}
		
		/**
		 * Area-map definition with a fixed Scalar data type and Spatial type, not marked as input;
		 * isAreaMap is set after delegation.
		 */
		public PcrDefinition(String variableName, TimeSeriesSet timeSeriesSet, boolean isAreaMap) {
			this(variableName,timeSeriesSet,"Scalar",null,Long.MIN_VALUE+1,"Spatial",false,false);
			this.isAreaMap = isAreaMap;
		}
		
		/**
		 * Time-series-backed definition shared by inputs, outputs and the area map; the set must
		 * be non-null because its value type and locations are read here.
		 */
		public PcrDefinition(String variableName, TimeSeriesSet timeSeriesSet, String dataType, String scalarType, long referenceDate,
				String spatialType, boolean convertDatum, boolean isInputVariable) {
			
			this();
			this.variableName = variableName;
			this.dataType = dataType;
			this.scalarType = scalarType;
			this.refDate = referenceDate;
			isDataExchangeViaMemory = true;
			this.timeSeriesSet = timeSeriesSet;
			hasTimeSeriesSet = true;

			// When no spatial type is configured, a grid set is Spatial. A scalar set is Spatial
			// if it has more than one location at time zero, otherwise NonSpatial. For example, a
			// scalar set over three locations becomes Spatial and one over a single location
			// becomes NonSpatial.
			if (spatialType == null) {
				if (timeSeriesSet.getValueType().getName().toLowerCase().indexOf("grid") >= 0) {
					this.spatialType = SPATIAL;
				} else if (timeSeriesSet.getValueType().getName().toLowerCase().indexOf("scalar") >= 0) {
					if (timeSeriesSet.getOriginalLocations(taskRunDescriptor.getTime0()).size() > 1) {
						this.spatialType = SPATIAL;
					} else {
						this.spatialType = NON_SPATIAL;
					}
				}
			} else {
				setSpatialType(spatialType);
			}

			// Reachable only with an explicitly given non-spatial type, since the derivation above
			// never yields NonSpatial for several locations.
			if (timeSeriesSet.getOriginalLocations(taskRunDescriptor.getTime0()).size() > 1 && this.spatialType.equalsIgnoreCase(NON_SPATIAL)) {
				throw new IllegalArgumentException(
						" For Variable " + variableName + " Combination of TimeSeriesSet with 'LocationSet' and SpatialType as NonSpatial not allowed!");
			}

			this.isInputVariable = isInputVariable;
			this.isOutputVariable = !isInputVariable;
			this.isInternalVariable = false;
			this.convertDatum = convertDatum;

		}
		
		/**
		 * Internal variable without a value: no time series set, and neither input nor output.
		 */
		public PcrDefinition(String variableName, String dataType){
			this();
			this.variableName = variableName;
			this.dataType = dataType;
			this.isInternalVariable = true;
		}
		
		/**
		 * Internal variable holding a fixed value; this is what fixed-value inputs become.
		 */
		public PcrDefinition(String variableName, String dataType, float value){
			this();
			this.variableName = variableName;
			this.dataType = dataType;
			this.isInternalVariable = true;
			this.value = value;
			this.hasValue = true;
		}
				
		public String getVariableName(){
			return variableName;
		}
		
		public String getDataType(){
			return dataType;
		}
		
		public boolean isInternalVariable(){
			return isInternalVariable;
		}
		
		public boolean isInputVariable(){
			return isInputVariable;
		}
		
		public boolean isOutputVariable(){
			return isOutputVariable;
		}
		
		public boolean isDataExchangeViaMemory(){
			return isDataExchangeViaMemory;
		}
		
		public TimeSeriesSet getTimeSeriesSet(){
			return timeSeriesSet;
		}
		
		public boolean isConvertDatum(){
			return convertDatum;
		}
		
		public float getValue(){
			return value;
		}
		
		public boolean hasValue(){
			return hasValue;
		}
		
		public String getSpatialType() {
			return spatialType;
		}
		
		public String getScalarType(){
			return scalarType;
		}
		
		public long getRefDate(){
			return refDate;
		}
		
		public String getExternalFile(){
			return externalFile;
		}
		
		public boolean hasTimeSeriesSet() {
			return hasTimeSeriesSet;
		}
		
		public boolean isAreaMap(){
			return isAreaMap;
		}
		
		/**
		 * Any string containing non, in any case, maps to NonSpatial and everything else to
		 * Spatial. For example, NonSpatial gives NonSpatial and spatial gives Spatial.
		 */
		private void setSpatialType(String input){
			if (input.toLowerCase().indexOf("non") >= 0){
				spatialType = NON_SPATIAL;
			} else {
				spatialType = SPATIAL;
			}
		}
		
		@Override
		public String toString(){
			String description = "Variable = " + variableName + " ; DataType = "  + dataType + 
			" SpatialType = " + spatialType;
		// Scalar type and reference date are shown only for inputs. The sentinel, and any date at
		// or before the epoch, is not printed.
		if(isInputVariable() && scalarType != null) {
				description += " " + scalarType;
				if (refDate > 0) {
					description += " " + new Date(refDate);
				}
			}
			String result;
			if (isDataExchangeViaMemory()){
				result = description + " Data Transfer via Memory ";
			}
			else {
				result = description + " Data Transfer via File ";
			}
			return result;
		}
	}	

}
