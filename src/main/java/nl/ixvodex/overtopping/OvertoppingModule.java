/*
 * Computes, for each input time step and each dike section, a net wave-overtopping rate and how
 * far the water rises above the wave-wall top, and writes both as tab-separated time series. run
 * loads the configuration and parses the JEP expressions, reads one input time series file and
 * four groups of lookup tables (input ids 1 to 4), then creates empty output arrays per variable
 * and station. calNetOvertoppingRate then walks every time step. It first derives the wave
 * conditions at each support site from tidal level, tidal state and wind. It then interpolates
 * those along chainage to each section and chains the expressions: freeboard, wave-wall factors,
 * berm or slope coefficients and finally the rate. The parsed expressions and the log message
 * buffers are instance state that initializeVariables resets at the start of every run.
 */
package nl.ixvodex.overtopping;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.castor.types.OvertoppingModuleVariablesEnumStringType;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.CsvTimeSeriesReader;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.nfunk.jep.JEP;

/**
 * Uses the inherited setMessage, setInfoMessage, setDebugMessage and setErrorMessage methods,
 * together with initLogFile and closeLog, for all progress, debug and error output; an instance
 * can run more than once because run resets its fields before doing anything else.
 */
public class OvertoppingModule extends LogMessage {
	
	//initialization
	private File rootDir;
    /**
     * Set by run from initConfigurationFile and read by every reader and writer below, so it is
     * null until run has loaded the configuration.
     */
    private OvertoppingModuleConfiguration config;
    /**
     * These enum-derived strings serve at once as time series parameter ids, lookup-table column
     * names and JEP variable names, so the same spelling has to appear in the configuration, the
     * table headers and the expressions.
     */
    private static final String TIDALLEVEL = OvertoppingModuleVariablesEnumStringType.TIDALLEVEL.toString();
    private static final String WINDDIRECTION = OvertoppingModuleVariablesEnumStringType.WINDDIRECTION.toString();
    private static final String WINDSPEED = OvertoppingModuleVariablesEnumStringType.WINDSPEED.toString();
    private static final String TIDALSTATE = OvertoppingModuleVariablesEnumStringType.TIDALSTATE.toString();
    private static final String MEANRESIDUALS = OvertoppingModuleVariablesEnumStringType.MEANRESIDUALS.toString();
    private static final String TIDALRANGE = OvertoppingModuleVariablesEnumStringType.TIDALRANGE.toString();
    private static final String WAVEHEIGHT = OvertoppingModuleVariablesEnumStringType.WAVEHEIGHT.toString();
    private static final String MEANWAVEPERIOD = OvertoppingModuleVariablesEnumStringType.MEANWAVEPERIOD.toString();
    private static final String WAVEDIRECTION = OvertoppingModuleVariablesEnumStringType.WAVEDIRECTION.toString();
    private static final String SLOPEROUGHNESS = OvertoppingModuleVariablesEnumStringType.SLOPEROUGHNESS.toString();
    private static final String SEAWALLSLOPE = OvertoppingModuleVariablesEnumStringType.SEAWALLSLOPE.toString(); //dike slope 1:m
    private static final String WAVEWALLHEIGHT = OvertoppingModuleVariablesEnumStringType.WAVEWALLHEIGHT.toString();
    private static final String TOPOFREVETMENT = OvertoppingModuleVariablesEnumStringType.TOPOFREVETMENT.toString(); //etf, level where the revetment starts
    private static final String TOPOFWAVEWALLELEVATION = OvertoppingModuleVariablesEnumStringType.TOPOFWAVEWALLELEVATION.toString(); //tkw
    private static final String WAVEWALLHEIGHTFACTOR = OvertoppingModuleVariablesEnumStringType.WAVEWALLHEIGHTFACTOR.toString();
    /**
     * Not taken from the enum: this name and FREEBOARD are used only as JEP variable names and log
     * labels, never as table columns or output parameter ids.
     */
    private static final String WAVEWALLCOEFFICIENT = "WaveWallCoeff";
    private static final String FREEBOARD = "freeboard";
    /**
     * C and CF are read back as calculated values of the wave-wall-height-factor coefficient table
     * and are then passed as variables into the wave-wall efficiency expression.
     */
    private static final String C = OvertoppingModuleVariablesEnumStringType.COEFFICIENTC.toString(); 
    private static final String CF = OvertoppingModuleVariablesEnumStringType.COEFFICIENTCF.toString(); 
  
    //overtopping calculation
    private static final String CHAINAGE = OvertoppingModuleVariablesEnumStringType.CHAINAGE.toString();
    private static final String RELATIVEBERMLEVEL = OvertoppingModuleVariablesEnumStringType.RELATIVEBERMLEVEL.toString();
    private static final String BERMLEVEL = OvertoppingModuleVariablesEnumStringType.BERMLEVEL.toString(); 
    private static final String BERMWIDTH = OvertoppingModuleVariablesEnumStringType.BERMWIDTH.toString(); 
    private static final String EFFECTIVESLOPE = OvertoppingModuleVariablesEnumStringType.EFFECTIVESLOPE.toString();  
    private static final String COEFFICIENTA = OvertoppingModuleVariablesEnumStringType.COEFFICIENTA.toString();  
    private static final String COEFFICIENTB = OvertoppingModuleVariablesEnumStringType.COEFFICIENTB.toString();
    private static final String BERMCOEFFICIENTA = OvertoppingModuleVariablesEnumStringType.BERMCOEFFICIENTA.toString();
    private static final String BERMCOEFFICIENTB = OvertoppingModuleVariablesEnumStringType.BERMCOEFFICIENTB.toString();
    /**
     * Used only as a log label; the adjusted freeboard never enters a table or an output series.
     */
    private static final String ADJUSTEDFREEBOARD = "AdjustedFreeBoard";
    /**
     * Used only in the freeBoard expression, where it is written into the expression text; the
     * overtopping-rate expression writes 9.81 as a literal instead.
     */
    private static final float g = 9.81f;
        
    private static final String OVERTOPPINGRATE = OvertoppingModuleVariablesEnumStringType.OVERTOPPINGRATE.toString();
    private static final String NETOVERTOPPINGRATE = OvertoppingModuleVariablesEnumStringType.NETOVERTOPPINGRATE.toString();
    /**
     * JEP variable name shared by angledWaveAttackFactor's result and the netOvertoppingRate
     * expression, and also used as a log label.
     */
    private static final String ANGLEDWAVEATTACKEDFACTOR = "AngledWaveAttackFactor";
    private static final String WAVEWALLEFFICIENCY = OvertoppingModuleVariablesEnumStringType.WAVEWALLEFFICIENCY.toString();
    
    /**
     * These columns of the section tables hold the integer codes (-6 to 6) that the switch in the
     * six-argument getInterpolatedValue acts on; ARBITRARYPOINTCHAINAGE gives the chainage of the
     * user-defined point that some codes use.
     */
    private static final String INTERPOLATIONTYPETIDALLEVEL = OvertoppingModuleVariablesEnumStringType.INTERPOLATIONTYPETIDALLEVEL.toString();
    private static final String INTERPOLATIONTYPEWAVEHEIGHT = OvertoppingModuleVariablesEnumStringType.INTERPOLATIONTYPEWAVEHEIGHT.toString();
    private static final String INTERPOLATIONTYPEMEANWAVEPERIOD = OvertoppingModuleVariablesEnumStringType.INTERPOLATIONTYPEMEANWAVEPERIOD.toString();
    private static final String ARBITRARYPOINTCHAINAGE = OvertoppingModuleVariablesEnumStringType.ARBITRARYPOINTCHAINAGE.toString();
    /**
     * The order matters: estimatedTidalRangeFunction fills lookUpValues by index in this same
     * order (tidal range, tidal state, wind speed, wind direction) and looks up the columns in
     * this order.
     */
    String[] lookUpValuesColParameterIds = {TIDALRANGE, TIDALSTATE, WINDSPEED, WINDDIRECTION};
 
    /**
     * Each expression is parsed once per run and then reused for every section and time step; a
     * JEP keeps the last value given to each variable, so each wrapper method sets every variable
     * its expression uses before calling getValue.
     */
    private JEP estimatedTidalRangeFunction;
    private JEP waveWallCoefficientFunction;
    private JEP waveWallHeightFactorFunction;
    private JEP adjustedFreeBoardFunction;
    private JEP waveWallEfficiencyFunction;
    private JEP angledWaveAttackFunction;
    private JEP relativeBermLevelFunction;
    private JEP effectiveSlopeFunction;
    private JEP overtoppingRateFunction;
    private JEP netOvertoppingRateFunction;
    private JEP freeBoardFunction;
    /**
     * Tab-joined value row and matching header row for the current section, rebuilt by
     * appendMessageStr and logged at debug level after each section.
     */
    private String strAppendMessage;
    private String strAppendHeader;
    


