package nl.ixvodex.fews.gui.plugin.calibration;

import java.io.File;

import nl.ixvodex.fews.gui.plugin.calibration.controller.CalibrationController;
import nl.ixvodex.fews.gui.plugin.calibration.controller.CalibrationData;
import nl.ixvodex.fews.gui.plugin.calibration.controller.CalibrationDataSet;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * This class implements an instance of the <code>CalibrationRun</code> class
 * that will carry out a Super-DUD Calibration Algorithm.
 *
 * The <code>run</code> method first checks whether the calibration problem is
 * well-defined.  This is done by running the workflow for every perturbed parameter
 * set and comparing the resulting performance indicator values with the value of
 * the original parameter set.
 *
 * If these values differ, the calibration proceeds by determining the next set
 * of parameters to try and then executing the workflow.
 * After each full step short-step updates are proposed and evaluated.
 * As long as a short-step update produces new data, the short-step process is repeated.
 *
 * The calibration run will terminate if:
 * (1) the termination criteria are met
 * (2) no short-step update can be generated
 * (3) the maximum number of short-step iterations is exceeded
 * (4) the user stops the run
 *
 */

public class CalibrationRunDUD extends CalibrationRun
{
	//the maximum number of allowable short-step iterations per DUD full-step iteration
	private static int MAXALLOWABLESTEPSHORTITERATION = 8;

	/**
	 * Constructor
	 */
	public CalibrationRunDUD(DataStore dstore, RegionConfig rCfg,
			WorkflowDescriptor wfDescriptor, ColdStateSelection tSel,
			LocalTaskDispatcher lTD, SystemActivityDescriptor sad,
			CalibrationDataSet cds, long sTime, File cRDF)
	{
		super(dstore, rCfg, wfDescriptor, tSel, lTD, sad, cds, sTime, cRDF);
	}

