package nl.ixvodex.reservoir;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.fews.adapter.common.CommonReader;
import nl.ixvodex.fews.castor.ElevationStorageTableComplexType;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.CsvTimeSeriesWriter;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Bruton rainfall-runoff model. It turns rainfall and soil moisture deficit into reservoir inflow,
 * then routes that inflow through the reservoir with the extended elevation-storage-outflow table.
 */
public class BrutonReservoirModule extends ReservoirModule {

	private static final Logger log = Logger.getLogger(BrutonReservoirModule.class);
	private static final float G = 9.81f;
	/**
	 * Static, so every instance shares these two fields, and the most recently constructed
	 * instance sets them for all.
	 */
	private static ReservoirModuleConfiguration reservoirConfig;
	private static File rootDir;

	private float[] soilMoistureDeficit;
	private float[] netRain;
	private float[] slopeRunOff;
	private float[] runOffCoefficient;
	private float[] soilRunOff;
	private float[][] uhOrdinateTable;
	private float[][] uhSlowOrdinateTable;
	private float[] storageDischargeOut;
	private float[] elevationsIn;
	private float[] stagesIn;
	private float[] storagesIn;
	private float[] storageDischarge;
	private float[] storage;
	private float[] outflow;
	private float[] elevation;
	private float[] elevationsOut;
	private float[] stagesOut;
	private float[] storagesOut;
	private float[] outflowsOut;
	private final int slowHours = 13;
	
	private ReservoirModule reservoirModule;
	private long timeStepsInHour;

	
	
	public BrutonReservoirModule(ReservoirModule reservoirModule, File rootDir, ReservoirModuleConfiguration reservoirConfig) {
		this.reservoirModule = reservoirModule;
		BrutonReservoirModule.rootDir = rootDir;
		BrutonReservoirModule.reservoirConfig = reservoirConfig;
	}

	/**
	 * Run Bruton model of ReservoirModule
	 * @return timeseries to write
	 */
	public TimeSeriesArray[] run() {

		// Must run before readTimeSeries, because fillStorageDischarge reads storagesOut and
		// outflowsOut, which are built here.
		prepareInputElevationStorage();
		TimeSeriesArrays inSeries;
		
		try { 
			inSeries = readTimeSeries();
		} catch (ReservoirModuleException e) {
			reservoirModule.getDiagnostics().error(e.getMessage());
			reservoirModule.writeDiagnostics();
			return null;
		}

		TimeSeriesArray[] arraysToWriter;

		try { 
			arraysToWriter = calculateRouting(inSeries, reservoirConfig.getReservoirModel().getReservoir().getFunctionType().toString());
		} catch (ReservoirModuleException e) {
			reservoirModule.getDiagnostics().error(e.getMessage());
			reservoirModule.writeDiagnostics();
			return null;
		}		

		return arraysToWriter;
	}

	/**
	 * Prepare the elevation storage table for both input and extended output 
	 */
	private void prepareInputElevationStorage() {

		ElevationStorageTableComplexType[] elevationStorageTableIn;
		elevationStorageTableIn = reservoirConfig.getElevationComplexTable();

		int elevationStorageTableCount = reservoirConfig.getElevationStorageTableCount();
		
		float elevationInterval = reservoirConfig.getElevationInterval();

		elevationsIn = new float[elevationStorageTableCount];
		storagesIn = new float[elevationStorageTableCount];
		stagesIn = new float[elevationStorageTableCount];

		reservoirModule.fillInArrays(elevationStorageTableIn, elevationStorageTableCount, elevationsIn, storagesIn, stagesIn);		

		// The outflows below are computed on the extended elevations, so this must come before
		// calculateOutflow.
		fillOutArrays(elevationsIn, storagesIn, elevationInterval);

		// calculate the constants needed for the outflow calculations
		reservoirModule.outFlowFunctionConstants();  

		//outflows (Qout) is with a certain interval equal to the extended elevation-storage table  

		outflowsOut = reservoirModule.calculateOutflow(elevationsOut);

		reservoirModule.getDiagnostics().info("Prepare Input finished");

	}