	public OvertoppingModule() {
		super();
		// Leaves every field empty; nothing is loaded until run is called.
		initializeVariables();
	}

	/**
	 * args[0] is the root directory and args[1] is the configuration file name relative to it.
	 * Fewer arguments, a missing file, an expression that fails to parse
	 * (IllegalArgumentException) and configuration errors all surface as exceptions, and run's
	 * first catch turns each of them into -1.
	 */
	private OvertoppingModuleConfiguration initConfigurationFile(String[] args)
			throws OvertoppingModuleException {
		rootDir = new File(args[0]);
		String configFileName = args[1];
		File configFile = new File(rootDir, configFileName);
		if (!configFile.exists()) {
			String str = "Configuration file does not exist:"
					+ configFile.getAbsolutePath();
			setErrorMessage(str);
			throw new OvertoppingModuleException(str);
		}

		//load expressions
		estimatedTidalRangeFunction = estimatedTidalRange();
		waveWallCoefficientFunction = waveWallCoefficient();
		waveWallHeightFactorFunction = waveWallHeightFactor();
		adjustedFreeBoardFunction = adjustedFreeBoard();
		waveWallEfficiencyFunction = waveWallEffciency();
		freeBoardFunction = freeBoard();
		angledWaveAttackFunction = angledWaveAttack();
		relativeBermLevelFunction = relativeBermLevel();
		effectiveSlopeFunction = effectiveSlope();
		overtoppingRateFunction = overtoppingRate();
		netOvertoppingRateFunction = netOvertoppingRate();
	try {
			return new OvertoppingModuleConfiguration(rootDir, configFile);
		} catch (OvertoppingModuleException e) {
			// The configuration failure is logged and then rethrown with only its message text.
			String str = ExceptionUtils.getMessage(e);
			setErrorMessage(str);
			throw new OvertoppingModuleException(str);
		}		
	}

	/**
	 * Called from the constructor and again at the start of run, so a second run starts with no
	 * configuration, expressions or message text left over from an earlier one.
	 */
	private void initializeVariables() {
		rootDir = null;
		config = null;
		strAppendMessage = ""; 
		strAppendHeader = "";
		estimatedTidalRangeFunction = null;
		waveWallCoefficientFunction = null;
		waveWallHeightFactorFunction = null;
		adjustedFreeBoardFunction = null;
		waveWallEfficiencyFunction = null;
		angledWaveAttackFunction = null;
		relativeBermLevelFunction = null;
		effectiveSlopeFunction = null;
		overtoppingRateFunction = null;
		netOvertoppingRateFunction = null;
		freeBoardFunction = null;
	}

	//main run
	public static void main(String[] args) throws Exception {		
		OvertoppingModule overtoppingModule = new OvertoppingModule();
		// Turns a non-zero result from run into an exception, giving callers of main a failure
		// signal.
		if (overtoppingModule.run(args) != 0) {
			throw new Exception("OvertoppingModule failed");
		}
	}
	
	/**
	 * some of the basic variables are:
	 *     TidalLevel 
	 *     				TidalLevel is used together with the mean residuals to obtain the tidal range,
	 *     				which is used to look up the wave conditions at the support sites
	 *     SeaWallSlope:
	 *     				SeaWallSlope is known at section sites and is used 
	 *     				to calc waveWallCoeff and the effective slope
	 *     TopOfRevetment (ETF):
	 *               	level of the top of the slope
	 *     WaveWallHeight:  
	 *     				the vertical distance between the crest of the wall and 
	 *     				the level of the top of slope (ETF)
	 *     InterpolationType:
	 *     				defines per section how values are derived from the nearest support sites
	 * 			WaveWallEfficiency is calculated when WaveWallHeight > 0.4m
	 * 			BermWidth > 0, relativeBermLevel >=-4m and <= 0m calc coeffA coeffB from lookuptable(effectiveslope, bermwidth, relativebermlevel).
	 */
	public int run(String[] args){
		initializeVariables();
		try {
			config = initConfigurationFile(args);
			// The log can only be opened once the configuration has named the diagnostics file and
			// the debug level.
			initLogFile(config.getDiagnosticsFile(), config.getDebugLevel());
		} catch (Exception e) {
			setErrorMessage(ExceptionUtils.getMessage(e));
			return -1;
		} 
        
		setMessage("INFO\tStarted run " + new Date().toString());
		setInfoMessage("Configuration read");

		try {
			//read input
			TimeSeriesArrays inputTimeSeries = readInputTimeSeries();
			
			// Input groups 1 to 4 are lookup tables. The group-4 tables supply the station ids and
			// row counts for output, and they are passed third, so inside calNetOvertoppingRate
			// they arrive in the parameter named sectionTables. The group-1 tables arrive in
			// supportSiteTables.
			OvertoppingModuleLookupTable[] sectionTables = readLookUpTables(1);
			OvertoppingModuleLookupTable[] supportSiteTables = readLookUpTables(4);
			OvertoppingModuleLookupTable[] coeffTables = readLookUpTables(2);
			OvertoppingModuleLookupTable[] coeffBermTables = readLookUpTables(3);
			
			// One empty array per output variable and per station id of the first group-4 table,
			// sized to the input period and using the input's common time step.
			TimeSeriesArrays outputTimeSeries = createOutputTimeSeries(supportSiteTables, inputTimeSeries.getPeriod(), inputTimeSeries.getCommonTimeStep());
			
			calNetOvertoppingRate(inputTimeSeries, outputTimeSeries, supportSiteTables, sectionTables, coeffTables, coeffBermTables);
			// write output
			writeToAsciiFile(supportSiteTables, outputTimeSeries);
			setMessage("INFO\tCompleted run " + new Date());
		} catch (OvertoppingModuleException e) {
			setErrorMessage(ExceptionUtils.getMessage(e));
			return -1;
		} finally {
			closeLog();
		}
		
		return 0;
		
	}

