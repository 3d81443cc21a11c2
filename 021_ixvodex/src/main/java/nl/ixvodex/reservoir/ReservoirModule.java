package nl.ixvodex.reservoir;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.common.CommonReader;
import nl.ixvodex.fews.castor.ElevationStorageTableComplexType;
import nl.ixvodex.fews.castor.ReservoirInflowComplexType;
import nl.ixvodex.fews.castor.ReservoirOutflowComplexType;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.generaladapter.ModuleAdapterRunnable;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.CsvTimeSeriesWriter;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.nfunk.jep.JEP;

public class ReservoirModule implements ModuleAdapterRunnable
{
	private static final Logger logger = Logger.getLogger(ReservoirModule.class);

	private static final float G = 9.81f;

	/**
	 * These static fields are shared by every instance, so each run overwrites them.
	 */
	private static ReservoirModuleConfiguration reservoirConfig;
	private static File rootDir;

	private ReservoirOutflowComplexType[] outflowFunctions;
	private ReservoirInflowComplexType inflowFunctions;

	private String inflowFunction;
	private String functionExpression;
	private int userDefinedParameters;

	private PiDiagnostics diagnostics;

	private float[] rainIntensity1;
	private float[] totalPrecipitation1;
	private float[] soilMoistureDeficit;
	private float[] netRain;
	private float[] slopeRunOff;
	private float[] runOffCoefficient;
	private float[] soilRunOff;
	private float[] netRunOff1;
	private float[] uhMultiplier1;
	private float[] uhTime1;
	private float[] uhClarkTime1;
	private float[] uhOrdinate1;
	private float[][] uhOrdinateTable;
	private float[][] uhSlowOrdinateTable;
	private float[] quickRunOff1;
	private float[] slowDelayedFlow1;
	private float[] uhSlowHourOrdinate1;
	private float[] uhSlowOrdinate1;
	private long timeStepsInHour;

	private float[] elevationsIn; // input: CsvFile, user defined
	private float[] stagesIn; // input: CsvFile, user defined
	private float[] storagesIn; // input: CsvFile, user defined
	private float[] elevationsOut; // elevations of extended Table for calculation
	private float[] stagesOut; // stages of extended Table for calculation
	private float[] storagesOut; // storages of extended Table for calculation
	private float[] outflowsOut; // outflows of extended Table for calculation
	private float[] storageDischargeOut; // storagedischarges extended Table for calculation
	float spillwayCd = 0;
	float spillwayLevel = 0;
	float spillwayWidth = 0;
	float spillwaySideslope = 0;
	float gateLevel = 0;
	float gateCc = 0;
	float gateOpening = 0;
	float gateWidth = 0;
	float gateBlockage = 0;

	private float[] storageDischarge;
	private float[] storage;
	private float[] outflow;
	private float[] elevation;
	private float[] area;

	private final int slowHours = 13;
	private final int maxGapLength = 3;

	public static void main(String args[]) throws Exception
	{
		ReservoirModule adapter = new ReservoirModule();
		int returnCode = adapter.run(args);
		if (returnCode != 0)
			throw new Exception("ReservoirModule failed");
	}

	public int run(String[] args)
	{

		rootDir = new File(args[0]);
		String configText = args[1];

		try
		{
			File configFile = FileUtils.getAbsoluteFile(rootDir, configText);
			if (!configFile.exists())
				throw new AdapterException("Configuration file does not exist:" + configFile.getAbsolutePath());

			//**********************************************************************************************
			//****************************** READ XML CONFIG FILE ******************************************
			//**********************************************************************************************
			reservoirConfig = new ReservoirModuleConfiguration(rootDir, configFile);

		}
		catch (Exception e)
		{
			// Diagnostics are only opened after the configuration is read. A configuration failure
			// is therefore logged here and the run returns 1.
			if (getDiagnostics() == null)
			{
				logger.error(e);
				return 1;
			}
			getDiagnostics().error(e);
		}

		//******************************** Open Diagnostic file **************************
		try
		{
			initDiagnosticFile();
		}
		catch (AdapterException e)
		{
			// If the diagnostics file cannot be opened, the run ends with an exception instead of
			// a return code.
			throw new RuntimeException(e);
		}

		//******************************** Read Elevation Storage Table ******************
		prepareInput(reservoirConfig.getInflowFunction());

		//******************************** Read Input Timeseries (from ASCII file) *******
		TimeSeriesArrays inSeries;
		try
		{
			inSeries = readTimeSeries();
		}
		catch (ReservoirModuleException e)
		{
			writeDiagnostics();
			return 1;
		}

		TimeSeriesArray[] arraysToWriter;

		//******************************** Calculate Routing *****************************
		try
		{
			arraysToWriter = calculateRouting(inSeries, reservoirConfig.getReservoirModel().getReservoir().getFunctionType().toString());
		}
		catch (ReservoirModuleException e)
		{
			writeDiagnostics();
			return 1;
		}
		//******************************** Write Output *********************************
		try
		{
				writeToAsciiFile(arraysToWriter);
		}
		catch (AdapterException e)
		{
			writeDiagnostics();
			return 1;
		}

		//******************************** Write Diagnostics *****************************
		try
		{
			writeDiagnostics();
		}
		catch (Exception e)
		{
			// A failure while writing diagnostics goes to the text log only. The run still returns
			// 0.
			writeTextLog(ExceptionUtils.getMessage(e));
		}

		return 0;
	}

	private void initDiagnosticFile() throws AdapterException
	{
		String diagnosticFileText = rootDir + "/" + reservoirConfig.getReservoirModel().getGeneral().getDiagnosticFile().toString();
		File diagnosticFile = new File(diagnosticFileText);
		try
		{
			diagnostics = new PiDiagnostics(diagnosticFile);
		}
		catch (IOException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}

		getDiagnostics().info("Diagnostics opened and ReservoirModule started");

	}

	private void prepareInput(String inflowFunction)
	{
		this.inflowFunction = inflowFunction;

		// Only holbeamInflow and brutonInflow build the elevation-storage table.
		if (inflowFunction.equalsIgnoreCase("holbeamInflow"))
		{
			prepareInputElevationStorage();
		}

		if (inflowFunction.equalsIgnoreCase("brutonInflow"))
		{
			prepareInputElevationStorage();
		}
	}

	private void prepareInputElevationStorage()
	{

		ElevationStorageTableComplexType[] elevationStorageTableIn = reservoirConfig.getElevationComplexTable();
		int elevationStorageTableCount = reservoirConfig.getElevationStorageTableCount();
		float elevationInterval = reservoirConfig.getElevationInterval();
		// Outflow functions are stored before fillOutArrays and calculateOutflow, which read them
		// through the instance fields.
		outflowFunctions = reservoirConfig.getOutflowFunctions();
		inflowFunctions = reservoirConfig.getInflowFunctions();
		inflowFunction = reservoirConfig.getInflowFunction();

		// Store input Elevation Storage table in corresponding float arrays
		fillInArrays(elevationStorageTableIn, elevationStorageTableCount);
		// Copy input table to table used for calculations adn extend it with interval
		fillOutArrays(elevationsIn, elevationInterval);
		// Read constants belonging to used outflow functions
		outFlowFunctionConstants();
		// Calculate outflows for extended table
		outflowsOut = calculateOutflow(elevationsOut);

		getDiagnostics().info("Prepare Input finished");

	}

	private TimeSeriesArrays prepareCatchmentParameters(TimeSeriesArrays readSeries)
			throws ReservoirModuleException
	{
		//******************************** Get rainfall, soil moisture deficit ***********
		TimeSeriesArray PTimeSeriesArray = getTimeSerieArray(readSeries,"P");
		TimeSeriesArray SMDTimeSeriesArray = getTimeSerieArray(readSeries, "SMD");

		float[] rainIntensity = calculateRainIntensity(PTimeSeriesArray);
		timeStepsInHour = timeStepsInHour(PTimeSeriesArray);
		float SMD = calculateSMD(SMDTimeSeriesArray);

		//******************************** Get catchment parameters **********************
		if (Float.isNaN(SMD))
		{
			// With no non-missing soil moisture deficit, 50 is used.
			SMD = 50.0f;
		}

		// Soil moisture factor 330 / (SMD + 1)^0.1. Example: SMD 50 gives 51^0.1 ≈ 1.482, so fSMD
		// ≈ 222.7.
		float fSMD = (float)(330.0 / Math.pow(SMD + 1.0f,0.1));

		double intensity = 0.0;
		float maxRainIntensity = FloatArrayUtils.max(rainIntensity);
		// Peak intensities of 1.4 or less are replaced by 0.1 before the log10 below.
		if (maxRainIntensity > 1.4f)
			intensity = maxRainIntensity;
		else
			intensity = 0.1f;

		// log(x)/log(10) is log10(x). Example: intensity 0.1 gives power ≈ 1.043, lagTime ≈ 11.05,
		// timeToPeak ≈ 8.88 and timeBase ≈ 22.4.
		double power = -0.2516 * (Math.log( intensity ) / Math.log( 10.0 )) + 0.7917;
		double lagTime = Math.pow(10.0, power);
		float timeToPeak = (float)( 0.879 * Math.pow( lagTime, 0.951 ) + 0.25 );
		float timeBase = 2.52f * timeToPeak;
		// Example: fSMD 222.7 with timeToPeak 8.88 gives peakFlow ≈ 0.777.
		float peakFlow = (fSMD / timeToPeak) * 0.031f;
		float recessTime = timeBase - timeToPeak;

		//******************************** Calculate five components of total runoff *****
		float cmtSlope = 0.1134464f;
		float[] netRunOff = calculateBasicRainfallRunoff( PTimeSeriesArray, SMD, cmtSlope );
		calculateUHOrdinates(timeToPeak, recessTime, peakFlow, timeBase, timeStepsInHour, PTimeSeriesArray, netRunOff);
		float[] quickRunOff = calculateQuickRunOff();
		float[] slowDelayedFlow = calculateSlowRainfallRunOff( PTimeSeriesArray, SMD);
		float[] uhSlowOrdinate = interpolateSlowOrdinate(PTimeSeriesArray);
		float[] delayedRunoff = calculateSlowRunOff(slowDelayedFlow, uhSlowOrdinate );
		float[] totalRunOff = calculateTotalRunOff(PTimeSeriesArray, delayedRunoff, quickRunOff);

		//******************************* create arrays for brutonInflow routing **********
		TimeSeriesArray HTimeSeriesArray = getTimeSerieArray(readSeries,"H");
		TimeSeriesArrays brutonInSeries = new TimeSeriesArrays(PTimeSeriesArray);
		brutonInSeries.add(HTimeSeriesArray);

		TimeSeriesArray QTimeSeriesArray = getTimeSerieArray(readSeries,"Q");
		// totalRunOff has 2*size - 1 entries, which is at least the size of the Q series, so every
		// Q index has a value.
		for(int i = 0; i < QTimeSeriesArray.size(); i++)
		{
			QTimeSeriesArray.setValue(i, totalRunOff[i]);
		}
		brutonInSeries.add(QTimeSeriesArray);

		return brutonInSeries;
	}

