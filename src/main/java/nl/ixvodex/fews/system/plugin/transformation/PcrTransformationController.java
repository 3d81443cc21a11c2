/*
 * Runs a set of PCRaster transformations as one workflow plugin step. run initialises the base
 * plugin, unmarshals the transformation sets configuration and opens one time series view, then
 * hands everything to transform. For each set in turn, getVariables reads the input, output and
 * area map series into maps keyed by variable name. The latest forecast time of external forecast
 * inputs is copied onto external forecast outputs. A PcrTransformator then fills the output
 * arrays, and writeOutputVariables writes them back through the same view. The maps and lists are
 * built fresh for each set, so no series carries over from one set to the next.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.castor.PcrTransformationSetComplexType;
import nl.ixvodex.fews.castor.PcrTransformationSetsComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class PcrTransformationController extends AbstractWorkflowPlugin {
    private static final Logger log = Logger.getLogger(PcrTransformationController.class);
    private String[] args = new String[3];

    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
            throws WorkflowPluginException, DataStoreException {
        try {
            // Initialisation runs before any of the inherited getters used below: getConfigFile,
            // getRegionConfig and getTaskRunDescriptor.
            super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            // Castor validation failures, here or later in transform, surface as
            // ValidationException and are rewrapped below as WorkflowPluginException; a
            // DataStoreException passes through unchanged.
            PcrTransformationSetsComplexType config = this.getConfigFile().unmarshal(PcrTransformationSetsComplexType.class, taskRunDescriptor);
            // The one view is used both to read the series of every set and to write their
            // outputs.
            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            this.transform(timeSeriesView, this.getRegionConfig(), config);
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Sets are handled in configuration order, and an exception in one set stops the loop, so
     * later sets do not run. Each set gets its own PcrTransformationConfiguration, built from the
     * set, the region config and the time step time zone of the workflow.
     */
    private void transform(TimeSeriesView timeSeriesView, RegionConfig regionConfig, PcrTransformationSetsComplexType config) throws ValidationException, DataStoreException, WorkflowPluginException {
        Enumeration transformationSet = config.enumeratePcrTransformationSet();

        while(transformationSet.hasMoreElements()) {
            PcrTransformationSetComplexType set = (PcrTransformationSetComplexType)transformationSet.nextElement();
            PcrTransformationConfiguration configuration = new PcrTransformationConfiguration(set, regionConfig, this.getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
            set.getId();
            // The two maps hold TimeSeriesArrays keyed by variable name; the lists collect names
            // and locations next to them.
            HashMap seriesOutputArrays = new HashMap();
            ArrayList outputParametersList = new ArrayList();
            ArrayList outputLocationsList = new ArrayList();
            HashMap seriesInputArrays = new HashMap();
            ArrayList inputParametersList = new ArrayList();
            ArrayList inputLocationsList = new ArrayList();
            // Fills the maps and lists passed in; nothing is read from the view before this call.
            this.getVariables(timeSeriesView, configuration, seriesInputArrays, inputParametersList, inputLocationsList, seriesOutputArrays, outputParametersList, outputLocationsList);
            // latest forecast time of the external forecast inputs, applied to the external forecast outputs
            long externalForecastTime = Long.MIN_VALUE;
            // If no input is an external forecast, externalForecastTime stays Long.MIN_VALUE.
            // External forecast outputs then keep their own forecast time.
            Iterator iterator = seriesInputArrays.values().iterator();

            Object obj;
            while(iterator.hasNext()) {
                obj = iterator.next();
                // Only TimeSeriesArrays values are checked, and input series without a
                // FewsTimeSeriesHeader are skipped.
                if (obj instanceof TimeSeriesArrays) {
                    TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays)obj;
                    int size = timeSeriesArrays.size();

                    for(int series = 0; series < size; ++series) {
                        TimeSeriesArray array = timeSeriesArrays.get(series);
                        if (array.getHeader() instanceof FewsTimeSeriesHeader) {
                            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)array.getHeader();
                            // The maximum wins. For example, external forecast inputs with
                            // forecast times 1000 and 4000 leave externalForecastTime at 4000.
                            if (fewsHeader.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && array.getForecastTime() > externalForecastTime) {
                                externalForecastTime = array.getForecastTime();
                            }
                        }
                    }
                }
            }

            // This pass runs after the input pass, so each external forecast output gets the
            // maximum found over all inputs.
            iterator = seriesOutputArrays.values().iterator();

            while(iterator.hasNext()) {
                obj = iterator.next();
                if (obj instanceof TimeSeriesArrays) {
                    TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays)obj;
                    int size = timeSeriesArrays.size();

                    for(int series = 0; series < size; ++series) {
                        TimeSeriesArray array = timeSeriesArrays.get(series);
                        // The header is cast without a type check, so every output series here
                        // must carry a FewsTimeSeriesHeader.
                        FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)array.getHeader();
                        if (fewsHeader.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && externalForecastTime != Long.MIN_VALUE) {
                            array.setForecastTime(externalForecastTime);
                        }
                    }
                }
            }

            // Forecast times are set before the transformator fills the outputs and before they
            // are written, so the written series carry them.
            PcrTransformator pcrTransformator = new PcrTransformator(configuration);
            pcrTransformator.transform(seriesInputArrays, seriesOutputArrays);
            this.writeOutputVariables(timeSeriesView, configuration, regionConfig, seriesOutputArrays);
        }

    }

    /**
     * Visits the configured variables by index, then the area map definition when the area map is
     * given as a time series. The area map therefore lands in seriesInputArrays under its own
     * variable name, which is where PcrTransformator.transform looks for it.
     */
    private void getVariables(TimeSeriesView timeSeriesView, PcrTransformationConfiguration configuration, HashMap seriesInputArrays, ArrayList inputParametersList, ArrayList inputLocationsList, HashMap seriesOutputArrays, ArrayList outputParametersList, ArrayList outputLocationsList) throws DataStoreException, WorkflowPluginException {
        int count = configuration.getVariableCount();

        for(int i = 0; i < count; ++i) {
            this.getTimeSeriesArray(configuration.getVariable(i), timeSeriesView, seriesInputArrays, inputParametersList, inputLocationsList, seriesOutputArrays, outputParametersList, outputLocationsList);
        }

        if (configuration.isAreaMapGivenAsTimeSeries()) {
            this.getTimeSeriesArray(configuration.getAreaMapDefinition(), timeSeriesView, seriesInputArrays, inputParametersList, inputLocationsList, seriesOutputArrays, outputParametersList, outputLocationsList);
        }

    }

    private void getTimeSeriesArray(PcrTransformationConfiguration.PcrDefinition variable, TimeSeriesView timeSeriesView, HashMap seriesInputArrays, ArrayList inputParametersList, ArrayList inputLocationsList, HashMap seriesOutputArrays, ArrayList outputParametersList, ArrayList outputLocationsList) throws DataStoreException, WorkflowPluginException {
        TimeSeriesArrays timeSeriesArrays;
        // The && binds first. Series are read only for memory-exchanged inputs, for outputs and
        // for the area map; other inputs and internal variables get no entry in either map.
        if (variable.isInputVariable() && variable.isDataExchangeViaMemory() || variable.isOutputVariable() || variable.isAreaMap()) {
            timeSeriesArrays = this.readTimeSeriesArrays(variable.getTimeSeriesSet(), timeSeriesView, variable.isConvertDatum());
            // Only a variable that is neither an input nor the area map goes to the output map.
            // Anything else read here goes to the input map and is checked against its time series
            // set, including an input that is also flagged as output.
            if (!variable.isInputVariable() && !variable.isAreaMap()) {
                seriesOutputArrays.put(variable.getVariableName(), timeSeriesArrays);
                outputParametersList.add(variable.getVariableName());
                outputLocationsList.add(variable.getTimeSeriesSet().getLocations());
            } else {
                seriesInputArrays.put(variable.getVariableName(), timeSeriesArrays);
                this.isvalidTimeSeriesArrays(timeSeriesArrays, variable.getTimeSeriesSet());
                inputParametersList.add(variable.getVariableName());
                inputLocationsList.add(variable.getTimeSeriesSet().getLocations());
            }
        } else if (variable.isInternalVariable()) {
        }
    }

    /**
     * Walks the variables in configuration order and writes only those flagged as output. Each one
     * is written with the whole output map and the same datum conversion flag used when it was
     * read.
     */
    private void writeOutputVariables(TimeSeriesView timeSeriesView, PcrTransformationConfiguration configuration, RegionConfig regionConfig, HashMap seriesOutputArrays) throws ValidationException, DataStoreException {
        int count = configuration.getVariableCount();

        for(int i = 0; i < count; ++i) {
            PcrTransformationConfiguration.PcrDefinition variable = configuration.getVariable(i);
            if (variable.isOutputVariable()) {
                this.writeOutputTimeSeries(variable.getTimeSeriesSet(), variable.isConvertDatum(), regionConfig, seriesOutputArrays, timeSeriesView);
            }
        }

    }

    @Override
    public String toString() {
        return super.toString();
    }
}