	/**
	 * For each input time step, sets the wave conditions at the tables in supportSiteTables, then
	 * evaluates every row of every table in sectionTables as one section and writes its net rate
	 * and wall-top exceedance into the matching output arrays at that time.
	 */
	private void calNetOvertoppingRate(TimeSeriesArrays inputTimeSeries, TimeSeriesArrays outputTimeSeries,
			OvertoppingModuleLookupTable[] sectionTables, OvertoppingModuleLookupTable[] supportSiteTables,
			OvertoppingModuleLookupTable[] coeffTables, OvertoppingModuleLookupTable[] coeffBermTables) {
		// A single buffer reused for every support table and every time step; its values are
		// overwritten before each lookup.
		float[] lookUpValues = new float[lookUpValuesColParameterIds.length];
		// tsa.getValue(t) below reads by position, so index t of every input array has to
		// correspond to times[t].
		long[] times = inputTimeSeries.toAllTimesArray();
		int lenT = times.length;
        
		for (int t = 0; t < lenT; t++) {
			// A parameter missing from the input leaves NaN here (0 for the tidal state), and that
			// value then flows into the calculations.
			float waterLevel = Float.NaN;
			float winDirection = Float.NaN;
			float windSpeed = Float.NaN;
			int tidalState = 0;
            
			long currTime = times[t];
			setInfoMessage("Calculating Net Overtopping Rate @ " + new Date(currTime));
            
			for (int i = 0; i < inputTimeSeries.size(); i++) {
				TimeSeriesArray tsa = inputTimeSeries.get(i);
				TimeSeriesHeader tsh = tsa.getHeader();
				float value = tsa.getValue(t);

				if (tsh.parameterIdEquals(TIDALLEVEL)) {
					waterLevel = value;
				} else if (tsh.parameterIdEquals(TIDALSTATE)) {
					// The tidal state is used as an integer class, so fractional input values are
					// truncated, for example 1.7 becomes 1.
					tidalState = (int) value;
				} else if (tsh.parameterIdEquals(WINDDIRECTION)) {
					winDirection = value;
				} else if (tsh.parameterIdEquals(WINDSPEED)) {
					windSpeed = value;
				}
				setDebugMessage(tsh.getParameterId() + " = " + value);
			}
			
			//--	Interpolation from calc tables relevant for processing timeStep)
			estimatedTidalRangeFunction( supportSiteTables, lookUpValues, waterLevel, tidalState, winDirection, windSpeed);
			
			for (int j = 0; j < sectionTables.length; j++) {
				OvertoppingModuleLookupTable slopeLookupTable = sectionTables[j];
				// Column 0 holds the station id, which is also the location id used to find this
				// section's output arrays.
				String[] ids = slopeLookupTable.getStringValues(0);//StationId
				float[] sss = //SeaWallSlope
					slopeLookupTable.getFloatValues(slopeLookupTable
							.getColumnIndex(SEAWALLSLOPE));
		        float[] tores = //TopOfRevetment (ETF)
		        	slopeLookupTable.getFloatValues(slopeLookupTable
		                        .getColumnIndex(TOPOFREVETMENT));
		        float[] wwhs = //WaveWallHeight
		        	slopeLookupTable.getFloatValues(slopeLookupTable
		                        .getColumnIndex(WAVEWALLHEIGHT));
		        float[] srs = //SlopeRoughness
		        	slopeLookupTable.getFloatValues(slopeLookupTable
		                        .getColumnIndex(SLOPEROUGHNESS));
		        float[] chainages = 
		        	slopeLookupTable.getFloatValues(slopeLookupTable
		                        .getColumnIndex(CHAINAGE));
		        float[] bermLevels = //BermLevels
		        	slopeLookupTable.getFloatValues(slopeLookupTable
		                        .getColumnIndex(BERMLEVEL));
	            float[] bermWidths = 
	            	slopeLookupTable.getFloatValues(slopeLookupTable
		                .getColumnIndex(BERMWIDTH));
	            float[] topOfWaveWallElevation = //TopOfWaveWallElevation
	            	slopeLookupTable.getFloatValues(slopeLookupTable
		                        .getColumnIndex(TOPOFWAVEWALLELEVATION));
	            
	            // One interpolation code per section for each of tidal level, wave height and mean
	            // wave period, with the matching user value taken from the plain parameter column.
	            int[] isInterpolationTypeTidalLevel = 
	            	slopeLookupTable.getIntValues(slopeLookupTable
	                        .getColumnIndex(INTERPOLATIONTYPETIDALLEVEL));
	            float[] tidallevels_VALUE_xx = slopeLookupTable.getFloatValues(slopeLookupTable
                        .getColumnIndex(TIDALLEVEL));
	            
	            int[] isInterpolationTypeWaveHeight = 
	            	slopeLookupTable.getIntValues(slopeLookupTable
	                        .getColumnIndex(INTERPOLATIONTYPEWAVEHEIGHT));
	            float[] waveHeight_VALUE_xx = slopeLookupTable.getFloatValues(slopeLookupTable
                        .getColumnIndex(WAVEHEIGHT));
	            
            int[] isInterpolationTypeMeanWavePeriod = slopeLookupTable.getIntValues(slopeLookupTable
                        .getColumnIndex(INTERPOLATIONTYPEMEANWAVEPERIOD));
	            float[] meanReturnPeriod_VALUE_xx = slopeLookupTable.getFloatValues(slopeLookupTable
                        .getColumnIndex(MEANWAVEPERIOD));
	            
	            
	            float[] arbitrarychainages = slopeLookupTable.getFloatValues(slopeLookupTable
                        .getColumnIndex(ARBITRARYPOINTCHAINAGE));
	            
	            // Every column array read above is indexed by k up to this row count.
	            final int nbrLocations = slopeLookupTable.getMaxRows();
	            setInfoMessage("Calculation of Net Overtopping Rate at " +
	            			   nbrLocations + " Sections ");          
	            //----------------------------------------------------------------
	            // Geo Spatial Interpolation 
	            for (int k = 0; k < nbrLocations; k++) {	            	
	            	// Starts a fresh log row and header for this section.
	            	clearMessageStr();
	            	appendMessageStr("Id",ids[k] ); //station id
	            	
	            	//------------------------------------
	            	//define variables for processing-set
	            	//------------------------------------
	            	
	            	float wallHeight = wwhs[k];
	            	//interpolating tidal level, wave height and mean wave period with corresponding chainages
	            	float tidalLevel = getInterpolatedValue(isInterpolationTypeTidalLevel[k], chainages[k], TIDALLEVEL, supportSiteTables, arbitrarychainages[k], tidallevels_VALUE_xx[k]);	
	            	float meanReturnPeriod = getInterpolatedValue(isInterpolationTypeMeanWavePeriod[k], chainages[k], MEANWAVEPERIOD, supportSiteTables, arbitrarychainages[k], meanReturnPeriod_VALUE_xx[k]);
	            	float waveHeight = getInterpolatedValue(isInterpolationTypeWaveHeight[k], chainages[k], WAVEHEIGHT, supportSiteTables, arbitrarychainages[k], waveHeight_VALUE_xx[k]);
	            	
	            	float wwCoeffPerSlope = waveWallCoefficient(sss[k]);
	        		appendMessageStr(WAVEWALLCOEFFICIENT, " " + wwCoeffPerSlope);
	        		
	        		//calculating wave wall height factor
	        		float wwHVal = 0.0f;
	        		// The factor is computed for any positive wall height, using the input water
	        		// level for this time step rather than the section's interpolated tidalLevel;
	        		// sections without a wall keep 0.
	        		if(wallHeight > 0.0f) {
	        			wwHVal = wallHeightFactor(waterLevel, tores[k], wallHeight);
	        		}
            		appendMessageStr(WAVEWALLHEIGHTFACTOR, " " + wwHVal);
            		
            		//looking up the coefficients for the wave wall efficiency
            		OvertoppingModuleLookupTable cflookupTables = getLookupTable(WAVEWALLHEIGHTFACTOR, coeffTables);
            		cflookupTables.getInterpolatedValues(0 , wwHVal, true , true);
            		float c = cflookupTables.getCalculatedValue(C);
            		float cf = cflookupTables.getCalculatedValue(CF); 
            		appendMessageStr(C, " " + c);	
            		appendMessageStr(CF, " " + cf);
            		
            		// Example: ETF 5, tidal level 3, roughness 1, period 5 and wave height 1 give
            		// 2 / (5 * sqrt(9.81)) = 2 / 15.66 ≈ 0.128.
            		float freeBoard = freeBoard(tores[k], tidalLevel, meanReturnPeriod, waveHeight, srs[k]);
            		appendMessageStr(FREEBOARD, " " + freeBoard);
            		
            		// With a wall coefficient of 1.135, the freeboard of 0.128 becomes about
            		// 0.145; this adjusted value feeds only the wave-wall efficiency, not the
            		// overtopping rate.
            		float adjustedfreeBoard = adjustedFreeBoard(wwCoeffPerSlope, freeBoard);
            		appendMessageStr(ADJUSTEDFREEBOARD, " " + adjustedfreeBoard);
            		
            		// The efficiency needs a wall higher than 0.4, while the height factor above
            		// needs only a positive height; walls at or below 0.4 keep the neutral 1.0.
            		float waveWallEffValue = 1.0f;            		
            		if(wallHeight > 0.4f) {//calculate waveWallEfficiency when WaveWallHeight > 0.4m
            			waveWallEffValue = waveWallEfficiency(adjustedfreeBoard, cflookupTables);
            		}
            		appendMessageStr(WAVEWALLEFFICIENCY, " " + waveWallEffValue);

            		// An efficiency of exactly 1.0, whether left at its default or clamped, yields
            		// a factor of 1.0; any other value goes through the logarithmic expression.
            		float angrecutorAttackValue = angledWaveAttackFactor(waveWallEffValue);
            		appendMessageStr(ANGLEDWAVEATTACKEDFACTOR, " " + angrecutorAttackValue);
                    
            		// A negative value means the berm lies below the water; for example, berm
            		// level 2 and tidal level 3 give -1.
            		float relativeBermLevel = relativeBermLevel(tidalLevel, bermLevels[k]);
                    appendMessageStr(RELATIVEBERMLEVEL,  " " + relativeBermLevel);
                    
                    // The sea-wall slope is replaced only when the berm lies above the water
                    // (relative level > 0).
                    float effectiveSlope = effectiveSlope(tidalLevel, relativeBermLevel, sss[k], bermWidths[k], tores[k]);
                    appendMessageStr(EFFECTIVESLOPE, " " + effectiveSlope);
                    
                    appendMessageStr(SEAWALLSLOPE, " " + sss[k]);
                    appendMessageStr(BERMWIDTH, " " + bermWidths[k]);
                    float a,b;   
                    // This branch requires a relative level at or below 0, and in that case
                    // effectiveSlope returns the plain sea-wall slope, so the ratio here depends
                    // only on sss[k]. At least two tables must match BERMCOEFFICIENTA and
                    // BERMCOEFFICIENTB, because indexes 0 and 1 are read.
                    if(bermWidths[k] > 0 && (relativeBermLevel <= 0 && relativeBermLevel >=-4)) {
                    	OvertoppingModuleLookupTable[] bermLookupTableA = getLookupTables(BERMCOEFFICIENTA, coeffBermTables);
                    	float[] aInter = new float[bermLookupTableA.length];
                    	for (int counter = 0; counter < bermLookupTableA.length; counter++) {
	                   		aInter[counter] = bermLookupTableA[counter].getInterpolatedValues(bermWidths[k] , relativeBermLevel, false , false);
                    	}
                    	
                    	//interpolate between the first two tables based on the effective slope
                    	float ratio = (effectiveSlope-2) / 2;
                    	a = aInter[0] + ratio * (aInter[1] - aInter[0]);
                    	appendMessageStr(COEFFICIENTA, " " + a);
	                   	
                    	OvertoppingModuleLookupTable[] bermLookupTableB = getLookupTables(BERMCOEFFICIENTB, coeffBermTables);
                    	float[] bInter = new float[bermLookupTableB.length];
                    	for (int counter = 0; counter < bermLookupTableB.length; counter++) {
                    		bInter[counter] = bermLookupTableB[counter].getInterpolatedValues(bermWidths[k] , relativeBermLevel, false , false);
                    	}
                    	b = bInter[0] + ratio * (bInter[1] - bInter[0]);
                    	appendMessageStr(COEFFICIENTB, " " + b);
                    } else {
                    	//get the a,b based on the effective slope
                    	OvertoppingModuleLookupTable slopelookupTables = getLookupTable(EFFECTIVESLOPE, coeffTables);
                    	slopelookupTables.getInterpolatedValues(0 , effectiveSlope, false, false);
                    	a = slopelookupTables.getCalculatedValue(COEFFICIENTA);
                    	b = slopelookupTables.getCalculatedValue(COEFFICIENTB);
                    	appendMessageStr(COEFFICIENTA, " " + a);
                    	appendMessageStr(COEFFICIENTB, " " + b);
                    }
                    
                    // The unadjusted freeBoard is used here, together with the a and b from
                    // whichever branch ran above.
                    float overtoppingRate = overtoppingRate(meanReturnPeriod, waveHeight, freeBoard, a, b);
                    appendMessageStr(OVERTOPPINGRATE, " " + overtoppingRate);
                    
                    // The net rate is the plain product of the rate, the efficiency and the angle
                    // factor, so a neutral 1.0 leaves the rate unchanged.
                    float netOvertoppingRate = netOvertoppingRate(overtoppingRate, waveWallEffValue, angrecutorAttackValue);
                    appendMessageStr(NETOVERTOPPINGRATE, " " + netOvertoppingRate);
                    
                    // The header row is identical for every row of a table, so it is logged only
                    // before the first section.
                    if (k == 0) {
            			setDebugMessage(this.strAppendHeader);
            		}
            		setDebugMessage(this.strAppendMessage);
                    
                    // Only the arrays which have been defined in the 
                    // configuration file will get the locations and times.
                    TimeSeriesArray ra = null;
                    TimeSeriesArray ta = null;
                    for (int s = 0; s < outputTimeSeries.size(); s++) {
                        TimeSeriesArray tsa = outputTimeSeries.get(s);
                        TimeSeriesHeader tsh = tsa.getHeader();
                        if (tsh.parameterIdEquals(NETOVERTOPPINGRATE) && tsh.locationIdEquals(slopeLookupTable.getStringValues(0)[k])) {
                            ra = tsa;
                        } else if (tsh.parameterIdEquals(TOPOFWAVEWALLELEVATION) && tsh.locationIdEquals(slopeLookupTable.getStringValues(0)[k])) {
                            ta = tsa;
                        }
                    }
                    if(ra != null)
                    {
                    	ra.putValue(currTime, netOvertoppingRate);
                    }
                    if(ta != null)
                    {
	                    // Records how far the tidal level rises above the top of the wave wall,
	                    // otherwise 0; for example, tidal level 5.3 against a wall top of 5.0
	                    // gives 0.3.
	                    float phase = 0;
	                    if(tidalLevel > topOfWaveWallElevation[k]) {
	                    	phase = tidalLevel - topOfWaveWallElevation[k];
	                    }
	                    ta.putValue(currTime, phase);
                    }
	            }	
	        }
        }
	}

