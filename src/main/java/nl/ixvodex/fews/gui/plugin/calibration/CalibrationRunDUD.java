package nl.ixvodex.fews.gui.plugin.calibration;

import java.io.File;

import nl.ixvodex.fews.adapter.calibration.CalibrationController;
import nl.ixvodex.fews.adapter.calibration.CalibrationData;
import nl.ixvodex.fews.adapter.calibration.CalibrationDataSet;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Class that manages the interaction between the calibration controller 
 * and the calibration listeners. It runs as a thread to the GUI . It runs the
 * workflow several times to arrive at the calibrated parameters values.<br>
 *
 */
public class CalibrationRunDUD extends CalibrationRun
{
   /**
    * Upper bound on the step-short passes counted by the controller. The test is "greater than",
    * so the 9th pass ends the calibration with message CalibrationRunDUD.6.
    */
   private static int MAXALLOWABLESTEPSHORTITERATION = 8;

   /**
    * Constructor
    * @param dataStore DataStore object
    * @param workflowDescriptor WorkflowDescriptor object currently selected
    * @param coldState ColdModuleInstanceStateSelection selected by user
    * @param taskDispatcher Local task dispatcher for running tasks
    * @param systemActivityDescriptor SystemActivityDescriptor
    * @param calibrationDataSet CalibrationDataSet object
    * @param time0 long time at zero to start runs from
    * @param logFile File where logging of status messages will be flushed to
    */
   public CalibrationRunDUD(DataStore dataStore, WorkflowDescriptor workflowDescriptor,
                            ColdModuleInstanceStateSelection coldState,
                            LocalTaskDispatcher taskDispatcher, SystemActivityDescriptor systemActivityDescriptor,
                            CalibrationDataSet calibrationDataSet, long time0,
                            File logFile)
   {
      super( dataStore, workflowDescriptor, coldState, taskDispatcher, systemActivityDescriptor,
             calibrationDataSet, time0, logFile );
   }

