package nl.ixvodex.fews.system.plugin.scenario;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.ScenariosComplexType;
import nl.ixvodex.fews.castor.types.TransformationTypeEnumStringType;
import nl.ixvodex.fews.gui.plugin.scenario.ScenariosDialog;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTransformationDataSet;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Workflow plugin that shows the what-if scenario dialog. After confirmation it applies each
 * configured transformation to time series in the workflow's time series view.
 */
@SuppressWarnings("deprecation")
@Deprecated
public class ScenarioController extends DeprecatedAbstractWorkflowPlugin {
    private static final Logger log = LogManager.getLogger();


    @Override
    public void run(final DataStore dataStore,
                    final TaskRunDescriptor taskRunDescriptor,
                    final ModuleInstanceDescriptor moduleInstanceDescriptor,
                    final Ensemble ensemble,
                    final ConfigFile logFile)
            throws Exception {
        // init must run first, because getConfigFile, getRegionConfig and getTaskRunDescriptor
        // depend on it.
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, logFile);
// read the castor scenario file
        ConfigFile configFile = getConfigFile();
        ScenariosComplexType sc = (ScenariosComplexType)
                configFile.unmarshal(ScenariosComplexType.class,
                        taskRunDescriptor);
// create time series view
        TimeSeriesView ts = dataStore.createTimeSeriesView(taskRunDescriptor,
                moduleInstanceDescriptor,
                ensemble);
        ts.setThresholdsVisible(true);
// run the scenarios
        runScenarios(ts, getRegionConfig(), sc );
    }

    /**
     * the function will open the scenario dialog on the swing thread and wait
     * until the dialog is closed;
     * when the user confirms, the time series are transformed,
     * depending on the operators
     *
     *
     * @param variable the time series view
     * @param region   region configuration
     * @param scenarios the scenarios configuration
     * @throws Exception when the scenario run fails
     */
    private void runScenarios(final TimeSeriesView variable, final RegionConfig region, ScenariosComplexType scenarios)
            throws Exception {
// get the scenario configuration data into dataset
        ScenarioDataSet scDataset = ScenarioDataSet.
                createFromCastor(scenarios, getRegionConfig(),
                        getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());
// show scenario dialog and wait for response
        final ScenariosDialog[] dlg = new ScenariosDialog[1];

        // The dialog is created and shown on the Swing thread. invokeAndWait blocks until this
        // runnable returns, so dlg[0] is set before the loop below reads it.
        SwingUtils.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                dlg[0] = new ScenariosDialog(App.getMainWindow(),
                        scDataset.getDescription(), true);
                long time0 = getTaskRunDescriptor().getTime0();
                dlg[0].initialize(time0, scDataset, "");
                dlg[0].showDialog();
            }
        });
        // workaround to wait on the user to stop the dialog
        // possibility that if the dialog ends earlier then the swing
        // thread is started
        while (dlg[0].isVisible()) {
            // Polls every 100 ms until the user closes the dialog.
            ThreadUtils.sleep(100);
        }

        // When the dialog does not confirm a run, the plugin throws WorkflowPluginException, so
        // nothing is transformed or written.
        if (dlg[0].runScenario()) {
            // The user's edits are copied into the dataset before the transformation reads its
            // values.
            dlg[0].setUpdatedValues();
// transform the dataset
            transformTimeSeries(scDataset, variable);
            if (log.isDebugEnabled()) log.debug("scenario started");
        } else {
            throw new WorkflowPluginException("scenario run has failed");
        }
    }

    /**
     * Transform the time series base on the operator
     * the change will be done in the data set ,with is passed to the controller
     * after the dialog has succeeded
     * at this point the timeseries are read from the time series view ,
     * and written back to the time series view
     *
     * @param scDataset the scenarios changed by the user
     * @param ts        the time series view
     * @throws DataStoreException any datastore problems
     */
    private void transformTimeSeries(final ScenarioDataSet scDataset, final TimeSeriesView ts)
            throws DataStoreException {
// process scenarios
        ArrayList<WhatIfScenarioTransformationDataSet> scenario;
        float start, stop;
        TimeSeriesArrays tsa;
        // Scenarios are processed in dataset index order, and transformations in list order. A
        // later transformation of the same series reads the result written by an earlier one.
        int size_scenario = scDataset.size();
        for (int i = 0; i < size_scenario; i++) {
            scenario = scDataset.getScenario(scDataset.getScenarioName(i));
            for (int j = 0; j < scenario.size(); j++) {
// scenario contains one or more transformations
                WhatIfScenarioTransformationDataSet dataset = (WhatIfScenarioTransformationDataSet) scenario.get(j);
// read transformed time series
                tsa = readTimeSeriesArrays(this, dataset.getTimeSeriesSet(), ts);
                // Only the first array read from the time series set is changed. The first
                // configured value is the start value.
                start = (float) dataset.getValue(0);

                // EQUAL sets every value to the start value.
                if (dataset.getOperator().equalsIgnoreCase(TransformationTypeEnumStringType.EQUAL.toString())) {

                    TimeSeriesArray tsas = tsa.get(0);
                    for (int k = 0; k < tsas.size(); k++)
                        tsas.putValue(tsas.getTime(k), start);
                } else if (dataset.getOperator().equalsIgnoreCase(TransformationTypeEnumStringType.LINEARWITHSTARTVALUEANDENDVALUE.toString()) ||
                        dataset.getOperator().equalsIgnoreCase(TransformationTypeEnumStringType.LINEARWITHSTARTVALUEANDINCREMENT.toString())) {
                    // The end value operator interpolates from the first value to the second; the
                    // increment operator adds the second value at each step. With only one value,
                    // the series becomes constant.
                    stop = start;
                    if (dataset.getValueCount() > 1)
                        stop = (float) dataset.getValue(1);
                    TimeSeriesArray tsas = tsa.get(0);
                    // a single value series has no step; it gets the start value
                    float stepsize = tsas.size() > 1 ? (stop - start) / (tsas.size() - 1) : 0f;
                    if (dataset.getOperator().equalsIgnoreCase(TransformationTypeEnumStringType.LINEARWITHSTARTVALUEANDINCREMENT.toString()))
                        stepsize = dataset.getValueCount() > 1 ? stop : 0f;
                    // Example: start 1, stop 4 and 4 values give a step of 1, so the values are 1,
                    // 2, 3, 4; the last point lands exactly on stop.
                    for (int k = 0; k < tsas.size(); k++)
                        tsas.putValue(tsas.getTime(k), start + stepsize * k);
                }
// write changed time series
                writeTimeSeriesArrays(ts, tsa);
            }
        }
    }
}