	/**
	 * Returns one section value for parameterId from the support tables, using the section's
	 * chainage, its interpolation code and a user point (arbitraryChainage,
	 * arbitraryChainageValue). The code chooses between the two bracketing stations, one of them
	 * alone, a scaled station value, the user value, or a line through a station and the user
	 * point. An unknown code returns NaN, and every result is appended to the section's log row.
	 */
	private float getInterpolatedValue(int horizontalInputList, float chainage, String parameterId,
			OvertoppingModuleLookupTable[] tables, float arbitraryChainage, float arbitraryChainageValue) {
		OvertoppingModuleLookupTable nearseStationOnLS = getNearestSupportStationLowerSide(tables, chainage);
		OvertoppingModuleLookupTable nearestStationOnUS = getNearestSupportStationUpperSide(tables, chainage);
		float value = Float.NaN;
		
		// When the chainage lies beyond the last station on one side, both references point at the
		// one station found; if no table exists at all, the calls below fail.
		if(nearseStationOnLS == null) {
			nearseStationOnLS = nearestStationOnUS;
		}
		if(nearestStationOnUS == null) {
			nearestStationOnUS = nearseStationOnLS;
		}
		// The chainages of the two chosen stations, used by the codes that draw a line through a
		// station and the user point.
		float nearseStationOnLSVal = nearseStationOnLS.getCoefficientValue(CHAINAGE);
		float nearestStationOnUSVal = nearestStationOnUS.getCoefficientValue(CHAINAGE);
		
		switch (horizontalInputList) {
		case -6://upper station takes the value of the support site given by index
			// For codes 6 and -6, arbitraryChainageValue holds a 1-based support-site index: 1
			// selects tables[0], and fractions are truncated. The value is written into the
			// station table only for this interpolation and put back afterwards, so later sections
			// still read the station's own value.
			float ownUpperValue = nearestStationOnUS.getCalculatedValue(parameterId);
			nearestStationOnUS.setCalculatedValue(parameterId, tables[(int)arbitraryChainageValue-1].getCalculatedValue(parameterId));
			value = getInterpolatedValue(chainage, parameterId, nearseStationOnLS, nearestStationOnUS);
			nearestStationOnUS.setCalculatedValue(parameterId, ownUpperValue);
			break;
		// Passing the same chainage three times makes the bracket zero, so the five-argument
		// overload returns the user value unchanged.
		case -5:
		case 5: {//user value as is
			float userValue = arbitraryChainageValue;
			value = getInterpolatedValue(chainage, chainage, chainage, userValue, userValue);
			break;
		}
		// Code -4 draws a line through (chainage of nearseStationOnLS, its value) and
		// (arbitraryChainage, value of nearestStationOnUS), then evaluates it at the section
		// chainage.
		case -4: {
			float lowerValue = nearseStationOnLS.getCalculatedValue(parameterId);
			value = getInterpolatedValue(chainage, arbitraryChainage, nearseStationOnLSVal, nearestStationOnUS.getCalculatedValue(parameterId), lowerValue);
			break;
		}
		// Code -3 draws a line through (chainage of nearseStationOnLS, its value) and the user
		// point (arbitraryChainage, arbitraryChainageValue).
		case -3:
			value = getInterpolatedValue(chainage, arbitraryChainage, nearseStationOnLSVal, arbitraryChainageValue, nearseStationOnLS.getCalculatedValue(parameterId));
			break;
		case -2: {//upper station value multiplied by the user value
			float scaledValue = nearestStationOnUS.getCalculatedValue(parameterId) * arbitraryChainageValue;
			value = getInterpolatedValue(chainage, chainage, chainage, scaledValue, scaledValue);
			break;
		}
		// Passing the same station twice gives a zero bracket, so the result is simply
		// nearestStationOnUS's value.
		case -1:
			value = getInterpolatedValue(chainage, parameterId, nearestStationOnUS, nearestStationOnUS);
			break;
		// Code 0 interpolates linearly between the two bracketing stations.
		case 0:
			value = getInterpolatedValue(chainage, parameterId, nearseStationOnLS, nearestStationOnUS);
			break;
		// Code 1 takes nearseStationOnLS's value alone.
		case 1:
			value = getInterpolatedValue(chainage, parameterId, nearseStationOnLS, nearseStationOnLS);
			break;
		case 2: {//lower station value multiplied by the user value
			float scaledValue = nearseStationOnLS.getCalculatedValue(parameterId) * arbitraryChainageValue;
			value = getInterpolatedValue(chainage, chainage, chainage, scaledValue, scaledValue);
			break;
		}
		// Code 3 draws a line through the user point and (chainage of nearestStationOnUS, its
		// value); for example, section 150, user point 100 with value 2, and station 200 with
		// value 4 give 3.
		case 3:
			value = getInterpolatedValue(chainage, nearestStationOnUSVal, arbitraryChainage, nearestStationOnUS.getCalculatedValue(parameterId), arbitraryChainageValue);
			break;
		// Code 4 draws a line through (arbitraryChainage, value of nearseStationOnLS) and
		// (chainage of nearestStationOnUS, its value).
		case 4: {
			float lowerValue = nearseStationOnLS.getCalculatedValue(parameterId);
			value = getInterpolatedValue(chainage, nearestStationOnUSVal, arbitraryChainage, nearestStationOnUS.getCalculatedValue(parameterId), lowerValue);
			break;
		}
		case 6://lower station takes the value of the support site given by index
			float ownLowerValue = nearseStationOnLS.getCalculatedValue(parameterId);
			nearseStationOnLS.setCalculatedValue(parameterId, tables[(int)arbitraryChainageValue-1].getCalculatedValue(parameterId));
			value = getInterpolatedValue(chainage, parameterId, nearseStationOnLS, nearestStationOnUS);
			nearseStationOnLS.setCalculatedValue(parameterId, ownLowerValue);
			break;
		// Leaves value as NaN.
		default:
			break;
		}
		appendMessageStr(parameterId, " " + value);
		return value;
	}