   /**
    * Three phases run in order. First, one workflow run is made per perturbed parameter set. Then
    * calibration is refused if any perturbation left the indicator unchanged. Last, DUD steps
    * repeat, each followed by step-short refinements, until a termination rule fires. A user stop
    * is polled before every workflow run and returns with no completion event.
    */
   public void run()
   {
	  setStartEvent();
	  String msg = "";
      try
      {
		 WhatIfScenarioDescriptor whatIfScenarioDescriptor =
			 getWhatIfScenarioDescriptor();
		 ConfigFile moduleParFile = getModuleParFiles().get(
			 getCalibrationDataSet().getModuleInstanceDescriptor() ,
			 getCalibrationDataSet().getModuleParFileVersion());

		 RelativePeriod relativePeriod =
			 getCalibrationDataSet().getObservedTimeSeriesSet().getRelativeViewPeriod();
		 TimeSeriesView timeSeriesView;

		 //initialize the calibration controller with the perturbed parameters
		 
		 CalibrationController calibrationController=new CalibrationController(getCalibrationDataSet());
		 PiParameters[] piPStructArray=calibrationController.getPerturbParameters();
		 PiParameters piParameters;
		 //For each delimited set of parameters: The iPara value corresponds to the order that the
		 //parameters were delimited in the PerturbParameters method of the CalibrationController
		 for (int iPara = 0; iPara < piPStructArray.length; iPara++)
		 {
			 piParameters=piPStructArray[iPara];
			 String ownerName = piParameters.getOwnerName();
			 //perform run <perturbed parameter> and read result
			 if (checkForUserStopEvent()) return;

			 TaskRunDescriptor completedTaskRunDescriptor;
			 try
			 {
			 completedTaskRunDescriptor = runWorkFlow( piParameters, moduleParFile,
						 whatIfScenarioDescriptor);
			 }
			 catch (Exception e)
			 {
			  setWorkflowFailedEvent(0, e);
			  return;
			 }
  
			 //read time series
			 //read observed time series(once)
			 //read calculated time series
			 timeSeriesView = newTimeSeriesView( completedTaskRunDescriptor ,
						relativePeriod);
			 TimeSeriesArrays timeSeriesArrays;
			 // The observed series is read only on the first run and stored before any calculated
			 // series, so later indicator calculations have it available.
			 if( iPara<=0)
		     {
				 //this is the first calculated time series read, get the observed series
				 //and store it in the calibration data set
				 timeSeriesArrays =
						timeSeriesView.read( getCalibrationDataSet().getObservedTimeSeriesSet());
				 getCalibrationDataSet().setObservedTimeSeriesArray(timeSeriesArrays.get(0));

			 }
			 timeSeriesArrays =timeSeriesView.read( getCalibrationDataSet().getCalculatedTimeSeriesSet());

			 getCalibrationDataSet().setCalculatedTimeSeriesArray(ownerName,timeSeriesArrays.get(0));
			 // With no indicator series configured, the indicator is computed here from the
			 // calculated series. Otherwise the model supplies it as a time series, which is
			 // stored per owner instead.
			 if( getCalibrationDataSet().getIndicatorTimeSeriesSet() == null)
			 {
				 //calculate the performance indicator value
				 //store this value in the calibration dataset
				 double value =getModulePerformanceIndicator(timeSeriesArrays) ;
                 
				 getCalibrationDataSet().setIndicatorValue(ownerName,value);
				 setMessage(CalibrationDialog.getLanguage().getString("CalibrationRunDUD.0") + value);
				 setMessage(" ");
			 }
			 else 
			 {
				 //optimization has already been taking place by the model itself
				 //need to read the dependent parameter
				 timeSeriesArrays =timeSeriesView.read( getCalibrationDataSet().getIndicatorTimeSeriesSet());
				 getCalibrationDataSet().setIndicatorTimeSeriesArray(ownerName,timeSeriesArrays.get(0));

			 }
			 //notify the listeners after the first run
			 if(iPara<=0)
			 {
			   CalibrationEvent event = new CalibrationEvent( NOTIFYUPDATE);
			   notifyCalibrationListeners( event);
			 }
		 }
		 //Now check for any of the perturbed parameters whether they satisfy the
		 //criterion mentioned, if not continue with calibration otherwise do not
		 //even attempt to calibrate and inform the user why nothing was done
		 double originalIndicatorValue= getCalibrationDataSet()
				   .getIndicatorValue(getCalibrationDataSet().getOriginalCalibrationDataOwnerName());
		 boolean terminationCriteriaMet =false;
		 for (int iPara = 0; iPara < piPStructArray.length; iPara++)
		 {
			 piParameters=piPStructArray[iPara];
			 String ownerName = piParameters.getOwnerName();
			 //ignore initial parameter run
			 if ( !ownerName.equalsIgnoreCase(getCalibrationDataSet().getOriginalCalibrationDataOwnerName()))
		     {
				 double newIndicatorValue = getCalibrationDataSet().getIndicatorValue(ownerName);
				 //close enough to original performance
				 if (Math.abs(originalIndicatorValue - newIndicatorValue)<.0001)
				 {
					terminationCriteriaMet =true;
				    // The offset 16 is the length of "PerturbParameter", so only the suffix after
				    // that marker is appended. Suffixes are appended with no separator.
				    msg = msg + ownerName.substring(ownerName.indexOf("PerturbParameter")+16);
				 }				 				
			 }
	
		}
	 	//stop here if criteria already met
		if(terminationCriteriaMet)
		{
			setStoppedInitializationEvent(CalibrationDialog.getLanguage().getString("CalibrationRunDUD.1") + msg + CalibrationDialog.getLanguage().getString("CalibrationRunDUD.2") );
			return;
		}
		setRunningEvent();
		// This is reset so a normal termination reports an empty message. Only the step-short
		// exits set it again.
		msg="";
	    while ( !terminationCriteriaMet)
		{
 		  if (  checkForUserStopEvent()) return;

		  setMessage(" ");
		  setMessage(CalibrationDialog.getLanguage().getString("CalibrationRunDUD.3"));
		  // A null result ends the run as failed at the current iteration count.
		  CalibrationData data = calibrationController.runDud(getTimeZero());
		  if( data ==null)
		  {
			  setFailedEvent( getIterations(), CalibrationDialog.getLanguage().getString("CalibrationRunDUD.4"));
			  return;
		  }
		  //run the workflow with the current parameters contained within CalibrationData
		  //await results
 		  TaskRunDescriptor completedTaskRunDescriptor;
		  try
		  {
			completedTaskRunDescriptor = runWorkFlow( data.getPiParameters(), moduleParFile,
					whatIfScenarioDescriptor);
		  }
		  catch (Exception e)
		  {
			  setWorkflowFailedEvent(getIterations(), e);
			  return ;
		  }

		  //  store the time series belonging to the current parameters to be tested 
		  //  in the CalibrationdataSet using the right ownername of CalibrationData
		  setTimeSeriesArray(data, 	completedTaskRunDescriptor,relativePeriod);
		  setIterations(calibrationController.getIterations());
		  // Both changes are measured against calibration data 0, not against the previous
		  // iteration.
		  setMinimumChangeinPerformance(Math.abs(getCalibrationDataSet().getCalibrationData(0).getIndicatorValue()-data.getIndicatorValue()));
          setMinimumChangeinParameterVector( getParameterVectorChange((getCalibrationDataSet().getCalibrationData(0).getPiParameters()),data.getPiParameters()));
		  
          boolean addNewIteration = true;
		  while (addNewIteration)
		  {
 			   if (  checkForUserStopEvent()) return;

				// A null result means no further step is possible. It ends the calibration
				// normally with message CalibrationRunDUD.5.
				CalibrationData newdata = calibrationController.runStepShort(data);
				if (newdata==null)
				{
				   terminationCriteriaMet =true;
				   addNewIteration = false;
		  		   msg=CalibrationDialog.getLanguage().getString("CalibrationRunDUD.5");
				   break;
				}
				// While the controller reports new data, each step is evaluated with its own
				// workflow run. Only when none is left are listeners notified and the termination
				// criteria checked.
				addNewIteration = calibrationController.isNewData();
				if (addNewIteration)
				{
					if (  checkForUserStopEvent()) return;

					if(calibrationController.getStepShortIterations()>MAXALLOWABLESTEPSHORTITERATION)
					{
					  terminationCriteriaMet =true;
					  addNewIteration = false;
					  msg = CalibrationDialog.getLanguage().getString("CalibrationRunDUD.6");
					  break;
					}
  		  		  try
				  {
					completedTaskRunDescriptor = runWorkFlow( newdata.getPiParameters(), moduleParFile,
						 	whatIfScenarioDescriptor);
		 		  }
				  catch (Exception e)
				  {
					  setWorkflowFailedEvent(getIterations(), e);
					  return ;
				  }
  				  setTimeSeriesArray(newdata, completedTaskRunDescriptor,relativePeriod);
				  // The next step-short pass starts from the step just evaluated.
				  data=newdata;
			
				}
				else
				{
				
				     CalibrationEvent event = new CalibrationEvent( NOTIFYUPDATE);
				     notifyCalibrationListeners( event);

 				     // Leaving the inner loop with the flag set also ends the outer loop. It then
 				     // completes with the message reset above.
 				     if ( checkTerminationCriteria(data))
					{
							terminationCriteriaMet = true;
					  		break;

					}
											
				}
			
		  }
	  }
	  
      }   
      catch (Exception e)
      {
 	      // Any unexpected exception ends the run as failed at the last recorded iteration count.
 	      setFailedEvent(getIterations(), e);
          return;
      }
      
      setCompletedEvent(msg);                               
   }
   /**
    * This is the absolute difference of the two summed squares, not a distance between vectors.
    * For example, sums 0.25 and 0.16 give 0.09. Sets of different size yield Float.MAX_VALUE.
    */
   private double getParameterVectorChange(PiParameters prevPiParameters,PiParameters newPiParameters)
   {
     //change for now is absolute change in value, not relative to min/max
     double parameterVector = Float.MAX_VALUE;
	 if (newPiParameters.size() == prevPiParameters.size() )
	 {
		double prevParameterVector = getParameterVector(prevPiParameters);
		double newParameterVector = getParameterVector(newPiParameters);
		parameterVector=Math.abs(prevParameterVector-newParameterVector);
	 }

	 return parameterVector; 
   }
   /**
    * Sums (value / (max - min))^2 over adjustable Double or Integer parameters. Value 2 with range
    * 0..4 adds 0.25. Integer value 3 with range 0..10 adds 0.09, because the value is cast to
    * double first. With no qualifying parameter, Float.MAX_VALUE is returned.
    */
   private double getParameterVector(PiParameters piParameters)
   {
      int nParas = piParameters.size();
      PiParameter parameters[] = piParameters.getPiParameter();
      double sumofParameterVector = Float.MAX_VALUE;
      double parameterVector = Float.MAX_VALUE;
      PiParameter parameter; 
      for( int iPara = 0; iPara < nParas; iPara++)
      {
         parameter = parameters[iPara];
         parameterVector = Float.MAX_VALUE;
         if( parameter.getAllowAdjust() &&
             (parameter.getValue() instanceof Double ||
			 parameter.getValue() instanceof Integer))
		 {
            if( parameter.getValue() instanceof Double )
			{
				double maxValue = ((Double) parameter.getMaxValue()).doubleValue();
				double minValue = ((Double) parameter.getMinValue()).doubleValue();
				double value = ((Double) parameter.getValue()).doubleValue();
		        parameterVector =  (value) /(maxValue - minValue);
			}
            else if( parameter.getValue() instanceof Integer )
			{
				int maxValue = ((Integer) parameter.getMaxValue()).intValue();
				int minValue = ((Integer) parameter.getMinValue()).intValue();
				int value = ((Integer) parameter.getValue()).intValue();
		        parameterVector =  ((double) value) /(maxValue - minValue);
			}
		    else
               continue;
			parameterVector *= parameterVector;
			// Float.MAX_VALUE marks "nothing summed yet", so the first contribution starts the sum
			// from zero.
			if (sumofParameterVector == Float.MAX_VALUE)
			{
               sumofParameterVector = 0.0;
			}   
			sumofParameterVector += parameterVector;
         }
      }
      return sumofParameterVector;
   }

}