	/**
	 * Read timeseries
	 * @return imported timeseries
	 * @throws ReservoirModuleException 
	 */
	private TimeSeriesArrays readTimeSeries() throws ReservoirModuleException {

		//read inputFile 
		String inputDirText = rootDir.toString() + "/" + reservoirConfig.getImportDir();
		File inputDir = new File(inputDirText); 			
		final File[] files = inputDir.listFiles();
		// Only the first entry of the import directory is read. File.listFiles gives no ordering
		// guarantee, so the directory should hold a single input file.
		if ((files != null) && files.length > 0) {
			final File dataInputFile = files[0];

			TimeSeriesArrays readSeries = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
			TimeSeriesArrays inSeries = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);

			//reservoirModel can be used here to get the method 
			String method = reservoirConfig.getReservoirModel().getReservoir().getFunctionType().toString();

			// read the inputfile 	
			readSeries = readReservoirInputBruton(dataInputFile);

			// validate time series
			validTimeSeries(readSeries);

			long timeStepInSeconds = reservoirModule.getTimeStepInSeconds(readSeries);

			fillStorageDischarge(timeStepInSeconds);

			inSeries = prepareCatchmentParameters(readSeries);

			reservoirModule.getDiagnostics().info("Timeseries read: " + reservoirConfig.getInflowFunction() + " is being used as Inflowfunction");
			return inSeries;

		}
		else{
			throw new ReservoirModuleException("Inputfile can not  be found: Exiting");

		}		

	}

	/**
	 * Calculate reservoir routing
	 * @param inSeries
	 * @param method for reservoir routing
	 * @return calculated routed discharge timeseries
	 * @throws ReservoirModuleException 
	 */
	private TimeSeriesArray[] calculateRouting(TimeSeriesArrays inSeries, String method) throws ReservoirModuleException {
		TimeSeriesArray[] arraysToWriter=null;

		if(method.equalsIgnoreCase("levelPoolMethod")) {
			arraysToWriter = levelPoolRouting(inSeries);
		}
		if(method.equalsIgnoreCase("modifiedPulsMethod")) {
		}
		if(method.equalsIgnoreCase("goodrichMethod")) {
		}

		reservoirModule.getDiagnostics().info("For reservoir routing: the " + method + " is being used");	   
		return arraysToWriter;

	}

	/**
	 * Read Bruton rainfall input file
	 * @param inputFile
	 * @return
	 * @throws ReservoirModuleException 
	 */
	private TimeSeriesArrays readReservoirInputBruton(File inputFile) throws ReservoirModuleException {		
		// parse input file	 
		Period arrayPeriod = null;
		int arrayLength = 0;

		TimeStep timeStep = null;		
		final int[] columnIndices = new int[3];
		final String[] paramterIds = new String[3];
		final String[] locationIds = new String[3];

		columnIndices[0] = 1;
		columnIndices[1] = 2;
		columnIndices[2] = 3;

		paramterIds[0] = "P";
		paramterIds[1] = "H";
		paramterIds[2] = "SMD";		

		locationIds[0] = "location1";
		locationIds[1] = "location2";
		locationIds[2] = "location3";
		final TimeSeriesArray[] arrays = new TimeSeriesArray[columnIndices.length];
		final TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, arrays.length);
		for (int i = 0; i < columnIndices.length; i++) {
			arrays[i] = new TimeSeriesArray(new TextHeader(String.valueOf(i)), IrregularTimeStep.INSTANCE, 0);
		}

		// read the file
		try {
			final CommonReader csvReader = new CommonReader(inputFile);
			try {
				csvReader.setDateTimeColumnIndex(0);
				csvReader.setDateTimeFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
				csvReader.setColumnSeparatorChar('\t');
				csvReader.setMissingValue(reservoirConfig.getMissingValue());
				//read the csv file
				csvReader.read(arrays, columnIndices);
			}
			finally {
				csvReader.close();
			}

		} catch (IOException e) {
			throw new ReservoirModuleException(e.getMessage(), e);
		} catch (ParseException e) {
			throw new ReservoirModuleException(e.getMessage(), e);
		}		

		for (int i = 0; i < arrays.length; i++) {
			// can be used for other time series					
			final String parameterId = paramterIds[i];
			final String locationId = locationIds[i];
			final TimeSeriesArray array = arrays[i];

			//put it into an array and then to a set of timeseriesarray	
			final int i1=0;
			// The time step comes from the gap between the first two samples. With fewer than two
			// samples the series is treated as irregular. The step from the last column is reused
			// for the Q header.
			if (array.size() > 1){
				long startTime = array.getTime(i1);
				long secondTime = array.getTime(i1+1);
				timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(secondTime - startTime, startTime);
			} else {
				timeStep = IrregularTimeStep.INSTANCE;
			}			

			//header
			final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
			header.setParameterType(ParameterType.INSTANTANEOUS);
			header.setLocationId(locationId);
			header.setParameterId(parameterId);
			header.setTimeStep(timeStep);
			timeSeriesArrays.add(new TimeSeriesArray(header, arrays[i]));
			arrayPeriod = array.getPeriod();
			arrayLength = array.size();		    	

		}		

		// make an empty array for Q
		final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
		header.setParameterType(ParameterType.INSTANTANEOUS);
		header.setLocationId("location4");
		header.setParameterId("Q");	  		
		header.setTimeStep(timeStep);		

		// add a Q time series to the TimeseriesArrays
		final TimeSeriesArray QTimeSeriesFloatArray = reservoirModule.getTimeSerieArray(timeSeriesArrays, "SMD") ;		
		// Q starts as a series built on the SMD array. prepareCatchmentParameters later overwrites
		// its values with the total runoff.
		timeSeriesArrays.add(new TimeSeriesArray(header, QTimeSeriesFloatArray));

		return timeSeriesArrays;
	}

	/**
	 * Check time series
	 * @param inSeries
	 * @throws ReservoirModuleException 
	 */
	private void validTimeSeries(TimeSeriesArrays inSeries) throws ReservoirModuleException {

		//check for gaps

		final TimeSeriesArray array = reservoirModule.getTimeSerieArray(inSeries,"SMD");
		reservoirModule.detectGap(array);
	}

	/**
	 * Fill storage discharges (Q and S)
	 * @param timeStepInSeconds
	 * @return
	 */
	private float[] fillStorageDischarge(long timeStepInSeconds) {

		// storageDischarge S part = 2 *S/deltaT + Qn+1
		// where S is the storage & Qn+1 the new calculated outflow

		storageDischargeOut = new float[0];
		storageDischargeOut = FloatArrayUtils.resize(storageDischargeOut, storagesOut.length);
		for (int i=0; i < storagesOut.length; i++){
			// 2S/dt + Q per table row. For example, S = 3600 m3, dt = 3600 s and Q = 1 m3/s give 2
			// + 1 = 3. This row-by-row pairing requires outflowsOut to have at least as many
			// entries as storagesOut.
			storageDischargeOut[i]= ((2 * storagesOut[i] / timeStepInSeconds ) + outflowsOut[i]);  
		}	

		return storageDischargeOut;
	}

	/**
	 * Prepare set of timeseries of catchment parameters
	 * @param readSeries
	 * @return set of parameter timeseries for a catchment
	 * @throws ReservoirModuleException 
	 */
	private TimeSeriesArrays prepareCatchmentParameters(
			TimeSeriesArrays readSeries) throws ReservoirModuleException {
		//prepare calculation of  Uhmax, tmax , fSMD and LagTime

		// extract the rain from the read timeseries arrays
		TimeSeriesArray PTimeSeriesArray = reservoirModule.getTimeSerieArray(readSeries, "P");
		TimeSeriesArray SMDTimeSeriesArray = reservoirModule.getTimeSerieArray(readSeries, "SMD");

		float[] rainIntensity = calculateRainIntensity(PTimeSeriesArray);
		timeStepsInHour = reservoirModule.getTimeStepsInHour(PTimeSeriesArray);

		// SMD-start value = first non missing value 
		float SMD = calculateSMD(SMDTimeSeriesArray);
		// Used when the SMD series has no non-missing value at all.
		if (Float.isNaN(SMD))  SMD = 50f;

		// For example, SMD = 50 gives 51^0.1 = 1.482, so fSMD = 330 / 1.482 = 222.7.
		float fSMD = (float) (330./Math.pow(SMD + 1f, 0.1));

		double intensity = 0.0;
		float maxRainIntensity = FloatArrayUtils.maxSkipNaN(rainIntensity);

		// A maximum intensity of 1.4 or less is replaced by 0.1, which gives the longest lag time.
		if(maxRainIntensity > 1.4f ) {
			intensity = maxRainIntensity;
		} else { 
			intensity = 0.1f;
		}

		// tlog = -0.2516 * log i + 0.7917,  t = 10^tlog 
		// tp = 0.879*t^0.951 + 0.25 	
		// peakFlow = 0.031*fSMD/tp
		double power = -0.2516 * (Math.log(intensity)/Math.log(10.)) + 0.7917;
		// For example, intensity 0.1 gives log10 = -1, power = 1.0433 and lagTime = 11.05. Then
		// timeToPeak = 8.89, timeBase = 22.39, recessTime = 13.50, and with fSMD = 222.7 the
		// peakFlow is 0.777.
		double lagTime = Math.pow(10, power);

		float timeToPeak =  (float) (0.879 * Math.pow(lagTime, 0.951) + 0.25 );
		float timeBase = (2.52f * timeToPeak);
		float peakFlow = (fSMD / timeToPeak) * 0.031f;
		float recessTime = timeBase - timeToPeak;
		float cmtSlope = 0.1134464f;

		//make sure that initial SMD is taken  when calculation basic rainfall Runoff  
		float[] netRunOff = calculateBasicRainfallRunoff(PTimeSeriesArray,SMD, cmtSlope);  // first parameter is the rainfall, the third the cmtSlope

		// Fills uhOrdinateTable, which calculateQuickRunOff reads next, so these two calls must
		// stay in this order.
		calculateUHOrdinates(timeToPeak, recessTime
				,peakFlow,timeBase, timeStepsInHour,PTimeSeriesArray ,netRunOff);

		float[] quickRunOff = calculateQuickRunOff();

		// Depends on the netRain, slopeRunOff, soilRunOff and soilMoistureDeficit fields filled by
		// calculateBasicRainfallRunoff above.
		float[] slowDelayedFlow = calculateSlowRainfallRunOff(PTimeSeriesArray,SMD);

		float[] uhSlowOrdinate = interpolateSlowOrdinate(PTimeSeriesArray);
		float[] delayedRunoff = calculateSlowRunOff(slowDelayedFlow, uhSlowOrdinate);

		float[] totalRunOff = calculateTotalRunOff(PTimeSeriesArray, delayedRunoff, quickRunOff);

		// extract reservoir elevation from the read timeseries arrays 
		TimeSeriesArray HTimeSeriesArray = reservoirModule.getTimeSerieArray(readSeries,"H");
		//add this timeseries to the set of previous timeseries
		TimeSeriesArrays brutonInSeries = new TimeSeriesArrays(PTimeSeriesArray);
		brutonInSeries.add(HTimeSeriesArray);
		//add Q to the set of time series
		TimeSeriesArray QTimeSeriesArray = reservoirModule.getTimeSerieArray(readSeries,"Q");
		//fill Q with the calculated total runoff
		for(int i =0; i < QTimeSeriesArray.size(); i++) {
			// Only the first size entries are used. totalRunOff has 2*size-1 entries, which covers
			// this loop whenever the series is not empty.
			QTimeSeriesArray.setValue(i, totalRunOff[i]);
		}		
		brutonInSeries.add(QTimeSeriesArray);

		return brutonInSeries;

	}

	/**
	 * Perform levelPoolRouting
	 * @param levelPoolInSeries
	 * @return timeseries for outflow, elevation and inflow
	 */
	private TimeSeriesArray[] levelPoolRouting(TimeSeriesArrays levelPoolInSeries){

		TimeSeriesArray inflows;
		TimeSeriesArray elevations;

		// levelPool procedure ******************************
		inflows = reservoirModule.getTimeSerieArray(levelPoolInSeries,"Q");
		elevations = reservoirModule.getTimeSerieArray(levelPoolInSeries,"H");

		// create arrays
		final int size = inflows.size();
		storageDischarge = new float[size];
		storage = new float[size];
		outflow = new float[size];
		elevation = new float[size];
		float[] levelPoolK = new float[size];

		//set initial values for Hn+1, Sn+1, Qn+1, calculations for n=0
		//start the levelPoolK with a value where Hn+1 = Hn and Qn+1 = Qn, where the differences = 0
		//with a currently known storage, the elevation can be computated directly 
		elevation[0] = elevations.getValue(0);					
		// Starts from the observed elevation. Both lookups run without range checks, so the first
		// H value should lie within the table.
		storageDischarge[0] = FloatArrayUtils.getInterpolatedValueYWithNoCheck(elevationsOut, storageDischargeOut, elevation[0]);
		//then we should find the according Outflow for this storageDischarge 
		outflow[0] = FloatArrayUtils.getInterpolatedValueYWithNoCheck(storageDischargeOut, outflowsOut, storageDischarge[0]);
		levelPoolK[0] = storageDischarge[0] - 2 * outflow[0];
		storage[0] = FloatArrayUtils.getInterpolatedValueYWithNoCheck(elevationsOut, storagesOut, elevation[0]);
		float searchValue = 0;

		for(int i = 0; i < inflows.size() - 1; i++) {

			//calculate investigatable  Storage Discharge no Storage values SR and SM 
			storageDischarge[i+1] = inflows.getValue(i) + inflows.getValue(i+1) + levelPoolK[i];

			// find the corresponding Q(n+1) value
			//level pool method: to choose the efficient search interval
			searchValue = inflows.getValue(i) + inflows.getValue(i+1) + levelPoolK[i];						

			// Only the lookup value is floored at 0. storageDischarge keeps the unclamped sum.
			if (searchValue < 0) {
				searchValue = 0;
			}			

			outflow[i+1] = FloatArrayUtils.getInterpolatedValueYWithNoCheck(storageDischargeOut,outflowsOut, searchValue); 
			elevation[i+1] = FloatArrayUtils.getInterpolatedValueYWithNoCheck(storageDischargeOut,elevationsOut, searchValue);
			// K for the next step is 2S/dt - Q, obtained as (2S/dt + Q) - 2Q.
			levelPoolK[i+1] = storageDischarge[i+1] - 2 * outflow[i+1];	

			storage[i+1] = FloatArrayUtils.getInterpolatedValueYWithNoCheck(elevationsOut, storagesOut, elevation[i+1]);

		} 

		//write the debug table of the results	
		printLevelPool(inflows, levelPoolK);	

		//pass the calculated outflow and elevation in a set of timeseries
		TimeSeriesArray outflowTimeSeriesFloatArray = reservoirModule.createOutputTimeSeriesArray(inflows,outflow);
		TimeSeriesArray reservoirLevelTimeSeriesFloatArray = reservoirModule.createOutputTimeSeriesArray(inflows, elevation);

		//collect the output time series  ---------------------------------------------
		final TimeSeriesArray[] arraysToWriter = reservoirModule.generateEmptyArrays (inflows, 3);

		arraysToWriter[0] = outflowTimeSeriesFloatArray; //Qout
		arraysToWriter[1] = reservoirLevelTimeSeriesFloatArray;   // elevation
		arraysToWriter[2] = inflows; // inflow

		return arraysToWriter;
	}

	/**
	 *Rain intensity I_rain is the average of the precipitation
	 *in the previous hour, 1/2 the precipitation in the hour that included the peak rate,
	 *and the next hour's precipitation
	 *
	 *@return intensity for all time steps
	 *@throws ReservoirModuleException 
	 */
	private float[] calculateRainIntensity(TimeSeriesArray PTimeSerie) throws ReservoirModuleException {

		// Also sets the field, which later steps read as well.
		this.timeStepsInHour = reservoirModule.getTimeStepsInHour(PTimeSerie);
		final int lastIndex =PTimeSerie.lastIndexOfReliableOrDoubtful();
		int firstIndex = 0;
		int maxValueIndex = 0;
		float maxValue = 0;	    	   

		float[] rainIntensity = new float [PTimeSerie.size()];

		// The first two steps are needed for the start window, so a missing value in either of
		// them aborts the run.
		if ((PTimeSerie.isMissingValue(firstIndex)) || (PTimeSerie.isMissingValue(firstIndex + 1))) {
			throw new ReservoirModuleException ("Rainfall Timeseries contains missing data in first timesteps");

		} else {

			maxValueIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(PTimeSerie, firstIndex, 2);					
			maxValue = PTimeSerie.getValue(maxValueIndex);
			// Intensity is (stepsPerHour * P + 0.5 * local maximum) / 1.5. For example, 4 steps
			// per hour, P = 2 and maximum 3 give (8 + 1.5) / 1.5 = 6.33. The entry at lastIndex
			// itself stays 0.
			rainIntensity[firstIndex] = (this.timeStepsInHour * PTimeSerie.getValue(firstIndex) + 0.5f * maxValue)/ 1.5f;
			maxValueIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(PTimeSerie, lastIndex -2, 2);
			maxValue = PTimeSerie.getValue(maxValueIndex);
			rainIntensity[lastIndex - 1] = (this.timeStepsInHour * PTimeSerie.getValue(lastIndex - 1) + 0.5f * maxValue)/ 1.5f;

			for (int i = 1; i < lastIndex -1; i++) {
				// For the inner steps, the maximum is taken from the window that starts one step
				// before i.
				maxValueIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(PTimeSerie, i -1, 3);
				maxValue = PTimeSerie.getValue(maxValueIndex); 
				rainIntensity[i] = (this.timeStepsInHour * PTimeSerie.getValue(i) + 0.5f * maxValue)/ 1.5f;
			}    			    		

			return rainIntensity;
		} 
	}

	/**
	 * Calculate SMD (soil moisture deficit)
	 * @param SMDSerie
	 * @return
	 */
	private float calculateSMD(TimeSeriesArray SMDSerie) {

		float value = 0;
		int index = 0;
		index = SMDSerie.indexOfNonMissing(index);
		if (index == -1) {
			return Float.NaN;
		}
		value = SMDSerie.getValue(index);
		return value;
	}	

	/**
	 * Calculate basic rainfall runoff
	 * @param PTimeSerie
	 * @param SMDStartValue
	 * @param slopeValue
	 * @return net runoff of the catchment
	 */
	private float[] calculateBasicRainfallRunoff(TimeSeriesArray PTimeSerie, float SMDStartValue, float slopeValue) {
		// calculation of the runoff at the river basin		   

		int size = PTimeSerie.size();    				
		final int lastIndex =PTimeSerie.lastIndexOfReliableOrDoubtful();

		float[] totalPrecipitation = new float[size];
		soilMoistureDeficit = new float[size];
		netRain  = new float[size];
		slopeRunOff  = new float[size];
		runOffCoefficient = new float[size];
		soilRunOff = new float[size]; 
		float[] netRunOff  = new float[size];

		long timeStepsInHour = reservoirModule.getTimeStepsInHour(PTimeSerie);		

		// Steps after the last reliable or doubtful value keep 0 in every array.
		for (int i =0 ; i <= lastIndex; i++){

			//store Initial SMD first  			
			totalPrecipitation[i] = PTimeSerie.getValue(i);	      

			if (i == 0) { soilMoistureDeficit[i]= SMDStartValue;} 
			else {
				// The deficit shrinks by the previous step's rain and never goes below 0. For
				// example, a deficit of 5 with 2 of rain leaves 3.
				soilMoistureDeficit[i]= (soilMoistureDeficit[i-1] - totalPrecipitation[i-1]);

				if (soilMoistureDeficit[i] < 0){
					soilMoistureDeficit[i] = 0;
				}
			}
			
			// NetRain also called the effective rainfall component
			netRain[i] = totalPrecipitation[i] - soilMoistureDeficit[i];
			if (netRain[i] < 0){
				netRain[i] = 0;
			}

			// Math.sin takes radians, so slopeValue is an angle in radians.
			slopeRunOff[i] = (float) (totalPrecipitation[i] * Math.sin(slopeValue));               // only fastsignal during rainfall 

			runOffCoefficient[i] = calculateRunOffCoefficient(totalPrecipitation[i], 0.49f, timeStepsInHour);

			// Floored at 0 when the slope part exceeds the net rain.
			soilRunOff[i] = (netRain[i]- slopeRunOff[i]) * runOffCoefficient[i];
			if (soilRunOff[i] < 0){
				soilRunOff[i] = 0;
			}
			
			// netRunoff = quickRunoff ( for Bruton: fastsignal + soilRunOff at surface)
			netRunOff[i] = (slopeRunOff[i] + soilRunOff[i]);

		}

		return netRunOff;
	}

	/**
	 * Method Fread DHI
	 * Synthesis of the UH: convolution between the basic rainfall runoff components and the calculated UH ordinates
	 * Calculate the quick runOff : sum of straight lines originating from the UH's
	 * with the amount of the adjusted cell totalRain    				 	    	
	 * @param timeToPeak
	 * @param recessTime
	 * @param peakFlow
	 * @param timeBase
	 * @param timeStepsInHour
	 * @param PTimeSerie
	 * @param netRunOff
	 */  		    	
	private void calculateUHOrdinates(float timeToPeak, float recessTime, float peakFlow, float timeBase, long timeStepsInHour, TimeSeriesArray PTimeSerie, float[] netRunOff) {			 			

		int size = PTimeSerie.size(); 
		float[] uhMultiplier = new float[size];
		float[] uhTime = new float[size];
		float[] uhClarkTime = new float[size];
		float[] uhOrdinate = new float[size];

		// Each row is netRunOff[i] times the ordinates, shifted right by i. For example, with size
		// 3, row 1 is [0, r1*u0, r1*u1, r1*u2, 0].
		uhOrdinateTable = new float[size][2 * size-1]; 			
		float incrementor = 1 / (float) timeStepsInHour;  	  
		float power = 1;

		for(int i = 0; i < PTimeSerie.size(); i++) {

			// The first ordinate sits one step after the start (1/stepsPerHour hours), not at 0.
			// With 4 steps per hour the times run 0.25, 0.5, and so on.
			uhTime[i] = (float) incrementor;

			// The rising limb uses the elapsed time. The recession uses the time remaining to the
			// base, which becomes negative past timeBase and drives the ordinate towards 0.
			if(uhTime[i] <= timeToPeak) {
				uhClarkTime[i] = uhTime[i];
				power = (float) (2 * (uhClarkTime[i] - (0.7f * timeToPeak)));
				uhMultiplier[i] = (float) Math.pow(10,power); 

			} else {
				uhClarkTime[i] = timeBase  - uhTime[i] ;
				power = (float) (0.5 * (uhClarkTime[i]- (0.6f * recessTime)));
				uhMultiplier[i] =(float) Math.pow(10,power) ;

			}

			// m/(1+m) lies between 0 and 1, so an ordinate never exceeds peakFlow.
			uhOrdinate[i] = (uhMultiplier[i] / (1.f + uhMultiplier[i])) * peakFlow ;	
			incrementor = incrementor + ((float) 1/ (float) timeStepsInHour);

		}

		// convolution of netRunOff and UHOrdinates
		for (int i=0; i < netRunOff.length; i++) {

			int startGaps = i; 
			for (int j=0;j< 2 * uhOrdinate.length - 1 ; j++) {

				if (j >= startGaps && j < uhOrdinate.length + startGaps) { 
					uhOrdinateTable[i][j] = netRunOff[i] * uhOrdinate[j - i]; 
				} else { 
					uhOrdinateTable[i][j] = 0; 
				}

			}    					
		}        							 	

	}

	/**
	 * sum the UH's in COLUMN DIRECTION to construct the resulting hydrograph
	 * @return
	 */
	private float[] calculateQuickRunOff () {

		// Assumes at least one row. The result is 2*size-1 long, which is longer than the rainfall
		// series.
		int width = uhOrdinateTable[0].length;
		float[] quickRunOff = new float[width];			

		if (log.isDebugEnabled()) log.debug("Start QuickRunOff");
		//sum the vertical column with the prescribed gaps between the rows to obtain quickrunoff	
		for(int j = 0; j < width ; j++){
			for(int i = 0; i <  uhOrdinateTable.length ; i++){
				quickRunOff [j] += uhOrdinateTable[i][j];
			}
		}

		if (log.isDebugEnabled()) log.debug("Einde QuickRunOff");
		return quickRunOff;

	}

	/**
	 * generate the slowRainfallRunOff per time step
	 * @param PTimeSeriesArray
	 * @param SMDStartValue
	 * @return
	 */
	private float[] calculateSlowRainfallRunOff (TimeSeriesArray PTimeSeriesArray, float SMDStartValue) {

		int timeStepsInHour = (int) reservoirModule.getTimeStepsInHour(PTimeSeriesArray);
		float[] slowNetRain; 
		float[] slowSMD; 
		float[] slowSlopeRunOff;                // only fastsignal during rainfall 
		float[] slowSoilRunOff;
		float[] slowDelayedFlow;

		int lastIndex = PTimeSeriesArray.lastIndexOfReliableOrDoubtful();
		// Only up to the last reliable or doubtful index, matching the entries filled by
		// calculateBasicRainfallRunoff.
		int size = lastIndex +1;

		slowNetRain = new float [size];
		slowSMD = new float[size]; 
		slowSlopeRunOff = new float[size];                // only fastsignal during rainfall 
		slowSoilRunOff = new float[size];
		slowDelayedFlow = new float[size];    

		for (int i =0 ; i < size; i++){

			if (i == 0) { 
				slowSMD[i] = SMDStartValue;
			} else {
				slowSMD[i] = soilMoistureDeficit[i];
			}

			// set those elements already determined			
			slowNetRain[i]= netRain[i];
			slowSlopeRunOff[i]= slopeRunOff[i];	    
			slowSoilRunOff[i] = soilRunOff[i];

			//determine here the slowdelay flow, slopeRunOff and soilRunOff
			slowDelayedFlow[i] = slowNetRain[i] - slowSlopeRunOff[i] - slowSoilRunOff[i];
			if(slowDelayedFlow[i] < 0){
				slowDelayedFlow[i] = 0;
			}
		}
		return slowDelayedFlow;
	}

	/**
	 * interpolate slowOrdinate per hour and then per timestep to obtain uh
	 * slow_ordinate has to be taken per timestep,
	 * so every time step must have an uhOrdinate
	 * by linear interpolation between the hourly values
	 * @param PTimeSeriesArray
	 * @return
	 */
	private float[] interpolateSlowOrdinate(TimeSeriesArray PTimeSeriesArray){

		int timeStepsInHour = (int) reservoirModule.getTimeStepsInHour(PTimeSeriesArray);
		// 14 hourly values give 14*stepsPerHour - 1 entries. With 4 steps per hour that is 55
		// entries, covering 0 to 13.5 h.
		float[] uhSlowOrdinate = new float[(timeStepsInHour * 14) -1];

		//hourly values of the slow UH			
		float[] uhSlowHourOrdinate = fillSlowHourOrdinate();

		float factor = 0;
		int startIndex = 0;

		if (log.isDebugEnabled()) log.debug("start slowOrdinate");		
		//interpolate : every uhSlowOrdinate index has to be calculated
		for (int i =0; i < uhSlowOrdinate.length; i++) {

			// hour before the time step and the fraction of the hour passed
			startIndex =  (int) Math.floor((double) i /timeStepsInHour);
			// For example, with 4 steps per hour, i = 5 gives hour 1 and factor 0.25, so the value
			// is 0.19 + 0.25 * 0.20 = 0.24.
			factor = (float) i/timeStepsInHour - startIndex ;            				
			uhSlowOrdinate[i] = getInterpolatedFloatValue(uhSlowHourOrdinate, startIndex, factor);		
			if (log.isDebugEnabled()) log.debug(uhSlowOrdinate[i]);			
		}
		if (log.isDebugEnabled()) log.debug("Einde slowOrdinate");				

		return uhSlowOrdinate;
	}

	/**
	 * table with the hourly ordinates of the slow UH
	 * @return array with 14 hourly values, starting with 0 in the first hour
	 */
	private float[] fillSlowHourOrdinate(){

		float[] uhSlowHourOrdinate = new float[14];

		uhSlowHourOrdinate[0] = 0f;//zero
		uhSlowHourOrdinate[1] = 0.19f;
		uhSlowHourOrdinate[2] = 0.39f;
		uhSlowHourOrdinate[3] = 0.36f;
		uhSlowHourOrdinate[4] = 0.35f;
		uhSlowHourOrdinate[5] = 0.33f;
		uhSlowHourOrdinate[6] = 0.32f;
		uhSlowHourOrdinate[7] = 0.31f;
		uhSlowHourOrdinate[8] = 0.3f;
		uhSlowHourOrdinate[9] = 0.29f;
		uhSlowHourOrdinate[10] = 0.28f;
		uhSlowHourOrdinate[11] = 0.27f;
		uhSlowHourOrdinate[12] = 0.26f;
		uhSlowHourOrdinate[13] = 0.25f;

		return uhSlowHourOrdinate;

	}

	/**
	 * Interpolate the HourOrdinate and get a value for each timestep
	 * @param array with hourly values
	 * @param startIndex
	 * @param factor
	 * @return float value
	 */
	private float getInterpolatedFloatValue(float[] array, int startIndex, float factor) {

		float value = 0;
		float startValue = array[startIndex];
		float endValue = 0;
		float diff = 0;

		// At the last hourly value there is nothing to interpolate towards, so that value is held.
		if (startIndex < array.length -1){
			endValue = array[startIndex +1];
			diff = (endValue-startValue);
			value = startValue + factor * diff;
		} else {
			value  = startValue;
		}

		return value;
	}

	/**
	 * calculate the total slowrunoff with the interpolated UH
	 * @param slowDelayedFlow
	 * @param uhSlowOrdinate
	 * @return
	 */
	private float[] calculateSlowRunOff(float[] slowDelayedFlow, float[] uhSlowOrdinate) {

		int rows = slowDelayedFlow.length;
		int cols = uhSlowOrdinate.length;

		// The table is rows+cols wide, but only rows+cols-1 columns are filled, so the last
		// delayedRunOff entry stays 0.
		uhSlowOrdinateTable = new float[rows][rows+cols];

		// convolution of slowDelayedFlow and slow UHOrdinates
		for (int i=0; i < rows; i++) {

			int startGaps = i; 

			for (int j=0;j< rows +cols-1 ; j++) {

				if (j >= startGaps && j < cols + startGaps) { 
					uhSlowOrdinateTable[i][j] = slowDelayedFlow[i] * uhSlowOrdinate[j - i]; 
				} else { 
					uhSlowOrdinateTable[i][j] = 0; 
				}
			}
		}

		// sum figures in the column
		float[] delayedRunOff = new float[rows+cols];      	

		if (log.isDebugEnabled()) log.debug("start delayedRunOff");
		for (int j=0;j< rows+cols-1; j++) {
			for (int i=0; i < uhSlowOrdinateTable.length; i++){
				delayedRunOff [j] += uhSlowOrdinateTable [i][j];
			}   
			if (log.isDebugEnabled()) log.debug(delayedRunOff[j]);	
		}

		if (log.isDebugEnabled()) log.debug("einde delayedRunOff");
		return delayedRunOff;

	}

	/**
	 * Calculate the total runOff per time step
	 * @param PTimeSeriesArray
	 * @param delayedRunOff
	 * @param quickRunOff
	 * @return float array with total runOff
	 */
	private float[] calculateTotalRunOff (TimeSeriesArray PTimeSeriesArray,float[] delayedRunOff, float[] quickRunOff ) {

		int size = quickRunOff.length;
		float[] totalRunOff = new float [size];	    	
		timeStepsInHour = reservoirModule.getTimeStepsInHour(PTimeSeriesArray);
		// Delayed runoff enters two hours late. With 4 steps per hour the shift is 8 steps, and
		// before that only quick runoff counts.
		int startGaps = (int) (2f * timeStepsInHour); 

		if (log.isDebugEnabled()) log.debug("Start totalRunOff");
		for(int i =0; i < size ; i++){

			if (i >= startGaps && i < delayedRunOff.length + startGaps){
				totalRunOff[i] =  quickRunOff[i] + delayedRunOff[i - startGaps];
			}
			else{
				totalRunOff[i] =  quickRunOff[i];
			}
			if (log.isDebugEnabled()) log.debug(totalRunOff[i]);
		}

		if (log.isDebugEnabled()) log.debug("Einde totalRunOff");
		return totalRunOff;

	}

	/**
	 * Print levelPool Table (debugging method)
	 * table will contain Elevation, levelPool_k-value, storageDischarge, Outflow columns
	 * @param inflows
	 * @param levelPoolK
	 */
	private void printLevelPool(TimeSeriesArray inflows, float[] levelPoolK) {

		//Debugging: print the extended storage discharge table and the calculated output to a file
		final File debugFile = new File(reservoirConfig.getRootDir().toString()
				+ "/Diagnostics/levelPool_routing_debug_info.txt");


		try{

			final CsvTimeSeriesWriter writer = new CsvTimeSeriesWriter(debugFile);
			try{

				writer.println("Storage Dischargetable (extended)");

				// Make header for the table
				StringBuffer header = new StringBuffer();
				header.append("Elevations");
				header.append('\t');
				header.append("Stages");
				header.append('\t');
				header.append("Storages");
				header.append('\t');
				header.append("Outflows");
				header.append('\t');
				header.append("StorageDischarges");
				writer.println(header.toString());

				// Make the output to the table
				for(int i = 0; i < elevationsOut.length; i++) {
					StringBuffer strBuffer = new StringBuffer();
					strBuffer.append(Float.toString(elevationsOut[i]));
					strBuffer.append('\t');
					strBuffer.append(Float.toString(stagesOut[i]));
					strBuffer.append('\t');
					strBuffer.append(Float.toString(storagesOut[i]));
					strBuffer.append('\t');
					strBuffer.append(Float.toString(outflowsOut[i]));
					strBuffer.append('\t');
					strBuffer.append(Float.toString(storageDischargeOut[i]));
					writer.println(strBuffer.toString());
				}

				writer.println("**** Calculated Output **** ");

				header = new StringBuffer();
				header.append("storageDischarges");
				header.append('\t');
				header.append("Storages");				
				header.append('\t');
				header.append("Outflows");
				header.append('\t');
				header.append("Elevation");
				header.append('\t');
				header.append("LevelPool-Kvalue");
				writer.println(header.toString());

				for(int i = 0; i < inflows.size(); i++){
					StringBuffer strBuffer = new StringBuffer();
					strBuffer.append(Float.toString(storageDischarge[i]));
					strBuffer.append('\t');
					strBuffer.append(Float.toString(storage[i]));
					strBuffer.append('\t');
					strBuffer.append(Float.toString(outflow[i]));
					strBuffer.append('\t');
					strBuffer.append(Float.toString(elevation[i]));
					strBuffer.append('\t');
					strBuffer.append(Float.toString(levelPoolK[i]));
					writer.println(strBuffer.toString());
				}
			}

			finally{
				writer.close();
			}
		}
		catch (IOException e){
			// The caller does not catch this, so a failed debug write ends the run with an
			// exception.
			throw new RuntimeException(e);
		}


	}

	/**
	 * Calculate runOffCoefficient
	 * @param precipitation
	 * @param threshold
	 * @param timeStepsInHour
	 * @return coefficient
	 */
	private float calculateRunOffCoefficient(float precipitation, float threshold, long timeStepsInHour) {

		float coefficient = 0;		
		// The threshold applies to the per-step value, and the formula uses the hourly total R = P
		// * stepsPerHour. Coefficient = 0.491 * log10(R) / R^(0.00015 R). For example, R = 4 gives
		// 0.2956 / 1.0008 = 0.2954.
		if (precipitation > threshold) {
			double hourlyRainfall = precipitation * timeStepsInHour; 
			coefficient = (float) ((float) (0.4909999966621399 * (Math.log(hourlyRainfall) / Math.log(10))) / Math.pow(hourlyRainfall, hourlyRainfall * 0.00015000000712461770));
			return coefficient;
		} 		

		return coefficient = 0;		

	}

	/**
	 * Fill the elevationsOut, stagesOut and storagesOut
	 * @param elevationsIn
	 * @param storagesIn
	 * @param interval
	 */
	private void fillOutArrays (float[] elevationsIn, float[] storagesIn, float interval) {

		int index = 0;
		int count = 1;
		//noStorageElevation the first elevation of the elev-stor lookup
		float noStorageElevation = elevationsIn[0];
		//maxElevation the last elevation of the elev-stor lookup
		float maxElevation = elevationsIn[elevationsIn.length -1];

		//initialize arrays
		elevationsOut = new float[1];
		stagesOut = new float[1];
		storagesOut = new float[1];

		// fill elevationsOut array with (elevationsOut + interval) upto maxElevation
		elevationsOut [index] = noStorageElevation;
		// Stage is measured from the lowest table elevation, and the first storage is set to 0
		// whatever storagesIn[0] holds.
		stagesOut[index] = 0f;
		storagesOut[index] = 0f;

		do {
			count++;
			index++;
			elevationsOut = FloatArrayUtils.resize(elevationsOut,count);  
			elevationsOut[index] = elevationsOut[index-1] + interval;
			// The top row is clamped to the table maximum, so the storage lookup stays inside
			// elevationsIn.
			if (elevationsOut [index] > maxElevation) elevationsOut[index] = maxElevation;
			stagesOut = FloatArrayUtils.resize(stagesOut,count);   
			stagesOut[index] = elevationsOut[index] - noStorageElevation;			
			storagesOut = FloatArrayUtils.resize(storagesOut,count);
			storagesOut[index] = FloatArrayUtils.getInterpolatedValueY(elevationsIn, storagesIn, elevationsOut[index]);

		} while (!(elevationsOut[index-1] + interval > maxElevation));

		reservoirModule.getDiagnostics().info("Elevation Storage Table extended");
	}	
}