	//@Param: station chainage
	//@Param: parameterId to be interpolated
	//@Param: lookupTable station on Lower Side
	//@Param: lookupTable station on Upper Side	
	private float getInterpolatedValue(float chainage, String parameterId,
			OvertoppingModuleLookupTable slopeTable1, OvertoppingModuleLookupTable slopeTable2) {
		if (slopeTable1 == null) {
			return slopeTable2.getCalculatedValue(parameterId);
		}
		if (slopeTable2 == null) {
			return slopeTable1.getCalculatedValue(parameterId);
		}
		
		float lowerChainage = slopeTable1.getCoefficientValue(CHAINAGE);
		float upperChainage = slopeTable2.getCoefficientValue(CHAINAGE);
		return getInterpolatedValue(chainage, upperChainage, lowerChainage, slopeTable2
				.getCalculatedValue(parameterId), slopeTable1
				.getCalculatedValue(parameterId));
	}

	/**
	 * Linear interpolation through (lowerChainage, lowerChainageValue) and (upperChainage,
	 * upperChainageValue), valid whichever of the two chainages is larger. For example, 150
	 * between 100 (value 2) and 200 (value 4) gives 0.5 * 2 + 2 = 3. Equal chainages return the
	 * upper value, and a chainage outside the two points extrapolates.
	 */
	private float getInterpolatedValue(float chainage, float upperChainage, float lowerChainage,
			float upperChainageValue, float lowerChainageValue) {
		float bracketInterval = upperChainage - lowerChainage;
		if (bracketInterval == 0.0) {
			return upperChainageValue;
		}else {
			return ((chainage - lowerChainage) / bracketInterval) * (upperChainageValue - lowerChainageValue)
					+ lowerChainageValue;
		}
	}

	/*
     * Calc tidal range per support site (printed to the logfile as DEBUG if set on)
     * and look up the wave conditions at the support sites.
     */
	private void estimatedTidalRangeFunction(OvertoppingModuleLookupTable[] supportSiteTables, float[] lookUpValues, double TidalLevel, double TidalState, double WindDirection, double WindSpeed) {
		boolean[] isAscedingSort = new boolean[lookUpValuesColParameterIds.length];
		int[] dataType = new int[lookUpValuesColParameterIds.length];
		int[] colIdx = new int[lookUpValuesColParameterIds.length];
		for (int j = 0; j < supportSiteTables.length; j++) {
			OvertoppingModuleLookupTable overtoppingModuleLookupTable = supportSiteTables[j];
			setInfoMessage("Calculating Wave Conditions at Support Sites "
						+ overtoppingModuleLookupTable.getVariableId());
			// Column indexes are resolved separately for each table, so the support tables may
			// order their columns differently.
			for (int k = 0; k < lookUpValuesColParameterIds.length; k++) {
				colIdx[k] = overtoppingModuleLookupTable
							.getColumnIndex( lookUpValuesColParameterIds[k]);
				isAscedingSort[k] = overtoppingModuleLookupTable
							.isAscending(colIdx[k]);
				dataType[k] = overtoppingModuleLookupTable
							.getDatatype(colIdx[k]);
			}			
			
			//Calc TidalRange
			double meanResidual = overtoppingModuleLookupTable.getCoefficientValue(MEANRESIDUALS);
			estimatedTidalRangeFunction.addVariable(MEANRESIDUALS, meanResidual);
			estimatedTidalRangeFunction.addVariable(TIDALLEVEL, TidalLevel);
			// The site's tidal level for this step is the input level plus the site's own mean
			// residual, stored before the table lookup.
			overtoppingModuleLookupTable.setCalculatedValue(TIDALLEVEL, (float)(TidalLevel+meanResidual));
			 
			// Equals TidalLevel + 2 * MeanResiduals + 5.51; for example, level 1.0 and residual
			// 0.2 give 1.2 - (-5.71) = 6.91.
			double calculatedTidalRange = estimatedTidalRangeFunction.getValue();
			setDebugMessage(TIDALRANGE + " = " + calculatedTidalRange);	
			
			//interpolated values
			lookUpValues[0] = (float)calculatedTidalRange;
			// The tidal state is truncated to an integer before it is used as a lookup key.
			lookUpValues[1] = (int)TidalState;
			lookUpValues[2] = (float)WindSpeed;
			lookUpValues[3] = (float)WindDirection;
			 
			// Interpolates this table's rows using the four keys, filled in the order of
			// lookUpValuesColParameterIds; the values read back below come from this lookup.
			overtoppingModuleLookupTable.getInterpolatedValue(
					colIdx, lookUpValues, true, false);
					
			setDebugMessage(TIDALLEVEL + " = " + overtoppingModuleLookupTable.getCalculatedValue(TIDALLEVEL));
			setDebugMessage(MEANWAVEPERIOD + " = " + overtoppingModuleLookupTable.getCalculatedValue(MEANWAVEPERIOD));
			setDebugMessage(WAVEHEIGHT + " = " + overtoppingModuleLookupTable.getCalculatedValue(WAVEHEIGHT));
			setDebugMessage(WAVEDIRECTION + " = " + overtoppingModuleLookupTable.getCalculatedValue(WAVEDIRECTION));
		}
	}
	
	/**
	 * Sets all three variables before evaluating, because the JEP would otherwise keep values from
	 * the previous section.
	 */
	private float netOvertoppingRate(float overtoppingRate, float waveWallEfficiency, float angledWaveAttackFactor){
        netOvertoppingRateFunction.addVariable(OVERTOPPINGRATE, overtoppingRate);
        netOvertoppingRateFunction.addVariable(WAVEWALLEFFICIENCY, waveWallEfficiency);
        netOvertoppingRateFunction.addVariable(ANGLEDWAVEATTACKEDFACTOR, angledWaveAttackFactor);
        return (float)netOvertoppingRateFunction.getValue();
	}
	
	/**
	 * All five variables are set on each call, so no value from an earlier section leaks into the
	 * result.
	 */
	private float overtoppingRate(float meanReturnPeriod, float waveHeight, float freeBoard, float a, float b) {
		overtoppingRateFunction.addVariable(MEANWAVEPERIOD, meanReturnPeriod);
		overtoppingRateFunction.addVariable(WAVEHEIGHT, waveHeight);
		overtoppingRateFunction.addVariable(FREEBOARD, freeBoard);
		overtoppingRateFunction.addVariable(COEFFICIENTA, a);
		overtoppingRateFunction.addVariable(COEFFICIENTB, b);
        return (float)overtoppingRateFunction.getValue();
	}