	/**
	 * Request that the calibration executes
	 */
	public void run()
	{
		// Every exit except the last line returns after placing a stop, failed or workflow-failed
		// event. Only leaving the master loop with eI set reaches setCompletedEvent.
		CalibrationData calibrationDataTemp = null;
		CalibrationData calibrationDataStepShort = null;
		TaskRunDescriptor atrd;
		String messageTemp ="";
		String moduleDesNames = "";


		/*
		 * placeEvent -- Indicates that the CalibrationRun has started;
		 */
		setStartEvent();
		try
		{

		//get the what-if scenario and the module parameter file used for the workflow runs
		final WhatIfScenarioDescriptor wiScenDes = getWhatIfScenarioDescriptor();
		// The module parameter file is resolved once and reused for every workflow run below, both
		// the perturbed runs and the DUD steps.
		final ConfigFile modPar = getModuleParFiles().get(
				getCalibrationDataSet().getModuleInstanceDescriptor(),
				getCalibrationDataSet().getModuleParFileVersion());

		//get the time series view period for the model run
		final RelativePeriod relPeriod =
			getCalibrationDataSet().getObservedTimeSeriesSet().getRelativeViewPeriod();


		//Create the calibration controller
		CalibrationController cc = new CalibrationController(getCalibrationDataSet());
		// Each set's owner name keys the calculated arrays and indicator values stored in the data
		// set. The entry owned by the original calibration data is the reference value in the
		// sensitivity check below.
		PiParameters[] allCombos = cc.getPerturbParameters();

		//loop through each combination
		for (int i = 0; i < allCombos.length; i++)
		{
			final PiParameters multiParameters = allCombos[i];
			String moduleDesName = multiParameters.getOwnerName();

			//check for user stop event
			if (checkForUserStopEvent())
				return;

			//execute workflow
			try
			{
				atrd = runWorkFlow(multiParameters, modPar, wiScenDes);
			}
			catch (Exception e)
			{
				//place a termination event on the event queue
				setWorkflowFailedEvent(0, e);

				//exit the calibration algorithm
				return;
			}

			//create a view on the time series of this run
			TimeSeriesView viewTemp = newTimeSeriesView(atrd, relPeriod);

			//get the observed time series array (needs to be done only once)
			TimeSeriesArrays tSArraysTemp;
			// The observed series does not change between runs, so it is read only through the
			// first run's view. i never goes below zero, so this means i == 0.
			if (i <= 0)
			{
				tSArraysTemp = viewTemp.read(getCalibrationDataSet().getObservedTimeSeriesSet());
				getCalibrationDataSet().setObservedTimeSeriesArray(tSArraysTemp.get(0));
			}

			//get the calculated time series array of this run
			tSArraysTemp = viewTemp.read(getCalibrationDataSet().getCalculatedTimeSeriesSet());
			getCalibrationDataSet().setCalculatedTimeSeriesArray(moduleDesName, tSArraysTemp.get(0));

			//determine the indicator time series (given or calculated)
			double indicatorValueTemp;
			// Without an indicator series set, the indicator is computed from the calculated
			// arrays, stored per owner and shown. Otherwise the indicator series itself is stored
			// per owner.
			if (getCalibrationDataSet().getIndicatorTimeSeriesSet() == null)
			{
				indicatorValueTemp = getModulePerformanceIndicator(tSArraysTemp);
				getCalibrationDataSet().setIndicatorValue(moduleDesName, indicatorValueTemp);
				setMessage(CalibrationDialog.getLanguage().getString("CalibrationRunDUD.0") + indicatorValueTemp);
				setMessage(" ");
			}
			else
			{
				tSArraysTemp = viewTemp.read(getCalibrationDataSet().getIndicatorTimeSeriesSet());
				getCalibrationDataSet().setIndicatorTimeSeriesArray(moduleDesName, tSArraysTemp.get(0));
			}

			// The original graphs are refreshed once, after the first run has stored both the
			// observed and the calculated array.
			if (i <= 0)
			{
				//update the original calibration graphs with the original time series array
				notifyCalibrationListeners(new CalibrationEvent("update"));
			}
		}

		//placed here to check whether there is some difference between results
		double correctIndicatorValue = getCalibrationDataSet().
			getIndicatorValue
			(getCalibrationDataSet().getOriginalCalibrationDataOwnerName());
		boolean isEqual = false;
		for (int i = 0; i < allCombos.length; i++)
		{
			String moduleDesName = allCombos[i].getOwnerName();
			if (moduleDesName.equalsIgnoreCase
					(getCalibrationDataSet().getOriginalCalibrationDataOwnerName()))
				continue;
			double indicValueTemp = getCalibrationDataSet().getIndicatorValue(moduleDesName);
			// The tolerance is absolute. For example, 1.23450 and 1.23455 differ by 0.00005 and
			// count as equal, meaning that perturbation did not move the indicator.
			if (Math.abs(correctIndicatorValue - indicValueTemp) < 0.0001)
			{
				isEqual = true;
				// 16 is the length of "PerturbParameter", so only the text after that marker is
				// collected. The suffixes are concatenated without a separator.
				String desNameString = moduleDesName.substring
					(moduleDesName.indexOf("PerturbParameter") + 16);
				moduleDesNames += desNameString;
			}
		}


/*=================================================================
 * At this point, it is necessary to check if the calibration problem
 * is well-defined.  That is, do we get different values of the indicator
 * depending on the initial settings of the parameters.
 *=================================================================*/

		if (isEqual)
		{
			// A single insensitive parameter stops the run before any DUD step. The message lists
			// every such suffix.
			setStoppedInitializationEvent(CalibrationDialog.getLanguage().getString("CalibrationRunDUD.1")
					+moduleDesNames+CalibrationDialog.getLanguage().getString("CalibrationRunDUD.2"));
			return;
		}


		//place event on the event queue
		setRunningEvent();


		//master loop
		//flag used to exit the master loop
		boolean eI = false;
		// Each pass computes one full step and then its short-steps. eI is set only when a
		// short-step yields nothing, the short-step limit is exceeded, or the termination criteria
		// are met.
		while (!eI)
		{
			//check for user stop event
			if (checkForUserStopEvent())
				return;

			setMessage(" ");
			setMessage(CalibrationDialog.getLanguage().getString("CalibrationRunDUD.3"));

			//determine the next full-step parameter set
			calibrationDataTemp = cc.runDud(getTimeZero());

			//fail if no new parameter set could be determined
			if (calibrationDataTemp == null)
			{
				// No full step could be computed, so the run fails with the iteration count
				// reached so far.
				setFailedEvent(getIterations(),CalibrationDialog.getLanguage().
						getString("CalibrationRunDUD.4"));
				return;
			}

			//execute workflow
			try
			{
				atrd = runWorkFlow(calibrationDataTemp.getPiParameters(), modPar, wiScenDes);
			}
			catch (Exception e)
			{
				//place a termination event on the event queue
				setWorkflowFailedEvent(getIterations(), e);

				//exit the calibration algorithm
				return;
			}

			//set the main calibration graph for the time series array
			setTimeSeriesArray(calibrationDataTemp, atrd, relPeriod);

			// Both changes set below are measured against calibration data 0, not against the
			// previous step.
			setIterations(cc.getIterations());

			//set the change in performance relative to the first calibration data
			setMinimumChangeinPerformance
				(Math.abs(getCalibrationDataSet().getCalibrationData(0).getIndicatorValue() - calibrationDataTemp.getIndicatorValue()));

			//set the change in the parameter vector relative to the first calibration data
			setMinimumChangeinParameterVector
				(getParameterVectorChange(getCalibrationDataSet().getCalibrationData(0).getPiParameters(), calibrationDataTemp.getPiParameters()));


			/*
			 * Run short-step updates for as long as they produce new data.
			 */
			boolean newData = true;
			// If isNewData turns false, the termination criteria are checked. When they are not
			// met, this loop ends and the master loop computes a new full step.
			while (newData)
			{
				//check for user stops
				if (checkForUserStopEvent())
					return;

				//set a new short-step evaluation
				calibrationDataStepShort = cc.runStepShort(calibrationDataTemp);

				//terminate short-step when no new points are generated
				if (calibrationDataStepShort == null)
				{
					// A null short-step ends the whole calibration, not just this loop, and
					// completes with this message.
					eI = true;
					messageTemp = CalibrationDialog.getLanguage().getString("CalibrationRunDUD.5");
					break;
				}

				//determine whether a valid step has found
				newData = cc.isNewData();
				if (newData)
				{
					//check for user stops
					if (checkForUserStopEvent())
						return;

					//stop when the maximum number of short-step iterations is exceeded
					if (cc.getStepShortIterations()> MAXALLOWABLESTEPSHORTITERATION)
					{
						// The test is strictly greater than 8, so a count of 8 still runs a
						// workflow and a count of 9 completes the run.
						messageTemp = CalibrationDialog.getLanguage().getString("CalibrationRunDUD.6");
						eI = true;
						break;
					}

					//execute workflow
					try
					{
						atrd = runWorkFlow(calibrationDataStepShort.getPiParameters(), modPar, wiScenDes);
					}
					catch (Exception e)
					{
						//place a termination event on the event queue
						setWorkflowFailedEvent(getIterations(), e);

						//exit the calibration algorithm
						return;
					}

					//set the main calibration graph for the time series array
					setTimeSeriesArray(calibrationDataStepShort, atrd, relPeriod);

					// The next short-step starts from the latest evaluated point, and the
					// termination check uses it.
					calibrationDataTemp = calibrationDataStepShort;
				}
				else
				{
					//notify the iteration graphs for the value.
					notifyCalibrationListeners(new CalibrationEvent("update"));


					//check termination criteria
					if (checkTerminationCriteria(calibrationDataTemp))
					{
						eI = true;
						break;
					}
				}
			}
		}
		}
		catch (Exception e)
		{
			// Any other exception, including failures while reading series or computing
			// indicators, ends the run as failed at the current iteration count.
			setFailedEvent(getIterations(), e);
			return;
		}
		// messageTemp is still empty when the run ended through the termination criteria.
		setCompletedEvent(messageTemp);
	}