	private TimeSeriesArrays readTimeSeries()
		throws ReservoirModuleException
	{

		// Open input file (CSV Format) with correct delimeters and missing value;
		String inputDirText = rootDir.toString() + "/" + reservoirConfig.getImportDir();
		File inputDir = new File(inputDirText);

		File[] files = inputDir.listFiles();
		if (files != null && files.length > 0)
		{
			// Only the first entry returned by listFiles is read. File.listFiles guarantees no
			// order, so the import directory should hold just this input file. An empty directory,
			// or a path that is not a directory, is reported as a missing input file.
			File dataInputFile = files[0];

			TimeSeriesArrays readSeries = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
			TimeSeriesArrays inSeries = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);

			String routingMethod = reservoirConfig.getReservoirModel().getReservoir().getFunctionType().toString();

			//******************************* Read Rainfall Runoff Data to Arrays *************
			if (inflowFunction.equalsIgnoreCase("singleInflow"))
			{
				getDiagnostics().error(inflowFunction + " is not supported yet: Exiting");
				throw new ReservoirModuleException(inflowFunction + " is not supported yet: Exiting");
			}

			//******************************* Read Holbeam Inflow Data to Arrays *************
			if (inflowFunction.equalsIgnoreCase("holbeamInflow"))
			{

				try
				{
					readSeries = readReservoirInputHolbeam(dataInputFile);

				}
				catch (AdapterException e)
				{
					throw new RuntimeException(e);
				}

				validTimeSeries(readSeries, "holbeamInflow");
				long timeStepInSeconds = timeStepInSeconds(readSeries);
				// Relies on storagesOut and outflowsOut from prepareInput, so prepareInput must
				// run before readTimeSeries.
				fillStorageDischarge(routingMethod, timeStepInSeconds);
			//******************************** Calculate New Inflow and recessionlines ********
			inSeries = calculateHolbeamInflow(readSeries);
			}

			//******************************* Read Bruton Input Data to Arrays ******************
			else if (inflowFunction.equalsIgnoreCase("brutonInflow"))
			{

				try
				{
					readSeries = readReservoirInputBruton(dataInputFile);
				}
				catch (AdapterException e)
				{
					throw new RuntimeException(e);
				}

				validTimeSeries(readSeries, "brutonInflow");
				long timeStepInSeconds = timeStepInSeconds(readSeries);
				fillStorageDischarge(routingMethod, timeStepInSeconds);
			//******************************** Calculate brutonInflow ********
			inSeries = prepareCatchmentParameters(readSeries);
			}
			getDiagnostics().info("Timeseries read: " + inflowFunction + " is being used as Inflowfunction");

			return inSeries;
		}

