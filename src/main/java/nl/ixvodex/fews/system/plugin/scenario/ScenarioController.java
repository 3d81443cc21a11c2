/*
 * Workflow plugin that shows the configured what-if scenarios in a dialog and, once the dialog
 * confirms a run, writes transformed time series back to the data store. run initialises the base
 * plugin, unmarshals the scenarios configuration and creates a time series view with thresholds
 * visible. runScenarios builds a ScenarioDataSet, shows a ScenariosDialog on the event dispatch
 * thread and waits until it is hidden. If the dialog reports a run, the edited values are applied
 * and transformTimeSeries overwrites each scenario variable's series with a constant or linear
 * profile. If the dialog does not report a run, the task fails.
 */
package nl.ixvodex.fews.system.plugin.scenario;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.JFrame;

import nl.ixvodex.fews.castor.ScenariosComplexType;
import nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.swing.ScenariosDialog;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTransformationDataSet;
import nl.ixvodex.util.App;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ScenarioController extends AbstractWorkflowPlugin 
{
    private static final Logger log = Logger.getLogger(ScenarioController.class);

    public void run(
        DataStore dataStore,
        TaskRunDescriptor taskRunDescriptor,
        ModuleInstanceDescriptor moduleInstanceDescriptor,
        Ensemble ensemble
    ) throws WorkflowPluginException, DataStoreException {
        try {
            // The base class is initialised first, because the config file, region config and task
            // run descriptor used below are read through it.
            super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);

            ScenariosComplexType scenariosComplexType = getConfigFile().unmarshal(ScenariosComplexType.class, taskRunDescriptor);

            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(
                taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            timeSeriesView.setThresholdsVisible(true);

            runScenarios(timeSeriesView, super.getRegionConfig(), scenariosComplexType);

        } catch (ValidationException e) {
            // Only validation errors are wrapped here; a DataStoreException propagates unchanged,
            // as the signature declares.
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }
    
    private void runScenarios(
        TimeSeriesView timeSeriesView,
        RegionConfig regionConfig,
        ScenariosComplexType scenariosComplexType

    ) throws ValidationException, DataStoreException, WorkflowPluginException
    {
        final ScenarioDataSet scenarioDataSet = ScenarioDataSet.createFromCastor(scenariosComplexType, super.getRegionConfig(),
                super.getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());

        final ScenariosDialog[] dlg = new ScenariosDialog[1]; // holder so the anonymous class can assign the dialog
        Runnable runnable = new Runnable() {
            public void run()
            {
                // The dialog is parented to the main window only when that window is a JFrame;
                // otherwise it gets a null parent.
                dlg[0] = new ScenariosDialog(App.getMainWindow() instanceof JFrame ? (JFrame) App.getMainWindow() : null, scenarioDataSet.getDescription(), true);
                long time0 = getTaskRunDescriptor().getTime0();
                // The dialog starts from the task's time0 and the scenario data set built above.
                dlg[0].initialize(time0, scenarioDataSet, "");
                dlg[0].showDialog();
            }
        };

        try {
            // invokeAndWait builds and shows the dialog on the event dispatch thread and blocks
            // this thread until that runnable returns. The loop then polls every 100 ms until the
            // dialog is hidden. An interrupt restores the interrupt flag and fails the task.
            EventQueue.invokeAndWait(runnable);
            while (dlg[0].isVisible())
                Thread.sleep(100);
        } catch(InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new WorkflowPluginException("scenario run has been interrupted");
        } catch(InvocationTargetException e) {
            // An exception thrown inside the runnable surfaces as an unchecked RuntimeException,
            // not as a WorkflowPluginException.
            throw new RuntimeException(e);
        }

        // The updated values are applied before the series are transformed. A false result from
        // the dialog fails the whole task.
        if (dlg[0].runScenario())
        {
            dlg[0].setUpdatedValues();
            transformTimeSeries(scenarioDataSet, timeSeriesView);
            if (log.isDebugEnabled()) log.debug("scenario started");
        }
        else
        {
            throw new WorkflowPluginException("scenario run has failed");
        }

    }

    private void transformTimeSeries(
        ScenarioDataSet scenarioDataSet,
        TimeSeriesView timeSeriesView
    ) throws DataStoreException
    {
        // The loop walks every scenario in the data set, not a single one, and transforms each of
        // its variables in configuration order.
        int nrScenarios = scenarioDataSet.size();
        for (int iScenario = 0; iScenario < nrScenarios; iScenario++)
        {
            String name = scenarioDataSet.getScenarioName(iScenario);
            ArrayList list = scenarioDataSet.getScenario(name);
            for (int iVariable = 0; iVariable < list.size(); iVariable++)
            {
                WhatIfScenarioTransformationDataSet set =
                    (WhatIfScenarioTransformationDataSet) list.get(iVariable);
                TimeSeriesSet timeSeriesSet = set.getTimeSeriesSet();

                // The arrays are read for this variable's time series set. Only the first array,
                // get(0), is modified below; all of them are written back.
                TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(this, timeSeriesSet, timeSeriesView);
                // The first configured value is always the start value; a set with no values would
                // fail at this call.
                float startValue = (float) set.getValue(0);
                // EQUAL puts the start value at every time step, for example start 5 turns any
                // series into 5, 5, 5, ….
                if (set.getOperator().equalsIgnoreCase(TransformationTypeEnumStringType.EQUAL.toString()))
                {
                    TimeSeriesArray timeSeriesFloatArray = timeSeriesArrays.get(0);
                    for (int iTime = 0; iTime < timeSeriesFloatArray.size(); iTime++)
                    {
                        long time = timeSeriesFloatArray.getTime(iTime);
                        timeSeriesFloatArray.putValue(time, startValue);
                    }
                }
                else
                if ((set.getOperator().equalsIgnoreCase(TransformationTypeEnumStringType.LINEARWITHSTARTVALUEANDENDVALUE.toString()))
                    || (set.getOperator().equalsIgnoreCase(TransformationTypeEnumStringType.LINEARWITHSTARTVALUEANDINCREMENT.toString())))
                {
                    // With a single value, the end value equals the start value. The end-value
                    // operator then gives a flat line, and the increment operator keeps an
                    // increment of 0.
                    float endValue = startValue;
                    if (set.getValueCount() > 1)
                    {
                        endValue = (float) set.getValue(1);
                    }
                    TimeSeriesArray timeSeriesFloatArray = timeSeriesArrays.get(0);
                    // The end value operator treats the second value as the end value. Example:
                    // start 2, end 8 over 4 points gives increment (8-2)/3 = 2, so the values are
                    // 2, 4, 6, 8. The increment operator treats the second value as the step.
                    float increment = 0;
                    // For the increment operator, the second value is the step, for example start
                    // 2 and step 3 over 4 points gives 2, 5, 8, 11.
                    if (set.getOperator().equalsIgnoreCase(TransformationTypeEnumStringType.LINEARWITHSTARTVALUEANDINCREMENT.toString()))
                    {
                        if (set.getValueCount() > 1) increment = endValue;
                    }
                    else if (timeSeriesFloatArray.size() > 1)
                    {
                        increment = (endValue- startValue) / (timeSeriesFloatArray.size()-1);
                    }
                    for (int iTime = 0; iTime < timeSeriesFloatArray.size(); iTime++)
                    {
                        long time = timeSeriesFloatArray.getTime(iTime);
                        // The value at step iTime is start + increment × iTime, so the first point
                        // always equals the start value.
                        timeSeriesFloatArray.putValue(time, startValue + (increment * iTime));
                    }
                }
                // Writing happens once per variable, after its transformation, so each variable's
                // series is stored before the next is read.
                writeTimeSeriesArrays(timeSeriesView, timeSeriesArrays);
            }
        }
    }

}