	/**
	 * Slopes below 2.5 are fixed at 1.00 and slopes above 4 at 1.27; in between, the expression
	 * interpolates linearly, so slope 3.25 gives 1.00 + 0.75 / 1.5 * 0.27 = 1.135.
	 */
	private float waveWallCoefficient(float seaWallSlope) {
        //Interpolation Formula: y = y0 + (x-x0) * ( y1-y0)/(x1-x0)
		//y1: 1.27
		//y0: 1.00
		//x1: 4.00
		//x0: 2.50
		//calc coeff = 1.00+(slope-2.50)*(1.27-1.00)/(4.00-2.50)
		if(seaWallSlope < 2.5) {
			return 1.00f; 
		}else if(seaWallSlope > 4) {
			return 1.27f;
		}
		waveWallCoefficientFunction.addVariable(SEAWALLSLOPE, seaWallSlope);
		return (float)waveWallCoefficientFunction.getValue();
	}

	private float relativeBermLevel(float waterLevel, float bermlevel) {
		//BermLevel - WaterLevel
		relativeBermLevelFunction.addVariable(TIDALLEVEL, waterLevel);
		relativeBermLevelFunction.addVariable(BERMLEVEL, bermlevel);
		return (float)relativeBermLevelFunction.getValue();
	}
	
	/**
	 * Example with the berm above the water: berm width 4, slope 3, ETF 5 and level 3 give (4 + 3
	 * * 2) / 2 = 5; otherwise the sea-wall slope is returned as it is.
	 */
	private float effectiveSlope(float waterLevel, float relativeBermLevel, float seaWallSlope,float bermwidth, float topOfRevetment) {
		float effSlopeVal = seaWallSlope;
		if(relativeBermLevel > 0) {//calculate the effective slope when RelativeBermLevel > 0
			effectiveSlopeFunction.addVariable(TIDALLEVEL, waterLevel);
			effectiveSlopeFunction.addVariable(BERMWIDTH, bermwidth);
			effectiveSlopeFunction.addVariable(SEAWALLSLOPE, seaWallSlope);
			effectiveSlopeFunction.addVariable(TOPOFREVETMENT, topOfRevetment);		
			effSlopeVal= (float)effectiveSlopeFunction.getValue();
		}		
		return effSlopeVal;
	}
	
	/**
	 * Example: efficiency 0.5 gives -1.18 * ln 0.5 - 0.4 ≈ 0.418; efficiency 0.9 gives about
	 * -0.276, which the floor raises to 0.1.
	 */
	private float angledWaveAttackFactor(float waveWallEffValue) {
		//angledWaveAttack = -1.18 * ln(waveWallEffValue) - 0.4
		float rer = 1.0f;
		if(Float.compare(waveWallEffValue, 1.0f) != 0) {//if WaveWallEfficiency not calculated, the Angled Wave Attack Factor = 1 is assumed
			angledWaveAttackFunction.addVariable(WAVEWALLEFFICIENCY, waveWallEffValue);
			rer = (float)angledWaveAttackFunction.getValue();
		}
		//the rer is at least 0.1
		if(rer < 0.1f) {
			rer = 0.1f;
		}
		return rer;
	}

	/**
	 * Example: with the lower clamp, an efficiency of 0.02 would give an angle factor of about
	 * 4.2; exp((F - C) / Cf) equals 1 when F = C, and the clamp keeps the result within 0.02 to
	 * 1.0.
	 */
	private float waveWallEfficiency(float freeBoard, OvertoppingModuleLookupTable cfLookupTable) {
	//Based on the value of AdjustedFreeBoard calculated and the coefficients C/Cf 
	//from the lookup table, calculate the WaveWallEfficiency,
	//limited to the range 0.02 .. 1.0
		waveWallEfficiencyFunction.addVariable(FREEBOARD, freeBoard);
		// The C and CF values are the ones left on the table by the height-factor lookup in
		// calNetOvertoppingRate, so that lookup must precede this call.
		float tempt = cfLookupTable.getCalculatedValue(CF);
		waveWallEfficiencyFunction.addVariable(CF, tempt);
		tempt = cfLookupTable.getCalculatedValue(C);
		waveWallEfficiencyFunction.addVariable(C, tempt);		
		float WWEValue = (float)waveWallEfficiencyFunction.getValue();
		if (WWEValue < 0.02) {
			WWEValue = 0.02f;
		}
		if (WWEValue > 1.0) {
			WWEValue = 1.0f;
		}
		return WWEValue;
	}

	private float freeBoard(float topOfRevetment, float waterLevel, float meanReturnPeriod, float waveHeight, float slopeRoughness) {
		freeBoardFunction.addVariable(TOPOFREVETMENT, topOfRevetment);
		freeBoardFunction.addVariable(TIDALLEVEL, waterLevel);
		freeBoardFunction.addVariable(SLOPEROUGHNESS, slopeRoughness);
		freeBoardFunction.addVariable(MEANWAVEPERIOD, meanReturnPeriod);
		freeBoardFunction.addVariable(WAVEHEIGHT, waveHeight);
		return (float)freeBoardFunction.getValue();
	}
	
	private float adjustedFreeBoard(float coeff, float f) {
		//calc AdjustedFreeBoard = coeff * FreeBoard
		adjustedFreeBoardFunction.addVariable(WAVEWALLCOEFFICIENT, coeff);
		adjustedFreeBoardFunction.addVariable(FREEBOARD,f);
		return (float)adjustedFreeBoardFunction.getValue();
	}

	/**
	 * Example: wall height 1.0, ETF 5 and water level 3 give 1.0 / (5 - 3) = 0.5.
	 */
	private float wallHeightFactor(double waterLevel, float etf, float WaveWallHeight) {
		waveWallHeightFactorFunction.addVariable(TIDALLEVEL, waterLevel);
		waveWallHeightFactorFunction.addVariable(TOPOFREVETMENT, etf);
		waveWallHeightFactorFunction.addVariable(WAVEWALLHEIGHT, WaveWallHeight);
		return (float)waveWallHeightFactorFunction.getValue();
	}
	
	/**
	 * Returns the table with the smallest chainage at or above the given chainage, the first one
	 * on a tie, or null when every station lies below it.
	 */
	private OvertoppingModuleLookupTable getNearestSupportStationLowerSide(OvertoppingModuleLookupTable[] lookupTables,
			float chainage) {
		OvertoppingModuleLookupTable best = null;

		for (int i = 0; i < lookupTables.length; i++) {
			float chainageLT = lookupTables[i].getCoefficientValue(CHAINAGE);
			if(chainage <= chainageLT) {
				if (best != null) {
					if (chainageLT < best.getCoefficientValue(CHAINAGE)) {
						best = lookupTables[i];
					}
				} else {
					best = lookupTables[i];
				}
			}
		}
		return best;
	}
	
	/**
	 * Returns the table with the largest chainage at or below the given chainage, the first one on
	 * a tie, or null when every station lies above it.
	 */
	private OvertoppingModuleLookupTable getNearestSupportStationUpperSide(OvertoppingModuleLookupTable[] lookupTables,
			float chainage) {
		OvertoppingModuleLookupTable best = null;

		for (int i = 0; i < lookupTables.length; i++) {
			float chainageLT = lookupTables[i].getCoefficientValue(CHAINAGE);
			if(chainage >= chainageLT) {
				if (best != null) {
					if (chainageLT > best.getCoefficientValue(CHAINAGE)) {
						best = lookupTables[i];
					}
				} else {
					best = lookupTables[i];
				}
			}
		}
		return best;
	}
	
	/**
	 * Returns the first table whose output variable id, or failing that whose parameter id list,
	 * equals parameterId; returns null when none matches, which callers in calNetOvertoppingRate
	 * do not check.
	 */
	private OvertoppingModuleLookupTable getLookupTable(String parameterId,
			OvertoppingModuleLookupTable[] lookupTables) {
		for (int i = 0; i < lookupTables.length; i++) {
			OvertoppingModuleLookupTable lookupTable = lookupTables[i];
            if(lookupTable.getOutputVariableId() != null){
	            if (parameterId.equals(lookupTable.getOutputVariableId())) {
	            	return lookupTable;
	            }
            }
            String[] parameterIds = lookupTable.getParameterIds();
            if (ObjectArrayUtils.contains(parameterIds, parameterId)) {
                return lookupTable;
            }
		}
		return null;
	}
	
	/**
	 * Collects every matching table in array order, each at most once, even if it matches both by
	 * output id and by parameter list; the berm code relies on the order to pick tables 0 and 1.
	 */
	private OvertoppingModuleLookupTable[] getLookupTables(String parameterId,
			OvertoppingModuleLookupTable[] lookupTables) {
		ArrayList<OvertoppingModuleLookupTable> newList = new ArrayList<OvertoppingModuleLookupTable>();
		for (int i = 0; i < lookupTables.length; i++) {
			OvertoppingModuleLookupTable lookupTable = lookupTables[i];
            if(lookupTable.getOutputVariableId() != null){
	            if (parameterId.equals(lookupTable.getOutputVariableId())
	                    && !newList.contains(lookupTable)) {
	            	newList.add(lookupTable);
	            }
            }
            String[] parameterIds = lookupTable.getParameterIds();
            if (ObjectArrayUtils.contains(parameterIds, parameterId) && !newList.contains(lookupTable)) {
            	newList.add(lookupTable);
            }
		}
		return newList.toArray(new OvertoppingModuleLookupTable[newList.size()]);
	}
	