	/**
	 * Returns the difference of the two squared lengths, not the length of the difference. For
	 * example, 0.29 and 0.40 give 0.11. Sets of different size give Float.MAX_VALUE.
	 */
	private double getParameterVectorChange(PiParameters p0, PiParameters p1)
	{
		double vectorChange = Float.MAX_VALUE;
		if (p1.size() == p0.size())
			vectorChange = Math.abs(getParameterVector(p0) - getParameterVector(p1));
		return vectorChange;
	}

	//returns the sum of the squared, range-normalized adjustable parameter values
	//(Float.MAX_VALUE if there is no adjustable numeric parameter)
	private double getParameterVector(PiParameters pars)
	{
		int nPars = pars.size();
		PiParameter[] parArray  =  pars.getPiParameter();
		// Float.MAX_VALUE marks "nothing summed yet". The first adjustable numeric parameter
		// resets the sum to 0 before adding.
		double length = Float.MAX_VALUE;
		for (int i = 0; i < nPars; i++)
		{
			double parValue = Float.MAX_VALUE;
			PiParameter parOneCalibData = parArray[i];
			if (parOneCalibData.getAllowAdjust())
			{
				if ((parOneCalibData.getValue() instanceof Double) || (parOneCalibData.getValue() instanceof Integer))
				{
					if (parOneCalibData.getValue() instanceof Double)
					{
						// Min and max must have the same wrapper type as the value, otherwise the
						// cast throws and run reports a failed event. The value is divided by the
						// range width, not offset from min: 3.0 in [0,10] gives 0.3, squared 0.09.
						double max = ((Double)parOneCalibData.getMaxValue()).doubleValue();
						double min = ((Double)parOneCalibData.getMinValue()).doubleValue();
						parValue =((Double) parOneCalibData.getValue()).doubleValue()/(max - min);
					}

					else if (parOneCalibData.getValue() instanceof Integer)
					{
						int max = ((Integer)parOneCalibData.getMaxValue()).intValue();
						int min = ((Integer)parOneCalibData.getMinValue()).intValue();
						// Both operands are doubles, so equal min and max give infinity or NaN
						// rather than an ArithmeticException.
						parValue = (double)(((Integer) parOneCalibData.getValue()).intValue())/(double)(max - min);
					}
					else
						continue;

					parValue *= parValue;
					if (length == Float.MAX_VALUE)
						length = 0;
					length += parValue;
				}
			}

		}
		return length;
	}

}