		//******************************* if Inputfile can not be found, then exit ********
		else
		{
			getDiagnostics().error("Inputfile can not be found: Exiting");
			throw new ReservoirModuleException("Inputfile can not  be found: Exiting");
		}
	}

	private TimeSeriesArrays calculateHolbeamInflow(TimeSeriesArrays timeSeriesArrays)
	{

		TimeSeriesArray newInFlow = holbeamInflow(timeSeriesArrays);
		TimeSeriesArray inflowWithRecession = holbeamRecessionCurve(newInFlow);

		TimeSeriesArray HTimeSeriesArray = getTimeSerieArray(timeSeriesArrays, "H");
		TimeSeriesArrays holbeamInSeries = new TimeSeriesArrays(inflowWithRecession);
		holbeamInSeries.add(HTimeSeriesArray);

		return holbeamInSeries;
	}

	public PiDiagnostics getDiagnostics()
	{
		return diagnostics;
	}

	private void fillInArrays(ElevationStorageTableComplexType[] elevationStorageTable, int count)
	{
		elevationsIn = new float[count];
		storagesIn = new float[count];
		stagesIn = new float[count];

		for (int i = 0; i < count; i++)
		{
			elevationsIn[i] = elevationStorageTable[i].getElevation();
			storagesIn[i] = elevationStorageTable[i].getStorage();
			stagesIn[i] = elevationStorageTable[i].getStage();
		}
		getDiagnostics().info("Elevation Storage Table read");
	}

	/**
	 * Builds the calculation table from the lowest input elevation upward in steps of interval. A
	 * step that would pass the highest input elevation is not added, so the last row can sit below
	 * it. Example: inputs 10..11.2 with interval 0.5 give rows 10, 10.5 and 11. interval must be
	 * positive, or the loop never ends. elevationsIn must be ascending for the interpolation, and
	 * an empty table throws at elevationsIn[0].
	 */
	private void fillOutArrays(float[] elevationsIn, float interval)
	{

		int index = 0;
		int count = 1;

		float noStorageElevation = elevationsIn[0];
		float maxElevation = elevationsIn[elevationsIn.length - 1];

		// Set values 0 for index 0
		elevationsOut = new float[1];
		// Row 0 always has stage 0 and storage 0, whatever storagesIn[0] holds.
		elevationsOut[index] = noStorageElevation;
		stagesOut = new float[1];
		stagesOut[index] = 0;
		storagesOut = new float[1];
		storagesOut[index] = 0;

		// As long as Adding interval to table --> new row in Table
		// if next elevation added to table is higher than last elevation of (original) input table: done;
		// Done with user defined interval
		while (elevationsOut[index] < maxElevation)
		{
			count = count + 1;
			index = index + 1;
			// count and index are already advanced here, so on break the arrays keep their
			// previous length of count - 1.
			if ((elevationsOut[index - 1] + interval) > maxElevation)
			{
				break;
			}
			elevationsOut = FloatArrayUtils.resize(elevationsOut, count);
			// Each elevation is the previous one plus interval, so float rounding builds up over
			// many rows.
			elevationsOut[index] = elevationsOut[index - 1] + interval;

			stagesOut = FloatArrayUtils.resize(stagesOut, count);
			stagesOut[index] = elevationsOut[index] - noStorageElevation;

			storagesOut = FloatArrayUtils.resize(storagesOut, count);
			storagesOut[index] = FloatArrayUtils.getInterpolatedValueY(elevationsIn, storagesIn, elevationsOut[index]);
		}
		getDiagnostics().info("Elevation Storage Table extended");
	}

	private void outFlowFunctionConstants()
	{

		int spillwayFunctionIndex = getOutflowMethodIndex("spillway");
		int gateFunctionIndex = getOutflowMethodIndex("gate");
		String coefficient = "";
		int userDefinedFunctionIndex = getOutflowMethodIndex("UserDefinedFunction");

		if (spillwayFunctionIndex >= 0)
		{
			int count = outflowFunctions[spillwayFunctionIndex].getCoefficientCount();
			for (int i = 0; i < count; i++)
			{
				coefficient = outflowFunctions[spillwayFunctionIndex].getCoefficient(i).getCoefficientType().toString();
				if (coefficient.equalsIgnoreCase("spillwayCd"))
				{
					spillwayCd = outflowFunctions[spillwayFunctionIndex].getCoefficient(i).getValue();
				}
				else if (coefficient.equalsIgnoreCase("spillwayLevel"))
				{
					spillwayLevel = outflowFunctions[spillwayFunctionIndex].getCoefficient(i).getValue();
				}
				else if (coefficient.equalsIgnoreCase("spillwayWidth"))
				{
					spillwayWidth = outflowFunctions[spillwayFunctionIndex].getCoefficient(i).getValue();
				}
				else if (coefficient.equalsIgnoreCase("spillwaySideslope"))
				{
					spillwaySideslope = outflowFunctions[spillwayFunctionIndex].getCoefficient(i).getValue();
				}
			}
		}
		if (gateFunctionIndex >= 0)
		{
			int count = outflowFunctions[gateFunctionIndex].getCoefficientCount();
			for (int i = 0; i < count; i++)
			{
				coefficient = outflowFunctions[gateFunctionIndex].getCoefficient(i).getCoefficientType().toString();
				if (coefficient.equalsIgnoreCase("gateLevel"))
				{
					gateLevel = outflowFunctions[gateFunctionIndex].getCoefficient(i).getValue();
				}
				else if (coefficient.equalsIgnoreCase("gateCc"))
				{
					gateCc = outflowFunctions[gateFunctionIndex].getCoefficient(i).getValue();
				}
				else if (coefficient.equalsIgnoreCase("gateOpening"))
				{
					gateOpening = outflowFunctions[gateFunctionIndex].getCoefficient(i).getValue();
				}
				else if (coefficient.equalsIgnoreCase("gateWidth"))
				{
					gateWidth = outflowFunctions[gateFunctionIndex].getCoefficient(i).getValue();
				}
				else if (coefficient.equalsIgnoreCase("gateBlockage"))
				{
					gateBlockage = outflowFunctions[gateFunctionIndex].getCoefficient(i).getValue();
				}
			}
		}

		if (userDefinedFunctionIndex >= 0)
		{
			functionExpression = outflowFunctions[userDefinedFunctionIndex].getUserDefinedFunction();
			if (functionExpression != null)
			{
				userDefinedParameters = userDefinedParameters(functionExpression);
			}
		}
		getDiagnostics().info("Outflowfunction constants read");
	}

	private int getOutflowMethodIndex(String method)
	{

		int index = -1;

		for (int i = 0; i < outflowFunctions.length; i++)
		{
			if (outflowFunctions[i].getUserDefinedFunction() != null)
			{
				if (method.equalsIgnoreCase("UserDefinedFunction"))
				{
					return i;
				}
			}
			else
			{
				if (outflowFunctions[i].getOutflow().toString().equalsIgnoreCase(method))
				{
					return i;
				}
			}
		}

		return index;
	}

	private float outflowFromSpillway(float reservoirLevel, float spillwayCoefficientOfDischarge, float spillwayLevel, float spillwayWidth, float spillwaySideslope)
	{

		double rsl = reservoirLevel;
		double spl = spillwayLevel;

		// Below the spillway crest there is no flow, and the fractional power never sees a
		// negative head.
		if (rsl < spl)
		{
			return 0;
		}

		float root2g = (float) Math.sqrt(2 * 9.81f);
		double power = (3.0 / 2.0);
		float factor = (2f / 3f);
		// Weir flow 2/3 * Cd * sqrt(2g) * B * H^1.5, with B widened by sideslope * H. Example: Cd
		// 0.6, B 10, sideslope 0 and H 1 give about 17.7.
		float hPower = (float) Math.pow((rsl - spl), power);

		float EffectiveSpillwayWidth = spillwayWidth + (reservoirLevel - spillwayLevel) * spillwaySideslope;
		float value = factor * spillwayCoefficientOfDischarge * root2g * EffectiveSpillwayWidth * hPower;

		return value;
	}

	private float outflowFromGate(float reservoirLevel, float gateCc, float blockageRatio, float gateWidth, float gateOpening, float gateLevel)
	{

		double rsl = reservoirLevel;
		double gl = gateLevel;

		if (rsl < gl) // prevent calculations below gateLevel
		{
			return 0;
		}

		// At the gate level itself the head is 0. The float ratio in coefficientOfDischarge then
		// becomes infinite, so Cd and the flow come out as 0 rather than throwing, as long as Cc *
		// opening is above 0.
		float gateCoefficientOfDischarge = coefficientOfDischarge(gateCc, gateOpening, reservoirLevel, gateLevel);
		float root = (float) Math.sqrt(2 * 9.81f * (rsl - gl));
		// Blockage is a percentage. Example: Cc 0.6, opening 0.5, head 2, width 1 and blockage 0
		// give Cd ≈ 0.560 and a flow of about 1.75.
		float value = (1 - (blockageRatio / 100)) * gateWidth * gateCoefficientOfDischarge * gateOpening * root;

		return value;
	}

	private float outflowFromUserDefined(float reservoirLevel, float reservoirArea, String expression)
	{

		// Create extension of jep (jepPlus) and parse expression
		JEP function = new JepPlus();
		function.addStandardFunctions();
		function.addVariable("ReservoirLevel", reservoirLevel);
		function.addVariable("ReservoirArea", reservoirArea);
		function.parseExpression(expression);
		return ((float) function.getValue());
	}

	private float coefficientOfDischarge(float gateCc, float gateOpening, float reservoirLevel, float culvertInvert)
	{

		// Contraction correction 1 + Cc * opening / head under the square root.
		double denominator = (1 + ((gateCc * gateOpening) / (reservoirLevel - culvertInvert)));
		float value = (gateCc / (float) Math.sqrt(denominator));
		return value;
	}

	private int userDefinedParameters(String functionExpression)
	{

		int parameters = 0;
		int rslFound = functionExpression.indexOf("ReservoirLevel");
		int rsaFound = functionExpression.indexOf("ReservoirArea");

		// Result codes: 1 means ReservoirLevel only, 2 ReservoirArea only, 3 both, 0 neither.
		if ((rslFound >= 0) && (rsaFound == -1))
		{
			parameters = 1;
		}
		else if ((rsaFound >= 0) && (rslFound == -1))
		{
			parameters = 2;
		}
		else if ((rslFound >= 0) && (rsaFound >= 0))
		{
			parameters = 3;
		}

		return parameters;
	}

	private float[] calculateOutflow(float[] elevationsOut)

	{

		int noUserDefinedParMsgCount = 0;
		int reservoirLevelMsgCount = 0;
		int reservoirAreaMsgCount = 0;
		int reservoirLevelAreaMsgCount = 0;

		float[] outflowsOut = new float[elevationsOut.length];

		// Each row sums spillway, gate and user-defined flow. Each part counts only when the level
		// lies in its configured range.
		for (int i = 0; i < elevationsOut.length; i++)
		{
			float reservoirLevel = elevationsOut[i];
			boolean useSpillway = useOutflowMethod(reservoirLevel, "spillway");
			boolean useGate = useOutflowMethod(reservoirLevel, "gate");
			boolean useUserDefined = useOutflowMethod(reservoirLevel, "userdefinedfunction");
			float outFlowSpillway = 0;
			float outFlowGate = 0;
			float outFlowUserDefined = 0;

			if (useSpillway)
			{
				outFlowSpillway = outflowFromSpillway(reservoirLevel, spillwayCd, spillwayLevel, spillwayWidth, spillwaySideslope);
			}

			if (useGate)
			{
				outFlowGate = outflowFromGate(reservoirLevel, gateCc, gateBlockage, gateWidth, gateOpening, gateLevel);
			}

			if (useUserDefined)
			{
				switch (userDefinedParameters)
				{

				// The message counters make each message appear once per call, not once per row.
				case 0: if (noUserDefinedParMsgCount < 1)
				{
					getDiagnostics().info("No User Defined Parameters");
				}
				noUserDefinedParMsgCount++;
				break;

				case 1: if (reservoirLevelMsgCount < 1)
				{

					getDiagnostics().info("User Defined Parameter: ReservoirLevel found in User Defined Function.");
				}
				reservoirLevelMsgCount++;

				int m = outflowFunctions.length;

				for (int j = 0; j < m; j++)
				{
					if (outflowFunctions[j].getUserDefinedFunction() != null)
					{
						float limitLower = outflowFunctions[j].getLimitLower();
						float limitUpper = outflowFunctions[j].getLimitUpper();

						if ((reservoirLevel >= limitLower) && (reservoirLevel < limitUpper))
						{
							// Sums every user-defined function whose range holds the level, with
							// ReservoirArea passed as 0.
							outFlowUserDefined += outflowFromUserDefined(reservoirLevel, 0, outflowFunctions[j].getUserDefinedFunction());
						}
					}
				}
				break;

				case 2: if (reservoirAreaMsgCount < 1)
				{

					getDiagnostics().info("User Defined Parameter: ReservoirArea found in User Defined Function");
				}
				reservoirAreaMsgCount++;
				break;

				case 3: if (reservoirLevelAreaMsgCount < 1)
				{

					getDiagnostics().info("User Defined Parameters: ReservoirLevel and ReservoirArea found in User Defined Function");
				}
				reservoirLevelAreaMsgCount++;
				break;
				}
			}
			outflowsOut[i] = (outFlowSpillway + outFlowGate + outFlowUserDefined);
		}
		getDiagnostics().info("Outflows added to Elevation Storage Table");
		return outflowsOut;
	}

	private String getUserDefinedExpression(float reservoirLevel)
	{

		String userDefinedExpression = new String();
		int n = outflowFunctions.length;

		for (int i = 0; i < n; i++)
		{

			if (outflowFunctions[i].getUserDefinedFunction() != null)
			{
				float limitLower = outflowFunctions[i].getLimitLower();
				float limitUpper = outflowFunctions[i].getLimitUpper();

				// Returns the first expression whose range holds the level, or an empty string
				// when none does.
				if ((reservoirLevel >= limitLower) && (reservoirLevel < limitUpper))
				{
					userDefinedExpression = outflowFunctions[i].getUserDefinedFunction();
					return userDefinedExpression;
				}
			}
		}
		return userDefinedExpression;
	}

	private boolean useOutflowMethod(float reservoirLevel, String method)
	{

		boolean useMethod = false;
		float limitLower = 0;
		float limitUpper = 0;

		for (int i = 0; i < outflowFunctions.length; i++)
		{
			if (method.equalsIgnoreCase("userdefinedfunction"))
			{
				if (outflowFunctions[i].getUserDefinedFunction() != null)
				{
					limitLower = outflowFunctions[i].getLimitLower();
					limitUpper = outflowFunctions[i].getLimitUpper();

					// Ranges are half-open: a level equal to limitUpper falls outside.
					if ((reservoirLevel >= limitLower) && (reservoirLevel < limitUpper))
					{
						useMethod = true;
						return useMethod;
					}
				}
			}
			else if (outflowFunctions[i].getOutflow() != null)
			{
				if (outflowFunctions[i].getOutflow().toString().equalsIgnoreCase(method))
				{
					limitLower = outflowFunctions[i].getLimitLower();
					limitUpper = outflowFunctions[i].getLimitUpper();

					if ((reservoirLevel >= limitLower) && (reservoirLevel < limitUpper))
					{
						useMethod = true;
						return useMethod;
					}
				}
			}
		}
		return useMethod;
	}

	private TimeSeriesArrays readReservoirInputHolbeam(File inputFile) throws AdapterException
	{

		// columns to read from CSV
		int[] columnIndices = new int[4];
		String[] paramterIds = new String[4];
		String[] locationIds = new String[4];
		TimeSeriesArray[] arrays;
		TimeStep timeStep;

		columnIndices[0] = 1;
		columnIndices[1] = 2;
		columnIndices[2] = 3;
		columnIndices[3] = 4;

		paramterIds[0] = "Q";
		paramterIds[1] = "P";
		paramterIds[2] = "H";
		paramterIds[3] = "CWI";

		locationIds[0] = "location1";
		locationIds[1] = "location2";
		locationIds[2] = "location3";
		locationIds[3] = "location4";

		// Create new arrays to fill
		arrays = new TimeSeriesArray[columnIndices.length];
		TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, arrays.length);

		// Create as many "arrays" as you want to read
		for (int i = 0; i < columnIndices.length; i++)
		{
			arrays[i] = new TimeSeriesArray(new TextHeader(String.valueOf(i)), IrregularTimeStep.INSTANCE, 0);
		}
		try
		{
			final CommonReader csvReader = new CommonReader(inputFile);
			try
			{
				// Column 0 holds the timestamp. The value columns are tab separated and read in
				// the order of columnIndices.
				csvReader.setDateTimeColumnIndex(0);
				csvReader.setDateTimeFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
				csvReader.setColumnSeparatorChar('\t');
				csvReader.setMissingValue(reservoirConfig.getMissingValue());
				csvReader.read(arrays, columnIndices);
			}
			finally
			{
				csvReader.close();
			}

			// Add arrays to set of time series at correct location in list of time series

			for (int i = 0; i < arrays.length; i++)
			{
				String parameterId = paramterIds[i];
				String locationId = locationIds[i];
				// Each column gets its own time step, taken from its first two rows. With fewer
				// than two rows it is irregular.
				TimeSeriesArray array = arrays[i];
				if (array.size() > 1)
				{
					final long startTime = array.getTime(0);
					final long secondTime = array.getTime(1);
					timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(secondTime - startTime, startTime);
				}
				else
				{
					timeStep = IrregularTimeStep.INSTANCE;
				}
				final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
				header.setParameterType(ParameterType.INSTANTANEOUS);
				header.setLocationId(locationId);
				header.setParameterId(parameterId);
				header.setTimeStep(timeStep);
				timeSeriesArrays.add(new TimeSeriesArray(header, arrays[i]));
			}
		}
		catch (IOException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}
		catch (ParseException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}

		return timeSeriesArrays;
	}

	private TimeSeriesArrays readReservoirInputBruton(File inputFile) throws AdapterException
	{

		// columns to read from CSV
		Period arrayPeriod = null;
		int arrayLength = 0;
		TimeStep timeStep = null;
		int[] columnIndices = new int[3];
		String[] paramterIds = new String[3];
		String[] locationIds = new String[3];
		TimeSeriesArray[] arrays;

		columnIndices[0] = 1;
		columnIndices[1] = 2;
		columnIndices[2] = 3;

		paramterIds[0] = "P";
		paramterIds[1] = "H";
		paramterIds[2] = "SMD";

		locationIds[0] = "location1"; // Rainfall
		locationIds[1] = "location2"; // ReservoirLevel
		locationIds[2] = "location3"; // SoilMoistureDeficit

		// Create new arrays to fill
		arrays = new TimeSeriesArray[columnIndices.length];
		TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, arrays.length);

		// Create as many "arrays" as you want to read
		for (int i = 0; i < columnIndices.length; i++)
		{
			arrays[i] = new TimeSeriesArray(new TextHeader(String.valueOf(i)), IrregularTimeStep.INSTANCE, 0);
		}
		try
		{
			final CommonReader csvReader = new CommonReader(inputFile);
			try
			{
				csvReader.setDateTimeColumnIndex(0);
				csvReader.setDateTimeFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
				csvReader.setColumnSeparatorChar('\t');
				csvReader.setMissingValue(reservoirConfig.getMissingValue());
				csvReader.read(arrays, columnIndices);
			}
			finally
			{
				csvReader.close();
			}

			// Add arrays to set of time series at correct location in list of time series

			for (int i = 0; i < arrays.length; i++)
			{
				String parameterId = paramterIds[i];
				String locationId = locationIds[i];
				TimeSeriesArray array = arrays[i];
				if (array.size() > 1)
				{
					final long startTime = array.getTime(0);
					final long secondTime = array.getTime(1);
					timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(secondTime - startTime, startTime);
				}
				else
				{
					timeStep = IrregularTimeStep.INSTANCE;
				}
				final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
				header.setParameterType(ParameterType.INSTANTANEOUS);
				header.setLocationId(locationId);
				header.setParameterId(parameterId);
				header.setTimeStep(timeStep);
				timeSeriesArrays.add(new TimeSeriesArray(header, arrays[i]));
				arrayPeriod = array.getPeriod();
				arrayLength = array.size();
			}

			final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
			header.setParameterType(ParameterType.INSTANTANEOUS);
			header.setLocationId("location4");
			header.setParameterId("Q");

			header.setTimeStep(timeStep);
			// Q takes its times from the SMD series. Its values are replaced with total runoff in
			// prepareCatchmentParameters.
			TimeSeriesArray QTimeSeriesFloatArray = getTimeSerieArray(timeSeriesArrays,"SMD");
			timeSeriesArrays.add(new TimeSeriesArray(header, QTimeSeriesFloatArray));

		}
		catch (IOException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}
		catch (ParseException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}

		return timeSeriesArrays;
	}

	private float holbeamInflowFactor(float rainIntensityValue, float cwiValue, float rainIntensityThreshold, float cwiThreshold)
	{

		float factor = 1.25f; // Standard factor P < threshold and CWI < threshold

		// The rain threshold is checked first. Once rain reaches it, the factor is 1.45 whatever
		// the CWI.
		if (rainIntensityValue >= rainIntensityThreshold)
		{
			factor = 1.45f; // if P >= threshold
		}
		else if (cwiValue >= cwiThreshold)
		{
			factor = 1.35f; // if P < threshold and CWI >= threshold
		}
		return factor;
	}

	private TimeSeriesArray calculateNewInflow(TimeSeriesArray inflow, float factor)
	{

		TimeSeriesArray newInflow = new TimeSeriesArray(inflow);

		for (int i = 0; i < inflow.size(); i++)
		{
			// Missing values stay NaN after the multiplication.
			newInflow.setValue(i, inflow.getValue(i) * factor);
		}
		return newInflow;
	}

	private TimeSeriesArray holbeamInflow(TimeSeriesArrays timeSeriesArrays)
	{

		// The inflow configuration must define rainIntensity, cwiThreshold, qThreshold, kSlow and
		// kQuick. getInflowCoefficient returns -1 for a name it cannot find.
		int rainIntensityCoefficient = getInflowCoefficient("rainIntensity");
		float PThreshold = inflowFunctions.getCoefficient(rainIntensityCoefficient).getValue();
		int cwiThresholdCoefficient = getInflowCoefficient("cwiThreshold");
		float cwiThreshold = inflowFunctions.getCoefficient(cwiThresholdCoefficient).getValue();

		TimeSeriesArray PTimeSeriesArray = getTimeSerieArray(timeSeriesArrays,"P");
		TimeSeriesArray CWITimeSeriesArray = getTimeSerieArray(timeSeriesArrays,"CWI");
		TimeSeriesArray QTimeSeriesArray = getTimeSerieArray(timeSeriesArrays,"Q");

		float Pmax = PTimeSeriesArray.getMaxReliableOrDoubtful();
		if (Float.isNaN(Pmax))
		{
			Pmax = 0.0f; // no max Rainfall found in Input time series; make its 0.0
		}

		// no CWI found in timeseries: take figure of 120
		int firstNonMissing = CWITimeSeriesArray.indexOfNonMissing(0);
		float CWI = 120.0f;
		if (firstNonMissing != -1)
		{
			// The mean over a single entry, which is the first non-missing CWI.
			CWI = CWITimeSeriesArray.getMeanFloatValue(firstNonMissing, 1);
		}

		float factor = holbeamInflowFactor(Pmax, CWI, PThreshold, cwiThreshold);
		return calculateNewInflow(QTimeSeriesArray, factor);
	}

	private int getInflowCoefficient(String coefficient)
	{

		int coefficientId = -1;

		for (int i = 0; i < inflowFunctions.getCoefficientCount(); i++)
		{
			if (inflowFunctions.getCoefficient(i).getCoefficientType().toString().equalsIgnoreCase(coefficient))
			{
				coefficientId = i;
				break;
			}
		}

		return coefficientId;
	}

	private TimeSeriesArray holbeamRecessionCurve(TimeSeriesArray inflow)
	{

		int qThresholdCoefficient = getInflowCoefficient("qThreshold");
		float qThreshold = inflowFunctions.getCoefficient(qThresholdCoefficient).getValue();
		int kSlowCoefficient = getInflowCoefficient("kSlow");
		float kSlow = inflowFunctions.getCoefficient(kSlowCoefficient).getValue();
		int kQuickCoefficient = getInflowCoefficient("kQuick");
		float kQuick = inflowFunctions.getCoefficient(kQuickCoefficient).getValue();
		int lastIndex = inflow.lastIndexOfReliableOrDoubtful();
		TimeSeriesArray inflowWithRecession = new TimeSeriesArray(inflow);

		// When the last reliable or doubtful value is the final entry, there is nothing to extend.
		if (inflow.size() == lastIndex + 1)
		{
			return inflowWithRecession;
		}

		// Extends the inflow beyond its last reliable value. Each step decays the previous one,
		// using kQuick at or above qThreshold and kSlow below it.
		for (int i = lastIndex + 1; i < inflow.size(); i++)
		{

			float value = Float.NaN;

			if (inflowWithRecession.getValue(i - 1) >= qThreshold)
			{ // apply quick rescession limb
				value = recessionInflowValue(inflowWithRecession.getValue(i - 1), kQuick);
				inflowWithRecession.setValue(i, value);

			}
			else
			{
				value = recessionInflowValue(inflowWithRecession.getValue(i - 1), kSlow);
				inflowWithRecession.setValue(i, value);

			}
		}
		return inflowWithRecession;

	}

	private float recessionInflowValue(float previousInflow, float kValue)
	{

		JEP function = new JepPlus();
		function.addStandardFunctions();
		function.addVariable("previousInflow", previousInflow);
		function.addVariable("kValue", kValue);
		// Exponential decay. Example: k = 10 gives a factor of e^-0.1 ≈ 0.905, so 100 becomes
		// about 90.5.
		function.parseExpression("previousInflow * exp(-1/kValue)");
		return ((float) function.getValue());
	}

	private TimeSeriesArray[] holbeamRouting(TimeSeriesArrays holbeamInSeries)
	{

		TimeSeriesArray[] arraysToWriter;

		TimeSeriesArray inflows = getTimeSerieArray(holbeamInSeries, "Q");
		TimeSeriesArray observedLevels = getTimeSerieArray(holbeamInSeries, "H");

		// create output variables (of equal length of input)
		int size = inflows.size();
		storageDischarge = new float[size];
		storage = new float[size];
		outflow = new float[size];
		elevation = new float[size];
		area = new float[size];

		// When the first observed level is NaN or H is absent, routing starts from the lowest
		// table elevation.
		float h0 = elevationsIn[0]; // default h0 value
		if (observedLevels != null && !Float.isNaN(observedLevels.getValue(0)))
		{
			h0 = observedLevels.getValue(0);
		}

		// getUpperValue and getLowerValue need h0 inside the range of elevationsOut. Below the
		// first row the lower index becomes -1, and above the last row the upper index runs past
		// the end. Both throw ArrayIndexOutOfBoundsException.
		float qUpper = getUpperValue(elevationsOut, outflowsOut, h0); // Upper Q
		float qLower = getLowerValue(elevationsOut, outflowsOut, h0); // Lower Q

		float hUpper = getUpperValue(elevationsOut, elevationsOut, h0);
		float hLower = getLowerValue(elevationsOut, elevationsOut, h0);
		float hT = FloatArrayUtils.getInterpolatedValueY(elevationsOut, elevationsOut, h0); // start level

		float qLow = FloatArrayUtils.getInterpolatedValueY(elevationsOut, outflowsOut, h0);

		boolean arrayInitialized = false;

		outflow[0] = Float.NaN;
		storage[0] = Float.NaN;
		storageDischarge[0] = Float.NaN;
		elevation[0] = Float.NaN;

		for (int i = 1; i < inflows.size(); i++)
		{
			// A step is left NaN while the inflow before it is missing. The first step after a
			// non-missing inflow runs the one-time initialisation of step i-1 below.
			if (Float.isNaN(inflows.getValue(i - 1)))
			{
				storageDischarge[i] = Float.NaN;
				storage[i] = Float.NaN;
				outflow[i] = Float.NaN;
				elevation[i] = Float.NaN;
			}
			else
			{
				if (!arrayInitialized)
				{
					// RESET THE VALUES!;
					outflow[i - 1] = (hUpper == hLower) ? qLow : qLow + (((qUpper - qLower) / (hUpper - hLower)) * (hT - h0));
					storage[i - 1] = FloatArrayUtils.getInterpolatedValueY(elevationsOut, storagesOut, h0);
					storageDischarge[i - 1] = FloatArrayUtils.getInterpolatedValueY(elevationsOut, storageDischargeOut, h0);
					elevation[i - 1] = hT;
					arrayInitialized = true;
				}
				float searchValue;
				// If the previous outflow is missing, the step restarts from the mean inflow alone
				// and drops the earlier storage term.
				if (Float.isNaN(outflow[i - 1])) // in case of missing value at t(n-1)
				{
					searchValue = ((inflows.getValue(i) + inflows.getValue(i - 1)) / 2);
					storageDischarge[i] = ((inflows.getValue(i) + inflows.getValue(i - 1)) / 2);
				}
				else
				{
					// Holbeam balance: S/dt + O/2 at step i equals the previous value plus the
					// mean of the two inflows minus the previous outflow. Example: 4 + (6 + 8)/2 -
					// 4 = 7.
					searchValue = (storageDischarge[i - 1] + ((inflows.getValue(i) + inflows.getValue(i - 1)) / 2) - outflow[i - 1]);
					storageDischarge[i] = storageDischarge[i - 1] + ((inflows.getValue(i) + inflows.getValue(i - 1)) / 2) - outflow[i - 1];
				}
				// These reverse lookups interpolate on storageDischargeOut as the x axis. That
				// only gives one answer while storageDischargeOut rises with elevation, that is,
				// while storages and outflows never decrease up the table.
				storage[i] = FloatArrayUtils.getInterpolatedValueY(storageDischargeOut, storagesOut, searchValue);
				outflow[i] = FloatArrayUtils.getInterpolatedValueY(storageDischargeOut, outflowsOut, searchValue);
				elevation[i] = FloatArrayUtils.getInterpolatedValueY(storageDischargeOut, elevationsOut, searchValue);
			}
		}

		printHolbeam(inflows);

		TimeSeriesArray outflowTimeSeriesFloatArray = createOutputTimeSeriesArray(inflows, outflow);
		TimeSeriesArray reservoirLevelTimeSeriesFloatArray = createOutputTimeSeriesArray(inflows, elevation);

		arraysToWriter = generateEmptyArrays(inflows, 3);
		// This order must match the Qout, Hres and Qin columns written by writeHeaderLine2.
		arraysToWriter[0] = outflowTimeSeriesFloatArray;
		arraysToWriter[1] = reservoirLevelTimeSeriesFloatArray;
		arraysToWriter[2] = inflows;

		return arraysToWriter;
	}

	private TimeSeriesArray[] levelPoolRouting(TimeSeriesArrays levelPoolInSeries)
	{

		TimeSeriesArray[] arraysToWriter;

		TimeSeriesArray inflows = getTimeSerieArray(levelPoolInSeries, "Q");
		TimeSeriesArray elevations = getTimeSerieArray(levelPoolInSeries, "H");

		// create output variables (of equal length of input)
		int size = inflows.size();
		storageDischarge = new float[size];
		storage = new float[size];

		outflow = new float[size];

		elevation = new float[size];

		float[] levelPoolK = new float[size];

		// for t = 0 StorageDischarges
		elevation[0] = elevations.getValue(0);

		// At t = 0 the first observed level sets the storage-discharge, and the outflow comes from
		// the table at that value.
		storageDischarge[0] = FloatArrayUtils.getInterpolatedValueY(elevationsOut, storageDischargeOut, elevation[0]);
		outflow[0] = FloatArrayUtils.getInterpolatedValueY(storageDischargeOut, outflowsOut, storageDischarge[0]);
		levelPoolK[0] = storageDischarge[0] - 2 * outflow[0];
		storage[0] = FloatArrayUtils.getInterpolatedValueY(elevationsOut, storagesOut, elevation[0]);
		float searchValue = 0;

		for (int i = 0; i < inflows.size() - 1; i++)
		{
			// Level-pool balance: (I_i + I_i+1) + (2S_i/dt - O_i) gives 2S/dt + O at step i+1.
			// Example: inflows 3 and 5 with K = 0 give 8, which is then looked up in
			// storageDischargeOut.
			storageDischarge[i + 1] = (inflows.getValue(i) + inflows.getValue(i + 1)) + levelPoolK[i];
			searchValue = (inflows.getValue(i) + inflows.getValue(i + 1)) + levelPoolK[i];
			// Only the lookup value is clamped at 0. storageDischarge[i+1] keeps the unclamped
			// sum, and K at line 1234 is built from that.
			if (searchValue < 0)
			{
				searchValue = 0;
			}
			outflow[i + 1] = FloatArrayUtils.getInterpolatedValueY(storageDischargeOut, outflowsOut, searchValue);
			elevation[i + 1] = FloatArrayUtils.getInterpolatedValueY(storageDischargeOut, elevationsOut, searchValue);
			levelPoolK[i + 1] = storageDischarge[i + 1] - 2 * outflow[i + 1];
			storage[i + 1] = FloatArrayUtils.getInterpolatedValueY(elevationsOut, storagesOut, elevation[i + 1]);
		}

		printLevelPool(inflows, levelPoolK);

		TimeSeriesArray outflowTimeSeriesFloatArray = createOutputTimeSeriesArray(inflows, outflow);
		TimeSeriesArray reservoirLevelTimeSeriesFloatArray = createOutputTimeSeriesArray(inflows, elevation);

		arraysToWriter = generateEmptyArrays(inflows, 3);
		// Same column order as the header: outflow, level, inflow.
		arraysToWriter[0] = outflowTimeSeriesFloatArray;
		arraysToWriter[1] = reservoirLevelTimeSeriesFloatArray;
		arraysToWriter[2] = inflows;

		return arraysToWriter;
	}

	private float getUpperValue(float[] searchArray, float[] valueArray, float searchValue)
	{

		// Arrays.binarySearch needs searchArray in ascending order. An exact hit returns that row;
		// otherwise the row at the insertion point is the first one above searchValue. Example:
		// searching [10, 10.5, 11] for 10.7 gives insertion point 2, so the upper value is 11.
		int index = Arrays.binarySearch(searchArray, searchValue);

		if (index >= 0)
		{
			return valueArray[index];
		}
		else
		{
			int insertionPoint = -(index + 1);
			int upperIndex = insertionPoint;
			return valueArray[upperIndex];
		}
	}

	private float getLowerValue(float[] searchArray, float[] valueArray, float searchValue)
	{

		int index = Arrays.binarySearch(searchArray, searchValue);
		if (index >= 0)
		{
			return valueArray[index];
		}
		else
		{
			int insertionPoint = -(index + 1);
			// The row just below the insertion point. For 10.7 in [10, 10.5, 11] that is 10.5. An
			// exact hit returns the same row as getUpperValue.
			int lowerIndex = insertionPoint - 1;
			return valueArray[lowerIndex];
		}
	}

	private void writeToAsciiFile(TimeSeriesArray[] arraysToWrite)
			throws AdapterException
	{
		// Create output file (CSV format) for timeseries
		String outputFileText = rootDir + "/" + reservoirConfig.getExportDir() + "/reservoir_output.txt";
		File outputFile = new File(outputFileText);

		// Use CsvTimeSeriesWriter to write the time series
		try
		{
			CsvTimeSeriesWriter writer = new CsvTimeSeriesWriter(outputFile);
			try
			{
				writer.setColumnSeparatorChar('\t');
				writer.setMissingValueText(String.valueOf(reservoirConfig.getMissingValue()));
				writer.setTimeFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
				writer.setTimePrinted(true);
				String headerLine1 = writeHeaderLine1();
				String headerLine2 = writeHeaderLine2();
				// Both header lines go out before any data rows.
				writer.println(headerLine1);
				writer.println(headerLine2);
				writer.write(arraysToWrite);
			}
			finally
			{
				//close writer
				writer.close();
			}
		}
		catch (IOException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}

		getDiagnostics().info("Output data written to: " + outputFile);
	}

	private TimeSeriesArray createOutputTimeSeriesArray(TimeSeriesArray srcDateArray, float[] srcValues)
	{
		TimeSeriesArray array = new TimeSeriesArray(srcDateArray);
		for (int i = 0; i < array.size(); i++)
		{
			// srcValues must have at least as many entries as the template series.
			array.setValue(i, srcValues[i]);
		}
		return array;
	}

	private TimeSeriesArray[] generateEmptyArrays(TimeSeriesArray array, int nSeries)
	{
		TimeSeriesArray[] arrays = new TimeSeriesArray[nSeries];
		for (int i = 0; i < arrays.length; i++)
		{
			// Each placeholder holds every time of the template, marked missing.
			arrays[i] = new TimeSeriesArray(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE, array.size());
			int n = array.size();
			for (int j = 0; j < n; j++)
				arrays[i].putOriginalMissingValue(array.getTime(j));
		}
		return arrays;
	}

	private String writeHeaderLine1()
	{

		StringBuffer locationString = new StringBuffer();
		String colSep = TextUtils.string('\t', 1);
		locationString.append("#Locations:" + colSep + "<dam>" + colSep + "<dam>" + colSep + "<dam>");

		return locationString.toString();
	}

	private String writeHeaderLine2()
	{

		StringBuffer parameterString = new StringBuffer();
		String colSep = TextUtils.string('\t', 1);
		parameterString.append("#Date Column:" + colSep + "<Qout>" + colSep + "<Hres>" + colSep + "<Qin>");

		return parameterString.toString();

	}

	private TimeSeriesArray getTimeSerieArray(TimeSeriesArrays seriesIn, String parameterId)
	{

		TimeSeriesArray timeSeriesArray = null;

		for (int i = 0; i < seriesIn.size(); i++)
		{
			timeSeriesArray = seriesIn.get(i);
			TimeSeriesHeader header = timeSeriesArray.getHeader();

			// The parameter id is matched ignoring case. The first match is returned, and null
			// when none matches.
			if (header.getParameterId().equalsIgnoreCase(parameterId))
			{
				return timeSeriesArray;
			}
		}

		return null;
	}

	public int writeDiagnostics()
	{
		int returnLevel = 0;
		try
		{
			diagnostics.write();
		}
		catch (IOException e)
		{
			writeTextLog(ExceptionUtils.getMessage(e));
			returnLevel = 1;
		}

		return returnLevel;
	}

	public void writeTextLog(String exception)
	{
		File logFile = new File(rootDir, "ReservoirModule.log");
		BufferedWriter writer;
		try
		{
			// FileWriter replaces any earlier log, so only the latest message remains.
			writer = new BufferedWriter(new FileWriter(logFile));
			try
			{
				writer.write(exception);
			}
			finally
			{
				writer.close();
			}
		}
		catch (IOException e)
		{
			// ignore, to prevent infinite handling
		}
	}

	private void validTimeSeries(TimeSeriesArrays inSeries, String method)
			throws ReservoirModuleException
	{

		if (method.equalsIgnoreCase("holbeamInflow"))
		{
			TimeSeriesArray array = getTimeSerieArray(inSeries, "Q");
			detectGap(array);

			if (array.isCompletelyMissing())
			{
				getDiagnostics().error("Inflow (Q) time series is completely missing: Exiting.");
				throw new ReservoirModuleException("Inflow (Q) time series is completely missing.");
			}

			array = getTimeSerieArray(inSeries, "P");
			if (array.isCompletelyMissing())
			{
				getDiagnostics().info("No precipitation data found.");
			}
			array = getTimeSerieArray(inSeries, "H");
			if (array.isCompletelyMissing())
			{
				getDiagnostics().info("No waterlevel data found, assuming reservoir starts empty.");
			}
			array = getTimeSerieArray(inSeries, "CWI");
			if (array.isCompletelyMissing())
			{
				getDiagnostics().info("No CWI data found, default value of 120 will be used.");
			}

		}
		else if (method.equalsIgnoreCase("brutonInflow"))
		{
			TimeSeriesArray array = getTimeSerieArray(inSeries, "SMD");
			detectGap(array);
		}
	}

	private TimeSeriesArray[] calculateRouting(TimeSeriesArrays inSeries, String method)
			throws ReservoirModuleException
	{

		TimeSeriesArray[] arraysToWriter = null;

		if (method.equalsIgnoreCase("levelPoolMethod"))
		{
			arraysToWriter = levelPoolRouting(inSeries);
		}

		if (method.equalsIgnoreCase("modifiedPulsMethod"))
		{
		}

		if (method.equalsIgnoreCase("goodrichMethod"))
		{

		}

		if (method.equalsIgnoreCase("holbeamMethod"))
		{
			arraysToWriter = holbeamRouting(inSeries);
		}

		getDiagnostics().info("For reservoir routing: the " + method + " is being used");
		return arraysToWriter;
	}

	private float[] fillStorageDischargeHolbeam(long timeStepInSeconds)
	{
		float[] storageDischargeOut = new float[0];
		storageDischargeOut = FloatArrayUtils.resize(storageDischargeOut, storagesOut.length);

		for (int i = 0; i < storagesOut.length; i++)
		{
			// Holbeam storage-discharge is S/dt + O/2, with dt in seconds. Example: a storage of
			// 7200 over a 3600 s step with outflow 4 gives 2 + 2 = 4. With this form the routing
			// step at line 1176 only needs to add the mean inflow and subtract the previous
			// outflow.
			storageDischargeOut[i] = (storagesOut[i] / timeStepInSeconds) + (outflowsOut[i] / 2);
		}
		return storageDischargeOut;
	}

	private float[] fillStorageDischargeLevelPool(long timeStepInSeconds)
	{
		float[] storageDischargeOut = new float[0];
		storageDischargeOut = FloatArrayUtils.resize(storageDischargeOut, storagesOut.length);

		for (int i = 0; i < storagesOut.length; i++)
		{
			// Level-pool storage-discharge is 2S/dt + O. Example: a storage of 3600 over a 3600 s
			// step with outflow 2 gives 2 + 2 = 4. Line 1234 then recovers K = 2S/dt - O as 4 -
			// 2*2 = 0.
			storageDischargeOut[i] = ((2 * storagesOut[i]) / timeStepInSeconds) + (outflowsOut[i]);
		}

		return storageDischargeOut;
	}

	private void fillStorageDischarge(String routingMethod, long timeStepInSeconds)
	{
		if (routingMethod.equalsIgnoreCase("holbeamMethod"))
		{
			storageDischargeOut = fillStorageDischargeHolbeam(timeStepInSeconds);
		}
		if (routingMethod.equalsIgnoreCase("levelPoolMethod"))
		{
			storageDischargeOut = fillStorageDischargeLevelPool(timeStepInSeconds);
		}
	}

	private long timeStepInSeconds(TimeSeriesArrays inSeries)
	{

		// difference between second and first date in input timeseries is used for time step function
		int value = -1;
		TimeSeriesArray timeSerie = inSeries.get(0);
		if (timeSerie.size() < 1)
		{
			return value;
		}
		if (timeSerie.getTimeStep().isRegular())
		{
			return value;
		}
		long dif = timeSerie.getTime(1) - timeSerie.getTime(0);
		// Milliseconds to seconds, taken from the first series only.
		return (dif / 1000);
	}

	private float[] calculateRainIntensity(TimeSeriesArray PTimeSerie)
			throws ReservoirModuleException
	{

		// Moving max method used
		timeStepsInHour = timeStepsInHour(PTimeSerie);
		int lastIndex = PTimeSerie.lastIndexOfReliableOrDoubtful();
		int maxValueIndex = 0;
		float maxValue = 0;

		float[] rainIntensity = new float[PTimeSerie.size()];

		// The first two rain values must be present, since index 0 takes its window maximum from
		// them.
		if (PTimeSerie.isMissingValue(0) || PTimeSerie.isMissingValue(1))
		{
			throw new ReservoirModuleException("Rainfall Timeseries contains missing data in first timesteps");
		}

		maxValueIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(PTimeSerie, 0, 2);
		maxValue = PTimeSerie.getValue(maxValueIndex);
		// Intensity is (timeStepsInHour * P_i + 0.5 * windowMax) / 1.5. Example: 4 steps per hour,
		// P = 2 and a window maximum of 3 give (8 + 1.5) / 1.5 ≈ 6.33.
		rainIntensity[0] = (timeStepsInHour * PTimeSerie.getValue(0) + 0.5f * maxValue) / 1.5f;

		maxValueIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(PTimeSerie, lastIndex - 1, 2);
		maxValue = PTimeSerie.getValue(maxValueIndex);
		rainIntensity[lastIndex] = (timeStepsInHour * PTimeSerie.getValue(lastIndex) + 0.5f * maxValue) / 1.5f;

		for (int i = 1; i < lastIndex; i++)
		{
			// Interior steps take the maximum over the three values i-1..i+1. The edges at line
			// 1562 and line 1566 use two-value windows.
			maxValueIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(PTimeSerie, i - 1, 3);
			maxValue = PTimeSerie.getValue(maxValueIndex);
			rainIntensity[i] = (timeStepsInHour * PTimeSerie.getValue(i) + 0.5f * maxValue) / 1.5f;
		}

		return rainIntensity;
	}

	private float calculateSMD(TimeSeriesArray SMDSerie)
	{

		float value = 0f;

		int index = SMDSerie.indexOfNonMissing(0);
		if (index == -1)
		{
			return Float.NaN;
		}

		value = SMDSerie.getValue(index);
		return value;
	}

	private float[] calculateBasicRainfallRunoff(TimeSeriesArray PTimeSerie, float SMDStartValue, float slopeValue)
	{

		int size = PTimeSerie.size();
		int lastIndex = PTimeSerie.lastIndexOfReliableOrDoubtful();

		float[] totalPrecipitation = new float[size];
		soilMoistureDeficit = new float[size];
		netRain = new float[size];
		slopeRunOff = new float[size];
		runOffCoefficient = new float[size];
		soilRunOff = new float[size];
		float[] netRunOff = new float[size];

		long timeStepsInHour = timeStepsInHour(PTimeSerie);

		// Only steps up to the last reliable or doubtful rain value are computed. Later entries in
		// these arrays stay 0.
		for (int i = 0; i <= lastIndex; i++)
		{
			totalPrecipitation[i] = PTimeSerie.getValue(i);

			if (i == 0)
			{
				soilMoistureDeficit[i] = SMDStartValue;
			}
			else
			{
				// The deficit falls by the previous step's rain and is floored at 0. Example: 50
				// with 10 mm of rain becomes 40 at the next step.
				soilMoistureDeficit[i] = soilMoistureDeficit[i - 1] - totalPrecipitation[i - 1];

				if (soilMoistureDeficit[i] < 0)
				{
					soilMoistureDeficit[i] = 0;
				}
			}

			// Net rain is only the rain in excess of the current deficit, floored at 0.
			netRain[i] = totalPrecipitation[i] - soilMoistureDeficit[i];

			if (netRain[i] < 0)
			{
				netRain[i] = 0;
			}

			// Math.sin takes radians, so slopeValue must be given in radians.
			slopeRunOff[i] = (float) (totalPrecipitation[i] * Math.sin(slopeValue));

			runOffCoefficient[i] = calculateRunOffCoefficient(totalPrecipitation[i], 0.49f, timeStepsInHour);

			soilRunOff[i] = (netRain[i] - slopeRunOff[i]) * runOffCoefficient[i];

			if (soilRunOff[i] < 0)
			{
				soilRunOff[i] = 0;
			}

			netRunOff[i] = slopeRunOff[i] + soilRunOff[i];

		}
		return netRunOff;
	}

	private float[] calculateSlowRainfallRunOff(TimeSeriesArray PTimeSeriesArray, float SMDStartValue)
	{

		int timeStepsInHour = (int) (timeStepsInHour(PTimeSeriesArray));
		int lastIndex = PTimeSeriesArray.lastIndexOfReliableOrDoubtful();
		int size = lastIndex + 1;

		float[] slowNetRain = new float[size];
		float[] slowSMD = new float[size];
		float[] slowSlopeRunOff = new float[size];
		float[] slowSoilRunOff = new float[size];
		float[] slowDelayedFlow = new float[size];

		for (int i = 0; i < size; i++)
		{

			if (i == 0)
			{
				slowSMD[i] = SMDStartValue;
			}
			else
			{
				slowSMD[i] = soilMoistureDeficit[i];
			}
			slowNetRain[i] = netRain[i];
			slowSlopeRunOff[i] = slopeRunOff[i];
			slowSoilRunOff[i] = soilRunOff[i];
			// Delayed flow is the net rain left after slope and soil runoff, floored at 0.
			slowDelayedFlow[i] = slowNetRain[i] - slowSlopeRunOff[i] - slowSoilRunOff[i];

			if (slowDelayedFlow[i] < 0)
			{
				slowDelayedFlow[i] = 0;
			}
		}

		return slowDelayedFlow;

	}

	private float getAccumulatedFloatValue(float[] array, int startIndex, int length)
	{

		float sum = 0;

		int n = startIndex + length;

		for (int i = startIndex; i < n; i++)
		{
			float floatValue = array[i];

			if (Float.isNaN(floatValue))
			{
				continue;
			}
			sum += floatValue;
		}
		return sum;
	}

	private float getHourFloatValue(float[] array, int index)
	{

		return array[index];
	}

	/**
	 * Builds the unit hydrograph on a time axis of (i+1)/timeStepsInHour hours. It then lays out
	 * one row per step holding that step's net runoff times the ordinates, shifted right by the
	 * row index. The column sums in calculateQuickRunOff form their convolution.
	 */
	private void calculateUHOrdinates(float timeToPeak, float recessTime, float peakFlow, float timeBase, long timeStepsInHour, TimeSeriesArray PTimeSerie, float[] netRunOff)
	{

		int size = PTimeSerie.size();

		float[] uhMultiplier = new float[size];
		float[] uhTime = new float[size];
		float[] uhClarkTime = new float[size];
		float[] uhOrdinate = new float[size];
		// Width 2*size - 1 fits the last row, which is shifted by size - 1, plus size ordinates.
		// netRunOff must have exactly size entries.
		uhOrdinateTable = new float[size][2 * size - 1];

		float incrementor = 1.0f / timeStepsInHour;
		float power = 1.0f;

		for (int i = 0; i < PTimeSerie.size(); i++)
		{
			uhTime[i] = incrementor;

			if (uhTime[i] <= timeToPeak)
			{
				uhClarkTime[i] = uhTime[i];
				power = 2 * (uhClarkTime[i] - 0.7f * timeToPeak);
				// Rising limb: multiplier 10^(2(t - 0.7 Tp)). At t = 0.7 Tp the multiplier is 1,
				// so the ordinate is half of peakFlow.
				uhMultiplier[i] = (float) Math.pow(10, power);
			}

			else
			{
				uhClarkTime[i] = timeBase - uhTime[i];
				// Falling limb is measured back from timeBase: 10^(0.5((Tb - t) - 0.6 Tr)).
				power = (float) (0.5f * (uhClarkTime[i] - 0.6f * recessTime));
				uhMultiplier[i] = (float) Math.pow(10, power);
			}

			// m/(1+m) stays between 0 and 1, so every ordinate stays below peakFlow.
			uhOrdinate[i] = (uhMultiplier[i] / (1 + uhMultiplier[i])) * peakFlow;
			// The time axis is built by repeated float addition, so rounding builds up over long
			// series.
			incrementor += 1.0f / timeStepsInHour;
		}

		for (int i = 0; i < netRunOff.length; i++)
		{
			int startGaps = i;
			for (int j = 0; j < 2 * uhOrdinate.length - 1; j++)
			{

				if ((j >= startGaps) && (j < uhOrdinate.length + startGaps))
				{
					uhOrdinateTable[i][j] = netRunOff[i] * uhOrdinate[j - i];
				}
				else
				{
					uhOrdinateTable[i][j] = 0.0f;
				}
			}
		}
	}

	private float calculateRunOffCoefficient(float precipitation, float threshold, long timeStepsInHour)
	{

		float coefficient = 0;

		if (precipitation > threshold)
		{
			double hourlyRainfall = (double) precipitation * (double) timeStepsInHour;
			// Runoff coefficient 0.491 * log10(h) / h^(0.00015 h), where h is rain scaled by steps
			// per hour. Example: 2.5 per step at 4 steps per hour gives h = 10 and 0.491 /
			// 10^0.0015 ≈ 0.489. Rain at or below the threshold gives 0.
			coefficient = (float) ((float) (0.491f * (Math.log(hourlyRainfall) / Math.log(10.0))) / Math.pow(hourlyRainfall, (hourlyRainfall * 0.00015f)));
		}

		else
		{
			coefficient = 0.0f;
		}
		return coefficient;
	}

	private long timeStepsInHour(TimeSeriesArray inSerie)
	{

		long timeStepsInHour = -1;
		if (inSerie.size() < 1)
		{
			return timeStepsInHour;
		}
		if (inSerie.getTimeStep().isRegular())
		{
			return timeStepsInHour;
		}
		long t1 = inSerie.getTime(1);
		long t0 = inSerie.getTime(0);
		long difSecs = t1 - t0;
		// The time difference is in milliseconds. Example: a 15 minute step gives 3600000 / 900000
		// = 4, and integer division truncates a 40 minute step to 1.
		timeStepsInHour = 3600000 / difSecs;

		return timeStepsInHour;
	}

	private float[] calculateQuickRunOff()
	{

		// The result has 2*size - 1 entries. Column j sums netRunOff[i] * uhOrdinate[j - i] over
		// all rows.
		int width = uhOrdinateTable[0].length;
		float[] quickRunOff = new float[width];

		System.out.println("Start QuickRunOff");
		for (int j = 0; j < width; j++)
		{
			for (int i = 0; i < uhOrdinateTable.length; i++)
			{
				quickRunOff[j] += uhOrdinateTable[i][j];
			}
			System.out.println(quickRunOff[j]);
		}
		System.out.println("Einde QuickRunOff");
		return quickRunOff;
	}

	private float[] fillSlowHourOrdinate()
	{

		float[] uhSlowHourOrdinate = new float[14];

		uhSlowHourOrdinate[0] = 0.0f;
		uhSlowHourOrdinate[1] = 0.19f;
		uhSlowHourOrdinate[2] = 0.39f;
		uhSlowHourOrdinate[3] = 0.36f;
		uhSlowHourOrdinate[4] = 0.35f;
		uhSlowHourOrdinate[5] = 0.33f;
		uhSlowHourOrdinate[6] = 0.32f;
		uhSlowHourOrdinate[7] = 0.31f;
		uhSlowHourOrdinate[8] = 0.30f;
		uhSlowHourOrdinate[9] = 0.29f;
		uhSlowHourOrdinate[10] = 0.28f;
		uhSlowHourOrdinate[11] = 0.27f;
		uhSlowHourOrdinate[12] = 0.26f;
		uhSlowHourOrdinate[13] = 0.25f;

		return uhSlowHourOrdinate;
	}

	private float[] interpolateSlowOrdinate(TimeSeriesArray PTimeSeriesArray)
	{

		int multiplier = (int) (timeStepsInHour(PTimeSeriesArray));
		// Length (multiplier * 14) - 1 covers the 14 hourly ordinates at step resolution. Example:
		// 4 steps per hour gives 55 entries.
		float[] uhSlowOrdinate = new float[(multiplier * 14) - 1];
		float[] uhSlowHourOrdinate = fillSlowHourOrdinate();

		System.out.println("start slowOrdinate");
		for (int i = 0; i < uhSlowOrdinate.length; i++)
		{
			int startIndex = (int) Math.floor(((double) i) / multiplier);
			// i / multiplier is the position in hours, and factor is its fractional part. Example:
			// 4 steps per hour and i = 5 give hour 1 with factor 0.25, so the value is a[1] +
			// 0.25*(a[2] - a[1]).
			float factor = (float) i / multiplier - startIndex;
			uhSlowOrdinate[i] = getInterpolatedFloatValue(uhSlowHourOrdinate, startIndex, factor);
			System.out.println(uhSlowOrdinate[i]);
		}
		System.out.println("Einde slowOrdinate");
		return uhSlowOrdinate;
	}

	private float getInterpolatedFloatValue(float[] array, int startIndex, float factor)
	{

		float value = 0;
		float startValue = array[startIndex];

		// There is no next entry after the last hourly ordinate, so the value is held flat there.
		if (startIndex < array.length - 1)
		{
			float endValue = array[startIndex + 1];
			float diff = endValue - startValue;
			value = startValue + factor * diff;
		}
		else
		{
			value = startValue;
		}

		return value;
	}

	private float[] calculateSlowRunOff(float[] slowDelayedFlow, float[] uhSlowOrdinate)
	{

		int rows = slowDelayedFlow.length;
		int cols = uhSlowOrdinate.length;
		// Same shifted-row layout as the quick hydrograph. Row i holds slowDelayedFlow[i] times
		// the ordinates, starting at column i.
		uhSlowOrdinateTable = new float[rows][rows + cols];

		for (int i = 0; i < rows; i++)
		{
			int startGaps = i;
			for (int j = 0; j < rows + cols - 1; j++)
			{

				if ((j >= startGaps) && (j < cols + startGaps))
				{
					uhSlowOrdinateTable[i][j] = slowDelayedFlow[i] * uhSlowOrdinate[j - i];
				}
				else
				{
					uhSlowOrdinateTable[i][j] = 0.0f;
				}
			}
		}

		float[] delayedRunOff = new float[rows + cols];

		System.out.println("start delayedRunOff");

		for (int j = 0; j < rows + cols - 1; j++)
		{
			for (int i = 0; i < uhSlowOrdinateTable.length; i++)
			{
				delayedRunOff[j] += uhSlowOrdinateTable[i][j];
			}
			System.out.println(delayedRunOff[j]);
		}
		System.out.println("einde delayedRunOff");
		return delayedRunOff;
	}

	private float[] calculateTotalRunOff(TimeSeriesArray PTimeSeriesArray, float[] delayedRunOff, float[] quickRunOff)
	{

		int size = quickRunOff.length;
		float[] totalRunOff = new float[size];

		timeStepsInHour = timeStepsInHour(PTimeSeriesArray);
		// Delayed runoff is shifted by two hours of steps. Example: 4 steps per hour gives
		// totalRunOff[8] = quick[8] + delayed[0]. The output keeps the length of quickRunOff, so
		// delayed values past its end are dropped.
		int startGaps = (int) (2 * timeStepsInHour);

		System.out.println("Start totalRunOff");

		for (int i = 0; i < size; i++)
		{

			if ((i >= startGaps) && (i < delayedRunOff.length + startGaps))
			{
				totalRunOff[i] = quickRunOff[i] + delayedRunOff[i - startGaps];
			}
			else
			{
				totalRunOff[i] = quickRunOff[i];
			}
			System.out.println(totalRunOff[i]);
		}
		System.out.println("Einde totalRunOff");
		return totalRunOff;
	}

	private void printLevelPool(TimeSeriesArray inflows, float[] levelPoolK)
	{

		File debugFile = new File(reservoirConfig.getRootDir().toString() + "/Diagnostics/levelPool_routing_debug_info.txt");

		try
		{
			CsvTimeSeriesWriter writer = new CsvTimeSeriesWriter(debugFile);
			try
			{
				writer.println("Storage Dischargetable (extended)");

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

				for (int i = 0; i < elevationsOut.length; i++)
				{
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

				for (int i = 0; i < inflows.size(); i++)
				{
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
			finally
			{
				writer.close();
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	private void printHolbeam(TimeSeriesArray inflows)
	{

		File debugFile = new File(reservoirConfig.getRootDir().toString() + "/Diagnostics/holbeam_routing_debug_info.txt");

		try
		{
			CsvTimeSeriesWriter writer = new CsvTimeSeriesWriter(debugFile);
			try
			{
				writer.println("Storage Dischargetable (extended)");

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

				for (int i = 0; i < elevationsOut.length; i++)
				{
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
				writer.println(header.toString());

				for (int i = 0; i < inflows.size(); i++)
				{
					StringBuffer strBuffer = new StringBuffer();
					strBuffer.append(Float.toString(storageDischarge[i]));
					strBuffer.append('\t');
					strBuffer.append(Float.toString(storage[i]));
					strBuffer.append('\t');
					strBuffer.append(Float.toString(outflow[i]));
					strBuffer.append('\t');
					strBuffer.append(Float.toString(elevation[i]));
					writer.println(strBuffer.toString());
				}
			}
			finally
			{
				writer.close();
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public boolean detectGap(final TimeSeriesArray series)
	{
		boolean anyGapDetected = series.fillStartGap(beginFiller);

		System.out.println("Gat aan het begin: " + anyGapDetected);
		anyGapDetected |= series.fillInnerGaps(innerFiller);

		return anyGapDetected;
	}

	private final TimeSeriesArrayFiller beginFiller = new TimeSeriesArrayFiller()
	{
		public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length)
		{
			// The filler is called only for a gap at the start that does not cover the whole
			// series.
			assert start == 0;
			assert length > 0;
			assert length < timeSeriesArray.size();

			timeStepsInHour = timeStepsInHour(timeSeriesArray);
			// The allowed gap is three hours measured in steps. Example: 4 steps per hour gives
			// 12.
			int period = (int) (timeStepsInHour * 3);
			if (length > period)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	};
	private final TimeSeriesArrayFiller innerFiller = new TimeSeriesArrayFiller()
	{
		public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length)
		{
			// The filler is called only for a gap strictly inside the series.
			assert start > 0;
			assert length < timeSeriesArray.size() - 1;
			assert length > 0;
			timeStepsInHour = timeStepsInHour(timeSeriesArray);
			int period = (int) (timeStepsInHour * 3);
			System.out.println("Gat in de serie: start bij " + start + " met lengte: " + length);

			if (length > period)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	};

}