	/**
	 * For each output file, adds empty arrays for every configured variable at every station id in
	 * column 0 of the first table, so the first table decides the output locations.
	 */
	private TimeSeriesArrays createOutputTimeSeries(OvertoppingModuleLookupTable[] lookupTables, Period period,
			TimeStep timeStep) {
		TimeSeriesArrays newTimeSeries = new TimeSeriesArrays(
				DefaultTimeSeriesHeader.class, 1);

        for (OvertoppingModuleConfiguration.OvertoppingModuleFile outputFile : config.getOutputFiles(0)) {
            int size = outputFile.getVariablesCount() * lookupTables[0].getMaxRows();
            // This array of text-header series is built but not added to the result; only the
            // arrays from fillTimeSeriesArrays are kept.
            TimeSeriesArray[] newTimeSeriesArray = new TimeSeriesArray[size];
            for (int i = 0; i < size; i++) {
            	newTimeSeriesArray[i] = new TimeSeriesArray(
                        new TextHeader(String.valueOf(i)), timeStep, 1);
            }
            newTimeSeries.addAll(fillTimeSeriesArrays(period, timeStep,outputFile.getVariableIds(), lookupTables[0].getStringValues(0)));
        }
		return newTimeSeries;
	}	

	/**
	 * Reads tab-separated rows, with the date and time in column 0 parsed leniently as GMT, into
	 * one array per configured variable, then tags each with its parameter id. It returns after
	 * the first configured input file and returns null when none is configured.
	 */
	protected TimeSeriesArrays readInputTimeSeries() throws OvertoppingModuleException {
        OvertoppingModuleConfiguration.OvertoppingModuleFile[] inputFiles = config.getInputFiles(0);
        for (int i = 0; i < inputFiles.length; i++) {
            OvertoppingModuleConfiguration.OvertoppingModuleFile inputFile = inputFiles[i];
            setInfoMessage("Reading Time Series " + inputFile.getFileName());

            int countVariable = inputFile.getVariablesCount();
            TimeSeriesArray[] importTSA = new TimeSeriesArray[countVariable];
            for (int j = 0; j < countVariable; j++) {
                importTSA[j] = new TimeSeriesArray(new TextHeader(String.valueOf(j)),
                        IrregularTimeStep.INSTANCE, 0);
            }
            try {
                CsvTimeSeriesReader reader = new CsvTimeSeriesReader(inputFile.getFile());
                try {
                    reader.setColumnSeparatorChar('\t');
                    reader.setDateTimeColumnIndex(0);
                    FastDateFormat dateFormat = FastDateFormat.getInstance("yyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT,
                            Locale.US, null);
                    dateFormat.setLenient(true);
                    reader.setDateTimeFormat(dateFormat);
                    // Read failures and date parse failures both surface as
                    // OvertoppingModuleException, which run turns into -1.
                    reader.read(importTSA, inputFile.getColumnIndices());
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                throw new OvertoppingModuleException(e.getMessage(), e);
            } catch (ParseException e) {
                throw new OvertoppingModuleException(e.getMessage(), e);
            }
            return fillTimeSeriesArrays(importTSA, inputFile.getVariableIds());            
        }
        return null;
	}
	
	/**
	 * Wraps each raw array with a header carrying parameterIds[i] and a time step guessed from its
	 * first two times, so parameterIds must have at least as many entries as there are arrays.
	 */
	private TimeSeriesArrays fillTimeSeriesArrays(TimeSeriesArray[] timeSeriesArrays,
			String[] parameterIds) {
		TimeSeriesArrays newTimeSeriesArrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, timeSeriesArrays.length);
		
		for (int i = 0; i < timeSeriesArrays.length; i++) {
			String parameterId = parameterIds[i];
    		DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
    		if (timeSeriesArrays.length > 0) {
	    		header.setTimeStep(getTimeStep(timeSeriesArrays, i));
    		} else {
	    		header.setTimeStep(IrregularTimeStep.INSTANCE);
    		}
	    	header.setParameterId(parameterId);
    		newTimeSeriesArrays.add(new TimeSeriesArray(header, timeSeriesArrays[i]));
		}
		return newTimeSeriesArrays;
	}
	
    /**
     * Creates one empty array per parameter and location, parameter-major, so every location of
     * the first parameter comes before any location of the second; capacity covers the whole
     * period.
     */
    private TimeSeriesArrays fillTimeSeriesArrays(Period period, TimeStep timeStep,
            String[] parameterIds, String[] locIds) {
        TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, 1);
        for (int i = 0; i < parameterIds.length; i++) {
            String paramId = parameterIds[i];
            for (int j = 0; j < locIds.length; j++) {
                String locId = locIds[j]; 
                DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                header.setTimeStep(timeStep);
                header.setParameterId(paramId);
                header.setLocationId(locId);
                TimeSeriesArray newTimeSeriesArray = new TimeSeriesArray(header, timeStep);
                newTimeSeriesArray.ensureCapacity(period);
                timeSeriesArrays.add(newTimeSeriesArray);
            }
        }       
        return timeSeriesArrays;
    }
	
    /**
     * Writes each output file with GMT times, -999.99 for missing values and up to five decimals.
     * The arrays whose parameter is one of the file's variables are picked in the order they
     * appear in timeSeriesArrays, and their location ids are listed in the second header line.
     */
    private void writeToAsciiFile(OvertoppingModuleLookupTable[] lookupTables, TimeSeriesArrays timeSeriesArrays) throws OvertoppingModuleException {
        OvertoppingModuleConfiguration.OvertoppingModuleFile[] outputFiles = config.getOutputFiles(0);
        for (int i = 0; i < outputFiles.length; i++) {
            OvertoppingModuleConfiguration.OvertoppingModuleFile outputFile = outputFiles[i];
            File file = outputFile.getFile();
            try {
                CsvTimeSeriesWriter writer = new CsvTimeSeriesWriter(file);
                try {
                	writer.setColumnSeparatorChar('\t');
                	writer.setMissingValueText("-999.99");
                	writer.setTimeFormat(FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US,
                			null));
                	writer.setTimePrinted(true);                	
                	writer.setNumberFormat(new DecimalFormat("#########.#####", new DecimalFormatSymbols(Locale.US)));
                	
                    String[] variableIds = outputFile.getVariableIds();
                    // Sized for every variable at every row of the first table, matching what
                    // createOutputTimeSeries built.
                    TimeSeriesArray[] sortedTS = new TimeSeriesArray[outputFile.getVariablesCount() * lookupTables[0].getMaxRows()];
            		StringBuffer parameter = new StringBuffer();
                    int idx = 0;
            		for (int s = 0; s < timeSeriesArrays.size(); s++) {
                        TimeSeriesArray tsa = timeSeriesArrays.get(s);
	                    TimeSeriesHeader tsh = tsa.getHeader();
	                    if(ObjectArrayUtils.contains(variableIds, tsh.getParameterId())) {
	                    	parameter.append(" <" + tsh.getLocationId() + "> ");
		                    sortedTS[idx] = tsa; 
		                    idx++;		                    	
	                    }
	                }
                    // The first header line always names NETOVERTOPPINGRATE, and the second lists
                    // the matching arrays' location ids in column order.
                    String paramName = writeHeaderLine1(NETOVERTOPPINGRATE);
                    String locationName = writeHeaderLine2(parameter);
                    writer.println(paramName);
                    writer.println(locationName);
                	writer.write(sortedTS);                	
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                throw new OvertoppingModuleException(e.getMessage(), e);
            }            
        }
    }       
    
    /**
     * Produces "#Parameter:", a tab, then the name.
     */
    private String writeHeaderLine1(String paramName) {
    	StringBuffer sb = new StringBuffer();
		sb.append("#Parameter:"+TextUtils.string('\t',1)+paramName);
    	return sb.toString();
    }
    /**
     * Produces "#Date Column:", a tab, then the " <id> " location list.
     */
    private String writeHeaderLine2(StringBuffer parameter) {
    	StringBuffer sb = new StringBuffer();
		sb.append("#Date Column:"+TextUtils.string('\t',1)+parameter);
    	return sb.toString();
    }

    /**
     * Builds one lookup table per file in input group idFile. Lines starting with '#' are skipped,
     * fields are split on tabs and trimmed, and each configured column is copied from its file
     * position. Every line read adds one row.
     */
    private OvertoppingModuleLookupTable[] readLookUpTables(int idFile) throws OvertoppingModuleException {
        OvertoppingModuleConfiguration.OvertoppingModuleFile[] inputFiles = config.getInputFiles(idFile);
        OvertoppingModuleLookupTable[] lookupTables = new OvertoppingModuleLookupTable[inputFiles.length];
        for (int i = 0; i < inputFiles.length; i++) {
            OvertoppingModuleConfiguration.OvertoppingModuleFile inputFile = inputFiles[i];
            setInfoMessage("Reading LookUp Table for " + inputFile.getId());
            final int[] colIdx = inputFile.getColumnIndices();

            OvertoppingModuleLookupTable lookupTable = new OvertoppingModuleLookupTable(
                    inputFile, this);

            try {
                LineReader reader = new LineReader(inputFile.getFile(), Charset.defaultCharset());
                try {
                    reader.setCommentLinePrefix('#');
                    char delimiter = '\t';
                    String[] fields;
                    //read the row into the string array
                    while ((fields = reader.readLine(delimiter)) != null) {
                        TextUtils.trimElements(fields);
                        int lenFields = fields.length;
                        for (int j = 0; j < colIdx.length; j++) {
                            // Configured column indexes are 1-based; a column missing from a
                            // shorter line is not set for that row, but the row is still counted.
                            int k = colIdx[j] - 1;
                            if (k >= 0 && k < lenFields) {
                                lookupTable.setValue(j, fields[k]);
                            }
                        }
                        lookupTable.incrementRowCount();
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                throw new OvertoppingModuleException(e.getMessage(), e);
            }
            // Called once all rows are read, before the table is used.
            lookupTable.resize();
            lookupTables[i] = lookupTable;
        }
        return lookupTables;
    }
    
    /**
     * Derives an equidistant step from the first two times, so times 0 and 3600000 ms give an
     * hourly step starting at 0; arrays with fewer than two values get the irregular step.
     */
    private TimeStep getTimeStep(TimeSeriesArray[] timeSeriesArrays, int i) {
        TimeStep timeStepResult = null;
		if (timeSeriesArrays[i].size() > 1) {
			long startTime = timeSeriesArrays[i].getTime(0);
			timeStepResult = SimpleEquidistantTimeStep
					.getInstanceFromStepMillisAndStartTime(
							timeSeriesArrays[i].getTime(1) - startTime,
							startTime);
		} else {
			timeStepResult = IrregularTimeStep.INSTANCE;
		}
        return timeStepResult;
    }
	
	/**
	 * The expression text is built from the parameter names, so renaming an enum value changes the
	 * JEP variable name the wrapper methods must set.
	 */
	private JEP estimatedTidalRange() {
		//( [TIDALLEVEL] + [MEANRESIDUALS] ) - ( -5.51 - [MEANRESIDUALS] )
		String expression = "( "+ TIDALLEVEL + " + " + MEANRESIDUALS + 
		") - ( -5.51 - " + MEANRESIDUALS + " ) ";
		
		return parseExpression(expression);
	}
	
	/**
	 * The coefficients are written into the expression as float text; waveWallCoefficient
	 * evaluates it only for slopes from 2.5 to 4.
	 */
	private JEP waveWallCoefficient() {
		float x0 = 2.50f;
		float x1 = 4.00f;
		float y1 = 1.27f;
		float y0 = 1.00f;
		String expression = " (( " + 
			SEAWALLSLOPE + " - " + x0 + ") / ( " + x1 + " - " + x0 + " ))  * ( " + y1 + " - " + y0 + " ) + " + y0;
		return parseExpression(expression);
	}
	
	/**
	 * Gives a zero denominator when the water level equals the top of the revetment.
	 */
	private JEP waveWallHeightFactor() {
		//(WaveWallHeight)/(Etf-WaterLevel)
		String expression = 
			" ( " + WAVEWALLHEIGHT + " ) / ( " + TOPOFREVETMENT + " - " + TIDALLEVEL + " ) ";
		return parseExpression(expression);
	}

	/**
	 * The constant g is concatenated as its float text, so the expression holds 9.81 literally.
	 */
	private JEP freeBoard() {
		//(ETF-WaterLevel)/(SlopeRoughness*MeanWavePeriod*sqrt(9.81*WaveHeight))
		String expression = 
			" ( " + TOPOFREVETMENT + " - " + TIDALLEVEL + " ) /  ( " 
			+ SLOPEROUGHNESS + " * " + MEANWAVEPERIOD + " *  sqrt( " + g
			+ " * " + WAVEHEIGHT + ")  ) ";
		return parseExpression(expression);
	}
	
	private JEP adjustedFreeBoard() {
		//WaveWallCoeff * FreeBoard
		String expression = 
		WAVEWALLCOEFFICIENT + " *  " + FREEBOARD;
		return parseExpression(expression);
	}
	
	/**
	 * Evaluated only when the wall is higher than 0.4; its result is clamped afterwards in
	 * waveWallEfficiency.
	 */
	private JEP waveWallEffciency() {
		//exp((freeBoard - C) / Cf)
		String expression = 
		"exp (( " + FREEBOARD + " -  " + C + " ) / " + CF + ") ";
		return parseExpression(expression);
	}
	
	/**
	 * The input is never exactly 1.0 here, because angledWaveAttackFactor skips that case.
	 */
	private JEP angledWaveAttack() {
		//-1.18 * ln(WaveWallEfficiency) - 0.4
		String expression = 
			"-1.18 *  ln ( " + WAVEWALLEFFICIENCY + " ) - 0.4  ";
		return parseExpression(expression);
	}
	
	private JEP relativeBermLevel() {
		//BermLevel - WaterLevel
		String expression = 
		BERMLEVEL + " - " + TIDALLEVEL; 
		return parseExpression(expression);
	}
	
	/**
	 * Only evaluated when the berm lies above the water, so the water level is then below the
	 * berm.
	 */
	private JEP effectiveSlope() {
		//The berm width is converted to an equivalent slope:
		//(BermWidth+SeaWallSlope*(TopOfRevetment(ETF)-WaterLevel))/(TopOfRevetment(ETF)-WaterLevel)
		
		String expression = 
		"(" + BERMWIDTH + " + " + SEAWALLSLOPE + " * ( " + TOPOFREVETMENT + " - " + TIDALLEVEL + " )) / ( " + TOPOFREVETMENT + " - " + TIDALLEVEL + " ) ";
		return parseExpression(expression);
	}
	
	/**
	 * Uses the same A, B, period, wave height and freeboard variables that overtoppingRate sets on
	 * each call.
	 */
	private JEP overtoppingRate() {
		//A*MeanWavePeriod*9.81*WaveHeight*exp(-B*FreeBoard)
		String expression = 
			COEFFICIENTA + " * " + MEANWAVEPERIOD + " *  9.81 * " + WAVEHEIGHT + " * exp ( -" + COEFFICIENTB + " *  " + FREEBOARD + " )  ";
		return parseExpression(expression);
	}
	
	private JEP netOvertoppingRate() {
		String expression = 
		OVERTOPPINGRATE + " * " + WAVEWALLEFFICIENCY + " *  " + ANGLEDWAVEATTACKEDFACTOR;
		return parseExpression(expression);
	}
	
	/**
	 * Standard functions supply exp, ln and sqrt; allowing undeclared names turns every parameter
	 * name in the text into a variable that the wrapper methods fill by addVariable. A parse error
	 * throws IllegalArgumentException with the failing expression text.
	 */
	private JEP parseExpression(String expr) {
		JEP myParser = new JEP();
		myParser.addStandardFunctions();
		myParser.setAllowUndeclared(true);
		myParser.parseExpression(expr);
		String errorInfo = myParser.getErrorInfo();
		if (myParser.hasError())
			throw new IllegalArgumentException(errorInfo
					+ " see in expression " + expr);
		return myParser;
	}
	
	/**
	 * Resets both rows at the start of each section.
	 */
	private void clearMessageStr(){
    	this.strAppendMessage = "";
    	this.strAppendHeader  = "";
	}
	
	/**
	 * Keeps the header and the value rows aligned, with one tab-prefixed field each per call, so
	 * the header printed for the first section matches every later value row.
	 */
	private void appendMessageStr(String msg,String msgValue){    	
    	this.strAppendMessage = this.strAppendMessage + "\t" + msgValue;
		this.strAppendHeader  = this.strAppendHeader + "\t" + msg;
	}
}
